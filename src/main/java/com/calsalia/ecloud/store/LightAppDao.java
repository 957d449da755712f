package com.calsalia.ecloud.store;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.model.AppModel;

import java.util.ArrayList;

/**
 * 工作台轻应用 (light_app). app_tip "1" marks an app with news the user has not opened yet.
 */
public final class LightAppDao {

	private static final String DB_PASSWORD = "DB_PASSWORD";

	private DatabaseHelper helper;

	private LightAppDao() {
		helper = DatabaseHelper.getInstance(ECloudApp.i());
	}

	private static class LightAppDaoHolder {
		private static final LightAppDao INSTANCE = new LightAppDao();
	}

	public static LightAppDao getInstance() {
		return LightAppDaoHolder.INSTANCE;
	}

	/**
	 * The user's light apps in their order.
	 */
	public ArrayList<AppModel> getlightApps(int userid) {
		ArrayList<AppModel> apps = new ArrayList<AppModel>();
		Cursor c = helper.getReadableDatabase(DB_PASSWORD).rawQuery(
				"select * from light_app where user_id=? order by app_order", new String[] { String.valueOf(userid) });
		while (c.moveToNext()) {
			AppModel app = new AppModel();
			app.setAppid(c.getString(c.getColumnIndex("app_id")));
			app.setAppAuthtype(c.getInt(c.getColumnIndex("app_authtype")));
			app.setUnReadCount(c.getInt(c.getColumnIndex("app_unreadcount")));
			app.setAppLogoUrl(c.getString(c.getColumnIndex("app_logo_url")));
			app.setAppName(c.getString(c.getColumnIndex("app_name")));
			app.setAppOrder(c.getInt(c.getColumnIndex("app_order")));
			app.setAppTip(c.getString(c.getColumnIndex("app_tip")));
			app.setAppUpdateTime(c.getString(c.getColumnIndex("app_update_time")));
			app.setUserId(c.getString(c.getColumnIndex("user_id")));
			app.setAppUrl(c.getString(c.getColumnIndex("app_url")));
			apps.add(app);
		}
		c.close();
		return apps;
	}

	private String query(String column, String appid) {
		if (appid == null) {
			return null;
		}
		Cursor c = helper.getReadableDatabase(DB_PASSWORD).rawQuery(
				"select " + column + " from light_app where app_id=?", new String[] { appid });
		String value = null;
		if (c.moveToFirst()) {
			value = c.getString(0);
		}
		c.close();
		return value;
	}

	private int queryInt(String column, String appid) {
		String value = query(column, appid);
		return value == null ? 0 : Integer.parseInt(value);
	}

	public String getLightAppUrl(String appid) {
		return query("app_url", appid);
	}

	public String getLightAppName(String appid) {
		return query("app_name", appid);
	}

	public int getLightAppAuth(String appid) {
		return queryInt("app_authtype", appid);
	}

	/**
	 * 轻应用未读数
	 */
	public int getMomentUnread(String appid) {
		return queryInt("app_unreadcount", appid);
	}

	public int queryLightTip(String appid) {
		String tip = query("app_tip", appid);
		return "1".equals(tip) ? 1 : 0;
	}

	public void updateLightUnreadtip(String appid, String tip) {
		ContentValues values = new ContentValues();
		values.put("app_tip", tip);
		helper.getWritableDatabase(DB_PASSWORD).update("light_app", values, "app_id=?", new String[] { appid });
	}

	/**
	 * Stores the user's light apps as the server lists them (AppLightRequest): new apps are added,
	 * known ones updated with their unread count and tip kept, and apps no longer listed removed.
	 */
	public void saveLightApps(int userid, ArrayList<AppModel> apps) {
		SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
		String user = String.valueOf(userid);
		ArrayList<String> listed = new ArrayList<String>();
		for (AppModel app : apps) {
			ContentValues values = new ContentValues();
			values.put("app_authtype", app.getAppAuthtype());
			values.put("app_logo_url", app.getAppLogoUrl());
			values.put("app_name", app.getAppName());
			values.put("app_order", app.getAppOrder());
			values.put("app_update_time", app.getAppUpdateTime());
			values.put("user_id", user);
			values.put("app_url", app.getAppUrl());
			if (db.update("light_app", values, "app_id=?", new String[] { app.getAppid() }) == 0) {
				values.put("app_id", app.getAppid());
				db.insert("light_app", null, values);
			}
			listed.add(app.getAppid());
		}
		for (AppModel old : getlightApps(userid)) {
			if (!listed.contains(old.getAppid())) {
				db.delete("light_app", "app_id=?", new String[] { old.getAppid() });
			}
		}
		ECloudApp.i().getContentResolver().notifyChange(AppModel.CONTENT_URI, null);
	}
}
