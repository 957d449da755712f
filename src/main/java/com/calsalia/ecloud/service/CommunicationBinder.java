/*
 * Serves the communication service to bound clients as an AIDL stub. Each method either adds or
 * removes a client callback on one of the callback collections kept as fields of the
 * CommunicationService passed to the constructor, or hands its arguments unchanged to a matching
 * method of that service. The binder holds no state beyond that one reference, so all
 * registrations and all work live in the service. Only login, checkContactUpdate and clientExit
 * return a value. When these methods are called from another process they run on the host
 * process's Binder threads, so several calls can reach the service at once.
 */
package com.calsalia.ecloud.service;

import android.os.RemoteException;

import com.calsalia.ecloud.service.aidl.IBroadcastMessageCallback;
import com.calsalia.ecloud.service.aidl.IChatMessageCallback;
import com.calsalia.ecloud.service.aidl.IChatYhbyMessageCallback;
import com.calsalia.ecloud.service.aidl.ICommunicationService;
import com.calsalia.ecloud.service.aidl.IContactUpdateCallback;
import com.calsalia.ecloud.service.aidl.IContactViewCallback;
import com.calsalia.ecloud.service.aidl.IConversationCallback;
import com.calsalia.ecloud.service.aidl.IEditUserCallback;
import com.calsalia.ecloud.service.aidl.IGroupChatCallback;
import com.calsalia.ecloud.service.aidl.ILoginCallback;
import com.calsalia.ecloud.service.aidl.IPlatformMessageCallback;
import com.calsalia.ecloud.service.aidl.IPublicshSheduleCallback;
import com.calsalia.ecloud.service.aidl.IQuitGroupCallback;
import com.calsalia.ecloud.service.aidl.IRoamDataEditCallback;
import com.calsalia.ecloud.service.aidl.IScheduleDeleteCallback;
import com.calsalia.ecloud.service.aidl.IScheduleNoticeCallback;
import com.calsalia.ecloud.service.aidl.ISearchUserStatusCallback;
import com.calsalia.ecloud.service.aidl.IUpdateChatCallback;
import com.calsalia.ecloud.service.aidl.IUserStatusCallback;
import com.calsalia.ecloud.service.aidl.IYhwyChatMessageCallback;

public class CommunicationBinder extends ICommunicationService.Stub {

	/**
	 * The only state, assigned once in the constructor and never reassigned. Most methods
	 * dereference it without a null check, so constructing the binder with null makes those calls
	 * throw.
	 */
	private CommunicationService communicationService;

	/**
	 * Wraps the given service, and the stub's super constructor sets up the Binder side, so the
	 * instance is ready to hand to clients as an IBinder.
	 */
	public CommunicationBinder(CommunicationService communicationService) {
		super();
		this.communicationService = communicationService;
	}

	/**
	 * Login listeners go into the service's loginCallbacks collection. How duplicates, unknown
	 * objects or dead client processes are treated is decided by that collection's type, not by
	 * this method.
	 */
	@Override
	public void registerLoginCallback(ILoginCallback cb) throws RemoteException {
		this.communicationService.loginCallbacks.register(cb);
	}

	@Override
	public void unregisterLoginCallback(ILoginCallback cb)
			throws RemoteException {
		this.communicationService.loginCallbacks.unregister(cb);
	}

	/**
	 * Because it returns a value, this call is synchronous for the client. The client waits until
	 * the service's login finishes and then receives its boolean unchanged.
	 */
	@Override
	public boolean login(String loginname, String password)
			throws RemoteException {
		return communicationService.login(loginname, password);
	}

	/**
	 * Registrations here and in unregisterContactUpdate share the service field
	 * contactUpdateCallback.
	 */
	@Override
	public void registerContactUpdate(IContactUpdateCallback cb)
			throws RemoteException {
		this.communicationService.contactUpdateCallback.register(cb);
	}

	@Override
	public void unregisterContactUpdate(IContactUpdateCallback cb)
			throws RemoteException {
		this.communicationService.contactUpdateCallback.unregister(cb);
	}

	@Override
	public boolean checkContactUpdate() throws RemoteException {
		return false;
	}

	@Override
	public void updateContact() throws RemoteException {
	
	}

	/**
	 * Delegates to the service with no arguments; the binder adds no checks or threading of its
	 * own.
	 */
	@Override
	public void refreshContacts() throws RemoteException {
		this.communicationService.refreshContacts();
	}

	/**
	 * All ten arguments pass through in the same order. A misordering here would silently swap
	 * same-typed values, such as starttime and endtime, with no error from the compiler.
	 */
	@Override
	public void publishSchedule(int creatorid, String scheduleid,
			String schedulename, String content, String groupid, int starttime,
			int endtime, int type, int operType, int[] memberid)
			throws RemoteException {
		communicationService.publishSchedule(creatorid, scheduleid,
				schedulename, content, groupid, starttime, endtime, type,
				operType, memberid);
	}

