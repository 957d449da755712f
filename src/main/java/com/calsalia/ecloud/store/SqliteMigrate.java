/*
 * Moves data from an older local SQLite file, ecloud.db, into the database managed by
 * DatabaseHelper, and separately records a login row there. migrate opens the old file through the
 * inner helper, which first brings a schema older than version 13 up to 13. It then opens the
 * target through DatabaseHelper and copies table after table, row by row, inside one transaction
 * on the target. Each table is read in full with its own cursor, mapped column by column into one
 * reused ContentValues, and inserted under the same table name. updateLoginInfo does not depend on
 * migrate and writes a single row to ecloud_login.
 */
package com.calsalia.ecloud.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Holds only a Context. Each public method opens its databases itself, so nothing is cached
 * between calls.
 */
public class SqliteMigrate {
	/**
	 * Used both to open the old file and to get the DatabaseHelper instance. It is kept for the
	 * object's whole lifetime.
	 */
	private Context context;

	public SqliteMigrate(Context context) {
		this.context = context;
	}

	/**
	 * Helper for the old ecloud.db file, used only for its upgrade path. Opening a file whose
	 * stored version is below 13 runs onUpgrade before migrate reads any table.
	 */
	private final class OldDatabaseHelper extends SQLiteOpenHelper {

		/**
		 * SQLiteOpenHelper compares this value with the file's stored version when the database is
		 * opened. A lower stored version calls onUpgrade, and a file with no version yet calls
		 * onCreate.
		 */
		private static final int DATABASE_VERSION = 13;
		// 创建平台信息表(userid:当前登录人ID;pid:平台ID;code:平台代码)
		private static final String CREATE_PLATFORM_TABLE_SQL = "CREATE TABLE ecloud_platform("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "pid INTEGER NOT NULL,"
				+ "userid INTEGER NOT NULL,"
				+ "code VARCHAR(32) NOT NULL,"
				+ "name VARCHAR(100) NOT NULL,"
				+ "description VARCHAR(200),"
				+ "iconurl VARCHAR(50),"
				+ "iconpath VARCHAR(50),"
				+ "attention INTEGER NOT NULL DEFAULT 1,"
				+ "screen INTEGER NOT NULL DEFAULT 0)";
		// 创建圈子信息表（userid:当前登录人ID；groupid：圈子群组群组ID；newflag:新消息标记，方便排序，0：没有新消息，1：有新消息）
		private static final String CREATE_PLATFORM_GROUP_TABLE_SQL = "CREATE TABLE platform_group("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "userid INTEGER NOT NULL,"
				+ "createid INTEGER NOT NULL,"
				+ "code VARCHAR(32) NOT NULL,"
				+ "groupid VARCHAR(32) NOT NULL,"
				+ "name VARCHAR(100),"
				+ "newflag INTEGER NOT NULL DEFAULT 0,"
				+ "adminmsg INTEGER NOT NULL DEFAULT 0,"
				+ "screen INTEGER NOT NULL DEFAULT 0)";
		// 创建圈子成员表
		private static final String CREATE_PLATFORM_GROUP_MEMBER_TABLE_SQL = "CREATE TABLE platform_group_member("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "memberid INTEGER NOT NULL,"
				+ "groupid INTEGER NOT NULL)";
		// 创建接收平台消息表
		private static final String CREATE_PLATFORM_CHAT_TABLE_SQL = "CREATE TABLE platform_chat("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "userid INTEGER NOT NULL,"
				+ "pid INTEGER NOT NULL,"
				+ "newflag INTEGER NOT NULL DEFAULT 0,"
				+ "msgtype VARCHAR(10),"
				+ "chattime INTEGER,"
				+ "fromtoflag INTEGER,"
				+ "status INTEGER NOT NULL DEFAULT 0,"
				+ "attachsize INTEGER NOT NULL DEFAULT 0,"
				+ "content TEXT)";
		// Platform chat attach info
		private static final String CREATE_PLATFORM_CHATATTACH_TABLE_SQL = "CREATE TABLE platform_chat_attach("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "msgid INTEGER NOT NULL,"
				+ "attachname VARCHAR(32) NOT NULL,"
				+ "attachdesc TEXT,"
				+ "attachurl VARCHAR(100),"
				+ "attachpath VARCHAR(100),"
				+ "attachlink VARCHAR(100))";
		/**
		 * Schedule rows link to schedule_member rows through the text schedule_id, not through the
		 * _id key.
		 */
		private static final String CREAT_SCHEDULE_TABLE_SQL = "CREATE TABLE schedule("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "schedule_id TEXT,"
				+ "creator_id INTEGER," + // 创建日程的ID
				"title TEXT," + "content TEXT," + "chatid TEXT,"
				+ "starttime TEXT," + "endtime TEXT,"
				+ "creator_name TEXT," // 创建日程的人的姓名
				+ "readflag INTEGER NOT NULL DEFAULT 0,"
				+ "self_id INTEGER," // 日程参与人的ID
				+ "type INTEGER NOT NULL DEFAULT 0)";

