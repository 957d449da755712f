/*
 * Sends one POST body over HttpURLConnection and returns the response text. Every failure ends as
 * null after a log line, whether it comes from the transport or from the HTTP status, so callers
 * test only for null. open is the one hook a subclass replaces to choose the connection type.
 */
package com.calsalia.ecloud.Net;

import android.util.Log;

import com.calsalia.ecloud.ECloudApp;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HttpURLConnection发POST，返回应答正文(UTF-8)，失败时返回null
 */
public class HttpPostCoreJava {

    public HttpPostCoreJava() {
    }

    /**
     * Returns the connection before it connects, so sendPost can still set the method, timeouts
     * and headers on it.
     */
    protected HttpURLConnection open(URL url) throws Exception {
        return (HttpURLConnection) url.openConnection();
    }

    public String sendPost(String url, byte[] requestContent, int timeoutMs, String contentType) {
        HttpURLConnection conn = null;
        try {
            conn = open(new URL(url));
            conn.setRequestMethod("POST");
            // The same value bounds connecting and each single read, so a slow server can keep the
            // call running longer than timeoutMs in total.
            conn.setConnectTimeout(timeoutMs);
            conn.setReadTimeout(timeoutMs);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", contentType);
            // Fixed-length streaming sends a Content-Length header and keeps the connection from
            // buffering the whole body itself.
            conn.setFixedLengthStreamingMode(requestContent.length);
            OutputStream out = conn.getOutputStream();
            out.write(requestContent);
            out.flush();
            out.close();
            int code = conn.getResponseCode();
            // For status 400 and above the body is on the error stream, where getInputStream would
            // throw. The error stream can be null, hence the check below.
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    bos.write(buffer, 0, len);
                }
                in.close();
            }
            // The body is read for any status, but anything other than 200 (even 201) is logged
            // and returns null.
            if (code != HttpURLConnection.HTTP_OK) {
                Log.e(ECloudApp.LOG_TAG, "sendPost " + url + " status " + code);
                return null;
            }
            return new String(bos.toByteArray(), "UTF-8");
        } catch (Exception e) {
            Log.e(ECloudApp.LOG_TAG, "sendPost " + url + ": " + e.getMessage());
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
