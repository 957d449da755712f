package com.calsalia.ecloud.controller;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.Toast;

import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.UpgradeActivity;
import com.calsalia.ecloud.communication.NetworkUtil;
import com.calsalia.ecloud.communication.Result;
import com.calsalia.ecloud.communication.impl.ECloudMessengerFactory;
import com.calsalia.ecloud.im.fragment.MainFragmentActivity;
import com.calsalia.ecloud.model.LoginInfo;
import com.calsalia.ecloud.service.CommunicationService;
import com.calsalia.ecloud.service.aidl.ICommunicationService;
import com.calsalia.ecloud.service.aidl.ILoginCallback;
import com.calsalia.ecloud.store.OrganizationDAO;
import com.calsalia.ecloud.ui.LoginScreen;

import java.util.Vector;

/**
 * Log-in of LoginActivity: asks the master server for the IM server, sends the login through
 * CommunicationService and waits for its ILoginCallback. On success the login is stored and the
 * main screen replaces the login screen; a failure is shown on the login screen.
 */
public class LoginController {
	/** what of the handler message when the server demands an upgrade before login */
	private static final int LOGIN_UPGRADE = -1;

	private final Activity activity;
	private final LoginScreen screen;
	private ICommunicationService iCommunicationService;
	private ProgressDialog progressDialog;
	private LoginHandler loginHandler;
	private LoginTimeOut loginTimeOut;

	/**
	 * Runs on the service's thread. The service also replaces a login screen that is still shown
	 * after a successful login; this controller does that itself, so the flag is cleared here,
	 * before the service checks it.
	 */
	private ILoginCallback.Stub mCallback = new ILoginCallback.Stub() {
		public void onLogin(int result) throws RemoteException {
			if (loginTimeOut != null && loginTimeOut.isAlive()) {
				if (result == 0) {
					ECloudApp.i().SetIsLoginActivity(false);
				}
				loginTimeOut.notifyLogin(result);
			}
		}
	};

	public LoginController(Context context, LoginScreen screen) {
		this.activity = (Activity) context;
		this.screen = screen;
	}

	/**
	 * Shows the last login and binds the service.
	 */
	public void initialize() {
		LoginInfo info = ECloudApp.i().getLoginInfo();
		if (!TextUtils.isEmpty(info.getLoginName())) {
			screen.setUsername(info.getLoginName());
			screen.setSavePassword(info.getSaveFlag() == 1);
			if (info.getSaveFlag() != 1) {
				screen.setPassword("");
			}
		}
		Intent i = new Intent(activity, CommunicationService.class);
		activity.bindService(i, mServiceConnection, Context.BIND_AUTO_CREATE);
	}

