/*
 * Converts dp to pixels with the display density.
 */
package com.calsalia.ecloud.utils;

import android.content.Context;

public final class DensityUtil {

	private DensityUtil() {
	}

	/**
	 * dp换算为像素（四舍五入）
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 1 dp at density 1.5 gives
		// (int) 2.0 = 2 instead of 1.
		return (int) (dpValue * scale + 0.5f);
	}
}
