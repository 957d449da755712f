/*
 * Builds ACTION_VIEW intents that hand a local file to another app, with one fixed MIME type for
 * each kind of image, page, package, audio, video, text or office document. Each typed method only
 * passes its type on to getFileIntent. getFileIntent is package-private, so OpenFileUtil can also
 * call it with a type it finds at run time.
 */
package com.calsalia.ecloud.utils;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * 按文件类型生成用外部应用打开文件的Intent
 */
public final class OpenFiles {

	private OpenFiles() {
	}

	/**
	 * This is the builder behind every typed helper here. It makes a file: URI with Uri.fromFile
	 * and pairs it with the given MIME type on a VIEW intent in the default category.
	 */
	static Intent getFileIntent(File file, String mimeType) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// NEW_TASK lets callers start the intent from a Context that is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), mimeType);
		return intent;
	}

	public static Intent getImageFileIntent(File file) {
		return getFileIntent(file, "image/*");
	}

	public static Intent getHtmlFileIntent(File file) {
		return getFileIntent(file, "text/html");
	}

	public static Intent getApkFileIntent(File file) {
		return getFileIntent(file, "application/vnd.android.package-archive");
	}

	public static Intent getAudioFileIntent(File file) {
		return getFileIntent(file, "audio/*");
	}

	public static Intent getVideoFileIntent(File file) {
		return getFileIntent(file, "video/*");
	}

	public static Intent getTextFileIntent(File file) {
		return getFileIntent(file, "text/plain");
	}

	public static Intent getPdfFileIntent(File file) {
		return getFileIntent(file, "application/pdf");
	}

	public static Intent getWordFileIntent(File file) {
		return getFileIntent(file, "application/msword");
	}

	public static Intent getExcelFileIntent(File file) {
		return getFileIntent(file, "application/vnd.ms-excel");
	}

	public static Intent getPPTFileIntent(File file) {
		return getFileIntent(file, "application/vnd.ms-powerpoint");
	}

	public static Intent getCSVFileIntent(File file) {
		return getFileIntent(file, "text/csv");
	}
}
