/*
 * Lets the user pick one of three chat backgrounds or none, stored through the app's config info.
 * On open, only the tick of the saved choice is shown; an empty value ticks the first one. Tapping
 * a ticked image clears the choice to "", and tapping another ticks only that one and saves its
 * name. Leaving by the header back button or the back key sets result -1 (RESULT_OK) before
 * finishing.
 */
package com.calsalia.ecloud;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class ChatBgSelectActivity extends BaseActivity implements View.OnClickListener{

	public static final String TAG = "ChatSettingActivity";
	private FrameLayout frameLayout;
	private FrameLayout frameLayout1;
	private FrameLayout frameLayout2;
	private ImageView default_chat_bg;
	private ImageView default_chat_bg1;
	private ImageView default_chat_bg2;
	private ImageView select_flag;
	private ImageView select_flag1;
	private ImageView select_flag2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_bg_select);
		initHeader();
		hiddenFunctionButton();
		setTopTitle(getResources().getString(R.string.wanxin_setting_chat_bg));
		initView();
	}

	private void initView() {
		frameLayout = (FrameLayout)findViewById(R.id.frameLayout);
		frameLayout1 = (FrameLayout)findViewById(R.id.frameLayout1);
		frameLayout2 = (FrameLayout)findViewById(R.id.frameLayout2);
		default_chat_bg = (ImageView)findViewById(R.id.default_chat_bg);
		default_chat_bg1 = (ImageView)findViewById(R.id.default_chat_bg1);
		default_chat_bg2 = (ImageView)findViewById(R.id.default_chat_bg2);
		select_flag = (ImageView)findViewById(R.id.select);
		select_flag1 = (ImageView)findViewById(R.id.select1);
		select_flag2 = (ImageView)findViewById(R.id.select2);
		default_chat_bg.setOnClickListener(this);
		default_chat_bg1.setOnClickListener(this);
		default_chat_bg2.setOnClickListener(this);

		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		int width = (int)(metrics.widthPixels);
		int height = (int)(metrics.heightPixels);

		// 4 is View.INVISIBLE and 0 is View.VISIBLE; all ticks start hidden.
		select_flag.setVisibility(4);
		select_flag1.setVisibility(4);
		select_flag2.setVisibility(4);

		String bg = app.getConfigInfo().getBackground();
		// An empty background ticks the first image, the same as "chat_bg_default".
		if(bg.equals("chat_bg_default")||bg.equals("")) select_flag.setVisibility(0);
		else if(bg.equals("chat_bg_default1")) select_flag1.setVisibility(0);
		else if(bg.equals("chat_bg_default2"))select_flag2.setVisibility(0);
	}

	@Override
	protected String getTAG() {
		return TAG;
	}

	@Override
	protected void back() {
		Intent intent = new Intent(this,ChatSettingActivity.class);
		// -1 equals Activity.RESULT_OK; the intent names ChatSettingActivity but carries no
		// extras.
		this.setResult(-1, intent);
		super.back();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			Intent intent = new Intent(this,ChatSettingActivity.class);
			this.setResult(-1, intent);
			// Calls BaseActivity.back directly, which finishes; returning true keeps the system
			// from also handling the key.
			super.back();
			flag = true;
		}else{
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.default_chat_bg){
			// Example: with background "" the first tick is visible, so tapping it hides the tick
			// and saves "" again; tapping it once more ticks it and saves "chat_bg_default".
			if(select_flag.getVisibility() == 0){
				select_flag.setVisibility(4);
				app.getConfigInfo().setBackground("");
			}
			else{
				select_flag1.setVisibility(4);
				select_flag2.setVisibility(4);
				select_flag.setVisibility(0);
				app.getConfigInfo().setBackground("chat_bg_default");
			}
		}
		else if(id == R.id.default_chat_bg1){
			if(select_flag1.getVisibility() == 0){
				select_flag1.setVisibility(4);
				app.getConfigInfo().setBackground("");
			}
			else{
				select_flag.setVisibility(4);
				select_flag2.setVisibility(4);
				select_flag1.setVisibility(0);
				app.getConfigInfo().setBackground("chat_bg_default1");
			}
		}
		else if(id == R.id.default_chat_bg2){
			if(select_flag2.getVisibility() == 0){
				select_flag2.setVisibility(4);
				app.getConfigInfo().setBackground("");
			}
			else{
				select_flag.setVisibility(4);
				select_flag1.setVisibility(4);
				select_flag2.setVisibility(0);
				app.getConfigInfo().setBackground("chat_bg_default2");
			}
		}
	}

}
