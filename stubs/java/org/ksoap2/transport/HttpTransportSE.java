/*
 * Stand-in for the ksoap2-android library, written from the app's calls.
 * It holds only what WcfClient calls: call() POSTs the envelope as SOAP 1.1 with HttpURLConnection
 * (so the JVM's proxy settings apply) and reads the response into envelope.bodyIn.
 */
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

public class HttpTransportSE {
	private final String mUrl;
	private final int mTimeout;

	public HttpTransportSE(String url, int timeout) {
		mUrl = url;
		mTimeout = timeout;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
		SoapSerializationEnvelope env = (SoapSerializationEnvelope) envelope;
		byte[] request = env.createRequest().getBytes("UTF-8");

		HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
		try {
			conn.setConnectTimeout(mTimeout);
			conn.setReadTimeout(mTimeout);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setFixedLengthStreamingMode(request.length);
			conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			conn.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
			OutputStream out = conn.getOutputStream();
			out.write(request);
			out.close();

			int code = conn.getResponseCode();
			InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			if (in == null)
				throw new IOException("HTTP " + code + " " + conn.getResponseMessage());
			try {
				env.parseResponse(in);
			} catch (XmlPullParserException e) {
				if (code >= 400)
					throw new IOException("HTTP " + code + " " + conn.getResponseMessage());
				throw e;
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}
}
