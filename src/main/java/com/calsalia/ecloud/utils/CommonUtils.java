/*
 * Small helpers: screen size in pixels, a check for http or https addresses, and the mail
 * light-app address built from the stored token and login name.
 */
package com.calsalia.ecloud.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.webkit.URLUtil;

import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.R;

public final class CommonUtils {

	private CommonUtils() {
	}

	/**
	 * 屏幕宽高(像素)：{宽, 高}
	 */
	public static int[] getScreenSize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	/**
	 * 是否为http/https地址
	 */
	public static boolean checkUrl(String url) {
		return URLUtil.isNetworkUrl(url);
	}

	/**
	 * 邮件轻应用地址：按轻应用的规则附上token与登录名
	 */
	public static String getMailUrl(String appUrl) {
		ECloudApp app = ECloudApp.i();
		// The token is read from the preferences file named by the packagename string resource; a
		// missing token gives "token=" with an empty value.
		SharedPreferences prefs = app.getSharedPreferences(app.getResources().getString(R.string.packagename),
				Context.MODE_PRIVATE);
		String query = "token=" + prefs.getString("token", "") + "&usercode=" + app.getLoginInfo().getLoginName();
		// Joined with "&" when the address already holds "?", otherwise with "?&".
		return appUrl + (appUrl.contains("?") ? "&" : "?&") + query;
	}
}
