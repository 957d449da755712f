// Stand-in for the Gensee live SDK's GenseeLog: error logging.
package com.gensee.utils;

import android.util.Log;

public class GenseeLog {
	private static final String TAG = "GenseeLog";

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
