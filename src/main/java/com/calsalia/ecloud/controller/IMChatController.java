/*
 * Drives one chat screen by linking the ChatScreen UI, the ChatDAO and YhbyDAO stores and the
 * CommunicationService, which is bound over AIDL in initialize. Outgoing text, long text and
 * recall messages go through the same path: a ChatContentModel is built and saved, its row id is
 * handed to ChatMessageLoad as a type 3 load, and loadComplete then refreshes the list and
 * transmits the row through the service. Service events arrive through mCallback and are turned
 * into loader requests, title changes or read counts on the screen. initChat must run before any
 * send or load method and before destroy, because those dereference chatMessageLoad, which only
 * initChat creates. Cloud saving runs on YunOperator threads that poll until the YunOperatorUtil
 * callbacks clear the shared saving flag, and red-package grabs run on a thread pool and report
 * back on the UI thread.
 */
package com.calsalia.ecloud.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.GrabRedPackageActivity;
import com.calsalia.ecloud.Net.NetInterface;
import com.calsalia.ecloud.Net.NetInterfaceCallBack;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.im.activity.ChatInfoActivity;
import com.calsalia.ecloud.model.ChatContentModel;
import com.calsalia.ecloud.model.ChatMemberModel;
import com.calsalia.ecloud.model.Employee;
import com.calsalia.ecloud.service.ChatMessageLoad;
import com.calsalia.ecloud.service.CommunicationService;
import com.calsalia.ecloud.service.YhbyChangeBg;
import com.calsalia.ecloud.service.aidl.IChatMessageCallback;
import com.calsalia.ecloud.service.aidl.ICommunicationService;
import com.calsalia.ecloud.store.ChatDAO;
import com.calsalia.ecloud.store.OrganizationDAO;
import com.calsalia.ecloud.store.YhbyDAO;
import com.calsalia.ecloud.ui.ChatScreen;
import com.calsalia.ecloud.utils.DBLog;
import com.calsalia.ecloud.utils.FileHelper;
import com.calsalia.ecloud.utils.StringUtils;
import com.calsalia.ecloud.utils.YunOperatorUtil;
import com.calsalia.threadpool.ThreadPoolManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IMChatController implements ChatMessageLoad.LoadMessageLisenter, YunOperatorUtil.YunOperatorListener {
	/**
	 * Shared by every controller instance; getMessageId increments it and keeps only the last
	 * decimal digit as a per-second sequence number.
	 */
	private static int msgseq = 0;

	private ChatScreen screen;
	private Context context;
	private ECloudApp app;

	private ICommunicationService iCommunicationService;

	private ChatDAO chatDAO;
	private YhbyDAO yhbyDAO;
	private ChatServiceConnection mServiceConnection;
	private String chatid;
	private String subject;
	private String username;

	private int chattype;
	private int userid;
	private boolean isExist;
	/**
	 * Request code for startActivityForResult, so the chat info result comes back to the screen
	 * with code 1.
	 */
	private final int CHAT_INFO_MENU = 1;
	private ChatMessageLoad chatMessageLoad;
	private ChatMessageLoad.LoadModel loadModel;
	private NewMessageCountHandler newMessageCountHandler;
	/**
	 * Static, so the constructor's reassignment below replaces the format for all instances, not
	 * only this one.
	 */
	private static String BACKTITLE = "返回(%d) ";
	private YhbyChangeBg yhbyChangeBg;

	/**
	 * Masked to two bits in getMessageId and placed in the top two bits of the message id's high
	 * word.
	 */
	private int TermType = 1;
	/**
	 * Member ids of a group chat (chattype 1); setChatTitle clears and reloads it and uses its
	 * size as the count shown in the title.
	 */
	private ArrayList<Integer> userids = new ArrayList<Integer>();
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

	/**
	 * Takes the DAO and app singletons. yunUtil gets this controller as its listener, so cloud
	 * results come back through onOperatorSuccess and onOperatorFail.
	 */
	public IMChatController(Context context, ChatScreen screen) {
		this.screen = screen;
		this.context = context;
		this.chatDAO = ChatDAO.getInstance();
		this.yhbyDAO = YhbyDAO.getInstance();
		this.app = ECloudApp.i();
		yunUtil = new YunOperatorUtil(this);
		// The no-argument Handler constructor binds to the looper of the thread running this
		// constructor, and counts from onNewMessageArrive are handled there.
		newMessageCountHandler = new NewMessageCountHandler(screen);

		BACKTITLE = "(%d) ";
	}

	/**
	 * Stores the chat identity and starts the asynchronous service binding; iCommunicationService
	 * stays null until ChatServiceConnection.onServiceConnected runs. Type 100 marks the chat as
	 * not existing, which turns openChatInfoActivity into a no-op, and type 1 preloads the member
	 * ids.
	 */
	public void initialize(int userid, String chatid, int chattype) {
		this.userid = userid;
		this.chattype = chattype;
		this.chatid = chatid;
		if (this.chattype == 100) {
			this.isExist = false;
		} else {
			this.isExist = true;
		}

		initYhbyStatus();

		if (chattype == 1) {
			this.chatDAO.loadChatMemberID(chatid, this.userids);
		}

		// BIND_AUTO_CREATE creates the service if it is not running; the connection object is kept
		// so destroy can unbind it.
		Intent i = new Intent(context, CommunicationService.class);
		mServiceConnection = new ChatServiceConnection();
		this.context.bindService(i, mServiceConnection,
				Context.BIND_AUTO_CREATE);
	}

	/**
	 * Content types 0 and 7 are forwarded as text, and sendTextMessage reroutes anything over 780
	 * bytes to the long-text path again. For other types value is a file path, and a filesize of 0
	 * is replaced by the file length, so a 2048-byte file forwarded with size 0 is sent as 2048.
	 */
	public void forwardMessage(int chattype, int contentType, String value,
			int filesize) {
		if (contentType == 0 || contentType == 7) {
			this.sendTextMessage(value, 0, 0);
		} else {
			File file = new File(value);
			this.sendMediaFile(value, filesize == 0 ? (int) file.length()
					: filesize, file.getName(), contentType, 0, 0, null);
		}
	}

	/**
	 * Unlike forwardMessage, this keeps the caller's size, name and attachment url as given.
	 */
	public void forwardFile(int chattype, int contentType, String value,
			int filesize, String name, String url) {
		this.sendMediaFile(value, filesize, name, contentType, 0, 0, url);
	}

	/**
	 * Unregisters the callback and sets an empty chat id in the service, then unbinds, stops the
	 * loader and any yhby background task. A RemoteException is only logged, so unbinding and
	 * stopping still happen.
	 */
	public void destroy() {
		try {
			if (iCommunicationService != null) {
				iCommunicationService.unregisterChatMessage(mCallback);
				// 置空
				iCommunicationService.setChatId("", chattype);

			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		if (mServiceConnection != null) {
			context.unbindService(mServiceConnection);
		}
		mServiceConnection = null;
		chatMessageLoad.stopLoad();
		if (yhbyChangeBg != null) {
			yhbyChangeBg.stopYhby();
		}
	}

	/**
	 * Chooses where the title comes from by chat type. Type 0 treats chatid as a numeric employee
	 * id, so Integer.valueOf throws for a non-numeric id. Type 2 uses the group name, and other
	 * types go through setChatTitle, which adds the member count for groups. It then replaces any
	 * running loader with a new one for this chat.
	 */
	public void initChat() {

		if (this.chattype == 0) {
			OrganizationDAO dao = OrganizationDAO.getInstance();
			subject = dao.getEmployeeName(Integer.valueOf(chatid));
			screen.setSubject(subject);
			Employee employee = dao.getEmployee(Integer.valueOf(chatid));
			// The list is cleared first so a repeated call does not duplicate numbers. At most two
			// entries are kept, phone before tel, and blank or whitespace-only values are skipped;
			// startTopCall depends on this order.
			topCallList.clear();
			String phoneNumber = employee.getPhone();
			if (phoneNumber != null && phoneNumber.trim().length() > 0) {
				topCallList.add(phoneNumber);
			}
			phoneNumber = employee.getTel();
			if (phoneNumber != null && phoneNumber.trim().length() > 0) {
				topCallList.add(phoneNumber);
			}
			if (topCallList.size() > 0) {
				screen.setTopCallValid(true);
			} else {
				screen.setTopCallValid(false);
			}

		} else if (chattype == 2) {
			subject = this.chatDAO.getFGroupName(chatid);
			screen.setSubject(subject);

		} else {
			subject = this.chatDAO.getChatSubject(chatid);
			if (TextUtils.isEmpty(subject)) {
				subject = this.chatDAO.getChatSubject(chatid);
			}
			setChatTitle(subject);
		}

		// Adds the unread count of this chat to the new broadcast count of the logged-in user; a
		// positive total sets the back button title to an empty string.
		int count = this.chatDAO.getUnreaderMessageCount(chatid,
				String.valueOf(userid))
				+ chatDAO.getNewBroadcastCount(app.getLoginInfo().getUserid());

		if (count > 0) {
			screen.setBackButtonTitle("");
		}

		// Stops and drops the previous loader first, so only one ChatMessageLoad delivers
		// loadComplete calls to this controller.
		if (this.chatMessageLoad != null) {
			this.chatMessageLoad.stopLoad();
			this.chatMessageLoad = null;
		}

		this.chatMessageLoad = new ChatMessageLoad(chatid, userid, this);
		this.chatMessageLoad.start();
	}

	/**
	 * Rebuilds the call list exactly as initChat does for single chats, without touching the
	 * subject or the loader.
	 */
	public void initTopCall() {
		if (this.chattype == 0) {
			OrganizationDAO dao = OrganizationDAO.getInstance();
			Employee employee = dao.getEmployee(Integer.valueOf(chatid));
			topCallList.clear();
			String phoneNumber = employee.getPhone();
			if (phoneNumber != null && phoneNumber.trim().length() > 0) {
				topCallList.add(phoneNumber);
			}
			phoneNumber = employee.getTel();
			if (phoneNumber != null && phoneNumber.trim().length() > 0) {
				topCallList.add(phoneNumber);
			}
			if (topCallList.size() > 0) {
				screen.setTopCallValid(true);
			} else {
				screen.setTopCallValid(false);
			}
		}
	}

	public int getChatContentCount() {
		return this.chatDAO.getChatContentTotalCount(chatid, userid, "");
	}

	/**
	 * With unread messages the loader gets type 0 and the unread count; otherwise it gets type 1
	 * and the screen's first chat time, so older rows are loaded from the first one shown. Results
	 * arrive later in loadComplete.
	 */
	public void loadChatContent(int unReadCount) {
		loadModel = this.chatMessageLoad.new LoadModel();
		if (unReadCount > 0) {
			loadModel.type = 0;
			loadModel.parameter = unReadCount;
			this.chatMessageLoad.notifyContentLoad(loadModel);
		} else {
			loadModel.type = 1;
			loadModel.parameter = this.screen.getFirstChatTime();
			this.chatMessageLoad.notifyContentLoad(loadModel);
		}
	}

	/**
	 * The database row is removed first. For every content type except 0 and 3 the attachment path
	 * is treated as a local file and deleted if present, and the outcome of the delete is ignored.
	 */
	public void deleteChat(ChatContentModel model) {
		this.chatDAO.deleteChatContent(chatid, model.getId());
		if (model.getContenttype() != 0 && model.getContenttype() != 3) {
			File file = new File(model.getAttachment());
			if (file.exists()) {
				file.delete();
			}
		}
	}

	public int getUnReadCount() {
		int unReadCount = this.chatDAO.getUnreadCount(chatid, this.userid);
		return unReadCount;
	}

	/**
	 * The group-name update runs first, so an unnamed group is named after this message. The 780
	 * limit counts encoded bytes, not characters: 300 CJK characters take 900 bytes in UTF-8 and
	 * go to sendLongTextMessage.
	 */
	public void sendTextMessage(String message, int msgType, int receipt) {
		this.sendUpdateGroupName(message);

		if (message.getBytes().length > 780) {
			sendLongTextMessage(message, msgType, receipt);
		} else {
			// Server time in ms is the stored server seconds times 1000 plus the elapsed realtime
			// passed since app.getElapsedRealtime(). For example, 1000 s with 3000 ms elapsed
			// gives 1,003,000 ms, stored as 1003 s.
			ChatContentModel model = new ChatContentModel();
			// 获得服务器时间
			long _chattime = (app.getServerCurrentTime() * 1000)
					+ (SystemClock.elapsedRealtime() - app.getElapsedRealtime());
			model.setChatid(chatid);
			model.setSelfid(userid);
			model.setContenttype(0);
			model.setReadflag(1);
			model.setUsername(username);
			model.setChattime((int) (_chattime / 1000));
			model.setUserid(userid);
			model.setSendflag(1);
			// Outgoing rows built here carry fromToFlag 2; sendYhbyReadNotice treats rows with
			// flag 1 as incoming.
			model.setFromToFlag(2);

			model.setContent(message);
			model.setMsgType(msgType);
			model.setReceipt(receipt);
			// The message id uses the same whole second as the chattime stored on the row.
			model.setMsgid(this.getMessageId((int) (_chattime / 1000)));
			// saveChatContent is expected to set the row id on the model. Only an id above 0
			// triggers the type 3 load, and loadComplete then sends the text, so a failed save
			// neither shows nor sends the message.
			chatDAO.saveChatContent(chattype, model, false);
			if (model.getId() > 0) {
				loadModel = this.chatMessageLoad.new LoadModel();
				loadModel.type = 3;
				loadModel.parameter = model.getId();
				this.chatMessageLoad.notifyContentLoad(loadModel);
			}
		}

	}

	/**
	 * Type 1 is checked on its own and 3, 2 and 4 form a chain, so each type gets at most one
	 * label as the group-name candidate. The saved row has empty content, and loadComplete sends
	 * only types 0 and 50, so media rows are sent through sendMediaMessage.
	 */
	public void sendMediaFile(String filePath, int fileSize, String fileName,
			int contentType, int msgType, int receipt, String url) {

		if (contentType == 1) {
			this.sendUpdateGroupName(context.getResources().getString(
					R.string.picture_mark));
		}
		if (contentType == 3) {
			this.sendUpdateGroupName(context.getResources().getString(
					R.string.video_mark));
		} else if (contentType == 2) {
			this.sendUpdateGroupName(context.getResources().getString(
					R.string.voice_mark));
		} else if (contentType == 4) {
			this.sendUpdateGroupName(context.getResources().getString(
					R.string.file_mark));
		}

		ChatContentModel model = new ChatContentModel();
		// 获得服务器时间
		long _chattime = (app.getServerCurrentTime() * 1000)
				+ (SystemClock.elapsedRealtime() - app.getElapsedRealtime());

		model.setChatid(chatid);
		model.setSelfid(userid);
		model.setContenttype(contentType);
		model.setReadflag(1);
		model.setUsername(username);
		model.setChattime((int) (_chattime / 1000));
		model.setUserid(userid);
		model.setSendflag(1);
		model.setMsgid(this.getMessageId((int) (_chattime / 1000)));
		model.setContent("");
		model.setReceipt(receipt);
		model.setAttachment(filePath);
		model.setAttachmentName(fileName);
		model.setAttachmentUrl(url);
		model.setAttachmentSize(fileSize);
		model.setFromToFlag(2);
		model.setMsgType(msgType);
		chatDAO.saveChatContent(chattype, model, false);
		if (model.getId() > 0) {
			loadModel = this.chatMessageLoad.new LoadModel();
			loadModel.type = 3;
			loadModel.parameter = model.getId();
			this.chatMessageLoad.notifyContentLoad(loadModel);
		}

	}

	/**
	 * The message id is reused, so the retransmission carries the same msgid as the first attempt.
	 * The new send time is stored in the database and the list is refreshed before the service
	 * call.
	 */
	public void retrySend(ChatContentModel model) {
		int contenttype = model.getContenttype();
		// 获得服务器时间
		int chattime = (int) (((app.getServerCurrentTime() * 1000) + (SystemClock
				.elapsedRealtime() - app.getElapsedRealtime())) / 1000);
		this.chatDAO.updateSendTime(model.getId(), chattime);
		model.setSendflag(1);
		screen.updateListView();
		// Only text (type 0) is resent from here. Other types just get a new send time and
		// sendflag 1. Stored text may hold &lt; and &gt;, which are turned back into < and >
		// before sending.
		if (contenttype == 0) {
			String message = model.getContent();
			try {
				iCommunicationService.sendMessageWithReceipt(model.getId(),
						chatid, model.getMsgid(), 0,
						message.replace("&lt;", "<").replace("&gt;", ">"),
						chattime, this.chattype, model.getMsgType(),
						model.getReceipt(), 0, model.getSrcMsgid());
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds a recall message with content type 50, msgType 3, a fresh msgid and the original
	 * msgid as srcmsgid so receivers can match it. It is sent under the original row id, and the
	 * local row, found by its msgid, is then switched to type 50 with a local notice text.
	 */
	public void revokeSend(ChatContentModel model) {
		int contenttype = 50;
		String revokecontent = "@\"recall msg\"";
		long srcmsgid = model.getMsgid();
		long _chattime = (app.getServerCurrentTime() * 1000)
				+ (SystemClock.elapsedRealtime() - app.getElapsedRealtime());
		int chattime = (int) (_chattime / 1000);
		long msgid = this.getMessageId((int) (_chattime / 1000));
		int msgtype = 3;
		screen.updateListView();
		try {
			iCommunicationService.sendMessageWithReceipt(model.getId(),
					model.getChatid(), msgid, contenttype, revokecontent,
					chattime, chattype, msgtype, model.getReceipt(), 0,
					srcmsgid);
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		this.chatDAO.updateContenttype(model.getMsgid() + "",
				50, "您撤回一条信息");

	}

	/**
	 * Acts only for group chats that still have no subject. The candidate is cut to its first 16
	 * UTF-16 characters, so a 20-character message becomes a 16-character name.
	 */
	private void sendUpdateGroupName(String groupname) {
		if (chattype == 1) {
			if (TextUtils.isEmpty(this.subject)) {
				try {
					if (groupname.length() > 16) {
						groupname = groupname.substring(0, 16);
					}
					iCommunicationService.updateChatGroup(chatid, groupname);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Writes the full text to a file named after the current millisecond under
	 * FileHelper.ecloud_root, then saves a content type 7 row that holds both the full text and
	 * the file as attachment. If writing throws an IOException, no row is saved and nothing is
	 * sent.
	 */
	private void sendLongTextMessage(String message, int msgType, int receipt) {

		String msgName = System.currentTimeMillis() + ".txt";
		String path = FileHelper.ecloud_root + msgName;
		File file = new File(path);
		FileWriter fileWriter = null;
		BufferedWriter bWriter = null;
		try {
			fileWriter = new FileWriter(file);
			bWriter = new BufferedWriter(fileWriter);
			bWriter.write(message.toString());
			bWriter.flush();

			ChatContentModel model = new ChatContentModel();
			// 获得服务器时间
			long _chattime = (app.getServerCurrentTime() * 1000)
					+ (SystemClock.elapsedRealtime() - app.getElapsedRealtime());

			model.setChatid(chatid);
			model.setSelfid(userid);
			model.setContenttype(7);
			model.setReadflag(1);
			model.setUsername(username);
			model.setChattime((int) (_chattime / 1000));
			model.setUserid(userid);
			model.setSendflag(1);
			model.setMsgid(this.getMessageId((int) (_chattime / 1000)));
			model.setContent(message);
			model.setAttachment(path);
			model.setAttachmentName(msgName);
			// Read after flush, so the size is the number of bytes written to disk.
			model.setAttachmentSize((int) file.length());
			model.setFromToFlag(2);
			model.setMsgType(msgType);
			model.setReceipt(receipt);
			chatDAO.saveChatContent(chattype, model, false);
			if (model.getId() > 0) {
				loadModel = this.chatMessageLoad.new LoadModel();
				loadModel.type = 3;
				loadModel.parameter = model.getId();
				this.chatMessageLoad.notifyContentLoad(loadModel);
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fileWriter != null)
					fileWriter.close();
				if (bWriter != null)
					bWriter.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same row layout as sendMediaFile, but the caller supplies the content type and url and no
	 * group-name update is made.
	 */
	public void sendPasteImage(String filePath, int fileSize, String fileName,
			int contentType, String url, int msgType, int receipt) {

		ChatContentModel model = new ChatContentModel();
		// 获得服务器时间
		long _chattime = (app.getServerCurrentTime() * 1000)
				+ (SystemClock.elapsedRealtime() - app.getElapsedRealtime());

		model.setChatid(chatid);
		model.setSelfid(userid);
		model.setContenttype(contentType);
		model.setReadflag(1);
		model.setUsername(username);
		model.setChattime((int) (_chattime / 1000));
		model.setUserid(userid);
		model.setSendflag(1);
		model.setMsgid(this.getMessageId((int) (_chattime / 1000)));
		model.setContent("");
		model.setAttachmentUrl(url);
		model.setAttachment(filePath);
		model.setAttachmentName(fileName);
		model.setAttachmentSize(fileSize);
		model.setFromToFlag(2);
		model.setMsgType(msgType);
		model.setReceipt(receipt);
		chatDAO.saveChatContent(chattype, model, false);
		if (model.getId() > 0) {
			loadModel = this.chatMessageLoad.new LoadModel();
			loadModel.type = 3;
			loadModel.parameter = model.getId();
			this.chatMessageLoad.notifyContentLoad(loadModel);
		}

	}

	/**
	 * Sends an already saved media row through the service. A stored chattime of 0 is replaced by
	 * the current server time, both in the database and on the model. Only type 7 rows send text,
	 * the first 15 characters of their content; other types send an empty string.
	 */
	public void sendMediaMessage(ChatContentModel model) {
		int chattime = model.getChattime();
		if (chattime == 0) {
			chattime = (int) (((app.getServerCurrentTime() * 1000) + (SystemClock
					.elapsedRealtime() - app.getElapsedRealtime())) / 1000);
			this.chatDAO.updateSendTime(model.getId(), chattime);
			model.setChattime(chattime);
		}
		String filename = model.getAttachmentName();
		String url = model.getAttachmentUrl();
		int size = model.getAttachmentSize();
		String content = "";
		if (model.getContenttype() == 7) {
			content = model.getContent().substring(0, 15);
		}
		try {
			iCommunicationService.sendFileMessageWithReceipt(model.getId(),
					chatid, model.getMsgid(), model.getContenttype(), content,
					chattime, this.chattype, filename, url, size,
					model.getMsgType(), model.getReceipt(), 0);
		} catch (RemoteException e) {
			e.printStackTrace();
		}

	}

	/**
	 * The receipt flag becomes 2 in memory and in the database before the remote call, so the
	 * screen shows it even if the call fails. The receipt goes to model.getUserid(), with the read
	 * time in seconds.
	 */
	public void sendReceipt(ChatContentModel model) {
		long readtime = (app.getServerCurrentTime() * 1000)
				+ (SystemClock.elapsedRealtime() - app.getElapsedRealtime());
		model.setReceipt(2);
		chatDAO.updateReceiptFlag(String.valueOf(model.getId()), 2);
		screen.updateListView();
		try {
			iCommunicationService.sendReceipt(model.getUserid(),
					model.getMsgid(), (int) (readtime / 1000),
					model.getMsgType());
		} catch (RemoteException e) {
			e.printStackTrace();
		}

	}

	public void sendYhbyReadNotice(List<ChatContentModel> chatListData) {
		for (ChatContentModel model : chatListData) {
			// Only incoming (fromToFlag 1) rows of msgType 1 with content 0, 1 or 7 that are not
			// yet tagged get a read notice. The tag is stored by msgid, and only once the notice
			// was sent.
			if (model.getMsgType() == 1
					&& model.getFromToFlag() == 1
					&& (model.getContenttype() == 0
							|| model.getContenttype() == 1 || model
							.getContenttype() == 7)
					&& model.getYhbyReadTag() == 0) {
				yhbyReadNotice(model);

			}
		}
	}

	/**
	 * Waits for the service binding by polling up to 10 times at 50 ms, about 500 ms at most, and
	 * blocks the calling thread while waiting. The tag is set only if sendReceipt returns
	 * normally; any exception is caught, so the row keeps tag 0 and qualifies again on the next
	 * sweep.
	 */
	private void yhbyReadNotice(ChatContentModel model) {
		long readtime = (app.getServerCurrentTime() * 1000)
				+ (SystemClock.elapsedRealtime() - app.getElapsedRealtime());
		try {
			int count = 0;
			// 等待服务连接，最多重试10次
			while (iCommunicationService == null) {
				if (count == 10) {
					break;
				}
				System.out.println("iCommunicationService == null,count ="
						+ count);
				count++;
				Thread.sleep(50);
			}
			iCommunicationService.sendReceipt(model.getUserid(),
					model.getMsgid(), (int) (readtime / 1000),
					model.getMsgType());
			model.setYhbyReadTag(1);
			this.chatDAO.updateYhbyReadTag(String.valueOf(model.getMsgid()), 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Single-row variant that also refreshes the list after the notice.
	 */
	public void sendYhbyReadNotice(ChatContentModel model) {
		yhbyReadNotice(model);
		screen.updateListView();
	}

	public int getMemberCount(String chatid) {
		int memberCount = chatDAO.getChatMemberCount(chatid);
		return memberCount;

	}

	/**
	 * For groups, an empty title falls back to the stored chat subject and the member ids are
	 * reloaded; the subject keeps the bare name while the screen shows the count, so "Team" with 5
	 * members shows "Team(5)". Type 2 stores and shows the title as is, type 100 only shows it,
	 * and type 0 is left unchanged.
	 */
	public void setChatTitle(String title) {
		if (chattype == 1) {
			if (TextUtils.isEmpty(title)) {
				title = chatDAO.loadChat(
						ECloudApp.i().getLoginInfo().getUserid(), chatid)
						.getSubject();
			}
			userids.clear();
			this.chatDAO.loadChatMemberID(chatid, userids);
			subject = title;
			title = title + "(" + userids.size() + ")";
			screen.setSubject(title);

		} else if (chattype == 2) {
			subject = title;
			screen.setSubject(title);

		} else if (chattype == 100) {
			screen.setSubject(title);
		}

	}

	/**
	 * Does nothing once isExist is false, which is set by type 100 in initialize or by a non-zero
	 * onGroupQuit. The cast requires the screen to be an Activity.
	 */
	public void openChatInfoActivity() {
		if (this.isExist) {

			Intent intent = new Intent(context, ChatInfoActivity.class);
			intent.putExtra("chatid", chatid);
			intent.putExtra("chattype", chattype);
			intent.putExtra("subject", subject);
			((Activity) this.screen).startActivityForResult(intent,
					CHAT_INFO_MENU);
		}
	}

	// 消息ID：高32位为终端类型与用户ID，低32位为时间与序号
	private long getMessageId(int chattime) {
		// Example: TermType 1 and userid 5 give a high word of 0x40000005; userid is cut to 30
		// bits so it cannot overwrite the type bits.
		TermType = TermType & 0x03;
		int tmp = TermType << 30;
		int tuserid = userid & 0x3fffffff;
		// Cycles through 1 to 9 and then 0, giving up to 10 distinct ids per user per second.
		int seq = ++msgseq % 10;
		long messageid = (tuserid | tmp);
		// For example, a chattime 12 seconds past the constant with seq 1 gives 12 * 10 + 1 = 121
		// in the low word.
		int uTime = (chattime - 1375100000) * 10 + seq;
		// Masking with 0xffffffffL keeps a negative uTime from sign-extending into the high word
		// when it is ORed in.
		return (messageid << 32 | (uTime & 0xffffffffL));
	}

	public void clearNewMessageCount() {
		this.chatDAO.updateMessageRead(chatid, userid);
	}

	/**
	 * The list is refreshed first. For type 3 results, the rows just saved by the send methods,
	 * this performs the actual transmission of text (0) and recall (50) rows. A zero chattime is
	 * recomputed, but only text rows write it back to the database. Failures are logged to DBLog
	 * and not retried here.
	 */
	@Override
	public void loadComplete(int type, ArrayList<ChatContentModel> resultList) {
		screen.refreshListView(type, resultList);
		if (type == 3) {
			int count = resultList.size();
			for (int i = 0; i < count; i++) {
				ChatContentModel model = resultList.get(i);
				int contenttype = model.getContenttype();
				if (contenttype == 0) {
					int chattime = model.getChattime();
					if (chattime == 0) {
						chattime = (int) (((app.getServerCurrentTime() * 1000) + (SystemClock
								.elapsedRealtime() - app.getElapsedRealtime())) / 1000);
						this.chatDAO.updateSendTime(model.getId(), chattime);
						model.setChattime(chattime);
					}
					try {
						iCommunicationService.sendMessageWithReceipt(
								model.getId(), chatid, model.getMsgid(), 0,
								model.getContent(), chattime, this.chattype,
								model.getMsgType(), model.getReceipt(), 0,
								model.getSrcMsgid());
					} catch (Exception e) {
						DBLog.writeLoseMesage("IMChatController sendMessage exception:"
								+ e.getMessage());
						e.printStackTrace();
					}
				} else if (contenttype == 50) {
					int chattime = model.getChattime();
					if (chattime == 0) {
						chattime = (int) (((app.getServerCurrentTime() * 1000) + (SystemClock
								.elapsedRealtime() - app.getElapsedRealtime())) / 1000);
						model.setChattime(chattime);
					}
					try {
						iCommunicationService.sendMessageWithReceipt(
								model.getId(), chatid, model.getMsgid(),
								50,
								model.getContent(), chattime, this.chattype,
								model.getMsgType(), model.getReceipt(), 0,
								model.getSrcMsgid());
					} catch (RemoteException e) {
						DBLog.writeLoseMesage("IMChatController sendMessage exception:"
								+ e.getMessage());
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Called by the service for this chat's events. Unread counts go through
	 * newMessageCountHandler instead of being written to the screen directly.
	 */
	private IChatMessageCallback.Stub mCallback = new IChatMessageCallback.Stub() {
		@Override
		public void onMessageSent(int result, int localmsgid)
				throws RemoteException {
			// Only results 0 and 8 reach the screen; any other result code is ignored.
			if (result == 0) {
				screen.messageSent(localmsgid, result);
			} else if (result == 8) {
				screen.messageSent(localmsgid, result);
			}
		}

		@Override
		public void onMessageReceive(int id, String chatid)
				throws RemoteException {

			// Ignored once the loader is gone or stopped. The chatid used below is the callback
			// parameter, not the field, and rows are marked read only while the app has a current
			// chat id. A type 2 load then fetches the row by its id.
			if (chatMessageLoad == null || !chatMessageLoad.isRunning()) {
				return;
			}
			if (!TextUtils.isEmpty(app.getChatid())) {
				chatDAO.updateMessageRead(chatid, userid);
			}

			loadModel = chatMessageLoad.new LoadModel();
			loadModel.type = 2;
			loadModel.parameter = id;
			chatMessageLoad.notifyContentLoad(loadModel);
		}

		@Override
		public void onNewMessageArrive() throws RemoteException {
			// The total unread count becomes the message's what value for NewMessageCountHandler.
			int count = chatDAO.getUnreaderMessageCount(chatid,
					String.valueOf(userid))
					+ chatDAO.getNewBroadcastCount(app.getLoginInfo()
							.getUserid());
			newMessageCountHandler.sendEmptyMessage(count);
		}

		@Override
		public void onSendFail() throws RemoteException {
			// 发送消息失败,刷新界面
			System.out.println("ImChatController-----发送消息失败");
			// Type 4 with a null list asks the screen to refresh after a send failure.
			screen.refreshListView(4, null);
		}

		@Override
		public void onGroupUpdate(String groupid, String groupname)
				throws RemoteException {
			// The subject keeps the bare group name; setChatTitle adds the member count again for
			// groups.
			subject = groupname;
			setChatTitle(subject);
		}

		@Override
		public void onGroupQuit(int type) throws RemoteException {
			// Type 0 means the user is still a member; any other value disables the function
			// button and openChatInfoActivity.
			if (type == 0) {
				isExist = true;
			} else {
				isExist = false;
			}
			screen.setFunctionButtonStatus(isExist);
		}

		@Override
		public void onMessageReadNotice(int senderid, int recverid, long msgid)
				throws RemoteException {
			// Single chats pass only the msgid; groups show read and total member counts, so 3 of
			// 8 members read gives "3/8".
			if (chattype == 0) {
				screen.onReadNoticeForSingle(msgid);
			} else {
				int allCount = YhbyDAO.getInstance().getAllYhbyMember(
						String.valueOf(msgid));
				int readCount = YhbyDAO.getInstance().getYhbyMemberByReadCount(
						String.valueOf(msgid), 1);
				String count = readCount + "/" + allCount;
				screen.onReadNotice(msgid, count);

			}

		}

		@Override
		public void onUserStatusChange(Map users) throws RemoteException {
			screen.notifyUserStatus(users);
		}
	};

	private final class ChatServiceConnection implements ServiceConnection {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Unregisters the callback from the proxy that was current when the connection
			// dropped; errors are only logged.
			try {
				// 注销刷新对象
				iCommunicationService.unregisterChatMessage(mCallback);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			try {
				// Order matters: the proxy is stored, the current chat id is set and the callback
				// is registered before the screen enables sending and flushes pending forwards.
				// Any exception, such as a non-numeric chatid in a single chat, is only logged and
				// skips the remaining steps.
				iCommunicationService = ICommunicationService.Stub
						.asInterface(service);
				// 设置当前聊天室
				iCommunicationService.setChatId(chatid, chattype);
				// 注册刷新对象
				iCommunicationService.registerChatMessage(mCallback);
				screen.setSendButtonEnable();
				screen.sendForwardMessage();
				screen.sendMsgsForward();

				// Status pulling covers the peer alone in a single chat, or every member id loaded
				// for a type 2 group or another chat type; an empty member list pulls nothing.
				if (chattype == 0) {
					int[] idList = { Integer.valueOf(chatid) };
					if (app.GetStatusThread() != null) {
						app.GetStatusThread().SetPullStatus(
								3, idList);
					}
				} else {
					ArrayList<ChatMemberModel> result = new ArrayList<ChatMemberModel>();
					if (chattype == 2) {
						chatDAO.loadFGroupMember(chatid, result);
					} else {
						result = chatDAO.loadChatMember(chatid);
					}
					int size = result.size();
					if (size > 0) {
						int[] idList = new int[size];
						for (int i = 0; i < size; ++i) {
							idList[i] = result.get(i).getUserid();
						}
						if (app.GetStatusThread() != null) {
							app.GetStatusThread().SetPullStatus(
									3, idList);
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Always passes msgtype 0, so every chat starts with the same yhby view.
	 */
	private void initYhbyStatus() {
		int msgtype = 0;
		screen.setYhbyView(msgtype);
	}

	/**
	 * Creates and starts YhbyChangeBg only on the first call; later calls only pass the new
	 * msgtype to it.
	 */
	public void initYhbyChangeBg(int msgtype) {
		if (yhbyChangeBg == null) {
			yhbyChangeBg = new YhbyChangeBg(screen);
			yhbyChangeBg.start();
		}
		yhbyChangeBg.notifyChanged(msgtype);
	}

	public void updateChatMsgTypeStatus(int msgtype) {
		yhbyDAO.updateYhbyStatus(chatid, userid, msgtype);
	}

	/**
	 * Formats the read and total counts for a message id, so 2 of 5 gives "2/5".
	 */
	public String getYhbyCount(String msgid) {
		int allCount = yhbyDAO.getAllYhbyMember(msgid);
		int readCount = yhbyDAO.getYhbyMemberByReadCount(msgid, 1);
		String count = readCount + "/" + allCount;
		return count;
	}

	public void updateYhbySendTag(String msgid) {
		this.chatDAO.updateYhbyReadTag(msgid, 1);
	}

	/**
	 * Static nested class that holds only the screen reference. Positive and zero counts both set
	 * an empty back title, and negative values are ignored.
	 */
	private static class NewMessageCountHandler extends Handler {

		private ChatScreen screen;

		public NewMessageCountHandler(ChatScreen screen) {
			this.screen = screen;
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what > 0) {

				screen.setBackButtonTitle("");
			} else if (msg.what == 0) {
				screen.setBackButtonTitle("");
			}
		}
	}

	/**
	 * Numbers of exactly 11 characters go to the mobile view and others to the tel view. With two
	 * entries the first one decides: if it has 11 characters it is shown as mobile and the second
	 * as tel, otherwise the other way round.
	 */
	@SuppressLint("NewApi")
	public void startTopCall(View parent) {
		if (topCallList != null && topCallList.size() != 0) {
			View popupView = View.inflate(context,
					R.layout.im_popup_phone_list, null);
			final PopupWindow popupWindow = new PopupWindow(context);
			popupWindow.setAnimationStyle(R.style.poppup_anim_style);// 设置动画
			popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
			popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			// 设置弹出窗体的背景
			popupWindow.setBackgroundDrawable(new ColorDrawable(0xff0000));
			popupWindow.setOutsideTouchable(false);
			popupWindow.setFocusable(true);
			popupWindow.setContentView(popupView);
			TextView item_tv_tel = (TextView) popupView
					.findViewById(R.id.item_tv_tel);
			TextView item_tv_mob = (TextView) popupView
					.findViewById(R.id.item_tv_mob);
			View callphoneview = popupView
					.findViewById(R.id.callphoneview);
			View phonecallview = popupView
					.findViewById(R.id.phonecallview);
			View v_line = popupView.findViewById(R.id.v_line);
			if (topCallList != null && topCallList.size() != 0) {
				v_line.setVisibility(View.GONE);
				callphoneview.setVisibility(View.GONE);
				phonecallview.setVisibility(View.GONE);
				if (topCallList.size() == 1) {
					if (topCallList.get(0).length() == 11) {
						phonecallview.setVisibility(View.VISIBLE);
						item_tv_mob.setText(topCallList.get(0));
					} else {
						callphoneview.setVisibility(View.VISIBLE);
						item_tv_tel.setText(topCallList.get(0));
					}
				} else {
					v_line.setVisibility(View.VISIBLE);
					if (topCallList.get(0).length() == 11) {
						phonecallview.setVisibility(View.VISIBLE);
						item_tv_mob.setText(topCallList.get(0));
						callphoneview.setVisibility(View.VISIBLE);
						item_tv_tel.setText(topCallList.get(1));
					} else {
						callphoneview.setVisibility(View.VISIBLE);
						item_tv_tel.setText(topCallList.get(0));
						phonecallview.setVisibility(View.VISIBLE);
						item_tv_mob.setText(topCallList.get(1));
					}
				}

				// Both views share one listener that dials the text the tapped view shows and
				// closes the popup.
				View.OnClickListener clickListener = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String number = ((TextView) v).getText().toString();
						makePhoneCall(number);
						popupWindow.dismiss();

					}
				};
				item_tv_tel.setOnClickListener(clickListener);
				item_tv_mob.setOnClickListener(clickListener);

				WindowManager manager = (WindowManager) context
						.getSystemService(Context.WINDOW_SERVICE);
				DisplayMetrics outMetrics = new DisplayMetrics();
				manager.getDefaultDisplay().getMetrics(outMetrics);
				int screenWidth = outMetrics.widthPixels;

				// The x offset moves the popup left by the distance from the parent's x to the
				// screen's right edge: a screen 1080 px wide and a parent at x 900 give an offset
				// of -180.
				popupWindow.showAsDropDown(parent, -((int) (screenWidth - parent
						.getX())), 0);
			}

		}

	}

	/**
	 * Filled only for single chats by initChat or initTopCall, with at most two numbers, phone
	 * before tel.
	 */
	private ArrayList<String> topCallList = new ArrayList<String>();

	/**
	 * ACTION_CALL dials directly and needs the CALL_PHONE permission.
	 */
	public void makePhoneCall(String number) {
		Uri uri = Uri.parse("tel:" + number);
		Intent it = new Intent(Intent.ACTION_CALL, uri);
		context.startActivity(it);
	}

	/**
	 * Changes only the local field; the chat type already given to the service in
	 * onServiceConnected stays as it was.
	 */
	public void updateChatType(int type) {
		chattype = type;
	}

	YunOperatorUtil yunUtil;

	/**
	 * One thread per cloud request. The constructor sets the shared saving flag before the thread
	 * starts, and the save loops call saveFileToCloud every 2 seconds until onOperatorSuccess gets
	 * a non-zero file_id or onOperatorFail clears the flag.
	 */
	private class YunOperator extends Thread {
		private String code = "";
		private int type = -1;

		Map<String, String> temp_params = null;
		private ChatContentModel model;

		public YunOperator(String code, int type, ChatContentModel model) {
			this.code = code;
			this.type = type;
			this.model = model;
			temp_params = new HashMap<String, String>();
			temp_params.put("filename", model.getAttachmentName());
			temp_params.put("attachment", model.getAttachment());
			temp_params.put("id", model.getId() + "");
			temp_params.put("fileurl", model.getAttachmentUrl());
			saving = true;
		}

		@Override
		public void run() {
			super.run();
			switch (type) {
			case 0:// save to cloud
				// An empty token or the literal string "null" counts as missing, and the code is
				// then exchanged for a token once.
				if (TextUtils.isEmpty(yunToken) || "null".equals(yunToken)) {
					yunToken = yunUtil.getYunToken(context, code);
					if (TextUtils.isEmpty(yunToken) || "null".equals(yunToken)) {
						// If no token can be obtained, OAuth is started and this thread ends
						// without saving.
						yunUtil.yunOauth(context);
					} else {
						while (saving) {
							yunUtil.saveFileToCloud(context, temp_params);
							try {
								Thread.sleep(2000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				} else {
					while (saving) {
						yunUtil.saveFileToCloud(context, temp_params);
						try {
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}

				break;
			case 1:// open cloud file
				// A non-empty preview URL is reported as ("3", 3L) and opened; an empty one is
				// reported as ("3", 0).
				String previewYunUrl = yunUtil.getPreviewYunUrl(context,
						model.getFileid());
				if (!TextUtils.isEmpty(previewYunUrl)) {
					screen.notifyCloudSaveSuccess(
							3 + "",
							3L);
					// The preview URL is passed as the third argument, which previewYunFile parses
					// and opens.
					previewYunFile(1, model.getAttachmentName(), previewYunUrl);
				} else {
					screen.notifyCloudSaveSuccess(
							3 + "", 0);
				}
				break;
			// Saves without checking or refreshing yunToken.
			case 2:// just save to cloud
				while (saving) {
					yunUtil.saveFileToCloud(context, temp_params);
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				break;
			}

		}
	}

	@Override
	public void onOperatorSuccess(Map<String, String> results) {

		// Long.valueOf throws NumberFormatException for a non-numeric file_id; a missing or empty
		// one stays 0.
		String fileId = results.get("file_id");
		long file_id = 0;
		if (!TextUtils.isEmpty(fileId)) {
			file_id = Long.valueOf(fileId);
		}
		String ID = results.get("_id");
		int _id = 0;
		if (!TextUtils.isEmpty(ID)) {
			_id = Integer.valueOf(ID);
		}
		String fileName = results.get("file_name");

		// A non-zero file id ends every save loop, stores the id on row _id and notifies the
		// screen. Otherwise the loop keeps running only while the state is "saving".
		if (0 != file_id) {
			saving = false;
			this.chatDAO.updateAttachmentFileId(_id, file_id);
			screen.notifyCloudSaveSuccess(fileName, file_id);
		} else {
			String state = results.get("state");
			if (!TextUtils.isEmpty(state)) {
				if (state.equals("saving")) {
					saving = true;
				}
			}
		}
	}

	/**
	 * Read by the YunOperator loops and written by the YunOperator constructor and both operator
	 * callbacks.
	 */
	private boolean saving = false;

	/**
	 * Reports failure as an empty name with id 0 and ends the save loops.
	 */
	@Override
	public void onOperatorFail(int failType) {
		screen.notifyCloudSaveSuccess("", 0);
		saving = false;
	}

	/**
	 * Cached for the controller's lifetime, so later saves skip the token exchange.
	 */
	private String yunToken = "";

	public void yunOperator(String code, int type, ChatContentModel model) {
		new YunOperator(code, type, model).start();
	}

	/**
	 * Only the third argument is used, as the URI of an ACTION_VIEW intent.
	 */
	public void previewYunFile(final long fileId, final String fileName,
			final String token) {
		String previewYunFileUrl = token;
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		Uri content_url = Uri.parse(previewYunFileUrl);
		intent.setData(content_url);
		context.startActivity(intent);
	}

	private ProgressDialog progressDialog;

	/**
	 * Shows a progress dialog that cannot be cancelled, then runs the request on the thread pool
	 * with the stored token and a JSON body holding the login name. The dialog is closed on an
	 * empty response, a network error, onNetFinished or an exception; the exception path uses
	 * runOnUiThread, so context must be an Activity.
	 */
	public void grabRebPackage(final String redId, final int sendId,
			final int sex, final String packageTitle) {
		progressDialog = ProgressDialog.show(context, null, "努力加载中", false,
				false);
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				try {
					ECloudApp app = ECloudApp.i();
					SharedPreferences preferences = app
							.getSharedPreferences(
									app.getResources().getString(
											R.string.packagename),
									Context.MODE_PRIVATE);
					String token = preferences.getString("token", "");
					String loginName = StringUtils.repNull(app.getLoginInfo()
							.getLoginName());
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("username", loginName);
					String userinfo = jsonObject.toString();
					NetInterface netInterface = new NetInterface(
							ECloudApp.i());

					netInterface.getQiangHongBaoZiGe(
							new NetInterfaceCallBack() {

								@Override
								public void onNetResult(
										String interfaceAction, String jsonString) {

									if (TextUtils.isEmpty(jsonString)) {
										IMChatController.this.progressDialog.dismiss();
										Toast
												.makeText(
														IMChatController.this.context,
														R.string.grab_server_error_tip,
														Toast.LENGTH_SHORT)
												.show();
									} else {

										// Integer.valueOf requires redId to be numeric; a
										// non-empty response is handed to distributeResult.
										distributeResult(jsonString,
												Integer.valueOf(redId), sendId,
												sex, packageTitle);
									}

								}

								@Override
								public void onNetError(String interfaceAction,
										Throwable ex, boolean isOnCallback) {
									Toast.makeText(IMChatController.this.context,
											R.string.grab_server_error_tip,
											Toast.LENGTH_SHORT).show();
									IMChatController.this.progressDialog.dismiss();
								}

								@Override
								public void onNetFinished(String interfaceAction) {
									IMChatController.this.progressDialog.dismiss();

								}
							}, redId, token, userinfo);

				} catch (Exception e) {
					e.printStackTrace();
					((Activity) context).runOnUiThread(new Runnable() {

						@Override
						public void run() {
							IMChatController.this.progressDialog.dismiss();
						}
					});
				}
			}
		};
		ThreadPoolManager.getInstance().execute(runnable);
	}

	/**
	 * Parses status and message and looks up the sender's name before switching to the UI thread.
	 * There it closes the dialog and routes by status: 0 opens the grab screen with the title, 3
	 * opens details for groups or shows the formatted amount, 5 opens details, and 4 and 2 show
	 * the server message. Other statuses, and any parse failure, only close the dialog.
	 */
	private void distributeResult(String info, final int redId, final int sendId,
			final int sex, final String packageTitle) {
		Log.e("pjz", info);
		try {
			final JSONObject result = new JSONObject(info);
			final int status = result.getInt("status");
			final String message = result.getString("message");
			final String username = ChatDAO.getInstance().getUsername(sendId);
			((Activity) context).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					IMChatController.this.progressDialog.dismiss();
					switch (status) {
					case 0:// 可领取
						GrabRedPackageActivity.goGrabRedPackageActivity(
								IMChatController.this.context, redId, username, sendId, packageTitle,
								status, sex);
						break;
					case 3:// 已抢得
						if (chattype == 1) {
							GrabRedPackageActivity.toDetail(redId, false,
									IMChatController.this.context);// 进入查看详情
						} else {
							try {
								JSONObject dataObj = result
										.getJSONObject("data");
								double amount = dataObj.getDouble("amount");
								// "#.00" drops the leading zero and rounds half-even to two
								// decimals. 0.5 formats as ".50", which becomes "0.50" below, and
								// 8.88 stays "8.88".
								DecimalFormat df = new DecimalFormat("#.00");
								String format = df.format(amount);
								// Adds back the leading zero that "#.00" drops for amounts below
								// 1.
								if(format.substring(0, 1).equals(".")){
									format = "0" + format; 
								}
								GrabRedPackageActivity.goGrabRedPackageActivity(
										IMChatController.this.context, redId, username, sendId, format,
										status, sex);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						break;
					case 5:// 已领完
						GrabRedPackageActivity.toDetail(redId, false,
								IMChatController.this.context);
						break;
					case 4:// 已领过
					case 2:// 已过期
						GrabRedPackageActivity.goGrabRedPackageActivity(
								IMChatController.this.context, redId, username, sendId, message,
								status, sex);
						break;
					default:
						break;
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			((Activity) context).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					IMChatController.this.progressDialog.dismiss();
				}
			});
		}
	}
}
