/*
 * Shows the user's contact list as a flat ListView of GroupElement rows, where some rows are
 * parent nodes whose children are spliced into the same list when expanded. IMContactController
 * fills the shared elementList. The adapter, the context menu, click handling and two Handlers all
 * read or edit that one list, so each edit is followed by notifyDataSetChanged. A ContentObserver
 * on Contact.Contacts.CONTENT_URI reloads the list through the controller, while status updates
 * and connection broadcasts only re-sort it. The empty-state text and the list swap visibility
 * according to whether elementList has rows.
 */
package com.calsalia.ecloud.im.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.calsalia.ecloud.BaseActivity;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.controller.IMContactController;
import com.calsalia.ecloud.im.activity.adapter.ContactListAdapter;
import com.calsalia.ecloud.im.data.Contact;
import com.calsalia.ecloud.ui.ContactScreen;

import java.util.ArrayList;
import java.util.Map;

public class ContactActivity extends BaseActivity implements
		ContactScreen, AdapterView.OnItemClickListener {
	public static final String TAG = "ContactActivity";

	private TextView contacts_null_tv;
	private ListView contactListView;
	private ContactListAdapter adapter;
	private IMContactController controller;
	/**
	 * The adapter and UserStatusHandler receive this instance and the controller is given it to
	 * fill, so it must not be reassigned after initContactListView or they would point at a stale
	 * list.
	 */
	private ArrayList<GroupElement> elementList;
	private ContactListener contactListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_contact_main);
		initHeaderView();
		// Must run before the controller is used: it creates elementList, the adapter and
		// userStatusHandler, which the later calls and notifyUserStatus depend on.
		initContactListView();
		controller = new IMContactController(this, this);
		controller.initialize(userid);
		controller.initContactListView(elementList);
		initContactNullView();
		// The observer is built on contactChangeHandler, so each change under the contacts URI,
		// descendants included through the true flag, becomes a reload on the main thread.
		contactListener = new ContactListener(contactChangeHandler);
		getContentResolver().registerContentObserver(Contact.Contacts.CONTENT_URI, true,
				contactListener);
		IntentFilter intentfilter = new IntentFilter("com.wanda.ecloud.im.online");
		intentfilter.addAction("com.wanda.ecloud.im.disconnect");
		intentfilter.addAction("com.wanda.ecloud.im.connect");
		registerReceiver(userStatusBroadCast, intentfilter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Both registrations from onCreate are undone here, so no callbacks reach the destroyed
		// activity.
		controller.destroy();
		getContentResolver().unregisterContentObserver(contactListener);
		unregisterReceiver(userStatusBroadCast);
		adapter.onDestroy();
	}

	/**
	 * Created on the main thread, so each message from ContactListener reloads elementList there;
	 * the empty view is recomputed after the reload so it reflects the new size.
	 */
	private final Handler contactChangeHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			controller.initContactListView(elementList);
			initContactNullView();
		}
	};

	private void initHeaderView() {
		initHeader();
		setTopTitle(getResources().getString(R.string.common_contact));
		setTitleRightButtonSrc(R.drawable.add_favorite_ico);
	}

	/**
	 * Zero rows hides the list and shows the empty text; one or more rows does the reverse.
	 */
	private void initContactNullView() {
		contacts_null_tv = (TextView) this.findViewById(R.id.contacts_null_tv);
		if (elementList.size() > 0) {
			contacts_null_tv.setVisibility(View.GONE);
			contactListView.setVisibility(View.VISIBLE);
		} else {
			contacts_null_tv.setVisibility(View.VISIBLE);
			contactListView.setVisibility(View.GONE);
		}
	}

	private void initContactListView() {
		elementList = new ArrayList<GroupElement>();
		contactListView = (ListView) this.findViewById(R.id.contacts_list_lv);
		adapter = new ContactListAdapter(this, elementList);
		contactListView.setAdapter(adapter);
		contactListView.setOnItemClickListener(this);
		// 注册上下文菜单
		this.registerForContextMenu(contactListView);
		userStatusHandler = new UserStatusHandler(elementList, adapter);
		
	}

	/**
	 * Opens ContactSelectActivity with origin 3 and request code 0; the pick returns through
	 * onActivityResult.
	 */
	@Override
	protected void call() {
		Intent intent = new Intent(getApplicationContext(),ContactSelectActivity.class);
		intent.putExtra("origin", 3);
		startActivityForResult(intent, 0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// requestCode is not checked, so any OK result carrying a non-empty "data" extra is passed
		// to controller.addContact.
		if (resultCode == Activity.RESULT_OK) {
			String data = intent.getStringExtra("data");
			if (!TextUtils.isEmpty(data)) {
				controller.addContact(data);
			}
		}
	}

	/**
	 * 上下文菜单
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		if (info != null) {
			GroupElement element = elementList.get(info.position);
			// All items use group 3, which onContextItemSelected filters on. Item 0 deletes a
			// type-3 row, 1 sends a message, 2 deletes a group. A type-2 row with status 0 gets
			// item 1; other type-2 rows and type-5 rows get item 2; other types get nothing.
			if (element.getType() == 3) {
				menu
						.add(3, 0, 0, getString(R.string.delete_favorite_lable));
			} else if (element.getType() == 2) {
				if (element.getStatus() == 0) {
					menu.add(3, 1, 0, getString(R.string.send_message_lable));
				} else {
					menu.add(3, 2, 0, getString(R.string.delete_group_lable));
				}
			}else if (element.getType() == 5){
				menu.add(3, 2, 0, getString(R.string.delete_group_lable));
			}
		}
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	/**
	 * 上下文菜单事件
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (item.getGroupId() == 3) {
			AdapterView.AdapterContextMenuInfo info = (android.widget.AdapterView.AdapterContextMenuInfo) item
					.getMenuInfo();
			// After the controller call the row is also removed locally and the adapter refreshed,
			// so the screen changes without waiting for a reload; initContactNullView then shows
			// the empty text if it was the last row.
			GroupElement element = elementList.get(info.position);
			if (item.getItemId() == 0) {
				controller.deleteContact(element);
				elementList.remove(element);
				adapter.notifyDataSetChanged();
				initContactNullView();
			} else if (item.getItemId() == 1) {
				controller.sendMessage(element.getGroupid(), 2);
			} else if (item.getItemId() == 2) {
				controller.deleteGroup(element);
				elementList.remove(element);
				adapter.notifyDataSetChanged();
				initContactNullView();
			}
		}
		return super.onContextItemSelected(item);
	}

	private UserStatusHandler userStatusHandler;

	/**
	 * 静态内部类，避免持有外部类引用造成内存泄露
	 * 
	 */
	private static class UserStatusHandler extends Handler {
		private ArrayList<GroupElement> elementList;
		private ContactListAdapter adapter;

		public UserStatusHandler(ArrayList<GroupElement> elementList,
				ContactListAdapter adapter) {
			this.elementList = elementList;
			this.adapter = adapter;
		}

		@Override
		public void handleMessage(final Message msg) {
			// msg.obj is a Map keyed by Integer user ids. The first type-3 row whose id is a key
			// triggers one re-sort: the children of every type-1 row, or the whole list if none
			// exists. The break means ids 7 and 9 both present still give a single sort and
			// refresh.
			Map changeUsers = (Map) msg.obj;
			int count = elementList.size();
			for (int i = 0; i < count; i++) {
				GroupElement contact = elementList.get(i);
				if (contact.getType() == 3
						&& changeUsers.containsKey(Integer.valueOf(contact.getId()))) {
					boolean isParent = false;
					for (GroupElement element : elementList) {
						if (element.getType() == 1) {
							isParent = true;
							// 有父节点
							IMContactController
									.sortContact(element.getChileElement());
						}
					}
					if (!isParent)
						IMContactController.sortContact(elementList);
					adapter.notifyDataSetChanged();
					break;
				}
			}
		}
	};

	@Override
	public Object getUiScreen() {
		return this;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		GroupElement contact = elementList.get(position);
		if (contact.getType() == 3)
			controller.sendMessage(contact.getId(), 0);
		else if(contact.getType() == 5)
			controller.sendMessage(contact.getGroupid(), 1);
		else if(contact.getType() == 2)
			controller.sendMessage(contact.getGroupid(), 2);
		else
			/**
			 * 这里如果是分组节点，先判断fold的状态，再进行相关的操作
			 */
		{
			// A true fold flag means the children are currently in the list, so they are removed
			// and the flag cleared. Otherwise the flag is set and the sorted children are inserted
			// just after the parent; a parent at position 2 with three children puts them at 3, 4
			// and 5. A null child list is replaced by an empty one.
			boolean isFold = contact.isFold();
			if (isFold) {
				contact.setFold(false);
				removeChilds(contact);
				adapter.notifyDataSetChanged();
			} else {
				contact.setFold(true);
				ArrayList<GroupElement> elementChilds = contact
						.getChileElement();
				if (elementChilds == null) {
					elementChilds = new ArrayList<GroupElement>();
					contact.setChileElement(elementChilds);
				}
				if (elementChilds.size() > 0) {
					int index = position + 1;
					IMContactController.sortContact(elementChilds);
					elementList.addAll(index, elementChilds);
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * removeAll matches by equals and drops every occurrence; a null child list leaves both the
	 * list and the flag unchanged.
	 */
	private void removeChilds(GroupElement parend) {
		ArrayList<GroupElement> elements = parend.getChileElement();
		if (elements != null) {
			elementList.removeAll(elements);
			parend.setFold(false);
		}
	}

	/*
	 * 更新界面上发生状态变化的用户的在线状态
	 */
	@Override
	public void notifyUserStatus(Map users) {

		// Posting to userStatusHandler lets the controller call this from any thread while the
		// list is touched only on the main thread.
		Message msg = userStatusHandler.obtainMessage();
		msg.obj = users;
		msg.what = 0;
		userStatusHandler.sendMessage(msg);
	}

	@Override
	public void notifyDataSetChanged() {
		adapter.notifyDataSetChanged();
	}

	public BroadcastReceiver userStatusBroadCast = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Same re-sort as UserStatusHandler, but run for every matching broadcast without
			// checking which users changed.
			if (intent != null) {
				if (intent.getAction().equals(
						"com.wanda.ecloud.im.disconnect")
						|| intent.getAction().equals(
								"com.wanda.ecloud.im.connect")
						|| intent.getAction().equals(
								"com.wanda.ecloud.im.online")) {
					boolean isParent = false;
					for (GroupElement element : elementList) {
						if (element.getType() == 1) {
							isParent = true;
							// 有父节点
							IMContactController
									.sortContact(element.getChileElement());
						}
					}
					if (!isParent)
						IMContactController.sortContact(elementList);
					adapter.notifyDataSetChanged();
				}
			}
		}

	};

	@Override
	protected String getTAG() {
		return TAG;
	}

	private static final class ContactListener extends ContentObserver {
		private Handler handler;

		public ContactListener(Handler handler) {
			super(handler);
			this.handler = handler;
		}

		@Override
		public void onChange(boolean selfChange) {
			// selfChange is ignored; contactChangeHandler does not read what, so any message
			// triggers a reload.
			handler.sendEmptyMessage(0);
		}
	}

}
