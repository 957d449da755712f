/*
 * Defines the chat session table's authority, MIME types, content URI and column names. It also
 * gives the columns of a second table that stores a timespan value per group_id.
 */
package com.calsalia.ecloud.im.data;

import android.net.Uri;

/**
 * 聊天信息
 * 
 */
public class Chat {
	public final static String AUTHORITY = "com.calsalia.ecloud.im.im_chat";
	public final static String CONTENT_TYPE = "vnd.android.cursor.dir/im_chat";
	public final static String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/im_chat";
	/**
	 * Written as a literal rather than joined from AUTHORITY, with no path after its authority
	 * part, so edits to AUTHORITY do not reach it.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://com.calsalia.ecloud.im_chat");

	/**
	 * 消息表
	 */
	public interface ChatColumns {
		public static final String CHAT_ID = "chatid";
		public static final String CHAT_TYPE = "chattype";
		/**
		 * Shares its name with the outer MIME-type CONTENT_TYPE; qualify it with ChatColumns to
		 * get the column name.
		 */
		public static final String CONTENT_TYPE = "contenttype";
		public static final String CONTENT = "content";
		public static final String CHAT_TIME = "chattime";
		public static final String CREATOR_ID = "creatorid";
		public static final String SUBJECT = "subject";
		public static final String NEWS_COUNT = "newcount";
		public static final String USER_ID = "userid";
		public static final String MSG_TYPE = "msg_type";// 0单聊 1 普通群聊 2固定群聊
		public static final String GROUP_TYPE = "group_type";
		public static final String IS_TOP = "is_top";//置顶
		public static final String CREATE_TIME="create_time";//群组创建时间
		public static final String DELETED="deleted";
		public static final String RECEIPT = "receipt";
	}

	/**
	 * 聊天记录群组记录表
	 */
	public interface GroupTimespanColumns {
		public static final String GROUP_ID = "group_id";
		public static final String TIMESPAN = "timespan";
		public static final String ID = "_id";
	}
}
