/*
 * Gives the share package its own entry point for sampled decoding of an image file and hands all
 * the work to ImageUtil.decodeSampled.
 */
package com.calsalia.ecloud.im.share;

import android.graphics.Bitmap;

import com.calsalia.ecloud.utils.ImageUtil;

public final class BitmapUtils {

	private BitmapUtils() {
	}

	/**
	 * 以不小于reqWidth x reqHeight的最大采样率解码图片文件
	 */
	public static Bitmap decodeSampledBitmapFromFd(String path, int reqWidth, int reqHeight) {
		return ImageUtil.decodeSampled(path, reqWidth, reqHeight);
	}
}
