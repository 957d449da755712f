/*
 * Settings screen that links to other setting pages and keeps several toggles in the preferences
 * file named by R.string.packagename. Most toggles write their preference as soon as they are
 * clicked. Message sync is the exception: the chosen value is kept in syncValue, sent through
 * MoreController.setSync, and stored or rolled back only when setMessageSyncMode reports the
 * result. Every click is ignored while ECloudApp.i().isLoginAndWait is true. The exit dialog ends
 * the session by finishing every activity in ECloudApp.activityList.
 */
package com.calsalia.ecloud;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.calsalia.ecloud.controller.MoreController;
import com.calsalia.ecloud.im.activity.BroadcastActivity;
import com.calsalia.ecloud.im.activity.ChatRecordActivity;
import com.calsalia.ecloud.store.ChatDAO;
import com.calsalia.ecloud.ui.MoreScreen;

public class SettingActivityNew extends BaseActivity implements
		MoreScreen, View.OnClickListener {
	/**
	 * The dialog id passed to showDialog and matched in onCreateDialog.
	 */
	private static final int APP_EXIT = 1;
	private SharedPreferences mPrefs;
	private ToggleButton mTB_Boot ;
	private ToggleButton mTB_Sync_Smg ;
	private ToggleButton mTBshowIco;
	private ToggleButton mTB_Phone_Music ;
	private ToggleButton mTB_Phone_Shake ;
	private ToggleButton mTB_Audio_incall ;

	private RelativeLayout chatRecordLayout,broadCastLayout;
	private LinearLayout aboutLayout,commonLayout,messageLayout;
	private RelativeLayout notifyLayout;
	private View view;
	private ChatDAO chatDAO;
	private TextView tvNewbroadcast;
	private ImageView ivBroadcast;
	private MoreController moreController;
	/**
	 * Holds "1" or "0" from the latest sync toggle click; setMessageSyncMode reads it to know what
	 * was requested.
	 */
	private String syncValue;
	private TextView quitButton;
	private TextView tvUpgrader;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_settings_activity);
		
		chatRecordLayout = (RelativeLayout) findViewById(R.id.setting_chat_record);
		broadCastLayout = (RelativeLayout)findViewById(R.id.broadcastLayout);
		aboutLayout = (LinearLayout) findViewById(R.id.about_layout);
		commonLayout = (LinearLayout) findViewById(R.id.common_layout);
		
		notifyLayout = (RelativeLayout) findViewById(R.id.notify_layout);
		messageLayout = (LinearLayout) findViewById(R.id.message_layout);
		quitButton = (TextView) findViewById(R.id.quitButton);
		quitButton.setOnClickListener(this);
		commonLayout.setOnClickListener(this);
		notifyLayout.setOnClickListener(this);
		messageLayout.setOnClickListener(this);
		aboutLayout.setOnClickListener(this);
		chatRecordLayout.setOnClickListener(this);
		broadCastLayout.setOnClickListener(this);
		
		initView();
		initListener();
		SharedPreferences settings = getSharedPreferences(getResources().getString(R.string.packagename),MODE_PRIVATE);
		// The upgrade label is shown if the stored "newVersion" flag is set or if the app reports
		// an upgrade; the second check can only turn it on.
		if(settings.getBoolean("newVersion", false) ){
			tvUpgrader.setVisibility(View.VISIBLE);
		}else{
			tvUpgrader.setVisibility(View.GONE);
		}
		if (app.isHasUpgrade()) {
			tvUpgrader.setVisibility(View.VISIBLE);
		}
	}



	private void initView() {
		initHeader();
		hiddenFunctionButton();
		setTopTitle(R.string.main_lable_more);
		mTB_Boot = (ToggleButton) findViewById(R.id.tb_setting_boot);
		mTB_Sync_Smg = (ToggleButton) findViewById(R.id.tb_setting_sync_msg);
		mTB_Phone_Music = (ToggleButton) findViewById(R.id.tb_setting_phone_music);
		mTB_Phone_Shake = (ToggleButton) findViewById(R.id.tb_setting_phone_shake);
		mTB_Audio_incall = (ToggleButton) findViewById(R.id.tb_setting_audio_incall);
		mTBshowIco = (ToggleButton) findViewById(R.id.tb_setting_show_ico);
		tvNewbroadcast = (TextView)findViewById(R.id.tvNewbroadcast);
		ivBroadcast = (ImageView)findViewById(R.id.ivBroadcast);
		tvUpgrader = (TextView)findViewById(R.id.tvUpgrader);
		chatDAO = ChatDAO.getInstance();
		
		// The MoreController is created here and released in onDestroy, which unregisters its
		// receiver before destroying it.
		moreController = new MoreController(this, this, true);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		moreController.unRegisterReceiver();
		moreController.destroy();
	}
	
	private void initListener() {	
		mTB_Boot.setOnClickListener(this);
		mTB_Sync_Smg.setOnClickListener(this);
		mTB_Phone_Music.setOnClickListener(this);
		mTB_Phone_Shake.setOnClickListener(this);
		mTB_Audio_incall.setOnClickListener(this);
		mTBshowIco.setOnClickListener(this);
		
		// Mode 0 is MODE_PRIVATE, so this opens the same preferences file that onCreate reads.
		mPrefs = getSharedPreferences(getResources().getString(R.string.packagename), 0);
		boolean playbytang = mPrefs.getBoolean("playbytang", true);
		boolean playbyshake = mPrefs.getBoolean("playbyshake", true);
		boolean boot = mPrefs.getBoolean("boot", true);
		boolean audioIncall = mPrefs.getBoolean("audioincall", false);
		boolean showIcon = mPrefs.getBoolean("showIcon", true);
		// The sync setting is kept per user under a key made of the user id followed by
		// "syncvalue" (user 42 gives "42syncvalue"); only the value 1 checks the toggle.
		int syncValue = mPrefs.getInt(String.valueOf(userid)+"syncvalue", 0);
		if (syncValue==1) {			
			mTB_Sync_Smg.setChecked(true);
		}else{
			mTB_Sync_Smg.setChecked(false);
		}
		mTBshowIco.setChecked(showIcon);
		
		mTB_Boot.setChecked(boot);
		mTB_Phone_Music.setChecked(playbytang);
		mTB_Phone_Shake.setChecked(playbyshake);
		mTB_Audio_incall.setChecked(audioIncall);
	}

	@Override
	public void onResume(){
		super.onResume();
		// The broadcast badge is refreshed on each resume, but not while login is still pending;
		// the text badge replaces the icon when at least one broadcast is new.
		if (!ECloudApp.i().isLoginAndWait) {
			int count = chatDAO.getNewBroadcastCount(app.getLoginInfo().getUserid());
			if (count>0) {
				tvNewbroadcast.setVisibility(View.VISIBLE);
				ivBroadcast.setVisibility(View.GONE);
			} else {
				tvNewbroadcast.setVisibility(View.GONE);
				ivBroadcast.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// While login is pending, all clicks on this screen, including quit, are ignored.
		if (!ECloudApp.i().isLoginAndWait) {
			switch (v.getId()) {
			case R.id.setting_chat_record:
				starteCloudActivity(ChatRecordActivity.class);
				break;
			case R.id.broadcastLayout:
				starteCloudActivity(BroadcastActivity.class);
				break;
			case R.id.about_layout:
				starteCloudActivity(AboutActivity.class);
				break;	
			case R.id.common_layout:
				starteCloudActivity(CommonActivity.class);
				break;
			case R.id.notify_layout:
				break;
			case R.id.message_layout:
				starteCloudActivity(MessageRemindActivity.class);
				break;
			case R.id.tb_setting_boot:
				ToggleButton tb_Boot = (ToggleButton)v;
				if(tb_Boot.isChecked()){
					mPrefs.edit().putBoolean("boot", true).commit();
				}else {
					mPrefs.edit().putBoolean("boot", false).commit();
				}
				break;
		
			case R.id.tb_setting_sync_msg:
				ToggleButton tb_sync_smg = (ToggleButton)v;
				if (tb_sync_smg.isChecked()) {
					syncValue = "1";
					// The preference is not written here; setMessageSyncMode stores it only after
					// the controller reports success.
					moreController.setSync("1");
				}else {
					syncValue = "0";
					moreController.setSync("0");
				}
				break;
				
			case R.id.tb_setting_phone_music:
				ToggleButton tb_phone_music = (ToggleButton)v;
				if(tb_phone_music.isChecked()){
					mPrefs.edit().putBoolean("playbytang", true).commit();
				}else {
					mPrefs.edit().putBoolean("playbytang", false).commit();
				}
				break;
				
				
			case R.id.tb_setting_phone_shake:
				ToggleButton tb_phone_shake = (ToggleButton)v;
				if(tb_phone_shake.isChecked()){
					mPrefs.edit().putBoolean("playbyshake", true).commit();
				}else {
					mPrefs.edit().putBoolean("playbyshake", false).commit();
				}
				
				break;
				
				
			case R.id.tb_setting_audio_incall:
				ToggleButton tb_audio_incall = (ToggleButton)v;
				if(tb_audio_incall.isChecked()){
					mPrefs.edit().putBoolean("audioincall", true).commit();
				}else {
					mPrefs.edit().putBoolean("audioincall", false).commit();
				}
				break;
			case R.id.tb_setting_show_ico:
				ToggleButton tb_showIco = (ToggleButton)v;
				if(tb_showIco.isChecked()){
					mPrefs.edit().putBoolean("showIcon", true).commit();
				}else {
					mPrefs.edit().putBoolean("showIcon", false).commit();
				}
				break;
			}
			
			
			// Quit is checked outside the switch, so it still only runs when login is not pending.
			if (v.getId()==R.id.quitButton) {
				Log.d("quitbutton", "===================================");
				showDialog(APP_EXIT);
			}
		}
	}
	
	@Override
	public Object getUiScreen() {
		return this;
	}

	@Override
	public void setMessageSyncMode(int result) {
		// A result of 0 stores the requested value and keeps the toggle in its new state. Any
		// other result moves the toggle back to its state before the click (a failed request to
		// turn sync on unchecks it again) and leaves the stored value unchanged.
		if (result==0) {
			if (syncValue.equals("1") ) {
				mPrefs.edit().putInt(String.valueOf(userid)+"syncvalue", 1).commit();
				mTB_Sync_Smg.setChecked(true);
			}else if (syncValue.equals("0")) {
				mPrefs.edit().putInt(String.valueOf(userid)+"syncvalue", 0).commit();
				mTB_Sync_Smg.setChecked(false);
			}
		}else {
			if (syncValue.equals("1") ) {
				mTB_Sync_Smg.setChecked(false);
			}else if (syncValue.equals("0")) {
				mTB_Sync_Smg.setChecked(true);
			}
		}
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (id) {
		case APP_EXIT:
			builder.setTitle(getResources().getString(R.string.exit));
			builder.setMessage(getResources().getString(R.string.exit_hint));
			builder.setPositiveButton(getResources().getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Clears the department name and resets the "started" flag before the
							// other activities are closed.
							ECloudApp.i().getLoginInfo().setDeptName("");
							 SharedPreferences settings = getSharedPreferences(getResources().getString(R.string.packagename), 0);
				             settings.edit().putBoolean("started", false).commit();
								int i = 0; 
								 // The logout flag is set inside the loop, once for each listed
								 // activity, so with an empty list it is never set and only this
								 // activity finishes.
								 while (i < ECloudApp.activityList.size()) {
									 ECloudApp.i().setLogout(true);//进行退出的动作执行标记
									 ECloudApp.activityList.get(i).finish();
									 i =i+1;
								 }
							 finish();
						}
					});
			builder.setNegativeButton(getResources().getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			break;
		}
		return builder.create();
	}
	/**
	 * Shows the upgrade label on request, as onCreate does when an upgrade is known.
	 */
	public void showUpgrade(){		
			tvUpgrader.setVisibility(View.VISIBLE);		
	}

	public void exit_app(View view) {
		
	}

	@Override
	protected String getTAG() {
		return null;
	}
}
