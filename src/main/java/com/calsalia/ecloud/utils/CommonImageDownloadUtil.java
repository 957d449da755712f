/*
 * Downloads a URL into a file in the app's root directory on a pool thread, then reports the local
 * path or an error message on the main thread. The body is first written to a name ending in _part
 * and renamed only after the whole stream was copied, so the final name is not used for a partly
 * written file. On any failure the temp file is deleted and the connection is closed.
 */
package com.calsalia.ecloud.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.calsalia.ecloud.ECloudApp;
import com.calsalia.threadpool.ThreadPoolManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载图片到根目录，文件名取网址最后一段；结果在主线程回调
 */
public final class CommonImageDownloadUtil {

	/**
	 * Both methods are invoked on the main thread through handler, not on the download thread.
	 */
	public interface DownLoadCallBack {
		void onSuccess(String path);

		void onError(String error);
	}

	/**
	 * Bound to the main looper, so callbacks reach the UI thread whichever thread started the
	 * download.
	 */
	private static final Handler handler = new Handler(Looper.getMainLooper());

	private CommonImageDownloadUtil() {
	}

	public static void loadImageFile(final String url, final DownLoadCallBack callBack) {
		ThreadPoolManager.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// The name is everything after the last slash, for example ".../a/b.png" gives
				// "b.png"; any query string stays part of the name.
				String fileName = url.substring(url.lastIndexOf("/") + 1);
				File file = new File(FileHelper.ecloud_root, fileName);
				File temp = new File(FileHelper.ecloud_root, fileName + "_part");
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(10 * 1000);
					conn.setReadTimeout(30 * 1000);
					// Any status other than 200 is treated as failure and reaches onError with the
					// status in the message.
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						throw new Exception("HTTP " + conn.getResponseCode());
					}
					InputStream in = conn.getInputStream();
					try {
						FileOutputStream out = new FileOutputStream(temp);
						try {
							byte[] buffer = new byte[8192];
							int len;
							while ((len = in.read(buffer)) != -1) {
								out.write(buffer, 0, len);
							}
						} finally {
							out.close();
						}
					} finally {
						in.close();
					}
					// A failed rename is reported through onError, and the catch below deletes the
					// temp file.
					if (!temp.renameTo(file)) {
						throw new Exception("rename failed: " + file);
					}
					final String path = file.getAbsolutePath();
					handler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(path);
						}
					});
				} catch (final Exception e) {
					Log.e(ECloudApp.LOG_TAG, "loadImageFile " + url + ": " + e.getMessage());
					temp.delete();
					handler.post(new Runnable() {
						@Override
						public void run() {
							// Concatenating with "" passes the text null rather than a null
							// reference when the exception has no message.
							callBack.onError("" + e.getMessage());
						}
					});
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		});
	}
}
