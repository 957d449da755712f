/*
 * Relays traffic between the network session and the application: the constructor builds an
 * ECloudSession bound to this object, start, stop and destroy run that session's lifecycle, and
 * send queues outgoing messages on it. Every on... method, and fireExceptionCaught, forwards its
 * arguments unchanged to the CommunicationEvent that was registered, and does nothing when none is
 * registered. Events that arrive before setCommunicationEvent is called are dropped, not queued,
 * so register the listener before calling start. A few methods forward to interface methods with
 * different names, so search by the target name when tracing a callback.
 */
package com.calsalia.ecloud.communication.impl;

import android.util.Log;

import com.calsalia.ecloud.communication.event.CommunicationEvent;
import com.calsalia.ecloud.communication.exception.MessageNotSendException;
import com.calsalia.ecloud.communication.protocol.ECloudSession;
import com.calsalia.ecloud.communication.protocol.OutgoingMessage;
import com.calsalia.ecloud.ec.model.Platform;
import com.calsalia.ecloud.ec.model.PlatformMessage;
import com.calsalia.ecloud.model.ChangeEmployee;
import com.calsalia.ecloud.model.ChatMessage;
import com.calsalia.ecloud.model.ContactAck;
import com.calsalia.ecloud.model.DeptInfo;
import com.calsalia.ecloud.model.Employee;
import com.calsalia.ecloud.model.LoginParam;
import com.calsalia.ecloud.model.ReadedNotice;
import com.calsalia.ecloud.model.ScheduleModel;
import com.calsalia.ecloud.model.SpecialMemberModel;
import com.calsalia.ecloud.model.UserDept;
import com.calsalia.ecloud.model.UserRank;
import com.calsalia.ecloud.model.UserRegion;
import com.calsalia.ecloud.model.UserStatus;
import com.calsalia.ecloud.model.UserWork;
import com.calsalia.ecloud.model.WhiteMemberModel;
import com.calsalia.ecloud.utils.DBLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Owns the session and forwards its callbacks to the registered CommunicationEvent.
 */
public class ECloudMessenger {
	
	/**
	 * Created once in the constructor and never reassigned in this class, so each messenger owns
	 * exactly one session for its whole life; the null checks in stop, destroy and send only
	 * guard, they do not recreate it.
	 */
	private ECloudSession session;
	
	/**
	 * The single listener; a later setCommunicationEvent call replaces the earlier one rather than
	 * adding a second. While it is null every callback below returns without effect.
	 */
	private CommunicationEvent communicationEvent;
	
	public ECloudMessenger() {
		// Passing this lets the session call back into the on... methods of this object, which is
		// the only route by which received data reaches the listener.
		session = new ECloudSession(this);
	}
	
	/** Starts the session.
	 * @param serviceip server address
	 * @param serviceport server port
	 * @return result of the session start
	 */
	public boolean start(String serviceip, int serviceport){
		// Returns the session's own start result unchanged, so false means the session reported it
		// could not start; nothing here retries.
		return session.start(serviceip, serviceport);
	}
	
	/**
	 * Closes the session.
	 */
	public void stop() {
		// Closes the session but keeps the instance, unlike destroy; when there is no session only
		// an info line is logged.
		if(session != null){
			session.close();
		}else{
			// Informational log only; no listener callback such as onDisconnected is fired from
			// this branch.
			Log.i("ECloudMessenger", "\u901a\u8baf\u88ab\u505c\u6b62");
		}
	}
	
	/**
	 * 销毁session实例
	 */
	public void destroy(){
		// Frees the session instance; the field still points at it afterwards, so stop, send or
		// start after destroy reach a destroyed session.
		if(session != null){
			session.destroy();
		}
	}
	
	public void setSessionId(int sessionid) {
		// Delegates straight to the session with no null check, unlike stop, destroy and send.
		session.setSessionId(sessionid);
	}

	public void setCommunicationEvent(CommunicationEvent event) {
		// Passing null switches off all callbacks, because every forwarding method tests for null
		// first.
		this.communicationEvent = event;
	}
	
	public void send(OutgoingMessage message){
		// Hands the message to the session's asynchronous send and returns at once, so this method
		// reports nothing about whether the message was delivered.
		if(session != null)
			session.sendAsynchronousMessage(message);
		else{
			// With no session the message is lost; it is only recorded through DBLog, and the
			// listener is not told.
			DBLog.writeLoseMesage("ECloudMessenger send(): session=null");
		}
		   
	}

