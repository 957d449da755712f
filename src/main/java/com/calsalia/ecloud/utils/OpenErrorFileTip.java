/*
 * Opens a file with the Intent built by OpenFileUtil. If building or starting it throws, for
 * example when no app handles the Intent, a short centered toast says the file cannot be opened.
 */
package com.calsalia.ecloud.utils;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.widget.Toast;

import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.ui.InfoToast;

public class OpenErrorFileTip {
	private static final String fileName="WPS Office";
	public static void openhiapkBroser(Context mContext, String mFilePath){
		try{
			Intent intent = OpenFileUtil.openFile(mFilePath);
			mContext.startActivity(intent);
		}catch(Exception e){
			InfoToast.makeText(mContext,ECloudApp.i().getResources().getString(R.string.cant_open_file), Gravity.CENTER, 0,0, Toast.LENGTH_SHORT).show();
		}
	}
}
