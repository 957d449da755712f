/*
 * Downloads the database file named by Const.dbfile_name from Const.dbfile_url into the ecloud
 * root on a worker thread, reporting percentage progress. After a successful download it decrypts
 * the file with a fixed password into the app's databases directory. The listener gets
 * onTransferred during transfer, onComplete or onError afterwards, then onCopySuccess or
 * onCopyFailure from the decryption step. The download steps match those of the contacts
 * downloader, with the temp file named after the database file.
 */
package com.calsalia.ecloud.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.calsalia.ecloud.Const;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DatabaseDownload {
	private Context context;
	private DatabaseDownloadListener listener;
	
	private DownloaderTask downloaderTask;
	
	public DatabaseDownload(Context context,DatabaseDownloadListener listener){
		this.context=context;
		this.listener=listener;
	}
	public void startDownload(){
		downloaderTask = new DownloaderTask();
		downloaderTask.start();
	}
	public interface DatabaseDownloadListener{
		public void onTransferred(int fileSize);
		public void onComplete();
		public void onCopySuccess();
		public void onCopyFailure();
		public void onError();
	}
	
	private class DownloaderTask extends Thread{
		private boolean isOk=false;
		public DownloaderTask() { }
		@Override
		public void run() {
			//下载文件
			Download();
			//解密文件
			if(isOk){
				try {
					// If the package lookup fails the name stays empty and the target path becomes
					// "data/data//databases/".
					String packageName="";
					try {
						PackageInfo packageInfo=context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
						packageName=packageInfo.packageName;
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
					String mDataBasePath="data/data/"+packageName+"/databases/";
					// onCopySuccess follows any DecrypttWithPsw call that returns without a
					// Resources.NotFoundException.
					FileHelper.DecrypttWithPsw( FileHelper.ecloud_root+Const.dbfile_name, mDataBasePath, "DB_FILE_PASSWORD");
					listener.onCopySuccess();
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
					listener.onCopyFailure();
				}
			}
		}
		//downloading
		private void Download(){
			try {
				String fileHttp = Const.dbfile_url + Const.dbfile_name;
				String savePath = FileHelper.ecloud_root;
				// The body goes to "<name>_part" and is renamed to "<name>" only after a complete
				// transfer.
				String tempPath = Const.dbfile_name + "_part";
				String filePath = Const.dbfile_name;

				File tempFile = new File(savePath + tempPath);
				File file = new File(savePath + filePath);
				if (file.exists()) {
				}
				File saveDir = new File(savePath);
				if (!saveDir.exists())
					saveDir.mkdirs();
				
				URL url = null;
				HttpURLConnection connection = null;

				url = new URL(fileHttp);

				// A count of 1 means a single attempt; any non-200 status ends in onError.
				int retryCount = 1;
				isOk=false;
				while (retryCount > 0) {
					retryCount--;
					connection = (HttpURLConnection) url.openConnection();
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
					if (ret == 200) {
						int fileSize = connection.getContentLength();
						InputStream is = connection.getInputStream();
						byte[] buf = new byte[1024];

						int receive = 0;
						int offset = 0;
						// The nested finally blocks close the file, then the response stream, then
						// disconnect, and each step runs even if an earlier close throws.
						try {
							FileOutputStream fos=new FileOutputStream(tempFile);
							try {
								while((offset=is.read(buf, 0, 1024))!=-1){
									fos.write(buf, 0, offset);
									receive +=offset;
									if (fileSize > 0) {
										// Float division yields the fraction; 300 of 1200 bytes is
										// 0.25, reported as 25.
										float num=Float.valueOf(receive)/fileSize;
										int process = (int)(num*100);
										listener.onTransferred(process);
									}
								}
							} finally {
								fos.close();
							}
						} finally {
							try {
								is.close();
							} finally {
								connection.disconnect();
							}
						}
						tempFile.renameTo(file);
						isOk=true;
						break;
					} else {
						isOk=false;
					}
				}

				if (connection != null)
					connection.disconnect();
				if(isOk){
					listener.onComplete();
				}else{
					listener.onError();
				}
			} catch (Exception ex) {
				isOk=false;
				ex.printStackTrace();
				listener.onError();
			}
		}
		private String getExtension(String fileName) {
			String ext = "";
			int i = fileName.lastIndexOf('.');
			if (i > 0 && i < fileName.length() - 1) {
				ext = fileName.substring(i).toLowerCase();
			}
			return ext;
		}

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
