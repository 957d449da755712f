/*
 * Maps a bare file extension to an icon resource id by building the name "file." plus the suffix
 * and passing it to ImageUtil.getFileIcon.
 */
package com.calsalia.ecloud.im.util;

import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.utils.ImageUtil;

public final class IMUtil {

	private IMUtil() {
	}

	/**
	 * 扩展名对应的文件图标（规则同ImageUtil.getFileIcon）
	 */
	public static int getImageId(String suffix) {
		return ImageUtil.getFileIcon("file." + suffix, ECloudApp.i());
	}
}
