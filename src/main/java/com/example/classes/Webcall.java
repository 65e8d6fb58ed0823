/*
 * Offers three ways to call a SOAP 1.1 operation in the tempuri.org namespace with string-only
 * parameters paired by index, plus a form POST. jSoapCall and soapSend return the parsed result as
 * text, while xSoapCall returns the raw reply XML captured by the transport. None of them throw
 * for network or SOAP errors. The SOAP methods return exception text and getData returns null, so
 * callers must recognise failures by content.
 */
package com.example.classes;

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

public class Webcall {
	private Context context;

	public Webcall(Context c) {
		this.context = c;
	}

	/**
	 * Returns the parsed response's text ("0" when the response carries no result), or the
	 * exception text on failure. Callers cannot tell the two apart by type.
	 */
	public static String jSoapCall(String soapAddress, String opName,
			String[] reqVarNames, String[] values) {
		SoapObject request = new SoapObject("http://tempuri.org/", opName);
		// Each name takes the value at the same index; values must be at least as long as
		// reqVarNames, or this throws before any request is made.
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
			// The log shows "null" when the response has no result; the return maps that case to
			// "0".
			Log.i("response", "" + response);

		} catch (Exception exception) {
			response = exception.toString();
		}

		return response == null ? "0" : response.toString();
	}

	public static String xSoapCall(String soapAddress, String opName,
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
		HttpTransportSE httpTransportSE = new HttpTransportSE(soapAddress);
		// Without debug the transport keeps no responseDump, which is the value returned on
		// success.
		httpTransportSE.debug = true;

		// Send the soap packet to the underlying http transport.
		String resultStr = null;
		try {
			httpTransportSE.call("http://tempuri.org/" + opName, envelope);
			// If bodyIn holds something other than a SoapObject, this cast throws and the
			// exception text is returned.
			SoapObject response = (SoapObject) envelope.bodyIn;
			Log.i("response", "" + response);
			// fails when no response body was received
			response.getPropertyCount();
			// On success the whole reply envelope text is returned, not just the result value.
			resultStr = httpTransportSE.responseDump;
		} catch (Exception exception) {
			resultStr = exception.toString();
		}

		return resultStr.toString();
	}

	/**
	 * Same request and result rules as jSoapCall: parsed result text, "0" when there is no result,
	 * exception text on failure.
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
			Log.i("response", "" + response);

		} catch (Exception exception) {
			response = exception.toString();
		}
		return response == null ? "0" : response.toString();
	}

	/**
	 * Posts formParams UTF-8 form-encoded to url and returns the body with every line ending in
	 * "\n". Returns null if sending or reading fails.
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
	 * Unlike the reader in WebSerice, this appends "\n" after every line including the last, so
	 * "a\r\nb" comes back as "a\nb\n". An empty stream gives "" and a read error gives null.
	 */
	private static String convertStreamToString(InputStream is) {
		String result = null;

		try {

			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is, "UTF-8"), 8);
			StringBuilder sb = new StringBuilder();
			String line = reader.readLine();
			if (line != null)
				sb.append(line + "\n");
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}

			is.close();
			result = sb.toString();
		} catch (Exception e) {
			Log.e("log_tag", "Error converting result " + e.toString());
		}
		return result;
	}

}
