/*
 * Defines the contact directory's authority, a nested holder with the MIME types and URIs for the
 * user table and two album paths, and the user table's column names. ContactProvider in this
 * package matches only the ecloud_user path and its numeric item form. It stores rows in the
 * im_user table and keys item URIs on the user_id column named here.
 */
package com.calsalia.ecloud.im.data;

import android.net.Uri;

/**
 * 联系人信息 表
 * 
 */
public class Contact {

	public final static String AUTHORITY = "com.calsalia.ecloud.im.contact";

	public static final class Contacts {
		public final static String CONTENT_TYPE = "vnd.android.cursor.dir/ecloud_user";
		public final static String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/ecloud_user";
		/**
		 * ContactProvider's insert appends the stored user_id to this URI when the inserted values
		 * carry one.
		 */
		public static final Uri CONTENT_URI = Uri.parse("content://"+AUTHORITY+"/ecloud_user");
		public final static Uri CONTENT_URI_ALBUM = Uri.parse("content://"+AUTHORITY+"/ecloud_user_album");
		public final static Uri CONTENT_URI_REVOKE_ALBUM = Uri.parse("content://"+AUTHORITY+"/ecloud_revoke_album");
		
	}

	/**
	 * 联系人表字段
	 */
	public interface ContactColumns {
		public static final String _ID = "_id";
		/**
		 * The column string is user_id with an underscore, unlike the userid columns of several
		 * other tables here. ContactProvider's item URIs select on this column, not on _id.
		 */
		public static final String USER_ID = "user_id";
		public static final String USER_NAME = "username";
		public static final String USER_CODE = "usercode";// 唯一代码
		public static final String ENTERPRISE_ID = "enterpriseid";
		public static final String INITIALIZE = "initialize";
		public static final String DEPT_ID = "dept_id";
		public static final String REGION_ID = "region_id";
		public static final String RANK_ID = "rank_id";
		public static final String WORK_ID = "work_id";
		public static final String PHONE = "phone";
		public static final String EMAIL = "email";
		public static final String POSITION = "position";// 职位
		public static final String ADDRESS = "address";// 地址
		public static final String FAX = "fax";
		public static final String TEL = "tel";
		public static final String EMERGENCYTEL = "emergencytel";
		public static final String HOUSETEL = "housetel";
		public static final String DIMISSION = "dimission";
		public static final String SIGN = "sign";
		public static final String SEX = "sex";
		public static final String THUMBNAIL = "thumbnail";
		public static final String ALBUM = "album";
		public static final String ONLINE_STATUS = "online_status";
		public static final String PINYIN = "pinyin";
		public static final String HIDE_TYPE = "hide_type";
		public static final String USER_NAME_EN = "username_en";
		public static final String ALBUMUPDATETIME = "albumupdatetime";
		public static final String SERALBUMUPDATETIME = "seralbumupdatetime";
		public static final String LOCAL_ALBUM = "localalbum";
	}
}
