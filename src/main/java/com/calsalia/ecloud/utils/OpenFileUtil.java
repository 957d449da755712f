package com.calsalia.ecloud.utils;

import android.content.Intent;
import android.webkit.MimeTypeMap;

import java.io.File;

public final class OpenFileUtil {

	private OpenFileUtil() {
	}

	/**
	 * 按扩展名的MIME类型打开文件的Intent，类型未知时为任意类型
	 */
	public static Intent openFile(String filePath) {
		String ext = FileHelper.getExtension(filePath);
		// The first character of the extension is dropped before the lookup, and a null extension
		// skips the lookup entirely.
		String mimeType = ext == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.substring(1));
		return OpenFiles.getFileIntent(new File(filePath), mimeType == null ? "*/*" : mimeType);
	}
}
