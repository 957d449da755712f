/*
 * Lists the group chats belonging to one platform, whose id arrives as a string "pid" extra. Rows
 * come from PlatFormDao.getPlatformGroup on a background task, loaded on every resume and on each
 * onReload from CommunicationService. The service is bound in onCreate, the callback is registered
 * on connect, and both are undone in onDestroy. A long press offers removal, which deletes the
 * chat through ChatDAO, sends change notifications and drops the row. A tap opens ChatActivity for
 * the chat.
 */
package com.calsalia.ecloud.ec.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calsalia.ecloud.BaseActivity;
import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.ec.activity.adapter.PlatformGroupAdapter;
import com.calsalia.ecloud.im.activity.ChatActivity;
import com.calsalia.ecloud.im.data.Chat;
import com.calsalia.ecloud.model.ChatModel;
import com.calsalia.ecloud.service.CommunicationService;
import com.calsalia.ecloud.service.aidl.ICommunicationService;
import com.calsalia.ecloud.service.aidl.IConversationCallback;
import com.calsalia.ecloud.store.ChatDAO;
import com.calsalia.ecloud.store.PlatFormDao;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PlatformGroupActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	public static final String TAG = "PlatformGroupActivity";

	/**
	 * Item id of the only entry this screen's context menu adds.
	 */
	private final static int REMOVE_CHAT = 0;// 删除群

	private final static int AUTO_READ = 1;// 消息免扰

	private PlatFormDao platformDAO;
	private ListView sdListView;// 扫一扫聊天数据列表
	private PlatformGroupAdapter adapter;
	private List<ChatModel> listData = new ArrayList<ChatModel>();
	/**
	 * Read with getStringExtra, so it is null when the extra is missing or is not a String.
	 */
	private String pid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.service_group);
		platformDAO = PlatFormDao.getInstance();
		
		pid = this.getIntent().getStringExtra("pid");
		initView();

		Intent i = new Intent(this, CommunicationService.class);
		this.bindService(i, mServiceConnection, Context.BIND_AUTO_CREATE);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on each resume also performs the first load after onCreate.
		initData();
	}

	private void initView() {
		initHeader();
		setTopTitle(R.string.plane_group);
		hiddenFunctionButton();

		sdListView = (ListView) findViewById(R.id.service_group_listview);
		adapter = new PlatformGroupAdapter(this, listData);
		sdListView.setAdapter(adapter);
		sdListView.setOnItemClickListener(this);
		// Long presses on rows build their menu in onCreateContextMenu.
		registerForContextMenu(sdListView);

	}

	private void initData() {
		final AsyncTask<Void, Void, List<ChatModel>> task = new AsyncTask<Void, Void, List<ChatModel>>() {

			@Override
			protected List<ChatModel> doInBackground(Void... params) {
				return platformDAO.getPlatformGroup(userid,pid);
			}

			@Override
			protected void onPostExecute(List<ChatModel> result) {
				listData.clear();
				listData.addAll(result);
				adapter.notifyDataSetChanged();
			}

		};
		task.execute();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The removal entry is added only when adapter info is present.
		if (info != null) {
			menu.add(1, REMOVE_CHAT, 0, getString(R.string.chat_remove_lable));
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// The row is looked up before the switch, so every menu item reads listData at
		// info.position.
		final ChatModel chatModel = listData.get(info.position);
		switch (item.getItemId()) {
		case REMOVE_CHAT:
			ChatDAO chatDAO = ChatDAO.getInstance();
			// Deletes the chat for this user, then notifies observers of the URI ending in "read/"
			// plus the chat id.
			chatDAO.deleteChat(chatModel.getChatid(), userid);
			getContentResolver().notifyChange(
					Uri.withAppendedPath(Chat.CONTENT_URI,
							"read/" + chatModel.getChatid()), null);
			// Below API 16, the same URI is also sent through the app's message content resolver.
			if (Build.VERSION.SDK_INT < 16) {
				ECloudApp
						.i()
						.getMessageContentResolver()
						.notifyMessageChange(
								Uri.withAppendedPath(Chat.CONTENT_URI, "read/"
										+ chatModel.getChatid()));
			}
			// Removes by object, so the row is dropped even if positions shifted.
			listData.remove(chatModel);
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
		return super.onContextItemSelected(item);
	}

	private IConversationCallback.Stub callback = new IConversationCallback.Stub() {
		@Override
		public void onChatArrived(String chatid, String content, int chattime,
				int contenttype, int groupTimespan) throws RemoteException {
		}

		@Override
		public void onUserStatusChange(final Map users) throws RemoteException {
		}

		@Override
		public void onUpdateGroupTitle(String chatid, String groupname,
				String content, int chattime, int contenttype)
				throws RemoteException {
		}

		@Override
		public void onGroupQuit(String groupid) throws RemoteException {
		}

		@Override
		public void onReload() throws RemoteException {
			// Each onReload starts a new background load of the group list.
			initData();
		}
	};
	/**
	 * Null until the service connects. onDestroy checks it before unregistering.
	 */
	private ICommunicationService iCommunicationService;

	private ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			try {
				iCommunicationService.unregisterConversation(callback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			iCommunicationService = ICommunicationService.Stub
					.asInterface(service);
			try {
				// Registering the callback lets the service trigger onReload on this screen.
				iCommunicationService.registerConversation(callback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (iCommunicationService != null) {
			try {
				iCommunicationService.unregisterConversation(callback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		this.unbindService(mServiceConnection);
		mServiceConnection = null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row's subject, chat id and chat type are all ChatActivity receives.
		ChatModel chatModel = listData.get(position);
		Intent intent = new Intent(this, ChatActivity.class);
		intent.putExtra("subject", chatModel.getSubject());
		intent.putExtra("chatid", chatModel.getChatid());
		intent.putExtra("chattype", chatModel.getChattype());
		startActivity(intent);
	}

	@Override
	protected String getTAG() {
		return TAG;
	}
}
