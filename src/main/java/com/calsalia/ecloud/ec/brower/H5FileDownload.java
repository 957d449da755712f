/*
 * Downloads the image or voice attachments of one message on a single background thread and
 * reports progress and the outcome through a ContentDownloadListener. Call startDownload first to
 * create the worker, then addDownload to queue tokens. The worker takes tokens in order and saves
 * each into a folder built from the user code and the message id. runStatus is shared with
 * isDownLoading, so other threads can ask whether this message is still being fetched. The static
 * helpers build the signed query suffix that the download URLs end with.
 */
package com.calsalia.ecloud.ec.brower;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.Const;
import com.calsalia.ecloud.model.ChatContentModel;
import com.calsalia.ecloud.model.LoginInfo;
import com.calsalia.ecloud.utils.DBLog;
import com.calsalia.ecloud.utils.Encript;
import com.calsalia.ecloud.utils.FileHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class H5FileDownload {
	private ContentDownloadListener listener;
	private HashSet<Integer> runStatus = new HashSet<Integer>();

	private Context context;
	private LoginInfo loginInfo;
	private DownloaderTask downloaderTask;
	// 1图片， 2语音
	private int fileType;
	/**
	 * 消息的ID
	 */
	private int id;
	/**
	 * 消息的FilePath
	 */
	private String filePath;
	private ArrayList<String> token;

	public H5FileDownload(Context context, LoginInfo loginInfo, String filePath, int fileType, int id,
			ArrayList<String> token) {
		this.context = context;
		this.loginInfo = loginInfo;
		this.filePath = filePath;
		this.fileType = fileType;
		this.id = id;
		this.token = token;
		if (token == null)
			Toast.makeText(context, "token为空", Toast.LENGTH_SHORT).show();
	}

	/**
	 * 开始下载任务
	 */
	public void startDownload() {
		downloaderTask = new DownloaderTask();
		downloaderTask.start();
	}

	/**
	 * 停止下载任务
	 */
	public void stopDownload() {
		if (downloaderTask != null) {
			// Clearing the flag and interrupting ends a worker blocked in queue.wait. A download
			// already running finishes its file before the loop checks the flag again.
			downloaderTask.stopDownload();
			downloaderTask.interrupt();
		}
	}

	/**
	 * 添加一个下载任务
	 * 
	 * @param filepath2
	 *            下载文件的token
	 */
	public void addDownload(String filepath2) {
		Log.i("ln", "filepath2:" + filepath2);
		// downloaderTask is only set by startDownload, so calling this before startDownload throws
		// a NullPointerException.
		downloaderTask.notifyDownload(filepath2);
	}

	public boolean isDownLoading(ChatContentModel chatContent) {
		synchronized (runStatus) {
			// The worker adds the outer id for every token it fetches, so this is true while any
			// token of this message is downloading.
			return runStatus.contains(chatContent.getId());
		}
	}

	/**
	 * 下载监听器，根据下载情况回调函数
	 * 
	 * @param listener
	 */
	public void setDownloadListener(ContentDownloadListener listener) {
		this.listener = listener;
	}

	// 判断文件在服务端是否有效
	public static boolean isFileValidInServer(String fileToken) {
		// Sends one request with act=q and returns true only on HTTP 200. Any exception, such as a
		// timeout or no network, leaves the result false.
		boolean isValid = false;
		HttpURLConnection http = null;
		try {
			// 先判断文件在服务器端是否有效

			String fileHttp = Const.filedownload_url + "/?token=" + fileToken + "&act=q"
					+ H5FileDownload.new_newUrlSuffix_down();
			int times = 1;

			URL url = new URL(fileHttp);
			while (times > 0) {
				times--;
				http = (HttpURLConnection) url.openConnection();
				// Redirect following is turned off for this connection only.
				http.setInstanceFollowRedirects(false);
				http.setConnectTimeout(10 * 1000);
				http.setReadTimeout(30 * 1000); // set 30 seconds read timeout
				http.setRequestMethod("GET");
				http.setRequestProperty("Accept", "*/*");
				http.setRequestProperty("Accept-Language", "zh-CN");
				http.setRequestProperty("Charset", "UTF-8");
				http.setRequestProperty("Connection", "close");

				http.connect();
				int ret = http.getResponseCode();

				if (ret == HttpURLConnection.HTTP_OK) {
					isValid = true;
					break;
				} else {
					DBLog.writeLoseMesage(
							"ChatContentDownLoad isFileValidInServer() token:" + fileToken + "http Response Code:" + ret);
				}
			}
			if (http != null)
				http.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isValid;
	}

	/**
	 * Single consumer thread: it applies the outer fileType and id to every queued token and
	 * downloads one token at a time.
	 */
	private class DownloaderTask extends Thread {
		private boolean isRunning = true;
		private Vector<String> queue = new Vector<String>();

		public DownloaderTask() {
		}

		@Override
		public void run() {

			while (isRunning) {

				String path = null;
				synchronized (queue) {
					if (queue.isEmpty()) {
						if (!isRunning) {
							return;
						}
						try {
							queue.wait();
						} catch (InterruptedException e) {
							// An interrupt during the wait ends the thread, which is how the
							// interrupt in the outer stopDownload stops an idle worker.
							return;
						}
					}
					if (!isRunning) {
						return;
					}
					path = queue.remove(0);
				}
				if (path != null) {
					// 路径，类型，ID，token
					synchronized (runStatus) {
						runStatus.add(id);
					}
					try {
						// The queued string is passed as both filePath and token, and download
						// builds the URL and the temp file name from the token.
						download(path, fileType, id, path);
					} finally {
						synchronized (runStatus) {
							// The finally block clears the id even if download throws at runtime,
							// so isDownLoading cannot stay true.
							runStatus.remove(id);
						}
					}
				}
			}
		}

		public void notifyDownload(String filePath) {
			synchronized (queue) {
				queue.add(filePath);

				queue.notify();
				Log.i("ln", "queue:" + queue.get(0));
			}
		}

		public void stopDownload() {
			synchronized (queue) {
				// The flag is set while holding the queue lock, and run checks it under that same
				// lock before waiting, so the wake-up cannot be missed.
				isRunning = false;
				queue.notify();
			}
		}

		/**
		 * Type 1 fetches from the image URL with type=1 into a .jpg temp file, and type 2 from the
		 * file URL into a .amr one. Any other type gets no temp file, so a successful response
		 * then fails with an exception. The listener hears onTransferred for each chunk, then
		 * onComplete or onError.
		 */
		private void download(String filePath, int fileType, int id, String token) {
			String fileHttp;
			String savePath = "";
			java.io.File tempFile = null;
			File file;
			File saveFile = null;
			HttpURLConnection http = null;
			try {
				if (fileType == 1) {// 图片
					fileHttp = Const.imagedownload_url + "/?token=" + token + "&type=" + 1
							+ new_newUrlSuffix_down();
					savePath = String.format(FileHelper.ECLOUD_IMAGE, loginInfo.getUsercode(), id);
					tempFile = new java.io.File(savePath + token + ".jpg");
					saveFile = new java.io.File(savePath);
					Log.i("ln", "img savepath:" + savePath);
				} else {
					fileHttp = Const.filedownload_url + "/?token=" + token + new_newUrlSuffix_down();

					if (fileType == 2) {// 语音
						savePath = String.format(FileHelper.ECLOUD_VOICE, loginInfo.getUsercode(), id);
						tempFile = new java.io.File(savePath + token + ".amr");
						saveFile = new java.io.File(savePath);
					}
				}
				// Rejects a token that would put the temp file outside the savePath folder, such
				// as one containing "../". The IOException ends in onError.
				if (tempFile != null && !isInFolder(savePath, tempFile)) {
					throw new IOException("invalid file token: " + token);
				}
				Log.i("ln", "savePath:" + savePath);
				Log.i("ln", "fileHttp:" + fileHttp);
				file = new java.io.File(savePath);
				if (!file.exists()) {
					file.mkdirs();
				}
				boolean isOk = false;
				URL url = new URL(fileHttp);
				// Makes at most two attempts. An attempt fails on a non-200 code, on a
				// Content-Type other than exactly application/octet-stream, or on an empty
				// Content-Disposition. The previous connection is closed before the next attempt.
				int times = 2;
				while (times > 0) {
					times--;
					if (http != null)
						http.disconnect();
					http = (HttpURLConnection) url.openConnection();
					http.setInstanceFollowRedirects(false);
					http.setConnectTimeout(10 * 1000);
					http.setReadTimeout(30 * 1000); // set 30 seconds read timeout
					http.setRequestMethod("GET");
					http.setRequestProperty("Accept", "*/*");
					http.setRequestProperty("Accept-Language", "zh-CN");
					http.setRequestProperty("Charset", "UTF-8");
					http.setRequestProperty("Connection", "close");

					http.connect();
					int ret = http.getResponseCode();

					if (ret == HttpURLConnection.HTTP_OK) {
						String contentType = http.getHeaderField("Content-Type");

						if (!TextUtils.isEmpty(contentType) && contentType.equals("application/octet-stream")) {
							String contentDisposition = http.getHeaderField("Content-Disposition");
							if (!TextUtils.isEmpty(contentDisposition)) {
								Pattern p = Pattern.compile(".*filename=(.*)");
								Matcher m = p.matcher(contentDisposition.toLowerCase());
								if (m.find()) {
									String tempfileNameString = m.group(1);
									URLDecoder.decode(tempfileNameString);
								}

								// This is -1 when the server sends no length, and then the
								// progress stays 0.
								int fileSize = http.getContentLength();

								InputStream inStream = http.getInputStream();
								byte[] buffer = new byte[1024];
								int offset = 0;

								FileOutputStream fos = null;
								try {
									fos = new FileOutputStream(tempFile);
									int receive = 0;
									float num = 0f;
									int process = 0;
									while ((offset = inStream.read(buffer, 0, 1024)) != -1) {
										fos.write(buffer, 0, offset);
										receive += offset;
										if (fileSize > 0) {
											num = Float.valueOf(receive) / fileSize;
											// Example: fileSize 2048 and receive 1024 give num 0.5
											// and process 50.
											process = (int) (num * 100);
										}
										// Runs once per read of up to 1024 bytes. The listener is
										// not null-checked, so setDownloadListener must be called
										// before any data arrives.
										listener.onTransferred(process, process + "");
									}
								} finally {
									try {
										if (fos != null)
											fos.close();
									} finally {
										inStream.close();
									}
								}

								tempFile.renameTo(saveFile);
								isOk = true;
								break;

							}
						}
					} else {
						DBLog.writeLoseMesage("ChatContentDownLoad http.getResponseCode():" + ret);
						isOk = false;
					}
				}

				if (isOk) {
					listener.onComplete("onComplete");
				} else {
					listener.onError("onError");

				}
			} catch (Exception e) {
				e.printStackTrace();
				// Every exception ends here, including the folder check and I/O errors, and the
				// listener gets onError.
				listener.onError("异常onError");
			} finally {
				if (http != null)
					http.disconnect();
			}

		}

		/**
		 * Both sides are made canonical, so "." and ".." parts and symlinks are resolved.
		 * Appending "f" makes the expected folder the directory part of the prefix. Example:
		 * prefix "/a/b/" gives "/a/b". Target "/a/b/t.jpg" matches, while "/a/b/../t.jpg" has
		 * parent "/a" and fails.
		 */
		private boolean isInFolder(String folderPrefix, File target) throws IOException {
			File expected = new File(folderPrefix + "f").getCanonicalFile().getParentFile();
			File actual = target.getCanonicalFile().getParentFile();
			return expected != null && expected.equals(actual);
		}

		private String getExtension(String fileName) {
			String suf = "";
			int posi;
			if ((posi = fileName.lastIndexOf('.')) > 0 && posi < (fileName.length() - 1)) {
				suf = fileName.substring(posi).toLowerCase();
			}
			return suf;
		}

		private String getFileName(String fileName) {
			String suf = "";
			int posi;
			if ((posi = fileName.lastIndexOf('.')) > 0 && posi < (fileName.length() - 1)) {
				suf = fileName.substring(0, posi);
			}
			return suf;
		}

	}

	/**
	 * These callbacks run on the DownloaderTask thread, so an implementation that updates views
	 * has to post to the main thread.
	 */
	public interface ContentDownloadListener {
		/**
		 * 下载成功时回调
		 */
		public void onComplete(String result);

		/**
		 * 下载异常时回调
		 */
		public void onError(String result);

		/**
		 * 下载出现进度时回调
		 */
		public void onTransferred(int amount, String result);
	}

	/**
	 * t is getServerCurrentTime times 1000, plus the elapsedRealtime milliseconds since the app's
	 * stored elapsed time. mdkey is the lower-case MD5 of fileName, uid, t, guid and a constant
	 * string. The result starts with "&" so it can be appended to a URL.
	 */
	public static String newUrlSuffix(String fileName) {
		String uid = ECloudApp.i().getLoginInfo().getUserid() + "";
		String t = (ECloudApp.i().getServerCurrentTime() * 1000L + (SystemClock.elapsedRealtime() - ECloudApp.i()
				.getElapsedRealtime())) + "";
		String guid = Encript.getGUID();
		String enuid = Encript.md5((fileName + uid) + t + guid + "SALT_PLACEHOLDER");
		enuid = enuid.toLowerCase();
		String rUrl = "";
		rUrl += "&uid=" + uid;
		rUrl += "&t=" + t;
		rUrl += "&guid=" + guid;
		rUrl += "&mdkey=" + enuid;
		return rUrl;
	}

	/**
	 * Here t adds only whole seconds of drift. Example: server time 1000 and 2500 ms elapsed give
	 * 1002. A null token puts the file's MD5, name, size and type in the suffix; otherwise the
	 * suffix carries the token. The suffix has no leading "&".
	 */
	public static String new_newUrlSuffix(String filePath, String fileName, long fileSize, int nType, String token) {
		String uid = ECloudApp.i().getLoginInfo().getUserid() + "";
		java.io.File file = new java.io.File(filePath);
		String filemd5 = Encript.getFileMD5(file);
		filemd5 = filemd5.toLowerCase();
		String t = ((ECloudApp.i().getServerCurrentTime() + (SystemClock.elapsedRealtime() - ECloudApp.i()
				.getElapsedRealtime()) / 1000L)) + "";
		String guid = Encript.getGUID();
		String enuid = Encript.md5((uid + t) + guid + "SALT_PLACEHOLDER");

		enuid = enuid.toLowerCase();
		String rUrl = "";
		if (token == null) {
			rUrl += "userid=" + uid;
			rUrl += "&filemd5=" + filemd5;
			rUrl += "&filename=" + fileName;
			rUrl += "&filesize=" + fileSize;
			rUrl += "&type=" + nType;
			rUrl += "&t=" + t;
			rUrl += "&guid=" + guid;
			rUrl += "&mdkey=" + enuid;

		} else {
			rUrl += "userid=" + uid;
			rUrl += "&token=" + token;
			rUrl += "&type=" + nType;
			rUrl += "&t=" + t;
			rUrl += "&guid=" + guid;
			rUrl += "&mdkey=" + enuid;

		}

		return rUrl;
	}

	/**
	 * Uses the same t and mdkey as new_newUrlSuffix with only userid, t, guid and mdkey. The
	 * leading "&" suits URLs that already hold ?token=. Each call makes a new GUID.
	 */
	public static String new_newUrlSuffix_down() {
		String uid = ECloudApp.i().getLoginInfo().getUserid() + "";
		String t = ((ECloudApp.i().getServerCurrentTime() + (SystemClock.elapsedRealtime() - ECloudApp.i()
				.getElapsedRealtime()) / 1000L)) + "";
		String guid = Encript.getGUID();
		String enuid = Encript.md5((uid + t) + guid + "SALT_PLACEHOLDER");

		enuid = enuid.toLowerCase();
		String rUrl = "";
		rUrl += "&userid=" + uid;
		rUrl += "&t=" + t;
		rUrl += "&guid=" + guid;
		rUrl += "&mdkey=" + enuid;

		return rUrl;
	}
}
