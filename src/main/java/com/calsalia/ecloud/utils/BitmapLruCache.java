/*
 * Memory cache behind Volley's ImageLoader, keyed by URL and bounded in kilobytes.
 */
package com.calsalia.ecloud.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Volley ImageLoader的内存图片缓存，占可用内存的1/8
 */
public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

	public BitmapLruCache() {
		// The budget is counted in KB: for example, a 256 MB heap limit gives 262144 KB / 8 =
		// 32768 KB.
		super((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
	}

	@Override
	protected int sizeOf(String key, Bitmap bitmap) {
		// Sizes are in KB to match the budget's unit; integer division makes a bitmap under 1 KB
		// count as 0.
		return bitmap.getByteCount() / 1024;
	}

	@Override
	public Bitmap getBitmap(String url) {
		return get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		put(url, bitmap);
	}
}
