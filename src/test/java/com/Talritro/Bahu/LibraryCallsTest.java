/*
 * Calls the helper classes directly. It covers the SOAP wrappers in Webcall and WebSerice against
 * the configured server and a local HTTP server, the form posts, JSON conversion into row maps,
 * the Shared date, preference and lookup helpers, and DatabaseHandler.onDeleteAll. P and V form
 * one call's parameter. REPLY is the JSON the server returns, and RESULT is how that JSON sits
 * inside the raw SOAP envelope.
 */
package com.Talritro.Bahu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.classes.ConvertJsonData;
import com.example.classes.DatabaseHandler;
import com.example.classes.MySqliteDb;
import com.example.classes.Shared;
import com.example.classes.WebSerice;
import com.example.classes.Webcall;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;

public class LibraryCallsTest extends AppTest {
	/**
	 * P and V are parallel arrays: the name at each index goes with the value at the same index.
	 */
	private static final String[] P = { "strParmcd" }, V = { "COMPANYNAME" };
	private static final String REPLY = "{\"Data\":[{\"Value\":\"Example Share Brokers Ltd.\"}]}";
	private static final String RESULT = "<jSONGetParameterResult>" + REPLY + "</jSONGetParameterResult>";

	@Test
	public void soapCallsGiveTheParsedOrTheRawReply() {
		String server = context.getString(R.string.trtadeservername);
		// The parsed calls return only the result element's content. soapCall does the same when
		// its flag is empty.
		assertEquals(REPLY, Webcall.jSoapCall(server, "jSONGetParameter", P, V));
		assertEquals(REPLY, Webcall.soapSend(server, "jSONGetParameter", P, V));
		assertEquals(REPLY, WebSerice.soapSend(server, "jSONGetParameter", P, V));
		assertEquals(REPLY, WebSerice.soapCall(server, "jSONGetParameter", P, V, "", context));
		// xSoapCall, and soapCall with the raw flag, return the whole envelope, which contains the
		// result element.
		assertTrue(Webcall.xSoapCall(server, "jSONGetParameter", P, V).contains(RESULT));
		assertTrue(WebSerice.soapCall(server, "jSONGetParameter", P, V, "raw", context).contains(RESULT));
		// Failures come back as the exception's text.
		assertTrue(Webcall.jSoapCall(server, "jSONNoSuchCall", P, V).contains("SOAPAction"));
		// The altered path makes the HTTP request fail, so the text starts with the IOException
		// class name.
		assertTrue(Webcall.xSoapCall(server + "x", "jSONGetParameter", P, V).startsWith("java.io.IOException"));
	}

	@Test
	public void soapReplyWithoutResultGivesNothing() throws Exception {
		// What a .NET service sends when the operation returns no value.
		final byte[] reply = ("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soap:Body><jSONGetParameterResponse xmlns=\"http://tempuri.org/\" /></soap:Body>"
				+ "</soap:Envelope>").getBytes("UTF-8");
		// Port 0 lets the system pick a free port, and a backlog of 0 uses the system default.
		HttpServer site = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		site.createContext("/", ex -> {
			// The request body is read in full before replying, so the client's post completes.
			ex.getRequestBody().readAllBytes();
			ex.sendResponseHeaders(200, reply.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(reply);
			}
		});
		site.start();
		try {
			String server = "http://localhost:" + site.getAddress().getPort() + "/service.asmx";
			// An empty response element gives "0" from all four parsed calls rather than an empty
			// string or null.
			assertEquals("0", WebSerice.soapSend(server, "jSONGetParameter", P, V));
			assertEquals("0", WebSerice.soapCall(server, "jSONGetParameter", P, V, "", context));
			assertEquals("0", Webcall.jSoapCall(server, "jSONGetParameter", P, V));
			assertEquals("0", Webcall.soapSend(server, "jSONGetParameter", P, V));
		} finally {
			// stop(0) runs in finally and closes the server at once, freeing the port even when an
			// assertion fails.
			site.stop(0);
		}
	}

	@Test
	public void formPostsGiveTheReplyText() {
		ArrayList<NameValuePair> form = new ArrayList<NameValuePair>(Arrays.asList(
				new BasicNameValuePair("Mobile", "9820012345"), new BasicNameValuePair("Emi", "35-1")));
		String url = context.getString(R.string.registerapiurl);
		// Webcall.getData keeps the reply's trailing newline. The second post, through WebSerice,
		// finds the device the first one registered and reports an update.
		assertEquals("Device registered for 9820012345\n", Webcall.getData(form, url));
		assertEquals("Registration updated for 9820012345", WebSerice.getData(form, url));
		// An unreachable address makes Webcall.getData return null.
		assertEquals(null, Webcall.getData(form, "http://localhost:1/RegisterAPI.aspx"));
	}

