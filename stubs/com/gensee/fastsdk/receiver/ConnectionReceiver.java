// Stand-in for the Gensee fast SDK's ConnectionReceiver: the kind of network the device is on.
package com.gensee.fastsdk.receiver;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionReceiver {
	public static final int NET_MOBILE = 3;
	public static final int NET_WIFI = 4;
	public static final int NET_NONE = 5;

	public interface OnNetSwitchListener {
		void onSwitchMobile(int netType);
	}

	/** NET_WIFI on Wi-Fi (or any link but a mobile one), NET_MOBILE on a mobile network, NET_NONE offline. */
	public static int getNetType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return NET_NONE;
		}
		return info.getType() == ConnectivityManager.TYPE_MOBILE ? NET_MOBILE : NET_WIFI;
	}
}
