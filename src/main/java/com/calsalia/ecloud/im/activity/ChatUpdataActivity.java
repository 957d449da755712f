/*
 * Edits a group chat's subject, capped at 16 characters with a live count, and saves it through
 * UpdateChatController. call() backs the save button: empty input shows a prompt, unchanged input
 * just leaves, and a changed name shows a progress dialog and goes to the controller. The
 * controller answers through onUpdateFinish, which writes the new name to ChatDAO and
 * OrganizationDAO and returns it to ChatActivity. Failures come back through onError, which shows
 * the message.
 */
package com.calsalia.ecloud.im.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calsalia.ecloud.BaseActivity;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.controller.UpdateChatController;
import com.calsalia.ecloud.store.ChatDAO;
import com.calsalia.ecloud.store.OrganizationDAO;
import com.calsalia.ecloud.ui.UpdateChatScreen;

public class ChatUpdataActivity extends BaseActivity implements UpdateChatScreen{

	public static final String TAG = "ChatUpdataActivity";
	private EditText chat_name_view;
	private UpdateChatController controller;
	private String groupid;
	private String subject;
	private ProgressDialog progressDialog;
	private TextView tv_text_length;
	/**
	 * Counter format; a 5-character name shows as 5/16.
	 */
	private String textLength="%d/16";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_chat_update_name_screen);
		Intent intent = getIntent();
		groupid = intent.getStringExtra("groupid");
		subject = intent.getStringExtra("subject");
		initView();
		controller = new UpdateChatController(this, this);
		// Binds the controller to this group and user before any save can reach sendUpdateSubject.
		controller.initialize(groupid, userid);
	}

	private void initView() {
		initHeader();
		hiddenFunctionButton();
		funTextButton.setVisibility(View.VISIBLE);
		funTextButton.setTextColor(ContextCompat.getColor(this,R.color.text_title_color));
		setFunctionText(getString(R.string.language_save));
		setTopTitle((getResources().getString(R.string.chat_update_name_lable)));
		chat_name_view = (EditText) findViewById(R.id.chat_name_et);
		tv_text_length=(TextView) findViewById(R.id.tv_text_length);
		// An incoming subject over 16 characters is cut to its first 16 so it fits the counter
		// limit.
		if(!TextUtils.isEmpty(subject)&&subject.length()>16){
			subject=subject.substring(0,16);
		}
		if(!TextUtils.isEmpty(subject)){
			tv_text_length.setText(String.format(textLength, subject.length()));
		}else{
			tv_text_length.setText(String.format(textLength, 0));
		}
		// The watcher is added before setText below, so filling the field also updates the
		// counter.
		chat_name_view.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				tv_text_length.setText(String.format(textLength, s.length()));
			}
		});
		
		chat_name_view.setText(subject);
		// Puts the cursor at the end of the prefilled name.
		chat_name_view.setSelection(TextUtils.isEmpty(subject) ? 0 : subject.length());
	}
	
	@Override
	protected void call() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
        imm.hideSoftInputFromWindow(chat_name_view.getWindowToken(), 0);
		final String groupname = chat_name_view.getText().toString().trim();
		if(groupname.length()==0){
			displayToastShort("请输入群组标题");
		}else{
			// Compared with the possibly truncated subject, so a name cut to 16 characters and
			// saved as is counts as unchanged.
			if(!groupname.equals(subject)){
				progressDialog = ProgressDialog.show(this, null, getResources().getString(R.string.updateTheme), false, false);
				controller.sendUpdateSubject(groupname);
			}else{
				
				back();
			}
		}
	}

	@Override
	protected void back() {
		// The intent only carries the result back; setResult does not start ChatActivity, and
		// subject here is still the unchanged name.
		Intent intent = new Intent(getApplicationContext(),ChatActivity.class);
		intent.putExtra("subject", subject);
		setResult(RESULT_OK, intent);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
		imm.hideSoftInputFromWindow(chat_name_view.getWindowToken(), 0);
		finish();
	}

	@Override
	public Object getUiScreen() {
		return this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The controller is released after the base teardown.
		controller.destroy();
	}

	@Override
	public void onUpdateFinish(final String groupname) {
		// Local stores are updated on the calling thread first; dismissing the dialog, setting the
		// result and finishing are posted with runOnUiThread so they run on the main thread
		// whichever thread the controller calls back on.
		ChatDAO.getInstance().updateChatSubject(groupname, 0, groupid, userid);
		OrganizationDAO.getInstance().updateCommonGroupName(userid, groupid, groupname);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				Intent intent = new Intent(ChatUpdataActivity.this, ChatActivity.class);
				intent.putExtra("subject", groupname);
				setResult(RESULT_OK, intent);
				subject = chat_name_view.getText().toString().trim();
				ChatActivity.subject = groupname;
				finish();
			}
		});
	}

	@Override
	public void onError(final String errMsg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The null check covers the case where no save, and so no dialog, was started.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				Toast.makeText(ChatUpdataActivity.this, errMsg,
						Toast.LENGTH_SHORT).show();
			}
		});

	}

	@Override
	protected String getTAG() {
		return TAG;
	}

}
