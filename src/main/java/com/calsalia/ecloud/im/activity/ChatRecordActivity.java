/*
 * Shows the user's chat records as a paged list with a search box. A long press opens or deletes
 * one chat, and the options menu deletes all of them. A tap opens either a web page or the chat
 * content screen. mList is the one backing list shared with ChatRecordAdapter, so each path that
 * changes it calls notifyDataSetChanged afterwards. IMChatRecordController supplies the pages and
 * paging state: loadChatRecord appends the next page in the background at start and on each bottom
 * pull, while a search edit resets paging and replaces the list on the UI thread.
 */
package com.calsalia.ecloud.im.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import com.calsalia.ecloud.BaseActivity;
import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.component.BottomRefreshListView;
import com.calsalia.ecloud.controller.IMChatRecordController;
import com.calsalia.ecloud.ec.brower.BrowserActivity;
import com.calsalia.ecloud.im.activity.adapter.ChatContentAdapter;
import com.calsalia.ecloud.im.activity.adapter.ChatRecordAdapter;
import com.calsalia.ecloud.model.ChatContentModel;
import com.calsalia.ecloud.model.ChatModel;
import com.calsalia.ecloud.store.ChatDAO;
import com.calsalia.ecloud.ui.ChatRecordScreen;
import com.calsalia.ecloud.utils.CheckUser;

import java.util.ArrayList;

import org.json.JSONObject;

