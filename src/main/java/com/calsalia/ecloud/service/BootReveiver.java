/*
 * When the device finishes booting, clears the saved chat navigation state. If the app was started
 * before and the boot preference is on, it marks a system boot and starts the communication
 * service with the foreground action.
 */
package com.calsalia.ecloud.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.calsalia.ecloud.R;

public class BootReveiver extends BroadcastReceiver {

	private static final String TAG = "BootService";

	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences mPrefs = context.getSharedPreferences(
				context.getResources().getString(R.string.packagename),
				Context.MODE_PRIVATE);
		String action = intent.getAction();
		if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
			Log.i(TAG, "监听到开机启动");
			boolean mStarted = mPrefs.getBoolean("started", false);
			// boot defaults to true, so starting on boot is on unless the preference was set to
			// false. started defaults to false.
			boolean boot = mPrefs.getBoolean("boot", true);
			
			//开机启动程序清除聊天界面跳转状态
			mPrefs.edit().remove("ischat").commit();
			mPrefs.edit().remove("chatid").commit();
			mPrefs.edit().remove("manfragment").commit();
			
			if (mStarted && boot) {
				// Records that this start came from a system boot, for code that reads the sysboot
				// preference.
				mPrefs.edit().putBoolean("sysboot", true).commit();
				
				Intent serviceIntent = new Intent(context, CommunicationService.class);
				serviceIntent.setAction("com.wanda.ecloud.communication.FOREGROUND");
				context.startService(serviceIntent);
			}
		}
	}
}
