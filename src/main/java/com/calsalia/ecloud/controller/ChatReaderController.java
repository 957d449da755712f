package com.calsalia.ecloud.controller;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.model.ChatContentModel;
import com.calsalia.ecloud.model.ChatMemberModel;
import com.calsalia.ecloud.service.CommunicationService;
import com.calsalia.ecloud.service.aidl.IChatYhbyMessageCallback;
import com.calsalia.ecloud.service.aidl.ICommunicationService;
import com.calsalia.ecloud.store.ChatDAO;
import com.calsalia.ecloud.store.YhbyDAO;
import com.calsalia.ecloud.ui.ChatReaderScreen;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public class ChatReaderController {

	private ICommunicationService iCommunicationService;// 获取服务器回调接口

	private ChatReaderScreen screen;
	private Context context;

	private UpdateViewThread updateViewThread;
	private YhbyDAO yhbyDAO;

	private int userid;

	private int _id;

	private String chatid;

	private String msgid;

	public ChatReaderController(Context context, ChatReaderScreen screen) {
		this.context = context;
		this.screen = screen;
		Intent i = new Intent(context, CommunicationService.class);
		context.bindService(i, mServiceConnection, Context.BIND_AUTO_CREATE);
	}

	public void initialize(int userid, String chatid, String msgid, int _id) {
		this.yhbyDAO = YhbyDAO.getInstance();
		this.userid = userid;
		this.chatid = chatid;
		this.msgid = msgid;
		this._id = _id;
		this.updateViewThread = new UpdateViewThread();
		this.updateViewThread.start();
		this.updateViewThread.notifyChanged(0);
		setMessgeView();
	}

	private void setMessgeView() {
		ChatContentModel model = new ChatContentModel();
		ChatDAO.getInstance().loadChatContent(_id, model);
		screen.setMessageText(model);
	}

	public void destroy() {
		updateViewThread.stopUpdateView();

		try {
			if (this.iCommunicationService != null)
				this.iCommunicationService.unregisterYhbyMessage(mCallback);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		context.unbindService(mServiceConnection);

	}

	// get备忘录阅读列表
	public void loadReader() {
		// 获取已阅人员列表
		ArrayList<ChatMemberModel> readMemberList = yhbyDAO.getReadMember(
				msgid, 1, chatid);
		// 获取未阅读人员列表
		ArrayList<ChatMemberModel> noReadMemberList = yhbyDAO.getReadMember(
				msgid, 0, chatid);
		sortContact(readMemberList);
		sortContact(noReadMemberList);
		screen.notifyDataChanged(readMemberList, noReadMemberList);
	}

	public void setReadCount() {
		// 获取已阅人员 总数量
		int readCount = yhbyDAO.getYhbyMemberByReadCount(msgid, 1);
		// 获取未阅人员总数量
		int noReadCount = yhbyDAO.getYhbyMemberByReadCount(msgid, 0);
		screen.setReadCount(readCount, noReadCount);
	}

	/**
	 * 排序好友
	 * 
	 * @param elementList
	 */
	private static void sortContact(ArrayList<ChatMemberModel> elementList) {

		ArrayList<ChatMemberModel> onLineList = new ArrayList<ChatMemberModel>();
		ArrayList<ChatMemberModel> offLineList = new ArrayList<ChatMemberModel>();
		final Collator myCollator = Collator.getInstance();

		for (ChatMemberModel contactModel : elementList) {

			int logintype = ECloudApp.i().getUserLogintype(
					contactModel.getUserid());
			contactModel.setState(logintype);

			if (logintype == 0)
				offLineList.add(contactModel);
			else
				onLineList.add(contactModel);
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

		elementList.clear();
		elementList.addAll(onLineList);
		elementList.addAll(offLineList);

		onLineList.clear();
		offLineList.clear();

	}

	private ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			try {
				iCommunicationService.unregisterYhbyMessage(mCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			iCommunicationService = ICommunicationService.Stub
					.asInterface(service);
			try {
				iCommunicationService.registerYhbyMessage(mCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	};

	private IChatYhbyMessageCallback.Stub mCallback = new IChatYhbyMessageCallback.Stub() {

		@Override
		public void onMessageReceive(int postmsgid, String chat_id)
				throws RemoteException {
			if (chatid.equals("chat_id")) {
				ChatContentModel chatContentModel = null;
				ChatDAO.getInstance().loadChatContent(postmsgid,
						chatContentModel);
				Message msg = updateViewHandler.obtainMessage();
				msg.what = 1;
				msg.obj = chatContentModel;
				updateViewHandler.handleMessage(msg);
			}

		}

		@Override
		public void onMessageReadNotice(int infoid, int userid, long dates)
				throws RemoteException {
			// 阅读消息回执
			if (msgid.equals(String.valueOf(dates)))
				updateViewThread.notifyChanged(0);

		}

	};

	private class UpdateViewThread extends Thread {
		private Vector<Integer> queue = new Vector<Integer>();
		private boolean isRunning = true;

		@Override
		public void run() {
			while (isRunning) {
				synchronized (queue) {
					if (queue.isEmpty()) {
						// 如果要停止那就停止
						if (!isRunning)
							return;
						try {
							queue.wait();
						} catch (InterruptedException e) {
							return;
						}
					}

					if (queue.isEmpty()) {
						isRunning = false;
						return;
					}
					Integer updateType = queue.remove(0);

					// 更新阅读状态
					if (updateType == 0) {
						updateViewHandler.sendEmptyMessage(0);
					}
				}

			}

		}

		public void notifyChanged(final int type) {
			synchronized (queue) {
				queue.add(type);
				queue.notify();
			}
		}

		public void stopUpdateView() {
			synchronized (queue) {
				isRunning = false;
				queue.notify();
			}
		}
	}

	private Handler updateViewHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) { // 更新阅读人数和列表
				setReadCount();
				loadReader();
			}
		}
	};

}
