package com.calsalia.ecloud.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.communication.impl.ECloudMessenger;
import com.calsalia.ecloud.communication.protocol.OutgoingMessage;
import com.calsalia.ecloud.communication.protocol.outgoing.Out0029;
import com.calsalia.ecloud.communication.protocol.outgoing.Out0037;
import com.calsalia.ecloud.communication.protocol.outgoing.Out0041;
import com.calsalia.ecloud.communication.protocol.outgoing.Out0043;
import com.calsalia.ecloud.communication.protocol.outgoing.Out0045;
import com.calsalia.ecloud.communication.protocol.outgoing.Out0055;
import com.calsalia.ecloud.communication.protocol.outgoing.Out0061;
import com.calsalia.ecloud.communication.protocol.outgoing.Out0085;
import com.calsalia.ecloud.communication.protocol.outgoing.Out0159;
import com.calsalia.ecloud.communication.protocol.outgoing.Out0182;
import com.calsalia.ecloud.model.Employee;
import com.calsalia.ecloud.service.aidl.IConversationCallback;
import com.calsalia.ecloud.store.ChatDAO;
import com.calsalia.ecloud.store.OrganizationDAO;
import com.calsalia.ecloud.utils.AlbumDownLoadManager;
import com.calsalia.ecloud.utils.DBLog;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

@SuppressLint("UseSparseArrays")
public class CommunicationService extends Service {

	private ScheduleReconnect scheduleReconnect;
	private ECloudApp app;
	private DeptSync deptSync;
	private EmployeeDeptSync employeeDeptSync;
	private ChangeEmployeeSync changeEmployeeSync;
	private AlbumChangeListSync albumChangeListSync;
	private AlbumDownLoadManager albumDownLoadManager;

	private ReceiveChatMessage receiveChatMessage;

	/**
	 * Holds the most recently built message and is overwritten by every send.
	 */
	private Out0061 out0061;
	/**
	 * Messages sent from this service, keyed by msgid, in insertion order.
	 */
	private LinkedHashMap<Long, Out0061> out0061Queue;
	private Vector<OutgoingMessage> contactUpdateQueue;

	private int companyid;
	public int userid;
	/** 本地最新的联系人更新时间戳 */
	private int lcldtimestamp;
	/** 服务器端最新的联系人更新时间戳 */
	private int srvdtimestamp;
	/** 本地最新的员工调岗时间戳 */
	private int lcldutimestamp;
	/** 服务器端最新的员工调岗时间戳 */
	private int srvdutimestamp;
	/** 本地最新的员工更新时间戳 */
	private int lclutimestamp;
	/** 服务器端最新的员工更新时间戳 */
	private int srvutimestamp;

	/** 服务器端最新的相册更新时间戳 */
	private int srvalbumtimestamp;

	private ChatDAO chatDAO;

	private int updateuserid;

	public ECloudMessenger messenger;

	public SharedPreferences mPrefs;

	private OrganizationDAO orgDao;

	/**
	 * Time in ms of the last keep-alive, compared against 15000 in pullStatus.
	 */
	private long keepAliveTime = 0;
	private int i=0;
	
	public RemoteCallbackList<IConversationCallback> conversationCallback = new RemoteCallbackList<IConversationCallback>();
	
