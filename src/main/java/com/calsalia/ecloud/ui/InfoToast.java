/*
 * Builds a Toast as Toast.makeText does, but placed by the given gravity and pixel offsets; the
 * caller still has to call show().
 */
package com.calsalia.ecloud.ui;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示信息Toast，可指定显示位置
 */
public class InfoToast {

	private InfoToast() {
	}

	public static Toast makeText(Context context, CharSequence text, int gravity, int xOffset, int yOffset,
			int duration) {
		Toast toast = Toast.makeText(context, text, duration);
		toast.setGravity(gravity, xOffset, yOffset);
		return toast;
	}
}
