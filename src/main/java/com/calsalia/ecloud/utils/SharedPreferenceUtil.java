/*
 * Reads and writes boolean settings in the private SharedPreferences file named by the packagename
 * string resource, the same file YunOperatorUtil reads the OA token from. A missing key reads as
 * false.
 */
package com.calsalia.ecloud.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.calsalia.ecloud.R;

/**
 * 应用设置的读写（与其它类共用以包名命名的SharedPreferences）
 */
public final class SharedPreferenceUtil {

	private SharedPreferenceUtil() {
	}

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(context.getResources().getString(R.string.packagename),
				Context.MODE_PRIVATE);
	}

	public static boolean getBoolean(Context context, String key) {
		return getPrefs(context).getBoolean(key, false);
	}

	public static void saveBoolean(Context context, String key, boolean value) {
		// commit writes synchronously, so the value is stored by the time this returns.
		getPrefs(context).edit().putBoolean(key, value).commit();
	}
}
