/*
 * Sends the unread count as a broadcast with this app's package name and launch activity class, so
 * launchers that listen for that action can draw the number on the icon.
 */
package com.calsalia.ecloud.utils;

import android.content.Intent;

import com.calsalia.ecloud.ECloudApp;

/**
 * 桌面图标角标：以广播把未读数交给桌面
 */
public final class Badger {

	/** 未读总数（角标的基数） */
	public static int totalCount = 0;

	private Badger() {
	}

	public static void updateBadgerCount(int count) {
		ECloudApp app = ECloudApp.i();
		Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		// Negative counts are sent as 0.
		intent.putExtra("badge_count", Math.max(count, 0));
		intent.putExtra("badge_count_package_name", app.getPackageName());
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The class name extra is left out when the package has no launch activity or component.
		if (launch != null && launch.getComponent() != null) {
			intent.putExtra("badge_count_class_name", launch.getComponent().getClassName());
		}
		app.sendBroadcast(intent);
	}
}
