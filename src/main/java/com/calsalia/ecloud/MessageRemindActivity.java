/*
 * Settings screen with four notification switches, stored as booleans under the keys playbytang,
 * playbyshake, conversationremind and broadcastremind in a private SharedPreferences file named by
 * the packagename string. onCreate opens the preferences before initView and initListener, because
 * initListener reads them to set each toggle. Clicks write the new state with commit, except while
 * ECloudApp.isLoginAndWait is set.
 */
package com.calsalia.ecloud;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ToggleButton;

/**
 * 消息提醒
 * 
 */
public class MessageRemindActivity extends BaseActivity implements
		View.OnClickListener {
	@Override
	protected String getTAG() {
		return null;
	}

	private ToggleButton mTB_Message_Remind;
	private ToggleButton mTB_Phone_Music;
	private ToggleButton mTB_Phone_Shake;
	private ToggleButton mTB_Broadcast_Remind;
	private SharedPreferences mPrefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_message_remind_activity);
		mPrefs = getSharedPreferences(getResources().getString(
				R.string.packagename), MODE_PRIVATE);
		initView();
		initListener();
	}

	private void initView() {
		initHeader();
		mTB_Broadcast_Remind = (ToggleButton) findViewById(R.id.tb_setting_broadcast_remind);
		mTB_Message_Remind = (ToggleButton) findViewById(R.id.tb_setting_conversation_remind);
		mTB_Phone_Music = (ToggleButton) findViewById(R.id.tb_setting_phone_music);
		mTB_Phone_Shake = (ToggleButton) findViewById(R.id.tb_setting_phone_shake);
	}

	@Override
	protected void initHeader() {
		super.initHeader();
		setTopTitle("消息提醒");
		hiddenBackButton();
		backimage.setVisibility(View.VISIBLE);
	}

	private void initListener() {
		mTB_Broadcast_Remind.setOnClickListener(this);
		mTB_Message_Remind.setOnClickListener(this);
		mTB_Phone_Music.setOnClickListener(this);
		mTB_Phone_Shake.setOnClickListener(this);

		// A missing key defaults to true, so every switch starts on until it is first changed.
		boolean playbytang = mPrefs.getBoolean("playbytang", true);
		boolean playbyshake = mPrefs.getBoolean("playbyshake", true);
		boolean conversationremind = mPrefs.getBoolean(
				"conversationremind", true);
		boolean broadcastremind = mPrefs.getBoolean("broadcastremind",
				true);

		mTB_Broadcast_Remind.setChecked(broadcastremind);
		mTB_Phone_Music.setChecked(playbytang);
		mTB_Phone_Shake.setChecked(playbyshake);
		mTB_Message_Remind.setChecked(conversationremind);
	}

	@Override
	public void onClick(View v) {
		// While isLoginAndWait is true, no preference is written and the toggle is flipped back
		// to its stored state.
		if (ECloudApp.i().isLoginAndWait == false) {
			switch (v.getId()) {
			// Each case stores the toggle's checked state after the click under its key; commit
			// writes synchronously before returning.
			case R.id.tb_setting_phone_music:
				ToggleButton tb_setting_phone_music = (ToggleButton) v;
				if (tb_setting_phone_music.isChecked()) {
					mPrefs.edit().putBoolean("playbytang", true)
							.commit();
				} else {
					mPrefs.edit().putBoolean("playbytang", false)
							.commit();
				}
				break;
			case R.id.tb_setting_phone_shake:
				ToggleButton tb_setting_phone_shake = (ToggleButton) v;
				if (tb_setting_phone_shake.isChecked()) {
					mPrefs.edit().putBoolean("playbyshake", true)
							.commit();
				} else {
					mPrefs.edit().putBoolean("playbyshake", false)
							.commit();
				}
				break;
			case R.id.tb_setting_conversation_remind:
				ToggleButton tb_setting_conversation_remind = (ToggleButton) v;
				if (tb_setting_conversation_remind.isChecked()) {
					mPrefs.edit()
							.putBoolean("conversationremind", true)
							.commit();
				} else {
					mPrefs.edit()
							.putBoolean("conversationremind", false)
							.commit();
				}
				break;
			case R.id.tb_setting_broadcast_remind:
				ToggleButton tb_setting_broadcast_remind = (ToggleButton) v;
				if (tb_setting_broadcast_remind.isChecked()) {
					mPrefs.edit().putBoolean("broadcastremind", true)
							.commit();
				} else {
					mPrefs.edit().putBoolean("broadcastremind", false)
							.commit();
				}
				break;

			default:
				break;
			}
		} else if (v instanceof ToggleButton) {
			((ToggleButton) v).toggle();
		}
	}
}
