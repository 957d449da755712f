/*
 * Shows the stored message history of one chat, picked by the "chatid", "subject" and "chattype"
 * intent extras, and lets the user search it, page through it, delete single messages or all of
 * them, and copy text or image paths. The controller is built with this activity as its screen and
 * loads pages on request; each page comes back through loadComplete, which packs it into a Message
 * for RefreshViewHandler, so appending rows and updating the footer happen in handleMessage.
 * listData is one list shared by the activity, the adapter and the handler, so each clear, remove
 * or addAll must be followed by notifyDataSetChanged. The list view must exist before the handler
 * is given the adapter and view, and the controller must be initialized before the first load.
 */
package com.calsalia.ecloud.im.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;

import com.calsalia.ecloud.BaseActivity;
import com.calsalia.ecloud.ChatSettingActivity;
import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.ImageViewActivity;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.component.BottomRefreshListView;
import com.calsalia.ecloud.component.BottomRefreshListView.OnRefreshListener;
import com.calsalia.ecloud.controller.IMChatContentRecordController;
import com.calsalia.ecloud.im.activity.adapter.ChatContentHistoryAdapter;
import com.calsalia.ecloud.im.video.VideoPlayerActivity;
import com.calsalia.ecloud.model.ChatContentModel;
import com.calsalia.ecloud.ui.ChatContentScreen;
import com.calsalia.ecloud.utils.SearchView;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天内容记录
 */
