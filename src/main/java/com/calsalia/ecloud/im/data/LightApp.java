/*
 * Lists the column names for a light-application table with app id, name, URL, logo URL, order,
 * unread count, tip and update time per user id. Unlike most other data classes here, it declares
 * no authority, MIME type or URI.
 */
package com.calsalia.ecloud.im.data;

public class LightApp {
	public interface LightAppColumns {
		public static final String _ID = "_id";
		public static final String USER_ID = "user_id";// MainUser的userid
		public static final String App_ID = "app_id";// 应用编号
		public static final String App_NAME = "app_name";// 应用名称
		public static final String App_URL = "app_url";// 应用URL
		public static final String APP_UPDATE_TIME = "app_update_time";// 更新时间
		public static final String APP_AUTHTYPE = "app_authtype";// 判断该应用是否被关闭
		public static final String App_LOGO_URL = "app_logo_url";// 应用logo
		public static final String APP_ORDER = "app_order";// 应用排序
		public static final String APP_UNREADCOUNT = "app_unreadcount";// 应用未读数目
		public static final String APP_TIP="app_tip";
	}
}