	public void fireExceptionCaught(MessageNotSendException throwable) {
		// The function number comes from the exception, which read it from its outgoing message
		// when constructed, so the listener learns which request type failed without unpacking the
		// message itself.
		if(communicationEvent != null){
			communicationEvent.exceptionCaught(throwable.getFunctionNo(), throwable); 
		}
	}
	
	public void onLogin(int result, Employee employee, LoginParam loginParam){
		// The employee and login parameters are passed through as given; any check of result is
		// left to the listener.
		if (communicationEvent != null) {
			communicationEvent.onLogin(result, employee, loginParam);
		}
	}
	/**
	 * 日志上传禁止
	 * @param userid
	 */
	public void onForbidden(int userid) {
		if (communicationEvent != null) {
			communicationEvent.onForbidden(userid);
		}
	}
	
	public void onRoamData(int type, HashSet<Integer> idList){
		if (communicationEvent != null) {
			communicationEvent.onRoamData(type, idList);
		}
	}
	
	public void onOfflineMessage(int total){
		if (communicationEvent != null) {
			communicationEvent.onOfflineMessage(total);
		}
	}

	public void onAlive(int serial) {
		if (communicationEvent != null) {
			communicationEvent.onAlive(serial);
		}
	}
	
	public void onServTime(int serial, int servtime) {
		if (communicationEvent != null) {
			communicationEvent.onServTime(serial, servtime);
		}
	}
	
	public void onDisconnected() {
		if (communicationEvent != null) {
			communicationEvent.onDisconnected();
		}
	}

	public void onUserInfoEdit(int result, int type, String content) {
		if (communicationEvent != null) {
			communicationEvent.onUserInfoEdit(result, type, content);
		}
	}

	/**
	 * The end flag is forwarded as received; the listener must collect batches until it sees end
	 * set to true, because this class keeps no download state.
	 */
	public void onDeptDownload(ArrayList<DeptInfo> depts, boolean end) {
		if (communicationEvent != null) {
			communicationEvent.onDeptDownload(depts, end);
		}
	}
	
	/**
	 * Same batching rule as department download: each call carries one batch of department-user
	 * relations, and end marks the last.
	 */
	public void onUserDeptDownload(ArrayList<UserDept> userDepts, boolean end) {
		if (communicationEvent != null) {
			communicationEvent.onUserDeptDownload(userDepts, end);
		}
	}

	public void onCompLastTimeNotice(int compid, int dtimestamp, int dutimestamp, int utimestamp, int vgutimestamp) {
		if (communicationEvent != null) {
			communicationEvent.onCompLastTimeNotice(compid, dtimestamp, dutimestamp, utimestamp, vgutimestamp);
		}
	}

	public void onEmployeeInfoDownload(int result, int updatealbum, Employee employee) {
		if (communicationEvent!= null) {
			communicationEvent.onEmployeeInfoDownload(result, updatealbum, employee);
		}
	}
	
	/**
	 * Forwards to onChangeEmployeeDownload on the interface, a different name from this method's.
	 */
	public void onChangeEmployeeInfoDownload(int result, ArrayList<ChangeEmployee> changeEmployees, boolean end) {
		if (communicationEvent!= null) {
			communicationEvent.onChangeEmployeeDownload(result, changeEmployees, end);
		}
	}

	public void onUserInfoEditNotice(int contactid, int type, String value) {
		if (communicationEvent != null) {
			communicationEvent.onUserInfoEditNotice(contactid, type, value);
		}
	}

	/**
	 * Passes the page number with each status map so the listener can tell which page of a paged
	 * status fetch arrived.
	 */
	public void onEmployeeStateGet(HashMap<Integer, UserStatus> userState,int mCurrentPage) {
		if (communicationEvent != null) {
			communicationEvent.onEmployeeStateGet(userState,mCurrentPage);
		}
	}

	public void onAlbumChangeList(int result, HashMap<Integer, Integer> changeList, boolean end) {
		if (communicationEvent != null) {
			communicationEvent.onAlbumChangeList(result, changeList, end);
		}
	}

	public void onUserStatusNotice(HashMap<Integer, UserStatus> userStatus) {
		if (communicationEvent != null) {
			communicationEvent.onUserStatusNotice(userStatus);
		}
	}

