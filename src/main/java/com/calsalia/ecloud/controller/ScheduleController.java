/*
 * Loads a user's schedule list from the local store on one background thread and keeps the screen
 * in step with schedule notices pushed by the communication service. The constructor binds the
 * service, which registers the notice callback once connected. initialize must then run before any
 * load, since it sets the user, the DAOs and the loader thread. Each load request is a Params
 * object queued to LoadThread, which handles requests one at a time in arrival order and hands the
 * merged list to the screen. onDestroy unregisters, unbinds, clears the preference flag and stops
 * the thread.
 */
package com.calsalia.ecloud.controller;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.RemoteException;
import android.widget.Toast;

import com.calsalia.ecloud.R;
import com.calsalia.ecloud.im.activity.ChatActivity;
import com.calsalia.ecloud.model.ScheduleModel;
import com.calsalia.ecloud.schedule.activity.CreatGroupDialog;
import com.calsalia.ecloud.service.CommunicationService;
import com.calsalia.ecloud.service.aidl.ICommunicationService;
import com.calsalia.ecloud.service.aidl.IScheduleNoticeCallback;
import com.calsalia.ecloud.store.ChatDAO;
import com.calsalia.ecloud.store.ScheduleDAO;
import com.calsalia.ecloud.ui.ScheduleScreen;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Vector;

public class ScheduleController {
	private ICommunicationService iCommunicationService;
	private ScheduleScreen screen;
	private Context context;
	private ScheduleDAO scheduleDAO;
	private ChatDAO chatDAO;

	/**
	 * One Calendar is reused by loadSchedule, getTodayTime, getUnReadCount and both getDayCount
	 * methods, and each call overwrites its fields.
	 */
	private Calendar calendar = Calendar.getInstance();
	private LoadThread load;
	private int userid;
	/**
	 * Set once in initialize; loadSchedule uses it to choose between the unread view and all
	 * schedules.
	 */
	private int unreadCount = 0;
	private NotificationManager mNotiManager;
	private SharedPreferences mPrefs;

	public ScheduleController(Context context, ScheduleScreen screen) {
		this.context = context;
		this.screen = screen;
		Intent i = new Intent(context, CommunicationService.class);
		context.bindService(i, mServiceConnection, Context.BIND_AUTO_CREATE);
	}

	private ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			try {
				iCommunicationService.unregisterScheduleNotice(mCallback);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			iCommunicationService = ICommunicationService.Stub.asInterface(service);
			try {
				iCommunicationService.registerScheduleNotice(mCallback);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private IScheduleNoticeCallback.Stub mCallback = new IScheduleNoticeCallback.Stub() {

		public void onScheduleNotice(String scheduleid) throws RemoteException {
			// Read tag 0 is the unread view, which is simply reloaded. Otherwise loading restarts
			// one unit before the first shown schedule's start, or before today's midnight when
			// the list is empty. Example: a first start of 1000 queues a request with starttime
			// 999 and readflag 1.
			if (screen.getReadTag() == 0) {
				// 处于未读状态直接重新加载
				loadSchedule();
			} else {
				long starttime;
				if (screen.getScheduleModels().size() > 0) {
					ScheduleModel model = screen.getScheduleModels().get(0);
					starttime = model.getStarttime();
				} else {
					starttime = getTodayTime();
				}
				loadDaySchedule(starttime - 1);
			}
		}

		@Override
		public void onScheduleDeleteNotice(String scheduleid) throws RemoteException {
			// 改变UI
			Iterator<ScheduleModel> iterator = screen.getScheduleModels().iterator();
			// Removing through the iterator drops every model with the matching id in one pass
			// without a ConcurrentModificationException.
			while (iterator.hasNext()) {
				ScheduleModel model = iterator.next();
				if (model.getScheduleId().equals(scheduleid)) {
					iterator.remove();
				}
			}
			screen.notifyChanged();
		}
	};

	public class Params {
		public long endtime;
		/**
		 * 开始时间
		 */
		public long starttime;

		/**
		 * 当前用户id
		 */
		public int userid;

		/**
		 * 0:未读状态 1:所有
		 */
		public int readflag;

		/**
		 * 只用于启动时的刷新,0：非启动时
		 */
		public long flushtime;

	}

	public void initialize(int userid) {
		// The in_schedule_screen flag stays true while this controller is alive and is reset in
		// onDestroy.
		mPrefs = context.getSharedPreferences(context.getResources().getString(R.string.packagename), Context.MODE_PRIVATE);
		mPrefs.edit().putBoolean("in_schedule_screen", true).commit();
		mNotiManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification id 100 is cancelled here and again in onDestroy.
		mNotiManager.cancel(100);
		this.userid = userid;
		scheduleDAO = ScheduleDAO.getInstance();
		chatDAO = ChatDAO.getInstance();
		unreadCount = scheduleDAO.getScheduleUnreadCount(userid);
		// A nonzero unread count starts the screen in the unread view (tag 0), otherwise in the
		// all view (tag 1).
		if (unreadCount > 0) {
			screen.setReadTag(0);

		} else {
			screen.setReadTag(1);

		}
		// 启动异步加载线程
		load = new LoadThread();
		// The thread must be created before loadSchedule, which queues the first request on it.
		load.start();
		loadSchedule();
	}

	/**
	 * 强制从服务器重新加载
	 */
	public void reLoadSchedule(long flushtime) {
		Params params = new Params();
		// Start time 0 with readflag 1, unlike loadSchedule, which starts at today's midnight and
		// may use the unread view.
		params.starttime = 0;
		params.userid = userid;
		params.readflag = 1;
		params.flushtime = flushtime;
		load.notify(params);
	}

	/**
	 * 从数据库加载
	 */
	public void loadSchedule() {
		calendar.setTimeInMillis(System.currentTimeMillis());
		long time = getStarttime(calendar);
		Params params = new Params();
		params.starttime = time;
		params.userid = userid;
		params.flushtime = 0;
		if (unreadCount > 0){ // 有未读时，表示未读状态
			params.readflag = 0; // 未读状态
		} else {
			params.readflag = 1; // 所有日程
		}
		load.notify(params);

	}

	public long getStarttime(Calendar cal) {
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DATE);
		// Calendar.set with these fields leaves the millisecond field as it was, and the division
		// by 1000 drops it. The passed calendar is changed in place. Example: midnight plus a
		// leftover 123 ms still yields the whole second of midnight.
		cal.set(year, month, day, 0, 0, 0);
		long time = cal.getTimeInMillis() / 1000;
		return time;
	}

	public long getTodayTime(){ //当天时间。
		calendar.setTimeInMillis(System.currentTimeMillis());
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);
		calendar.set(year, month, day, 0, 0, 0);
		long time = calendar.getTimeInMillis() / 1000;
		return time;
	}

