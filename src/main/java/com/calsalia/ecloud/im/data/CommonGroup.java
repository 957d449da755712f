/*
 * Defines a per-user list of common groups: the authority, MIME types, a content URI joined from
 * AUTHORITY with the commongroup path, and column names that pair a userid with a groupid, name,
 * tag and deleted flag.
 */
package com.calsalia.ecloud.im.data;

import android.net.Uri;

public class CommonGroup {
	
	public final static String AUTHORITY = "com.calsalia.ecloud.im";
	public final static String CONTENT_TYPE = "vnd.android.cursor.dir/commongroup";
	public final static String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/commongroup";
	public static final Uri CONTENT_URI = Uri.parse("content://"+AUTHORITY+"/commongroup");
	
	public interface CommonGroupColumns
	{
		public static final String _ID = "_id";
		public static final String USERID = "userid";
		public static final String GROUPID = "groupid";
		public static final String GROUPNAME = "groupname";
		public static final String GROUPTAG = "grouptag";
		public static final String ISDELETED = "isdeleted";
	}
	
	
}