	/**
	 * User setting listeners are kept in the service field editUserInfoCallback, which is shared
	 * with unregisterUserSetting.
	 */
	@Override
	public void registerUserSetting(IEditUserCallback cb) throws RemoteException {
		communicationService.editUserInfoCallback.register(cb);
	}

	@Override
	public void unregisterUserSetting(IEditUserCallback cb)
			throws RemoteException {
		communicationService.editUserInfoCallback.unregister(cb);
	}

	/**
	 * Forwards the edit kind and the new text as received; the binder does not validate type or
	 * editStr.
	 */
	@Override
	public void editUserInfo(int type, String editStr) throws RemoteException {
		communicationService.editUserInfo(type, editStr);
	}

	@Override
	public void registerConversation(IConversationCallback cb)
			throws RemoteException {
		this.communicationService.conversationCallback.register(cb);
	}

	@Override
	public void unregisterConversation(IConversationCallback cb)
			throws RemoteException {
		this.communicationService.conversationCallback.unregister(cb);
	}

	/**
	 * Contact view listeners live in the service field named contactInfoCallback, not in a field
	 * named after the view interface.
	 */
	@Override
	public void registerContactView(IContactViewCallback cb)
			throws RemoteException {
		this.communicationService.contactInfoCallback.register(cb);
	}

	@Override
	public void unregisterContactView(IContactViewCallback cb)
			throws RemoteException {
		this.communicationService.contactInfoCallback.unregister(cb);
	}

	/**
	 * Passes userid and tags through unchanged; the binder does not check that the user exists.
	 */
	@Override
	public void getContactInfo(int userid, int tags) throws RemoteException {
		communicationService.getContactInfo(userid, tags);
	}

	/**
	 * optpara and userIds reach the service unchecked, so handling an empty or null array is left
	 * to the service.
	 */
	@Override
	public void pullStatus(int optpara, int[] userIds) throws RemoteException {
		communicationService.pullStatus(optpara, userIds);
	}

	@Override
	public void registerChatMessage(IChatMessageCallback cb)
			throws RemoteException {
		this.communicationService.chatMessageCallback.register(cb);
	}

	@Override
	public void unregisterChatMessage(IChatMessageCallback cb)
			throws RemoteException {
		this.communicationService.chatMessageCallback.unregister(cb);

	}

	/**
	 * Hands the chat id and type to the service; the binder keeps no copy of either.
	 */
	@Override
	public void setChatId(String chatid, int type) throws RemoteException {
		communicationService.setChatId(chatid, type);
	}

	@Override
	public void registerUserStatus(IUserStatusCallback cb)
			throws RemoteException {
		this.communicationService.userStatusCallback.register(cb);
	}

	@Override
	public void unregisterUserStatus(IUserStatusCallback cb)
			throws RemoteException {
		this.communicationService.userStatusCallback.unregister(cb);
	}

	@Override
	public void registerSearchUserStatus(ISearchUserStatusCallback cb)
			throws RemoteException {
		this.communicationService.searchUserStatusCallback.register(cb);
	}

	@Override
	public void unregisterSearchUserStatus(ISearchUserStatusCallback cb)
			throws RemoteException {
		this.communicationService.searchUserStatusCallback.unregister(cb);
	}

	@Override
	public void registerQuitGroup(IQuitGroupCallback cb)
			throws RemoteException {
		this.communicationService.quitGroupCallback.register(cb);
	}

	@Override
	public void unregisterQuitGroup(IQuitGroupCallback cb)
			throws RemoteException {
		this.communicationService.quitGroupCallback.unregister(cb);

	}

	/**
	 * Reports true whenever exitApp returns normally. A caller can see failure only as an
	 * exception thrown out of exitApp, never as false.
	 */
	@Override
	public boolean clientExit() throws RemoteException {
		communicationService.exitApp();
		return true;
	}

	/**
	 * Takes an explicit id as its first argument. sendMessageWithReceiptNoID below takes the same
	 * remaining ten values without it.
	 */
	@Override
	public void sendMessageWithReceipt(int id, String chatid,
			long msgid, int contenttype, String content,
			int chattime, int chattype, int msgtype, int receipt,
			int receiveId, long srcMessageId) throws RemoteException {
		communicationService.sendMessageWithReceipt(id, chatid,
				msgid, contenttype, content, chattime, chattype,
				msgtype, receipt, receiveId, srcMessageId);
	}

