/*
 * Appends timestamped lines to a per-day text file in the app root and echoes each message to
 * logcat; the file write is skipped when no SD card is mounted.
 */
package com.calsalia.ecloud.utils;

import android.util.Log;

import com.calsalia.ecloud.ECloudApp;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 丢失消息、连接异常等的文件日志：写入根目录下当天的 yyyy-MM-dd-log.txt（聊天界面长按可发送该文件）
 */
public final class DBLog {

	private DBLog() {
	}

	/**
	 * Synchronized so that calls through this method from different threads do not interleave
	 * their writes.
	 */
	public static synchronized void writeLoseMesage(String msg) {
		Log.i(ECloudApp.LOG_TAG, "" + msg);
		if (!FileHelper.isSDCardMounted()) {
			return;
		}
		// One Date serves both the file name and the line stamp, so a line written around midnight
		// lands in the file of the day it is stamped with.
		Date now = new Date();
		File file = new File(FileHelper.ecloud_root, new SimpleDateFormat("yyyy-MM-dd").format(now) + "-log.txt");
		try {
			FileWriter writer = new FileWriter(file, true);
			try {
				writer.write(new SimpleDateFormat("HH:mm:ss.SSS").format(now) + " " + msg + "\n");
			} finally {
				writer.close();
			}
		} catch (Exception e) {
			// Write failures are only logged; the caller never sees them.
			Log.e(ECloudApp.LOG_TAG, "DBLog: " + e.getMessage());
		}
	}
}
