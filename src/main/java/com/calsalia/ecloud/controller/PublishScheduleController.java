/*
 * Drives the create or edit schedule screen: it gathers the member list, sends the schedule to a
 * bound communication service and reports the outcome. initialize starts the LoadData worker,
 * which fills membersList and the screen's list data by entry point, then posts message 4 so
 * publishHandler refreshes the grid. publishSchedule starts a PublishScheduleTimeOutThread that
 * makes the remote call and waits up to 30 seconds. mCallback hands the server result to that
 * thread, which saves locally when needed and posts a result code to publishHandler. destroy
 * unregisters the callback, unbinds and stops the worker.
 */
package com.calsalia.ecloud.controller;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.Toast;

import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.model.ChatMemberModel;
import com.calsalia.ecloud.model.ConstantModel;
import com.calsalia.ecloud.model.Employee;
import com.calsalia.ecloud.model.ScheduleModel;
import com.calsalia.ecloud.service.CommunicationService;
import com.calsalia.ecloud.service.aidl.ICommunicationService;
import com.calsalia.ecloud.service.aidl.IPublicshSheduleCallback;
import com.calsalia.ecloud.store.ChatDAO;
import com.calsalia.ecloud.store.OrganizationDAO;
import com.calsalia.ecloud.store.ScheduleDAO;
import com.calsalia.ecloud.ui.PublishScheduleScreen;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建日程安排
 * 
 */
public class PublishScheduleController {

	/**
	 * publishHandler casts this to Activity, so it must be the hosting Activity.
	 */
	private Context context;
	private PublishScheduleScreen screen;
	/**
	 * Built by publishSchedule; saved locally by the timeout thread only when the server confirms
	 * a create.
	 */
	private ScheduleModel scheduleModel;

	private OrganizationDAO ogrDAO;
	private ScheduleDAO scheduleDAO;
	private ChatDAO chatDAO;

	/**
	 * Becomes 2 only in initialize when fromTag is 2; it picks the progress text and is passed to
	 * the service.
	 */
	private int operType = 1;// 1为创建，2为修改
	private int fromTag;// 判断类型。0是从群聊界面来的；1是从项目组来的；2是日程修改或者查看的时候执行，只查询当前日程的成员；3是从个人聊天来的
	/**
	 * Created in initialize, so LoaderMember and destroy must not run before initialize.
	 */
	private LoadData loadData;
	/**
	 * The selected members; the screen's list data is a display copy that also holds trailing
	 * non-member tiles.
	 */
	private ArrayList<ChatMemberModel> membersList = new ArrayList<ChatMemberModel>();
	/**
	 * The id passed to initialize, or one generated there; used to load schedule members and,
	 * after a create, to save them.
	 */
	private String scheduleId;