public class ChatContentRecordActivity extends BaseActivity implements OnRefreshListener, OnClickListener,
		ChatContentScreen {

	public static final String TAG = "ChatContentRecordActivity";
	/**
	 * Item ids for the long-press context menu; onMenuItemSelected tells them apart from the
	 * options-menu delete-all id.
	 */
	private final static int DELETE_CAHT = 0;
	private final static int COPY_CAHT = 1;
	private ChatContentHistoryAdapter listAdapter;
	/**
	 * This one instance is handed to the adapter and the handler, so it must be changed in place
	 * and never reassigned, or they would keep showing the old list.
	 */
	private List<ChatContentModel> listData = new ArrayList<ChatContentModel>();
	private BottomRefreshListView mChatListView;
	private IMChatContentRecordController controller;
	private String chatid;
	private RefreshViewHandler refreshViewHandler;
	private Drawable chatBg;
	private String subject;
	private int chattype;
	/**
	 * Current search filter; onLoadMore passes it again so later pages match the same query, and
	 * "" is the same filter the first load uses.
	 */
	private String searchText = "";
	private SearchView searchEditText;
	private ImageView lvClear;
	private ImageView ivSearchMask;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.im_chat_content);
		Intent intent = this.getIntent();
		chatid = intent.getStringExtra("chatid");
		subject = intent.getStringExtra("subject");
		chattype = intent.getIntExtra("chattype", 0);
		initHeaderView();
		initChatListView();
		controller = new IMChatContentRecordController(this, this, chatid);
		controller.initialize(userid, usercode);
		// The handler gets references to the same list, adapter and view, so initChatListView must
		// have run before these setters.
		refreshViewHandler = new RefreshViewHandler();
		refreshViewHandler.setListData(listData);
		refreshViewHandler.setAdapter(listAdapter);
		refreshViewHandler.setListView(mChatListView);
		// First load with an empty filter and mode 0; the rows arrive later through loadComplete,
		// not as a return value.
		controller.loadChatContent("", 0);
	}

	private void initHeaderView() {
		this.initHeader();
		this.setTopTitle(subject);
		// 隐藏功能按钮
		hiddenFunctionButton();
	}

	private void initChatListView() {
		mChatListView = (BottomRefreshListView) findViewById(R.id.lvChatContent);
		listAdapter = new ChatContentHistoryAdapter(this, listData, mChatListView);
		listAdapter.initChattype(chattype);
		mChatListView.setListViewAdapter(listAdapter);
		// Pulling at the bottom of the list calls this activity's onLoadMore.
		mChatListView.setonRefreshListener(this);
		// 注册
		registerForContextMenu(mChatListView);
		mChatListView.setOnItemClickListener(onChatViewItemClick);
		chatBg = ChatSettingActivity.getChatBackground();
		mChatListView.setBackgroundDrawable(chatBg);

		lvClear = (ImageView) findViewById(R.id.iv_clear_input);
		ivSearchMask = (ImageView) findViewById(R.id.ivSearchMask);
		searchEditText = (SearchView) findViewById(R.id.et_search);
		// Touching the mask hides it and the keyboard; returning true consumes the touch so it
		// does not reach the views under the mask.
		ivSearchMask.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				hiddenSearchMask();
				return true;
			}
		});
		// Returning false lets the search field still handle the touch and take focus after the
		// mask is shown.
		searchEditText.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				showSearchMask();
				return false;
			}
		});

		lvClear.setOnClickListener(this);
		// Each text change restarts the search: the list is cleared and the controller's page
		// counter reset before loading with mode 1, so rows from the previous query are not mixed
		// in. Typing "ab" therefore starts two loads, one for "a" and one for "ab"; the cleared
		// list is only redrawn when the handler appends the new page.
		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String searchStr = s.toString();
				// Empty text hides the clear button and brings the mask back; any text shows the
				// clear button and hides the mask.
				if (searchStr == null || "".equals(searchStr)) {
					lvClear.setVisibility(View.GONE);
					showSearchMask();
				} else {
					lvClear.setVisibility(View.VISIBLE);
					ivSearchMask.setVisibility(View.GONE);
				}
				listData.clear();
				controller.resetCurrentPage();
				searchText = searchStr;
				controller.loadChatContent(searchText, 1);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}

	// 长按点击事件
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Clearing first leaves only the entries added below in the menu.
		menu.clear();
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
		// The long-pressed row position is used directly as an index into listData.
		ChatContentModel model = listData.get(info.position);
		// Delete is offered for every row; copy only for content types 0, 7 and 1.
		menu.add(0, DELETE_CAHT, 1, this.getString(R.string.delete_lable));
		// 文本、类型 7 与图片消息可复制
		if (model.getContenttype() == 0
				|| model.getContenttype() == 7
				|| model.getContenttype() == 1) {
			menu.add(0, COPY_CAHT, 2, this.getResources().getString(R.string.copy));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.chatrecord_menu, menu);
		return true;
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Handles both the options menu and the context menu; options items carry no
		// AdapterContextMenuInfo, so the row model is looked up only for items other than
		// delete-all.
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
		// 长按选中的模型
		ChatContentModel chatModel = null;
		if (item.getItemId() != R.id.menu_delete_all) {
			chatModel = listData.get(info.position);
		}
		if (item.getItemId() == R.id.menu_delete_all) {
			deleteChat();
		} else {
			switch (item.getItemId()) {
			case DELETE_CAHT:
				// Deletes through the controller, then removes the same object from the shared
				// list and redraws.
				controller.deleteChatContent(chatModel);
				listData.remove(chatModel);
				listAdapter.notifyDataSetChanged();
				break;
			case COPY_CAHT:
				try {
					// From API 11 the content ClipboardManager with ClipData is used, below it
					// android.text.ClipboardManager.setText. For type 1 the attachment path is
					// copied instead of the content, with an "ecloud-copy-image:" prefix on the
					// old API.
					if (Build.VERSION.SDK_INT >= 11) {
						ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						if (chatModel.getContenttype() == 1) {
							cm.setPrimaryClip(ClipData.newPlainText("copy-image", chatModel.getAttachment()));
						} else {
							cm.setPrimaryClip(ClipData.newPlainText("Text", chatModel.getContent()));
						}
					} else {
						android.text.ClipboardManager cm = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						if (chatModel.getContenttype() == 1) {
							cm.setText("ecloud-copy-image:" + chatModel.getAttachment());
						} else {
							cm.setText(chatModel.getContent());
						}
					}
				} catch (Exception e) {
				}
				break;
			}
			// Context-menu choices return the result of super.onContextItemSelected; delete-all
			// returns true.
			return super.onContextItemSelected(item);
		}
		return true;
	}

	/**
	 * 删除聊天记录
	 */
	protected void deleteChat() {
		// Asks for confirmation first; Cancel has a null listener, so it only closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.hint));
		builder.setMessage(getResources().getString(R.string.delete_all_chat));
		builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// An indeterminate, non-cancelable progress dialog is shown and dismissed in the
				// same click handler once the controller call returns. The footer is removed
				// because an empty list has no more pages.
				progressDialog = ProgressDialog.show(ChatContentRecordActivity.this, null, getResources().getString(
						R.string.deleting_chat), true, false);
				controller.deleteAllChatContent();
				listData.clear();
				listAdapter.notifyDataSetChanged();
				mChatListView.removeFootView();
				progressDialog.dismiss();
			}
		});
		builder.setNegativeButton(getResources().getString(R.string.cancel), null);
		builder.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		controller.destroy();
	}

	@Override
	public void onLoadMore() {
		// Mode 2 with the current filter requests the next page; the handler appends it to the
		// rows already shown.
		controller.loadChatContent(searchText, 2);

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_clear_input) {
			// Setting empty text fires onTextChanged, which resets paging and reloads with no
			// filter.
			searchEditText.setText("");
			searchText = "";
		}

	}

	@Override
	public Object getUiScreen() {
		return this;
	}

	@Override
	public void loadComplete(int totalPage, int currentPage, ArrayList<ChatContentModel> resultList) {
		// Page counts travel in the Message bundle and the rows in obj; handleMessage reads them
		// back under the same keys "totalpage" and "currentpage", so both sides must keep those
		// keys in step.
		Message message = refreshViewHandler.obtainMessage();
		message.getData().putInt("totalpage", totalPage);
		message.getData().putInt("currentpage", currentPage);
		message.obj = resultList;
		refreshViewHandler.sendMessage(message);
	}

	private OnItemClickListener onChatViewItemClick = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
			// Only type 1 with an attachment opens the image viewer and only type 3 with an
			// attachment opens the video player; tapping any other row does nothing.
			ChatContentModel model = listData.get(position);
			// 单击显示图片
			if (model.getContenttype() == 1
					&& !TextUtils.isEmpty(model.getAttachment())) {
				Intent intent = new Intent(ChatContentRecordActivity.this, ImageViewActivity.class);
				intent.putExtra(ImageViewActivity.IMAGE_SOURCE_TYPE, ImageViewActivity.IMAGE_SOURCE_FILE);
				intent.putExtra(ImageViewActivity.IMAGE_SOURCE_SOURCE, model.getAttachment());
				intent.putExtra(ImageViewActivity.IMAGE_SOURCE_ID, model.getId());
				startActivity(intent);
			}

			// 播放视频
			if (model.getContenttype() == 3
					&& !TextUtils.isEmpty(model.getAttachment())) {
				Intent intent = new Intent(ChatContentRecordActivity.this, VideoPlayerActivity.class);
				intent.putExtra("videosrcpath", model.getAttachment());
				startActivity(intent);
			}
		}
	};

	@Override
	protected String getTAG() {
		return TAG;
	}

	/**
	 * 隐藏遮罩层
	 */
	private void hiddenSearchMask() {
		// requestFocus returns true when the field took focus; only then is focus cleared and the
		// keyboard hidden, while the mask is hidden either way.
		if (searchEditText.requestFocus()) {
			searchEditText.clearFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// 隐藏软键盘
			imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
		}
		ivSearchMask.setVisibility(View.GONE);
	}

	/**
	 * 显示遮罩层
	 */
	private void showSearchMask() {
		// The mask appears only when the field can take focus, the mask is not already visible and
		// the text is empty, so a repeated touch or typed text does not replay the fade animation.
		if (searchEditText.requestFocus() && ivSearchMask.getVisibility() == View.GONE
				&& TextUtils.isEmpty(searchEditText.getText())) {
			ivSearchMask.setVisibility(View.VISIBLE);

			Animation mAnimation = AnimationUtils.loadAnimation(this, R.anim.search_mask_alpha);
			ivSearchMask.startAnimation(mAnimation);
		}
	}

	@Override
	protected void back() {
		super.back();
		this.finish();
	}

	/**
	 * Handler that holds only the list, adapter and view given through its setters; all three must
	 * be set before the first message arrives, or handleMessage dereferences null.
	 */
	static class RefreshViewHandler extends Handler {
		private BottomRefreshListView listView;
		private ChatContentHistoryAdapter viewAdapter;
		private List<ChatContentModel> listdata;

		public void setListData(List<ChatContentModel> list) {
			this.listdata = list;
		}

		public void setListView(BottomRefreshListView view) {
			this.listView = view;
		}

		public void setAdapter(ChatContentHistoryAdapter adapter) {
			this.viewAdapter = adapter;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			int totalpage = msg.getData().getInt("totalpage");
			int currentPage = msg.getData().getInt("currentpage");
			List<ChatContentModel> result = (List<ChatContentModel>) msg.obj;
			// Rows are appended, not replaced, so pages accumulate; a new search empties the list
			// in the text watcher first.
			listdata.addAll(result);
			listView.setVisibility(View.GONE);
			viewAdapter.notifyDataSetChanged();
			listView.setVisibility(View.VISIBLE);
			listView.onRefreshComplete();
			// The footer label is built from string resources around %d placeholders: with
			// currentPage 2 and totalpage 5 it reads the "di" text, "2", the "page" text, "/5",
			// then the "pages" text.
			listView.setFootUpdatedText(String.format(
					ECloudApp.i().getResources().getString(R.string.di) + "%d"
							+ ECloudApp.i().getResources().getString(R.string.page) + "/%d"
							+ ECloudApp.i().getResources().getString(R.string.pages), currentPage, totalpage));
			// On the last page the load-more footer is removed; on any earlier page it is shown so
			// more can be requested.
			if (currentPage == totalpage) {
				listView.removeFootView();
			} else {
				listView.showFootView();
			}
		}
	}
}
