/*
 * Re-runs login with the saved name and password through the bound communication service and shows
 * the outcome on screen. initialize binds the service, and onServiceConnected registers the login
 * callback. login shows a progress dialog and starts a worker thread that calls the service and
 * then waits for the callback's result code. The worker passes that code to a handler, which
 * reports it and may close the activity. iCommunicationService is set only in onServiceConnected,
 * so login needs the connection to be up; destroy unregisters the callback and unbinds.
 */
package com.calsalia.ecloud.controller;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.widget.Toast;

import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.communication.NetworkUtil;
import com.calsalia.ecloud.communication.Result;
import com.calsalia.ecloud.service.CommunicationService;
import com.calsalia.ecloud.service.aidl.ICommunicationService;
import com.calsalia.ecloud.service.aidl.ILoginCallback;

import java.util.Vector;

public class ReLoginController {
	private Activity activity;
	private ICommunicationService iCommunicationService;
	private ProgressDialog progressDialog;
	private LoginHandler loginHandler;
	private LoginTimeOut loginTimeOut;
	private boolean isDialog = true;

	/**
	 * Hands the service's login result to the worker started by the latest login call; a result
	 * that arrives before any login was started is dropped.
	 */
	private ILoginCallback.Stub mCallback = new ILoginCallback.Stub() {
		public void onLogin(int result) throws RemoteException {
			if (loginTimeOut != null) {
				loginTimeOut.notifyLogin(result);
			}
		}
	};

	public ReLoginController(Context screen) {
		// The context is cast to Activity, so passing any other Context throws ClassCastException.
		this.activity = (Activity) screen;
	}

	/**
	 * 绑定服务
	 */
	public void initialize(boolean isDialog) {
		// Read when login builds the handler, so a later initialize call affects only later
		// logins.
		this.isDialog = isDialog;
		Intent i = new Intent(activity, CommunicationService.class);
		activity.bindService(i, mServiceConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * 释放绑定服务
	 */
	public void destroy() {
		try {
			// Skipped when the service never connected, since the reference is still null then.
			if (iCommunicationService != null) {
				iCommunicationService.unregisterLoginCallback(mCallback);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		activity.unbindService(mServiceConnection);
	}

	/**
	 * 重新登录
	 */
	public void login() {
		String username = ECloudApp.i().getLoginInfo().getLoginName();
		String password = ECloudApp.i().getLoginInfo().getLoginPassword();
		// The dialog can't be cancelled by the user; only the handler dismisses it once a code
		// arrives.
		progressDialog = ProgressDialog.show(activity, null, activity.getResources().getString(R.string.logining), false, false);
		loginHandler = new LoginHandler(progressDialog, activity, isDialog);
		// Each call replaces the handler and worker, and the callback always forwards to the
		// newest worker.
		loginTimeOut = new LoginTimeOut(username, password);
		loginTimeOut.start();
	}

	/**
	 * 注销
	 */
	public void logout() {
		// Sets the logout flag before finishing every activity in the shared list.
		ECloudApp.i().setLogout(true);
		for (Activity activity : ECloudApp.activityList) {
			if (activity != null) {
				activity.finish();
			}
		}
	}

	private ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			try {
				iCommunicationService.unregisterLoginCallback(mCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			iCommunicationService = ICommunicationService.Stub.asInterface(service);
			try {
				iCommunicationService.registerLoginCallback(mCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	};

	static class LoginHandler extends Handler {
		private ProgressDialog progressDialog;
		private Activity activity;
		private boolean isDialog;

		public LoginHandler(ProgressDialog dialog, Activity activity, boolean isDialog) {
			this.progressDialog = dialog;
			this.activity = activity;
			this.isDialog = isDialog;
		}

		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			int what = msg.what;
			// Code 0 means success and shows nothing. For other codes the overload and forbidden
			// states take priority over the text looked up for the code, and both apply only while
			// the network type is not "none".
			if (what != 0) {
				if (ECloudApp.i().isServerOverload() && !(NetworkUtil.isNetworkAvailable().equals("none"))) {
					Toast.makeText(activity, activity.getResources().getString(R.string.server_overload_hint), Toast.LENGTH_SHORT).show();
				} else if (ECloudApp.i().isForbidden() && !(NetworkUtil.isNetworkAvailable().equals("none"))) {
					Toast.makeText(ECloudApp.i(), ECloudApp.i().getResources().getString(R.string.forbidden_notify_title), Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(activity, Result.ResultMessage.get(what), Toast.LENGTH_SHORT).show();
				}
			}
			// When isDialog is set, the activity closes whatever the result was.
			if (isDialog) {
				activity.finish();
			}
		}
	}

	private class LoginTimeOut extends Thread {
		private final String username;
		private final String password;
		private Vector<Integer> notifier = new Vector<Integer>();

		public LoginTimeOut(String username, String password) {
			this.username = username;
			this.password = password;
		}

		public void run() {
			boolean loginFlag = false;
			try {
				// Stays false when the call throws RemoteException, which leads to code 9 below.
				loginFlag = iCommunicationService.login(username, password);
			} catch (RemoteException e1) {
				e1.printStackTrace();
			}
			if (loginFlag) {
				synchronized (notifier) {
					try {
						// Waits at most 35000 ms (35 s) for notifyLogin, unless its result is
						// already queued. The queue is checked after the wait rather than
						// trusting the wakeup alone.
						if (notifier.isEmpty()) {
							notifier.wait(35000);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (notifier.isEmpty()) {
						loginHandler.sendEmptyMessage(1); // 登录超时
					} else {
						// Takes the oldest queued result; this worker reads only one.
						int result = notifier.remove(0);
						loginHandler.sendEmptyMessage(result);
					}
				}
			} else {
				// The service call failed or returned false, so no callback is awaited and code 9
				// goes straight to the handler.
				loginHandler.sendEmptyMessage(9);
			}
		}

		/**
		 * 接收登陆结果，并叫醒超时线程。
		 */
		public void notifyLogin(int result) {
			// Adding under the lock before notify lets a result that arrives before the worker
			// starts waiting still be seen by its isEmpty check.
			synchronized (notifier) {
				notifier.add(result);
				notifier.notify();
			}
		}
	}
}
