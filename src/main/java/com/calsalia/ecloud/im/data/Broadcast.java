/*
 * Defines the broadcast message store's provider authority, its MIME types, content URIs built
 * from AUTHORITY plus the im_broadcast path, and the column names of that table for use in queries
 * and ContentValues.
 */
package com.calsalia.ecloud.im.data;

import android.net.Uri;

public class Broadcast {
	// broadcast db handle
	public final static String AUTHORITY = "com.calsalia.ecloud.im.broadcast";
	public final static String CONTENT_TYPE = "vnd.android.cursor.dir/im_broadcast";
	public final static String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/im_broadcast";
	/**
	 * Built by concatenation, so it follows any change to AUTHORITY.
	 */
	public final static Uri CONTENT_URI = Uri.parse("content://"+AUTHORITY+"/im_broadcast");
	public final static Uri CONTENT_URI_WORK = Uri.parse("content://"+AUTHORITY+"/im_broadcast");
	
	public interface BroadcastColumns {
		public static final String _ID = "_id";
		public static final String CONTENT = "content";
		public static final String TITLE = "title";
		public static final String SENDER_NAME = "sender";
		public static final String RECVER_ID = "recverid";
		public static final String SEND_TIME = "sendtime";
		public static final String READ_FLAG = "read_flag";
	}
	
	
}
