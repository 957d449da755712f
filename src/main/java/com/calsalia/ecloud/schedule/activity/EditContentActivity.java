/*
 * Lets the user edit a schedule's text. It opens with the "content" extra already filled in and
 * the keyboard raised. When the header's right button action (call) runs, it returns the edited
 * text under the same "content" key with RESULT_OK. Going back only hides the keyboard, so no
 * result is set.
 */
package com.calsalia.ecloud.schedule.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.calsalia.ecloud.BaseActivity;
import com.calsalia.ecloud.R;

/**
 * 日程安排编辑内容页面
 */
public class EditContentActivity extends BaseActivity {

	public static final String TAG = "EditContentActivity";
	private EditText contentText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedule_content_edit);
		initView();
		showSoftInput();
	}

	private void initView() {
		initHeader();
		setTopTitle(getResources().getString(R.string.add_schedule));
		setBackButtonText(getResources().getString(R.string.cancel));
		setTitleRightButtonSrc(R.drawable.btn_chack_n);
		contentText = (EditText) findViewById(R.id.content_et);
		String content = getIntent().getStringExtra("content");
		contentText.setText(content);
		// A null or empty extra leaves the field blank. Otherwise the cursor goes to the end; for
		// example, "abc" puts it at 3.
		if(!TextUtils.isEmpty(content) && content.length() > 0){
			contentText.setSelection(content.length());
		}
	}
	
	/**
	 * The text is returned even when it is empty. The keyboard is hidden before finish() so it is
	 * gone when the screen closes.
	 */
	@Override
	protected void call() {
		hideSoftInput(contentText);
		Intent intent = new Intent();
		intent.putExtra("content", contentText.getText().toString());
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
	
	@Override
	protected void back() {
		super.back();
		hideSoftInput(contentText);
	}

	@Override
	protected String getTAG() {
		return TAG;
	}
	
	/**
	 * 打开键盘
	 */
	private void showSoftInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// This toggles the keyboard rather than forcing it open: 0 is passed as the show flags and
		// HIDE_NOT_ALWAYS as the hide flags, so if the keyboard is already up, this call hides it.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 隐藏键盘
	 */
	private void hideSoftInput(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the edit field's window token, so it closes the keyboard attached to this screen's
		// window.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
