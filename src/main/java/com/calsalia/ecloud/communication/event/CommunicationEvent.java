package com.calsalia.ecloud.communication.event;

import com.calsalia.ecloud.communication.exception.MessageNotSendException;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * 消息接收回调函数接口
 */
public interface CommunicationEvent {
	
	/**
	 * Invoked through ECloudMessenger.onLogin, and only while a listener is registered there. For
	 * every method of this interface, events that arrive with no listener are dropped, not queued.
	 */
	public void onLogin(int result, Employee cl, LoginParam loginParam);
	
	/**
	 * 日志上传禁止
	 * @param userId
	 */
	public void onForbidden(int userId);
	
	/**
	 * idList is a HashSet, so each id appears at most once and the iteration order is not defined.
	 */
	public void onRoamData(int type, HashSet<Integer> idList);
	
	/**
	 * total is handed on as the session reports it. Nothing checks it for zero or negative values
	 * on the way.
	 */
	public void onOfflineMessage(int total);
	
	/**
	 * serial is forwarded unchanged, with no check on order or gaps between successive calls.
	 */
	public void onAlive(int serial);
	
	/**
	 * timestamp is a plain int. The messenger calls it servtime but does no unit conversion.
	 */
	public void onServTime(int serial,int timestamp);
	
	/**
	 * This call carries no arguments, so the cause of the disconnect cannot be read from it.
	 */
	public void onDisconnected();
	
	/**
	 * 用户信息编辑确认
	 * @param result
	 * @param type
	 * @param content
	 */
	public void onUserInfoEdit(int result, int type, String content);
	
	/**
	 * 部门信息下载
	 * @param depts
	 * @param end
	 */
	public void onDeptDownload(ArrayList<DeptInfo> depts, boolean end);
	
	/**
	 * 批量更新部门人员的关系
	 * @param depts
	 * @param end
	 */
	public void onUserDeptDownload(ArrayList<UserDept> depts, boolean end);
	
	/**
	 * 用户信息最后更新时间通知
	 * @param compid
	 * @param dtimestamp：部门更新时间（秒）
	 * @param dutimestamp：用户部门关系更新时间（秒）
	 * @param utimestamp：用户更新时间（秒）
	 * @param vgutimestamp：虚拟组更新时间
	 */
	public void onCompLastTimeNotice(int compid, int dtimestamp, int dutimestamp, int utimestamp, int vgutimestamp);
	
	/**
	 * 获取用户状态
	 * @param userState key：用户id；value：状态对象
	 */
	public void onEmployeeStateGet(HashMap<Integer, UserStatus> userState, int mCurrentPage);
	
	/**
	 * 通讯录下载
	 * @param result
	 * @param changeList key: 用户id；value：变动类型（新增修改那）
	 * @param end
	 */
	public void onAlbumChangeList(int result, HashMap<Integer, Integer> changeList, boolean end);
	
	/**
	 * 用户状态变化通知
	 * @param userStatus
	 */
	public void onUserStatusNotice(HashMap<Integer, UserStatus> userStatus);
	
	/**
	 * 批量更新虚拟组员工关系
	 * @param groupid
	 * @param groupname
	 * @param timestamp
	 * @param users
	 */
	public void onVirtualGroupDownload(String groupid, String groupname, int timestamp, int[] users);
	
	/**
	 * 用户信息变更下载
	 * @param result
	 * @param updatealbum
	 * @param employee
	 */
	public void onEmployeeInfoDownload(int result, int updatealbum, Employee employee);
	
	
	/**
	 * Reached through ECloudMessenger.onChangeEmployeeInfoDownload, whose name differs from this
	 * one. The list and the end flag arrive unchanged.
	 */
	public void onChangeEmployeeDownload(int result, ArrayList<ChangeEmployee> changeEmployees, boolean end);
	
	/**
	 * 对外名片编辑状态通知
	 * @param contactid
	 * @param type
	 * @param value
	 */
	public void onUserInfoEditNotice(int contactid, int type, String value);
	
	/**
	 * 聊天消息回调
	 * @param result
	 * @param messageid
	 */
	public void onSent(int result, long messageid);

