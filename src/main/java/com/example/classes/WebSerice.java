/*
 * Sends string-only SOAP 1.1 requests to a service in the tempuri.org namespace and posts
 * URL-encoded forms over HTTP, returning each reply as a String. Both SOAP methods build the
 * request the same way. Each name in reqVarNames is paired with the value at the same index, and
 * the SOAP action is the namespace followed by opName. Errors are mostly turned into strings or
 * null rather than thrown, so callers must inspect the content to detect them.
 */
package com.example.classes;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class WebSerice {
	private Context context;
	private Activity activity;

	public WebSerice(Context c, Activity activity) {
		this.context = c;
		this.activity = activity;
	}

	/**
	 * Returns "" when offline. With an empty method it returns the parsed response's text, or "0"
	 * when the response carries no result; otherwise it returns the raw response XML. Failures
	 * come back as exception text rather than being thrown, so callers must tell results from
	 * errors by content. method must be non-null.
	 */
	public static String soapCall(String soapAddress, String opName,
			String[] reqVarNames, String[] values, String method, Context c) {
		String resultStr = "";
		if (Shared.isNetConnected(c)) {
			SoapObject request = new SoapObject("http://tempuri.org/", opName);
			// values needs at least reqVarNames.length entries; this loop runs outside any try, so
			// a shorter array throws to the caller.
			for (int i = 0; i < reqVarNames.length; i++) {
				PropertyInfo pi = new PropertyInfo();
				pi.setName(reqVarNames[i]);
				pi.setValue(values[i]);
				pi.setType(String.class);
				request.addProperty(pi);
			}
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			// dotNet makes ksoap2 write the request in the form .NET web services expect.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE httpTransportSE = new HttpTransportSE(soapAddress);

			if (method.isEmpty()) {
				Object response = null;
				try {
					httpTransportSE.call("http://tempuri.org/" + opName,
							envelope);
					response = envelope.getResponse();

				} catch (Exception exception) {
					response = exception.toString();
				}
				// An exception caught above becomes its toString text here, never "0".
				resultStr = response == null ? "0" : response.toString();
			} else {
				// debug must be on for responseDump to hold the raw reply text read below.
				httpTransportSE.debug = true;
				try {
					httpTransportSE.call("http://tempuri.org/" + opName,
							envelope);

					SoapObject response = (SoapObject) envelope.bodyIn;

					// return the raw response XML
					resultStr = httpTransportSE.responseDump;
				} catch (Exception exception) {
					resultStr = exception.toString();
				}
			}
		}

		return resultStr;
	}

	/**
	 * Posts formParams UTF-8 form-encoded to url and returns the reply body with its line breaks
	 * removed. Returns null if any step throws, after printing the stack trace.
	 */
	public static String getData(ArrayList<NameValuePair> formParams, String url) {
		String body = null;
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(url);
			httppost.setEntity(new UrlEncodedFormEntity(formParams, "UTF-8"));
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			InputStream is = entity.getContent();

			body = convertStreamToString(is);
			httpclient.getConnectionManager().shutdown();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return body;
	}

	/**
	 * Reads the stream as UTF-8 line by line and joins the lines with no separator, so "a\nb"
	 * becomes "ab". An empty stream gives "" and a read error gives null after logging.
	 */
	private static String convertStreamToString(InputStream is) {
		String result = null;
		try {

			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is, "UTF-8"), 8);
			StringBuilder sb = new StringBuilder();
			String line = reader.readLine();
			if (line != null)
				sb.append(line);
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}

			is.close();
			result = sb.toString();
		} catch (Exception e) {
			Log.e("log_tag", "Error converting result " + e.toString());
		}
		return result;
	}

	/**
	 * Unlike soapCall, this does no connectivity check, and failures come back as exception text.
	 * A response without a result gives "0".
	 */
	public static String soapSend(String soapAddress, String opName,
			String[] reqVarNames, String[] values) {
		SoapObject request = new SoapObject("http://tempuri.org/", opName);
		for (int i = 0; i < reqVarNames.length; i++) {
			PropertyInfo pi = new PropertyInfo();
			pi.setName(reqVarNames[i]);
			pi.setValue(values[i]);
			pi.setType(String.class);
			request.addProperty(pi);
		}
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		HttpTransportSE httpTransport = new HttpTransportSE(soapAddress);

		Object response = null;
		try {
			httpTransport.call("http://tempuri.org/" + opName, envelope);
			response = envelope.getResponse();

			// Logs the parsed result, or "null" when there is none, before the "0" mapping below.
			Log.i("response", "" + response);

		} catch (Exception exception) {
			response = exception.toString();
		}
		return response == null ? "0" : response.toString();

	}

}
