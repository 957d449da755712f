/*
 * Offers two ways to browse local files: the phone entry opens FilePhoneActivity and the SD entry
 * opens SDActivity. Neither screen is started for a result.
 */
package com.calsalia.ecloud.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.calsalia.ecloud.BaseActivity;
import com.calsalia.ecloud.R;

public class LocalFileActivity extends BaseActivity implements
		View.OnClickListener {

	private LinearLayout phone_file;
	private LinearLayout sd_file;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_local_activity);
		init();
	}

	/**
	 * Wires both entries to onClick, then sets up the header and gives it a fixed title rather
	 * than a resource string.
	 */
	private void init() {
		phone_file = (LinearLayout) findViewById(R.id.phone_file);
		sd_file = (LinearLayout) findViewById(R.id.sd_file);
		phone_file.setOnClickListener(this);
		sd_file.setOnClickListener(this);
		initHeader();
		setTopTitle("本机文件");
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.phone_file) {
			// 选择本机文件
			Intent intent = new Intent(this, FilePhoneActivity.class);
			startActivity(intent);

		} else if (v.getId() == R.id.sd_file) {
			// 查看外设文件

			Intent intent = new Intent(this, SDActivity.class);
			startActivity(intent);

		}
	}

	@Override
	protected String getTAG() {
		return null;
	}

}