	private ICommunicationService iCommunicationService;
	/**
	 * Bound in the constructor; iCommunicationService stays null until onServiceConnected, and
	 * publishSchedule's thread calls it directly.
	 */
	private ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			try {
				iCommunicationService
						.unregisterPublishSchedule(mCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			iCommunicationService = ICommunicationService.Stub
					.asInterface(service);
			try {
				iCommunicationService
						.registerPublishSchedule(mCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

	};

	/**
	 * Called by the service over binder: result 0 forwards the type (1 means created, 2 means
	 * modified, as the timeout thread reads it); any other result forwards -1.
	 */
	private IPublicshSheduleCallback.Stub mCallback = new IPublicshSheduleCallback.Stub() {

		@Override
		public void onPublisSchedule(int result, String scheduleid, int type)
				throws RemoteException {
			if (result == 0) {
				scheduleTimeOutThread.notifyReuslt(type);
			} else {
				scheduleTimeOutThread.notifyReuslt(-1);
			}
		}
	};
	private PublishScheduleTimeOutThread scheduleTimeOutThread;
	private ProgressDialog progressDialog;
	/**
	 * Runs on the looper of the thread that built the controller; codes 0 created, -1 failed, 2
	 * modified, 3 timed out, 4 refresh the member grid.
	 */
	private Handler publishHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Activity activity = ((Activity) context);
			switch (msg.what) {
			case 0:
				progressDialog.dismiss();
				Toast.makeText(context, "创建成功", Toast.LENGTH_SHORT).show();
				Intent i = new Intent();
				// Only a create returns RESULT_OK to the caller; a modify just finishes.
				activity.setResult(Activity.RESULT_OK, i);
				activity.finish();
				break;
			case -1:
				progressDialog.dismiss();
				Toast.makeText(context, "操作失败", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				progressDialog.dismiss();
				Toast.makeText(context, "修改成功", Toast.LENGTH_SHORT).show();
				activity.finish();
				break;
			case 3:
				progressDialog.dismiss();
				Toast.makeText(context, "网络超时!", Toast.LENGTH_SHORT).show();
				break;
			// 更新群成员名单
			case 4:
				screen.updateGridView();
				break;
			default:
				break;
			}
		};
	};

	public PublishScheduleController(Context context,
			PublishScheduleScreen screen) {
		this.context = context;
		this.screen = screen;
		Intent i = new Intent(context, CommunicationService.class);
		context.bindService(i, mServiceConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Sets fromTag and ids, gets the DAO singletons, starts the worker and queues one load task
	 * whose type equals fromTag.
	 */
	public void initialize(int userid, String chatid, String scheduleid,
			int fromTag) {
		this.fromTag = fromTag;
		if (fromTag == 2) {
			operType = 2;
		}
		// With no id, for example when creating, an id is generated from the user id.
		if (TextUtils.isEmpty(scheduleid)) {
			scheduleid = ConstantModel.getGroupId(userid);
		}
		screen.setScheduleId(scheduleid);
		scheduleId = scheduleid;
		ogrDAO = OrganizationDAO.getInstance();
		scheduleDAO = ScheduleDAO.getInstance();
		chatDAO = ChatDAO.getInstance();
		loadData = new LoadData();
		loadData.start();
		Param param = new Param();
		param.type = fromTag;
		param.userid = userid;
		param.chatid = chatid;
		param.scheduleid = scheduleid;
		loadData.notify(param);
	}

	// 加载新添成员
	public void LoaderMember(String data) {
		// Type 4 means "merge newly selected members"; data is a JSON array of {userid, username}
		// objects, the format getSelectedMember produces.
		Param param = new Param();
		param.type = 4;
		param.data = data;
		loadData.notify(param);
	}

	// 删除成员
	public void deleteMember(String scheduleid, int userid) {
		// Removes only the first entry with this userid; the screen's list data is left for the
		// caller to rebuild.
		synchronized (membersList) {
			for (Iterator<ChatMemberModel> iterator = membersList.iterator(); iterator
					.hasNext();) {
				ChatMemberModel chatMemberModel = iterator.next();
				if (chatMemberModel.getUserid() == userid) {
					iterator.remove();
					break;
				}
			}
		}
		// The stored member row is deleted even when no entry matched in memory.
		scheduleDAO.deleteMember(scheduleid, userid);
	}

	// 成员个数
	public int getMemberCount() {
		return membersList.size();
	}

	public String getSelectedMember() {
		// Serialises members as [{"userid":…,"username":…}], the shape loadNewAddMember parses
		// back.
		JSONArray array = new JSONArray();
		synchronized (membersList) {
			try {
				for (ChatMemberModel member : membersList) {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("userid", member.getUserid());
					jsonObject.put("username", member.getUsername());
					array.put(jsonObject);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return array.toString();
	}

	/**
	 * 工作交流中通讯录排序
	 * 
	 * @param elementList
	 */
	@SuppressWarnings("unchecked")
	public void sortContact(ArrayList<ChatMemberModel> elementList) {
		// Sorts in place: online members first, then offline, each by locale-aware name order.
		// Example: Zhao online, Li offline, Wang online gives Wang, Zhao, Li.
		ArrayList<ChatMemberModel> online = new ArrayList<ChatMemberModel>();
		ArrayList<ChatMemberModel> offline = new ArrayList<ChatMemberModel>();
		final Collator myCollator = Collator.getInstance();
		for (ChatMemberModel model : elementList) {
			// A login type of 0 counts as offline; any other value counts as online. The value is
			// also stored on the model as its state.
			int chattype = ECloudApp.i().getUserLogintype(model.getUserid());
			model.setState(chattype);
			if (chattype == 0) {
				offline.add(model);
			} else {
				online.add(model);
			}
		}
		Collections.sort(online, new Comparator<ChatMemberModel>() {
			@Override
			public int compare(ChatMemberModel lhs, ChatMemberModel rhs) {
				return myCollator.compare(lhs.getUsername(),
						rhs.getUsername());
			}
		});
		Collections.sort(offline, new Comparator<ChatMemberModel>() {
			@Override
			public int compare(ChatMemberModel lhs, ChatMemberModel rhs) {
				return myCollator.compare(lhs.getUsername(),
						rhs.getUsername());
			}
		});
		elementList.clear();
		elementList.addAll(online);
		elementList.addAll(offline);
		online.clear();
		offline.clear();
	}

	// 创建日程
	public void publishSchedule(int creatorid, String scheduleid,
			String schedulename, String content, int starttime, int endtime,
			int type, String groupid) {
		String string;
		if (operType == 1) {
			string = context.getResources().getString(R.string.createSchedule);
		} else {
			string = context.getResources().getString(R.string.modifySchedule);
		}
		// The dialog cannot be cancelled; it closes only when the handler gets code 0, -1, 2 or 3.
		progressDialog = ProgressDialog.show(context, null, string, false,
				false);
		scheduleModel = new ScheduleModel();
		scheduleModel.setCreatorId(creatorid);
		scheduleModel.setScheduleId(scheduleid);
		scheduleModel.setTitle(schedulename);
		scheduleModel.setContent(content);
		scheduleModel.setStarttime(starttime);
		scheduleModel.setEndtime(endtime);
		scheduleModel.setType(type);
		scheduleModel.setReadFlag(1);

		int[] memberid;
		// The ids are copied under the lock, so the request carries the members as they were when
		// publish began.
		synchronized (membersList) {
			int memberSize = membersList.size();
			memberid = new int[memberSize];
			int index = 0;
			for (; index < memberSize; index++) {
				ChatMemberModel model = membersList.get(index);
				memberid[index] = model.getUserid();
			}
		}
		scheduleModel.setUsers(memberid);
		String creatorName = ogrDAO.getEmployeeName(creatorid);
		scheduleModel.setCreatorName(creatorName);
		scheduleModel.setSelfId(creatorid);
		// From the project group or a single chat the chat id is always derived from the creator;
		// otherwise a given group id is kept and generated only when empty.
		if (fromTag == 1 || fromTag == 3) {
			groupid = ConstantModel.getGroupId(creatorid);
		} else {
			if (TextUtils.isEmpty(groupid)) {
				groupid = ConstantModel.getGroupId(creatorid);
			}
		}
		scheduleModel.setChatid(groupid);
		// A new thread per publish; mCallback reports into whichever thread this field holds at
		// that moment.
		scheduleTimeOutThread = new PublishScheduleTimeOutThread(creatorid,
				scheduleid, schedulename, content, groupid, starttime,
				endtime, type, memberid);
		scheduleTimeOutThread.start();
	}

	/**
	 * Task for LoadData; type 0 to 3 follow the fromTag values, and 4 merges selected members.
	 */
	public class Param {
		public int type = 0;
		public int userid;
		public String scheduleid;
		public String chatid;
		public String data;
	}

	/**
	 * 超时线程，用来判断是否与服务器交互超时
	 * 
	 */
	@SuppressWarnings({ "unchecked", "unused" })
	private class PublishScheduleTimeOutThread extends Thread {

		// Both lock and mailbox: mCallback adds the result and notifies, and run removes it.
		private Vector notifier = new Vector();

		private int creatorId;
		private String scheduleid;
		private String schedulename;
		private String content;
		private String groupid;
		private int starttime;
		private int endtime;
		private int type;
		private int[] memberid;

		public PublishScheduleTimeOutThread(int creatorId, String scheduleid,
				String schedulename, String content, String groupid,
				int starttime, int endtime, int type, int[] memberid) {
			this.creatorId = creatorId;
			this.scheduleid = scheduleid;
			this.schedulename = schedulename;
			this.content = content;
			this.groupid = groupid;
			this.starttime = starttime;
			this.endtime = endtime;
			this.type = type;
			this.memberid = memberid;
		}

		@Override
		public void run() {
			try {
				// A RemoteException is only logged, so the thread still waits and, with no
				// callback, reports a timeout.
				iCommunicationService.publishSchedule(creatorId,scheduleid, schedulename, content, groupid, starttime, endtime, type, operType, memberid);
			} catch (RemoteException e1) {
				e1.printStackTrace();
			}

			synchronized (notifier) {
				try {
					// Checking before waiting covers a callback that came back before this point;
					// its result is already queued, so the thread does not sleep the full 30
					// seconds.
					if (notifier.isEmpty()) {
						notifier.wait(30000);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Still empty after 30 seconds, or after an interrupt: timeout message 3.
				if (notifier.isEmpty()) {
					publishHandler.sendEmptyMessage(3);
				} else {
					int result = (Integer) notifier.remove(0);
					if (result == -1) {
						publishHandler.sendEmptyMessage(-1);
					} else if (result == 1) {// 增加日程
						
						// Saves under the scheduleId field from initialize, not the scheduleid
						// argument this thread was given.
						scheduleDAO.saveSchedule(scheduleModel);
						synchronized (membersList) {
							for (ChatMemberModel model : membersList) {
								scheduleDAO.saveScheduleMember(scheduleId, model.getUserid(), model.getUsername());
							}
						}
						publishHandler.sendEmptyMessage(0);
					} else if (result == 2) {// 改变日程
						// A modify is not written locally here; only the handler message is sent.
						publishHandler.sendEmptyMessage(2);
					}
				}
			}
		}

		public void notifyReuslt(int result) {
			synchronized (this.notifier) {
				notifier.add(result);
				notifier.notify();
			}
		}
	}

	/**
	 * A single worker that takes Param tasks in order and handles them one at a time.
	 */
	private class LoadData extends Thread {
		private Vector<Param> queue = new Vector<Param>();
		private boolean isRunning = true;

		public LoadData() {
			super();
		}

		@Override
		public void run() {
			while (isRunning) {
				synchronized (queue) {
					if (queue.isEmpty()) {
						if (!isRunning) {
							break;
						}
						try {
							queue.wait();
						} catch (InterruptedException e) {
							break;
						}
					}
					// Tasks run while the queue lock is held, so a caller of notify blocks until
					// the current task ends. If the thread wakes with nothing queued, as after
					// stopTask, isRunning becomes false and the loop ends.
					if (!queue.isEmpty()) {
						Param param = queue.remove(0);
						switch (param.type) {
						case 0:
							saveMemberFromGroupChat(param.chatid);
							break;
						case 1:
							saveSelf(param.userid);
							break;
						// 查询当前日程的成员
						case 2:
							// Uses the field, which initialize set to the same value as
							// param.scheduleid.
							loadMember(scheduleId);
							ScheduleModel scanSchedule = scheduleDAO.queryScheduleByID(
									scheduleId, param.userid);
							screen.setScheduleParamValue(scanSchedule);
							break;
						case 3:
							saveMemberFromSingeChat(param.chatid, param.userid);
							break;
						case 4:
							loadNewAddMember(param.data);
							break;
						default:
							break;
						}

					} else
						isRunning = false;
				}
			}
		}

		/**
		 * An overload taking a Param, not Object.notify; it queues the task and wakes the worker.
		 */
		public void notify(Param param) {
			synchronized (queue) {
				queue.add(param);
				queue.notify();
			}
		}

		/**
		 * Clears the flag and wakes the worker, which then finds the queue empty and exits.
		 */
		public void stopTask() {
			synchronized (queue) {
				isRunning = false;
				queue.notify();
			}
		}

		// 保存自己和对方，从个人聊天界面过来的
		private void saveMemberFromSingeChat(String chatid, int selfId) {
			// chatid must hold the peer's numeric user id for Integer.parseInt; the list gets
			// self, then peer, then one itemtype 1 tile.
			screen.getListData().clear();
			ChatMemberModel model = new ChatMemberModel();
			Employee employee = ogrDAO.getEmployee(selfId);
			model.setAlbum(employee.getAlbum());
			model.setItemtype(0);
			model.setSex(employee.getSex());
			model.setLocalAlbum(employee.getLocalalbum());
			model.setUserid(selfId);
			model.setUsername(employee.getUsername());
			membersList.add(model);
			screen.getListData().add(model);
			ChatMemberModel model2 = new ChatMemberModel();
			Employee employee2 = ogrDAO.getEmployee(Integer.parseInt(chatid));
			model2.setAlbum(employee2.getAlbum());
			model2.setItemtype(0);
			model2.setSex(employee2.getSex());
			model2.setLocalAlbum(employee2.getLocalalbum());
			model2.setUserid(Integer.parseInt(chatid));
			model2.setUsername(employee2.getUsername());
			membersList.add(model2);
			screen.getListData().add(model2);
			ChatMemberModel model3 = new ChatMemberModel();
			model3.setItemtype(1);
			screen.getListData().add(model3);
			publishHandler.sendEmptyMessage(4);
		}

		// 保存与群成员，从群聊界面过来的
		private void saveMemberFromGroupChat(String chatid) {
			// Group members go straight into both lists, unsorted, followed by one itemtype 1
			// tile.
			screen.getListData().clear();
			ArrayList<ChatMemberModel> personList = chatDAO
					.loadChatMember(chatid);
			membersList.addAll(personList);
			screen.getListData().addAll(personList);
			ChatMemberModel model = new ChatMemberModel();
			model.setItemtype(1);
			screen.getListData().add(model);
			publishHandler.sendEmptyMessage(4);
		}

		// 保存自己，从工作交流界面过来的
		private void saveSelf(int userid) {
			// Only the current user is added, followed by one itemtype 1 tile.
			screen.getListData().clear();
			ChatMemberModel model = new ChatMemberModel();
			Employee employee = ogrDAO.getEmployee(userid);
			model.setAlbum(employee.getAlbum());
			model.setItemtype(0);
			model.setSex(employee.getSex());
			model.setLocalAlbum(employee.getLocalalbum());
			model.setUserid(userid);
			model.setUsername(employee.getUsername());
			membersList.add(model);
			screen.getListData().add(model);
			ChatMemberModel model2 = new ChatMemberModel();
			model2.setItemtype(1);
			screen.getListData().add(model2);

			publishHandler.sendEmptyMessage(4);
		}

		// 加载选择人员成员名单
		private void loadNewAddMember(String userArray) {
			// Held for the whole rebuild so deleteMember, getSelectedMember and publishSchedule
			// see a consistent list.
			synchronized (membersList) {
			screen.getListData().clear();
			try {
				JSONArray array = new JSONArray(userArray);
				for (int index = 0, len = array.length(); index < len; index++) {
					ChatMemberModel member = new ChatMemberModel();
					JSONObject jsonObject = array.getJSONObject(index);
					int userid = jsonObject.getInt("userid");
					String name = jsonObject.getString("username");
					Employee employee = ogrDAO.getEmployee(userid);
					member.setAlbum(employee.getAlbum());
					member.setItemtype(0);
					member.setSex(employee.getSex());
					member.setLocalAlbum(employee.getLocalalbum());
					member.setUserid(userid);
					member.setUsername(name);
					// Userids already present are skipped, so repeat selections never add
					// duplicates; existing members stay.
					boolean exist = false;
					for (ChatMemberModel model : membersList) {
						if (model.getUserid() == userid) {
							exist = true;
						}

					}
					if (!exist) {
						membersList.add(member);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			sortContact(membersList);
			screen.getListData().addAll(membersList);
			// 添加/删除图标
			ChatMemberModel model = new ChatMemberModel();
			model.setItemtype(1);
			screen.getListData().add(model);
			// The itemtype 2 tile is added only with two or more members, for example not when
			// only the creator remains.
			if (membersList.size() > 1) {
				ChatMemberModel model2 = new ChatMemberModel();
				model2.setItemtype(2);
				screen.getListData().add(model2);
			}
			}
			publishHandler.sendEmptyMessage(4);
		}

		// 加载日程成员名单
		private void loadMember(String scheduleid) {
			// Schedule members are sorted before both lists are filled, then the same trailing
			// tiles are added as in loadNewAddMember.
			screen.getListData().clear();
			ArrayList<ChatMemberModel> groupList = scheduleDAO
					.loadScheduleMember(scheduleid);
			sortContact(groupList);
			membersList.addAll(groupList);
			screen.getListData().addAll(groupList);
			// 添加/删除图标
			ChatMemberModel model = new ChatMemberModel();
			model.setItemtype(1);
			screen.getListData().add(model);
			if (groupList.size() > 1) {
				ChatMemberModel model2 = new ChatMemberModel();
				model2.setItemtype(2);
				screen.getListData().add(model2);
			}
			publishHandler.sendEmptyMessage(4);
		}
	}

	/**
	 * Unregisters only if the service connected, then unbinds and stops the worker; a timeout
	 * thread already running is left to finish.
	 */
	public void destroy() {
		try {
			if (iCommunicationService != null) {
				iCommunicationService.unregisterPublishSchedule(mCallback);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		context.unbindService(mServiceConnection);
		loadData.stopTask();
	}

}
