/*
 * Keeps one shared scanner bridge. getInstance builds it on the first call, and later calls return
 * that same object with their Context and listener ignored until clear() sets it back to null.
 * openScan starts QrMainActivity, and returnOpenScan hands the scanned text to the stored
 * listener.
 */
package com.calsalia.ecloud.js;

import android.content.Context;
import android.content.Intent;

import com.example.myzxingtest.QrMainActivity;
import com.calsalia.ecloud.ec.brower.OaBrowserFragment;

import java.io.Serializable;

public class OpenScan implements Serializable {
	private static OpenScan instance;
	private Context ctx;
	private static final long serialVersionUID = 1L;
	private OpenScanListener mOpenScanListener;
	public static OpenScan getInstance(Context ctx,
			OpenScanListener openScanListener) {
		if (instance == null) {
			instance = new OpenScan(ctx,openScanListener);
		}
		return instance;
	}

	public static void clear() {
		instance = null;
	}
	private OpenScan(Context ctx,OpenScanListener openScanListener) {
		this.ctx = ctx;
		this.mOpenScanListener = openScanListener;
	}
	public void openScan(){
		Intent intent = new Intent(ctx, QrMainActivity.class);
		// Starting an activity from a Context that is not an Activity needs
		// FLAG_ACTIVITY_NEW_TASK.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("channel",
				OaBrowserFragment.class.getSimpleName());
		ctx.startActivity(intent);
	}
	
	public void returnOpenScan(String content){
		try{
			// Any exception thrown by the listener is caught and dropped, so the caller never sees
			// it.
			if(mOpenScanListener != null){
				mOpenScanListener.openScan(content);
			}
		}catch(Exception e){
			
		}
	}
	
	public interface OpenScanListener{
		public void openScan(String content);
	}
	
}
