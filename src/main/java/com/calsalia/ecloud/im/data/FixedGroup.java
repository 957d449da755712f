/*
 * Defines the fixed-group membership table's authority, MIME types, a content URI on the
 * fixedgroup path, and column names. The columns cover the group id, member userid and user type,
 * group name, member count and notice, and id and time columns for notice and name changes.
 */
package com.calsalia.ecloud.im.data;

import android.net.Uri;

/**
 *固定群组表
 * 
 */
public class FixedGroup {
    
	/**
	 * The same authority string as CommonGroup.AUTHORITY, so the two are told apart only by their
	 * path.
	 */
	public final static String AUTHORITY = "com.calsalia.ecloud.im";
	public final static String CONTENT_TYPE = "vnd.android.cursor.dir/fixedgroup";
	public final static String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/fixedgroup";
	public static final Uri CONTENT_URI = Uri.parse("content://"+AUTHORITY+"/fixedgroup");
	public interface FixedGroupColumns{
		public static final String _ID= "_id";
		public static final String GROUP_ID = "groupid";
		public static final String USER_ID = "userid";
		public static final String GROUP_NAME = "groupname";
		public static final String CREATER_ID = "createrid";
		public static final String USER_TYPE = "usertype";
		public static final String GROUP_USER_NUMBER = "groupusernumber";
		public static final String GROUP_TIME = "grouptime";
		public static final String GROUP_NOTICE = "groupnotice";
		public static final String GROUP_NOTICE_CHANGE_ID = "noticechangeid";
		public static final String GROUP_NOTICE_CHANGE_TIME = "noticechangetime";
		public static final String GROUP_NAME_CHANGE_ID = "namechangeid";
		public static final String GROUP_NAME_CHANGE_TIME = "namechangetime";
	}
}