	public void onDestroy() {
		try {
			if (iCommunicationService != null) {
				iCommunicationService.unregisterLoginCallback(mCallback);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		activity.unbindService(mServiceConnection);
	}

	/**
	 * 登录
	 */
	public void signup() {
		String username = screen.getUsername().trim();
		String password = screen.getPassword();
		if (TextUtils.isEmpty(username)) {
			Toast.makeText(activity, R.string.login_username_empty, Toast.LENGTH_SHORT).show();
			screen.setUserNameEditFocus();
			return;
		}
		if (TextUtils.isEmpty(password)) {
			Toast.makeText(activity, R.string.login_password_empty, Toast.LENGTH_SHORT).show();
			screen.setPasswordEditFocus();
			return;
		}
		if (NetworkUtil.isNetworkAvailable().equals("none")) {
			Toast.makeText(activity, R.string.no_internet_hint, Toast.LENGTH_SHORT).show();
			return;
		}
		// The service and its reconnects log in with these.
		LoginInfo info = ECloudApp.i().getLoginInfo();
		info.setLoginName(username);
		info.setLoginPassword(password);
		info.setSaveFlag(screen.isSavePassword() ? 1 : 0);

		progressDialog = ProgressDialog.show(activity, null,
				activity.getResources().getString(R.string.logining), false, false);
		loginHandler = new LoginHandler();
		loginTimeOut = new LoginTimeOut(username, password, info.getSaveFlag() == 1);
		loginTimeOut.start();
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

	private class LoginHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			int what = msg.what;
			if (what == 0) {
				LoginTimeOut login = (LoginTimeOut) msg.obj;
				LoginInfo info = ECloudApp.i().getLoginInfo();
				// The service reloads the stored login into LoginInfo, so the entered one is set
				// again and stored for the next start and the next login screen.
				info.setLoginName(login.username);
				info.setLoginPassword(login.password);
				info.setSaveFlag(login.savePassword ? 1 : 0);
				OrganizationDAO.getInstance().SaveLoginInfo(info.getUserid(), info.getUsercode(),
						info.getCompanyid(), login.username, login.password, login.savePassword);
				activity.startActivity(new Intent(activity, MainFragmentActivity.class));
				activity.finish();
			} else if (what == LOGIN_UPGRADE) {
				activity.startActivity(new Intent(activity, UpgradeActivity.class));
			} else {
				if (ECloudApp.i().isServerOverload() && !(NetworkUtil.isNetworkAvailable().equals("none"))) {
					Toast.makeText(activity, R.string.server_overload_hint, Toast.LENGTH_SHORT).show();
				} else if (ECloudApp.i().isForbidden() && !(NetworkUtil.isNetworkAvailable().equals("none"))) {
					Toast.makeText(activity, R.string.forbidden_notify_title, Toast.LENGTH_SHORT).show();
				} else {
					String text = Result.ResultMessage.get(what);
					Toast.makeText(activity, text == null ? Result.ResultMessage.get(Result.RESULT_UNKNOWN) : text,
							Toast.LENGTH_SHORT).show();
				}
				if (what == Result.RESULT_INVALIDUSER) {
					screen.setUserNameEditFocus();
				} else {
					screen.setPasswordEditFocus();
				}
			}
		}
	}

	private class LoginTimeOut extends Thread {
		private final String username;
		private final String password;
		private final boolean savePassword;
		private Vector<Integer> notifier = new Vector<Integer>();

		public LoginTimeOut(String username, String password, boolean savePassword) {
			this.username = username;
			this.password = password;
			this.savePassword = savePassword;
		}

		public void run() {
			// The master server names the IM server; CommunicationService.login connects to the
			// address stored here, as reconnectIfNecessary stores it.
			ECloudMessengerFactory factory = ECloudMessengerFactory.getInstance();
			factory.setUser(username);
			if (!factory.initService(activity)) {
				send(Result.RESULT_NETWORK);
				return;
			}
			SharedPreferences.Editor editor = activity.getSharedPreferences(
					activity.getResources().getString(R.string.packagename), 0).edit();
			editor.putString("serviceip", factory.getServiceip());
			editor.putInt("serviceport", factory.getServiceport());
			editor.putString("version", factory.getUpgradeVer());
			editor.putString("upgradeurl", factory.getUpgradeUrl());
			editor.commit();
			if (ECloudApp.i().isNeedUpgrade()) {
				send(LOGIN_UPGRADE);
				return;
			}
			boolean loginFlag = false;
			try {
				if (iCommunicationService != null) {
					loginFlag = iCommunicationService.login(username, password);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			if (!loginFlag) {
				send(Result.RESULT_NETWORK);
				return;
			}
			synchronized (notifier) {
				try {
					if (notifier.isEmpty()) {
						notifier.wait(35000);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Nothing within 35 s counts as a timeout.
				send(notifier.isEmpty() ? Result.RESULT_REQTIMEOUT : notifier.remove(0));
			}
		}

		private void send(int what) {
			loginHandler.sendMessage(loginHandler.obtainMessage(what, this));
		}

		public void notifyLogin(int result) {
			synchronized (notifier) {
				notifier.add(result);
				notifier.notify();
			}
		}
	}
}
