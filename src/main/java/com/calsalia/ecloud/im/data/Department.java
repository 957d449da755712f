/*
 * Defines the department directory's authority, a nested holder with MIME types and a URI joined
 * from AUTHORITY, and the table's column names. Besides the department id and name, these include
 * a parent id, a sequence, an English name and a show flag.
 */
package com.calsalia.ecloud.im.data;

import android.net.Uri;

/**
 * 部门信息
 * 
 */
public class Department {
	public final static String AUTHORITY = "com.calsalia.ecloud.im.dept";

	public static final class Departments {
		public final static String CONTENT_TYPE = "vnd.android.cursor.dir/ecloud_dept";
		public final static String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/ecloud_dept";
		public final static Uri CONTENT_URI = Uri.parse("content://"
				+ AUTHORITY + "/ecloud_dept");
	}

	public interface DepartmentColumns {
		public final static String _ID = "_id";
		/**
		 * The column string is deptid without an underscore, while ContactColumns.DEPT_ID is
		 * dept_id.
		 */
		public final static String DEPT_ID = "deptid";
		public final static String PARENT_ID = "parentid";
		public final static String DEPT_NAME = "deptname";
		public final static String ENTERPRISE_ID = "enterpriseid";
		public final static String DEPT_USERS = "deptusers";
		public final static String TEL = "tel";
		public final static String SEQUENCE = "sequence";
		public final static String DEPT_NAME_EN = "deptname_en";
		public final static String IS_SHOW = "is_show";
	}
}