	@Test
	public void jsonConverters() {
		String json = "{\"Rows\":[{\"EvnName\":\" Fair \",\"Category\":\"Art\",\"Place\":\"Pune\"},"
				+ "{\"EvnName\":\"Meet\",\"Category\":\"Club\",\"Place\":\"Goa\"}]}";
		String[] keys = { "EvnName", "Place", "Category" };
		// Each row map is filled from the listed keys. The list conversion trims values, so " Fair
		// " becomes "Fair", and it adds no search entry.
		List<HashMap<String, String>> rows = ConvertJsonData.convertJsonToListOfHashMap(json, keys, "Rows");
		assertEquals(2, rows.size());
		assertEquals("Fair", rows.get(0).get("EvnName"));
		assertEquals(null, rows.get(0).get("search"));
		rows = ConvertJsonData.convertJsonOfHashmapForSearch(json, keys, "Rows");
		// The search entry is EvnName followed by Category, untrimmed: " Fair " + "Art" gives "
		// Fair Art".
		assertEquals(" Fair Art", rows.get(0).get("search"));
		assertEquals("Goa", rows.get(1).get("Place"));
		// If any listed key is missing from the rows, the result is an empty list rather than
		// partial rows.
		assertEquals("a missing key gives no rows", 0,
				ConvertJsonData.convertJsonToListOfHashMap(json, new String[] { "Date" }, "Rows").size());
		// The "0" that the SOAP helpers return for an empty reply converts to an empty list.
		assertEquals(Collections.emptyList(), ConvertJsonData.convertJsonOfHashmapForSearch("0", keys, "Rows"));
	}

	@Test
	public void sharedDatePreferenceAndLookupHelpers() {
		// A day is 24 × 60 × 60 × 1000 = 86,400,000 ms.
		long now = System.currentTimeMillis(), day = 24L * 60 * 60 * 1000;
		// A time from today is shown as h:mm a, one from a day earlier as "Yesterday", and older
		// ones as dd-MMM.
		assertEquals(new SimpleDateFormat("h:mm a").format(now), Shared.getMsgDt_simp(now));
		assertEquals("Yesterday", Shared.getMsgDt_simp(now - day));
		assertEquals(new SimpleDateFormat("dd-MMM").format(now - 3 * day), Shared.getMsgDt_simp(now - 3 * day));
		// With nothing saved, getLupDt falls back to about one day before now, checked to within a
		// minute.
		assertTrue(Math.abs(Shared.getLupDt(context) - (now - day)) < 60000);
		Shared.setLupDt(context, 12345L);
		assertEquals(Long.valueOf(12345L), Shared.getLupDt(context));

		// Before any sign-in, the user id is an empty string.
		assertEquals("", Shared.getUsrID(context));
		signIn("B2002", "beta456");
		signIn("A1001", "alpha123");
		// The two sign-ins add user rows in order, so A1001's row key is 2, and an unknown code
		// gives an empty string.
		assertEquals("2", Shared.getPK_UsrId(context, "A1001"));
		assertEquals("", Shared.getPK_UsrId(context, "Z9"));
		assertEquals("1", Shared.getUsrID(context));
		assertEquals("", Shared.getMemType(context));
		assertEquals(R.drawable.equity, Shared.getIdFrmCat("equity"));
		// A category without its own drawable falls back to the logo.
		assertEquals(R.drawable.logo, Shared.getIdFrmCat("bonds"));
	}

	@Test
	public void onDeleteAllDropsAllButTheUsers() {
		signIn("A1001", "alpha123");
		SQLiteDatabase db = MySqliteDb.getInstance(new DatabaseHandler(context));
		db.execSQL("CREATE TABLE msgmst(_id INTEGER PRIMARY KEY AUTOINCREMENT, msg TEXT)");
		new DatabaseHandler(context).onDeleteAll(db);
		// The tables Android and SQLite create for themselves are excluded, so only tables the app
		// owns are counted.
		Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name NOT IN ('android_metadata','sqlite_sequence')", null);
		assertTrue(c.moveToFirst());
		assertEquals("usrmst", c.getString(0));
		assertEquals(1, c.getCount());
		c.close();
		// The extra msgmst table is dropped while usrmst survives, and the signed-in client's row
		// is kept with key 1.
		assertEquals("1", Shared.getPK_UsrId(context, "A1001"));
	}
}
