// Stand-in for ksoap2's org.ksoap2.transport.HttpTransportSE, written for this project: posts the
// envelope with HttpURLConnection and parses the reply into the envelope.
package org.ksoap2.transport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class HttpTransportSE {
	public final String url;
	/** When set, responseDump keeps the raw reply text. */
	public boolean debug;
	public String responseDump;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	/** Throws a SoapFault for a SOAP fault, an IOException for any other failure. */
	public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException {
		byte[] request = envelope.toXml().getBytes("UTF-8");
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		try {
			c.setConnectTimeout(20000);
			c.setReadTimeout(20000);
			c.setDoOutput(true);
			c.setRequestMethod("POST");
			c.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			// A null action is sent as the quoted text null, while ksoap2 sends an empty quoted
			// action.
			c.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
			c.setFixedLengthStreamingMode(request.length);
			OutputStream out = c.getOutputStream();
			out.write(request);
			out.close();
			int status = c.getResponseCode();
			InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			if (in != null) {
				byte[] b = new byte[8192];
				for (int n; (n = in.read(b)) > 0;)
					buf.write(b, 0, n);
				in.close();
			}
			byte[] reply = buf.toByteArray();
			if (debug)
				responseDump = new String(reply, "UTF-8");
			if (status != 200) {
				try {
					envelope.parse(new ByteArrayInputStream(reply));
				} catch (SoapFault fault) {
					throw fault;
				} catch (IOException notSoap) {
				}
				throw new IOException("HTTP request failed, HTTP status: " + status);
			}
			envelope.parse(new ByteArrayInputStream(reply));
		} finally {
			c.disconnect();
		}
	}
}
