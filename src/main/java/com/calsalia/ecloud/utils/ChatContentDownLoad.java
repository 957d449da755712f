/*
 * Downloads chat attachments (images, voice, video and plain files) on one background worker
 * thread and reports progress, completion or failure to a single listener. Callers construct it,
 * call startDownload to create the worker, set the listener, and then queue models with
 * addDownload; runStatus holds the ids that are queued or in flight so the same id is not queued
 * twice. The worker takes models in FIFO order and builds a signed URL from the static suffix
 * helpers. It streams the response into a "_part" file under a per-user folder, renames it to the
 * final name, and removes the id from runStatus whichever way the download ends.
 */
package com.calsalia.ecloud.utils;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.Const;
import com.calsalia.ecloud.model.ChatContentModel;
import com.calsalia.ecloud.model.LoginInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashSet;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatContentDownLoad {

	/**
	 * Every callback runs on the worker thread, because download() is only called from
	 * DownloaderTask.run(); onTransferred gets a whole percentage from 0 to 100.
	 */
	public interface ContentDownloadListener {
		public void onTransferred(int transData, ChatContentModel content);

		public void onComplete(ChatContentModel content);

		public void onError(ChatContentModel content);
	}

	private LoginInfo loginInfo;
	private Context context;
	private DownloaderTask downloaderTask;
	private ContentDownloadListener listener;


	/**
	 * Guarded by its own monitor because addDownload and isDownLoading run on caller threads while
	 * the worker removes ids when a download ends.
	 */
	private HashSet<Integer> runStatus = new HashSet<Integer>();

	public ChatContentDownLoad(Context context, LoginInfo loginInfo) {
		this.context = context;
		this.loginInfo = loginInfo;
	}

	/**
	 * Must run before addDownload, which hands each model to the worker created here.
	 */
	public void startDownload() {
		downloaderTask = new DownloaderTask();
		downloaderTask.start();
	}

	/**
	 * The running flag is cleared under the queue lock, so a worker blocked on an empty queue
	 * wakes and exits; a download already in progress runs to its end before the loop checks the
	 * flag again.
	 */
	public void stopDownload() {
		if (downloaderTask != null) {
			downloaderTask.stopDownload();
			downloaderTask.interrupt();
		}
	}

	/**
	 * The check and the add share one lock, so two callers cannot both queue the same id. The
	 * queue lock is taken while runStatus is held, and the worker never takes runStatus while
	 * holding the queue lock, so the two locks cannot deadlock.
	 */
	public void addDownload(ChatContentModel content) {
		synchronized (runStatus) {
			if (!runStatus.contains(content.getId())) {
				runStatus.add(content.getId());
				downloaderTask.notifyDownload(content);
			}
		}
	}

	/**
	 * True from a successful addDownload until the worker has called onComplete or onError for
	 * that id.
	 */
	public boolean isDownLoading(ChatContentModel content) {
		synchronized (runStatus) {
			return runStatus.contains(content.getId());
		}
	}

	public void setDownloadListener(ContentDownloadListener listener) {
		this.listener = listener;
	}

	/**
	 * Sends a single GET, because retry starts at 1, with act=q. It returns true only on HTTP 200;
	 * other codes are logged, and any exception yields false. setFollowRedirects is static, so it
	 * applies to every HttpURLConnection in the process, and a redirect arrives here as a non-200
	 * code.
	 */
	public static boolean isFileValidInServer(String token) {
		try {
			String fileHttp = Const.filedownload_url + "/?token=" + token+ "&act=q" +new_newUrlSuffix_down();
			HttpURLConnection http = null;
			URL url = new URL(fileHttp);
			int retry = 1;
			while (retry > 0) {
				retry--;
				http = (HttpURLConnection) url.openConnection();
				HttpURLConnection.setFollowRedirects(false);
				http.setConnectTimeout(10 * 1000);
				http.setReadTimeout(30 * 1000);
				http.setRequestMethod("GET");
				http.setRequestProperty("Accept", "*/*");
				http.setRequestProperty("Accept-Language", "zh-CN");
				http.setRequestProperty("Charset", "UTF-8");
				http.setRequestProperty("Connection", "close");
				http.connect();

				int ret = http.getResponseCode();
				if (ret == HttpURLConnection.HTTP_OK) {
					if (http != null)
						http.disconnect();
					return true;
				} else {
					DBLog.writeLoseMesage("ChatContentDownLoad isFileValidInServer() token:" + token + "http Response Code:" + ret);
				}
			}

			if (http != null)
				http.disconnect();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return false;
	}

	/**
	 * t is getServerCurrentTime() times 1000 plus the milliseconds elapsed since the stored
	 * elapsedRealtime; for example, 1000 and 2500 ms give t = 1002500. The md5 covers
	 * optionalOldUrl, userid, t, guid and the salt, and the result starts with "&", so it is meant
	 * to be appended to a query.
	 */
	public static String newUrlSuffix(String optionalOldUrl) {
		String urlSuffix = "";
		String userid = ECloudApp.i().getLoginInfo().getUserid() + "";
		String t = ECloudApp.i().getServerCurrentTime() * 1000L + (SystemClock.elapsedRealtime() - ECloudApp.i().getElapsedRealtime()) + "";
		String guid = Encript.getGUID();

		// request signature: md5 of url, user, time, guid and the shared salt
		String mdkey = optionalOldUrl + userid + t + guid + "REPLACE_WITH_SIGN_SALT";
		mdkey = Encript.md5(mdkey).toLowerCase();

		urlSuffix = urlSuffix + "&uid=" + userid;
		urlSuffix = urlSuffix + "&t=" + t;
		urlSuffix = urlSuffix + "&guid=" + guid;
		urlSuffix = urlSuffix + "&mdkey=" + mdkey;

		return urlSuffix;

	}

	/**
	 * Here t is in seconds: server time plus elapsed milliseconds divided by 1000, with the
	 * fraction dropped, so 1000 and 2500 ms give 1002. The file at filepath is read for its MD5
	 * before the branch, even when a token is given. The result has no leading "&".
	 */
	public static String new_newUrlSuffix(String filepath, String filename, long filesize, int type, String token) {
		String urlSuffix = "";
		String userid = ECloudApp.i().getLoginInfo().getUserid() + "";
		File file = new File(filepath);
		String filemd5 = Encript.getFileMD5(file).toLowerCase();
		String t = ECloudApp.i().getServerCurrentTime() + (SystemClock.elapsedRealtime() - ECloudApp.i().getElapsedRealtime()) / 1000 + "";
		String guid = Encript.getGUID();

		String mdkey = userid + t + guid + "REPLACE_WITH_SIGN_SALT";
		mdkey = Encript.md5(mdkey).toLowerCase();
		if (token == null) {
			urlSuffix = urlSuffix + "userid=" + userid;
			urlSuffix = urlSuffix + "&filemd5=" + filemd5;
			urlSuffix = urlSuffix + "&filename=" + filename;
			urlSuffix = urlSuffix + "&filesize=" + filesize;
			urlSuffix = urlSuffix + "&type=" + type;
			urlSuffix = urlSuffix + "&t=" + t;
			urlSuffix = urlSuffix + "&guid=" + guid;
			urlSuffix = urlSuffix + "&mdkey=" + mdkey;

		} else {
			urlSuffix = urlSuffix + "userid=" + userid;
			urlSuffix = urlSuffix + "&token=" + token;
			urlSuffix = urlSuffix + "&type=" + type;
			urlSuffix = urlSuffix + "&t=" + t;
			urlSuffix = urlSuffix + "&guid=" + guid;
			urlSuffix = urlSuffix + "&mdkey=" + mdkey;
		}

		return urlSuffix;

	}

	/**
	 * Uses the same seconds-based t and signature as new_newUrlSuffix, but carries only userid, t,
	 * guid and mdkey, with a leading "&" so it can follow the token parameter.
	 */
	public static String new_newUrlSuffix_down() {
		String urlSuffix = "";
		String userid = ECloudApp.i().getLoginInfo().getUserid() + "";
		String t = ECloudApp.i().getServerCurrentTime() + (SystemClock.elapsedRealtime() - ECloudApp.i().getElapsedRealtime()) / 1000 + "";
		String guid = Encript.getGUID();

		String mdkey = "";

		mdkey = userid + t + guid + "REPLACE_WITH_SIGN_SALT";
		mdkey = Encript.md5(mdkey).toLowerCase();
		urlSuffix = urlSuffix + "&userid=" + userid;
		urlSuffix = urlSuffix + "&t=" + t;
		urlSuffix = urlSuffix + "&guid=" + guid;
		urlSuffix = urlSuffix + "&mdkey=" + mdkey;

		return urlSuffix;

	}

	/**
	 * The only consumer of queue; isRunning is written under the queue lock, which is the same
	 * lock run() reads it under.
	 */
	private class DownloaderTask extends Thread {
		private boolean isRunning = true;
		private Vector<ChatContentModel> queue = new Vector<ChatContentModel>();

		public DownloaderTask() {

		}

		/**
		 * The transfer runs outside the queue lock, so addDownload never blocks while a file
		 * downloads. An interrupt during the wait ends the thread.
		 */
		public void run() {
			while (isRunning) {
				ChatContentModel entity = null;
				synchronized (queue) {
					if (queue.isEmpty()) {
						if (!isRunning)
							break;

						try {
							queue.wait();
						} catch (InterruptedException e) {
							break;
						}
					}

					if (!isRunning)
						break;

					entity = queue.remove(0);
				}

				if (entity != null) {
					download(entity);
				}
			}
		}

		/**
		 * notify is enough because this one worker is the only thread that waits on the queue.
		 */
		public void notifyDownload(ChatContentModel entity) {
			synchronized (queue) {
				queue.add(entity);
				queue.notify();
			}
		}

		public void stopDownload() {
			synchronized (queue) {
				isRunning = false;
				queue.notify();
			}
		}

		/**
		 * The local path is savePath plus the attachment token plus an extension. For "a.JPG" with
		 * token "abc", images use the raw suffix and become "abc.JPG_part", then "abc.JPG". Voice
		 * uses the lowercased ".jpg" from getExtension. Plain files go into one per-user folder
		 * instead of a per-chat folder.
		 */
		private void download(ChatContentModel model) {
			HttpURLConnection http = null;
			String fileHttp;
			File tempFile, saveRealFile;

			try {
				String extension = getExtension(model.getAttachmentName());
				String temp = model.getAttachmentUrl() + extension + "_part";
				String fileName = model.getAttachmentUrl() + extension;
				String savePath;
				int type = 0;
				// content type 1: image, 2: voice, 3: video, otherwise a plain file
				if (model.getContenttype() == 1) {
					// An isthumbnail of 0 requests image type 1, and any other value requests type
					// 2, from the image server.
					type = model.getIsthumbnail() == 0 ? 1 : 2;

					fileHttp = Const.imagedownload_url + "/?token=" + model.getAttachmentUrl() + "&type=" + type + new_newUrlSuffix_down();
					Log.i("ln", fileHttp);
					savePath = String.format(FileHelper.ECLOUD_IMAGE, loginInfo.getUsercode(), model.getChatid());
					// For a name with no dot, lastIndexOf returns -1, so substring throws; the
					// outer catch turns that into onError.
					String filefix = model.getAttachmentName().substring(model.getAttachmentName().lastIndexOf("."), model.getAttachmentName().length());
					temp = model.getAttachmentUrl() + filefix + "_part";
					fileName = model.getAttachmentUrl() + filefix + "";
					tempFile = new File(savePath + temp);
					saveRealFile = new File(savePath + fileName);
				} else {
					fileHttp = Const.filedownload_url + "/?token=" + model.getAttachmentUrl() + new_newUrlSuffix_down();
					if (model.getContenttype() == 2) {
						savePath = String.format(FileHelper.ECLOUD_VOICE, loginInfo.getUsercode(), model.getChatid());
						tempFile = new File(savePath + temp);
						saveRealFile = new File(savePath + fileName);
					} else if (model.getContenttype() == 3) {
						savePath = String.format(FileHelper.ECLOUD_VIDEO, loginInfo.getUsercode(), model.getChatid());
						String filefix = model.getAttachmentName().substring(model.getAttachmentName().lastIndexOf("."),
								model.getAttachmentName().length());
						temp = model.getAttachmentUrl() + filefix + "_part";
						fileName = model.getAttachmentUrl() + filefix + "";
						tempFile = new File(savePath + temp);
						saveRealFile = new File(savePath + fileName);
					} else {
						savePath = String.format(FileHelper.ECLOUD_FILE, loginInfo.getUsercode());
						String filefix = model.getAttachmentName().substring(model.getAttachmentName().lastIndexOf("."),
								model.getAttachmentName().length());
						temp = model.getAttachmentUrl() + filefix + "_part";
						fileName = model.getAttachmentUrl() + filefix + "";
						tempFile = new File(savePath + temp);
						saveRealFile = new File(savePath + fileName);
						// pick a "name(n).ext" variant when the file already exists
						if (saveRealFile.exists()) {
							// Tries the suffixes (1) to (19) on the name without its extension.
							// With "abc.pdf" present, it tries "abc(1).pdf", then "abc(2).pdf",
							// and so on; if all of them exist, the last candidate stays selected.
							for (int i = 1; i < 20; i++) {
								String newFilename = getFileName(fileName) + "(" + i + ")" + extension;
								saveRealFile = new File(savePath + newFilename);
								if (saveRealFile.exists() == false)
									break;
							}
						}
					}
				}

				File path = new File(savePath);
				// Canonical paths resolve ".." and links, so a token such as "../x" that would
				// land outside savePath is rejected with an IOException, which the catch reports
				// as onError. The check comes before mkdirs, so a rejected request creates no
				// folders.
				if (!isInsideFolder(path, tempFile) || !isInsideFolder(path, saveRealFile)) {
					throw new IOException("attachment path outside download folder: " + model.getAttachmentUrl());
				}
				if (!path.exists()) {
					path.mkdirs();
				}

				URL url = new URL(fileHttp);
				// Makes at most two attempts, disconnecting the previous connection before
				// reopening. A body is written only for a 200 response whose Content-Type is
				// exactly application/octet-stream and that has a non-empty Content-Disposition;
				// anything else falls through to the next attempt.
				int retry = 2;
				boolean isOk = false;
				while (retry > 0) {
					retry--;
					if (http != null)
						http.disconnect();
					http = (HttpURLConnection) url.openConnection();
					HttpURLConnection.setFollowRedirects(false);
					http.setConnectTimeout(10 * 1000);
					http.setReadTimeout(30 * 1000);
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
									URLDecoder.decode(m.group(1));
								}
								// getContentLength returns -1 when the length is unknown, and then
								// no progress callbacks are sent.
								int fileSize = http.getContentLength();
								InputStream inStream = http.getInputStream();
								byte[] buffer = new byte[1024];
								FileOutputStream fos = null;
								try {
									fos = new FileOutputStream(tempFile);
									int offset = 0;
									int receive = 0;
									while ((offset = inStream.read(buffer, 0, 1024)) != -1) {
										fos.write(buffer, 0, offset);
										receive += offset;
										if (fileSize > 0) {
											// Receiving 512 of 2048 bytes gives 0.25, which is
											// reported as 25.
											float num = Float.valueOf(receive) / fileSize;
											int process = (int) (100 * num);

											listener.onTransferred(process, model);
										}
									}
								} finally {
									if (fos != null)
										fos.close();
									inStream.close();
								}
								// The final name appears only after the stream is fully written
								// and closed, so a partial body stays under the "_part" name.
								tempFile.renameTo(saveRealFile);
								model.setAttachment(saveRealFile.getAbsolutePath());
								isOk = true;
								break;
							}

						}

					} else {
						DBLog.writeLoseMesage("ChatContentDownLoad http.getResponseCode():" + ret);
						isOk = false;
					}
				}
				if (http != null)
					http.disconnect();

				// Both outcomes remove the id, so the same content can be queued again with
				// addDownload.
				if (isOk) {
					listener.onComplete(model);
					synchronized (runStatus) {
						runStatus.remove(model.getId());
					}
				} else {
					listener.onError(model);
					synchronized (runStatus) {
						runStatus.remove(model.getId());
					}
				}
			} catch (Exception ex) {
				// An exception thrown by a listener callback inside the try also lands here, so
				// the listener can then receive onError as well.
				ex.printStackTrace();
				if (http != null)
					http.disconnect();
				listener.onError(model);
				synchronized (runStatus) {
					runStatus.remove(model.getId());
				}
			}
		}

		/**
		 * The trailing separator stops a sibling folder from matching; without it, "/d/img2/x"
		 * would pass as inside "/d/img".
		 */
		private boolean isInsideFolder(File folder, File file) throws IOException {
			String folderPath = folder.getCanonicalPath();
			if (!folderPath.endsWith(File.separator)) {
				folderPath = folderPath + File.separator;
			}
			return file.getCanonicalPath().startsWith(folderPath);
		}

		/**
		 * "Report.PDF" gives ".pdf". A name with no dot, a leading dot only (".hidden") or a
		 * trailing dot ("x.") gives "".
		 */
		private String getExtension(String fileName) {
			String mDefault = "";

			int i = fileName.lastIndexOf('.');
			if (i > 0 && i < fileName.length() - 1) {
				return fileName.substring(i).toLowerCase();
			}
			return mDefault;
		}

		/**
		 * "abc.pdf" gives "abc", and a name without a usable dot gives "", so the numbered
		 * variants would become "(1).pdf".
		 */
		private String getFileName(String fileName) {
			String mDefault = "";
			int i = fileName.lastIndexOf('.');
			if (i > 0 && i < fileName.length() - 1) {
				return fileName.substring(0, i);
			}
			return mDefault;
		}

	}
}
