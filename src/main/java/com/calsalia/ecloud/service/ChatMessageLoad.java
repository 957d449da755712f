/*
 * Loads messages for one chat and user on a background thread, handling requests from
 * notifyContentLoad in order and passing each result list to the listener. Type 0 loads the newest
 * messages and marks the chat read, type 1 loads by its parameter, and types 2 and 3 load one
 * message by id. The contentid set, shared across requests, keeps a message from being delivered
 * twice. lastDate holds the time used to work out date labels between messages.
 */
package com.calsalia.ecloud.service;

import com.calsalia.ecloud.model.ChatContentModel;
import com.calsalia.ecloud.store.ChatDAO;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Vector;

/**
 * 聊天消息异步加载
 * 
 */
public class ChatMessageLoad extends Thread {

	private String chatid;// 当前聊天窗口的id
	private int userid;// 登录人的id

	private int lastDate = 0;
	private boolean isRunning = true;
	private ChatDAO chatDAO = ChatDAO.getInstance();
	private ArrayList<ChatContentModel> chatList;
	private Vector<LoadModel> queue = new Vector<ChatMessageLoad.LoadModel>();
	private LoadMessageLisenter lisenter;
	/**
	 * Ids of messages already loaded. The set is passed to the DAO and checked for types 2 and 3,
	 * so a single-message request for a known id still calls the listener, but with an empty list.
	 */
	private HashSet<Integer> contentid = new HashSet<Integer>();
	private final static int INTERVAL = 180;// 两个聊天消息之间相差的时间间隔，单位为s（秒）
	public class LoadModel {
		public int type;
		public int parameter;
	}

	public ChatMessageLoad(String chatid, int userid,
			LoadMessageLisenter lisenter) {
		this.userid = userid;
		this.chatid = chatid;
		this.lisenter = lisenter;
	}

	public void run() {
		while (isRunning) {
			synchronized (queue) {
				if (queue.isEmpty()) {
					if (!isRunning) {
						break;
					}
					try {
						// Waits with no timeout. Only notifyContentLoad or stopLoad wake it, and
						// an interrupt ends the thread.
						queue.wait();
					} catch (InterruptedException e) {
						break;
					}
				}
				if (!queue.isEmpty()) {
					LoadModel model = queue.remove(0);
					chatList = new ArrayList<ChatContentModel>();
					if (model.type == 0) {
						int newcount = model.parameter;
						// Loads at least 20 messages, or 5 more than requested: a request for 3
						// loads 20, and a request for 30 loads 35.
						if (newcount < 20) {
							newcount = 20;
						} else {
							newcount += 5;
						}
						chatDAO.loadNewChatContent(chatid, userid, chatList,
								newcount, contentid);
						chatDAO.updateMessageRead(chatid, userid);
						if (lastDate == 0 && chatList.size() > 0) {
							lastDate = chatList.get(chatList.size() - 1)
									.getChattime();
						}
					} else if (model.type == 1) {
						chatDAO.loadChatContents(chatid, userid,
								model.parameter, chatList, contentid);
						if (lastDate == 0 && chatList.size() > 0) {
							lastDate = chatList.get(chatList.size() - 1)
									.getChattime();
						}
					} else if ((model.type == 2) || (model.type == 3)) {
						if (!contentid.contains(model.parameter)) {
							contentid.add(model.parameter);
							ChatContentModel contentModel = new ChatContentModel();
							chatDAO.loadChatContent(model.parameter, contentModel);
							int _chattime = contentModel.getChattime();
							String chatdate = ChatDAO.getLastDate(lastDate, _chattime);
							contentModel.setChatdate(chatdate);
							chatList.add(contentModel);
							// lastDate moves forward only when this message is more than 180
							// seconds after it, or when none is set yet. For example, with
							// lastDate 1000, a message at 1100 keeps 1000, while one at 1200 sets
							// it to 1200.
							if ((_chattime - lastDate > INTERVAL) || lastDate == 0) {
								lastDate = _chattime;
							}
						}
					}
					lisenter.loadComplete(model.type, chatList);
				} else {
					isRunning = false;
					break;
				}
			}
		}
	}

	public void notifyContentLoad(LoadModel model) {
		synchronized (queue) {
			queue.add(model);
			queue.notifyAll();
		}
	}

	public void stopLoad() {
		synchronized (queue) {
			isRunning = false;
			queue.notifyAll();
		}
	}

	public boolean isRunning() {
		return isRunning;
	}

	public interface LoadMessageLisenter {
		void loadComplete(int type, ArrayList<ChatContentModel> chatList);
	}

}
