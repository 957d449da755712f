// Stand-in for ksoap2-android's HttpTransportSE: POSTs the envelope to the service URL over
// HttpURLConnection with the SOAPAction header and parses the answer into the envelope.
package org.ksoap2.transport;

import android.util.Log;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapSerializationEnvelope;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpTransportSE {
	private static final String TAG = "HttpTransportSE";
	private static final int TIMEOUT = 20000;

	private final String url;
	/** Logs the request and the answer. */
	public boolean debug;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException {
		SoapSerializationEnvelope soap = (SoapSerializationEnvelope) envelope;
		byte[] request = soap.toXml().getBytes("UTF-8");
		// Here debug only writes to the log, where ksoap2 keeps the texts in requestDump and
		// responseDump fields.
		if (debug) {
			Log.d(TAG, "request to " + url + ": " + new String(request, "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
			conn.setRequestProperty("SOAPAction", soapAction == null ? "\"\"" : soapAction);
			conn.setFixedLengthStreamingMode(request.length);
			OutputStream out = conn.getOutputStream();
			out.write(request);
			out.close();
			int code = conn.getResponseCode();
			InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			if (in == null) {
				throw new IOException("HTTP " + code + " from " + url);
			}
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1; ) {
				answer.write(buf, 0, n);
			}
			in.close();
			if (debug) {
				Log.d(TAG, "answer " + code + ": " + answer.toString("UTF-8"));
			}
			soap.parse(new ByteArrayInputStream(answer.toByteArray()));
		} finally {
			conn.disconnect();
		}
	}
}
