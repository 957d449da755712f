/*
 * Scales images toward a target width and height while keeping the aspect ratio. decodeFile reads
 * the file twice: the first pass reads only the bounds so calculateSampleSize can pick an integer
 * subsampling factor, and the second decodes the reduced bitmap. createScaledBitmap then draws any
 * bitmap into a new one whose size fits inside the box.
 */
package com.calsalia.ecloud.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * 按目标宽高缩放图片：先以采样率解码，再精确缩放
 */
public final class ScalingUtilities {

	/**
	 * FIT：整图缩放到目标框之内，保持宽高比
	 */
	public enum ScalingLogic {
		FIT
	}

	private ScalingUtilities() {
	}

	public static Bitmap decodeFile(String path, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This bounds-only pass allocates no pixels; it only fills outWidth and outHeight.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inJustDecodeBounds = false;
		options.inSampleSize = calculateSampleSize(options.outWidth, options.outHeight, dstWidth, dstHeight);
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Behaves exactly like decodeFile, so path is a file path.
	 */
	public static Bitmap decodeResource(String path, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
		return decodeFile(path, dstWidth, dstHeight, scalingLogic);
	}

	/**
	 * 返回新的位图（原图不回收），原图为null时返回null
	 */
	public static Bitmap createScaledBitmap(Bitmap unscaledBitmap, int dstWidth, int dstHeight,
			ScalingLogic scalingLogic) {
		if (unscaledBitmap == null) {
			return null;
		}
		int srcWidth = unscaledBitmap.getWidth();
		int srcHeight = unscaledBitmap.getHeight();
		Rect srcRect = new Rect(0, 0, srcWidth, srcHeight);
		float srcAspect = (float) srcWidth / (float) srcHeight;
		float dstAspect = (float) dstWidth / (float) dstHeight;
		int width = dstWidth;
		int height = dstHeight;
		// For example, a 400x200 source (aspect 2.0) fitted into 100x100 keeps width 100 and gets
		// height 50, while a 200x400 source gets width 50 and height 100. Math.max keeps a very
		// thin side at least one pixel.
		if (srcAspect > dstAspect) {
			height = Math.max(1, (int) (dstWidth / srcAspect));
		} else {
			width = Math.max(1, (int) (dstHeight * srcAspect));
		}
		Bitmap scaledBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(scaledBitmap);
		// FILTER_BITMAP_FLAG turns on bitmap filtering so the downscaled result is smoothed.
		canvas.drawBitmap(unscaledBitmap, srcRect, new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
		return scaledBitmap;
	}

	private static int calculateSampleSize(int srcWidth, int srcHeight, int dstWidth, int dstHeight) {
		// A zero or negative target turns subsampling off.
		if (dstWidth <= 0 || dstHeight <= 0) {
			return 1;
		}
		float srcAspect = (float) srcWidth / (float) srcHeight;
		float dstAspect = (float) dstWidth / (float) dstHeight;
		// The side that limits the fit decides the factor, using integer division. For example,
		// 4000x3000 into 800x800 has aspect 1.33 > 1, giving 4000/800 = 5. A source smaller than
		// the box gives 0, which is raised to 1.
		int sample = srcAspect > dstAspect ? srcWidth / dstWidth : srcHeight / dstHeight;
		return Math.max(1, sample);
	}
}
