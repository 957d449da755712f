/*
 * Shows one schedule's details and members and handles marking it read, changing its type, opening
 * its chat and deleting it. The constructor binds the communication service and registers the
 * delete callback on connection. initialize sets the user and DAOs and must run before
 * queryScheduleModel, which loads the model that startChat and deleteSchedule rely on. A delete
 * request goes out through the service, and its reply comes back through the callback to
 * deleteHandler. Members load in an AsyncTask and are sorted with online members first.
 */
package com.calsalia.ecloud.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.widget.Toast;

import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.im.activity.ChatActivity;
import com.calsalia.ecloud.model.ChatMemberModel;
import com.calsalia.ecloud.model.ScheduleModel;
import com.calsalia.ecloud.schedule.activity.CreatGroupDialog;
import com.calsalia.ecloud.service.CommunicationService;
import com.calsalia.ecloud.service.aidl.ICommunicationService;
import com.calsalia.ecloud.service.aidl.IScheduleDeleteCallback;
import com.calsalia.ecloud.store.ChatDAO;
import com.calsalia.ecloud.store.ScheduleDAO;
import com.calsalia.ecloud.ui.ScheduleDetailScreen;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ScheduleDetailController {
	private ScheduleDetailScreen screen;
	private Context context;
	private ScheduleDAO scheduleDAO;
	private ChatDAO chatDAO;
	private ICommunicationService iCommunicationService;

	private ScheduleModel model;
	private int userid;
	private ProgressDialog progressDialog;

	public ScheduleDetailController(Context context,
			ScheduleDetailScreen screen) {
		this.context = context;
		this.screen = screen;
		Intent i = new Intent(context, CommunicationService.class);
		context.bindService(i, mServiceConnection, Context.BIND_AUTO_CREATE);
	}

	private ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			try {
				iCommunicationService.unregisterScheduleDelete(mCallback);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			iCommunicationService = ICommunicationService.Stub
					.asInterface(service);
			try {
				iCommunicationService.registerScheduleDelete(mCallback);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Runs on a binder thread, so the code is posted to the handler before it touches dialogs or
	 * the activity.
	 */
	private IScheduleDeleteCallback.Stub mCallback = new IScheduleDeleteCallback.Stub() {
		@Override
		public void onDelete(int result, String scheduleid)
				throws RemoteException {
			// 返回主ui处理
			deleteHandler.sendEmptyMessage(result);
		}
	};

	/**
	 * Created without a Looper argument, so it uses the looper of the thread that constructs the
	 * controller.
	 */
	private Handler deleteHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Code 0 is success: the activity returns RESULT_OK with the schedule id and
			// delete=true, then closes. Any other code only shows the failure toast. The context
			// must be an Activity here.
			if (msg.what == 0) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
				Activity activity = (Activity) context;
				Intent i = new Intent();
				i.putExtra("schedule_id", model.getScheduleId());
				i.putExtra("delete", true);
				activity.setResult(Activity.RESULT_OK, i);
				activity.finish();
			} else {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
			}
		}
	};

	public void initialize(int userid) {
		this.userid = userid;
		scheduleDAO = ScheduleDAO.getInstance();
		chatDAO = ChatDAO.getInstance();
	}

	public void queryScheduleModel(String scheduleId) {
		// When no schedule matches, nothing is bound and model stays null.
		model = scheduleDAO.queryScheduleByID(scheduleId.trim(), userid);
		if (model != null) {
			// Read flag 0 marks an unread schedule. Only the stored copy is set to 1; the
			// in-memory model keeps 0.
			if (model.getReadFlag() == 0) {
				// 标记为已读
				scheduleDAO.updateUnreadSchedule(scheduleId, 1, userid);
			}
			screen.bindData(model);
		}
	}

	public void updateScheduleType(String scheduleId, int type) {
		scheduleDAO.updateScheduleType(scheduleId, type, userid);
	}

	public void startChat() {
		// Uses the model from queryScheduleModel. An existing chat opens directly; otherwise the
		// group-creation dialog opens for this schedule.
		boolean exist = chatDAO.existChat(model.getChatid(), userid);
		if (exist) {
			Intent intent = new Intent(context, ChatActivity.class);
			intent.putExtra("subject", model.getTitle());
			intent.putExtra("chatid", model.getChatid());
			intent.putExtra("chattype", 1);
			context.startActivity(intent);
		} else {
			Intent intent = new Intent(context, CreatGroupDialog.class);
			intent.putExtra("schedule_id", model.getScheduleId());
			context.startActivity(intent);
		}
	}

	/**
	 * 删除日程
	 */
	public void deleteSchedule() {
		// Only the creator may delete; others get a notice dialog and no request is sent.
		if (model.getCreatorId() == userid) {
			// The user can't cancel this dialog; deleteHandler closes it when the service replies.
			progressDialog = ProgressDialog.show(context, null,context.getResources().getString(R.string.deleteSchedule),
					false, false);
			try {
				iCommunicationService.deleteSchedule(model.getCreatorId(),
						model.getScheduleId(), model.getChatid());
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			showNoticeMsg(context.getResources().getString(
					R.string.noPermiDeleteSchedule));
		}
	}

	public void showNoticeMsg(String msg) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle(context.getResources().getString(R.string.custom_hint));
		dialog.setMessage(msg);
		// The single button has no listener, so it only closes the dialog.
		dialog.setNegativeButton(context.getResources().getString(R.string.ok),
				null);
		dialog.show();
	}

	public void onDestory() {
		try {
			iCommunicationService.unregisterScheduleDelete(mCallback);
		} catch (Exception e) {
			e.printStackTrace();
		}
		context.unbindService(mServiceConnection);
	}

	public void loadMember(String scheduleId) {
		LoadMember loadMember = new LoadMember();
		loadMember.execute(scheduleId);
	}

	private class LoadMember extends
			AsyncTask<String, Void, ArrayList<ChatMemberModel>> {

		@Override
		protected ArrayList<ChatMemberModel> doInBackground(String... params) {
			// Loading and sorting run on the AsyncTask worker thread; onPostExecute hands the list
			// to the screen on the main thread.
			ArrayList<ChatMemberModel> result = scheduleDAO
					.loadScheduleMember(params[0]);
			sortContact(result);
			return result;
		}

		@Override
		protected void onPostExecute(ArrayList<ChatMemberModel> result) {
			screen.loadMember(result);
			super.onPostExecute(result);
		}

	}

	/**
	 * 排序联系人列表：在线的在前，离线的在后，各自按名称排序
	 * 
	 * @param elementList
	 *            需要进行排序的列表
	 */
	public void sortContact(ArrayList<ChatMemberModel> elementList) {
		// Splits members by login type: 0 is offline and any other value is online, and that value
		// is also stored as the element's state. Each group is sorted by username with the
		// default-locale Collator. Example: Bob offline, Cat online and Amy online give Amy, Cat,
		// Bob.
		final ArrayList<ChatMemberModel> onLineList = new ArrayList<ChatMemberModel>();
		final ArrayList<ChatMemberModel> offLineList = new ArrayList<ChatMemberModel>();
		final Collator myCollator = Collator.getInstance();
		for (ChatMemberModel element : elementList) {
			int logintype = ECloudApp.i().getUserLogintype(element.getUserid());
			element.setState(logintype);
			if (logintype != 0) {
				onLineList.add(element);
			} else {
				offLineList.add(element);
			}
		}
		Collections.sort(onLineList, new Comparator<ChatMemberModel>() {
			@Override
			public int compare(ChatMemberModel lhs, ChatMemberModel rhs) {
				return myCollator.compare(lhs.getUsername(),
						rhs.getUsername());
			}
		});
		Collections.sort(offLineList, new Comparator<ChatMemberModel>() {
			@Override
			public int compare(ChatMemberModel lhs, ChatMemberModel rhs) {
				return myCollator.compare(lhs.getUsername(),
						rhs.getUsername());
			}
		});
		// The caller's list is refilled in place, so the same instance holds the sorted result.
		elementList.clear();
		elementList.addAll(onLineList);
		elementList.addAll(offLineList);
		onLineList.clear();
		offLineList.clear();
	}
}
