/*
 * Shrinks bitmaps to a JPEG size limit and encodes them as JPEG bytes. Both paths use the same
 * quality-100 encoding, so the bound that compress checks matches the bytes bmpToByteArray
 * returns.
 */
package com.calsalia.ecloud.ec.share;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * 分享缩略图：缩小到JPEG不超过给定KB，转成字节
 */
public final class ShareUtil {

	private ShareUtil() {
	}

	/**
	 * 返回新的位图（原图不变），按0.8逐步缩小直到bmpToByteArray的结果不超过maxKB
	 */
	public static Bitmap compress(Bitmap src, int maxKB) {
		Bitmap result = src.copy(Bitmap.Config.ARGB_8888, false);
		// E.g. a 500x400 bitmap over the limit becomes 400x320, then 320x256, and so on. The loop
		// stops at the limit or once a side reaches 1 pixel, even if the image is still too large.
		while (jpeg(result).length > maxKB * 1024 && result.getWidth() > 1 && result.getHeight() > 1) {
			Bitmap smaller = Bitmap.createScaledBitmap(result, Math.max(1, (int) (result.getWidth() * 0.8f)),
					Math.max(1, (int) (result.getHeight() * 0.8f)), true);
			result.recycle();
			result = smaller;
		}
		return result;
	}

	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		byte[] bytes = jpeg(bmp);
		if (needRecycle) {
			bmp.recycle();
		}
		return bytes;
	}

	private static byte[] jpeg(Bitmap bmp) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
		return output.toByteArray();
	}
}
