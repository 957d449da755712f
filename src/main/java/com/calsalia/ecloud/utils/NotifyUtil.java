/*
 * Shows toasts and one- and two-button dialogs, and offers a few system helpers, through one
 * process-wide instance. getInstance creates the instance once and afterwards swaps in the
 * caller's context, so later toasts and dialogs use the most recent context. Each show method
 * skips a finishing Activity and gets a fresh full-width dialog from obtainCommonDialog, which
 * dismisses the previously tracked one. It then inflates a layout, wires the buttons and stores
 * the dialog in the shared field that dismissDialog and isDialogShowing act on. A reused Toast
 * keeps messages from stacking up.
 */
package com.calsalia.ecloud.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.calsalia.ecloud.R;
import com.calsalia.ecloud.component.FloatsWindowView;

/**
 * 对Toast、弹框和状态栏通知进行了封装
 */
public class NotifyUtil {

	public static final String TAG = "NotifyUtil";
	/**
	 * Swapped on each getInstance call; toasts, dialogs, resource lookups and the notification
	 * service all go through it.
	 */
	private Context context = null;

	/**
	 * Created lazily by the first getInstance call and kept from then on.
	 */
	private static NotifyUtil instance = null;

	/**
	 * The single dialog this class tracks; each show method replaces it.
	 */
	private Dialog dialog;

	private NotificationManager mNotificationManager;

	private WindowManager mWindowMgr = null;
	private WindowManager.LayoutParams mWindowMgrParams = null;
	private FloatsWindowView mFloatsWindowView = null;

	/**
	 * Created once; later calls only change its text, so the duration given on the first call
	 * stays in effect.
	 */
	private Toast toast = null;

	private NotifyUtil(Context context) {
		this.context = context;
	}

	public static NotifyUtil getInstance(Context context) {
		if(instance == null){
			instance = new NotifyUtil(context);
		}else{
			instance.setContext(context);
		}
		return instance;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void showToast(int strId){
		showToast(strId, Toast.LENGTH_LONG);
	}

	public void showToast(int strId, int duration){
		// With no context the message is dropped silently.
		if(context != null){
			String msg = context.getResources().getString(strId);
			showToast(msg, duration);
		}
	}
	
	public void showToast(String msg){
		showToast(msg, Toast.LENGTH_LONG);
	}

	public void showToast(String msg, int duration){
		if(context != null){
			if(toast == null){
				toast = Toast.makeText(context, msg, duration);
			}
			toast.setText(msg);
			toast.show();
		}
	}

	/**
	 * 弹框Dialog,单按钮.
	 * @param sureText
	 * @param sure
	 */
	public void showAlertDialog(String message, final String sureText, View.OnClickListener sure) {
		// A dialog cannot be shown on the window of a finishing Activity, so nothing is shown.
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		dialog = obtainCommonDialog();
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		View rootView = LayoutInflater.from(context).inflate(R.layout.common_dialog_onekey, null);
		((TextView) rootView.findViewById(R.id.content)).setText(message);
		((Button) rootView.findViewById(R.id.sure)).setText(sureText);
		// A null click listener falls back to just closing the dialog.
		View.OnClickListener listener = sure == null ? new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dismissDialog();
			}
		} : sure;
		((Button) rootView.findViewById(R.id.sure)).setOnClickListener(listener);

