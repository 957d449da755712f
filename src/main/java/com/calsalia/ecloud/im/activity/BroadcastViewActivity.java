/*
 * Displays one broadcast's title and content, read from ChatDAO by the id in the launching intent,
 * and cancels the app notification on creation.
 */
package com.calsalia.ecloud.im.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.calsalia.ecloud.BaseActivity;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.model.Broadcast;
import com.calsalia.ecloud.store.ChatDAO;

public class BroadcastViewActivity extends BaseActivity {

	public static final String TAG = "BroadcastViewActivity";

	private TextView broadcastTitle;
	private TextView broadcastContent;

	private long broadcastid;
	private NotificationManager mNotifMan;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.broadcast_view);
		initHeaderView();
		loadBroadcast();

		mNotifMan = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels the notification posted under the R.string.packagename id.
		mNotifMan.cancel(R.string.packagename);
	}

	@Override
	protected void onNewIntent(Intent intent) {

		super.onNewIntent(intent);
		// Stores the new intent so loadBroadcast reads the new broadcast id instead of the
		// original one.
		setIntent(intent);
		loadBroadcast();
	}

	private void initHeaderView() {

		super.initHeader();
		setTopTitle(R.string.broadcast_lable);
		hiddenFunctionButton();
	}

	private void loadBroadcast() {

		// Read as an int extra and widened to long; 0 when absent.
		this.broadcastid = getIntent().getIntExtra("broadcastid", 0);
		this.broadcastTitle = (TextView) findViewById(R.id.tv_broadcasttitle);
		this.broadcastContent = (TextView) findViewById(R.id.tv_broadcastcontent);
		ChatDAO chatDao = ChatDAO.getInstance();

		Broadcast broadcast = chatDao.getBroadcast(broadcastid);
		this.broadcastTitle.setText(broadcast.Title);
		this.broadcastContent.setText(broadcast.Content);
	}

	@Override
	protected String getTAG() {

		return TAG;
	}
}
