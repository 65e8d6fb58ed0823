// Stand-in for the broker's back office, which cannot be had here: its SOAP service
// (/TradeMobile/service.asmx), the photo upload service (/IshanData.asmx) and the device
// registration form (/RegisterAPI.aspx). Answers are computed from a plain text data file
// (backoffice-data.txt, format described at its top) and the requests; what a request registers
// stays in memory until stop(). JDK only, so it also runs standalone.
package backoffice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class BackOffice {
	static final String DEFAULT_DATA = "stubs/backoffice/backoffice-data.txt";
	private static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd/MM/yyyy");
	private static final String[] DATE_FORMATS = { "yyyyMMdd", "dd/MM/yyyy", "yyyy-MM-dd", "dd-MM-yyyy" };

	private final HttpServer server;
	private final ExecutorService pool;
	/** Section name to rows; each row maps column name to value. */
	private final Map<String, List<Map<String, String>>> data;
	private final Map<String, String> fundReqs = new HashMap<>(); // client -> "A,5000" or "M"
	private final Map<String, Map<String, String>> shareReqs = new HashMap<>(); // client -> scrip -> qty
	private final List<Map<String, String>> reportReqs = new ArrayList<>();
	private final Map<String, Map<String, String>> devices = new LinkedHashMap<>();
	private final List<Map<String, Object>> uploads = new ArrayList<>();
	private int nextReqNo;

	public static BackOffice start(int port) throws IOException {
		return start(port, Paths.get(System.getProperty("backoffice.data", DEFAULT_DATA)));
	}

	static BackOffice start(int port, Path dataFile) throws IOException {
		return new BackOffice(port, load(dataFile));
	}

	private BackOffice(int port, Map<String, List<Map<String, String>>> data) throws IOException {
		this.data = data;
		nextReqNo = Integer.parseInt(param("REQNO") == null ? "1" : param("REQNO"));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backoffice");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(pool);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8733;
		Path file = Paths.get(args.length > 1 ? args[1] : System.getProperty("backoffice.data", DEFAULT_DATA));
		start(port, file);
		System.out.println("Back office stand-in at http://localhost:" + port
				+ "/TradeMobile/service.asmx (data " + file.toAbsolutePath() + ")");
		Thread.currentThread().join();
	}

	// ---------------------------------------------------------------- data file

	private static Map<String, List<Map<String, String>>> load(Path file) throws IOException {
		Map<String, List<Map<String, String>>> d = new HashMap<>();
		List<Map<String, String>> rows = null;
		String[] cols = null;
		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
			if (line.trim().isEmpty() || line.startsWith("#"))
				continue;
			if (line.startsWith("[")) {
				rows = new ArrayList<>();
				d.put(line.trim().replaceAll("[\\[\\]]", ""), rows);
				cols = null;
			} else if (rows != null && cols == null) {
				cols = line.split("\\|", -1);
			} else if (rows != null) {
				String[] v = line.split("\\|", -1);
				Map<String, String> row = new LinkedHashMap<>();
				for (int i = 0; i < cols.length; i++)
					row.put(cols[i].trim(), i < v.length ? v[i].trim() : "");
				rows.add(row);
			}
		}
		return d;
	}

	private List<Map<String, String>> rows(String section) {
		return data.getOrDefault(section, Collections.emptyList());
	}

	/** The rows of a section that belong to the client. */
	private List<Map<String, String>> rows(String section, String client) {
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> r : rows(section))
			if (r.get("client").equalsIgnoreCase(client))
				out.add(r);
		return out;
	}

	private String param(String code) {
		for (Map<String, String> r : rows("PARAM"))
			if (r.get("code").equalsIgnoreCase(code))
				return r.get("value");
		return null;
	}

	private Map<String, String> client(String code) {
		for (Map<String, String> r : rows("CLIENT"))
			if (r.get("code").equalsIgnoreCase(code.trim()))
				return r;
		return null;
	}

	// ---------------------------------------------------------------- HTTP and SOAP

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().toLowerCase(Locale.ROOT);
			byte[] body = ex.getRequestBody().readAllBytes();
			if (!"POST".equals(ex.getRequestMethod())) {
				send(ex, 405, "text/plain", "POST only");
			} else if (path.endsWith("/registerapi.aspx")) {
				send(ex, 200, "text/plain; charset=utf-8", register(form(new String(body, StandardCharsets.UTF_8))));
			} else if (path.endsWith("/trademobile/service.asmx") || path.endsWith("/ishandata.asmx")) {
				soap(ex, path.endsWith("/ishandata.asmx"), body);
			} else {
				send(ex, 404, "text/plain", "Not found");
			}
		} catch (RuntimeException e) {
			send(ex, 500, "text/xml; charset=utf-8", fault("soap:Server", String.valueOf(e)));
		} finally {
			ex.close();
		}
	}

	private void soap(HttpExchange ex, boolean upload, byte[] body) throws IOException {
		Element op;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Element env = f.newDocumentBuilder().parse(new ByteArrayInputStream(body)).getDocumentElement();
			op = firstChild(firstChild(env, "Body"), null);
		} catch (Exception e) {
			op = null;
		}
		if (op == null) {
			send(ex, 500, "text/xml; charset=utf-8", fault("soap:Client", "Unreadable SOAP request."));
			return;
		}
		String name = op.getLocalName();
		Map<String, String> p = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		for (Node n = op.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				p.put(n.getLocalName(), n.getTextContent().trim());
		String result;
		synchronized (this) {
			result = upload ? ("UploadIshanPhoto".equals(name) ? upload(p) : null) : call(name, p);
		}
		if (result == null) {
			send(ex, 500, "text/xml; charset=utf-8", fault("soap:Client",
					"Server did not recognize the value of HTTP Header SOAPAction: http://tempuri.org/" + name + "."));
			return;
		}
		send(ex, 200, "text/xml; charset=utf-8", envelope("<" + name + "Response xmlns=\"http://tempuri.org/\"><"
				+ name + "Result>" + xml(result) + "</" + name + "Result></" + name + "Response>"));
	}

	private static Element firstChild(Element e, String localName) {
		for (Node n = e == null ? null : e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && (localName == null || localName.equals(n.getLocalName())))
				return (Element) n;
		return null;
	}

	private static String envelope(String body) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope"
				+ " xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
				+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
				+ " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>" + body + "</soap:Body></soap:Envelope>";
	}

	private static String fault(String code, String text) {
		return envelope("<soap:Fault><faultcode>" + code + "</faultcode><faultstring>" + xml(text)
				+ "</faultstring><detail /></soap:Fault>");
	}

	private static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
		byte[] b = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, b.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(b);
		}
	}

	private static Map<String, String> form(String body) {
		Map<String, String> m = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		for (String pair : body.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0)
				m.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
		}
		return m;
	}

	// ---------------------------------------------------------------- JSON and formats

	/** {"Data":[{...},...]}, or "0" when there are no rows. */
	static String json(List<Map<String, String>> rows) {
		if (rows.isEmpty())
			return "0";
		StringBuilder sb = new StringBuilder("{\"Data\":[");
		for (int i = 0; i < rows.size(); i++) {
			sb.append(i == 0 ? "{" : ",{");
			int k = 0;
			for (Map.Entry<String, String> e : rows.get(i).entrySet()) {
				str(sb.append(k++ == 0 ? "" : ","), e.getKey());
				str(sb.append(':'), e.getValue() == null ? "" : e.getValue());
			}
			sb.append('}');
		}
		return sb.append("]}").toString();
	}

	private static void str(StringBuilder sb, String s) {
		sb.append('"');
		for (char c : s.toCharArray()) {
			switch (c) {
			case '"': sb.append("\\\""); break;
			case '\\': sb.append("\\\\"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\t': sb.append("\\t"); break;
			default:
				if (c < 0x20)
					sb.append(String.format("\\u%04x", (int) c));
				else
					sb.append(c);
			}
		}
		sb.append('"');
	}

	private static String json(Map<String, String> row) {
		return json(Collections.singletonList(row));
	}

	private static Map<String, String> row(String... kv) {
		Map<String, String> m = new LinkedHashMap<>();
		for (int i = 0; i + 1 < kv.length; i += 2)
			m.put(kv[i], kv[i + 1]);
		return m;
	}

	private static double num(Map<String, String> r, String col) {
		String v = r.get(col);
		return v == null || v.isEmpty() ? 0 : Double.parseDouble(v);
	}

	private static String f2(double v) {
		return String.format(Locale.US, "%.2f", v + 0.0);
	}

	/** A quantity: whole numbers without decimals. */
	private static String q(double v) {
		return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
	}

	private static String drcr(double v) {
		return f2(Math.abs(v)) + (v < 0 ? " Dr" : " Cr");
	}

	/** A request date in yyyyMMdd (or dd/MM/yyyy, yyyy-MM-dd), null when unreadable. */
	static LocalDate date(String s) {
		for (String f : DATE_FORMATS) {
			try {
				return LocalDate.parse(s.trim(), DateTimeFormatter.ofPattern(f));
			} catch (Exception e) {
				// try the next format
			}
		}
		return null;
	}

	private static LocalDate day(Map<String, String> r) {
		return LocalDate.parse(r.get("date"));
	}

	private static String dmy(LocalDate d) {
		return d.format(DMY);
	}

	/** The start year of the financial year (1 April to 31 March) holding the date. */
	private static int fy(LocalDate d) {
		return d.getMonthValue() >= 4 ? d.getYear() : d.getYear() - 1;
	}

	private static String fyName(int y) {
		return y + "-" + String.format("%02d", (y + 1) % 100);
	}

	private static TreeSet<Integer> years(List<Map<String, String>> rows) {
		TreeSet<Integer> ys = new TreeSet<>();
		for (Map<String, String> r : rows)
			ys.add(fy(day(r)));
		return ys;
	}

	/** The year asked for ("2026-27"); anything else ("", "Select Year") means the latest one. */
	private static int year(String asked, TreeSet<Integer> ys) {
		if (asked.matches("\\d{4}-\\d{2}(\\d{2})?"))
			return Integer.parseInt(asked.substring(0, 4));
		return ys.isEmpty() ? -1 : ys.last();
	}

	private static List<Map<String, String>> inYear(List<Map<String, String>> rows, int y) {
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> r : rows)
			if (fy(day(r)) == y)
				out.add(r);
		return out;
	}

	/** "Select Year" followed by the years, newest first; "0" when there are none. */
	private static String yearList(TreeSet<Integer> ys) {
		List<Map<String, String>> out = new ArrayList<>();
		out.add(row("cYEar", "Select Year"));
		for (int y : ys.descendingSet())
			out.add(row("cYEar", fyName(y)));
		return ys.isEmpty() ? "0" : json(out);
	}

	// ---------------------------------------------------------------- operations

	/** The answer to a service.asmx operation, or null when the operation is unknown. */
	private String call(String op, Map<String, String> p) {
		String code = p.getOrDefault("struserid", "").trim();
		Map<String, String> c = client(code);
		if (op.equals("jSONGetParameter")) {
			String v = param(p.getOrDefault("strParmcd", ""));
			return v == null ? "0" : json(row("Value", v));
		}
		if (!OPS.contains(op))
			return null;
		if (c == null)
			return "0";
		code = c.get("code");
		switch (op) {
		case "jSONGetUserProfile": {
			String pw = p.getOrDefault("strpwd", "");
			if (pw.isEmpty() || !pw.equals(c.get("password")) && !pw.equalsIgnoreCase(c.get("pan")))
				return "InValid Password/PAN NO";
			return json(row("CompanyName", param("COMPANYNAME"), "cm_cd", code, "cm_Name", c.get("name"),
					"cm_mobile", c.get("mobile"), "cm_add1", c.get("add1"), "cm_add2", c.get("add2"),
					"cm_add3", c.get("add3"), "cm_add4", c.get("add4"), "cm_state", c.get("state"),
					"cm_pcountry", c.get("country"), "cm_email", c.get("email"), "cm_tele1", c.get("tele1"),
					"cm_tele2", c.get("tele2"), "cm_panno", c.get("pan")));
		}
		case "jSONChkMenu":
			return json(row("Menu", c.get("menu")));
		case "jSONUserChangePassword": {
			if (!p.getOrDefault("strOldpwd", "").equals(c.get("password")))
				return "InValid Old Password";
			String pw = p.getOrDefault("strNewpwd", "");
			if (pw.isEmpty())
				return "New password missing";
			c.put("password", pw);
			return "Password Changed";
		}
		case "jSONGetLedgerYear":
			return yearList(years(rows("LEDGER", code)));
		case "jSONGetLedgerBalance":
			return ledgerBalance(code, p.getOrDefault("strYear", ""));
		case "jSONGetLedgerDetails":
			return ledgerDetails(code, p.getOrDefault("strDPID", ""), date(p.getOrDefault("strFromDt", "")),
					date(p.getOrDefault("strToDt", "")));
		case "jSONGetTrxDates":
		case "jSONGetTradesForDate":
		case "jSONGetTrxItems":
		case "jSONGetTrxItemsDetail":
			return transactions(op, code, p);
		case "jSONGetHoldingSummary":
			return holdingSummary(code);
		case "jSONGetDPHolding":
			return dpHolding(code, p.getOrDefault("strDematActNo", ""));
		case "jSONGetBenHolding":
			return benHolding(code);
		case "jSONGetOutstandingSummary":
		case "jSONGetOutstandingDetail":
			return outstanding(op, code, p);
		case "jSONGetCollateral":
			return collateral(code);
		case "jSONGetMarginShortFall":
			return margins(code);
		case "jSONGetBillsYear":
		case "jSONGetBillsN":
		case "jSONGetBillDetail":
			return bills(op, code, p);
		case "jSONPostFundRequest":
			return fundRequest(code, p);
		case "jSONPostShareRequest":
			return shareRequest(code, p);
		case "jSONGetReportParm":
		case "jSONPostRequestForreport":
			return report(op, code, p);
		case "jSONGetContactUs": {
			List<Map<String, String>> out = new ArrayList<>();
			for (Map<String, String> r : rows("LINES"))
				if (r.get("type").equals(p.getOrDefault("strType", "")))
					out.add(row("Value", r.get("text"), "FontSize", r.get("size"), "HexColorValue", r.get("color"),
							"Allignment", r.get("align")));
			return json(out);
		}
		default:
			return null;
		}
	}

	private static final List<String> OPS = List.of("jSONGetUserProfile", "jSONChkMenu", "jSONUserChangePassword",
			"jSONGetLedgerYear", "jSONGetLedgerBalance", "jSONGetLedgerDetails", "jSONGetTrxDates",
			"jSONGetTradesForDate", "jSONGetTrxItems", "jSONGetTrxItemsDetail", "jSONGetHoldingSummary",
			"jSONGetDPHolding", "jSONGetBenHolding", "jSONGetOutstandingSummary", "jSONGetOutstandingDetail",
			"jSONGetCollateral", "jSONGetMarginShortFall", "jSONGetBillsYear", "jSONGetBillsN", "jSONGetBillDetail",
			"jSONPostFundRequest", "jSONPostShareRequest", "jSONGetReportParm", "jSONPostRequestForreport",
			"jSONGetContactUs");

	private String ledgerBalance(String code, String asked) {
		List<Map<String, String>> led = rows("LEDGER", code);
		int y = year(asked, years(led));
		Map<String, double[]> acc = new TreeMap<>(); // dpid -> opening, debit, credit
		for (Map<String, String> r : led) {
			int ry = fy(day(r));
			if (ry > y)
				continue;
			double[] a = acc.computeIfAbsent(r.get("dpid"), k -> new double[3]);
			if (ry < y)
				a[0] += num(r, "debit") - num(r, "credit");
			else {
				a[1] += num(r, "debit");
				a[2] += num(r, "credit");
			}
		}
		List<Map<String, String>> out = new ArrayList<>();
		double[] t = new double[3];
		for (Map.Entry<String, double[]> e : acc.entrySet()) {
			double[] a = e.getValue();
			if (a[0] == 0 && a[1] == 0 && a[2] == 0)
				continue;
			for (int i = 0; i < 3; i++)
				t[i] += a[i];
			out.add(balanceRow(e.getKey(), e.getKey(), a, y));
		}
		if (!out.isEmpty())
			out.add(balanceRow("Total", "", t, y));
		return json(out);
	}

	private static Map<String, String> balanceRow(String heading, String dpid, double[] a, int y) {
		return row("heading", heading, "OpenBal", f2(a[0]), "Debit", f2(a[1]), "Credit", f2(a[2]),
				"Closing", f2(a[0] + a[1] - a[2]), "ld_dpid", dpid, "Year", fyName(y));
	}

	private String ledgerDetails(String code, String dpid, LocalDate from, LocalDate to) {
		if (from == null || to == null)
			return "0";
		List<Map<String, String>> led = new ArrayList<>();
		for (Map<String, String> r : rows("LEDGER", code))
			if (r.get("dpid").equalsIgnoreCase(dpid))
				led.add(r);
		if (led.isEmpty())
			return "0";
		led.sort(Comparator.comparing(BackOffice::day));
		double bal = 0;
		for (Map<String, String> r : led)
			if (day(r).isBefore(from))
				bal += num(r, "debit") - num(r, "credit");
		List<Map<String, String>> out = new ArrayList<>();
		out.add(row("ld_dt", dmy(from), "ld_particular", "Opening Balance", "Debit", f2(Math.max(bal, 0)),
				"Credit", f2(Math.max(-bal, 0)), "Balance", f2(bal)));
		for (Map<String, String> r : led) {
			if (day(r).isBefore(from) || day(r).isAfter(to))
				continue;
			bal += num(r, "debit") - num(r, "credit");
			out.add(row("ld_dt", dmy(day(r)), "ld_particular", r.get("particulars"), "Debit", f2(num(r, "debit")),
					"Credit", f2(num(r, "credit")), "Balance", f2(bal)));
		}
		return json(out);
	}

	/** The client's rows of a transaction segment: S, F, C trades, D deliveries, R, P, J, B vouchers. */
	private List<Map<String, String>> trx(String code, String seg) {
		if (seg.length() != 1 || !"SFCDRPJB".contains(seg))
			return Collections.emptyList();
		String section = "SFC".contains(seg) ? "TRADE" : seg.equals("D") ? "DELIVERY" : "ACCOUNT";
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> r : rows(section, code))
			if (seg.equals("D") || seg.equals(r.get("seg")))
				out.add(r);
		out.sort(Comparator.comparing(BackOffice::day));
		return out;
	}

	private String transactions(String op, String code, Map<String, String> p) {
		String seg = p.getOrDefault("strSegment", "").toUpperCase(Locale.ROOT);
		List<Map<String, String>> all = trx(code, seg), out = new ArrayList<>();
		boolean trades = !seg.isEmpty() && "SFC".contains(seg);
		if (op.equals("jSONGetTrxDates")) {
			TreeSet<LocalDate> days = new TreeSet<>();
			for (Map<String, String> r : all)
				days.add(day(r));
			for (LocalDate d : days)
				out.add(row("td_Dt", dmy(d), "Segment", seg));
		} else if (op.equals("jSONGetTradesForDate")) {
			LocalDate d = date(p.getOrDefault("strDate", ""));
			List<Map<String, String>> sel = new ArrayList<>();
			for (Map<String, String> r : all)
				if (day(r).equals(d))
					sel.add(r);
			if (trades) {
				Map<String, List<Map<String, String>>> groups = group(sel, r -> r.get("scripname") + "|" + r.get("stlmnt"));
				for (List<Map<String, String>> g : groups.values())
					out.add(trade(row("ss_lname", g.get(0).get("scripname"), "td_stlmnt", g.get(0).get("stlmnt")), g));
			} else {
				for (Map<String, String> r : sel)
					out.add(seg.equals("D")
							? row("ss_lname", r.get("scripname"), "Particulars", r.get("particulars"),
									"Inward", q(num(r, "inward")), "Outward", q(num(r, "outward")))
							: row("RefNo", r.get("refno"), "Particular", r.get("particulars"), "Amount", f2(num(r, "amount"))));
			}
		} else if (trades || seg.equals("D")) {
			if (op.equals("jSONGetTrxItems")) {
				for (List<Map<String, String>> g : group(all, r -> r.get("scripname") + "|" + r.get("scripcd")).values())
					out.add(row("TD_Security", g.get(0).get("scripname"), "SS_Cd", g.get(0).get("scripcd")));
			} else {
				List<Map<String, String>> sel = new ArrayList<>();
				for (Map<String, String> r : all)
					if (r.get("scripcd").equalsIgnoreCase(p.getOrDefault("strScripCd", "")))
						sel.add(r);
				if (trades) {
					for (List<Map<String, String>> g : group(sel, r -> r.get("date") + "|" + r.get("stlmnt")).values())
						out.add(trade(row("TradeDate", dmy(day(g.get(0))), "td_stlmnt", g.get(0).get("stlmnt")), g));
				} else {
					for (Map<String, String> r : sel)
						out.add(row("TradeDate", dmy(day(r)), "Particulars", r.get("particulars"),
								"Inward", q(num(r, "inward")), "Outward", q(num(r, "outward"))));
				}
			}
		}
		return json(out);
	}

	private static Map<String, List<Map<String, String>>> group(List<Map<String, String>> rows,
			java.util.function.Function<Map<String, String>, String> key) {
		Map<String, List<Map<String, String>>> g = new TreeMap<>();
		for (Map<String, String> r : rows)
			g.computeIfAbsent(key.apply(r), k -> new ArrayList<>()).add(r);
		return g;
	}

	/** Adds buy, sell and net figures of the trades to the row; the average rate is net amount / net qty. */
	private static Map<String, String> trade(Map<String, String> out, List<Map<String, String>> g) {
		double bq = 0, ba = 0, sq = 0, sa = 0;
		for (Map<String, String> r : g) {
			bq += num(r, "bqty");
			ba += num(r, "bamt");
			sq += num(r, "sqty");
			sa += num(r, "samt");
		}
		out.put("Bqty", q(bq));
		out.put("BAmt", f2(ba));
		out.put("Sqty", q(sq));
		out.put("SAmt", f2(sa));
		out.put("NQty", q(bq - sq));
		out.put("NAmt", f2(ba - sa));
		out.put("Avgrate", f2(bq == sq ? 0 : (ba - sa) / (bq - sq)));
		return out;
	}

	private String holdingSummary(String code) {
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> d : rows("DEMAT", code)) {
			int n = 0;
			for (Map<String, String> h : rows("DPHOLD", code))
				n += h.get("boid").equals(d.get("boid")) ? 1 : 0;
			out.add(row("Name", d.get("name"), "BOId", d.get("boid"), "Recs", String.valueOf(n),
					"ordr", String.valueOf(out.size() + 1)));
		}
		out.add(row("Name", "Lying with broker", "BOId", "", "Recs", String.valueOf(rows("BENHOLD", code).size()),
				"ordr", String.valueOf(out.size() + 1)));
		return json(out);
	}

	private String dpHolding(String code, String boid) {
		List<Map<String, String>> out = new ArrayList<>();
		double total = 0;
		for (Map<String, String> h : rows("DPHOLD", code)) {
			if (!h.get("boid").equalsIgnoreCase(boid))
				continue;
			double v = num(h, "qty") * num(h, "rate");
			total += v;
			out.add(row("hld_isin_code", h.get("isin"), "sc_company_name", h.get("company"), "hld_ac_pos",
					q(num(h, "qty")), "bt_description", h.get("btdesc"), "sc_security_rate", f2(num(h, "rate")),
					"valuation", f2(v), "BType", h.get("btype")));
		}
		out.sort(Comparator.comparing(r -> r.get("sc_company_name")));
		if (!out.isEmpty())
			out.add(row("hld_isin_code", "Total", "sc_company_name", "", "hld_ac_pos", "", "bt_description", "",
					"sc_security_rate", "", "valuation", f2(total), "BType", ""));
		return json(out);
	}

	private String benHolding(String code) {
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> h : rows("BENHOLD", code))
			out.add(row("dm_scripcd", h.get("scripcd"), "dm_isin", h.get("isin"), "ss_name", h.get("name"),
					"se_stlmnt", h.get("stlmnt"), "bh_bserate", f2(num(h, "rate")),
					"valuation", f2(num(h, "qty") * num(h, "rate")), "qty", q(num(h, "qty")), "bh_type", h.get("type")));
		out.sort(Comparator.comparing(r -> r.get("ss_name")));
		return json(out);
	}

	private String outstanding(String op, String code, Map<String, String> p) {
		List<Map<String, String>> all = rows("OUTSTANDING", code);
		List<Map<String, String>> pos = inYear(all, year(p.getOrDefault("strYear", ""), years(all)));
		List<Map<String, String>> out = new ArrayList<>();
		if (op.equals("jSONGetOutstandingSummary")) {
			for (List<Map<String, String>> g : group(pos, r -> r.get("futopt") + "|" + r.get("exchseg")).values()) {
				LocalDate asOn = day(g.get(0));
				for (Map<String, String> r : g)
					asOn = day(r).isAfter(asOn) ? day(r) : asOn;
				out.add(row("OT_AsOn", dmy(asOn), "Ot_FutOpt", g.get(0).get("futopt"), "OT_ExchSeg",
						g.get(0).get("exchseg"), "Recs", String.valueOf(g.size()), "ordr", String.valueOf(out.size() + 1)));
			}
			return json(out);
		}
		for (List<Map<String, String>> g : group(pos, r -> r.get("desc")).values()) {
			Map<String, String> r = g.get(0);
			if (!r.get("futopt").equalsIgnoreCase(p.getOrDefault("strFutOpt", ""))
					|| !r.get("exchseg").equalsIgnoreCase(p.getOrDefault("strExchSeg", "")))
				continue;
			double net = num(r, "bqty") - num(r, "sqty");
			out.add(row("Ot_FutOpt", r.get("futopt"), "OT_ExchSeg", r.get("exchseg"), "sm_desc", r.get("desc"),
					"ot_bqty", q(num(r, "bqty")), "ot_sqty", q(num(r, "sqty")), "net", q(net),
					"ot_avgrate", f2(num(r, "avgrate")), "ot_closeprice", f2(num(r, "closeprice")),
					"Closing", f2(net * num(r, "closeprice")), "ot_dt", dmy(day(r)), "Td_order", String.valueOf(out.size() + 1)));
		}
		return json(out);
	}

	private String collateral(String code) {
		List<Map<String, String>> out = new ArrayList<>();
		double tv = 0, tn = 0;
		for (Map<String, String> r : rows("COLLATERAL", code)) {
			double v = num(r, "qty") * num(r, "rate"), n = v * (1 - num(r, "haircut") / 100);
			tv += v;
			tn += n;
			out.add(row("ScripCode", r.get("scripcd"), "ScripName", r.get("scripname"), "Qty", q(num(r, "qty")),
					"rate", f2(num(r, "rate")), "Value", f2(v), "HairCut", q(num(r, "haircut")), "NetValue", f2(n)));
		}
		if (!out.isEmpty())
			out.add(row("ScripCode", "Total", "ScripName", "", "Qty", "", "rate", "", "Value", f2(tv), "HairCut", "",
					"NetValue", f2(tn)));
		return json(out);
	}

	private String margins(String code) {
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> r : rows("MARGIN", code)) {
			double initial = num(r, "span") + num(r, "exposure");
			double margin = initial + num(r, "buyprem") + num(r, "additional");
			out.add(row("ExchSeg", r.get("exchseg"), "fm_spanmargin", f2(num(r, "span")), "fm_exposurevalue",
					f2(num(r, "exposure")), "fm_buypremmargin", f2(num(r, "buyprem")), "fm_initialmargin", f2(initial),
					"fm_additionalmargin", f2(num(r, "additional")), "fm_collected", f2(num(r, "collected")),
					"margin", f2(margin), "ShortFall", f2(Math.max(0, margin - num(r, "collected")))));
		}
		return json(out);
	}

	private static String exchName(String exch) {
		return exch.equals("N") ? "NSE" : exch.equals("B") ? "BSE" : exch.equals("M") ? "MCX" : exch;
	}

	private String bills(String op, String code, Map<String, String> p) {
		String seg = p.getOrDefault("strSegment", "");
		List<Map<String, String>> bills = new ArrayList<>();
		for (Map<String, String> b : rows("BILL", code))
			if (b.get("seg").equalsIgnoreCase(seg))
				bills.add(b);
		bills.sort(Comparator.comparing(BackOffice::day));
		if (op.equals("jSONGetBillsYear"))
			return yearList(years(bills));
		List<Map<String, String>> out = new ArrayList<>();
		if (op.equals("jSONGetBillsN")) {
			for (Map<String, String> b : inYear(bills, year(p.getOrDefault("strYear", ""), years(bills))))
				out.add(row("billdate", dmy(day(b)), "exchsegdesc", exchName(b.get("exch")),
						"billamount", drcr(billLines(b, null)), "exchseg", b.get("exch") + b.get("seg"),
						"stlmnt", b.get("stlmnt"), "TradeType", b.get("tradetype")));
			return json(out);
		}
		String when = p.getOrDefault("strDate", "");
		for (Map<String, String> b : bills)
			if (b.get("exch").equalsIgnoreCase(p.getOrDefault("strExchange", ""))
					&& (seg.equalsIgnoreCase("C") ? b.get("stlmnt").equals(when) : day(b).equals(date(when))))
				billLines(b, out);
		if (out.isEmpty())
			return "0";
		double net = 0;
		for (Map<String, String> r : out)
			net += Double.parseDouble(r.remove("net"));
		out.add(row("smsname", "Net Amount", "Qty", "", "tdrate", "", "lastclose", "", "drcr", drcr(net),
				"TRXFLAG", "Z", "sortorder", "9"));
		return json(out);
	}

	/** The bill's net amount (negative: the client's debit); its lines go to out when given. */
	private double billLines(Map<String, String> bill, List<Map<String, String>> out) {
		boolean cash = bill.get("seg").equalsIgnoreCase("C");
		double total = 0;
		for (Map<String, String> l : rows("BILLLINE")) {
			if (!l.get("bill").equals(bill.get("id")))
				continue;
			boolean t = l.get("flag").equals("T");
			double qty = num(l, "qty"), rate = num(l, "rate"), close = num(l, "close");
			double v = !t ? -num(l, "amount") : cash ? -qty * rate : (close - rate) * qty;
			total += v;
			if (out != null)
				out.add(row("smsname", l.get("name"), "Qty", t ? q(qty) : "", "tdrate", t ? f2(rate) : "",
						"lastclose", t && !cash ? f2(close) : "", "drcr", drcr(v), "TRXFLAG", t ? "T" : "C",
						"sortorder", t ? "1" : "2", "net", String.valueOf(v)));
		}
		return total;
	}

	private String fundRequest(String code, Map<String, String> p) {
		String flag = p.getOrDefault("strFlag", ""), type = p.getOrDefault("strType", "");
		String pending = fundReqs.get(code);
		if (flag.equals("V"))
			return json(row("ErrorMG", pending == null ? "N" : "Y," + pending));
		if (flag.equals("D"))
			return json(row("ErrorMG", fundReqs.remove(code) == null ? "N" : "D"));
		if (!flag.equals("P"))
			return json(row("ErrorMG", "N,unknown flag"));
		if (type.equals("M")) {
			fundReqs.put(code, "M");
		} else if (type.equals("A")) {
			double amt;
			try {
				amt = Double.parseDouble(p.getOrDefault("strValue", ""));
			} catch (NumberFormatException e) {
				amt = 0;
			}
			if (amt <= 0)
				return json(row("ErrorMG", "N,amount must be more than zero"));
			fundReqs.put(code, "A," + (amt == Math.rint(amt) ? q(amt) : f2(amt)));
		} else {
			return json(row("ErrorMG", "N,unknown type"));
		}
		return json(row("ErrorMG", "Y," + fundReqs.get(code)));
	}

	/** Free holdings lying with the broker, summed per scrip: scrip code to {name, isin, qty, rate}. */
	private Map<String, String[]> freeHoldings(String code) {
		Map<String, String[]> free = new TreeMap<>();
		for (Map<String, String> h : rows("BENHOLD", code)) {
			if (!h.get("type").equalsIgnoreCase("Beneficiary Holding"))
				continue;
			String[] f = free.computeIfAbsent(h.get("scripcd"), k -> new String[] { h.get("name"), h.get("isin"), "0", h.get("rate") });
			f[2] = q(Double.parseDouble(f[2]) + num(h, "qty"));
		}
		return free;
	}

	private String shareRequest(String code, Map<String, String> p) {
		String flag = p.getOrDefault("strFlag", "");
		Map<String, String> pending = shareReqs.computeIfAbsent(code, k -> new TreeMap<>());
		Map<String, String[]> free = freeHoldings(code);
		if (flag.equals("V")) {
			if (!pending.isEmpty())
				return json(row("ErrorMG", "Y," + pending.size()));
			List<Map<String, String>> out = new ArrayList<>();
			for (Map.Entry<String, String[]> e : free.entrySet()) {
				String[] f = e.getValue();
				out.add(row("bh_scripcd", e.getKey(), "bh_Scripname", f[0], "bh_isin", f[1], "bh_qty", f[2],
						"bh_valuation", f2(Double.parseDouble(f[2]) * Double.parseDouble(f[3])), "ReqQty", "0"));
			}
			// The caller takes any capital Y in this reply for a pending request: escape it.
			return json(out).replace("Y", "\\u0059");
		}
		if (flag.equals("D")) {
			int n = pending.size();
			pending.clear();
			return json(row("ErrorMG", n == 0 ? "N" : "D," + n));
		}
		if (!flag.equals("P"))
			return json(row("ErrorMG", "N,unknown flag"));
		String[] f = free.get(p.getOrDefault("strscripcd", ""));
		long qty;
		try {
			qty = Long.parseLong(p.getOrDefault("strQty", ""));
		} catch (NumberFormatException e) {
			qty = 0;
		}
		if (f == null)
			return json(row("ErrorMG", "N,no free holding of this scrip"));
		if (qty <= 0 || qty > Double.parseDouble(f[2]))
			return json(row("ErrorMG", "N,quantity must be between 1 and " + f[2]));
		pending.put(p.get("strscripcd"), String.valueOf(qty));
		return json(row("ErrorMG", "Y," + p.get("strscripcd") + "," + qty));
	}

	private String report(String op, String code, Map<String, String> p) {
		List<Map<String, String>> rp = rows("REPORTPARM", code);
		if (rp.isEmpty())
			return "0";
		Map<String, String> r = rp.get(0);
		if (op.equals("jSONGetReportParm"))
			return json(row("strSTT", r.get("stt"), "stLEDGER", r.get("ledger"), "strPNL", r.get("pnl"),
					"strDPHLD", r.get("dphld"), "strSTTCURRYR", r.get("sttcurryr")));
		String rep = p.getOrDefault("strreport", ""), fr = p.getOrDefault("strFrDt", ""), to = p.getOrDefault("strTodt", "");
		String col = rep.equals("STT Certificate") ? "stt" : rep.equals("Ledger") || rep.equals("Transaction") ? "ledger"
				: rep.equals("Profit & Loss") ? "pnl" : rep.equals("DP Holding") ? "dphld" : null;
		if (col == null || r.get(col).equalsIgnoreCase("N"))
			return "0";
		boolean ok;
		if (col.equals("dphld"))
			ok = date(to) != null;
		else if (fr.matches("\\d{4}-\\d{2}") && to.isEmpty())
			ok = true;
		else
			ok = date(fr) != null && date(to) != null && !date(fr).isAfter(date(to));
		if (!ok || col.equals("pnl") && p.getOrDefault("StrLstSeg", "").replace(",", "").isEmpty())
			return "0";
		String no = String.valueOf(nextReqNo++);
		reportReqs.add(row("ReqNo", no, "client", code, "report", rep, "from", fr, "to", to,
				"segments", p.getOrDefault("StrLstSeg", "")));
		return json(row("ReqNo", no));
	}

	private String upload(Map<String, String> p) {
		String name = p.getOrDefault("imageName", "");
		if (name.isEmpty())
			return "Photo not uploaded: no image name";
		String s = p.getOrDefault("imageStreamPath", "");
		int a = s.indexOf("<base64Binary>"), b = s.indexOf("</base64Binary>");
		if (a >= 0 && b > a)
			s = s.substring(a + "<base64Binary>".length(), b);
		byte[] bytes;
		try {
			bytes = Base64.getMimeDecoder().decode(s);
		} catch (IllegalArgumentException e) {
			bytes = s.getBytes(StandardCharsets.UTF_8);
		}
		Map<String, Object> u = new LinkedHashMap<>(p);
		u.put("bytes", bytes);
		uploads.add(u);
		return "Photo uploaded: " + name;
	}

	private synchronized String register(Map<String, String> f) {
		String key = f.getOrDefault("Emi", "") + "|" + f.getOrDefault("DeviceID", "") + "|" + f.getOrDefault("Mobile", "");
		boolean known = devices.containsKey(key);
		devices.put(key, f);
		return (known ? "Registration updated for " : "Device registered for ") + f.getOrDefault("Mobile", "");
	}
}
