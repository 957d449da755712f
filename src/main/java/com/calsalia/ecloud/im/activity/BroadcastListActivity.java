/*
 * Shows the user's broadcast chat threads read from BroadcastDAO, and each row opens
 * BroadcastChatActivity with its chat id and recipients. loadBroadcastChat rebuilds the list on
 * creation, on every resume, and whenever a ContentObserver on BroadcastChat.CONTENT_URI fires;
 * the observer relays the change through a main-thread Handler. A long press offers mark-as-read
 * or delete, and the new-broadcast button runs a contact picker whose result starts a fresh chat.
 * The observer is registered in onCreate and unregistered in onDestroy.
 */
package com.calsalia.ecloud.im.activity;

import android.content.Intent;
import android.database.ContentObserver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.calsalia.ecloud.BaseActivity;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.im.activity.adapter.BroadcastConversationAdapter;
import com.calsalia.ecloud.im.data.BroadcastChat;
import com.calsalia.ecloud.model.BroadcastChatModel;
import com.calsalia.ecloud.store.BroadcastDAO;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：新群发消息管理界面
 */
public class BroadcastListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener,View.OnClickListener {

	public static final String TAG = "BroadcastListActivity";

	/**
	 * Context-menu item ids; onMenuItemSelected branches on these same values.
	 */
	private static final int RESET_READ = 0;

	private static final int DELETE_CAHT = 1;

	private BroadcastDAO broadcastDAO;

	private TextView detailText;// 详细信息

	private ListView broadcastView;
	private Button newBroadcastBtn;

	private BroadcastConversationAdapter		conversationAdapter;
	/**
	 * Shared with the adapter; each load clears and refills this instance instead of replacing it.
	 */
	private ArrayList<BroadcastChatModel> listData = new ArrayList<BroadcastChatModel>();;
	private BroadcastReplyListener broadcastReplyListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_my_broadcast);

		initHeaderView();

		initBroadcastListView();
		loadBroadcastChat();
		broadcastReplyListener = new BroadcastReplyListener(broadcastReplyHandler);
		// The second argument, true, makes the observer watch descendant URIs too, so any change
		// under the broadcast chat URI triggers a reload.
		getContentResolver().registerContentObserver(BroadcastChat.CONTENT_URI, true, broadcastReplyListener);

	}

	@Override
	public void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, so the first display loads twice. Each load
		// replaces the contents of listData, so rows are not duplicated.
		loadBroadcastChat();
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		getContentResolver().unregisterContentObserver(broadcastReplyListener);
	}

	private void initHeaderView() {
		initHeader();
		setTopTitle(getResources().getString(R.string.yhwy_title));
		hiddenFunctionButton();
	}

	private void initBroadcastListView() {

		broadcastDAO = BroadcastDAO.getInstance();
		detailText = (TextView)findViewById(R.id.detail_tv);
		newBroadcastBtn = (Button)findViewById(R.id.new_broadcast_btn);
		newBroadcastBtn.setOnClickListener(this);
		broadcastView = (ListView) findViewById(R.id.lv_broadcast);
		conversationAdapter =  new BroadcastConversationAdapter(this, listData);
		broadcastView.setAdapter(conversationAdapter);
		broadcastView.setOnItemClickListener(this);
		registerForContextMenu(broadcastView);

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Clearing first leaves only the two entries below, whatever the superclass added.
		menu.clear();
		menu.add(0, RESET_READ, 0, getResources().getString(R.string.setRead));
		menu.add(0, DELETE_CAHT, 1, getResources().getString(R.string.delete_lable));
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		int item_id = item.getItemId();
		BroadcastChatModel model = listData.get(info.position);
		if (item_id == RESET_READ) {
			// Resets the stored unread count and mirrors it on the in-memory model, so the row
			// updates without a reload.
			broadcastDAO.resetUnReadCount(model.getChatid());
			model.setReplyCount(0);
		} else if(item_id == DELETE_CAHT) {
			broadcastDAO.deleteBroadcastList(model.getChatid());

			listData.remove(model);
		}
		conversationAdapter.notifyDataSetChanged();

		return super.onContextItemSelected(item);
	}



	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


		BroadcastChatModel model = listData.get(position);
		Intent intent = new Intent(this,BroadcastChatActivity.class);
		intent.putExtra("chatid", model.getChatid());
		intent.putExtra("data", model.getSendUsers());
		startActivity(intent);
	}

	@Override
	protected String getTAG() {
		return TAG;
	}


	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.new_broadcast_btn) {
			Intent intent = new Intent(this,ContactSelectActivity.class);
			// Request code 0; onActivityResult checks only the result code.
			intent.putExtra("origin", 4);
			startActivityForResult(intent, 0);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// 用户选择抄送人界面
		switch (resultCode) {

			case RESULT_OK:
				Intent broadcastintent = new Intent(this,BroadcastChatActivity.class);
				broadcastintent.putExtra("data", intent.getStringExtra("data"));
				startActivity(broadcastintent);
				break;
		}

	}

	private void loadBroadcastChat() {

		new AsyncTask<Void, Void, List<BroadcastChatModel>>() {
			@Override
			protected List<BroadcastChatModel> doInBackground(Void... params) {
				ArrayList<BroadcastChatModel> list  = new ArrayList<BroadcastChatModel>();

				// Fills a fresh list on the background thread using the inherited userid, so
				// listData is touched only in onPostExecute on the UI thread.
				broadcastDAO.loadBroadcastChat(userid, list);
				return list;

			}

			@Override
			protected void onPostExecute(List<BroadcastChatModel> result) {
				listData.clear();
				listData.addAll(result);
				conversationAdapter.notifyDataSetChanged();
				// The detail text shows only when there are no chats.
				if(result.size()>0){
					detailText.setVisibility(View.GONE);
				} else {
					detailText.setVisibility(View.VISIBLE);
				}

			}
		}.execute();

	}


	/**
	 * Because the observer is built with the handler, onChange already runs on that handler's
	 * thread. It still posts message 0, and handleMessage reloads without reading the message.
	 */
	private final class BroadcastReplyListener extends ContentObserver {

		private android.os.Handler handler;

		public BroadcastReplyListener(android.os.Handler handle) {
			super(handle);
			this.handler = handle;
		}

		@Override
		public void onChange(boolean selfChange) {
			handler.sendEmptyMessage(0);

		}
	}

	/**
	 * Created during activity construction on the main thread, so reloads start their AsyncTask
	 * from the UI thread.
	 */
	private final Handler broadcastReplyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			loadBroadcastChat();
		}
	};

}
