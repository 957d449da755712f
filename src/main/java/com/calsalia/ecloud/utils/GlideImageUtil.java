/*
 * Loads a URL or local path into an ImageView with Glide.
 */
package com.calsalia.ecloud.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * 用Glide加载图片（网址或本地路径），加载中及失败时显示默认图
 */
public class GlideImageUtil {

	private static GlideImageUtil instance;

	private GlideImageUtil() {
	}

	/**
	 * Lazily created singleton; the class holds no state of its own.
	 */
	public static synchronized GlideImageUtil getInstance() {
		if (instance == null) {
			instance = new GlideImageUtil();
		}
		return instance;
	}

	public void loadImage(Context context, String url, ImageView imageView, int defaultResId) {
		// Glide.with(context) ties the request to that context's lifecycle; the same resource is
		// shown while loading and on error.
		Glide.with(context).load(url).placeholder(defaultResId).error(defaultResId).into(imageView);
	}
}
