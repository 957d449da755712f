/*
 * Defines the constants for broadcast sessions kept on the client: a provider authority with its
 * MIME types and URI, plus column names for four tables. Those tables hold sessions, their sent
 * contents, members with receive counts, and per-session receivers. Sessions, contents and
 * receivers share a chatid column. Sessions and contents also carry self_id, which, per its
 * comment, holds the userid of ecloud_user.
 */
package com.calsalia.ecloud.im.data;

import android.net.Uri;

public class BroadcastChat {
	
	
	public final static String AUTHORITY = "com.calsalia.ecloud.im.broadcast_chat";
	public final static String CONTENT_TYPE = "vnd.android.cursor.dir/im_broadcast_chat";
	public final static String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/im_broadcast_chat";	 
	public static final Uri CONTENT_URI = Uri.parse("content://"+AUTHORITY);
 
	/**
	 * 广播会话表
	 */
	public interface BroadcastChatColumns
	{
		public static final String _ID = "_id";
		public static final String CONTENT = "content";
		/**
		 * This column-name constant has the same name as the outer MIME-type CONTENT_TYPE, so
		 * qualify it as BroadcastChatColumns.CONTENT_TYPE or BroadcastChat.CONTENT_TYPE to be sure
		 * which one is meant.
		 */
		public static final String CONTENT_TYPE = "contenttype";
		public static final String RECIVER = "reciver";
		public static final String SEND_TIME = "sendtime";
		public static final String SUBJECT = "subject";
		public static final String CHAT_ID = "chatid";//客户端本地自动生成的
		public static final String SELF_ID = "self_id";//对应ecloud_user的userid
	}

	/**
	 * 广播会话内容表
	 */
	public interface BroadcastContentColumns
	{
		public static final String _ID = "_id";
		public static final String CHAT_ID = "chatid";
		public static final String ATTACHMENT_URL = "attachment_url";
		public static final String BROADCAST_ID = "broadcast_id";
		public static final String CONTENT = "content";
		public static final String CONTENT_TYPE = "contenttype";
		public static final String SEND_FLAG = "sendflag";
		public static final String SEND_TIME = "sendtime";
		public static final String ATTACHMENT = "attachment";
		public static final String RECIVERCOUNT = "reciver_count";
		public static final String SELF_ID = "self_id";//对应ecloud_user的userid
		public static final String ATTACHMENT_SIZE = "attachment_size";
		public static final String ATTACHMENT_NAME = "attachment_name";
	}
	
	/**
	 * 广播会话人员表
	 */
	public interface BroadcastMemberColumns
	{
		public static final String _ID = "_id";
		public static final String USER_ID = "userid";
		public static final String BROADCAST_ID = "broadcast_id";
		/**
		 * The constant is named TOTAL_COUNT, but its column string is recive_count.
		 */
		public static final String TOTAL_COUNT = "recive_count";
		public static final String NEW_COUNT = "new_count";
		public static final String RECIVE_TIME = "recive_time";
	}
	
	/**
	 * 广播会话接收人表
	 */
	public interface BroadcastReciverColumns
	{
		public static final String _ID = "_id";
		public static final String CHATID = "chatid";
		public static final String USER_ID = "user_id";
		public static final String DEPT_ID = "dept_id";
		public static final String SEND_STATUS = "send_status";
	}

}
