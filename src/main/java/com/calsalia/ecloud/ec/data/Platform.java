/*
 * Column names, MIME types and content URI for the platform table of a content provider, shared by
 * code that reads or writes its rows through a ContentResolver.
 */
package com.calsalia.ecloud.ec.data;

import android.net.Uri;

public class Platform {

	public interface PlatformColumns {
		String _ID = "_id";

		String PID = "pid";

		String USERID = "userid";

		String CODE = "code";

		String NAME = "name";

		String ATTENTION = "attention";

		String ICONPATH = "iconpath";

		String ICONURL = "iconurl";

		String DESCRIPTION = "description";

		String SCREEN = "screen";

		String APPSTATUS = "appstatus";
	}

	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/platform";

	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/platform";

	public static final String AUTHORITY = "com.calsalia.ecloud.ec";

	/**
	 * Authority plus the "/platform" path; PlatformChat and PlatformGroup build their URIs from
	 * the same authority with their own paths.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
			+ "/platform");

}