	public void onVirtualGroupDownload(String groupid, String groupname, int timestamp, int[] users) {
		if (communicationEvent != null) {
			communicationEvent.onVirtualGroupDownload(groupid, groupname, timestamp, users);
		}
	}
	
	/**
	 * Renamed on the way: the listener receives this as onSent.
	 */
	public void onChatMessageSent(int result, long messageid) {
		if (communicationEvent != null) {
			communicationEvent.onSent(result, messageid);
		}
	}

	/**
	 * Renamed on the way: the listener receives this as onMessageReceive.
	 */
	public void onChatMessageReceive(ChatMessage msg) {
		if (communicationEvent != null) {
			communicationEvent.onMessageReceive(msg);
		}
	}
	
	public void onReadedNotice(ArrayList<ReadedNotice> msg) {
		if (communicationEvent != null) {
			communicationEvent.onReadedNotice(msg);
		}
	}

	public void onGroupCreated(int result, String groupid, String groupname, int createtime, int[] members) {
		if (communicationEvent != null) {
			communicationEvent.onGroupCreated(result, groupid, groupname, createtime, members);
		}
	}
	
	public void onGroupCreateNotice(int userid, String groupid, String groupname, int createtime, int[] users) {
		if (communicationEvent != null) {
			communicationEvent.onGroupCreateNotice(userid, groupid, groupname, createtime, users);
		}
	}

	public void onGroupEdit(int result, String groupid, String groupname, int moditime) {
		if (communicationEvent != null) {
			communicationEvent.onGroupEdit(result, groupid, groupname, moditime);
		}
	}
	
	public void onGroupEditNotice(String groupid, String groupname, int modiuser, int moditime) {
		if (communicationEvent != null) {
			communicationEvent.onGroupEditNotice(groupid, groupname, modiuser, moditime);
		}
	}

	public void onGroupInfoGet(int result, int userid, String groupid, String groupname, int moditime, int[] users) {
		if (communicationEvent != null) {
			communicationEvent.onGroupInfoGet(result, userid, groupid, groupname, moditime, users);
		}
	}

	public void onGroupMemberEdit(int result, String groupid, int type, int createtime, int[] users) {
		if (communicationEvent != null) {
			communicationEvent.onGroupMemberEdit(result, groupid, type, createtime, users);
		}
	}
	
	public void onGroupMemberEditNotice(int userid, String groupid, int type, int createtime, int[] users) {
		if (communicationEvent != null) {
			communicationEvent.onGroupMemberEditNotice(userid, groupid, type, createtime, users);
		}
	}
	
	public void onQuitGroup(int result, String groupid) {
		if (communicationEvent != null) {
			communicationEvent.onQuitGroup(result, groupid);
		}
	}
	
	public void onQuitGroupNotice(int userid, int createtime, String groupid) {
		if (communicationEvent != null) {
			communicationEvent.onQuitGroupNotice(userid, createtime, groupid);
		}
	}
	
	public void onScreenGroup(int result, String groupid) {
		if (communicationEvent != null) {
			communicationEvent.onScreenGroup(result, groupid);
		}
	}

	public void onMessageReadNotice(int senderid, int recverid, long msgid, int msgtype, int readtime) {
		if (communicationEvent != null) {
			communicationEvent.onMessageReadNotice(senderid, recverid, msgid, msgtype, readtime);
		}
	}

	/**
	 * Forwards to onMessageReadSent, so the interface name differs by its last word.
	 */
	public void onMessageReadSend(int result, long msgid) {
		if (communicationEvent != null) {
			communicationEvent.onMessageReadSent(result, msgid);
		}
	}

	/**
	 * Twelve positional arguments are passed in the same order the interface declares them; since
	 * several are int or long side by side, swapping two would still compile, so keep the order
	 * identical when changing either signature.
	 */
	public void onBroadcastMessageNotice(int senderid, int recverid, int sendtime, String title,
			String message, long mMessageId,int contentType, int callreply, long srcMessageId, int coverage, String filename, String url) {
		if (communicationEvent != null) {
			communicationEvent.onBroadcastMessageNotice(senderid, recverid, sendtime, title, message, mMessageId,
					contentType, callreply, srcMessageId, coverage, filename, url);
		}
	}

	/**
	 * Forwards to onBroadcastMessageSent on the interface.
	 */
	public void onBroadcastMessageSend(int result, long messageid) {
		if (communicationEvent != null) {
			communicationEvent.onBroadcastMessageSent(result, messageid);
		}
	}