	/**
	 * Reached through ECloudMessenger.onChatMessageReceive. The same ChatMessage object is handed
	 * on, so changes made to it here are seen by anyone else holding it.
	 */
	public void onMessageReceive(ChatMessage msg);
	
	public void onReadedNotice(ArrayList<ReadedNotice> msg);
	
	/**
	 * The int array is the object the session passed, not a copy. Writing to it changes the
	 * caller's array.
	 */
	public void onGroupCreated(int result, String groupid, String groupname, int createtime, int[] members);
	
	public void onGroupCreateNotice(int userid, String groupid, String groupname, int createtime, int[] users);
	
	/**
	 * 会话组信息编辑确认
	 * @param result
	 * @param groupid
	 * @param groupname
	 * @param moditime
	 */
	public void onGroupEdit(int result, String groupid, String groupname, int moditime);
	
	/**
	 * 会话组信息编辑 广播
	 * @param groupid
	 * @param groupname
	 * @param modiuser
	 * @param moditime
	 */
	public void onGroupEditNotice(String groupid,String groupname, int modiuser, int moditime);
	
	/**
	 * The messenger does not inspect result, so the data fields arrive whatever result holds.
	 * Check result before using them.
	 */
	public void onGroupInfoGet(int result, int userid, String groupid,String groupname, int moditime, int[] users);
	
	/**
	 * 会话组加人删人回调
	 * @param result
	 * @param groupid
	 * @param type
	 * @param createtime
	 * @param users
	 */
	public void onGroupMemberEdit(int result, String groupid, int type, int createtime, int[] users);
	
	/**
	 * 成员加入/离开通知（本人也将收到）
	 * @param userid
	 * @param groupid
	 * @param type
	 * @param createtime
	 * @param users
	 */
	public void onGroupMemberEditNotice(int userid, String groupid, int type, int createtime, int[] users);
	
	/**
	 * 会话组离开回调
	 * @param result
	 * @param groupid
	 */
	public void onQuitGroup(int result, String groupid);
	
	/**
	 * 会话组离开广播
	 * @param userid
	 * @param createtime
	 * @param groupid
	 */
	public void onQuitGroupNotice(int userid, int createtime, String groupid);
	
	public void onScreenGroup(int result, String groupid);
	
	/**
	 * 已读消息广播
	 * @param senderid
	 * @param recverid
	 * @param msgid
	 * @param msgtype
	 * @param readtime
	 */
	public void onMessageReadNotice(int senderid, int recverid, long msgid, int msgtype, int readtime);
	
	/**
	 * 已读消息发送回调
	 * @param result
	 * @param msgid
	 */
	public void onMessageReadSent(int result, long msgid);
	
	/**
	 * 广播消息
	 * @param message
	 */
	public void onBroadcastMessageNotice(int senderid, int recverid, int sendtime, String title, String message, long mMessageId,int contentType,
			int callreply, long srcMessageId, int coverage, String filename, String url);
	
	/**
	 * 广播消息发送成功
	 * @param result
	 * @param messageid
	 */
	public void onBroadcastMessageSent(int result, long messageid);
	
	/**
	 * Receives a whole ChatMessage, unlike onBroadcastMessageNotice, which gets the broadcast as
	 * separate fields.
	 */
	public void onBroadcastMessageReply(ChatMessage msg);
	
	// 创建日程,发送成功
	public void onCreatSchedule(int result, String schduleId, int operType);
	
	// 创建日程通知
	public void onCreatScheduleNotice(ScheduleModel model);
	
	// 删除日程回调
	public void onDeleteSchedule(int result, String schduleId);
	
	// 删除日程广播
	public void onDeleteScheduleNotice(int creatorid, String schduleId, String roomid);
	
	// 接收平台消息通知
	public void onPlatformMessageNotice(PlatformMessage message);
	
	// 接收平台消息回复
	public void onPlatformMessageRsp(int transactionId);
	
	// 平台同步结果
	public void onPlatformSync(int sequence, ArrayList<Platform> platforms);
	
	//日程消息
	public void onPlatformScheduleMessageNotice(String message);

