/*
 * Streams the file at url to a fixed path, checks it, and then either reports failure or hands the
 * file to the installer, showing progress in one notification along the way. The constructor
 * builds a single ongoing NotificationCompat.Builder. onPreExecute, onProgressUpdate and
 * onPostExecute all use it under NOTIFY_TAG and id 0, so each call replaces or removes the same
 * notification. doInBackground returns 0 for success and 1 for any failure, and onPostExecute
 * branches on that value on the main thread. The apk path is built separately in doInBackground
 * and onPostExecute, so the two must stay the same.
 */
package com.calsalia.ecloud.service;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.utils.FileHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;

/**
 * Downloads the upgrade package for the service (action com.wanda.ecloud.im.downloadapp) into
 * ecloud.apk, shows the progress as a notification under the given title, and opens the installer
 * once the archive is written and signed with the app's own key.
 */
public class UpdateAppAsycTask extends AsyncTask<Void, Integer, Integer> {

	private static final String NOTIFY_TAG = "UpdateAppAsycTask";

	private final String url;
	private final ECloudApp app;
	private final NotificationManager notificationManager;
	private final NotificationCompat.Builder builder;

	public UpdateAppAsycTask(String url, ECloudApp app, String title) {
		this.url = url;
		this.app = app;
		notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		builder = new NotificationCompat.Builder(app)
				.setSmallIcon(android.R.drawable.stat_sys_download)
				.setContentTitle(title)
				.setOngoing(true);
	}

	@Override
	protected void onPreExecute() {
		// Starts the bar at 0 of 100; later updates reuse the builder and only change the progress
		// value.
		notificationManager.notify(NOTIFY_TAG, 0, builder.setProgress(100, 0, false).build());
	}

	@Override
	protected Integer doInBackground(Void... params) {
		// A file already at this path from an earlier run is overwritten by the FileOutputStream
		// below.
		File apkFile = new File(FileHelper.ecloud_root + "ecloud.apk");
		try {
			URLConnection connection = new URL(url).openConnection();
			connection.connect();
			// This is -1 when the server sends no length; the guard further down then skips
			// progress updates, and the download still runs.
			int length = connection.getContentLength();
			File dir = new File(FileHelper.ecloud_root);
			// Creates the directory first because FileOutputStream cannot create missing parent
			// directories.
			if (!dir.exists()) {
				dir.mkdirs();
			}
			InputStream input = new BufferedInputStream(connection.getInputStream());
			OutputStream output = null;
			try {
				output = new FileOutputStream(apkFile);
				byte[] data = new byte[1024];
				long total = 0;
				int count;
				int percent = -1;
				while ((count = input.read(data)) != -1) {
					output.write(data, 0, count);
					total += count;
					// total is a long, so total * 100 cannot overflow on a large file. For
					// example, with length 2048 the first 1024 bytes give 50, which is published;
					// later reads that still give 50 publish nothing.
					if (length > 0 && (int) (total * 100 / length) != percent) {
						percent = (int) (total * 100 / length);
						publishProgress(percent);
					}
				}
				output.flush();
			} finally {
				// The nested finally closes input even when closing output throws.
				try {
					if (output != null) {
						output.close();
					}
				} finally {
					input.close();
				}
			}
			// An archive that fails the signature check counts as a failed download, although the
			// written file stays on disk.
			if (!isSignedWithOwnKey(apkFile)) {
				return 1;
			}
		} catch (Exception e) {
			Log.e(ECloudApp.LOG_TAG, "UpdateAppAsycTask: " + url, e);
			return 1;
		}
		return 0;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		notificationManager.notify(NOTIFY_TAG, 0, builder.setProgress(100, values[0], false).build());
	}

	@Override
	protected void onPostExecute(Integer result) {
		notificationManager.cancel(NOTIFY_TAG, 0);
		// Unboxes the result: 1 means failure, and any other value opens the installer.
		if (result == 1) {
			Toast.makeText(app, app.getResources().getString(R.string.download_fail), Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(FileHelper.ecloud_root + "ecloud.apk")),
					"application/vnd.android.package-archive");
			// NEW_TASK is needed because the activity is started from the application context, not
			// from an activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			app.startActivity(intent);
		}
	}

	/** The archive must carry the same signatures as the installed app, as LoginActivity requires. */
	private boolean isSignedWithOwnKey(File apkFile) {
		PackageManager pm = app.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		// getPackageArchiveInfo returns null when the file cannot be parsed as a package; that
		// case and an unsigned archive both count as not matching.
		if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
			return false;
		}
		try {
			PackageInfo own = pm.getPackageInfo(app.getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals requires the same number of signatures, each equal and in the same
			// order.
			return own.signatures != null && Arrays.equals(own.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
