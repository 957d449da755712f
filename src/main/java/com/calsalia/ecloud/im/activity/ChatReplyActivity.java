/*
 * Lets the user pick a chat member to reply to and returns that member's username to the caller as
 * the activity result. Members load once in the background, with a synthetic all-members entry put
 * first and the signed-in user left out. That full set is kept in tempListData, while listData,
 * shared with ChatReplyAdapter, holds what is shown. Typing filters tempListData by username or
 * its pinyin. A translucent mask over the list appears while the search box is focused and empty.
 */
package com.calsalia.ecloud.im.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.calsalia.ecloud.BaseActivity;
import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.im.activity.adapter.ChatReplyAdapter;
import com.calsalia.ecloud.model.ChatMemberModel;
import com.calsalia.ecloud.store.ChatDAO;
import com.calsalia.ecloud.utils.SearchView;

import java.util.ArrayList;

import opensource.jpinyin.HanYuPinyinHelper;

public class ChatReplyActivity extends BaseActivity {

	public static final String TAG = "ChatReplyActivity";
	private ListView replyView;
	private ChatReplyAdapter replyAdapter;
	/**
	 * Rows shown by the adapter; rebuilt from tempListData on each search.
	 */
	private ArrayList<ChatMemberModel> listData = new ArrayList<ChatMemberModel>();
	/**
	 * Unfiltered member set filled by LoadMemeber; every search starts from it.
	 */
	private ArrayList<ChatMemberModel> tempListData = new ArrayList<ChatMemberModel>();
	private String chatid;
	private int chattype;
	private String searchParam = "";
	private ImageView clearButton;
	private SearchView searchText;
	private ImageView ivSearchMask;
	/**
	 * Created in the background task; loadData calls it for every member.
	 */
	private HanYuPinyinHelper pinyinHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_chat_reply);
		chatid = getIntent().getStringExtra("chatid");
		chattype = getIntent().getIntExtra("chattype", 0);
		initHeaderView();
		initView();
		initSearchView();
		new LoadMemeber().execute();
	}

	@Override
	protected void back() {
		// Leaving without a choice still reports RESULT_OK, with an empty username.
		Intent intent = new Intent();
		intent.putExtra("username", "");
		setResult(RESULT_OK, intent);
		finish();
	}

	private void initHeaderView() {
		initHeader();
		setTopTitle((getResources().getString(R.string.selectReplyer)));
		hiddenFunctionButton();
	}

	private void initView() {
		replyView = (ListView) findViewById(R.id.im_chat_reply_list_lv);
		replyAdapter = new ChatReplyAdapter(this,chattype ,listData);
		replyView.setAdapter(replyAdapter);
		replyView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes listData, so a filtered list returns the member actually shown;
				// the first row of the full list returns the all-members label.
				ChatMemberModel model = listData.get(position);
				Intent intent = new Intent();
				intent.putExtra("username", model.getUsername());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	private void initSearchView() {
		searchText = (SearchView) findViewById(R.id.et_search);
		clearButton = (ImageView) findViewById(R.id.iv_clear_input);
		ivSearchMask = (ImageView) findViewById(R.id.ivSearchMask);
		ivSearchMask.setVisibility(View.GONE);
		ivSearchMask.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the mask consumes the event and dismisses it along with the keyboard.
				hiddenSearchMask();
				return true;
			}
		});
		searchText.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the field still handle the touch for focus and cursor.
				showSearchMask();
				return false;
			}
		});

		searchText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 登录操作正在进行时不处理
				if (ECloudApp.i().isLoginAndWait) {
					return;
				}
				String searchStr = s.toString();
				// Empty text restores the full list and hides the mask; the clear and reload below
				// then run with an empty filter, which every username contains, so the list shows
				// every tempListData entry whose userid differs from the current user's.
				if (TextUtils.isEmpty(searchStr)) {
					clearButton.setVisibility(View.GONE);
					hiddenSearchMask();
					resetData();
				} else {
					if (searchStr.length() == 0) {
						if (start == 0 && before == 0 && count == 0) {
							clearButton.setVisibility(View.VISIBLE);
							return;
						}
						clearButton.setVisibility(View.VISIBLE);
						searchStr = "";

					} else {
						clearButton.setVisibility(View.VISIBLE);
						// Non-empty text hides the mask so the filtered rows are visible.
						ivSearchMask.setVisibility(View.GONE);
					}
				}
				listData.clear();
				searchParam = searchStr;
				loadData(searchParam);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		clearButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the text fires the watcher, which hides the mask, so showSearchMask
				// runs afterwards to bring it back for the now-empty focused field.
				searchText.setText("");
				searchParam = "";
				showSearchMask();
			}
		});
	}

	private void resetData() {
		listData.clear();
		listData.addAll(tempListData);
		replyAdapter.notifyDataSetChanged();
	}

	private void loadData(String searchParam) {
		listData.clear();
		String username = null;
		for (ChatMemberModel chatMemberModel : tempListData) {
			username = chatMemberModel.getUsername();
			String pinYin = pinyinHelper
					.toHanyuPinyin(username);
			// Case-sensitive substring test; a member matches if the typed text appears in the raw
			// name or in its pinyin form.
			if (username.contains(searchParam) || pinYin.contains(searchParam)) {
				// The current user is excluded again here.
				if (!(chatMemberModel.getUserid() == userid)) {
					listData.add(chatMemberModel);
				}
			}
		}
		replyAdapter.notifyDataSetChanged();
	}

	private class LoadMemeber extends
			AsyncTask<Void, Void, ArrayList<ChatMemberModel>> {

		@Override
		protected ArrayList<ChatMemberModel> doInBackground(Void... params) {
			// Built before the load so that later searches have the converter.
			pinyinHelper = new HanYuPinyinHelper();
			// 类型 2 的群组成员单独加载
			if (chattype != 2) {
				final ArrayList<ChatMemberModel> data = ChatDAO.getInstance()
						.loadChatMember(
								chatid);
				return data;
			} else {
				// loadFGroupMember fills the list passed in rather than returning one.
				ArrayList<ChatMemberModel> data = new ArrayList<ChatMemberModel>();
				ChatDAO.getInstance().loadFGroupMember(chatid, data);
				return data;
			}

		}

		@Override
		protected void onPostExecute(ArrayList<ChatMemberModel> result) {
			super.onPostExecute(result);
			// A null result leaves the list empty.
			if (result != null) {
				listData.clear();
				// Synthetic first row standing for all members; only sex, chatid and the
				// all_member label are set on it.
				ChatMemberModel model_temp = new ChatMemberModel();
				model_temp.setSex(1);
				model_temp.setChatid(chatid);
				model_temp.setUsername(getResources().getString(R.string.all_member));
				listData.add(model_temp);
				for (ChatMemberModel model : result) {
					if (!(model.getUserid() == userid)) {
						listData.add(model);
					}
				}
				// Keeps the prepared rows, including the synthetic entry, as the base for
				// filtering.
				tempListData.addAll(listData);
				replyAdapter.notifyDataSetChanged();
			}

		}

	}

	/**
	 * Requesting focus before clearing it lets the keyboard be hidden through the field's window
	 * token; the mask is hidden either way.
	 */
	public void hiddenSearchMask() {
		if (searchText != null) {
			if (searchText.requestFocus()) {
				searchText.clearFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
			}
			ivSearchMask.setVisibility(View.GONE);
		}
	}

	/**
	 * The mask fades in only when the field gains focus, the mask is not already shown and the
	 * text is empty.
	 */
	private void showSearchMask() {
		if (searchText.requestFocus()) {
			if (ivSearchMask.getVisibility() == View.GONE) {
				if (TextUtils.isEmpty(searchText.getText())) {
					ivSearchMask.setVisibility(View.VISIBLE);
					Animation mAnimation = AnimationUtils.loadAnimation(this,
							R.anim.search_mask_alpha);
					ivSearchMask.startAnimation(mAnimation);
				}
			}
		}
	}

	@Override
	protected String getTAG() {
		return TAG;
	}

}