	private void checkContactUpdate(){
		// Records the last sync kind queued below (1 dept, 2 dept-employee, 3 employee). Only that
		// sync gets the completion callback, because the queue is filled in this order.
		int theLastUpdate = 1;
		DBLog.writeLoseMesage("jdoe: lcldtimestamp:"+lcldtimestamp+"; srvdtimestamp:"+srvdtimestamp);
		DBLog.writeLoseMesage("jdoe: lcldutimestamp:"+lcldutimestamp+"; srvdutimestamp:"+srvdutimestamp);
		DBLog.writeLoseMesage("jdoe: lclutimestamp:"+lclutimestamp+"; srvutimestamp:"+srvutimestamp);
		// If the server is behind the local copy on any of the three contact timestamps, local
		// contacts are wiped and all three local stamps drop to 0. Example: local dept stamp 500
		// and server 400 leads to a wipe, and then 400 > 0 queues a full Out0037 from 0.
		if(srvdtimestamp<lcldtimestamp ||srvdutimestamp<lcldutimestamp ||srvutimestamp<lclutimestamp){
			//清空所有联系人信息表
			
			if(OrganizationDAO.getInstance() == null){
				return;
			}
			OrganizationDAO.getInstance().emptyContacts(companyid);
			//清空本地联系人表中的所有时间戳
			clearLocalContactTimeStamp();
			
			lcldtimestamp = 0;
			lcldutimestamp = 0;
			lclutimestamp = 0;
		}
 
		if (srvdtimestamp > lcldtimestamp) {
			if (contactUpdateQueue == null) {
				contactUpdateQueue = new Vector<OutgoingMessage>();
			}
			Out0037 out0037 = new Out0037(userid, companyid, lcldtimestamp);
			contactUpdateQueue.add(out0037);
			deptSync = new DeptSync(companyid, srvdtimestamp, mPrefs);
			theLastUpdate =1;
		}
		if (srvdutimestamp > lcldutimestamp) {
			if (contactUpdateQueue == null) {
				contactUpdateQueue = new Vector<OutgoingMessage>();
			}
			Out0043 out0043 = new Out0043(userid, companyid, lcldutimestamp);
			contactUpdateQueue.add(out0043);
			employeeDeptSync = new EmployeeDeptSync(userid, companyid,
					srvdutimestamp, mPrefs);
			theLastUpdate =2;
		}
		// Employee changes are fetched incrementally only when a local stamp exists. With a local
		// stamp of 0, the server stamp is saved as the company update time and no Out0041 is
		// queued.
		if(srvutimestamp>lclutimestamp && lclutimestamp>0){
			if (contactUpdateQueue == null) {
				contactUpdateQueue = new Vector<OutgoingMessage>();
			}
			Out0041 out0041 = new Out0041(userid, companyid, lclutimestamp);
			contactUpdateQueue.add(out0041);
			changeEmployeeSync = new ChangeEmployeeSync(srvutimestamp, mPrefs);
			theLastUpdate =3;
		}else{
			ECloudApp.i().getCompanyInfo().setuupdatetme(srvutimestamp);
			orgDao.saveCompanyInfo();
		}
		// Only the first queued request is sent now and the rest stay in contactUpdateQueue. An
		// empty queue means contacts are current, so offline saving, Out0085 and the album work
		// start instead.
		if (contactUpdateQueue != null && contactUpdateQueue.size() > 0) {
			OutgoingMessage msg = contactUpdateQueue.remove(0);
			
			if(msg instanceof Out0037)
			{
				deptSync.start();
				// The step values broadcast and stored are 1, 2 and 4, not the theLastUpdate
				// codes.
				app.SetOrgDownloadStep(1);
				Intent intent = new Intent();
				intent.setAction("com.wanda.ecloud.im.download.step");
				intent.putExtra("step", 1);
				this.sendBroadcast(intent);
				
			}else if(msg instanceof Out0043){
				employeeDeptSync.start();
				app.SetOrgDownloadStep(2);
				Intent intent = new Intent();
				intent.setAction("com.wanda.ecloud.im.download.step");
				intent.putExtra("step", 2);
				this.sendBroadcast(intent);
				
			}else if(msg instanceof Out0041){
				changeEmployeeSync.start();
				app.SetOrgDownloadStep(4);
				Intent intent = new Intent();
				intent.setAction("com.wanda.ecloud.im.download.step");
				intent.putExtra("step", 4);
				this.sendBroadcast(intent);
				
			}
			if(theLastUpdate==1){
				deptSync.setCompleteCallback(synsCompleteCallback);
			}else if(theLastUpdate ==2){
				employeeDeptSync.setCompleteCallback(synsCompleteCallback);
			}else if(theLastUpdate==3){
				changeEmployeeSync.setCompleteCallback(synsCompleteCallback);
			}
			
			messenger.send(msg);
		} else {
			//开启离线消息保存任务
			receiveChatMessage.startSaveOffline(0);
			
			Out0085 out0085 = new Out0085(userid);
			
			messenger.send(out0085);
			//判断头像时间，并启动同步操作,同时获取组织信息头像时间时间戳

			handleAlbumChangeList();
			// The download manager is created once and restarted only when it has stopped.
			if(albumDownLoadManager == null){
				albumDownLoadManager = new AlbumDownLoadManager(app,userid);
				albumDownLoadManager.start();
			}else{
				if(!albumDownLoadManager.isRunning()){
					albumDownLoadManager.start();
				}
			}
		}
	}
	
