/*
 * Binds to CommunicationService and, once connected, registers a group callback, loads the
 * schedule named by the "schedule_id" extra and starts a worker thread that asks the service to
 * create the schedule's chat group. The worker then waits up to 15 seconds for a result that the
 * callback hands over through a shared queue. On success the callback opens ChatActivity. The
 * handler then closes this screen, first showing a failure toast or a timeout toast when the group
 * was not created.
 */
package com.calsalia.ecloud.schedule.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.widget.Toast;

import com.calsalia.ecloud.BaseActivity;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.im.activity.ChatActivity;
import com.calsalia.ecloud.model.ScheduleModel;
import com.calsalia.ecloud.service.CommunicationService;
import com.calsalia.ecloud.service.aidl.ICommunicationService;
import com.calsalia.ecloud.service.aidl.IGroupChatCallback;
import com.calsalia.ecloud.store.ChatDAO;
import com.calsalia.ecloud.store.ScheduleDAO;

import java.util.Vector;

public class CreatGroupDialog extends BaseActivity {

	/**
	 * Read from the intent in onCreate; it is already set when startOpenChat runs, because
	 * onServiceConnected is delivered on the main thread only after onCreate returns.
	 */
	private String scheduleId;
	private ScheduleModel scheduleModel;
	private ScheduleDAO scheduleDAO;
	private ICommunicationService iCommunicationService;
	/**
	 * 群组监听
	 */
	private IGroupChatCallback.Stub mCallback = new IGroupChatCallback.Stub() {
		// Runs on a binder thread. Codes 0 and 10 count as success, but only for this schedule's
		// chat id; a success for another group posts nothing, so the worker times out after 15 s
		// and the timeout toast is shown.
		@Override
		public void onGroupCreated(int code, String groupid)
				throws RemoteException {
			if (code == 0 || code == 10) {
				// scheduleModel is loaded in startOpenChat before the create request is sent, so
				// it is set by the time a result for that request arrives.
				if (groupid.equals(scheduleModel.getChatid())) {

					Intent intent = new Intent(CreatGroupDialog.this,
							ChatActivity.class);
					intent.putExtra("subject", scheduleModel.getTitle());
					intent.putExtra("chatid", scheduleModel.getChatid());
					intent.putExtra("chattype", 1);
					startActivity(intent);
					ChatDAO.getInstance().updateChatSubject(
							scheduleModel.getTitle(), 0,
							scheduleModel.getChatid(), userid);
					chatTimeOutThread.notifyReuslt(0);
				}
			} else {
				// Failure codes are passed on without checking the group id, so a failure for any
				// group ends this screen with the failure toast.
				chatTimeOutThread.notifyReuslt(1);
			}
		}

		@Override
		public void onGroupMemberEdit(int code, String groupid)
				throws RemoteException {
		}
	};

	private ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// 群组监听
			try {
				// Unregisters the callback from this connection's service interface when the
				// service connection drops.
				iCommunicationService.unregisterGroupChat(mCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			iCommunicationService = ICommunicationService.Stub
					.asInterface(service);
			try {
				// 群组监听
				iCommunicationService.registerGroupChat(mCallback);

				// Runs only after the callback is registered, so a result cannot arrive before
				// something is listening for it.
				startOpenChat();

			} catch (RemoteException e) {
				e.printStackTrace();
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.creat_group_dialog);

		Intent i = new Intent(this, CommunicationService.class);
		bindService(i, mServiceConnection, Context.BIND_AUTO_CREATE);
		scheduleId = getIntent().getStringExtra("schedule_id");
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// The interface is still null if the service never connected, so unregistering is skipped
		// in that case.
		try {
			// 群组监听
			if (iCommunicationService != null) {
				iCommunicationService.unregisterGroupChat(mCallback);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		unbindService(mServiceConnection);

	}

	/**
	 * 创建群组
	 */
	private void startOpenChat() {
		// The schedule and its member ids are read before the thread is built; the thread sends
		// the chat id, title and members to the service.
		scheduleDAO = ScheduleDAO.getInstance();
		scheduleModel = scheduleDAO.queryScheduleByID(scheduleId, userid);
		int[] memberid = scheduleDAO.getMemberid(scheduleId);

		chatTimeOutThread = new UpdateChatTimeOutThread(
				scheduleModel.getChatid(), scheduleModel.getTitle(), memberid);
		chatTimeOutThread.start();

	}

	private UpdateChatTimeOutThread chatTimeOutThread;

	/**
	 * Sends the create request, then turns the result (or its absence) into a handler message: 0
	 * success, 1 failure, 2 timeout.
	 */
	private class UpdateChatTimeOutThread extends Thread {
		private String groupid;
		private String subject;
		private int[] memberid;
		/**
		 * Serves as both the lock and the result queue shared by the worker and the callback.
		 */
		private Vector<Integer> notifier = new Vector<Integer>();

		public UpdateChatTimeOutThread(String groupid, String subject,
				int[] memberid) {
			super();
			this.groupid = groupid;
			this.subject = subject;
			this.memberid = memberid;
		}

		@Override
		public void run() {
			try {
				// If the call throws, failure is queued at once, so the wait below is skipped and
				// message 1 is sent.
				iCommunicationService.createChatGroup(groupid, subject, memberid);
			} catch (Exception e1) {
				e1.printStackTrace();
				notifyReuslt(1);
			}

			// A result added before this block is entered is not lost, because the vector is
			// checked before the wait; the wait is then skipped.
			synchronized (notifier) {
				try {
					if (notifier.isEmpty()) {
						// Waits at most 15000 ms; notifyReuslt adds an entry before notifying, so
						// a wake-up caused by it always finds the queue non-empty.
						notifier.wait(15000);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				if (notifier.isEmpty()) {
					handler.sendEmptyMessage(2);
				} else {
					// Only the earliest result is used; any later entries are ignored.
					int reuslt = notifier.remove(0);
					if (reuslt == 0) {
						handler.sendEmptyMessage(0);
					} else {
						handler.sendEmptyMessage(1);

					}
				}
			}

		}

		/**
		 * Called from the binder callback or from this worker, so adding and notifying both happen
		 * under the queue's lock.
		 */
		public void notifyReuslt(int reuslt) {

			synchronized (notifier) {
				notifier.add(reuslt);
				notifier.notify();
			}

		}

	}

	/**
	 * Created with the activity on the main thread, so its toasts and finish() run on the UI
	 * thread even though the worker sends the messages.
	 */
	private android.os.Handler handler = new android.os.Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				finish();
				break;
			case 1:
				// A duration of 0 is Toast.LENGTH_SHORT.
				Toast.makeText(CreatGroupDialog.this, "创建群组失败!", 0).show();
				finish();
				break;
			case 2:
				Toast.makeText(CreatGroupDialog.this, "网络超时!", 0).show();
				finish();
				break;
			}
		};
	};

	@Override
	protected String getTAG() {
		return TAG;
	}

	public static final String TAG = "CreatGroupDialog";

}
