package com.calsalia.ecloud.im.share;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapUtils {

	private BitmapUtils() {
	}

	/**
	 * 以不小于reqWidth x reqHeight的最大采样率解码图片文件
	 */
	public static Bitmap decodeSampledBitmapFromFd(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