public class ChatRecordActivity extends BaseActivity implements
		android.view.View.OnClickListener, AdapterView.OnItemClickListener,
		BottomRefreshListView.OnRefreshListener, ChatRecordScreen {

	public static final String TAG = "ChatRecordActivity";
	private BottomRefreshListView chatListView;
	/**
	 * Backing list handed to ChatRecordAdapter; the adapter only reflects changes after
	 * notifyDataSetChanged, and list and context-menu positions index straight into it.
	 */
	private ArrayList<ChatModel> mList = new ArrayList<ChatModel>();
	private ImageView lvClear;
	private EditText searchEditText;
	private ChatRecordAdapter listAdapter;
	private IMChatRecordController controller;
	/**
	 * Current filter text, read both by a search reload and by each later load-more so that extra
	 * pages stay filtered.
	 */
	private String searchText = "";
	private ProgressDialog progressDialog;
	/**
	 * Item ids and ordering for the long-press menu; onMenuItemSelected switches on these values.
	 */
	private static final int OPEN_CHAT = 0;
	private static final int DELETE_CAHT = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_chat_records);
		initView();
		initAdapter();
		// The controller is built after the views but before the first load, because
		// loadChatRecord and the search watcher both call it.
		controller = new IMChatRecordController(this, userid, usercode);
		loadChatRecord();
	}

	private void initView() {
		initHeader();
		setTopTitle(getResources().getString(R.string.chat_record));
		hiddenFunctionButton();
		lvClear = (ImageView) findViewById(R.id.iv_clear);
		lvClear.setOnClickListener(this);
		searchEditText = (EditText) findViewById(R.id.et_search);
		searchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String searchStr = s.toString();
				// The clear icon is shown only while the box holds text.
				if (searchStr == null || ("").equals(searchStr)) {
					lvClear.setVisibility(View.GONE);
				} else {
					lvClear.setVisibility(View.VISIBLE);
				}
				searchText = searchStr;
				// Resetting the controller's paging before loading makes a search start over
				// rather than continue from the last fetched page; this load runs on the UI thread
				// and its result replaces mList instead of extending it.
				controller.resetCurrentPage();
				mList.clear();
				mList.addAll(controller.load(searchText));
				listAdapter.notifyDataSetChanged();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void initAdapter() {
		chatListView = (BottomRefreshListView) findViewById(R.id.lv_chat_record);
		listAdapter = new ChatRecordAdapter(this, mList);
		chatListView.setListViewAdapter(listAdapter);
		chatListView.setOnItemClickListener(this);
		chatListView.setonRefreshListener(this);
		registerForContextMenu(chatListView);
	}

	private void loadChatRecord() {
		// Loads one page off the main thread; onPostExecute appends it, so repeated calls through
		// onLoadMore grow the list page by page.
		new AsyncTask<Void, Void, ArrayList<ChatModel>>() {

			@Override
			protected ArrayList<ChatModel> doInBackground(Void... params) {
				return controller.load(searchText);
			}

			@Override
			protected void onPostExecute(ArrayList<ChatModel> result) {
				mList.addAll(result);
				chatListView.setVisibility(View.GONE);
				listAdapter.notifyDataSetChanged();
				chatListView.setVisibility(View.VISIBLE);
				chatListView.onRefreshComplete();
				// The footer is built as a resource prefix, the current page, a page word, a
				// slash, the total and a pages word; for page 2 of 5 the two %d slots receive 2
				// and 5.
				chatListView.setFootUpdatedText(String
						.format(ECloudApp.i().getResources().getString(R.string.di)+ "%d"+ECloudApp.i().getResources().getString(R.string.page
								)+ "/%d"+ECloudApp.i().getResources().getString(R.string.pages),
								controller
										.getCurrentPage(),
								controller
										.getTotalPage()));

				// When the controller reports the last page, the footer view is removed.
				if (controller.isPageEnd()) {
					chatListView
							.removeFootView();
				}
			}

		}.execute();

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Clearing drops anything the base call added, so only the two entries below appear.
		menu.clear();
		menu.add(0, OPEN_CHAT, OPEN_CHAT,getString(R.string.send_message_lable));
		menu.add(0, DELETE_CAHT, DELETE_CAHT, getString(R.string.chat_delete_lable));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.chatrecord_menu, menu);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Handles both the options menu and the long-press menu; options items carry no
		// AdapterContextMenuInfo, so the list row is only looked up for items other than
		// delete-all.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		ChatModel chatModel = null;
		if (item.getItemId() != R.id.menu_delete_all) {
			chatModel = mList.get(info.position);
		}
		if (item.getItemId() == R.id.menu_delete_all) {
			deleteChat();
			return true;
		}
		switch (item.getItemId()) {
		case OPEN_CHAT:
			Intent intent = new Intent(ChatRecordActivity.this, ChatActivity.class);
			intent.putExtra("subject", chatModel.getSubject());
			intent.putExtra("chatid", chatModel.getChatid());
			intent.putExtra("chattype", chatModel.getChattype());
			startActivity(intent);
			break;
		case DELETE_CAHT:
			deleteChat(chatModel);
			break;
		}

		// Delete-all has already returned; the context items end in the base context-item
		// handling.
		return super.onContextItemSelected(item);
	}

	/**
	 * Asks for confirmation, then removes the chat through the controller and drops the same
	 * object from mList; the progress dialog is shown and dismissed inside the same click handler
	 * on the UI thread.
	 */
	private void deleteChat(final ChatModel chatModel) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.hint));
		builder.setMessage(getResources().getString(
				R.string.delete_chat_record));
		builder.setPositiveButton(getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						progressDialog = ProgressDialog.show(
								ChatRecordActivity.this,
								null,
								getResources().getString(
										R.string.deleting_chat_record), true,
								false);
						controller.deleteChat(chatModel.getChatid());
						mList.remove(chatModel);
						listAdapter.notifyDataSetChanged();
						progressDialog.dismiss();
					}
				});
		builder.setNegativeButton(getResources().getString(R.string.cancel),
				null);
		builder.show();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_clear) {
			// Setting empty text fires the TextWatcher, which hides this icon and reloads the
			// unfiltered list from a reset page.
			searchEditText.setText("");
			searchText = "";
		}
	}

	/**
	 * Same confirm-then-delete flow as the single-chat version, but empties the whole list after
	 * controller.deleteAllChat.
	 */
	private void deleteChat() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.hint));
		builder.setMessage(getResources().getString(
				R.string.deleteAllChat));
		builder.setPositiveButton(getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						progressDialog = ProgressDialog.show(
								ChatRecordActivity.this,
								null,
								getResources().getString(
										R.string.deletingAllChat), true,
								false);
						controller.deleteAllChat();
						mList.clear();
						listAdapter.notifyDataSetChanged();
						progressDialog.dismiss();
					}
				});
		builder.setNegativeButton(getResources().getString(R.string.cancel),
				null);
		builder.show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ChatModel chatModel = mList.get(position);
		// chatid must parse as a long here; chats that CheckUser.isBirthdayUser accepts open a web
		// page taken from their latest message instead of the message history.
		if(CheckUser.isBirthdayUser(Long.valueOf(chatModel.getChatid()))){
			ChatDAO.getInstance().updateMessageRead(chatModel.getChatid(), userid);
			String openUrl = null;
			// Any failure in this block, such as no stored message, content that is not JSON or a
			// missing openUrl key, falls back to the normal history screen and returns.
			try{
				ChatContentModel  model =ChatDAO.getInstance().loadLastChatContent(chatModel.getChatid(), app.getLoginInfo().getUserid());
				JSONObject jObj = new JSONObject(model.getContent());
				openUrl = jObj.getString("openUrl");
			}catch(Exception e){
				Intent recordIntent = new Intent(ChatRecordActivity.this,ChatContentRecordActivity.class);
				recordIntent.putExtra("chatid", chatModel.getChatid());
				recordIntent.putExtra("subject", chatModel.getSubject());
				recordIntent.putExtra("chattype", chatModel.getChattype());
				startActivity(recordIntent);
				return;
			}
			
			if(!TextUtils.isEmpty(openUrl)){
				// A URL with no query gets a dummy "?a" so the parameters below can always start
				// with "&"; for example /page becomes /page?a and, for a server URL,
				// /page?a&token=T&usercode=U.
				if (!openUrl.contains("?")) {
					openUrl = openUrl + "?a";
				}
				ECloudApp app = ECloudApp.i();
				String userCode = ChatDAO.getInstance().getUserCodeForUserId(app.getLoginInfo().getUserid()+"");
				SharedPreferences pref = app.getSharedPreferences(app
						.getResources().getString(R.string.packagename), Context.MODE_PRIVATE);
				// The token comes from the preferences file named by the packagename resource and
				// is empty if none was stored.
				String mToken = pref.getString("token", "");
				// Only URLs that ChatContentAdapter.isServerUrl accepts receive the token and user
				// code.
				if (ChatContentAdapter.isServerUrl(openUrl)) {
					openUrl += "&token="+mToken+"&usercode="+userCode;
				}
			}
			Intent intent = new Intent(ChatRecordActivity.this, BrowserActivity.class);
			intent.putExtra("url", openUrl);
			intent.putExtra(BrowserActivity.IS_SHOWHEAD, "1");
			startActivity(intent );
		}else{
			Intent intent = new Intent(ChatRecordActivity.this,ChatContentRecordActivity.class);
			intent.putExtra("chatid", chatModel.getChatid());
			intent.putExtra("subject", chatModel.getSubject());
			intent.putExtra("chattype", chatModel.getChattype());
			startActivity(intent);
		}
	}

	@Override
	public void onLoadMore() {
		// Called by BottomRefreshListView at the bottom; reuses the current searchText and the
		// controller's page position.
		loadChatRecord();
	}

	@Override
	public Object getUiScreen() {
		return this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected String getTAG() {
		return TAG;
	}

}