	public void handleAlbumChangeList(){
		Log.i("CommunicationService", "头像更新服务器时间戳:"+srvalbumtimestamp+"-----本地更新时候戳:"+app.getCompanyInfo().getalbumtime());
		// An album time of 0 means no local baseline. The server stamp is adopted as is, and no
		// change list is requested.
		if(app.getCompanyInfo().getalbumtime() ==0)
		{
			app.getCompanyInfo().setalbumtime(srvalbumtimestamp);
			orgDao.saveCompanyInfo();
		}else{
			int loacalAlbumTime = app.getCompanyInfo().getalbumtime();
			if(srvalbumtimestamp>loacalAlbumTime){
				// The sync object is created and started before Out0159 is sent, and it carries
				// the server stamp while the request carries the local one.
				albumChangeListSync = new AlbumChangeListSync(srvalbumtimestamp);
				albumChangeListSync.start();
				Out0159 mOut159 = new Out0159(userid, companyid, loacalAlbumTime);
				messenger.send(mOut159);
			}
		}
	}
	
	public void editUserInfo(int type, String content) {
		// Type and content are kept on the app object before the request is sent.
		ECloudApp.i().editType = type;
		ECloudApp.i().editContent = content;
		Out0029 out0029 = new Out0029(userid, type, content);
		messenger.send(out0029);
	}

	/**
	 * type==0:请求联系人信息 type==1:加入头像下载队列
	 * */
	public void getContactInfo(int id, int type) {
		// Type 0 remembers the requested id in updateuserid. Type 1 queues an album download
		// stamped with the server album time, and it is dropped if the download manager has not
		// been created yet. Other types are ignored.
		if (type == 0) {
			updateuserid = id;
			Out0045 out0045 = new Out0045(id, 0);
			if (messenger != null) {

				messenger.send(out0045);
			}
		} else if (type == 1) {
			Employee employee = new Employee();
			employee.setUserid(id);
			employee.setAlbumUpdateTime(srvalbumtimestamp);
			if(albumDownLoadManager!=null){
				albumDownLoadManager.addDownload(employee);
			}
		}
	}
	
	/**
	 * Type 100 checks time, and 101 checks the keep-alive age. Any other type is a status pull for
	 * idlist, and an empty list sends nothing.
	 */
	public void pullStatus(int type, int[] idlist) {
		if (type == 100) {
			checkTime();
		} else if (type == 101) {
			// A keep-alive older than 15000 ms triggers a reconnect. Nothing happens if the
			// reconnect thread is absent beyond a log entry.
			if ((System.currentTimeMillis() - keepAliveTime) > 15000) {
				Log.i("CommunicationService", "重连触发来自时间校验");
				DBLog.writeLoseMesage("CommunicationService："+"重连触发来自时间校验");
				if (scheduleReconnect != null) {
					scheduleReconnect.notifyConnect();
				}else{
					DBLog.writeLoseMesage("CommunicationService："+"重连线程未启动");
				}
			} else {
				DBLog.writeLoseMesage("开屏时间校验成功");
			}
		} else {
			if (idlist.length == 0) {
				Log.i("CommunicationService", "状态拉取请求ID为空");
				return;
			}
			Out0182 out0182 = new Out0182(companyid, userid, type, idlist);
			if (messenger != null) {
				messenger.send(out0182);
			}
		}
	}
	
	public void getChatGroupInfo(String id) {
		DBLog.writeLoseMesage("获取群组信息: groupid="+id);
		Out0055 out0055 = new Out0055(userid, id);
		messenger.send(out0055);
	}
	
	public String currentChatId;

	public void setChatId(String chatId,int type) {
		currentChatId = chatId;
		if(!TextUtils.isEmpty(chatId)){
			if(type == 0){
				// For a single chat, chatId must be a numeric user id. Info is requested only when
				// orgDao reports it needs updating.
				boolean isUpdate = orgDao.isUpdateUserInfo(Integer.valueOf(chatId));
				if(isUpdate){
					Out0045 out0045 = new Out0045(Integer.valueOf(chatId), 1);
					messenger.send(out0045);
				}
			}else{
				// Group members are collected into a set, so each id is checked once.
				HashSet<Integer> ids = new HashSet<Integer>();
				chatDAO.loadChatMemberId(chatId, ids);
				Iterator<Integer> it = ids.iterator();
				while (it.hasNext()) {
					int id = it.next();
					boolean isUpdate = orgDao.isUpdateUserInfo(id);
					if(isUpdate){
						Out0045 out0045=new Out0045(id ,0);
						messenger.send(out0045);
					}
				}
			}
			
		}
		

	}