		/**
		 * schedule_member rows point back to a schedule by schedule_id and carry a copy of the
		 * member's username.
		 */
		private static final String CREATE_SCHEDULE_MEMBER_TABLE_SQL = "CREATE TABLE "
				+ "schedule_member("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "schedule_id VARCHAR(20) NOT NULL,"
				+ "userid INTEGER NOT NULL," + "username TEXT NOT NULL)";

		/**
		 * 新建一个平台表索引，以userid和code为唯一复合索引
		 */
		private static final String CREATE_PLATFORM_UNIQUE_INDEX = "CREATE UNIQUE INDEX ecloud_platform_unique ON ecloud_platform(userid,code)";

		/**
		 * Passing null as the cursor factory makes the helper use the default cursors.
		 */
		public OldDatabaseHelper(Context context, String name) {
			super(context, name, null, DATABASE_VERSION);
		}

		/**
		 * Runs only for a file that has no stored version yet, and it creates no tables.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// SQLiteOpenHelper calls onUpgrade only when the stored version is below
			// DATABASE_VERSION, so this branch runs on every call. For example, a file at version
			// 12 runs every statement below once, and its version then becomes 13.
			if (oldVersion < 13) {
				// These statements run in order inside the transaction that SQLiteOpenHelper wraps
				// around onUpgrade. If one throws, all of them are rolled back and the stored
				// version stays below 13.
				System.out.println("老版本数据库先升级");
				// 如果用户原先版本低于13需要创建新的表
				db.execSQL(CREAT_SCHEDULE_TABLE_SQL);
				db.execSQL(CREATE_SCHEDULE_MEMBER_TABLE_SQL);
				// 在原来的聊天表中加入group_type字段
				db.execSQL("alter table im_chat " + " add group_type INTEGER ");
				// 将已有chat记录的group_type设为3
				db.execSQL("update im_chat set group_type = 3");
				// After the step above, every row already in im_chat carries group_type 3. The
				// platform tables come next, and their unique (userid, code) index is built while
				// ecloud_platform is still empty, so no existing pair can make it fail.
				db.execSQL(CREATE_PLATFORM_TABLE_SQL);
				db.execSQL(CREATE_PLATFORM_GROUP_TABLE_SQL);
				db.execSQL(CREATE_PLATFORM_GROUP_MEMBER_TABLE_SQL);
				db.execSQL(CREATE_PLATFORM_CHAT_TABLE_SQL);
				db.execSQL(CREATE_PLATFORM_CHATATTACH_TABLE_SQL);
				db.execSQL(CREATE_PLATFORM_UNIQUE_INDEX);
				db.execSQL("update platform_chat set newflag=0");
			}
		}

	}

	/**
	 * 数据库迁移 将老版本的数据库转移到新的数据库字段中
	 */
	public void migrate() {
		// Opening this helper writable below triggers the upgrade above when it is needed. As a
		// result, the old tables read later exist in their version-13 shape.
		OldDatabaseHelper dbHelper = new OldDatabaseHelper(context, "ecloud.db");
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
		SQLiteDatabase oldDb = dbHelper.getWritableDatabase();
		// Gets the target database from the shared DatabaseHelper instance, opened with a password
		// argument. Unlike oldDb, it is not closed in this method.
		SQLiteDatabase db = databaseHelper
				.getWritableDatabase("DB_PASSWORD_PLACEHOLDER");
		// One ContentValues is reused for every row. The clear() at the top of each loop stops
		// keys from the previous row or table from reaching the next insert.
		ContentValues values = new ContentValues();
		// All inserts into the target run in one transaction. If anything throws before
		// setTransactionSuccessful, endTransaction rolls back and the target keeps none of the
		// copied rows.
		db.beginTransaction();
		Cursor cursor = null;
		try {
		// 执行用户表的迁移
		cursor = oldDb.query("im_user", null, null, null, null, null,
				null);
		// Copies every im_user row. No _id is copied, so each new row gets whatever key the target
		// assigns.
		while (cursor.moveToNext()) {
			values.clear();
			values.put("user_id",
					cursor.getInt(cursor.getColumnIndex("user_id")));
			values.put("username",
					cursor.getString(cursor.getColumnIndex("username")));
			values.put("usercode",
					cursor.getString(cursor.getColumnIndex("usercode")));
			values.put("sex", cursor.getInt(cursor.getColumnIndex("sex")));
			values.put("position",
					cursor.getString(cursor.getColumnIndex("position")));
			values.put("tel", cursor.getString(cursor.getColumnIndex("tel")));
			values.put("phone", cursor.getString(cursor.getColumnIndex("phone")));
			values.put("email", cursor.getString(cursor.getColumnIndex("email")));
			values.put("enterpriseid",
					cursor.getInt(cursor.getColumnIndex("enterpriseid")));
			values.put("album", cursor.getString(cursor.getColumnIndex("album")));
			values.put("localalbum",
					cursor.getString(cursor.getColumnIndex("localalbum")));
			values.put("thumbnail",
					cursor.getInt(cursor.getColumnIndex("thumbnail")));
			values.put("pinyin", cursor.getString(cursor.getColumnIndex("pinyin")));
			values.put("initialize",
					cursor.getInt(cursor.getColumnIndex("initialize")));
			values.put("sign", cursor.getString(cursor.getColumnIndex("sign")));
			values.put("housetel",
					cursor.getString(cursor.getColumnIndex("housetel")));
			values.put("emergencytel",
					cursor.getString(cursor.getColumnIndex("emergencytel")));
			// SQLiteDatabase.insert returns -1 instead of throwing when a row is rejected. Such a
			// row is skipped, and the transaction can still commit.
			db.insert("im_user", null, values);
		}
		// Each cursor is closed before the variable is pointed at the next query. The finally
		// block covers the cursor that an exception would leave open.
		cursor.close();
		// 执行部门表的迁移
		cursor = oldDb.query("im_dept", null, null, null, null, null, null);
		// Copies the department rows, including parentid and sequence, with their values
		// unchanged.
		while (cursor.moveToNext()) {
			values.clear();
			values.put("deptid", cursor.getInt(cursor.getColumnIndex("deptid")));
			values.put("deptname",
					cursor.getString(cursor.getColumnIndex("deptname")));
			values.put("enterpriseid",
					cursor.getInt(cursor.getColumnIndex("enterpriseid")));
			values.put("parentid",
					cursor.getInt(cursor.getColumnIndex("parentid")));
			values.put("sequence",
					cursor.getInt(cursor.getColumnIndex("sequence")));
			db.insert("im_dept", null, values);
		}
		cursor.close();
		// 执行部门人员表的迁移
		cursor = oldDb.query("im_dept_user", null, null, null, null, null, null);
		// Copies the links between departments and users, keyed by deptid and user_id, together
		// with usercode.
		while (cursor.moveToNext()) {
			values.clear();
			values.put("deptid", cursor.getInt(cursor.getColumnIndex("deptid")));
			values.put("user_id",
					cursor.getInt(cursor.getColumnIndex("user_id")));
			values.put("usercode",
					cursor.getString(cursor.getColumnIndex("usercode")));
			db.insert("im_dept_user", null, values);
		}

		cursor.close();
		// 执行聊天内容表的迁移
		cursor = oldDb
				.query("im_chat_content", null, null, null, null, null, null);
		// Copies every stored message with its flags and attachment fields. msg_id is carried over
		// as a column value, not as the table key.
		while (cursor.moveToNext()) {
			values.clear();
			values.put("msg_id", cursor.getInt(cursor.getColumnIndex("msg_id")));
			values.put("chatid",
					cursor.getString(cursor.getColumnIndex("chatid")));
			values.put("userid", cursor.getInt(cursor.getColumnIndex("userid")));
			values.put("ownerid",
					cursor.getInt(cursor.getColumnIndex("ownerid")));
			values.put("content",
					cursor.getString(cursor.getColumnIndex("content")));
			values.put("contenttype",
					cursor.getInt(cursor.getColumnIndex("contenttype")));
			values.put("chattime",
					cursor.getInt(cursor.getColumnIndex("chattime")));
			values.put("attachment",
					cursor.getString(cursor.getColumnIndex("attachment")));
			values.put("attachment_name",
					cursor.getString(cursor.getColumnIndex("attachment_name")));
			values.put("attachment_url",
					cursor.getString(cursor.getColumnIndex("attachment_url")));
			values.put("attachment_size",
					cursor.getInt(cursor.getColumnIndex("attachment_size")));
			values.put("readflag",
					cursor.getInt(cursor.getColumnIndex("readflag")));
			values.put("sendflag",
					cursor.getInt(cursor.getColumnIndex("sendflag")));
			values.put("listenflag",
					cursor.getInt(cursor.getColumnIndex("listenflag")));
			values.put("receipt", cursor.getInt(cursor.getColumnIndex("receipt")));
			values.put("fromToFlag",
					cursor.getInt(cursor.getColumnIndex("fromToFlag")));
			values.put("isthumbnail",
					cursor.getInt(cursor.getColumnIndex("isthumbnail")));
			db.insert("im_chat_content", null, values);
		}

		cursor.close();
		// 执行chat表的迁移
		cursor = oldDb.query("im_chat", null, null, null, null, null, null);
		// Copies the conversation rows, including the group_type column that onUpgrade adds for
		// older files.
		while (cursor.moveToNext()) {
			values.clear();
			values.put("chatid", cursor.getString(cursor.getColumnIndex("chatid")));
			values.put("userid", cursor.getInt(cursor.getColumnIndex("userid")));
			values.put("creatorid",
					cursor.getInt(cursor.getColumnIndex("creatorid")));
			values.put("content",
					cursor.getString(cursor.getColumnIndex("content")));
			values.put("contenttype",
					cursor.getInt(cursor.getColumnIndex("contenttype")));
			values.put("chattime", cursor.getInt(cursor.getColumnIndex("chattime")));
			values.put("subject", cursor.getString(cursor.getColumnIndex("subject")));
			values.put("chattype", cursor.getInt(cursor.getColumnIndex("chattype")));
			values.put("newcount", cursor.getInt(cursor.getColumnIndex("newcount")));
			// group_type is read as a string. SQLite stores it according to the affinity of the
			// target column.
			values.put("group_type",
					cursor.getString(cursor.getColumnIndex("group_type")));
			values.put("deleted", cursor.getInt(cursor.getColumnIndex("deleted")));
			db.insert("im_chat", null, values);
		}

		cursor.close();
		// 执行chat_member表的迁移
		cursor = oldDb.query("im_chat_member", null, null, null, null, null, null);
		// Copies the membership rows of each conversation, keyed by chatid.
		while (cursor.moveToNext()) {
			values.clear();
			values.put("chatid", cursor.getString(cursor.getColumnIndex("chatid")));
			values.put("userid", cursor.getInt(cursor.getColumnIndex("userid")));
			values.put("username",
					cursor.getString(cursor.getColumnIndex("username")));
			db.insert("im_chat_member", null, values);
		}

		cursor.close();
		// 执行聊天免打扰联系人列表的迁移
		cursor = oldDb.query("ecloud_preferences", null, null, null, null, null,
				null);
		// Each old row first becomes a new row holding only chatid and hide_status.
		while (cursor.moveToNext()) {
			values.clear();
			values.put("chatid", cursor.getString(cursor.getColumnIndex("chatid")));
			values.put("hide_status",
					cursor.getString(cursor.getColumnIndex("hide_status")));
			db.insert("ecloud_preferences", null, values);
		}

		cursor.close();
		// 迁移ecloud_preferences中的ownerid和user_id
		cursor = oldDb.query("ecloud_preferences", null, null, null, null, null,
				null);
		// This is a second full pass over the same old table. Each old row produces another new
		// row holding only ownerid and user_id, separate from the chatid row inserted above.
		while (cursor.moveToNext()) {
			values.clear();
			values.put("ownerid", cursor.getInt(cursor.getColumnIndex("ownerid")));
			values.put("user_id", cursor.getString(cursor.getColumnIndex("user_id")));
			db.insert("ecloud_preferences", null, values);
		}

		cursor.close();
		// 迁移圈子信息
		cursor = oldDb.query("im_cgroup", null, null, null, null, null, null);
		// Copies the group rows, including their isdeleted and grouptag values.
		while (cursor.moveToNext()) {
			values.clear();
			values.put("groupid", cursor.getString(cursor.getColumnIndex("groupid")));
			values.put("groupname",
					cursor.getString(cursor.getColumnIndex("groupname")));
			values.put("userid", cursor.getInt(cursor.getColumnIndex("userid")));
			values.put("isdeleted", cursor.getInt(cursor.getColumnIndex("isdeleted")));
			values.put("grouptag", cursor.getInt(cursor.getColumnIndex("grouptag")));
			db.insert("im_cgroup", null, values);
		}

		cursor.close();
		// 迁移圈子成员信息
		cursor = oldDb.query("im_cgroup_member", null, null, null, null, null, null);
		// userid is read as a string here. The target column's affinity decides how it is stored.
		while (cursor.moveToNext()) {
			values.clear();
			values.put("groupid", cursor.getString(cursor.getColumnIndex("groupid")));
			values.put("userid", cursor.getString(cursor.getColumnIndex("userid")));
			db.insert("im_cgroup_member", null, values);
		}

		cursor.close();
		// 迁移日程安排的信息
		cursor = oldDb.query("schedule", null, null, null, null, null, null);
		// For a file that was below version 13, onUpgrade has just created this table empty, so
		// this loop inserts nothing.
		while (cursor.moveToNext()) {
			values.clear();
			values.put("schedule_id",
					cursor.getString(cursor.getColumnIndex("schedule_id")));
			values.put("creator_id",
					cursor.getInt(cursor.getColumnIndex("creator_id")));
			values.put("title", cursor.getString(cursor.getColumnIndex("title")));
			values.put("content", cursor.getString(cursor.getColumnIndex("content")));
			values.put("chatid", cursor.getString(cursor.getColumnIndex("chatid")));
			values.put("starttime",
					cursor.getString(cursor.getColumnIndex("starttime")));
			values.put("endtime", cursor.getString(cursor.getColumnIndex("endtime")));
			values.put("creator_name",
					cursor.getString(cursor.getColumnIndex("creator_name")));
			values.put("readflag", cursor.getInt(cursor.getColumnIndex("readflag")));
			values.put("self_id", cursor.getInt(cursor.getColumnIndex("self_id")));
			values.put("type", cursor.getInt(cursor.getColumnIndex("type")));
			db.insert("schedule", null, values);
		}

		cursor.close();
		// 执行日程参与人表的迁移
		cursor = oldDb
				.query("schedule_member", null, null, null, null, null, null);
		// Copies the schedule participants, keyed by schedule_id.
		while (cursor.moveToNext()) {
			values.clear();
			values.put("schedule_id",
					cursor.getString(cursor.getColumnIndex("schedule_id")));
			values.put("userid", cursor.getInt(cursor.getColumnIndex("userid")));
			values.put("username",
					cursor.getString(cursor.getColumnIndex("username")));
			db.insert("schedule_member", null, values);
		}

		cursor.close();
		// 执行平台信息表的迁移
		cursor = oldDb
				.query("ecloud_platform", null, null, null, null, null, null);
		// attention is read as a string, while screen is read as an integer.
		while (cursor.moveToNext()) {
			values.clear();
			values.put("pid", cursor.getInt(cursor.getColumnIndex("pid")));
			values.put("userid", cursor.getInt(cursor.getColumnIndex("userid")));
			values.put("code", cursor.getString(cursor.getColumnIndex("code")));
			values.put("name", cursor.getString(cursor.getColumnIndex("name")));
			values.put("description",
					cursor.getString(cursor.getColumnIndex("description")));
			values.put("iconurl",
					cursor.getString(cursor.getColumnIndex("iconurl")));
			values.put("iconpath",
					cursor.getString(cursor.getColumnIndex("iconpath")));
			values.put("attention",
					cursor.getString(cursor.getColumnIndex("attention")));
			values.put("screen", cursor.getInt(cursor.getColumnIndex("screen")));
			db.insert("ecloud_platform", null, values);
		}

		cursor.close();
		// 执行接收平台消息表的迁移
		cursor = oldDb
				.query("platform_chat", null, null, null, null, null, null);
		while (cursor.moveToNext()) {
			values.clear();
			// Unlike every other table in this copy, platform_chat keeps its old _id. The target
			// row numbers therefore match those in the old file.
			values.put("_id", cursor.getInt(cursor.getColumnIndex("_id")));
			values.put("userid", cursor.getInt(cursor.getColumnIndex("userid")));
			values.put("pid", cursor.getInt(cursor.getColumnIndex("pid")));
			values.put("newflag", cursor.getInt(cursor.getColumnIndex("newflag")));
			values.put("msgtype", cursor.getString(cursor.getColumnIndex("msgtype")));
			values.put("chattime", cursor.getInt(cursor.getColumnIndex("chattime")));
			values.put("fromtoflag",
					cursor.getInt(cursor.getColumnIndex("fromtoflag")));
			values.put("status", cursor.getInt(cursor.getColumnIndex("status")));
			values.put("attachsize",
					cursor.getInt(cursor.getColumnIndex("attachsize")));
			values.put("content", cursor.getString(cursor.getColumnIndex("content")));
			db.insert("platform_chat", null, values);
		}

		cursor.close();
		// 执行platform_chat_attach表的迁移
		cursor = oldDb.query("platform_chat_attach", null, null, null, null, null,
				null);
		// Copies the attachment rows. Their msgid values are written unchanged.
		while (cursor.moveToNext()) {
			values.clear();
			values.put("msgid", cursor.getInt(cursor.getColumnIndex("msgid")));
			values.put("attachname",
					cursor.getString(cursor.getColumnIndex("attachname")));
			values.put("attachdesc",
					cursor.getString(cursor.getColumnIndex("attachdesc")));
			values.put("attachurl",
					cursor.getString(cursor.getColumnIndex("attachurl")));
			values.put("attachpath",
					cursor.getString(cursor.getColumnIndex("attachpath")));
			values.put("attachlink",
					cursor.getString(cursor.getColumnIndex("attachlink")));
			db.insert("platform_chat_attach", null, values);
		}

		cursor.close();
		// Reached only if every query, row read and insert call above completed without throwing.
		db.setTransactionSuccessful();
		} finally {
			// cursor still refers to the last query opened. Closing it here covers an exit caused
			// by an exception.
			if (cursor != null) {
				cursor.close();
			}
			// Commits if the transaction was marked successful, and otherwise rolls back every
			// insert made since beginTransaction.
			db.endTransaction();
			// The old file is closed whether or not the copy succeeded. The target db stays open
			// for DatabaseHelper.
			oldDb.close();
		}
		// Printed only after a normal return. When an exception occurs, the finally block runs and
		// the exception propagates past this line.
		System.out.println("数据库迁移完成");
	}

