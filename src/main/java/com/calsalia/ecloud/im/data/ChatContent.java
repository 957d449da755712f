/*
 * Defines the constants for stored chat messages: the provider authority, a nested holder of the
 * message table's MIME types and URI, and the message table's column names. It also gives the
 * columns of tables for session members, readers of receipt messages and attachments. Message rows
 * carry the chatid of their session. Both the message table and the reader table carry a msg_id
 * column.
 */
package com.calsalia.ecloud.im.data;

import android.net.Uri;

/**
 * 消息内容
 * 
 */
public class ChatContent {

	public final static String AUTHORITY = "com.calsalia.ecloud.im.chat_content";
	

	public interface ChatContentColumns {
		public static final String _ID = "_id";
		public static final String ATTACHMENT = "attachment";
		public static final String CHAT_ID = "chatid";
		public static final String CHAT_TIME = "chattime";
		public static final String CONTENT = "content";
		/**
		 * Same identifier as the MIME-type constant in ChatContents, but this one is the column
		 * name contenttype.
		 */
		public static final String CONTENT_TYPE = "contenttype";
		public static final String READ_FLAG = "readflag";
		public static final String RECEIPT_TAG = "receipt_read_tag";//回执消息读取标记
		public static final String YHBY_READ_TAG = "yhby_read_tag";//云筱管消息读取标记
		public static final String SEND_FLAG = "sendflag";
		public static final String READ_TIME = "readtime";
		public static final String RECEIPT = "receipt";
		public static final String USER_ID = "userid";
		public static final String MSG_ID = "msg_id";//信息编号，由客户端产生
		public static final String ISTHUMBNAIL = "isthumbnail";
		public static final String ISAITE = "isaite";
		public static final String ATTACHMENT_URL = "attachment_url";
		public static final String OWNERID = "ownerid";
		public static final String ATTACHMENT_NAME = "attachment_name";
		public static final String ATTACHMENT_SIZE = "attachment_size";
		public static final String MSG_TYPE = "msg_type";//本地消息类型（含双向音频），区分消息类型（文字类，群通知类）
		public static final String YUNFILEID = "cloudfileid";//云文件ID
		public static final String FROMTOFLAG = "fromToFlag";//消息来源 0：本地  1：云端
		public static final String LISTEN_FLAG = "listenflag";//是否已听（0或null未听 1已听）
		public static final String YHWY_SRC_MSG_ID = "yhwy_src_msg_id";//云筱管如果有原始数据，作为附属信息存入原文件名的msgid，表明该消息为Ａ框一级消息
	}

	/**
	 * Groups the MIME types and URI for the ecloud_chat_content path. The URI is joined from the
	 * outer AUTHORITY, so it follows changes to it.
	 */
	public static final class ChatContents {
		
	    public final static String CONTENT_TYPE = "vnd.android.cursor.dir/ecloud_chat_content";
		public final static String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/ecloud_chat_content";
		public final static Uri CONTENT_URI = Uri.parse("content://"+AUTHORITY+"/ecloud_chat_content");
	}

	/**
     * 聊天会话成员表
     */
	public interface ChatMemberColumns {
		public static final String _ID = "_id";
		public static final String USER_ID = "userid";
		public static final String USER_NAME = "username";
	}
	
	/**
     * 回执消息阅读者表
     */
	public interface  ChatReaderColumns
	{
		public static final String _ID = "_id";
		public static final String USER_ID = "userid";
		public static final String MSG_ID = "msg_id";//回执消息的id
		/**
		 * The reader table's column is read_flag with an underscore, while the message table's
		 * READ_FLAG is readflag, so the two constants are not interchangeable.
		 */
		public static final String READ_FLAG = "read_flag";
		public static final String READ_TIME = "read_time";
		public static final String USER_NAME = "username";
	}
	
	/**
     * 聊天附件表
     */
	public interface AttachmentColumns {
		public static final String _ID = "_id";
		/**
		 * Code must refer to this constant as ATTACMENT_ID; its column string is attachment_id.
		 */
		public static final String ATTACMENT_ID = "attachment_id";
		public static final String READ_FLAG = "read_flag";
	}
}
