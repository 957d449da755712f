/*
 * Login screen that serves as the LoginScreen for a LoginController. The controller is built in
 * onCreate and reads and writes the username, password and save-password fields through the
 * getters and setters here. It is told to sign up once the sign-in button is clicked and both
 * storage permissions are granted. The activity can also offer an app upgrade: the version and
 * download URL come from the launching intent, and the confirm dialog starts DownloadFileAsycTask,
 * which saves the APK, checks its signing certificates against this app's own and hands it to the
 * package installer. While alive the activity registers itself on ECloudApp, and it clears that
 * flag in onDestroy.
 */
package com.calsalia.ecloud;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.calsalia.ecloud.controller.LoginController;
import com.calsalia.ecloud.service.CommunicationService;
import com.calsalia.ecloud.ui.LoginScreen;
import com.calsalia.ecloud.ui.PermissionListener;
import com.calsalia.ecloud.utils.FileHelper;
import com.calsalia.ecloud.utils.PermissionsUtil;
import com.calsalia.ecloud.utils.SharedPreferenceUtil;
import com.calsalia.ecloud.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;

public class LoginActivity extends Activity implements LoginScreen,
		View.OnClickListener {

	private LoginController controller;
	private EditText username_edit;
	private EditText password_edit;
	private Button signin_button;
	private CheckBox savepwd;
	private LinearLayout mPassword_all_btn;
	private ImageView mPasswordShow;
	private View relContent;
	private View llLoginRoot;
	/**
	 * Dialog ids for showDialog and onCreateDialog; accepting the UPDATE_VER_CONFIRM dialog leads
	 * on to the DOWNLOAD_FILE progress dialog.
	 */
	private static final int UPDATE_VER_CONFIRM = 3;
	private static final int DOWNLOAD_FILE = 4;
	/**
	 * Upgrade version, notes text and APK URL used by the upgrade dialogs and the download task;
	 * the version and URL are read from the launch intent in onCreate.
	 */
	private String upgradeInfo;
	private String upgradeVer;
	private String upgradeUrl;
	private boolean ignoreUpgrade = false;

	/**
	 * Assigned when the DOWNLOAD_FILE dialog is created; the download task updates and dismisses
	 * it, so that dialog must be shown before the task starts.
	 */
	private ProgressDialog progressDialog;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_top);
		llLoginRoot = findViewById(R.id.ll_login_root);
		// A touch anywhere on the root closes the soft keyboard; returning false leaves the touch
		// unconsumed so child views still get it.
		llLoginRoot.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Utils.closeKeyboard(LoginActivity.this);
				return false;
			}
		});
		signin_button = ((Button) findViewById(R.id.signin_button));
		signin_button.setOnClickListener(this);

		username_edit = ((EditText) findViewById(R.id.username_edit));

		password_edit = ((EditText) findViewById(R.id.password_edit));

		// Save-password starts checked, and the password field is prefilled from the stored login
		// info.
		savepwd = (CheckBox) findViewById(R.id.savepwd);
		savepwd.setChecked(true);
		password_edit.setText(ECloudApp.i().getLoginInfo().getLoginPassword());
		// 点击显示明文密码
		mPasswordShow = (ImageView) findViewById(R.id.login_password_show_btn);// 密码明文按钮
		mPassword_all_btn = (LinearLayout) findViewById(R.id.login_click_show_all);// 密码明文隐藏扩大点击区域范围
		// The persisted password_show_tag preference picks plain-text display (true) or masked
		// display (false or absent) at start.
		if (SharedPreferenceUtil.getBoolean(LoginActivity.this,
				"password_show_tag")) {
			password_edit
					.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
			mPasswordShow.setBackgroundResource(R.drawable.ic_logins_show);
		} else {
			password_edit
					.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
			mPasswordShow.setBackgroundResource(R.drawable.ic_logins_hide);
		}
		mPassword_all_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap flips the stored preference and the transformation together, so the
				// next launch opens in the same mode; setSelection puts the cursor back at the end
				// of the re-rendered text.
				if (SharedPreferenceUtil.getBoolean(LoginActivity.this,
						"password_show_tag")) {
					SharedPreferenceUtil.saveBoolean(LoginActivity.this,
							"password_show_tag", false);
					password_edit
							.setTransformationMethod(PasswordTransformationMethod
									.getInstance());
					password_edit.setSelection(password_edit.getText()
							.length());
					mPasswordShow
							.setBackgroundResource(R.drawable.ic_logins_show);
				} else {
					SharedPreferenceUtil.saveBoolean(LoginActivity.this,
							"password_show_tag", true);
					password_edit
							.setTransformationMethod(HideReturnsTransformationMethod
									.getInstance());
					mPasswordShow
							.setBackgroundResource(R.drawable.ic_logins_hide);
					password_edit.setSelection(password_edit.getText()
							.length());
				}
			}
		});
		Intent intent = getIntent();
		this.upgradeVer = intent.getStringExtra("upgradever");
		// 下载地址
		this.upgradeUrl = intent.getStringExtra("upgradeurl");

		// The controller gets this activity both as its context and as the screen it drives;
		// initialize runs only after every view field is assigned.
		controller = new LoginController(this, this);
		controller.initialize();

		// Application-wide markers for the login screen; the flag is reset in onDestroy.
		ECloudApp.i().SetIsLoginActivity(true);
		ECloudApp.i().loginActivity = this;
	}

	/**
	 * 防止登陆键被弹出的键盘遮挡。只需要把window
	 * root的可见高度和登陆键比较即可。如果登陆键在可见区域之上，就移动显示区域。
	 */
	@SuppressWarnings("unused")
	private void keepLoginBtnNotOver(final View root, final View subView) {
		ViewTreeObserver vto = root.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				Rect r = new Rect();
				root.getWindowVisibleDisplayFrame(r);
				// Height hidden below the visible frame, e.g. a 1920 px root view with frame
				// bottom 1100 gives 820; more than 200 is taken to mean the keyboard is open.
				int invisibleHeight = root.getRootView().getHeight() - r.bottom;

				if (invisibleHeight > 200) {
					// 键盘弹出了
					int move = invisibleHeight
							- (root.getHeight() - subView.getHeight())
							- Utils.getNavigationBarHeight(root.getContext());
					// The move is the hidden height minus the space outside subView minus the
					// navigation bar, e.g. 820 - (1800 - 1500) - 120 = 400 scrolls up by 400 px; a
					// result of zero or less leaves the scroll unchanged.
					if (move > 0) {
						root.scrollTo(0, move);
					}
				} else {
					// 键盘关闭了。
					root.scrollTo(0, 0);
				}
			}
		});
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = null;
		Dialog dialog = null;
		switch (id) {
		// The upgrade prompt cannot be cancelled. Upgrade shows the progress dialog before
		// starting the task, so progressDialog is already set when progress arrives. Cancel closes
		// the activity.
		case UPDATE_VER_CONFIRM:
			builder = new AlertDialog.Builder(LoginActivity.this);
			builder.setCancelable(false);
			builder.setTitle(
					getResources().getString(R.string.feixin) + upgradeVer)
					.setMessage(
							getResources()
									.getString(R.string.upgrade_hint)
									+ upgradeInfo)
					.setPositiveButton(
							getResources().getString(R.string.upgrade),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									showDialog(DOWNLOAD_FILE);
									DownloadFileAsycTask download = new DownloadFileAsycTask();
									download.execute();
									dialog.dismiss();
								}
							})
					.setNegativeButton(
							getResources().getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									finish();
								}
							});
			dialog = builder.create();
			break;
		// Determinate 0-100 horizontal progress dialog; its reference is kept in progressDialog
		// for the download task.
		case DOWNLOAD_FILE:

			dialog = new ProgressDialog(this);
			((ProgressDialog) dialog).setTitle("Ver:" + upgradeVer);
			((ProgressDialog) dialog).setMessage(getResources().getString(
					R.string.downing_new_version));
			((ProgressDialog) dialog).setIndeterminate(false);
			((ProgressDialog) dialog).setCancelable(false);
			((ProgressDialog) dialog).setMax(100);
			((ProgressDialog) dialog)
					.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

			progressDialog = ((ProgressDialog) dialog);
			break;
		default:
			break;
		}

		// Ids other than the two handled cases return null.
		return dialog;

	}

	@Override
	public Object getUiScreen() {
		return this;
	}

	@Override
	public String getUsername() {
		return this.username_edit.getText().toString();
	}

	@Override
	public String getPassword() {
		return this.password_edit.getText().toString();
	}

	@Override
	public void setUserNameEditFocus() {
		username_edit.requestFocus();
	}

	@Override
	public void setPasswordEditFocus() {
		password_edit.requestFocus();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the controller and clears the login-activity flag set in onCreate.
		controller.onDestroy();
		ECloudApp.i().SetIsLoginActivity(false);
	}

	@Override
	public void setUsername(String username) {
		this.username_edit.setText(username);
		// Puts the cursor at the end of the new text.
		this.username_edit.setSelection(username.length());
	}

	@Override
	public boolean isSavePassword() {
		return this.savepwd.isChecked();
	}

	@Override
	public void setSavePassword(boolean isSave) {
		this.savepwd.setChecked(isSave);

	}

	@Override
	public void setPassword(String password) {
		this.password_edit.setText(password);

	}

	@Override
	public void onClick(View v) {
		// Only the sign-in button is registered with this listener; the keyboard is hidden before
		// the login flow starts.
		hideInputMethod();
		requestWRsdCardPermission();
	}

	private void hideInputMethod() {
		InputMethodManager immgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		immgr.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
				0);
	}

	/**
	 * 申请读写SD卡权限
	 */
	private void requestWRsdCardPermission() {
		PermissionsUtil.TipInfo tipInfo = new PermissionsUtil.TipInfo("注意:",
				"我就是想操作你的存储卡", "拒绝", "打开权限");
		String[] permissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE };
		// Login runs at once when both storage permissions are already granted. Otherwise it runs
		// only from the granted callback, and a denial just shows a toast without signing in.
		boolean isPermission = PermissionsUtil.allPermissionGranted(this,
				permissions);
		if (isPermission) {
			// 登录操作
			controller.signup();
		} else {
			PermissionListener listener = new PermissionListener() {
				@Override
				public void permissionGranted(@NonNull String[] permission) {
					controller.signup();
				}

				@Override
				public void permissionDenied(@NonNull String[] permission) {
					Toast.makeText(
							LoginActivity.this,
							R.string.permission_operation_external_hint,
							Toast.LENGTH_SHORT).show();
				}
			};
			PermissionsUtil.requestPermission(this, listener, permissions,
					false, tipInfo);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back sends the STOP action to CommunicationService before finishing, and the key is
		// reported as handled so the default back handling does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent ServIntent = new Intent(LoginActivity.this,
					CommunicationService.class);
			ServIntent
					.setAction("com.wanda.ecloud.communication.STOP");
			this.startService(ServIntent);
			finish();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * Fetches the upgrade notes with a 3 s connect and 2 s read timeout. Each line is prefixed
	 * with CRLF, and the whole text is prefixed with the update_content string. A non-200 response
	 * gives an empty string; an exception returns the lines read so far, without the prefix.
	 */
	private String getUpgradeInfo() {
		String result = "";
		try {
			URL url = new URL("http://updates.example/android.txt");
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(3000);
			conn.setReadTimeout(2000);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.connect();
			if (conn.getResponseCode() == 200) {
				InputStream in = conn.getInputStream();
				BufferedReader br = new BufferedReader(
						new InputStreamReader(in));
				String line = "";
				while ((line = br.readLine()) != null) {
					result += "\r\n" + line;
				}
				br.close();
				in.close();
				result = getResources().getString(R.string.update_content)
						+ result;
				return result;
			} else {
				return "";
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Returns true only when the archive parses, carries at least one signature and its signature
	 * array equals the installed app's element by element, order included; a parse failure or a
	 * missing own package gives false.
	 */
	private boolean isSignedWithOwnKey(File apkFile) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(
				apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0) {
			return false;
		}
		try {
			PackageInfo own = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			return own.signatures != null
					&& Arrays.equals(own.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Downloads the upgrade APK off the UI thread; a result of 0 means a verified APK was saved,
	 * and 1 means any failure.
	 */
	private final class DownloadFileAsycTask extends
			AsyncTask<Void, Integer, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			try {
				URL url = new URL(upgradeUrl);
				Log.e("LoginActivity", "upgradeUrl---" + upgradeUrl);
				URLConnection connction = url.openConnection();
				connction.connect();
				int lenghtOfFile = connction.getContentLength();
				InputStream input = new BufferedInputStream(
						connction.getInputStream());

				// The APK is written to ecloud.apk under FileHelper.ecloud_root, replacing any
				// earlier download there.
				File file = new File(FileHelper.ecloud_root);
				if (!file.exists()) {
					file.mkdirs();
				}
				OutputStream output = new FileOutputStream(new File(
						FileHelper.ecloud_root + "ecloud.apk"));
				try {
					byte data[] = new byte[1024];
					long total = 0;
					int count;
					while ((count = input.read(data)) != -1) {
						total += count;
						// Percent from the bytes read so far, e.g. 512 of 2048 gives 25; a content
						// length of zero throws, and the catch returns 1.
						publishProgress((int) (total * 100 / lenghtOfFile));
						output.write(data, 0, count);
					}
					output.flush();
				} finally {
					output.close();
					input.close();
				}
				// A file whose certificates differ from this app's is reported as a failure and is
				// never opened.
				if (!isSignedWithOwnKey(new File(FileHelper.ecloud_root
						+ "ecloud.apk"))) {
					return 1;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				return 1;
			}
			return 0;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			progressDialog.setProgress(values[0]);
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Removing the dialog makes a later DOWNLOAD_FILE request build a fresh one.
			progressDialog.dismiss();
			removeDialog(DOWNLOAD_FILE);
			if (result == 1) {
				Toast.makeText(
						LoginActivity.this,
						getResources().getString(R.string.download_fail),
						Toast.LENGTH_SHORT).show();
			} else {
				// Hands the saved APK to the system installer through a file URI and closes the
				// login screen.
				File apkFile = new File(FileHelper.ecloud_root + "ecloud.apk");
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(apkFile),
						"application/vnd.android.package-archive");
				startActivity(intent);
				finish();
			}

		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page-tracking start and resume calls, paired with the end and pause calls in onPause.
		MobclickAgent.onPageStart("SplashScreen"); // 统计页面
		MobclickAgent.onResume(this); // 友盟统计
		ECloudApp.i().setOptVersion("");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(this); // 友盟统计
	}

}
