/*
 * Column names for a group table and a group-member table, with MIME types and a content URI built
 * from the shared authority; only the group table has a URI here.
 */
package com.calsalia.ecloud.ec.data;

import android.net.Uri;

public class PlatformGroup {

	public interface PlatformGroupColumns {
		String _ID = "_id";

		String USERID = "userid";

		String GROUPID = "groupid";

		String NAME = "name";

		String CODE = "code";

		String SCREEN = "screen";

		String CREATEID = "createid";

		String ADMINMSG = "adminmsg";

		String NEWFLAG = "newflag";
	}

	public interface PlatformGroupMemberColumns {
		String _ID = "_id";

		/**
		 * The same groupid column name appears in both interfaces, so member rows carry the value
		 * of the group row they belong to.
		 */
		String GROUPID = "groupid";

		String MEMBERID = "memberid";
	}

	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/platformgroup";

	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/platformgroup";

	public static final String AUTHORITY = "com.calsalia.ecloud.ec";

	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
			+ "/platformgroup");
}
