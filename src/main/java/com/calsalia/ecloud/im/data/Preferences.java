/*
 * Defines a table of user hide-status settings reached through a content provider: the authority,
 * MIME types, a URI joined from AUTHORITY, and the table's two column names.
 */
package com.calsalia.ecloud.im.data;

import android.net.Uri;

/**
 * 用户隐身信息表
 * 
 */
public class Preferences {
	public final static String AUTHORITY = "com.calsalia.ecloud.im.preferences";
	/**
     * 用户隐身信息表
     */
	public final static String CONTENT_TYPE = "vnd.android.cursor.dir/im_preferences";
    public final static String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/im_preferences";    
    public static final Uri CONTENT_URI = Uri.parse("content://"+AUTHORITY+"/im_preferences"); 
	public interface PreferencesColumns
	{
		public final static String _ID = "_id";
		public final static String HIDE_STATUS = "hide_status";
	}

}
