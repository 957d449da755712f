// Stand-in for Umeng's analytics SDK MobclickAgent: usage statistics go to Umeng's servers, which
// are out of reach here, so every call is taken and dropped.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	public static void openActivityDurationTrack(boolean track) {
	}

	public static void setDebugMode(boolean debug) {
	}

	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String eventId) {
	}

	public static void onProfileSignIn(String provider, String userId) {
	}
}
