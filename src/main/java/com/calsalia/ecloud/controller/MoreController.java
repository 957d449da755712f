/*
 * Backs a settings screen that binds CommunicationService, sets the message sync mode through it
 * and refreshes contacts behind a progress dialog. setSync shows a dialog, starts a fresh
 * TimeoutThread and sends editUserInfo. mCallback then queues the result in that thread, which
 * posts it to SettingHandler to dismiss the dialog and either update the screen or show a toast.
 * refreshContacts shows a dialog that stays up until a download-step broadcast with step 0
 * arrives. The owner calls unRegisterReceiver and destroy to release the receiver and the binding.
 */
package com.calsalia.ecloud.controller;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.widget.Toast;

import com.calsalia.ecloud.R;
import com.calsalia.ecloud.service.CommunicationService;
import com.calsalia.ecloud.service.aidl.ICommunicationService;
import com.calsalia.ecloud.service.aidl.IEditUserCallback;
import com.calsalia.ecloud.store.ChatDAO;
import com.calsalia.ecloud.ui.MoreScreen;

import java.util.Vector;

public class MoreController {

	private Context context;
	private MoreScreen screen;
	private ChatDAO chatDAO;
	private ICommunicationService iCommunicationService;
	private boolean isFromCommon;

	private static final int SYNC_TYPE = 12;
	private ProgressDialog progressDialog;
	/**
	 * Replaced on every setSync call, and mCallback always notifies the current instance.
	 */
	private TimeoutThread timeoutThread = new TimeoutThread();
	private SettingHandler settingHandler;
	private String syncValue;

	/**
	 * Download-step broadcasts close the dialog only while this flag is set, that is, only after
	 * refreshContacts has shown one.
	 */
	private boolean isRefreshingContacts = false;

	public MoreController(Context context, MoreScreen screen) {
		this(context, screen, false);
	}

	/**
	 * The receiver registered here stays until unRegisterReceiver is called. destroy unregisters
	 * mCallback and unbinds.
	 * Only when isFromCommon is true is mCallback registered, and only then can setSync results
	 * arrive.
	 */
	public MoreController(Context context, MoreScreen screen,
			boolean isFromCommon) {
		this.screen = screen;
		this.context = context;
		this.isFromCommon = isFromCommon;
		chatDAO = ChatDAO.getInstance();
		try {
			Intent serviceIntent = new Intent(context,
					CommunicationService.class);
			context.bindService(serviceIntent, mServiceConnection,
					Context.BIND_AUTO_CREATE);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		IntentFilter intentfilter = new IntentFilter(
				"com.wanda.ecloud.im.download.step");
		context.registerReceiver(downloadStepBroadCast, intentfilter);
	}

	public void unRegisterReceiver() {
		context.unregisterReceiver(downloadStepBroadCast);
	}

	/**
	 * set message sync mode.
	 */
	public void setSync(String syncValue) {
		this.syncValue = syncValue;

		progressDialog = ProgressDialog.show(context, null, context
				.getResources().getString(R.string.settingSyncMsg), false,
				false);
		// SettingHandler is created on the calling thread with the current dialog, so the
		// dismissal runs on that thread.
		settingHandler = new SettingHandler(progressDialog, context, screen);
		timeoutThread = new TimeoutThread();
		timeoutThread.start();

		// If the service is not bound yet, no request is sent. The timeout thread then posts 1
		// after 35 seconds, which closes the dialog and shows the failure toast.
		if (iCommunicationService != null) {
			try {
				iCommunicationService.editUserInfo(SYNC_TYPE, syncValue);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public void refreshContacts() {
		try {
			// Returns without showing a dialog when the service is not bound.
			if (iCommunicationService == null) {
				return;
			}
			isRefreshingContacts = true;
			progressDialog = ProgressDialog.show(context, null, context
					.getResources().getString(R.string.refreshing_contact),
					false, false);
			iCommunicationService.refreshContacts();
		} catch (RemoteException e) {
			e.printStackTrace();
			// On a remote failure the dialog is closed and the flag is cleared, so later step
			// broadcasts are ignored.
			progressDialog.dismiss();
			isRefreshingContacts = false;
		}
	}

	/**
	 * Waits up to 35 seconds for one result, unless it came before the wait. An empty queue after
	 * waking is reported as 1, which shows the failure toast.
	 */
	private class TimeoutThread extends Thread {

		private Vector<Integer> notifier = new Vector<Integer>();

		@Override
		public void run() {
			synchronized (notifier) {
				try {
					// The queue is checked under the lock before waiting, so a result added
					// between start and wait is not lost.
					if (notifier.isEmpty())
						notifier.wait(35 * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (notifier.isEmpty()) {
					settingHandler.sendEmptyMessage(1);
				} else {
					// Only the first queued result is used.
					int type = notifier.remove(0);
					settingHandler.sendEmptyMessage(type);
				}
			}
		}

		public void notifySetting(int result) {
			synchronized (notifier) {
				notifier.add(result);
				notifier.notify();
			}
		}
	}

	public static class SettingHandler extends Handler {

		private ProgressDialog progressDialog;
		private Context context;
		private MoreScreen screen;

		public SettingHandler(ProgressDialog dialog, Context context,
				MoreScreen screen) {
			this.progressDialog = dialog;
			this.context = context;
			this.screen = screen;
		}

		@Override
		public void handleMessage(Message msg) {
			// The dialog is dismissed for every outcome before the value is checked.
			progressDialog.dismiss();
			int value = msg.what;
			if (value == 0) {
				screen.setMessageSyncMode(value);
			} else {
				Toast.makeText(context, "同步消息设置失败",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * callback on operation finished.
	 */
	private IEditUserCallback.Stub mCallback = new IEditUserCallback.Stub() {

		@Override
		public void onSuccess(int result, int type, String value)
				throws RemoteException {

			// The type and value arguments are ignored, and any non-zero result becomes 1, which
			// SettingHandler reports as failure.
			if (result == 0) {
				timeoutThread.notifySetting(0);
			} else {
				timeoutThread.notifySetting(1);
			}
		}
	};

	private BroadcastReceiver downloadStepBroadCast = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			if (intent.getAction().equals("com.wanda.ecloud.im.download.step")
					&& isRefreshingContacts) {
				// A missing "step" extra defaults to 0, so such a broadcast also closes the
				// dialog.
				int type = intent.getIntExtra("step", 0);
				if (type == 0) {
					progressDialog.dismiss();
					isRefreshingContacts = false;
				}
			}
		}
	};
	/**
	 * IPC service connection
	 */
	private ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Unregisters only when registration happened, because onServiceConnected registers
			// mCallback only when isFromCommon is true.
			if (isFromCommon) {
				try {
					iCommunicationService.unregisterUserSetting(mCallback);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			iCommunicationService = ICommunicationService.Stub
					.asInterface(service);
			if (isFromCommon) {
				try {
					iCommunicationService.registerUserSetting(mCallback);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * destroy
	 */
	public void destroy() {
		// Unregisters whenever the service is bound, even if isFromCommon is false. A second call
		// does nothing, because both fields are null by then.
		try {
			if (iCommunicationService != null)
				iCommunicationService.unregisterUserSetting(mCallback);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		if (mServiceConnection != null) {
			context.unbindService(mServiceConnection);
		}
		iCommunicationService = null;
		mServiceConnection = null;
	}
}