	/**
	 * 上拉加载
	 */
	public void loadDaySchedule(long endtime) {
		Params params = new Params();
		params.starttime = endtime;
		params.userid = userid;
		params.flushtime = 0;
		params.readflag = 1; // 加载当前时间为starttime之间的所有数据。
		load.notify(params);
	}

	public int getUnReadCount(int year, int month, int day) {
		// Month is zero-based as in Calendar.MONTH. The day window runs from 00:00 to 23:59, both
		// as epoch seconds cast to int.
		calendar.set(year, month, day, 0, 0);
		int startDayTime = (int) (calendar.getTimeInMillis() / 1000);
		calendar.set(year, month, day, 23, 59);
		int endDayTime = (int) (calendar.getTimeInMillis() / 1000);
		int count = scheduleDAO.getDayUnRead(startDayTime, endDayTime, userid);
		return count;
	}

	public int getDayCount(long time) {
		// time is in seconds, hence the factor of 1000.
		calendar.setTimeInMillis((time * 1000));
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);
		return getDayCount(year, month, day);
	}

	public int getDayCount(int year, int month, int day) {
		calendar.set(year, month, day, 0, 0);
		int startDayTime = (int) (calendar.getTimeInMillis() / 1000);
		calendar.set(year, month, day, 23, 59);
		int endDayTime = (int) (calendar.getTimeInMillis() / 1000);
		int count = scheduleDAO.getScheduleCount(startDayTime, endDayTime, userid);
		return count;
	}

	public void onDestroy() {
		try {
			iCommunicationService.unregisterScheduleNotice(mCallback);
		} catch (Exception e) {
			e.printStackTrace();
		}
		context.unbindService(mServiceConnection);
		mPrefs.edit().putBoolean("in_schedule_screen", false).commit();
		load.stopTask();
		mNotiManager.cancel(100);
	}

	/**
	 * 加载线程
	 */
	private class LoadThread extends Thread {
		private boolean isRunning = true;
		private Vector<Params> queue = new Vector<Params>();
		ArrayList<ScheduleModel> list = new ArrayList<ScheduleModel>();

		public void run() {
			while (isRunning) {
				synchronized (queue) {
					// Waits only while the queue is empty; an interrupt during the wait ends the
					// thread.
					if (queue.isEmpty()) {
						if (isRunning) {
							try {
								queue.wait();
							} catch (InterruptedException e) {
								break;
							}
						} else {
							break;
						}
					}
					// An empty queue after a wakeup means stopTask woke the thread, so the loop
					// ends.
					if (!queue.isEmpty()) {
						Params params = queue.remove(0);
						// The same list instance is reused: cleared, filled with the screen's
						// current models, extended by the DAO and passed to the screen each time.
						list.clear();
						list.addAll(screen.getScheduleModels());
						scheduleDAO.loadSchedule(params.starttime, params.readflag, params.flushtime, params.userid, list);
						screen.loadSchedule(list);
					} else {
						isRunning = false;
					}
				}
			}
		}

		/**
		 * Overloads Object.notify with a parameter; it queues the request and wakes the loader.
		 */
		public void notify(Params param) {
			synchronized (queue) {
				queue.add(param);
				queue.notify();
			}
		}

		public void stopTask() {
			synchronized (queue) {
				// Requests still queued when the flag is cleared are not processed, because the
				// loop checks isRunning before taking the next one.
				isRunning = false;
				queue.notify();
			}
		}
	}

	public void startChat(ScheduleModel scheduleModel) {
		int[] memberid = scheduleDAO.getMemberid(scheduleModel.getScheduleId());
		// A schedule with fewer than two members has no one to chat with. Otherwise the existing
		// chat opens, or the group-creation dialog when none exists.
		if (memberid.length < 2) {
			Toast.makeText(context, "你自己的日程提醒，不能发起会话哦!", Toast.LENGTH_SHORT).show();
		} else {
			boolean exist = chatDAO.existChat(scheduleModel.getChatid(), userid);
			if (exist) {
				Intent intent = new Intent(context, ChatActivity.class);
				intent.putExtra("subject", scheduleModel.getTitle());
				intent.putExtra("chatid", scheduleModel.getChatid());
				intent.putExtra("chattype", 1);
				context.startActivity(intent);
			} else {
				Intent intent = new Intent(context, CreatGroupDialog.class);
				intent.putExtra("schedule_id", scheduleModel.getScheduleId());
				context.startActivity(intent);
			}
		}
	}
}
