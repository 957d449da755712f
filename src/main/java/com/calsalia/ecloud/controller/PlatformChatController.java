/*
 * Runs a chat with one platform account (pid) for one user. It loads history from PlatFormDao,
 * shows incoming platform messages delivered through IPlatformMessageCallback, and sends text
 * replies through a queue thread. init must be called first: it sets pid and userid, binds
 * CommunicationService and starts PlatformMessageSender. sendTextMessage saves a message locally
 * and queues it. The sender waits until the service is bound, sends the message, shows it and
 * updates the shared conversation summary. destroy unregisters the callback, stops the sender and
 * unbinds.
 */
package com.calsalia.ecloud.controller;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.calsalia.ecloud.R;
import com.calsalia.ecloud.ec.model.ChatAttachment;
import com.calsalia.ecloud.ec.model.PlatformChat;
import com.calsalia.ecloud.ec.model.TextMessage;
import com.calsalia.ecloud.model.ChatModel;
import com.calsalia.ecloud.service.CommunicationService;
import com.calsalia.ecloud.service.aidl.ICommunicationService;
import com.calsalia.ecloud.service.aidl.IPlatformMessageCallback;
import com.calsalia.ecloud.store.ChatDAO;
import com.calsalia.ecloud.store.PlatFormDao;
import com.calsalia.ecloud.ui.PlatformChatScreen;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class PlatformChatController {
	private Context mContext;
	private PlatformMessageSender messageSender;
	private ICommunicationService iCommunicationService;
	private PlatformChatServiceConnection mPlatformServiceConnection;
	private PlatFormDao platformDAO;
	private PlatformChatScreen screen;
	private int pid;
	private int userid;
	private ChatDAO chatDAO;
	/**
	 * service connection
	 */
	private final class PlatformChatServiceConnection implements
			ServiceConnection {

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			// If this call throws RemoteException, the exception is printed and the callback stays
			// registered.
			try {
				iCommunicationService
						.unregisterPlatformMessage(platformCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceConnected(ComponentName componentName,
				IBinder iBinder) {
			// A registration failure is only printed. The proxy is already set at that point, so
			// sending still works, but no notices arrive.
			try {
				iCommunicationService = ICommunicationService.Stub
						.asInterface(iBinder);
				iCommunicationService
						.registerPlatformMessage(platformCallback);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * callback listener
	 */
	private IPlatformMessageCallback.Stub platformCallback = new IPlatformMessageCallback.Stub() {

		@Override
		public void onPlatformMessageNotice(String title, long messageID)
				throws RemoteException {
			// A messageID of zero or less is ignored.
			if (messageID > 0) {
				PlatformChat model = platformDAO.getLatestPlatformChatContent(
						messageID, userid);
				platformDAO.updateUnReadCount(pid, userid);
				screen.notifyDataChanged(model);
			}
		}

		@Override
		public void onPlatformMessageRsp(int transactionID)
				throws RemoteException {
		}
	};

	public static interface PlatformSendListener {
		void sendComplete();
	}

	public PlatformChatController(Context context, PlatformChatScreen screen) {
		this.mContext = context;
		this.screen = screen;
		platformDAO = PlatFormDao.getInstance();
		chatDAO = ChatDAO.getInstance();
	}

	public void init(int pid, int userId) {
		this.pid = pid;
		this.userid = userId;
		String name = platformDAO.getTitleByID(pid);
		screen.setTitle(name);
		Intent serviceIntent = new Intent(mContext, CommunicationService.class);
		mPlatformServiceConnection = new PlatformChatServiceConnection();
		mContext.bindService(serviceIntent, mPlatformServiceConnection,
				Context.BIND_AUTO_CREATE);
		messageSender = new PlatformMessageSender();
		messageSender.start();
	}

	/**
	 * Reads pid and userid, so it only returns this chat's history after init has run.
	 */
	public List<PlatformChat> loadChatDate() {
		List<PlatformChat> chatList = platformDAO
				.getPlatformChat(pid, userid);
		return chatList;
	}

	/**
	 * Update MessageChat conversation record.
	 * 
	 * @param message
	 */
	private void updateConversation(TextMessage message) {
		// All platform chats of this user share one conversation row with this fixed id. An
		// existing row gets the latest content and time with a read count of 0. Otherwise a new
		// row is saved with chattype 1, the resource title as subject and the message title as
		// content.
		boolean isExist = chatDAO.existChat(
				"0000000000000000000", userid);
		if (isExist) {
			chatDAO.updateChat(message.getContent(), // message
					message.getCreatetime(), // chat time
					"0000000000000000000", // platform chat id
					0,// read message count
					userid);
		} else {
			ChatModel chatModel = new ChatModel();
			chatModel.setChatid("0000000000000000000");
			chatModel.setChattime(message.getCreatetime());
			chatModel.setChattype(1);
			chatModel.setSubject(mContext.getResources().getString(
					R.string.org_header_name));
			chatModel.setContent(message.getTitle());
			chatModel.setGrouptype(0);
			chatModel.setSelfid(userid);
			// fromuser is String.valueOf(pid) in sendTextMessage, so it always parses here.
			chatModel.setCreatorid(Integer.valueOf(message.getFromuser()));
			chatModel.setContenttype(0);
			chatDAO.saveChat(chatModel);
		}
		platformDAO.updateUnReadCount(pid, userid);
	}

	private class PlatformMessageSender extends Thread {
		private boolean isRunning = true;
		private Vector<TextMessage> queue = new Vector<TextMessage>();
		private TextMessage message;

		@Override
		public void run() {
			while (isRunning) {
				synchronized (queue) {
					// The sender waits while the queue is empty. Waking to an empty queue ends the
					// loop, and stopSendMessage relies on this.
					if (queue.isEmpty()) {
						if (!isRunning) {
							return;
						}
						try {
							queue.wait();
						} catch (InterruptedException e) {
							return;
						}
					}
					if (queue.isEmpty()) {
						isRunning = false;
					} else if (iCommunicationService == null) {
						// Not connected yet: the message stays queued and is tried again shortly.
						try {
							// While the service is unbound, the sender checks every 500 ms. The
							// wait releases the lock, so new messages can still be added.
							queue.wait(500);
						} catch (InterruptedException e) {
							return;
						}
					} else {
						// Messages leave in FIFO order. Once a message is removed, a failed send
						// is only printed and the message is not queued again.
						message = queue.remove(0);
						try {
							// The remote send, screen update and database writes run while the
							// queue lock is held, so notifySendMessage callers block until they
							// finish.
							iCommunicationService.sendPlatformRes(
									message.getContent(), pid);
							PlatformChat pc = new PlatformChat();
							pc.setChattime(message.getCreatetime());
							pc.setContent(message.getContent());
							pc.setFromToflag(2);
							pc.setMsgType(message.getContenttype());
							pc.setNewflag(1);
							pc.setPid(pid);
							pc.setStatus(0);
							pc.setUserid(userid);
							screen.notifyDataChanged(pc);
							updateConversation(message);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}

		public void notifySendMessage(TextMessage tm) {
			synchronized (queue) {
				queue.add(tm);
				// notifyAll wakes the sender from either the open wait or the 500 ms retry wait.
				queue.notifyAll();
			}
		}

		public void stopSendMessage() {
			synchronized (queue) {
				// Any messages still queued when this runs are not sent, because the loop
				// condition fails as soon as the sender wakes.
				isRunning = false;
				queue.notifyAll();
			}
		}

		public boolean isRunning() {
			return isRunning;
		}
	}

	public void sendTextMessage(String text) {
		TextMessage pm = new TextMessage();
		pm.setContent(text);
		pm.setContenttype("text");
		// Stores the creation time in whole seconds, cast to int.
		pm.setCreatetime((int) (System.currentTimeMillis() / 1000));
		pm.setFromuser(String.valueOf(pid));
		pm.setTouser(String.valueOf(pid));
		pm.setFromOrTo(2);
		long result = platformDAO.savePlatformChat(pm, userid);
		// A message is queued only if the local save returns a positive id, so a message that
		// fails to save is never sent.
		if (result > 0) {
			messageSender.notifySendMessage(pm);
		}
	}

	public void deleteMessage(PlatformChat message) {
		platformDAO.deleteMessage(message.getId());
		// msgType must be non-null. For "news" messages, each attachment file that still exists is
		// deleted once the database row is gone.
		if (message.getMsgType().equals("news")) {
			ArrayList<ChatAttachment> chatabs = message.getChatAttachs();
			for (ChatAttachment ca : chatabs) {
				File file = new File(ca.getAttachpath());
				if (file.exists()) {
					file.delete();
				}
			}
		}
	}

	/**
	 * Requires that init has run, because messageSender and the connection are created there. The
	 * callback is unregistered before the unbind, while the proxy is still usable.
	 */
	public void destroy() {
		try {
			if (iCommunicationService != null) {
				iCommunicationService.unregisterPlatformMessage(platformCallback);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		messageSender.stopSendMessage();
		mContext.unbindService(mPlatformServiceConnection);
	}
}
