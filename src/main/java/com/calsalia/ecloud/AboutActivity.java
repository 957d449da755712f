/*
 * Shows the About screen and checks for a newer app version. On opening, the screen marks an
 * upgrade as available when the app object already knows of one. Failing that, it shows only the
 * badge when the stored "newVersion" flag is set. Tapping the update row either opens
 * UpgradeActivity directly or runs a version check on the thread pool. That check saves the
 * server's version and download address in preferences and reports the outcome to UpgradeHandler
 * on the main thread, which hides the progress bar and updates the flag, the labels and
 * hasUpgradeVersion.
 */
package com.calsalia.ecloud;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calsalia.ecloud.communication.impl.ECloudMessengerFactory;
import com.calsalia.ecloud.utils.DBLog;
import com.calsalia.threadpool.ThreadPoolManager;

public class AboutActivity extends BaseActivity implements OnClickListener {
	public static final String TAG = "AboutActivity";
	private SharedPreferences settings;
	private LinearLayout updateLayout;
	private ProgressBar checkingbar;
	private TextView tvUpdateName, tvUpgradeVersion, tvUpgraderIcon;
	private UpgradeHandler upgradeHandler;
	private ECloudMessengerFactory messengerFactory;
	private SharedPreferences sp;
	private boolean hasUpgradeVersion;// 是否有升级版本
	private Editor editor ;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		sp = getSharedPreferences(getResources().getString(R.string.packagename),0);
		editor = sp.edit();
		this.initHeader();
		this.hiddenFunctionButton();
		this.setTopTitle(R.string.login_label_about);
		
		this.initView();
	}

	private void initView() {
		tvUpgradeVersion = (TextView)findViewById(R.id.tvUpgradeVersion);
		tvUpgraderIcon = (TextView)findViewById(R.id.tvUpgraderIcon);
		tvUpdateName = (TextView)findViewById(R.id.update_name);
		checkingbar = (ProgressBar) findViewById(R.id.checkingbar);
		updateLayout = (LinearLayout) findViewById(R.id.update_layout);
		updateLayout.setOnClickListener(this);
		String verson = this.getResources().getString(R.string.show_version);
		// settings and sp refer to the same preferences file; upgrade() writes through settings,
		// so initView must run before any check starts.
		settings = getSharedPreferences(this.getResources().getString(R.string.packagename), 0);
		// The server version saved by the last check, falling back to the show_version string when
		// no check has saved one yet.
		String upgradeVersion = settings.getString("version", verson);
		SharedPreferences sp = this.getSharedPreferences( this.getResources().getString(R.string.packagename),0);
		if (app.isHasUpgrade()) {//要升级
			tvUpgradeVersion.setText(upgradeVersion);
			tvUpgraderIcon.setVisibility(View.VISIBLE);
			tvUpdateName.setText(R.string.version_hint);
			hasUpgradeVersion = true;
		}else if(sp.getBoolean("newVersion", false)){
			tvUpgraderIcon.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// True after a positive check or when the app already knows of an upgrade, so later taps
		// skip the network and go straight to the upgrade screen.
		if(hasUpgradeVersion){
			Intent i = new Intent(AboutActivity.this, UpgradeActivity.class);
			this.startActivity(i);
		}else{
			checkingbar.setVisibility(View.VISIBLE);
			// Created here on the main thread so its messages are handled there, where the views
			// may be touched.
			upgradeHandler = new UpgradeHandler();
			this.upgrade();
		}
		
	}

	@Override
	protected String getTAG() {
		return TAG;
	}

	private void upgrade() {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// 检测版本
				messengerFactory = ECloudMessengerFactory.getInstance();
				String version = ECloudApp.i().getCurrentVersion();
				// The local version must have at least three dot-separated numeric parts; these
				// are parsed before the try block.
				String[] servers = version.split("\\.");
				int local1 = Integer.valueOf(servers[0]);
				int local2 = Integer.valueOf(servers[1]);
				int local3 = Integer.valueOf(servers[2]);
				// 获取服务器上的版本信息

				String currentVer = messengerFactory.getUpgradeVer();
				// A null reply, or one with fewer than three parts, throws here; it is logged and
				// the handler is told so the progress bar is hidden.
				try {
					String[] serverVersions = currentVer.split("\\.");
					int serverVersion1 = Integer.valueOf(serverVersions[0]);
					int serverVersion2 = Integer.valueOf(serverVersions[1]);
					int serverVersion3 = Integer.valueOf(serverVersions[2]);

					// 记录版本号和更新地址
					Editor editor = settings.edit();
					editor.putString("version", messengerFactory.getUpgradeVer());
					editor.putString("upgradeurl",messengerFactory.getUpgradeUrl());
					editor.commit();

					// 判断是否有新版本
					if (local1 < serverVersion1) {
						upgradeHandler.sendEmptyMessage(1);
					} else {
						if (local1 == serverVersion1 && local2 < serverVersion2) {
							upgradeHandler.sendEmptyMessage(1);
						} else {
							if (local1 == serverVersion1 && local2 == serverVersion2 && local3 < serverVersion3) {
								upgradeHandler.sendEmptyMessage(1);
							} else {
								upgradeHandler.sendEmptyMessage(0);
							}
						}
					}
				} catch (Exception e) {
					DBLog.writeLoseMesage("AboutActivity版本获取失败");
					upgradeHandler.sendEmptyMessage(2);
				}
			}
		};
		ThreadPoolManager.getInstance().execute(runnable);
	}

	private class UpgradeHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Message 2 (failed check) only hides the bar; 0 clears the flag and shows a toast; 1
			// sets the flag and opens the upgrade screen.
			checkingbar.setVisibility(View.GONE);
			switch (msg.what) {
			case 0:
				editor.putBoolean("newVersion", false).commit();
				Toast.makeText(AboutActivity.this, R.string.new_version,Toast.LENGTH_SHORT)
					.show();
				break;
			case 1:
				editor.putBoolean("newVersion", true).commit();
				Intent intent = new Intent(AboutActivity.this, UpgradeActivity.class);
				startActivity(intent);
				tvUpgradeVersion.setText(ECloudMessengerFactory.getInstance().getUpgradeVer());
				tvUpgraderIcon.setVisibility(View.VISIBLE);
				tvUpdateName.setText(R.string.version_hint);
				hasUpgradeVersion = true;
			}
		}
	}
}
