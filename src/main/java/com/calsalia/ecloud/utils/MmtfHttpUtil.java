/*
 * Client for the resumable flight-image upload service. getToken, getoffset and verifyimages post
 * JSON through NetworkPostCore via post(), which yields null on any failure, and each turns that
 * into an empty string or -1. upload streams file bytes itself over HttpURLConnection and reports
 * progress and the outcome to the listener given at construction. Tokens are URL-encoded into
 * query strings.
 */
package com.calsalia.ecloud.utils;

import android.content.Context;
import android.util.Log;

import com.calsalia.ecloud.Const;
import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.Net.NetworkPostCore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 航班图片上传（断点续传）：取token、查已传位置、从该位置上传、校验整组图片。
 * 应答为JSON：code为结果码（上传成功10000，其余成功000），token、offset随之返回。
 */
public class MmtfHttpUtil {

	/**
	 * Used for both the connect and read timeouts, and also passed to NetworkPostCore.
	 */
	private static final int TIMEOUT = 30 * 1000;
	private static final String JSON_TYPE = "application/json; charset=UTF-8";

	/**
	 * Invoked from inside upload on the calling thread.
	 */
	public interface MmtfUploadListener {
		void onTransferred(long fileSize, long transFileSize);

		void onUploadSuccess();

		void onUploadFail();
	}

	private final MmtfUploadListener listener;
	private final NetworkPostCore postCore = new NetworkPostCore();

	public MmtfHttpUtil(MmtfUploadListener listener) {
		this.listener = listener;
	}

	public String getToken(String json, Context context) {
		JSONObject res = post(Const.mmtf_token_url, json);
		// Empty when the request fails, the reply isn't JSON, or the reply has no token key.
		return res == null ? "" : res.optString("token");
	}

	/**
	 * 服务器上该token已收到的字节数，未知时为-1
	 */
	public int getoffset(Context context, String token) {
		JSONObject res = post(Const.mmtf_offset_url + "?token=" + encode(token), "");
		// Gives -1 also when the code isn't 000 or the offset key is missing.
		return res == null || !"000".equals(res.optString("code")) ? -1 : res.optInt("offset", -1);
	}

	/**
	 * 从offset起上传length字节，返回结果码（成功为10000），失败时为空串
	 */
	public String upload(Context context, long length, String token, String path, long offset) {
		HttpURLConnection conn = null;
		RandomAccessFile file = null;
		try {
			File f = new File(path);
			long fileSize = f.length();
			file = new RandomAccessFile(f, "r");
			// Seeking to offset means bytes the server already holds are not read or sent again.
			file.seek(offset);
			URL url = new URL(Const.mmtf_upload_url + "?token=" + encode(token) + "&offset=" + offset);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			// Fixed-length streaming sends the body without buffering it all and declares its
			// exact size, so length must match the bytes actually written.
			conn.setFixedLengthStreamingMode(length);
			OutputStream out = conn.getOutputStream();
			byte[] buffer = new byte[8192];
			long sent = 0;
			while (sent < length) {
				// Each read is capped at what remains: length 20000 is sent as 8192, 8192, then
				// 3616 bytes.
				int len = file.read(buffer, 0, (int) Math.min(buffer.length, length - sent));
				if (len == -1) {
					break;
				}
				out.write(buffer, 0, len);
				sent += len;
				// Progress is reported as an absolute position (offset + sent) against the file's
				// full size, so a resumed upload doesn't restart at zero.
				listener.onTransferred(fileSize, offset + sent);
			}
			out.flush();
			out.close();
			// The reply is read only after the body is closed; getInputStream throws for HTTP
			// error statuses, which leads to onUploadFail.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			int len;
			while ((len = in.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			in.close();
			// The reply is decoded as UTF-8 JSON, and only code 10000 counts as success.
			String code = new JSONObject(new String(bos.toByteArray(), "UTF-8")).optString("code");
			if ("10000".equals(code)) {
				listener.onUploadSuccess();
			} else {
				listener.onUploadFail();
			}
			return code;
		} catch (Exception e) {
			Log.e(ECloudApp.LOG_TAG, "mmtf upload: " + e.getMessage());
			// The listener is told of failure once and an empty code is returned; the finally
			// block still closes the file and the connection.
			listener.onUploadFail();
			return "";
		} finally {
			if (file != null) {
				try {
					file.close();
				} catch (Exception e) {
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 校验一组图片，返回结果码（成功为000）
	 */
	public String verifyimages(String json, Context context) {
		JSONObject res = post(Const.mmtf_verifyimages_url, json);
		return res == null ? "" : res.optString("code");
	}

	private JSONObject post(String url, String body) {
		try {
			String response = postCore.sendPost(url, body.getBytes("UTF-8"), TIMEOUT, JSON_TYPE);
			// A null response also yields null, so every caller's null check covers both no reply
			// and a request error.
			return response == null ? null : new JSONObject(response);
		} catch (Exception e) {
			Log.e(ECloudApp.LOG_TAG, "mmtf " + url + ": " + e.getMessage());
			return null;
		}
	}

	private static String encode(String value) {
		try {
			// Encodes a query value: a space becomes "+" and "/" becomes "%2F"; returns an empty
			// string if encoding fails.
			return URLEncoder.encode(value, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
