/*
 * Small UI helpers that hide the soft keyboard for an activity and read the navigation bar height.
 */
package com.calsalia.ecloud.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class Utils {

	private Utils() {
	}

	/**
	 * 收起软键盘
	 */
	public static void closeKeyboard(Activity activity) {
		View view = activity.getCurrentFocus();
		// With no focused view there is no window token to hide the keyboard against, so nothing
		// happens.
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * 底部导航栏高度(像素)，没有时为0
	 */
	public static int getNavigationBarHeight(Context context) {
		Resources res = context.getResources();
		// The height comes from the framework's own dimension resource, looked up by name; an id
		// of 0 means that resource does not exist, which gives 0.
		int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
		return id > 0 ? res.getDimensionPixelSize(id) : 0;
	}
}
