/*
 * Chat screen for one platform account, identified by the "pid" extra. On create, it loads the
 * stored history through PlatformChatController on a background task and fills listData, which the
 * adapter shows. Typed text goes out through the controller. New messages come back through
 * notifyDataChanged, which appends them on the UI thread. Long-pressing a message offers delete,
 * share and, for non-news messages, forward. Share builds a ShareModel from the message, and for
 * news it uses the attachment index kept in position. The controller is destroyed with the
 * activity.
 */
package com.calsalia.ecloud.ec.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.calsalia.ecloud.BaseActivity;
import com.calsalia.ecloud.ChatSettingActivity;
import com.calsalia.ecloud.ImageViewActivity;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.controller.PlatformChatController;
import com.calsalia.ecloud.ec.activity.adapter.PlatformChatAdapter;
import com.calsalia.ecloud.ec.model.ChatAttachment;
import com.calsalia.ecloud.ec.model.PlatformChat;
import com.calsalia.ecloud.ec.share.EcloudShare;
import com.calsalia.ecloud.ec.share.ShareModel;
import com.calsalia.ecloud.im.activity.ForwardActivity;
import com.calsalia.ecloud.im.data.Chat;
import com.calsalia.ecloud.ui.PlatformChatScreen;

import java.util.ArrayList;
import java.util.List;

