/*
 * Holds the constants for the login-account data reached through a content provider: its
 * authority, the directory and single-row MIME types, the content URI, and the column names of the
 * account table and of an enterprise table. Code that builds URIs, selections and ContentValues
 * uses these strings, so each value must stay equal to the column or path name the database and
 * provider really use. Renaming a constant only touches Java code, but changing its string value
 * changes what is read or written.
 */
package com.calsalia.ecloud.im.data;

import android.net.Uri;

/**
 * 用户认证表
 * 
 */
public class Authenticate {
	public final static String AUTHORITY = "com.calsalia.ecloud.im.authenticate";
	/**
     * 用户账户表
     */
	public final static String CONTENT_TYPE = "vnd.android.cursor.dir/ecloud_login";
    public final static String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/ecloud_login";    
    /**
     * The authority is written out in full here instead of being joined from AUTHORITY, so a
     * change to AUTHORITY has to be repeated in this literal. The last path segment matches the
     * ecloud_login suffix of both MIME types.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.calsalia.ecloud.im.authenticate/ecloud_login");
	public interface AuthenticateColumns {
		public static final String USER_ID = "userid";
		/**
		 * Holds the same column name string as CompanyColumns.COMPANY_ID below.
		 */
		public static final String COMPANYID = "companyid";
		public static final String USERCODE = "usercode";
		public static final String LOGIN_USER = "loginuser";
		public static final String LOGIN_PASSWORD = "password";
		public static final String LOGIN_TIME = "logintime";
		public static final String SAVE_FLAG = "saveflag";
		public static final String AUTO_FLAG = "autoflag";
		public static final String BLACK_TIME = "blacktime";
		public static final String GROUP_TIME = "grouptime";
		public static final String SERVER_PORT = "serverport";
		public static final String ALBUMTIME_SELF = "albumtime_self";
		public static final String INFOTIME_SELF = "infotime_self";
		public static final String VGROUP_TIME = "vgrouptime";
		public static final String FREQ_DEPT_TIME = "freqdepttime";
		public static final String FREQ_CONTACT_TIME = "freqcontacttime";
		public static final String DEFAULT_FREQ_CONTACT_TIME = "defaultfreqcontacttime";
		public static final String SERVER_IP = "serverip";
		public static final String INFO_SUBMIT_TIME = "info_submit_time";
		public static final String IS_INFO_SUBMIT = "is_info_submit";//多端登录消息同步标志

    }

	/**
	 * 企业表
	 */
	public interface CompanyColumns{
		public static final String _ID = "_id";
		public static final String COMPANY_ID = "companyid";
		public static final String COMPANY_NAME = "name";
		public static final String NAME_EN = "name_en";
		public static final String COMPANY_TIME = "companytime";
		public static final String E_UPDATETIME = "eupdatetime";
		public static final String D_UPDATETIME = "dupdatetime";
		public static final String U_UPDATETIME = "uupdatetime";
		public static final String CONTACT_TIME = "contacttime";
		public static final String INFO_TIME = "infotime";
		public static final String AIBUM_TIME = "albumtime";
		public static final String D_U_UPDATETIME = "duupdatetime";
		public static final String E_RANK_TIME="eranktime";
		public static final String REGION_TIME = "regiontime";
		public static final String POSITION_TIME = "positiontime";

	}
}