		dialog.setContentView(rootView);
		// This turns off cancellation, so neither the back key nor a touch outside closes the
		// dialog; only the button's listener can.
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * 弹框Dialog,单按钮.
	 * @param sureText
	 * @param sure
	 */
	public void showConfirmDialog(String message, final String sureText, View.OnClickListener sure) {
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		dialog = obtainCommonDialog();
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		// Same flow as showAlertDialog, only with the confirm layout.
		View rootView = LayoutInflater.from(context).inflate(R.layout.common_dialog_confirm, null);
		((TextView) rootView.findViewById(R.id.content)).setText(message);
		((Button) rootView.findViewById(R.id.sure)).setText(sureText);
		View.OnClickListener listener = sure == null ? new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dismissDialog();
			}
		} : sure;
		((Button) rootView.findViewById(R.id.sure)).setOnClickListener(listener);

		dialog.setContentView(rootView);
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * 弹框Dialog,双按钮.
	 * @param message
	 * @param sureText
	 * @param cancelText
	 * @param sure
	 * @param cancel
	 */
	public void showConfirmDialog(String message, final String sureText, String cancelText, View.OnClickListener sure, View.OnClickListener cancel) {
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		dialog = obtainCommonDialog();
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		// The two-button form stays cancelable as obtainCommonDialog(true) left it, so a touch
		// outside or the back key also closes it.
		View rootView = LayoutInflater.from(context).inflate(R.layout.common_dialog, null);
		((TextView) rootView.findViewById(R.id.content)).setText(message);
		((Button) rootView.findViewById(R.id.sure)).setText(sureText);
		View.OnClickListener listener = sure == null ? new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dismissDialog();
			}
		} : sure;
		((Button) rootView.findViewById(R.id.sure)).setOnClickListener(listener);
		((Button) rootView.findViewById(R.id.cancel)).setText(cancelText);
		View.OnClickListener listener1 = cancel == null ? new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dismissDialog();
			}
		} : cancel;
		((Button) rootView.findViewById(R.id.cancel)).setOnClickListener(listener1);
		dialog.setContentView(rootView);
		dialog.show();
	}

	/**
	 * 弹框Dialog,双按钮.
	 * @param message
	 * @param sureText
	 * @param cancelText
	 * @param sure
	 * @param cancel
	 */
	public void showConfirmDialog(boolean iSCanTouchOutside, String message, final String sureText, String cancelText, View.OnClickListener sure, View.OnClickListener cancel) {
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		// With false the outside-touch setting is left at the Dialog default.
		dialog = obtainCommonDialog(iSCanTouchOutside);
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		View rootView = LayoutInflater.from(context).inflate(R.layout.common_dialog, null);
		((TextView) rootView.findViewById(R.id.content)).setText(message);
		((Button) rootView.findViewById(R.id.sure)).setText(sureText);
		View.OnClickListener listener = sure == null ? new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dismissDialog();
			}
		} : sure;
		((Button) rootView.findViewById(R.id.sure)).setOnClickListener(listener);
		((Button) rootView.findViewById(R.id.cancel)).setText(cancelText);
		View.OnClickListener listener1 = cancel == null ? new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dismissDialog();
			}
		} : cancel;
		((Button) rootView.findViewById(R.id.cancel)).setOnClickListener(listener1);
		dialog.setContentView(rootView);
		dialog.show();
	}

	/**
	 * Acts only on the tracked dialog and does nothing when none is showing.
	 */
	public void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	
	public boolean isDialogShowing() {
		if(dialog == null)
			return false;
		else
			return dialog.isShowing();
	}
	
	public Dialog obtainCommonDialog() {
		return obtainCommonDialog(true);
	}

	public Dialog obtainCommonDialog(boolean flag) {
		Dialog dialog = null;
		// Returns null for a finishing Activity; the show methods test the same condition first,
		// so they do not reach this case.
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return dialog;
		}
		// The tracked dialog is closed before a new one is built; the new one is returned but not
		// stored, so callers assign it to the field themselves.
		dismissDialog();
		dialog = new Dialog(context, android.R.style.Theme_Dialog);
		if(flag) {
			dialog.setCanceledOnTouchOutside(true);
		}

		Window window = dialog.getWindow();
		window.setGravity(Gravity.CENTER);
		// Color 0 is fully transparent, so only the inflated layout's own background shows.
		window.setBackgroundDrawable(new ColorDrawable(0));
		WindowManager.LayoutParams mParams = dialog.getWindow().getAttributes();
		int[] screenSize = new int[2];
		// Index 0 of the array filled by UiHelper becomes the window width, so the dialog spans
		// that width.
		UiHelper.getInstance(context).getScreenSize(screenSize);
		if (screenSize != null) {
			mParams.width = screenSize[0];
		}

		dialog.getWindow().setAttributes(mParams);
		return dialog;
	}



	/**
	 * 隐藏状态栏通知
	 */
	public void hiddenStatusbar() {
		mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		// Removes only the notification posted with this id.
		mNotificationManager.cancel(65536);
	}

	/**
	 * Places a 136-pixel square at the right edge, 300 pixels from the top; on a 1080-pixel-wide
	 * display x becomes 944. It writes into mWindowMgrParams, which must already exist.
	 */
	private void initParams() {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		mWindowMgrParams.x = dm.widthPixels - 136;
		mWindowMgrParams.y = 300;
		mWindowMgrParams.width = 136;
		;
		mWindowMgrParams.height = 136;
	}

	/**
	 * 计算从atime(秒)到当前时间经过的分钟数，向上取整
	 */
	public static long getBeforeMinute(int atime) {
		StringBuffer sb = new StringBuffer();
		// Widening to long before multiplying keeps seconds times 1000 from overflowing int.
		long t = Long.parseLong(String.valueOf(atime));
		// The elapsed milliseconds are divided by 60 as integers, then by 1000.0f, then rounded
		// up: 90,000 ms gives 1500, then 1.5, then 2 minutes.
		long minute = (long) Math.ceil(((System.currentTimeMillis() - t * 1000) / 60 / 1000.0f));
		return minute;
	}
}