	/**
	 * @param userid
	 *            : 用户id
	 * @param usercode
	 *            ：用户的编号
	 * @param companyid
	 *            ：用户的公司的编号
	 * @param loginuser
	 *            :用户登录名字
	 * @param loginpassword
	 *            ：用户的登录密码
	 * @param isSavePwd
	 *            ：用户是否保存了密码
	 */
	public void updateLoginInfo(int userid, String usercode, int companyid,
			String loginuser, String loginpassword, boolean isSavePwd) {
		// Uses the same helper and the same password argument as migrate. This insert runs on its
		// own, outside any transaction opened here.
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
		SQLiteDatabase db = databaseHelper
				.getWritableDatabase("DB_PASSWORD_PLACEHOLDER");
		// 将用户的登录信息转移到新的数据库上
		String sql = "insert into ecloud_login(userid,usercode,companyid,loginuser,password,logintime,saveflag)"
				+ " values(?,?,?,?,?,?,?)";
		// Values are bound to the ? placeholders in order, so none of them are spliced into the
		// SQL text. logintime is the current time in milliseconds, and saveflag maps true to 1 and
		// false to 0; for example, isSavePwd false stores 0. Unlike insert, execSQL throws when
		// the statement fails.
		db.execSQL(sql,
				new Object[] { userid, usercode, companyid, loginuser, loginpassword,
						System.currentTimeMillis(), isSavePwd ? 1 : 0 });
	}

}
