/*
 * A lazily created singleton that reports the display size in pixels from the application
 * context's display metrics.
 */
package com.calsalia.ecloud.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class UiHelper {

	private static UiHelper instance;
	private final Context context;

	private UiHelper(Context context) {
		// Holding the application context rather than the caller's keeps the singleton from
		// holding on to an activity.
		this.context = context.getApplicationContext();
	}

	/**
	 * Only the first caller's context is used; later arguments are ignored.
	 */
	public static synchronized UiHelper getInstance(Context context) {
		if (instance == null) {
			instance = new UiHelper(context);
		}
		return instance;
	}

	/**
	 * 屏幕宽高(像素)写入size[0]、size[1]
	 */
	public void getScreenSize(int[] size) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		size[0] = dm.widthPixels;
		size[1] = dm.heightPixels;
	}
}
