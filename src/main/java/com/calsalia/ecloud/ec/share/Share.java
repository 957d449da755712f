/*
 * Builds an ACTION_SEND text/plain Intent and returns the ResolveInfo of each activity the
 * PackageManager finds for it, or an empty list when none match; nothing is started here.
 */
package com.calsalia.ecloud.ec.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * 系统分享：能接收文字分享（ACTION_SEND, text/plain）的应用
 */
public class Share {

	public List<ResolveInfo> getShareTargets(Context context) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		return context.getPackageManager().queryIntentActivities(intent, 0);
	}
}
