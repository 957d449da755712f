/*
 * Drives the conversation list screen: a background thread loads recent chats, or search results
 * for a query, from the chat store and passes each list to the screen. The controller binds to the
 * communication service, and until the binding arrives it queues group-info requests and a status
 * pull, which onServiceConnected then replays. Content observers on the chat, chat-content and
 * album URIs, together with service callbacks, trigger screen refreshes or reloads. Context menus,
 * as a popup or a dialog, toggle pinning, delete a chat, change favorites or common groups and
 * mark all read. A favorite change waits up to 15 seconds on a worker thread for the service's
 * roam-edit result before the progress dialog closes. Call initialize after construction and
 * destroy at the end.
 */
package com.calsalia.ecloud.controller;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.im.data.Chat;
import com.calsalia.ecloud.im.data.ChatContent;
import com.calsalia.ecloud.im.data.Contact;
import com.calsalia.ecloud.model.Broadcast;
import com.calsalia.ecloud.model.ChatModel;
import com.calsalia.ecloud.service.AlbumContentObserver;
import com.calsalia.ecloud.service.CommunicationService;
import com.calsalia.ecloud.service.PullStatusThread;
import com.calsalia.ecloud.service.RoamDataEditCallback;
import com.calsalia.ecloud.service.aidl.ICommunicationService;
import com.calsalia.ecloud.service.aidl.IConversationCallback;
import com.calsalia.ecloud.store.ChatDAO;
import com.calsalia.ecloud.store.OrganizationDAO;
import com.calsalia.ecloud.store.PlatFormDao;
import com.calsalia.ecloud.store.YhbyDAO;
import com.calsalia.ecloud.ui.ConversationScreen;
import com.calsalia.ecloud.utils.CheckUser;
import com.calsalia.ecloud.utils.DBLog;
import com.calsalia.ecloud.utils.FileHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class ConversationController {
	/**
	 * Receives each loaded list, refresh requests and the service's chat, title, quit and
	 * user-status events.
	 */
	private ConversationScreen screen;
	private Context context;
	/**
	 * Set only in initialize, so loadData and destroy need initialize to have run first.
	 */
	private ConversationTask task;
	private ChatDAO chatDAO;
	private OrganizationDAO organizationDAO;
	private int userid;
	private String usercode;
	/**
	 * Maps a group id to the timespan last passed to getGroupInfo. A new info request goes out
	 * only when the group is new here or its timespan differs.
	 */
	private HashMap<String, Integer> upgradeGroups;
	/**
	 * Groups whose info request came while the service was not yet bound. onServiceConnected sends
	 * each one and removes it.
	 */
	private HashSet<String> waitUpgradeGroups;
	/**
	 * The last query given to loadData. onReload reloads only while it is empty.
	 */
	private String queryParam = "";
	private StatusChangeListener statusChangeListener;
	private AlbumContentObserver albumDownListener;
	/**
	 * Shared by deleteChat and the favorite edits. Whichever dialog the field holds at a given
	 * moment is the one DeleteChatTask dismisses.
	 */
	private ProgressDialog progressDialog;
	private RoamDataEditHandler roamDataEditHandler;
	private RoamDataEditThread roamDataEditThread;
	private CheckTimeHandler checkTimeHandler;
	private CheckTimeThread checkTimeThread;

	/**
	 * A status pull requested before the service connected, replayed in onServiceConnected. A
	 * later unbound call overwrites it, so only the last request is kept.
	 */
	private int statusPullType;
	private int[] statusIdList;

	/**
	 * Set by setTouchLocation; touchX becomes the popup's horizontal offset.
	 */
	private int touchX;
	private int touchY;

	/**
	 * statusChangeHandler and the other field initializers run before this body, so the handler
	 * already exists when the observers are created. A Handler with no Looper argument binds to
	 * the constructing thread, so that thread needs a Looper. Passing true for
	 * notifyForDescendants means changes to child URIs of each registered URI also fire.
	 */
	public ConversationController(Context context,
			ConversationScreen screen) {
		this.screen = screen;
		this.context = context;
		this.upgradeGroups = new HashMap<String, Integer>();
		this.waitUpgradeGroups = new HashSet<String>();

		statusChangeListener = new StatusChangeListener(statusChangeHandler);
		this.context.getContentResolver().registerContentObserver(
				ChatContent.ChatContents.CONTENT_URI, true, statusChangeListener);
		context.getContentResolver().registerContentObserver(Chat.CONTENT_URI, true, statusChangeListener);

		albumDownListener = new AlbumContentObserver(statusChangeHandler);
		context.getContentResolver().registerContentObserver(
				Contact.Contacts.CONTENT_URI_ALBUM, true, albumDownListener);

		this.statusIdList = null;
	}

	/**
	 * bindService is asynchronous. iCommunicationService stays null until onServiceConnected runs,
	 * which is why getGroupInfo and pullStatus keep pending work.
	 */
	public void initialize(int userid, String usercode) {
		this.userid = userid;
		this.usercode = usercode;
		this.chatDAO = ChatDAO.getInstance();
		this.organizationDAO = OrganizationDAO.getInstance();
		task = new ConversationTask();
		task.start();

		Intent i = new Intent(context, CommunicationService.class);
		context.bindService(i, mServiceConnection, Context.BIND_AUTO_CREATE);

	}

	/**
	 * Only queues the query. The ConversationTask thread does the loading and hands the list to
	 * screen.notifyDataSetChanged. An empty query loads recent chats plus the broadcast row.
	 */
	public void loadData(String query) {
		queryParam = query;
		task.notifyLoad(queryParam);
	}

	private void notifyDataSetChanged(List<ChatModel> result) {
		screen.notifyDataSetChanged(result);
	}

	/**
	 * The broad catch also covers the case where the service never connected and the field is
	 * still null, so unbinding and stopping the task still happen.
	 */
	public void destroy() {
		try {
			iCommunicationService.unregisterConversation(mCallback);
			iCommunicationService.unregisterRoamDataEdit(roamDataEditCallback
					.callback);
		} catch (Exception e) {
			e.printStackTrace();
		}
		context.unbindService(mServiceConnection);
		mServiceConnection = null;
		task.stopTask();
		context.getContentResolver().unregisterContentObserver(
				statusChangeListener);
		context.getContentResolver().unregisterContentObserver(
				albumDownListener);
	}

	/**
	 * Deletes the chat row first. Two fixed chat ids then have their platform unread counts reset;
	 * any other chat with group type 1 also has its subscription record removed.
	 */
	public void removeChat(ChatModel chatModel) {
		this.chatDAO.removeChat(chatModel.getChatid(), userid);
		if (chatModel.getChatid().equals("0000000000000000000")) {
			PlatFormDao cdao = PlatFormDao.getInstance();
			cdao.updateUnReadCount(userid);
		} else if (chatModel.getChatid().equals("1387201386")) {
			PlatFormDao cdao = PlatFormDao.getInstance();
			cdao.updateUnReadCount(Integer.valueOf("1387201386"), userid);
		} else {
			// 清除该会话的订阅号公众号记录
			if (chatModel.getGrouptype() == 1) {
				chatDAO.removeWXSubGroup(chatModel.getChatid(), userid);
			}
		}
	}

	/**
	 * Shows a non-cancelable progress dialog. The database rows and the chat's file folder are
	 * removed off the UI thread, and the dialog is dismissed in onPostExecute.
	 */
	public void deleteChat(String chatid) {
		progressDialog = ProgressDialog.show(context, null, context
				.getResources().getString(R.string.deleting), false, false);
		DeleteChatTask deleteChatTask = new DeleteChatTask();
		deleteChatTask.execute(chatid);
	}

	public int getGroupTimespan(String chatid) {
		return this.chatDAO.getGroupTimespan(chatid);
	}

	/**
	 * Example: first call ("g", 5) sends a request; a second ("g", 5) sends nothing; ("g", 6)
	 * sends again. With no service bound, the id waits in waitUpgradeGroups instead.
	 */
	public void getGroupInfo(String groupid, int timespan) {

		if (!this.upgradeGroups.containsKey(groupid)) {
			if (iCommunicationService != null) {
				try {
					iCommunicationService.getChatGroupInfo(groupid);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} else {
				this.waitUpgradeGroups.add(groupid);
			}
		} else {
			int currentTimespan = this.upgradeGroups.get(groupid);
			if (timespan != currentTimespan) {
				if (iCommunicationService != null) {
					try {
						iCommunicationService.getChatGroupInfo(groupid);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				} else {
					this.waitUpgradeGroups.add(groupid);
				}
			}
		}
		// Runs on every call, so the stored timespan is always the latest one, even when no
		// request was sent.
		this.upgradeGroups.put(groupid, timespan);
	}

	/**
	 * Integer.parseInt throws NumberFormatException on a non-numeric id. A duration of 0 is
	 * Toast.LENGTH_SHORT.
	 */
	public void addContact(String chatid) {
		organizationDAO.add2Favorite(userid, Integer.parseInt(chatid));
		Toast.makeText(this.context, "已添加到常用联系人", 0).show();
	}
	
	public void addGroup(String groupid, String groupname) {
		organizationDAO.saveCommongroup(userid, groupid, groupname);
		Toast.makeText(this.context, "已添加到常用组", 0).show();
	}
	

	public void setTouchLocation(int x, int y) {
		touchX = x;
		touchY = y;
	}

	/**
	 * Chattype 8 is the broadcast row built by ConversationTask, and it gets no menu. The rows
	 * added below are the pin toggle, delete, one favorite or common-group row, and mark as read.
	 */
	public void showContextPopupWindow(final ChatModel model, View anchor,
			int lastPosition, int currentPosition) {
		if (model.getChattype() == 8) {
			return;
		}
		final PopupWindow popupWindow = new PopupWindow(context);
		popupWindow.setAnimationStyle(R.style.poppup_anim_style);
		// 150 dp converted to pixels for the screen density, as dip2px shows.
		popupWindow.setWidth(dip2px(context, 150f));
		popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x00ff0000));
		popupWindow.setOutsideTouchable(false);
		popupWindow.setFocusable(true);
		View viewPopup = View.inflate(context, R.layout.im_popup_list, null);
		popupWindow.setContentView(viewPopup);

		ListView listview = (ListView) viewPopup
				.findViewById(R.id.dialog_content_listview);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
				R.layout.item_popup_list, R.id.item_popup_label);

		int istop = model.getIsTop();
		if (istop == 0) {
			adapter.add(context.getResources().getString(
					R.string.chat_options_lable_top));
		} else {
			adapter.add(context.getResources().getString(
					R.string.chat_options_lable_cancel_top));
		}

		adapter.add(context.getResources().getString(
				R.string.chat_options_lable_delete));

		// For chattype 0 the favorite row is added only when CheckUser.isUser accepts the id. So
		// mark as read may sit at index 2, which is why the click handler compares labels.
		if (model.getChattype() == 0) {
			if (CheckUser.isUser(Long.valueOf(model.getChatid() != null ? model.getChatid()
					: ""))) {

				boolean isFavoite = organizationDAO.isFavorite(ECloudApp.i()
						.getLoginInfo().getUserid(),
						Integer.parseInt(model.getChatid()));
				if (isFavoite) {
					adapter.add(context.getResources().getString(
							R.string.cancel_add_contant_person));
				} else {
					adapter.add(context.getResources().getString(
							R.string.add_contant_person));
				}

			} 

		} else {
			// An empty string from getCGroupIndexID means the group is not yet among the common
			// groups.
			String isCommonGroup = organizationDAO.getCGroupIndexID(
					model.getChatid(), ECloudApp.i().getLoginInfo().getUserid());

			if ("".equals(isCommonGroup)) {
				adapter.add(context.getResources().getString(
						R.string.add_contant_group));
			} else {
				adapter.add(context.getResources().getString(
						R.string.remove_from_contant_group));
			}

		}

		// Depends on unread messages across all of the user's chats, not only this one.
		if (ChatDAO.getInstance().getUnreaderMessageCount(
				String.valueOf(ECloudApp.i().getLoginInfo().getUserid())) > 0) {
			adapter.add(context.getResources().getString(R.string.mark_as_read));
		}

		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Other actions are picked by row index, so rows must be added to the adapter in
				// this order: top toggle, delete, favorite or common group. Mark as read is matched
				// by its label.
				if (position == 0) {
					if (istop == 0) {
						chatDAO.setTop(model.getChatid());
						screen.refresh();
					} else {
						chatDAO.removeTop(model.getChatid());
						screen.refresh();
					}
				} else if (1 == position) {
					// 删除会话
					removeChat(model);
					screen.refresh();
				} else if (2 == position && !context.getResources().getString(R.string.mark_as_read).equals(parent.getItemAtPosition(position))) {

					// The favorite state is read again at click time, and the opposite edit is
					// applied locally and then sent to the service as a roam edit (action 1, 2 to
					// remove, 1 to add).
					if (model.getChattype() == 0) {

						boolean isFavoite = organizationDAO.isFavorite(ECloudApp
								.i().getLoginInfo().getUserid(),
								Integer.parseInt(model.getChatid()));
						// Made before the request, so an answer that comes at once finds it.
						roamDataEditThread = new RoamDataEditThread(0, 0);
						if (isFavoite) {
							organizationDAO.removeFavorite(userid, Integer.parseInt(model.getChatid()));

							int[] list = { Integer.parseInt(model.getChatid())};
							try {
								iCommunicationService.RoamDataEdit(1, 2, list);
							} catch (RemoteException e) {
								e.printStackTrace();
							}

						} else {
							organizationDAO.add2Favorite(userid, Integer.parseInt(model.getChatid()));
							int[] list = { Integer.parseInt(model.getChatid())};
							try {
								iCommunicationService.RoamDataEdit(1, 1, list);
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						}
						// roamDataEditHandler must be assigned before start, because the thread's
						// run reads it when it posts its result.
						progressDialog = ProgressDialog.show(context, null, context.getResources().getString(R.string.roam_data_editing), false, false);
						roamDataEditHandler = new RoamDataEditHandler(progressDialog, screen, context);
						roamDataEditThread.start();

					}else{
						
						String isCommonGroup = organizationDAO.getCGroupIndexID(
								model.getChatid(), ECloudApp.i().getLoginInfo().getUserid());

						// The same empty-string test as in menu building decides between saving
						// and deleting the common group. Deleting uses the stored index id, not
						// the chat id.
						if ("".equals(isCommonGroup)) {
							//未添加常用组
							organizationDAO.saveCommongroup(userid, model.getChatid(), model.getSubject());
							
							Toast.makeText(context,
									context.getResources().getString(R.string.add_common_groups_tip),
									Toast.LENGTH_LONG).show();
						} else {
							//已添加常用组，删除
							String _id = organizationDAO.getCGroupIndexID(
									model.getChatid(), userid);
							organizationDAO.deleteGGroup(_id);
							
							Toast.makeText(context,
									context.getResources().getString(R.string.cancel_common_groups_tip),
									Toast.LENGTH_LONG).show();
						}
						
					}
				} else if (context.getResources().getString(R.string.mark_as_read).equals(parent.getItemAtPosition(position))) {
					ChatDAO
							.getInstance()
							.markAllRead(
									String.valueOf(ECloudApp.i().getLoginInfo()
											.getUserid()));
					screen.markAllRead();
				}
				popupWindow.dismiss();
			}
		});

		// Example: with currentPosition 6 and lastPosition 8 the gap is 2, so the window is placed
		// at touchX and the anchor's getY() instead of dropping below the anchor. Rows 0 to 3, or
		// rows farther from lastPosition, use the drop-down.
		int offsetX = touchX;
		if (currentPosition >= 4 && (lastPosition - currentPosition) < 3) {
			int offsetY = (int) anchor.getY();
			popupWindow.showAtLocation(anchor, Gravity.TOP
					| Gravity.LEFT, offsetX, offsetY);
		} else {
			popupWindow.showAsDropDown(anchor, offsetX, 0, Gravity.CENTER);
		}
	}

	/**
	 * Rounds half up for positive values. Example: 150 dp at density 2.0 gives 300.5, which
	 * becomes 300; at density 1.5 it gives 225.5, which becomes 225.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Same menu as the popup, but chattype 0 always gets a favorite row here. So the third row
	 * exists for every chattype, and mark as read, when present, is always at index 3.
	 */
	public void showContextDialog(final ChatModel model) {
		
		
		if (model.getChattype() == 8) {
			return;
		}
		View viewDialog = View.inflate(this.context, R.layout.im_dialog_list,
				null);
		Dialog dialog = new Dialog(this.context, R.style.white_dialog);
		dialog.setCancelable(true);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.addContentView(viewDialog, new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
		// Shown before the adapter is set; the list fills once setAdapter runs below.
		dialog.show();

		TextView title = (TextView) viewDialog.findViewById(R.id.dialog_title);
		title.setText(model.getSubject());

		ListView listview = (ListView) viewDialog
				.findViewById(R.id.dialog_content_listview);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.context,
				R.layout.im_dialog_list_item, R.id.dialog_list_item_tv);

		int istop = model.getIsTop();
		if (istop == 0) {
			adapter.add(context.getResources().getString(
					R.string.chat_options_lable_top));
		} else {
			adapter.add(context.getResources().getString(
					R.string.chat_options_lable_cancel_top));
		}

		adapter.add(context.getResources().getString(
				R.string.chat_options_lable_delete));

		if (model.getChattype() == 0) {
				boolean isFavoite = organizationDAO.isFavorite(ECloudApp.i()
						.getLoginInfo().getUserid(),
						Integer.parseInt(model.getChatid()));
				if (isFavoite) {
					adapter.add(context.getResources().getString(
							R.string.cancel_add_contant_person));
				} else {
					adapter.add(context.getResources().getString(
							R.string.add_contant_person));
				}

		}else{
			String isCommonGroup = organizationDAO.getCGroupIndexID(
					model.getChatid(), ECloudApp.i().getLoginInfo().getUserid());
			
			if ("".equals(isCommonGroup)) {
				//未添加到常用组中
				adapter.add(context.getResources().getString(
						R.string.add_contant_group));
			} else {
				//已经添加到常用组中
				adapter.add(context.getResources().getString(
						R.string.remove_from_contant_group));
			}
		}

		if (ChatDAO.getInstance().getUnreaderMessageCount(
				String.valueOf(ECloudApp.i().getLoginInfo().getUserid())) > 0) {
			adapter.add(context.getResources().getString(R.string.mark_as_read));
		}

		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Rows are picked only by index, matching the fixed order of the adapter.add calls
				// above.
				if (position == 0) {
					if (istop == 0) {
						chatDAO.setTop(model.getChatid());
						screen.refresh();
					} else {
						chatDAO.removeTop(model.getChatid());
						screen.refresh();
					}
				} else if (position == 1) {
					// 删除会话
					removeChat(model);
					screen.refresh();

				} else if (position == 2) {
					
					if (model.getChattype() == 0) 
					{
						 	//查询是否为常用联系人
						boolean isFavoite = organizationDAO.isFavorite(ECloudApp
								.i().getLoginInfo().getUserid(),
								Integer.parseInt(model.getChatid()));
						// Made before the request, so an answer that comes at once finds it.
						roamDataEditThread = new RoamDataEditThread(0, 0);
						if (isFavoite) {
							organizationDAO.removeFavorite(userid, Integer.parseInt(model.getChatid()));

							int[] list = { Integer.parseInt(model.getChatid())};
							try {
								iCommunicationService.RoamDataEdit(1, 2, list);
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						} else {
							organizationDAO.add2Favorite(userid, Integer.parseInt(model.getChatid()));
							int[] list = { Integer.parseInt(model.getChatid())};
							try {
								iCommunicationService.RoamDataEdit(1, 1, list);
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						}
						// As in the popup, the handler is built before the thread starts so that
						// its run finds it.
						progressDialog = ProgressDialog.show(context, null, context.getResources().getString(R.string.roam_data_editing), false, false);
						roamDataEditHandler = new RoamDataEditHandler(progressDialog, screen, context);
						roamDataEditThread.start();
					}else {
						String isCommonGroup = organizationDAO.getCGroupIndexID(
								model.getChatid(), ECloudApp.i().getLoginInfo().getUserid());

						if ("".equals(isCommonGroup)) {
							//未添加常用组
							organizationDAO.saveCommongroup(userid, model.getChatid(), model.getSubject());
							
							Toast.makeText(context,
									context.getResources().getString(R.string.add_common_groups_tip),
									Toast.LENGTH_LONG).show();
						} else {
							//已添加常用组，删除
							String _id = organizationDAO.getCGroupIndexID(
									model.getChatid(), userid);
							organizationDAO.deleteGGroup(_id);
							
							Toast.makeText(context,
									context.getResources().getString(R.string.cancel_common_groups_tip),
									Toast.LENGTH_LONG).show();
						}
						
					}

				} else if (3 == position) {
					// Reached only when the mark-as-read row was added, since it is the only
					// fourth row.
					ChatDAO
							.getInstance()
							.markAllRead(
									String.valueOf(ECloudApp.i().getLoginInfo()
											.getUserid()));
					screen.markAllRead();
				}
				dialog.dismiss();
			}
		});
	}

	public ChatModel getChat(String chatid) {
		return this.chatDAO.getChat(chatid, userid);
	}

	public int getWXGroupNewsCount() {
		PlatFormDao cdao = PlatFormDao.getInstance();
		int unReadCount = cdao.getNewPlatformNews(userid);
		return unReadCount;
	}

	
	
	/**
	 * Zeroes the in-memory count on each passed model, resets the platform counters for the two
	 * fixed ids, then marks every stored message of the user read in one call.
	 */
	public void updateMessageRead(List<ChatModel> listData) {
		for (ChatModel model : listData) {
			model.setUnReadCount(0);
			if (model.getChatid().equals("0000000000000000000")) {
				PlatFormDao cdao = PlatFormDao.getInstance();
				cdao.updateUnReadCount(userid);
			} else if (model.getChatid().equals("1387201386")) {
				PlatFormDao cdao = PlatFormDao.getInstance();
				cdao.updateUnReadCount(Integer.valueOf("1387201386"), userid);
			}
		}
		this.chatDAO.updateAllMessageRead(userid);
	}

	public int getChatNewMessageCount(String chatid) {
		return chatDAO.getUnreadCount(chatid, userid);
	}

	public void updateYhbyStatus(String groupid) {
		YhbyDAO.getInstance().updateYhbyStatus(groupid, userid, 0);
	}

	public boolean migrateYHWY(String chatid) {
		return chatDAO.migrateYHWY(chatid);
	}

	/**
	 * When the service is bound the request goes out at once; otherwise only the type and ids are
	 * stored. onServiceConnected replays them only when the list is non-empty.
	 */
	public void pullStatus(int type, int[] idList) {
		if (iCommunicationService == null) {
			statusPullType = type;
			statusIdList = idList;
		} else {
			try {
				iCommunicationService.pullStatus(type, idList);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * CheckTimeThread waits up to 10 seconds. If nothing arrives through its notifyLoad,
	 * CheckTimeHandler sends pullStatus(101). The handler binds to the calling thread's Looper.
	 */
	public void checkTime() {// 开屏时间校验
		DBLog.writeLoseMesage("进入开屏时间校验");
		checkTimeHandler = new CheckTimeHandler(this);
		checkTimeThread = new CheckTimeThread();
		checkTimeThread.start();

		if (iCommunicationService == null) {
			DBLog.writeLoseMesage("进入开屏时间校验 iCommunicationService == null");
		} else {
			try {
				// Sent only if the service is bound at this moment; otherwise only the log line
				// above records the attempt.
				iCommunicationService.pullStatus(100, null);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Because the handler is passed to super, onChange is delivered on the handler's thread. Every
	 * change collapses into message 0, which leads to a full screen refresh.
	 */
	class StatusChangeListener extends ContentObserver {
		private Handler handler;

		public StatusChangeListener(Handler handler) {
			super(handler);
			this.handler = handler;
		}

		@Override
		public void onChange(boolean selfChange) {
			handler.sendEmptyMessage(0);
		}
	}

	/**
	 * Shared by both content observers. Any message simply calls screen.refresh.
	 */
	private Handler statusChangeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			screen.refresh();
		}
	};

	/**
	 * 删除聊天记录任务
	 */
	private class DeleteChatTask extends AsyncTask<String, Void, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			// Deletes the rows, then the folder ecloud_root/usercode/chatid/. Always reports true,
			// since no failure is checked.
			chatDAO.deleteChat(params[0], userid);
			File dir = new File(FileHelper.ecloud_root + "/" + usercode + "/"
					+ params[0] + "/");
			FileHelper.deleteDir(dir);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (progressDialog != null)
				progressDialog.dismiss();
		}
	}

	/**
	 * 数据加载任务
	 * 
	 */
	public class ConversationTask extends Thread {
		/**
		 * Pending queries guarded by their own monitor. notifyLoad appends, and the loop takes the
		 * oldest first.
		 */
		private Vector<String> queue;
		private boolean isRunning;

		public ConversationTask() {
			queue = new Vector<String>();
			isRunning = true;
		}

		@Override
		public void run() {
			// The lock is held through the whole load. A notifyLoad or stopTask from another
			// thread waits until the current pass finishes.
			while (isRunning) {
				synchronized (queue) {
					if (queue.isEmpty()) {
						if (!isRunning) {
							break;
						}
						try {
							// Waits until notifyLoad or stopTask calls notify. An interrupt ends
							// the thread.
							queue.wait();
						} catch (InterruptedException e) {
							break;
						}
					}
					// Waking with an empty queue can only come from stopTask, so the loop ends.
					if (queue.isEmpty()) {
						isRunning = false;
						break;
					}
					String param = queue.remove(0);
					ArrayList<ChatModel> listData = new ArrayList<ChatModel>();
					// While isLoginAndWait is set, the dequeued query is dropped without loading.
					if (!ECloudApp.i().isLoginAndWait) {
						chatDAO = ChatDAO.getInstance();
						chatDAO.migrateYHWY();
						chatDAO.loadRecentChat(userid, param, listData);
						if (!TextUtils.isEmpty(param)) {
							chatDAO.searchConversation(userid, param, listData);
							chatDAO.searchConversationContent(userid, param,
									listData);
						} else {
							// Only an empty query adds the broadcast row. A search shows only
							// chats and content matches.
							int count = chatDAO.getBroadcastCount(userid);
							if (count > 0) {
								// get new broadcast count
								int new_count = chatDAO
										.getNewBroadcastCount(userid);

								// load last broadcast
								ArrayList<Broadcast> broadcastList = new ArrayList<Broadcast>();
								chatDAO.loadBroadcasts(userid, 1, 0,
										broadcastList);

								// count > 0, so one broadcast is expected in the list loaded with
								// limit 1.
								Broadcast last_broadcast = broadcastList.get(0);

								ChatModel chatModel = new ChatModel();
								chatModel.setSubject(ECloudApp.i()
										.getResources().getString(
												R.string.broadcast_lable));
								chatModel.setChattime(last_broadcast.SendTime);
								chatModel.setContent(last_broadcast.Title);
								chatModel.setContenttype(0);
								chatModel.setChattype(8);
								chatModel.setChatid(last_broadcast.SendUser);
								chatModel.setUnReadCount(new_count);

								// Skips pinned rows and inserts before the first unpinned row that
								// is older. Example: times [pinned 500, 300, 100] with a broadcast
								// at 200 place it at index 2. If no row is older, it is appended.
								int j = 0;
								for (; j < listData.size(); j++) {
									if (listData.get(j).getIsTop() == 0) {
										if (listData.get(j).getChattime() < chatModel
												.getChattime()) {
											listData.add(j, chatModel);
											break;
										}
									}
								}
								if (j == listData.size()) {
									listData.add(chatModel);
								}

								// 通告
								if (chatModel.getContent() != null) {
									// Asks the service for group info keyed by the broadcast's
									// sender only when the title contains the broadcast label and
									// the service is bound.
									if (iCommunicationService != null && chatModel.getContent().contains(
											chatModel.getSubject())) {
										try {
											iCommunicationService
													.getChatGroupInfo(chatModel
															.getChatid());
										} catch (RemoteException e) {
											e.printStackTrace();
										}
									}
								}
							}
						}
						// Search adds the recent, conversation and content results into one list,
						// so duplicates, as judged by ChatModel's equals and hashCode, are
						// dropped. The order then follows the set's iteration, not the load order.
						if (!TextUtils.isEmpty(param)) {
							HashSet<ChatModel> chatModels = new HashSet<ChatModel>(
									listData);
							listData.clear();
							listData.addAll(chatModels);
						}

						notifyDataSetChanged(listData);
					} else {
						// When isLoginAndWait is set, this request is skipped and the loop goes on
						// to wait for later notifyLoad calls.
						continue;
					}
				}
			}
		}

		/**
		 * Each call queues one load, so rapid calls cause one load per call.
		 */
		public void notifyLoad(String queryParam) {
			synchronized (queue) {
				queue.add(queryParam);
				queue.notify();
			}
		}

		/**
		 * Setting the flag under the lock and notifying wakes a waiting loop, which then sees an
		 * empty queue and exits.
		 */
		public void stopTask() {
			synchronized (queue) {
				isRunning = false;
				queue.notify();
			}
		}
	}

	/**
	 * 回调函数
	 */
	private IConversationCallback.Stub mCallback = new IConversationCallback.Stub() {
		@Override
		public void onReload() throws RemoteException {
			// 加载聊天
			if (TextUtils.isEmpty(queryParam)) {
				// Skipped while a search is showing, so the search results stay on screen.
				loadData("");
			}
		}

		@Override
		public void onUserStatusChange(Map user) throws RemoteException {
			screen.notifyUserStatus(user);
		}

		@Override
		public void onChatArrived(String groupId, String content,
				int messageType, int contentType, int time)
				throws RemoteException {
			screen.onChatArrived(groupId, content, messageType, contentType,
					time);
		}

		@Override
		public void onUpdateGroupTitle(String groupId, String title,
				String account, int messageType, int operatorId)
				throws RemoteException {
			screen.onUpdateGroupTitle(groupId, title, account, messageType,
					operatorId);

		}

		@Override
		public void onGroupQuit(String groupid) throws RemoteException {
			screen.onGroupQuit(groupid);
		}

	};

	private ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			try {
				// 取消回调
				iCommunicationService.unregisterConversation(mCallback);
				iCommunicationService
						.unregisterRoamDataEdit(roamDataEditCallback
								.callback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Registers both callbacks, then sends the waiting group requests, then replays any
			// stored status pull.
			iCommunicationService = ICommunicationService.Stub
					.asInterface(service);
			try {
				// 注册聊天回调
				iCommunicationService.registerConversation(mCallback);
				iCommunicationService
						.registerRoamDataEdit(roamDataEditCallback
								.callback);

				// 获取群详情
				if (waitUpgradeGroups.size() > 0) {
					// Removing through the iterator clears each id as soon as its request is sent.
					Iterator<String> its = waitUpgradeGroups.iterator();
					while (its.hasNext()) {
						iCommunicationService.getChatGroupInfo(its.next());
						its.remove();
					}
				}
				// 拉取特定人或者全部人员的状态
				if (statusIdList != null && statusIdList.length > 0) {
					iCommunicationService.pullStatus(statusPullType,
							statusIdList);
				}
				ECloudApp app = (ECloudApp) context.getApplicationContext();
				// The pull thread is stored on the application object, so only the first
				// connection starts one and later controllers reuse it.
				if (app.GetStatusThread() == null) {
					// 启动线程定时去拉去用户状态
					PullStatusThread thread = new PullStatusThread(
							iCommunicationService, app);
					thread.start();
					app.SetStatusThread(thread);
				}
				// The same stored ids are also handed to the shared pull thread with type 3.
				if (statusIdList != null && statusIdList.length > 0) {
					if (app.GetStatusThread() != null) {
						app.GetStatusThread().SetPullStatus(
								3,
								statusIdList);
					}
				}

			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Forwards the service's edit result to the waiting thread. A thread that is created but not
	 * yet started is in state NEW, so a result that arrives before start is still queued.
	 */
	private RoamDataEditCallback roamDataEditCallback = new RoamDataEditCallback() {
		@Override
		public void onEdited(int operatype) {
			if (roamDataEditThread != null
					&& roamDataEditThread.getState() != Thread.State.TERMINATED) {
				roamDataEditThread.notifyRoam(operatype);
			}
		}
	};

	/**
	 * Null until onServiceConnected. Every caller either checks it or catches the failure.
	 */
	private ICommunicationService iCommunicationService;

	/**
	 * A one-shot thread: its run waits once and posts exactly one message. A new instance is made
	 * for each favorite edit.
	 */
	private class RoamDataEditThread extends Thread {
		private Vector<Integer> notifier = new Vector<Integer>();
		private int operatype;
		@SuppressWarnings("unused")
		private int memberid;

		public RoamDataEditThread(int opreatype, int memberid) {
			this.operatype = opreatype;
			this.memberid = memberid;
		}

		@Override
		public void run() {
			synchronized (notifier) {

				try {
					// A result queued before this point is read at once.
					if (notifier.isEmpty()) {
						// Waits at most 15 seconds for notifyRoam.
						notifier.wait(15 * 1000);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// The message goes to the handler's thread, where the progress dialog is
				// dismissed.
				Message message = roamDataEditHandler.obtainMessage();

				// With no result after the wait, what is 1; otherwise it is the first operatype
				// that notifyRoam received.
				if (notifier.isEmpty()) {
					message.what = 1;
				} else {
					message.what = notifier.remove(0);
				}

				roamDataEditHandler.sendMessage(message);

			}

		}

		public void notifyRoam(int result) {
			synchronized (notifier) {
				notifier.add(result);
				notifier.notify();
			}
		}
	}

	/**
	 * Static, so it holds only the dialog and the references passed in, not the controller.
	 */
	static class RoamDataEditHandler extends Handler {
		private ProgressDialog progressDialog;
		@SuppressWarnings("unused")
		private ConversationScreen screen;
		@SuppressWarnings("unused")
		private Context context;

		public RoamDataEditHandler(ProgressDialog progressDialog,
				ConversationScreen screen, Context context) {
			this.progressDialog = progressDialog;
			this.screen = screen;
			this.context = context;
		}

		@Override
		public void handleMessage(Message msg) {
			int code = msg.arg1;
			// Dismisses the dialog for every message, whether the result arrived or the wait timed
			// out.
			progressDialog.dismiss();
			if (msg.what == 0) {
			}
		}
	}

	/**
	 * 检查时间消息通道
	 */
	class CheckTimeHandler extends Handler {
		private ConversationController controller;

		public CheckTimeHandler(ConversationController controller) {
			this.controller = controller;
		}

		@Override
		public void handleMessage(Message msg) {
			// Message 0 means CheckTimeThread timed out with nothing queued, so a pullStatus(101)
			// is sent if the service is bound. Any other value is logged as a successful check.
			int what = msg.what;
			if (what == 0) {
				try {
					if (iCommunicationService != null) {
						iCommunicationService.pullStatus(101, null);
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			} else {
				DBLog.writeLoseMesage("开屏时间校验成功");
			}
		}
	}

	/**
	 * 检查时间提示框
	 * 
	 */
	public class CheckTimeThread extends Thread {
		/**
		 * Only whether anything was queued matters; the queued values themselves are never read.
		 */
		private Vector<Integer> queue;

		public CheckTimeThread() {
			queue = new Vector<Integer>();
		}

		@Override
		public void run() {
			// The single wait is capped at 10 seconds. A notifyLoad made before this block takes
			// the lock is still seen through the isEmpty check.
			synchronized (queue) {
				// 10秒
				if (queue.isEmpty()) {
					try {
						queue.wait(10000);
					} catch (InterruptedException e) {
					}
				}
				if (queue.isEmpty()) {
					// Posted to the Looper that was current when checkTime built the handler.
					checkTimeHandler.sendEmptyMessage(0);
				} else {
					checkTimeHandler.sendEmptyMessage(1);
				}
			}
		}

		/**
		 * Ends the wait early and makes run report success with message 1.
		 */
		public void notifyLoad(int result) {
			synchronized (queue) {
				queue.add(result);
				queue.notify();
			}
		}
	}

}