	public void onBroadcastMessageReply(ChatMessage msg) {
		if (communicationEvent != null) {
			communicationEvent.onBroadcastMessageReply(msg);
		}
	}
	
	/**
	 * Forwards to onCreatSchedule, whose name in the interface is spelled differently from this
	 * method.
	 */
	public void onCreateSchedule(int result, String schduleId, int operType) {
		if (communicationEvent != null) {
			communicationEvent.onCreatSchedule(result,schduleId, operType);
		}
	}

	public void onCreateScheduleNotice(ScheduleModel model) {
		if (communicationEvent != null) {
			communicationEvent.onCreatScheduleNotice(model);
		}
	}

	/**
	 * Deletion result and schedule id go through unchanged.
	 */
	public void onDeleteSchedule(int result, String scheduleId) {
		if (communicationEvent != null) {
			communicationEvent.onDeleteSchedule(result, scheduleId);
		}
		
	}

	/**
	 * The third argument is named groupid here but fills the interface's roomid parameter.
	 */
	public void onDeleteScheduleNotice(int creatorid, String scheduleid, String groupid) {
		if (communicationEvent != null) {
			communicationEvent.onDeleteScheduleNotice(creatorid, scheduleid, groupid);
		}
		
	}

	public void onPlatformMessageNotice(PlatformMessage message) {
		if (communicationEvent != null) {
			communicationEvent.onPlatformMessageNotice(message);
		}
	}

	public void onPlatformMessageRsp(int transactionId) {
		if (communicationEvent != null) {
			communicationEvent.onPlatformMessageRsp(transactionId);
		}
	}

	public void onPlatformSync(int sequence, ArrayList<Platform> platforms) {
		if (communicationEvent != null) {
			communicationEvent.onPlatformSync(sequence, platforms);
		}
	}

	public void onPlatformScheduleMessageNotice(String message) {
		if (communicationEvent != null) {
			communicationEvent.onPlatformScheduleMessageNotice(message);
		}
	}

	/** 接收用户创建通讯组通知
	 * @param createUserid 创建人ID
	 * @param groupid 通讯组ID
	 * @param groupname 通讯组名称
	 * @param createtime 创建时间
	 * @param users 用户列表
	 */
	public void onPlatGroupCreateNotice(int createUserid, String groupid, String groupname, int createtime, int[] users) {
		if (communicationEvent != null) {
			communicationEvent.onPlatGroupCreateNotice(createUserid, groupid, groupname, createtime, users);
		}
	}

	/**
	 * Rank, work and region updates arrive page by page; each call carries one page and its
	 * number, and no total is passed, so the listener decides when the set is complete.
	 */
	public void onUpdateUserRank(int currentPage, ArrayList<UserRank> list){
		if (communicationEvent != null) {
			communicationEvent.onUpdateUserRank(currentPage, list);
		}
	}
	public void onUpdateUserWork(int currentPage, ArrayList<UserWork> list){
		if (communicationEvent != null) {
			communicationEvent.onUpdateUserWork(currentPage, list);
		}
	}
	public void onUpdateUserRegion(int currentPage, ArrayList<UserRegion> list){
		if (communicationEvent != null) {
			communicationEvent.onUpdateUserRegion(currentPage,list);
		}
	}

	/**
	 * 禁言列表下载回调
	 * @param timeStamp 禁言时间戳
	 * @param whiteTimeStamp 白名单时间戳
	 * @param specialList 禁言列表
	 * @param whiteList 白名单列表
	 */
	public void onSpecialListGeted(int timeStamp, int whiteTimeStamp, List<SpecialMemberModel> specialList, List<WhiteMemberModel> whiteList) {
		// Forwards to onSpecialListGet, a different name from this method's; both timestamps and
		// both lists go through unchanged.
		if (communicationEvent != null) {
			communicationEvent.onSpecialListGet(timeStamp, whiteTimeStamp, specialList, whiteList);
		}
	}

	/**
	 * 禁言名单通知
	 * @param timeStamp 禁言时间戳
	 * @param whiteTimeStamp 白名单时间戳
	 * @param specialList 禁言列表
	 * @param whiteList 白名单列表
	 */
	public void onSpecialListUpdateNotice(int timeStamp, int whiteTimeStamp, List<SpecialMemberModel> specialList,
			List<WhiteMemberModel> whiteList, long messageid) {
		// Same arguments as the list download plus messageid, which the download callback does not
		// carry.
		if (communicationEvent != null) {
			communicationEvent.onSpecialListUpdateNotice(timeStamp, whiteTimeStamp, specialList, whiteList, messageid);
		}
	}
	
