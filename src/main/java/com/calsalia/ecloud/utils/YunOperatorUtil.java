/*
 * Sends form or binary POSTs to the cloud-drive service at Const.yun_url and reads the JSON
 * replies. Every request carries identity, which is the stored OA token and the login name.
 * getYunToken and getPreviewYunUrl return a single field, or an empty string unless code is 0.
 * Save and upload pass the parsed reply to deliver, which gives the listener either the reply's
 * fields plus the caller's id, or a failure type. yunOauth sends no request itself; it opens the
 * authorization page in BrowserActivity.
 */
package com.calsalia.ecloud.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.calsalia.ecloud.Const;
import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.Net.NetworkPostCore;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.ec.brower.BrowserActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 云盘操作：取云盘token、浏览器授权、把聊天文件转存/上传到云盘、取预览地址。
 * 请求带OA的token和用户名，应答为JSON（code为0成功，3为无权限）；转存、上传的结果交给YunOperatorListener。
 */
public class YunOperatorUtil {

	/**
	 * These are the failure types passed to onOperatorFail. 1 means no parseable reply came back,
	 * 3 means the server answered code 3, and 2 covers every other non-zero code.
	 */
	private static final int ERR_NETWORK = 1;
	private static final int ERR_SERVER = 2;
	private static final int ERR_PERMISSION_DENIED = 3;

	/**
	 * Timeout in milliseconds (30 seconds) passed to every sendPost.
	 */
	private static final int TIMEOUT = 30 * 1000;

	public interface YunOperatorListener {
		void onOperatorSuccess(Map<String, String> results);

		void onOperatorFail(int failType);
	}

	private final YunOperatorListener listener;
	private final NetworkPostCore postCore = new NetworkPostCore();

	public YunOperatorUtil(YunOperatorListener listener) {
		this.listener = listener;
	}

	/**
	 * A failed request, an unparseable reply and a non-zero code all give an empty string, so the
	 * caller cannot tell them apart.
	 */
	public String getYunToken(Context context, String code) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("code", code);
		JSONObject res = request(Const.yun_url + "/token", context, params);
		return res == null || res.optInt("code", -1) != 0 ? "" : res.optString("token");
	}

	/**
	 * The page opens in the app's own BrowserActivity with its header shown. NEW_TASK is set
	 * because context need not be an activity.
	 */
	public void yunOauth(Context context) {
		// back to the address OaBrowserFragment catches (and never loads), whatever ecloud.host points yun_url at
		String url = Const.yun_url + "/oauth?" + identity(context) + "&redirect_uri="
				+ encode("http://callback.corp.example:18080/cloud/callback");
		Intent intent = new Intent(context, BrowserActivity.class);
		intent.putExtra(BrowserActivity.EXTRA_URL, url);
		intent.putExtra(BrowserActivity.IS_SHOWHEAD, "1");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 把文件服务器上的文件(fileurl)转存到云盘；未完成时结果的state为saving
	 */
	public void saveFileToCloud(Context context, Map<String, String> params) {
		// Besides identity, params goes into the form body as it is; deliver then reads its id and
		// filename entries.
		deliver(request(Const.yun_url + "/save", context, params), params);
	}

	/**
	 * 上传本地文件(attachment为路径)到云盘
	 */
	public void upLoadFileToYun(Context context, Map<String, String> params) {
		try {
			// The whole file is buffered in memory and sent as the raw request body.
			InputStream in = new FileInputStream(new File(params.get("attachment")));
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					bos.write(buffer, 0, len);
				}
			} finally {
				// finally closes the file even when a read fails.
				in.close();
			}
			// Identity and the file name go in the query string because the body carries the file
			// bytes.
			String url = Const.yun_url + "/upload?" + identity(context) + "&filename=" + encode(params.get("filename"));
			deliver(parse(postCore.sendPost(url, bos.toByteArray(), TIMEOUT, "application/octet-stream")), params);
		} catch (Exception e) {
			Log.e(ECloudApp.LOG_TAG, "upLoadFileToYun: " + e.getMessage());
			listener.onOperatorFail(ERR_NETWORK);
		}
	}

	/**
	 * Like getYunToken, this returns an empty string on any failure.
	 */
	public String getPreviewYunUrl(Context context, long fileid) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("file_id", String.valueOf(fileid));
		JSONObject res = request(Const.yun_url + "/preview", context, params);
		return res == null || res.optInt("code", -1) != 0 ? "" : res.optString("url");
	}

	/**
	 * A reply without code reads as -1 and is reported as ERR_SERVER. For example, reply {code:0,
	 * file_name:"a.doc"} with params id "7" gives code "0", file_name "a.doc" and _id "7". Had
	 * file_name been absent, params' filename would have filled it.
	 */
	private void deliver(JSONObject res, Map<String, String> params) {
		if (res == null) {
			listener.onOperatorFail(ERR_NETWORK);
			return;
		}
		int code = res.optInt("code", -1);
		if (code != 0) {
			listener.onOperatorFail(code == ERR_PERMISSION_DENIED ? ERR_PERMISSION_DENIED : ERR_SERVER);
			return;
		}
		Map<String, String> results = new HashMap<String, String>();
		Iterator<String> keys = res.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			results.put(key, res.optString(key));
		}
		// _id echoes the caller's id entry so the listener can match the result to its request; a
		// reply key named _id is overwritten.
		results.put("_id", params.get("id"));
		if (!results.containsKey("file_name")) {
			results.put("file_name", params.get("filename"));
		}
		listener.onOperatorSuccess(results);
	}

	/**
	 * The body starts with identity, and then each param is appended as &key=value. Only the
	 * values are URL-encoded; keys go in as they are. Any exception is logged and gives null,
	 * which deliver reports as ERR_NETWORK and the getters turn into an empty string.
	 */
	private JSONObject request(String url, Context context, Map<String, String> params) {
		StringBuilder body = new StringBuilder(identity(context));
		for (Map.Entry<String, String> entry : params.entrySet()) {
			body.append('&').append(entry.getKey()).append('=').append(encode(entry.getValue()));
		}
		try {
			return parse(postCore.sendPost(url, body.toString().getBytes("UTF-8"), TIMEOUT,
					"application/x-www-form-urlencoded; charset=UTF-8"));
		} catch (Exception e) {
			Log.e(ECloudApp.LOG_TAG, "YunOperatorUtil " + url + ": " + e.getMessage());
			return null;
		}
	}

	/**
	 * A null response, or text that is not a JSON object, gives null.
	 */
	private static JSONObject parse(String response) {
		if (response == null) {
			return null;
		}
		try {
			return new JSONObject(response);
		} catch (Exception e) {
			Log.e(ECloudApp.LOG_TAG, "YunOperatorUtil: " + e.getMessage());
			return null;
		}
	}

	/**
	 * The token defaults to an empty string when none is stored; the login name comes from the
	 * app's current login info.
	 */
	private static String identity(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(context.getResources().getString(R.string.packagename),
				Context.MODE_PRIVATE);
		return "oatoken=" + encode(prefs.getString("token", "")) + "&usercode="
				+ encode(ECloudApp.i().getLoginInfo().getLoginName());
	}

	/**
	 * Null is encoded as an empty string. UTF-8 is supported on every Java platform, so the catch
	 * is not expected to run.
	 */
	private static String encode(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
