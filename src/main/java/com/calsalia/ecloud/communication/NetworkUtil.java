/*
 * Reports whether the device has a network connection in two ways: one method names the kind of
 * connection that is up, and the other only says whether the active network is connected.
 */
package com.calsalia.ecloud.communication;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.calsalia.ecloud.ECloudApp;

public final class NetworkUtil {

	public static final String NONE = "none";

	public static final String WIFI = "wifi";

	public static final String MOBILE = "mobile";

	/**
	 * wifi: wifi ; mobile: 2G/3G/4G ; none: lost ;
	 */
	public static String isNetworkAvailable() {
		// Wi-Fi is checked before mobile, so when both are connected the result is wifi; a null
		// info for a type counts as not connected.
		ConnectivityManager conMan = (ConnectivityManager) ECloudApp.i().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobileInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifiInfo != null && wifiInfo.isConnected()) {
			return WIFI;
		} else if (mobileInfo != null && mobileInfo.isConnected()) {
			return MOBILE;
		} else {
			return NONE;
		}
	}

	/**
	 * This uses the caller's context and only the active network, so a connected default network
	 * of any type gives true.
	 */
	public static boolean isNetworkAvaliable(Context context) {
		ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conMan.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

}
