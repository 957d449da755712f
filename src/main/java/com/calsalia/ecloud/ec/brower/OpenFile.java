/*
 * Prefixes fileName with FileHelper.ecloud_root, asks OpenFileUtil for an Intent for that path and
 * starts it from the given context.
 */
package com.calsalia.ecloud.ec.brower;

import android.content.Context;

import com.calsalia.ecloud.utils.FileHelper;
import com.calsalia.ecloud.utils.OpenFileUtil;

/**
 * 用外部应用打开下载到根目录的文件；没有能打开的应用时抛出异常
 */
public class OpenFile {

	public void openFile(String fileName, Context context) {
		context.startActivity(OpenFileUtil.openFile(FileHelper.ecloud_root + fileName));
	}
}
