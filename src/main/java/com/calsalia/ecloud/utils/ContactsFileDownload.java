/*
 * Downloads one of three encrypted contact exports, decrypts it and hands its pipe-separated rows
 * to a listener as model objects. The constructor picks the URL and password from the ContactAck
 * by type and derives a base file name. startDownload runs a worker thread that saves the download
 * under the type number, passes it to FileHelper.DecrypttWithPsw, then reads the file named after
 * the URL's base name. Rows collect in per-type lists that are flushed to the listener in batches,
 * and a final null call marks the end. Every listener call arrives on that worker thread.
 */
package com.calsalia.ecloud.utils;

import android.content.Context;
import android.content.res.Resources;

import com.calsalia.ecloud.model.ChangeEmployee;
import com.calsalia.ecloud.model.ContactAck;
import com.calsalia.ecloud.model.DeptInfo;
import com.calsalia.ecloud.model.UserDept;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class ContactsFileDownload {
	private Context context;
	private DownloadListener listener;

	private ContactAck contactAck;
	private String urlpath;
	private String password;
	private String fileName;
	private int type;
	private DownloaderTask downloaderTask;
	private ArrayList<DeptInfo> depts = new ArrayList<DeptInfo>();
	private ArrayList<UserDept> userDepts = new ArrayList<UserDept>();
	private ArrayList<ChangeEmployee> users = new ArrayList<ChangeEmployee>();

	/**
	 * type:1部门,2部门用户,3用户
	 */
	public ContactsFileDownload(Context context, DownloadListener listener, int type, ContactAck contactAck) {
		this.context = context;
		this.listener = listener;
		this.contactAck = contactAck;
		this.type = type;
		// Types 1, 2 and 3 select the department, department-user and user path and password pairs
		// from the ack.
		if (type == 1) {
			urlpath = contactAck.pathDept;
			password = contactAck.psdDept;
		} else if (type == 2) {
			urlpath = contactAck.pathDeptUser;
			password = contactAck.psdDeptUser;
		} else if (type == 3) {
			urlpath = contactAck.pathUser;
			password = contactAck.psdUser;
		}
		// Strips the directory and the last extension, so a path ending "/dept_1.csv" gives
		// "dept_1"; parseFile later opens this name under the ecloud root.
		fileName = urlpath.substring(urlpath.lastIndexOf("/") + 1);
		fileName = fileName.substring(0, fileName.lastIndexOf("."));
	}

	/**
	 * Each call starts a new thread, so callbacks never run on the caller's thread.
	 */
	public void startDownload() {
		downloaderTask = new DownloaderTask();
		downloaderTask.start();
	}

	/**
	 * Callback order on success: onTransferred percentages, onComplete, then data batches for the
	 * chosen type, then one call with null.
	 */
	public interface DownloadListener {
		public void onDeptData(ArrayList<DeptInfo> list);

		public void onDeptUserData(ArrayList<UserDept> list);

		public void onUserData(ArrayList<ChangeEmployee> list);

		public void onCopySuccess();

		public void onCopyFailure();

		public void onError();

		public void onTransferred(int fileSize);

		public void onComplete();
	}

	private class DownloaderTask extends Thread {
		/**
		 * Written by download and read by run to decide whether decryption and parsing go ahead.
		 */
		private boolean isOk = false;

		public DownloaderTask() {
		}

		@Override
		public void run() {
			// 下载文件
			download();
			if (isOk) {
				try {
					// The source is the file that download renamed to the type number; only
					// Resources.NotFoundException is caught, reported as onCopyFailure, and
					// parsing is skipped.
					FileHelper.DecrypttWithPsw(FileHelper.ecloud_root + type, FileHelper.ecloud_root, password);
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
					listener.onCopyFailure();
					return;
				}
				parseFile();
			}
		}

		/**
		 * 解析csv文件
		 */
		public void parseFile() {
			FileInputStream in = null;
			File file = new File(FileHelper.ecloud_root + fileName);
			try {
				in = new FileInputStream(file);
				byte[] buf = new byte[1024];
				int len = in.read(buf);
				String partStr = new String(buf, 0, len);
				partStr = partStr.replaceAll("^\\s+", "");// 去掉字符串前面的空格
				// Leading whitespace is removed before dropping the first line, so blank lines
				// ahead of the header do not count as the header.
				partStr = partStr.substring(partStr.indexOf("\n") + 1);// 截取去掉标题
				// 解析第一次读取字段
				while (partStr.contains("\n")) {
					String lineStr = partStr.split("\n")[0];
					partStr = partStr.substring(partStr.indexOf("\n") + 1);
					parseLine(lineStr);
				}
				// Each further 1024-byte chunk is appended to the leftover, so a row split across
				// two reads is parsed whole.
				while ((len = in.read(buf)) != -1) {
					partStr += new String(buf, 0, len);
					// 解析字符串中的\n
					while (partStr.contains("\n")) {
						String lineStr = partStr.split("\n")[0];
						partStr = partStr.substring(partStr.indexOf("\n") + 1);
						parseLine(lineStr);
					}
				}
				// The last row may lack a trailing newline; trim removes a stray carriage return,
				// and an empty remainder is dropped by parseLine's length check.
				parseLine(partStr.trim());
				// 最后把剩余数据返回
				if (type == 1) {
					if (depts.size() > 0) {
						listener.onDeptData(depts);
					}
					listener.onDeptData(null);
				} else if (type == 2) {
					if (userDepts.size() > 0) {
						listener.onDeptUserData(userDepts);
					}
					listener.onDeptUserData(null);
				} else if (type == 3) {
					if (users.size() > 0) {
						listener.onUserData(users);
					}
					listener.onUserData(null);
				}
				// The decrypted file is deleted only after a full parse; on an exception it stays
				// on disk.
				file.delete(); //删除缓存文件
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				listener.onError();
			} catch (IOException e) {
				e.printStackTrace();
				listener.onError();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		/**
		 * 对读取到的文件内容进行解析
		 * @param line
		 */
		private void parseLine(String line) {
			line = line.replace("\n", "");
			// Rows shorter than 8 characters are treated as blank and skipped.
			if (line.length() >= 8) {//非空
				// Turning each separator into a newline lets split yield the fields; split drops
				// trailing empty strings, so "5|1|a||" gives three fields, not five.
				line = line.replace("|", "\n") + "\n";
				String[] lines = line.split("\n");
				// Integer columns go through Integer.parseInt; a NumberFormatException is not
				// caught by parseFile and ends the thread without a listener call.
				if (type == 1) {
					DeptInfo dept = new DeptInfo();
					dept.setDeptid(Integer.parseInt(lines[0]));
					dept.setParentid(Integer.parseInt(lines[1]));
					dept.setDeptname(lines[2]);
					dept.setDeptname_en(lines[3]);
					dept.setEdittype(Integer.parseInt(lines[4]));
					dept.setSequence(Integer.parseInt(lines[5]));
					dept.setDeptphone(lines[6]);
					dept.setUpdatetime(Integer.parseInt(lines[7]));
					depts.add(dept);
					// Flushes once the list holds 21 rows and starts a fresh list rather than
					// clearing it, so the list already handed over is not changed afterwards.
					if (depts.size() > 20) {
						listener.onDeptData(depts);
						depts = new ArrayList<DeptInfo>();
					}
				} else if (type == 2) { //type=2,解析部门用户信息
					UserDept userDept = new UserDept();
					userDept.setDeptid(Integer.parseInt(lines[0]));
					userDept.setUserid(Integer.parseInt(lines[1]));
					userDept.setUsercode(lines[2]);
					userDept.setUsername(lines[3]);
					userDept.setUsernameEn(lines[4]);
					userDept.setSex(Integer.parseInt(lines[5]));
					userDept.setSort(Integer.parseInt(lines[6]));
					userDept.setUpdatetype(Integer.parseInt(lines[7]));
					userDept.setUpdateTime(Integer.parseInt(lines[8]));
					userDept.setRankid(Integer.parseInt(lines[9]));
					userDept.setWorkid(Integer.parseInt(lines[10]));
					userDept.setAreaid(Integer.parseInt(lines[11]));
					// The logo URL in column 12 is optional; when it is missing or empty, split
					// leaves only 12 fields and "" is stored.
					if (lines.length > 12) { 
						userDept.setLogourl(lines[12]);
					} else {
						userDept.setLogourl("");
					}
					userDepts.add(userDept);
					if (userDepts.size() > 20) {
						listener.onDeptUserData(userDepts);
						userDepts = new ArrayList<UserDept>();
					}
				} else if (type == 3) {
					ChangeEmployee user = new ChangeEmployee();
					// Only column 0 (user id) and column 15 (update type) are read, so each user
					// row needs at least 16 fields.
					user.setUserid(Integer.parseInt(lines[0]));
					user.setUpdateType(Integer.parseInt(lines[15]));
					users.add(user);
					if (users.size() > 20) {
						listener.onUserData(users);
						users = new ArrayList<ChangeEmployee>();
					}
				}
			}
		}

		/**
		 * 下载用户文件
		 */
		private void download() {
			try {
				String fileHttp = urlpath;
				String savePath = FileHelper.ecloud_root;
				// Type 2, for example, writes to "2_part" and renames it to "2", the name run
				// passes for decryption.
				String tempPath = type + "_part";
				String filePath = type + "";

				File tempFile = new File(savePath + tempPath);
				File file = new File(savePath + filePath);
				// A previous final file is removed first so a failed download cannot leave stale
				// data to decrypt.
				if (file.exists()) {
					file.delete();
				}
				File saveDir = new File(savePath);//创建文件夹
				if (!saveDir.exists())
					saveDir.mkdirs();

				URL url = null;
				HttpURLConnection connection = null;

				url = new URL(fileHttp);

				// With a count of 1 the loop makes exactly one attempt; a non-200 answer leaves
				// isOk false.
				int retryCount = 1;
				isOk = false;
				while (retryCount > 0) {
					retryCount--;
					connection = (HttpURLConnection) url.openConnection();
					// This static setting affects every HttpURLConnection made afterwards in the
					// process; with redirects off, a 3xx reply counts as a failure here.
					HttpURLConnection.setFollowRedirects(false);
					connection.setConnectTimeout(10000);
					connection.setReadTimeout(30000);
					connection.setRequestMethod("GET");
					connection.setRequestProperty("Accept", "*/*");
					connection.setRequestProperty("Accept-Language", "zh-CN");
					connection.setRequestProperty("Charset", "UTF-8");
					connection.setRequestProperty("Connection", "close");

					connection.connect();
					int ret = connection.getResponseCode();
					//文件大小
					if (ret == 200) {
						// getContentLength is -1 when the length is unknown, and then no progress
						// is reported.
						int fileSize = connection.getContentLength();
						InputStream is = connection.getInputStream();
						FileOutputStream fos = null;
						try {
							byte[] buf = new byte[1024];

							int receive = 0;
							int offset = 0;
							fos = new FileOutputStream(tempFile);
							while ((offset = is.read(buf, 0, 1024)) != -1) {
								fos.write(buf, 0, offset);
								receive += offset;
								if (fileSize > 0) {
									// Float division gives the fraction; 512 of 2048 bytes gives
									// 0.25, reported as 25.
									float num = Float.valueOf(receive) / fileSize;
									int process = (int) (num * 100);
									listener.onTransferred(process); //通知下载进度
								}
							}
						} finally {
							if (fos != null)
								fos.close();
							is.close();
							connection.disconnect();
						}

						// The temp file becomes the final name only after the body is fully
						// written and the streams are closed.
						tempFile.renameTo(file);

						isOk = true;
						break;
					} else {
						isOk = false;
					}
				}

				if (connection != null)
					connection.disconnect(); //关闭http链接
				// onComplete covers the download alone; decryption and parsing callbacks follow
				// from run.
				if (isOk) {
					listener.onComplete();
				} else {
					listener.onError();
				}
			} catch (Exception ex) {
				isOk = false;
				ex.printStackTrace();
				listener.onError();
			}
		}

		/**
		 * Returns the lower-cased suffix from the last dot, so "Report.CSV" gives ".csv"; a name
		 * with no dot, a leading dot only, or a trailing dot gives "".
		 */
		private String getExtension(String fileName) {
			String ext = "";
			int i = fileName.lastIndexOf('.');
			if (i > 0 && i < fileName.length() - 1) {
				ext = fileName.substring(i).toLowerCase();
			}
			return ext;
		}

		/**
		 * "Report.CSV" gives "Report"; names that getExtension rejects give "" rather than the
		 * input.
		 */
		private String getFileName(String fileName) {
			String name = "";
			int i = fileName.lastIndexOf('.');
			if (i > 0 && i < fileName.length() - 1) {
				name = fileName.substring(0, i);
			}
			return name;
		}
	}
}