	/**
	 * 固定组创建确认
	 * @param creatId
	 * @param groupId
	 * @param groupName
	 * @param groupNotice 公告
	 * @param creatTime
	 * @param userNum
	 */
	public void onFixedGroupCreated(int creatId, String groupId, String groupName, String groupNotice, int creatTime, int userNum, ArrayList<HashMap<String, Integer>> userList) {
		// The user list is forwarded as received; the separate userNum count is not compared with
		// the list size here.
		if (communicationEvent != null) {
			communicationEvent.onFixedGroupCreated(creatId, groupId, groupName, groupNotice, creatTime, userNum, userList);
		}
	}
	
	/**
	 * 接收超级固定组针对接口
	 *@param currentID 发送值
	 *@param groupID 发送值
	 *@param groupName 会话组名
	 *@param groupNotice 会话公告
	 *@param createTime 创建时间
	 *@param userNum 人数
	 *@param userList 人员列表 key：用户ID；value:编辑（0:编辑过，1:未编辑）
	 */	
	public void onSuperFixedGroupCreated(int currentID, String groupID, String groupName, String groupNotice, int createTime,int userNum,
			ArrayList<HashMap<String, Integer>> userList, int totalPage, int currentPage) {
		// Unlike the plain fixed group callback, this one also carries totalPage and currentPage,
		// letting the listener assemble a large member list over several calls.
		if (communicationEvent != null) {
			communicationEvent.onSuperFixedGroupCreated(currentID, groupID, groupName, groupNotice, createTime, userNum, userList, totalPage, currentPage);
		}	
	}

	/**
	 * 固定组成员变化通知消息
	 * @param modiftId
	 * @param modiftTime
	 * @param operType
	 * @param groupId
	 * @param userList
	 */
	public void onFixedGroupMemberChange(int modiftId, int modiftTime, int operType, String groupId, int userNum, ArrayList<HashMap<String, Integer>> userList) {
		// userNum travels alongside userList without being checked against it; operType is
		// forwarded for the listener to interpret.
		if (communicationEvent != null) {
			communicationEvent.onFixedGroupMemberChange(modiftId, modiftTime, operType, groupId, userNum, userList);
		}
	}
	
	public void onFixedGroupDelete(int deleteId, int deleteTime, String groupId) {
		if (communicationEvent != null) {
			communicationEvent.onFixedGroupDelete(deleteId, deleteTime, groupId);
		}
	}
	
	/**
	 * The method name is spelled exactly as in the interface, so renaming it means changing both.
	 */
	public void onFxedGroupNameChange(int modiftId, int modiftTime, String groupId, String groupName) {
		if (communicationEvent != null) {
			communicationEvent.onFxedGroupNameChange(modiftId, modiftTime, groupId, groupName);
		}
	}
	
	/**
	 * Carries the new notice text together with who changed it and when.
	 */
	public void onFxedGroupNoticeChange(int modiftId, int modiftTime, String groupId, String groupNotice) {
		if (communicationEvent != null) {
			communicationEvent.onFxedGroupNoticeChange(modiftId, modiftTime, groupId, groupNotice);
		}
	}
	
	public void onUserRelogin(int userid, int logintype) {
		if (communicationEvent != null) {
			communicationEvent.onUserRelogin(userid, logintype);
		}
	}
	
	public void onRoamDataEditAck(int mResult) {
		if (communicationEvent != null) {
			communicationEvent.onRoamDataEditAck(mResult);
		}
	}

	public void onContactsAck(int result, ContactAck contactAck) {
		if (communicationEvent != null) {
			communicationEvent.onContactsAck(result, contactAck);
		}
	}

	/**
	 * 增量更新数据返回
	 * @param timeStamp
	 * @param updateType
	 * @param countBack
	 */
	public void onEntireUpdate(int timeStamp, int updateType, int countBack) {
		// The argument order is timestamp, update type, count, matching the interface's
		// mTimeStamp, mUpdateType and mCountBack.
		if (communicationEvent != null) {
			communicationEvent.onEntireUpdate(timeStamp, updateType, countBack);
		}
	}

}
