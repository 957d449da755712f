/*
 * Reads the grant results an activity receives in onRequestPermissionsResult. PermissionGrant is
 * called with the request code only when every result is granted; otherwise the denial is logged
 * with the activity's class name.
 */
package com.calsalia.ecloud.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;

import com.calsalia.ecloud.ECloudApp;

/**
 * Activity.onRequestPermissionsResult的结果分发：全部授予时回调PermissionGrant
 */
public final class PermissionUtils {

	private PermissionUtils() {
	}

	public interface PermissionGrant {
		void onPermissionGranted(int requestCode);
	}

	public static void requestPermissionsResult(Activity activity, int requestCode, String[] permissions,
			int[] grantResults, PermissionGrant permissionGrant) {
		// Starting from length > 0 makes an empty result array, which comes from an interrupted
		// request, count as denied.
		boolean granted = grantResults.length > 0;
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				granted = false;
			}
		}
		if (granted) {
			permissionGrant.onPermissionGranted(requestCode);
		} else {
			Log.i(ECloudApp.LOG_TAG, activity.getClass().getSimpleName() + " permission denied, requestCode=" + requestCode);
		}
	}
}