public class PlatformChatActivity extends BaseActivity implements
		PlatformChatScreen, View.OnClickListener {

	public static final String TAG = "PlatformChatActivity";

	/* 上下文菜单标识 */
	private static final int DELETE = 1;
	/**
	 * Menu item ids checked in onMenuItemSelected. The order values 1 to 3 set the menu order:
	 * delete, forward, share.
	 */
	private static final int FORWARDING = 2;
	private static final int SHARE = 3;

	private PlatformChatController platformChatController;
	private ListView chatListView;
	private PlatformChatAdapter chatListAdapter;
	private List<PlatformChat> listData;
	private ProgressBar contentLoadBar;
	private EditText messageEdit;
	private Button sendButton;
	private int pid;
	private String subject;
	private String desc;
	private String imagePath;
	private EcloudShare share;
	/**
	 * Index of a news attachment, taken from the tag of the view passed to onCreateContextMenu and
	 * used later by the SHARE branch. It falls back to 0 when that view has no tag.
	 */
	private int position=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_chat);
		initHeader();

		initChatView();
		initChatDate();
	}

	@Override
	protected void call() {
		// Passes the four values read in initChatDate on to ServiceCodeInfo.
		Intent intent = new Intent(PlatformChatActivity.this,
				ServiceCodeInfo.class);
		intent.putExtra("pid", pid);
		intent.putExtra("subject", subject);
		intent.putExtra("desc", desc);
		intent.putExtra("imagePath", imagePath);
		startActivity(intent);
	}

	private void initChatView() {
		this.setTitleRightButtonSrc(R.drawable.title_btn_contact_normal);
		contentLoadBar = (ProgressBar) this
				.findViewById(R.id.chat_content_load_bar);
		sendButton = (Button) this.findViewById(R.id.send_button);
		messageEdit = (EditText) this.findViewById(R.id.etChatMsg);
		sendButton.setOnClickListener(this);
		listData = new ArrayList<PlatformChat>();
		chatListView = (ListView) findViewById(R.id.listview);
		// The adapter shares the listData reference, so every change to the list is followed by
		// notifyDataSetChanged.
		chatListAdapter = new PlatformChatAdapter(this, listData, chatListView);
		chatListView.setAdapter(chatListAdapter);

		registerForContextMenu(chatListView);

		chatListView.setBackgroundDrawable(ChatSettingActivity
				.getChatBackground());
	}

	private void initChatDate() {
		Intent intent = getIntent();
		// pid falls back to 0 when the extra is missing. The three string extras are null when
		// absent.
		pid = intent.getIntExtra("pid", 0);
		subject = intent.getStringExtra("subject");
		desc = intent.getStringExtra("desc");
		imagePath = intent.getStringExtra("imagePath");

		platformChatController = new PlatformChatController(this, this);
		// init must run before loadChatDate, sendTextMessage or deleteMessage use the controller.
		platformChatController.init(pid, userid);
		AsyncTask<Void, Void, List<PlatformChat>> task = new AsyncTask<Void, Void, List<PlatformChat>>() {

			@Override
			protected List<PlatformChat> doInBackground(Void... params) {
				return platformChatController.loadChatDate();
			}

			@Override
			protected void onPostExecute(List<PlatformChat> result) {
				// Tells observers of the chat content URI that data changed once the history has
				// loaded.
				getContentResolver().notifyChange(Chat.CONTENT_URI, null);
				// The list's contents are replaced in place rather than the reference, because the
				// adapter holds this same list. The view then scrolls to the last item.
				listData.clear();
				listData.addAll(result);
				chatListAdapter.notifyDataSetChanged();
				contentLoadBar.setVisibility(View.GONE);
				chatListView.setSelection(chatListAdapter.getCount() - 1);
			}

		};
		task.execute();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// info.position indexes listData directly, since the adapter is built on that list.
		PlatformChat itemData = listData.get(info.position);
		menu.add(0, DELETE, 1, getString(R.string.delete_lable));
		menu.add(0, SHARE, 3, getString(R.string.share));
		// News messages never get a forward entry, so FORWARDING only arrives for other types.
		if (!itemData.getMsgType().equals("news")) {
			menu.add(0, FORWARDING, 2, getString(R.string.forwarding));
		}
		Integer pos=(Integer) v.getTag();
		position=pos==null?0:pos;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Overrides the activity-wide menu callback but finishes through onContextItemSelected.
		// The actions run before that call.
		int item_id = item.getItemId();
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		PlatformChat itemData = listData.get(info.position);
		if (item_id == DELETE) {
			// The list entry is removed before the controller deletes the stored record. The
			// adapter is refreshed afterwards.
			listData.remove(info.position);
			// 删除对应消息记录
			platformChatController.deleteMessage(itemData);
			chatListAdapter.notifyDataSetChanged();
		} else if (item_id == FORWARDING) {
			// Images are forwarded through ImageViewActivity, with IMAGE_SOURCE_TAG 1 as the
			// forward flag. Text goes to ForwardActivity. Any other type does nothing here.
			if (itemData.getMsgType().equals("image")) {
				Intent intent = new Intent(this, ImageViewActivity.class);
				intent.putExtra(ImageViewActivity.IMAGE_SOURCE_TYPE,
						ImageViewActivity.IMAGE_SOURCE_FILE);
				intent.putExtra(ImageViewActivity.IMAGE_SOURCE_SOURCE,
						itemData.getContent());
				intent.putExtra(ImageViewActivity.IMAGE_SOURCE_ID,
						itemData.getId());
				intent.putExtra(ImageViewActivity.IMAGE_SOURCE_TAG,1);//转发标识
				startActivity(intent);
			} else if (itemData.getMsgType().equals("text")) {
				Intent intent = new Intent(this, ForwardActivity.class);
				intent.putExtra("contentType", itemData.getMsgType());
				intent.putExtra("value", itemData.getContent());
				startActivity(intent);
			}
		} else if (item_id == SHARE) {
			share = new EcloudShare(this);
			ShareModel model = new ShareModel();
			model.setMessageType(itemData.getMsgType());
			share.setShareParams(model);
			if (itemData.getMsgType().equals("text")) {
				model.setText(itemData.getContent());
				model.setTitle(this.getTitle().toString());
				model.setUrl(getResources().getString(R.string.app_url));
			}else if(itemData.getMsgType().equals("news")){
				List<ChatAttachment> attaches = itemData.getChatAttachs();
				ChatAttachment attach = attaches.get(position);//获取当前点击的那个位置
				model.setImageUrl(attach.getAttachurl());
				model.setText(attach.getAttachdesc());
				model.setTitle(attach.getAttachname());
				model.setUrl(attach.getAttachlink());
			}
			share.showShareWindow();
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public Object getUiScreen() {
		return this;
	}

	@Override
	public void setTitle(String title) {
		setTopTitle(title);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Closes any share window left open when the activity comes back to the front. onRestart
		// does the same.
		if(share!=null){
			share.dismiss();
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		if(share!=null){
			share.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		platformChatController.destroy();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.send_button) {
			String message = messageEdit.getText().toString();
			// Empty input is ignored. The field is cleared only after the message has been passed
			// to the controller.
			if (!TextUtils.isEmpty(message)) {
				platformChatController.sendTextMessage(message);
				messageEdit.setText("");
			}
		}
	}

	@Override
	public void notifyDataChanged(final PlatformChat model) {
		// The callback may arrive off the UI thread, so the list change and the scroll are posted
		// to it.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				listData.add(model);
				chatListAdapter.notifyDataSetChanged();
				chatListView.setSelection(chatListAdapter.getCount() - 1);
			}
		});
	}

	@Override
	protected String getTAG() {
		return TAG;
	}
}
