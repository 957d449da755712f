/*
 * Confirms sending a recorded audio clip: send returns RESULT_OK with the launching intent so the
 * caller gets its own extras back; cancel just finishes.
 */
package com.calsalia.ecloud.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.calsalia.ecloud.R;

public class ChatAudioSendDialog extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.im_chat_sendaudio_dialog);
	}
	
	public void cancel_click(View v)
	{
		this.finish();
	}
	
	public void send_click(View v)
	{
		Intent intent = getIntent();
		this.setResult(Activity.RESULT_OK, intent);
		this.finish();
	}
}