	@Override
	public void sendMessageWithReceiptNoID(String chatid,
			long msgid, int contenttype, String content,
			int chattime, int chattype, int msgtype,
			int receipt, int receiveId, long srcMessageId)
			throws RemoteException {
		communicationService.sendMessageWithReceiptNoID(chatid,
				msgid, contenttype, content, chattime, chattype,
				msgtype, receipt, receiveId, srcMessageId);
	}

	/**
	 * Forwards a receipt for message msgid; groupchat is passed as an int, untouched.
	 */
	@Override
	public void sendReceipt(int receiveid, long msgid, int readtime,
			int groupchat) throws RemoteException {
		communicationService
				.sendReceipt(receiveid, msgid, readtime, groupchat);
	}

	/**
	 * The group id, name and member ids pass to the service as given; duplicates in userid are not
	 * filtered here.
	 */
	@Override
	public void createChatGroup(String groupid, String groupname,
			int[] userid) throws RemoteException {
		communicationService.createChatGroup(groupid, groupname, userid);
	}

	/**
	 * operatetype is forwarded as an int without any range check.
	 */
	@Override
	public void editChatGroupMember(String chatgroupid, int operatetype,
			int[] users) throws RemoteException {
		communicationService.editChatGroupMember(chatgroupid, operatetype,
				users);
	}

	@Override
	public void registerGroupChat(IGroupChatCallback cb)
			throws RemoteException {
		this.communicationService.groupChatCallback.register(cb);
	}

	@Override
	public void unregisterGroupChat(IGroupChatCallback cb)
			throws RemoteException {
		this.communicationService.groupChatCallback.unregister(cb);
	}

	@Override
	public void getChatGroupInfo(String chatgroupid) throws RemoteException {
		communicationService.getChatGroupInfo(chatgroupid);
	}

	@Override
	public void updateChatGroup(String groupid, String groupname)
			throws RemoteException {
		communicationService.updateChatGroup(groupid, groupname);
	}

	@Override
	public void quitGroup(String groupid) throws RemoteException {
		communicationService.quitGroup(groupid);
	}

	/**
	 * Takes the same arguments as sendMessageWithReceipt except receipt and srcMessageId, and
	 * routes them to the service's separate sendMessage.
	 */
	@Override
	public void sendMessage(int id, String chatid, long msgid,
			int contenttype, String content, int chattime, int chattype,
			int msgtype, int receiveId) throws RemoteException {
		communicationService.sendMessage(id, chatid, msgid,
				contenttype, content, chattime, chattype, msgtype, receiveId);
	}

	/**
	 * Adds filename, url and filesize to the text-message arguments. filesize is an int, so the
	 * size crossing this interface is limited to the int range.
	 */
	@Override
	public void sendFileMessageWithReceipt(int id, String chatid,
			long msgid, int contenttype, String content,
			int chattime, int chattype, String filename, String url, int filesize,
			int msgtype, int receipt, int receiveId) throws RemoteException {
		communicationService.sendFileMessageWithReceipt(id, chatid,
				msgid, contenttype, content, chattime, chattype, filename,
				url, filesize, msgtype, receipt, receiveId);
	}

	/**
	 * File variant without a receipt, forwarded to sendFileMessage with the same argument order.
	 */
	@Override
	public void sendFileMessage(int id, String chatid, long msgid,
			int contenttype, String content, int chattime, int chattype,
			String filename, String url, int filesize, int msgtype,
			int receiveId) throws RemoteException {
		communicationService.sendFileMessage(id, chatid, msgid,
				contenttype, content, chattime, chattype, filename, url,
				filesize, msgtype, receiveId);

	}

	@Override
	public void updateSuperGroup() throws RemoteException {
		communicationService.updateSuperGroup();
	}

	@Override
	public void registerUpdateChat(IUpdateChatCallback cb)
			throws RemoteException {
		this.communicationService.updateChatCallback.register(cb);
	}

	@Override
	public void unregisterUpdateChat(IUpdateChatCallback cb)
			throws RemoteException {
		this.communicationService.updateChatCallback.unregister(cb);
	}

	/**
	 * Passes the user id and an int timestamp to the service's entireUpdateDone.
	 */
	@Override
	public void entireUpdateDone(int userid, int tmstamp)
			throws RemoteException {
		communicationService.entireUpdateDone(userid, tmstamp);
	}

	/**
	 * Publish schedule listeners go into publishScheduleCallback; the interface name is used here
	 * exactly as it is declared.
	 */
	@Override
	public void registerPublishSchedule(IPublicshSheduleCallback cb)
			throws RemoteException {
		this.communicationService.publishScheduleCallback.register(cb);
	}

	@Override
	public void unregisterPublishSchedule(IPublicshSheduleCallback cb)
			throws RemoteException {
		this.communicationService.publishScheduleCallback.unregister(cb);
	}

