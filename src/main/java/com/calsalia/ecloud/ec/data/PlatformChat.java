/*
 * Column names for two tables, chat messages and their attachments, plus MIME types and a content
 * URI under the same authority used by Platform and PlatformGroup.
 */
package com.calsalia.ecloud.ec.data;

import android.net.Uri;

public class PlatformChat {

	public interface PlatformChatColumns {
		String _ID = "_id";

		String USERID = "userid";

		String PID = "pid";

		String CONTENT = "content";

		String FROMTOFLAG = "fromtoflag";

		String NEWFLAG = "newflag";

		String CHATTIME = "chattime";

		String STATUS = "status";

		String MSGTYPE = "msgtype";

		String ATTACHSIZE = "attachsize";
	}

	public interface ChatAttachColumns {
		String _ID = "_id";

		/**
		 * Matches the msgid field of ChatAttachment, whose fields mirror these seven columns.
		 */
		String MSGID = "msgid";

		String ATTACHNAME = "attachname";

		String ATTACHDESC = "attachdesc";

		String ATTACHURL = "attachurl";

		String ATTACHPATH = "attachpath";

		String ATTACHLINK = "attachlink";
	}

	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/platformchat";

	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/platformchat";

	public static final String AUTHORITY = "com.calsalia.ecloud.ec";

	/**
	 * Only the chat table gets a URI here; the attachment columns have no URI of their own in this
	 * class.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
			+ "/platformchat");

}
