/*
 * Reads a ShareModel from the "shareModel" intent extra and prefills an editable text box from it.
 * On call() it posts the box's text as a Weibo status through StatusesAPI, using the token
 * AccessTokenKeeper saved. Success shows a toast and closes the screen; failure shows a toast and
 * stays, so the user can send again.
 */
package com.calsalia.ecloud.ec.share.sinaapi;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.calsalia.ecloud.BaseActivity;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.ec.share.ShareModel;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.legacy.StatusesAPI;

/**
 * 未安装微博客户端时，用保存的Token把分享内容作为一条微博发出；发送前可编辑文字
 */
public class SinaWeiboShareActivity extends BaseActivity {
	private static final String TAG = "SinaWeiboShareActivity";
	private EditText contentEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sina_weibo_share);
		initHeader();
		setTopTitle(R.string.share);
		hiddenFunctionButton();
		setFunctionText("发送");
		contentEdit = (EditText) findViewById(R.id.weibo_share_content);
		ShareModel shareModel = (ShareModel) getIntent().getSerializableExtra("shareModel");
		if (shareModel != null) {
			// Title, text and URL are joined with spaces and empty parts are skipped: title "A",
			// empty text and URL "u" give "A u". trim drops the trailing space left when the URL
			// is empty.
			StringBuilder text = new StringBuilder();
			if (!TextUtils.isEmpty(shareModel.getTitle())) {
				text.append(shareModel.getTitle()).append(' ');
			}
			if (!TextUtils.isEmpty(shareModel.getText())) {
				text.append(shareModel.getText()).append(' ');
			}
			if (!TextUtils.isEmpty(shareModel.getUrl())) {
				text.append(shareModel.getUrl());
			}
			contentEdit.setText(text.toString().trim());
		}
	}

	@Override
	protected void call() {
		String content = contentEdit.getText().toString();
		// Empty text sends nothing and gives no feedback.
		if (TextUtils.isEmpty(content)) {
			return;
		}
		new StatusesAPI(AccessTokenKeeper.readAccessToken(this)).update(content, null, null, new RequestListener() {
			@Override
			public void onComplete(String response) {
				// Results are moved to the UI thread with runOnUiThread before the code shows a
				// toast or finishes.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(SinaWeiboShareActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
						finish();
					}
				});
			}

			@Override
			public void onWeiboException(final WeiboException e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(SinaWeiboShareActivity.this, "分享失败!", Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
	}

	@Override
	protected String getTAG() {
		return TAG;
	}
}