	@Override
	public void registerPlatformMessage(IPlatformMessageCallback cb)
			throws RemoteException {
		this.communicationService.platformMessageCallback.register(cb);
	}

	@Override
	public void unregisterPlatformMessage(IPlatformMessageCallback cb)
			throws RemoteException {
		this.communicationService.platformMessageCallback.unregister(cb);
	}

	/**
	 * The binder method and the service method have different names: sendPlatformRes delegates to
	 * sendPlatformMsg with the xml text and the transaction id.
	 */
	@Override
	public void sendPlatformRes(String xml, int transactionid)
			throws RemoteException {
		communicationService.sendPlatformMsg(xml,transactionid);
	}

	@Override
	public void registerScheduleNotice(IScheduleNoticeCallback cb)
			throws RemoteException {
		this.communicationService.scheduleNoticeCallback.register(cb);
	}

	@Override
	public void unregisterScheduleNotice(IScheduleNoticeCallback cb)
			throws RemoteException {
		this.communicationService.scheduleNoticeCallback.unregister(cb);
	}

	/**
	 * Schedule delete listeners are kept in the service field scheduledeleteCallback.
	 */
	@Override
	public void registerScheduleDelete(IScheduleDeleteCallback cb)
			throws RemoteException {
		this.communicationService.scheduledeleteCallback.register(cb);
	}

	@Override
	public void unregisterScheduleDelete(IScheduleDeleteCallback cb)
			throws RemoteException {
		this.communicationService.scheduledeleteCallback.unregister(cb);
	}

	/**
	 * userid, scheduleid and groupid are forwarded in that order to the service's deleteSchedule.
	 */
	@Override
	public void deleteSchedule(int userid, String scheduleid,
			String groupid) throws RemoteException {
		communicationService.deleteSchedule(userid, scheduleid,groupid);

	}

	@Override
	public void registerYhbyMessage(IChatYhbyMessageCallback cb)
			throws RemoteException {
		this.communicationService.yhbyMessageCallback.register(cb);
	}

	@Override
	public void unregisterYhbyMessage(IChatYhbyMessageCallback cb)
			throws RemoteException {
		this.communicationService.yhbyMessageCallback.unregister(cb);
	}

	
	@Override
	public void registerBroadcastMeesage(IBroadcastMessageCallback cb)
			throws RemoteException {
		this.communicationService.broadcastMessageCallback.register(cb);
	}

	@Override
	public void unregisterBroadcastMeeage(IBroadcastMessageCallback cb)
			throws RemoteException {
		this.communicationService.broadcastMessageCallback.unregister(cb);
	}
	


	/**
	 * send_time is an int here, like the other time values in this interface, while src_msg_id is
	 * a long.
	 */
	@Override
	public void sendBroadcastMessage(int userid, int send_time,
			int content_type, int type, long src_msg_id, String content)
			throws RemoteException {
		this.communicationService.sendBroadcastMessage(userid, send_time, content_type,type, src_msg_id, content);
	}

	@Override
	public void registerYhwyMessage(IYhwyChatMessageCallback cb)
			throws RemoteException {
		this.communicationService.yhwyMessageCallback.register(cb);
	}

	@Override
	public void unregisterYhwyMessage(IYhwyChatMessageCallback cb)

			throws RemoteException {
		this.communicationService.yhwyMessageCallback.unregister(cb);		
	}

	/**
	 * Roam data edit listeners are stored in roamDataEditCallback, which is shared with
	 * unregisterRoamDataEdit.
	 */
	@Override
	public void registerRoamDataEdit(IRoamDataEditCallback cb)
			throws RemoteException {
		this.communicationService.roamDataEditCallback.register(cb);
		
	}

	@Override
	public void unregisterRoamDataEdit(IRoamDataEditCallback cb)
			throws RemoteException {
		this.communicationService.roamDataEditCallback.unregister(cb);		
	}

	/**
	 * op_code and oplist are forwarded unchecked to the service method of the same capitalised
	 * name.
	 */
	@Override
	public void RoamDataEdit(int target_id, int op_code, int[] oplist)
			throws RemoteException {
		communicationService.RoamDataEdit(target_id, op_code, oplist);
		
	}

	/**
	 * Broadcast counterpart of sendFileMessage: it takes the six broadcast fields plus the file
	 * name, url and int size, and forwards them in order.
	 */
	@Override
	public void sendBroadcastFileMessage(int userid, int send_time,
			int content_type, int type, long src_msg_id, String content,
			String file_name, String file_url, int file_size)
			throws RemoteException {
		this.communicationService.sendBroadcastFileMessage(userid, send_time, content_type, type, src_msg_id, content, file_name, file_url, file_size);
		

	}

}