	/**
	 * With chattype 7, chatid must parse as a long. The message goes out with chattype 0 and the
	 * explicit receiveId, and currentChatId is left untouched. Otherwise chattype 0 treats chatid
	 * as a numeric user id and any other type as a group id.
	 */
	public void sendMessage(int id,String chatid,long msgid,int contenttype,String content,int chattime,int chattype,int msgtype,int receiveId) {
		if(chattype==7){
			 out0061=new Out0061(userid, msgid, contenttype, content,
						chattime,0,id,msgtype,Long.valueOf(chatid).longValue());
			  out0061.setReceiver(receiveId);
		}else{
			 out0061 = new Out0061(userid, msgid, contenttype, content,
						chattime,chattype,id,msgtype,0L);
				currentChatId = chatid;
				
				if(chattype == 0){
					out0061.setReceiver(Integer.parseInt(currentChatId));
				}else{
					out0061.setGroupID(currentChatId);
					// The name prefix is added after out0061 is built, so it reaches only the
					// local callbacks, not the sent message.
					content = app.getLoginInfo().getUsername()+":"+content;
				}
		}
		

		// Keyed by msgid, so reusing a msgid replaces the earlier entry. The entry is stored even
		// when messenger is null, in which case nothing is sent or broadcast.
		out0061Queue.put(msgid, out0061);

		if (messenger != null) {
			messenger.send(out0061);
			
			// beginBroadcast must always be paired with finishBroadcast. A RemoteException from
			// one callback is only logged, so the remaining callbacks still get notified.
			int N = conversationCallback.beginBroadcast();
			for (int i = 0; i < N; i++) {
				try {
					conversationCallback.getBroadcastItem(i).onChatArrived(
							chatid, content, chattime, contenttype, 0);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			conversationCallback.finishBroadcast();
		}
	}
	
	/**
	 * Content type 50 outside chattype 7 passes srcMessageId in the slot where the other branches
	 * pass 0L.
	 */
	public void sendMessageWithReceipt(int id,String chatid,long msgid,int contenttype,String content,int chattime,int chattype,int msgtype,int receipt,int receiveId,long srcMessageId) {
		if(chattype==7){
			 out0061=new Out0061(userid, msgid, contenttype, content,
					chattime,0,id,msgtype,receipt,Long.valueOf(chatid).longValue());
			  out0061.setReceiver(receiveId);
		}else if(chattype!=7&&contenttype==50){
			 out0061 = new Out0061(userid, msgid, contenttype, content,
					chattime,chattype,id,msgtype,receipt,srcMessageId);
			 currentChatId = chatid;
			if(chattype == 0){
				out0061.setReceiver(Integer.parseInt(currentChatId));
			}else{
				out0061.setGroupID(currentChatId);
				content = app.getLoginInfo().getUsername()+":"+content;
			}
		}else{
			 out0061 = new Out0061(userid, msgid, contenttype, content,
					chattime,chattype,id,msgtype,receipt,0L);
			currentChatId = chatid;
			if(chattype == 0){
				out0061.setReceiver(Integer.parseInt(currentChatId));
			}else{
				out0061.setGroupID(currentChatId);
				content = app.getLoginInfo().getUsername()+":"+content;
			}
		}

		out0061Queue.put(msgid, out0061);

		if (messenger != null) {
			messenger.send(out0061);
			
			int N = conversationCallback.beginBroadcast();
			for (int i = 0; i < N; i++) {
				try {
					conversationCallback.getBroadcastItem(i).onChatArrived(
							chatid, content, chattime, contenttype, 0);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			conversationCallback.finishBroadcast();
		}
	}
	
	/**
	 * Same as sendMessageWithReceipt but uses the Out0061 constructors without the id argument.
	 */
	public void sendMessageWithReceiptNoID(String chatid,long msgid,int contenttype,String content,int chattime,int chattype,int msgtype,int receipt,int receiveId,long srcMessageId) {
		if(chattype==7){
			 out0061=new Out0061(userid, msgid, contenttype, content,
					chattime,0,msgtype,receipt,Long.valueOf(chatid).longValue());
			  out0061.setReceiver(receiveId);
		}else if(chattype!=7&&contenttype==50){
			 out0061 = new Out0061(userid, msgid, contenttype, content,
					chattime,chattype,msgtype,receipt,srcMessageId);
			 currentChatId = chatid;
			if(chattype == 0){
				out0061.setReceiver(Integer.parseInt(currentChatId));
			}else{
				out0061.setGroupID(currentChatId);
				content = app.getLoginInfo().getUsername()+":"+content;
			}
		}else{
			 out0061 = new Out0061(userid, msgid, contenttype, content,
					chattime,chattype,msgtype,receipt,0L);
			currentChatId = chatid;
			if(chattype == 0){
				out0061.setReceiver(Integer.parseInt(currentChatId));
			}else{
				out0061.setGroupID(currentChatId);
				content = app.getLoginInfo().getUsername()+":"+content;
			}
		}

		out0061Queue.put(msgid, out0061);

		if (messenger != null) {
			messenger.send(out0061);
			
			int N = conversationCallback.beginBroadcast();
			for (int i = 0; i < N; i++) {
				try {
					conversationCallback.getBroadcastItem(i).onChatArrived(
							chatid, content, chattime, contenttype, 0);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			conversationCallback.finishBroadcast();
		}
	}
	
	public void sendFileMessage(int id,String chatid, long msgid,int contenttype,String content,int chattime,int chattype,String filename,String url,int filesize,int msgtype,int receiveId){
        if(chattype==7){
        	out0061 = new Out0061(userid, msgid, contenttype, content,
    				chattime,0,id,msgtype,Long.valueOf(chatid).longValue());
    		out0061.setReceiver(receiveId);
		}else{
			currentChatId = chatid;
			 out0061 = new Out0061(userid, msgid, contenttype, content,
						chattime,chattype,id,msgtype,0L);
				if(chattype==0){
					out0061.setReceiver(Integer.parseInt(currentChatId));
				}else{
					out0061.setGroupID(currentChatId);
					content = app.getLoginInfo().getUsername()+":"+content;
				}
		}
		
		// File fields are set after either branch, so both chat kinds carry them.
		out0061.setFilename(filename);
		out0061.setUrl(url);
		out0061.setFilesize(filesize);

		out0061Queue.put(msgid, out0061);

		if (messenger != null) {
			messenger.send(out0061);
			
			int N = conversationCallback.beginBroadcast();
			for (int i = 0; i < N; i++) {
				try {
					conversationCallback.getBroadcastItem(i).onChatArrived(
							chatid, content, chattime, contenttype, 0);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			conversationCallback.finishBroadcast();
		}
	}
	
	public void sendFileMessageWithReceipt(int id,String chatid, long msgid,int contenttype,String content,int chattime,int chattype,String filename,String url,int filesize,int msgtype,int receipt,int receiveId){
        if(chattype==7){
        	out0061 = new Out0061(userid, msgid, contenttype, content,
    				chattime,0,id,msgtype,receipt,Long.valueOf(chatid).longValue());
    		out0061.setReceiver(receiveId);
		}else{
			currentChatId = chatid;
			 out0061 = new Out0061(userid, msgid, contenttype, content,
						chattime,chattype,id,msgtype,receipt,0L);
				if(chattype==0){
					out0061.setReceiver(Integer.parseInt(currentChatId));
				}else{
					out0061.setGroupID(currentChatId);
					content = app.getLoginInfo().getUsername()+":"+content;
				}
		}
		
		out0061.setFilename(filename);
		out0061.setUrl(url);
		out0061.setFilesize(filesize);

		out0061Queue.put(msgid, out0061);

		if (messenger != null) {
			messenger.send(out0061);
			
			int N = conversationCallback.beginBroadcast();
			for (int i = 0; i < N; i++) {
				try {
					conversationCallback.getBroadcastItem(i).onChatArrived(
							chatid, content, chattime, contenttype, 0);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			conversationCallback.finishBroadcast();
		}
	}
}