	/** 接收用户创建通讯组通知
	 * @param createUserid 创建人ID
	 * @param groupid 通讯组ID
	 * @param groupname 通讯组名称
	 * @param createtime 创建时间
	 * @param users 用户列表
	 */
	public void onPlatGroupCreateNotice(int createUserid, String groupid, String groupname, int createtime, int[] users);
	
	/**
	 * These three paged callbacks carry only currentPage and the list. Unlike
	 * onSuperFixedGroupCreated, they give no total page count.
	 */
	public void onUpdateUserRank(int currentPage, ArrayList<UserRank> list);
	public void onUpdateUserWork(int currentPage, ArrayList<UserWork> list);
	public void onUpdateUserRegion(int currentPage, ArrayList<UserRegion> list);
	
	/**
	 * 禁言列表下载回调
	 * @param timeStamp 禁言时间戳
	 * @param whiteTimeStamp 白名单时间戳
	 * @param specialList 禁言列表
	 * @param whiteList 白名单列表
	 */
	public void onSpecialListGet(int timeStamp, int whiteTimeStamp, List<SpecialMemberModel> specialList,
			List<WhiteMemberModel> whiteList);
	
	/**
	 * 禁言名单通知
	 * @param timeStamp 禁言时间戳
	 * @param whiteTimeStamp 白名单时间戳
	 * @param specialList 禁言列表
	 * @param whiteList 白名单列表
	 */
	public void onSpecialListUpdateNotice(int timeStamp, int whiteTimeStamp, List<SpecialMemberModel> specialList,
			List<WhiteMemberModel> whiteList, long messageid);
	
	/**
	 * 固定组创建确认
	 * @param creatId
	 * @param groupId
	 * @param groupName
	 * @param groupNotice 公告
	 * @param creatTime
	 * @param userNum
	 */
	public void onFixedGroupCreated(int creatId, String groupId, String groupName, String groupNotice, int creatTime, int userNum, ArrayList<HashMap<String, Integer>> userList);
	
	/**
	 * 接收超级固定组针对接口
	 * @param currentID 发送值
	 * @param groupID 发送值
	 * @param groupName 会话组名
	 * @param groupNotice 会话公告
	 * @param createTime 创建时间
	 * @param userNum 人数
	 * @param userList 人员列表 key：用户ID；value:编辑（0:编辑过，1:未编辑）
	 */
	public void onSuperFixedGroupCreated(int currentID, String groupID, String groupName, String groupNotice, int createTime, int userNum, ArrayList<HashMap<String, Integer>> userList, 
			int totalPage, int currentPage);
	
	/**
	 * 固定组成员变化通知消息
	 * @param modiftId
	 * @param modiftTime
	 * @param operType
	 * @param groupId
	 * @param userNum
	 * @param userList
	 */
	public void onFixedGroupMemberChange(int modiftId, int modiftTime, int operType, String groupId, int userNum, ArrayList<HashMap<String, Integer>> userList);
	
	public void onFixedGroupDelete(int deleteId, int deleteTime, String groupId);
	
	/**
	 * The Fxed spelling here and in the next method is shared with ECloudMessenger. An
	 * implementation must use it exactly to override.
	 */
	public void onFxedGroupNameChange(int modiftId, int modiftTime, String groupId, String groupName);
	
	public void onFxedGroupNoticeChange(int modiftId, int modiftTime, String groupId, String groupNotice);
	
	public void onUserRelogin(int userid, int logintype);
	
	/**
	 * 漫游数据增 删改查返回
	 * @param mResult
	 */
	public void onRoamDataEditAck(int mResult);
	
	/**
	 * 联系人增 删改查返回
	 * @param contactAck
	 */
	public void onContactsAck(int result, ContactAck contactAck);
	
	/**
	 * Reached through ECloudMessenger.onEntireUpdate, which passes timeStamp, updateType and
	 * countBack in this order.
	 */
	public void onEntireUpdate(int mTimeStamp, int mUpdateType, int mCountBack);
	
	/**
	 * 发生异常 通知应用
	 * @param messageNotSendException
	 */
	public void exceptionCaught(int functionNo, MessageNotSendException messageNotSendException);
}
