/*
 * Defines the app's local SQLite schema and keeps one shared SQLiteOpenHelper for the whole
 * process. onCreate builds every table, index and the delete trigger for the current version in
 * one pass. onUpgrade runs a chain of version checks that adds tables and columns to an older file
 * until it has the same shape. The step to version 3 also copies group time stamps out of
 * SharedPreferences into a table and records the copied keys in an instance list. onOpen removes
 * those keys from the preferences only after the upgrade has committed, then empties the list.
 */
package com.calsalia.ecloud.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import com.calsalia.ecloud.R;

/**
 * The constructor is private, so getInstance is the only way to get a helper. Every caller shares
 * one instance, and therefore one context and one pending-key list.
 */
public final class DatabaseHelper extends SQLiteOpenHelper {

	public static final String DB_KEY = "YOUR_DB_KEY";
	
	// 数据库名
	private static final String DB_NAME = "csair_ecloud.db";
	// 数据库版本号
	private static final int DB_VERSION = 16;

	/**
	 * Set lazily by getInstance while holding the class lock; once set, the same object is
	 * returned to every later caller.
	 */
	private static DatabaseHelper mInstance;
	/**
	 * The context from the first getInstance call. onUpgrade and onOpen both use it to open the
	 * preferences file named by the packagename string resource, so they touch the same file.
	 */
	private Context mContext;
	/**
	 * Chat ids whose time stamps onUpgrade copied into group_timespan. onOpen drains the list by
	 * removing these keys from the preferences and then clearing it.
	 */
	private final List<String> mPendingGroupIds = new ArrayList<String>();
	
	/**
	 * 数据库表名
	 */
	public interface TABLE {
		// 公司表
		public final static String COMPANY = "ecloud_company";
		// 用户表
		public final static String CONTACT = "im_user";
		// 部门表
		public final static String DEPARTMENT = "im_dept";
		// 部门用户表
		public final static String DEPT_USER = "im_dept_user";
		// 会话表
		public final static String CHAT = "im_chat";
		// 消息表
		public final static String CHAT_CONTENT = "im_chat_content";
		// 群组成员表
		public final static String CHAT_MEMBER = "im_chat_member";
		// 群消息已阅读人表
		public final static String CHAT_READER = "chat_reader";
		//登陆账号信息
		public final static String LOGIN_INFO = "ecloud_login";
		//偏好设置
		public final static String PREFERENCES = "ecloud_preferences";
		//常用联系人表
		public final static String FAVORITE = "im_favorite";
		//常用联系部门表
		public final static String FAVORITE_DEPT = "im_favorite_dept";
		//广播表
		public final static String IM_BROADCAST = "im_broadcast";
		//群表
		public final static String IM_CGROUP = "im_cgroup";
		// 群成员表
		public final static String IM_CGROUP_MEMBER = "im_cgroup_member";
		/**
		 * Each constant here must equal the name written into the matching CREATE statement below.
		 * Changing a constant alone changes which table callers query, not which table onCreate
		 * builds.
		 */
		public final static String SCHEDULE = "schedule";
		public final static String SCHEDULE_MEMBER = "schedule_member";
		//最后一条状态更新时间表
		public final static String STATUS_TIMESTAMP = "status_timestamp";
		//平台表
		public final static String PLATFORM = "ecloud_platform";
		public final static String PLATFORM_GROUP = "platform_group";
		public final static String PLATFORM_GROUP_MEMBER = "platform_group_member";
		public final static String PLATFORM_CHAT = "platform_chat";
		public final static String PLATFORM_CHAT_ATTACH = "platform_chat_attach";
		/**
		 * These three lookup tables first appear in the step to version 3, each with a unique
		 * index on its own id column.
		 */
		public final static String USER_RANK = "user_rank";
		public final static String USER_WORK = "user_work";
		public final static String USER_REGION = "user_region";
		/**
		 * group_timespan is the table the version-3 step fills from SharedPreferences, one row per
		 * group id.
		 */
		public final static String GROUP_TIMESPAN = "group_timespan";
		//APP帐号
		public final static String LIGHT_APP = "light_app";
		/**
		 * count_stat has the same columns as light_app except app_unreadcount and user_id, and it
		 * is keyed by app_id alone.
		 */
		public final static String COUNT_STAT = "count_stat";
		//广播消息
		public final static String BROADCAST_REPLY = "im_broadcast_reply";
		public final static String BROADCAST_SEND_QUEUE = "im_broadcast_send_queue";
		public final static String IM_BROADCAST_CHAT = "im_broadcast_chat";  
		public final static String IM_BROADCAST_CONTENT = "im_broadcast_content";  
		//特殊通知名单
		public final static String SPECIAL_LIST_HIDETYPE = "im_special_list_hidetype";
		//特殊白名单
		public final static String SPECIAL_WHTE_LIST = "im_special_white_list";
		//mmtf
		public final static String IM_MMTF = "im_mmtf";
		//用户设置
		public final static String IM_CONFIG = "im_config";
		//固定群业务表
		public final static String IM_FGROUP_MEMBER = "im_fgroup_member";
		/**
		 * Both fixed-group tables are added by the step to version 8 for files created earlier.
		 */
		public final static String IM_FGROUP = "im_fgroup";
		
		//cloudfile 信息
		public final static String IM_FILE = "im_file";
		
	}
	
	/**
	 * One row per company id. Every time column is NOT NULL DEFAULT 0, so a new row reads 0 for
	 * each time stamp until it is updated. The step to version 8 drops and recreates this table,
	 * so rows from older files do not survive it.
	 */
	private static final String CREATE_COMPANY_TABLE_SQL = 
			"CREATE TABLE ecloud_company("
			+ "companyid INTEGER PRIMARY KEY DEFAULT 0,"
			+ "name TEXT,"
			+ "eupdatetime INTEGER NOT NULL DEFAULT 0,"
			+ "dupdatetime INTEGER NOT NULL DEFAULT 0,"
			+ "uupdatetime INTEGER NOT NULL DEFAULT 0,"
			+ "duupdatetime INTEGER NOT NULL DEFAULT 0,"
			+ "contacttime INTEGER NOT NULL DEFAULT 0,"
			+ "albumtime INTEGER NOT NULL DEFAULT 0,"
			+ "infotime INTEGER NOT NULL DEFAULT 0,"
			+ "companytime INTEGER NOT NULL DEFAULT 0,"
			+ "eranktime INTEGER NOT NULL DEFAULT 0,"
			+ "positiontime INTEGER NOT NULL DEFAULT 0,"
			+ "regiontime INTEGER NOT NULL DEFAULT 0,"
			+ "name_en INTEGER NOT NULL DEFAULT 0" 
			+ ")";
	
	/**
	 * _id is the primary key, but user_id is made unique separately by user_unique. A plain insert
	 * of a second row with an existing user_id therefore fails with a constraint error.
	 */
	private static final String CREATE_USER_TABLE_SQL = 
			"CREATE TABLE im_user("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "user_id INTEGER NOT NULL," 
			+ "username TEXT NOT NULL,"
			+ "usercode VARCHAR(10),"
			+ "sex INTEGER NOT NULL DEFAULT 1,"
			+ "position VARCHAR(50),"
			+ "tel VARCHAR(20),"
			+ "phone VARCHAR(20),"
			+ "email VARCHAR(32),"
			+ "enterpriseid INTEGER NOT NULL,"
			+ "album VARCHAR(20),"
			+ "albumupdatetime INTEGER NOT NULL DEFAULT 0,"
			+ "seralbumupdatetime INTEGER NOT NULL DEFAULT 0,"
			+ "localalbum VARCHAR(20)," 
			+ "thumbnail INTEGER NOT NULL DEFAULT 0,"
			+ "pinyin VARCHAR(50)," 
			+ "initialize INTEGER NOT NULL DEFAULT 0,"
			+ "sign VARCHAR(100)," 	
			+ "housetel VARCHAR(20)," 
			+ "emergencytel VARCHAR(20)," 
			+ "hide_type INTEGER NOT NULL DEFAULT 0,"
			+ "online_status INTEGER NOT NULL DEFAULT 0,"
			+ "username_en TEXT,"
			+ "fax VARCHAR(15),"
			+ "address VARCHAR(60),"
			+ "dimission INTEGER NOT NULL DEFAULT 0"
			+ ")";

	/**
	 * deptid is made unique by dept_unique. deptname_en is NOT NULL with no default, so every
	 * insert must supply it.
	 */
	private static final String CREATE_DEPT_TABLE_SQL = 
			"CREATE TABLE im_dept("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "deptid INTEGER NOT NULL," 
			+ "deptname VARCHAR(100) NOT NULL,"
			+ "enterpriseid INTEGER NOT NULL,"
			+ "parentid INTEGER NOT NULL,"
			+ "deptusers INTEGER NOT NULL DEFAULT 0,"
			+ "sequence INTEGER NOT NULL,"
			+ "tel VARCHAR(20)," 	
			+ "is_show INTEGER NOT NULL DEFAULT 0,"
			+ "deptname_en VARCHAR(100) NOT NULL" 
			+ ")";
	
	/**
	 * user_dept_unique allows one row per (user_id, deptid) pair, so a user can belong to several
	 * departments but only once to each. rank_id, work_id and region_id read 0 until they are set.
	 */
	private static final String CREATE_DEPT_USER_TABLE_SQL = 
			"CREATE TABLE im_dept_user("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "deptid INTEGER NOT NULL," 
			+ "user_id INTEGER NOT NULL," 
			+ "rank_id INTEGER NOT NULL DEFAULT 0,"
			+ "work_id INTEGER NOT NULL DEFAULT 0,"
			+ "region_id INTEGER NOT NULL DEFAULT 0,"
			+ "usercode VARCHAR(10)" 	
			+ ")";
	
	/**
	 * The composite key (chatid, userid) gives each conversation one row per owning user. The
	 * delete trigger uses the deleted row's userid to choose which messages go with it.
	 */
	private static final String CREATE_CHAT_TABLE_SQL = 
			"CREATE TABLE im_chat("
			+ "chatid VARCHAR(20)  NOT NULL,"
			+ "userid INTEGER NOT NULL,"
			+ "creatorid INTEGER,"
			+ "content TEXT,"
			+ "contenttype INTEGER,"
			+ "chattime INTEGER," 
			+ "subject TEXT" + ",chattype INTEGER NOT NULL DEFAULT 0"
			+ ",newcount INTEGER NOT NULL DEFAULT 0"
			+ ",group_type INTEGER"
			+ ",deleted INTEGER NOT NULL DEFAULT 0"
			+ ",is_top INTEGER NOT NULL DEFAULT 0"
			+ ",msg_type INTEGER NOT NULL DEFAULT 0"
			+ ",create_time INTEGER NOT NULL DEFAULT 0" 
			+ "," + "  primary key(chatid,userid)"
			+ ")";

	/**
	 * msg_id and ownerid together are unique through msgid_index. The same server message can
	 * therefore be stored once for each owner.
	 */
	private static final String CREATE_CHATCONTENT_TABLE_SQL = 
			"CREATE TABLE im_chat_content("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "msg_id INTEGER NOT NULL DEFAULT 0,"
			+ "yhwy_src_msg_id INTEGER NOT NULL DEFAULT 0,"
			+ "chatid VARCHAR(20)  NOT NULL,"
			+ "userid INTEGER NOT NULL,"
			+ "ownerid INTEGER NOT NULL,"
			+ "content TEXT NOT NULL,"
			+ "contenttype INTEGER NOT NULL DEFAULT 0,"
			+ "chattime INTEGER," 
			+ "attachment TEXT,"
			+ "attachment_name VARCHAR(300),"
			+ "attachment_url VARCHAR(40)," 
			+ "attachment_size INTEGER NOT NULL DEFAULT 0,"
			+ "readflag INTEGER NOT NULL DEFAULT 0," 
			+ "readtime INTEGER NOT NULL DEFAULT 0,"
			+ "sendflag INTEGER ,"//消息发送标记
			+ "listenflag INTEGER NOT NULL DEFAULT 0 ,"
			+ "receipt INTEGER  NOT NULL DEFAULT 0,"
			+ "fromToFlag INTEGER  NOT NULL DEFAULT 0,"
			+ "isthumbnail INTEGER  NOT NULL DEFAULT 1,"
			+ "msg_type INTEGER  NOT NULL DEFAULT 0 ," //消息类型
			+ "yhby_read_tag INTEGER  NOT NULL DEFAULT 0," //已读未读标记
			+ "isaite INTEGER  NOT NULL DEFAULT 0,"
			+ "cloudfileid INTEGER  NOT NULL DEFAULT 0"
			+ ")";

	/**
	 * Member rows are linked to a chat only by chatid. They are removed by the delete trigger and
	 * looked up through chat_member_idex.
	 */
	private static final String CREATE_CHATMEMBER_TABLE_SQL = 
			"CREATE TABLE im_chat_member("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "chatid VARCHAR(20) NOT NULL," 
			+ "userid INTEGER NOT NULL," 
			+ "username TEXT NOT NULL"
			+ ")";
	
	/**
	 * userid is the primary key and is also covered by login_unique, so each account has exactly
	 * one login row.
	 */
	private static final String CREATE_ACCOUNT_TABLE_SQL =
			"CREATE TABLE ecloud_login("
			+ "userid INTEGER PRIMARY KEY," 
			+ "usercode TEXT," 
			+ "companyid TEXT," 
			+ "loginuser TEXT," 
			+ "password TEXT," 
			+ "logintime INTEGER," 
			+ "saveflag INTEGER," 
			+ "autoflag INTEGER DEFAULT 0," 
			+ "serverip TEXT DEFAULT \"\"," 
			+ "serverport INTEGER DEFAULT 0," 
			+ "albumtime_self INTEGER DEFAULT 0," 
			+ "infotime_self INTEGER DEFAULT 0," 
			+ "is_info_submit INTEGER DEFAULT 0," 
			+ "info_submit_time INTEGER DEFAULT 0," 
			+ "vgrouptime INTEGER DEFAULT 0,"
			+ "blacktime INTEGER DEFAULT 0,"
			+ "defaultfreqcontacttime INTEGER DEFAULT 0,"
			+ "freqdepttime INTEGER DEFAULT 0,"
			+ "freqcontacttime INTEGER DEFAULT 0,"
			+ "grouptime INTEGER DEFAULT 0" 
			+ ")";
	
	/**
	 * This is the only CREATE here that uses IF NOT EXISTS, so running it on a file that already
	 * has the table does nothing instead of failing.
	 */
	private static final String CREATE_PREFERENCES_TABLE_SQL =
			"CREATE TABLE IF NOT EXISTS ecloud_preferences("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT," 
			+ "chatid INTEGER NOT NULL," 
			+ "hide_status INTEGER NOT NULL"
			+ ")";
	
	/**
	 * No unique index covers (ownerid, user_id), so the database itself does not reject a pair
	 * stored twice.
	 */
	private static final String CREATE_USER_FAVORITE_SQL =
			"CREATE TABLE im_favorite("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT," 
			+ "ownerid INTEGER NOT NULL," 
			+ "user_id INTEGER NOT NULL" 
			+ ")";
	
	/**
	 * Added for older files in the step to version 10, with the same shape as im_favorite but
	 * keyed on dept_id.
	 */
	private static final String CREATE_USER_FAVORITE_DEPT_SQL =
			"CREATE TABLE im_favorite_dept("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT," 
			+ "ownerid INTEGER NOT NULL," 
			+ "dept_id INTEGER NOT NULL" 
			+ ")";
	
	/**
	 * read_flag starts at 0 for every new broadcast row unless the insert sets it.
	 */
	private static final String CREATE_BROADCAST_TABLE_SQL = 
			"CREATE TABLE im_broadcast("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "sender TEXT," + "sendtime INTEGER," + "title TEXT," + "content TEXT,"
			+ "read_flag INTEGER NOT NULL DEFAULT 0,"
			+ "recverid INTEGER" 
			+ ")";
	
	/**
	 * groupid is text and has no unique index. isdeleted and grouptag both read 0 until they are
	 * set.
	 */
	private static final String CREATE_CGROUP_TABLE_SQL = 
			"CREATE TABLE im_cgroup("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "groupid VARCHAR(20)  NOT NULL,"
			+ "groupname VARCHAR(50)  NOT NULL,"
			+ "userid INTEGER NOT NULL,"
			+ "isdeleted INTEGER NOT NULL DEFAULT 0,"
			+ "grouptag INTEGER NOT NULL DEFAULT 0" 
			+ ")";
	
	/**
	 * Links a group id to a user id, one row per membership, with no uniqueness enforced on the
	 * pair.
	 */
	private static final String CREATE_CGROUP_MEMBER_TABLE_SQL = 
			"CREATE TABLE im_cgroup_member("
			+ " _id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "groupid VARCHAR(20)  NOT NULL," + "userid INTEGER NOT NULL" 
			+ ")";

	/**
	 * This is a plain lookup index; dept_unique below covers the same column and also enforces
	 * uniqueness.
	 */
	private static final String CREATE_DEPT_INDEX = "CREATE INDEX dept_idx ON im_dept(deptid)";
	
	/**
	 * Same column as user_unique below; this one only speeds lookups.
	 */
	private static final String CREATE_USER_INDEX = "CREATE INDEX user_idx ON im_user(user_id)";
	/**
	 * These three indexes speed searches by name, code and pinyin. None of them enforces
	 * uniqueness.
	 */
	private static final String CREATE_USER_INDEX1 = "CREATE INDEX user_em ON im_user(username)";
	private static final String CREATE_USER_INDEX2 = "CREATE INDEX user_uc ON im_user(usercode)";
	private static final String CREATE_USER_INDEX3 = "CREATE INDEX user_py ON im_user(pinyin)";
	
	/**
	 * These two indexes let department-to-user lookups run in either direction, by deptid or by
	 * user_id.
	 */
	private static final String CREATE_USERDEPT_INDEX1 = "CREATE INDEX deptuser_idx1 ON im_dept_user(deptid)";
	private static final String CREATE_USERDEPT_INDEX2 = "CREATE INDEX deptuser_idx2 ON im_dept_user(user_id)";
	
	/**
	 * Example: deleting the im_chat row (chatid g1, userid 7) removes the im_chat_content rows
	 * with chatid g1 and ownerid 7. It also removes every im_chat_member row for g1, whichever
	 * user owns them.
	 */
	private static final String CHAT_DELETE_ON_DELETE_TRIGGER = "CREATE TRIGGER chat_delete_on_delete_trigger "
			+ " AFTER DELETE ON im_chat" + " BEGIN"
			+ "   DELETE FROM im_chat_content " + " WHERE chatid=old.chatid and ownerid=old.userid;" 
			+ "  DELETE FROM im_chat_member " + " WHERE chatid=old.chatid;"
			+ " END";
	
	/**
	 * These unique indexes make duplicate ids fail at insert time. They must be created after
	 * their tables exist.
	 */
	private static final String CREATE_USER_UNIQUE_INDEX = "CREATE UNIQUE INDEX user_unique ON im_user(user_id)";
	private static final String CREATE_DEPT_UNIQUE_INDEX = "CREATE UNIQUE INDEX dept_unique ON im_dept(deptid)";
	private static final String CREATE_USERDEPT_UNIQUE_INDEX = "CREATE UNIQUE INDEX user_dept_unique ON im_dept_user(user_id,deptid)";
	private static final String CREATE_LOGIN_UNIQUE_INDEX = "CREATE UNIQUE INDEX login_unique ON ecloud_login(userid)";
	/**
	 * Example: msg_id 500 may be stored for ownerid 7 and again for ownerid 8, but a second (500,
	 * 7) row is rejected.
	 */
	private static final String CREATE_MSGID_INDEX = "CREATE UNIQUE INDEX msgid_index ON im_chat_content(msg_id,ownerid)";

	/**
	 * starttime and endtime are TEXT columns, so ordering them in SQL compares strings, not
	 * numbers.
	 */
	private static final String CREAT_SCHEDULE_TABLE_SQL = 
			"CREATE TABLE schedule("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "schedule_id TEXT," 
			+ "creator_id INTEGER," 
			+ "title TEXT," 
			+ "content TEXT,"
			+ "chatid TEXT," 
			+ "starttime TEXT," 
			+ "endtime TEXT,"
			+ "creator_name TEXT," 
			+ "readflag INTEGER NOT NULL DEFAULT 0," 
			+ "self_id INTEGER,"
			+ "type INTEGER NOT NULL DEFAULT 0" 
			+ ")";
	
	/**
	 * Schedule members hold a text schedule_id plus the user id and name for each member.
	 */
	private static final String CREATE_SCHEDULE_MEMBER_TABLE_SQL = 
			"CREATE TABLE schedule_member("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "schedule_id VARCHAR(20) NOT NULL," 
			+ "userid INTEGER NOT NULL," 
			+ "username TEXT NOT NULL" 
			+ ")";
	
	/**
	 * chat_id is the primary key, so each chat keeps a single time stamp. The step to version 8
	 * adds this table to older files.
	 */
	private static final String CREATE_STATUS_TIMESTAMP_TABLE_SQL = 
			"CREATE TABLE status_timestamp("
			+ "chat_id INTEGER PRIMARY KEY," 
			+ "time_stamp INTEGER DEFAULT 0)";

	/**
	 * ecloud_platform_unique allows one row per (userid, code). The appstatus default of 1 matches
	 * the column the step to version 2 adds to older files.
	 */
	private static final String CREATE_PLATFORM_TABLE_SQL = 
			"CREATE TABLE ecloud_platform("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "pid INTEGER NOT NULL," 
			+ "userid INTEGER NOT NULL,"
			+ "code VARCHAR(32) NOT NULL," 
			+ "name VARCHAR(100) NOT NULL,"
			+ "description VARCHAR(200)," 
			+ "iconurl VARCHAR(50),"
			+ "iconpath VARCHAR(50)," 
			+ "attention INTEGER NOT NULL DEFAULT 1," 
			+ "screen INTEGER NOT NULL DEFAULT 0,"
			+ "appstatus INTEGER NOT NULL DEFAULT 1"
			+ ")";

	/**
	 * groupid here is VARCHAR(32), while platform_group_member.groupid is INTEGER.
	 */
	private static final String CREATE_PLATFORM_GROUP_TABLE_SQL = 
			"CREATE TABLE platform_group("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "userid INTEGER NOT NULL," 
			+ "createid INTEGER NOT NULL,"
			+ "code VARCHAR(32) NOT NULL," 
			+ "groupid VARCHAR(32) NOT NULL,"
			+ "name VARCHAR(100)," 
			+ "newflag INTEGER NOT NULL DEFAULT 0," 
			+ "adminmsg INTEGER NOT NULL DEFAULT 0,"
			+ "screen INTEGER NOT NULL DEFAULT 0" 
			+ ")";

	/**
	 * Joins member ids to group ids with no uniqueness on the pair.
	 */
	private static final String CREATE_PLATFORM_GROUP_MEMBER_TABLE_SQL = 
			"CREATE TABLE platform_group_member("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "memberid INTEGER NOT NULL," 
			+ "groupid INTEGER NOT NULL" 
			+ ")";

	/**
	 * newflag and status start at 0, and attachsize starts at 0 when it is not supplied.
	 */
	private static final String CREATE_PLATFORM_CHAT_TABLE_SQL = 
			"CREATE TABLE platform_chat("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "userid INTEGER NOT NULL," 
			+ "pid INTEGER NOT NULL,"
			+ "newflag INTEGER NOT NULL DEFAULT 0," 
			+ "msgtype VARCHAR(10)," 
			+ "chattime INTEGER,"
			+ "fromtoflag INTEGER," 
			+ "status INTEGER NOT NULL DEFAULT 0," 
			+ "attachsize INTEGER NOT NULL DEFAULT 0,"
			+ "content TEXT" 
			+ ")";
	
	/**
	 * Attachments are tied to a message only through msgid. attachname is required and the other
	 * fields are optional.
	 */
	private static final String CREATE_PLATFORM_CHATATTACH_TABLE_SQL = 
			"CREATE TABLE platform_chat_attach("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "msgid INTEGER NOT NULL," 
			+ "attachname VARCHAR(32) NOT NULL," 
			+ "attachdesc TEXT,"
			+ "attachurl VARCHAR(100),"
			+ "attachpath VARCHAR(100)," 
			+ "attachlink VARCHAR(100)" 
			+ ")";

	/**
	 * Makes a repeated (userid, code) insert fail instead of adding a second platform row.
	 */
	private static final String CREATE_PLATFORM_UNIQUE_INDEX = 
			"CREATE UNIQUE INDEX ecloud_platform_unique ON ecloud_platform(userid,code)";

	/**
	 * This table and the two after it share one layout: an id, a required name, and the company
	 * id.
	 */
	private static final String CREATE_USER_RANK_TABLE_SQL = 
			"CREATE TABLE  user_rank("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "rank_id INTEGER NOT NULL," 
			+ "rank_name TEXT NOT NULL," 
			+ "companyid INTEGER NOT NULL" 
			+ ")";
	
	private static final String CREATE_USER_WORK_TABLE_SQL = 
			"CREATE TABLE  user_work("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "work_id INTEGER NOT NULL," 
			+ "work_name TEXT NOT NULL,"
			+ "companyid INTEGER NOT NULL" 
			+ ")";
	
	/**
	 * Regions also carry a parentid, which defaults to 0 when it is not given.
	 */
	private static final String CREATE_USER_REGION_TABLE_SQL = 
			"CREATE TABLE  user_region("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "region_id INTEGER NOT NULL," 
			+ "region_name TEXT NOT NULL,"
			+ "parentid INTEGER NOT NULL DEFAULT 0,"
			+ "companyid INTEGER NOT NULL" 
			+ ")";
	
	/**
	 * These three unique indexes key rank, work and region by their own ids across all companies.
	 */
	private static final String CREATE_USER_RANK_UNIQUE_INDEX = 
			"CREATE UNIQUE INDEX user_rank_unique ON user_rank(rank_id)";
	
	private static final String CREATE_USER_WORK_UNIQUE_INDEX = 
			"CREATE UNIQUE INDEX user_work_unique ON user_work(work_id)";
	
	private static final String CREATE_USER_REGION_UNIQUE_INDEX = 
			"CREATE UNIQUE INDEX user_region_unique ON user_region(region_id)";
	
	//消息已阅读表
	private static final String CREATE_CHAT_READER_TABLE_SQL = 
			"CREATE TABLE chat_reader("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "msg_id VARCHAR(20) NOT NULL," 
			+ "userid INTEGER NOT NULL"
			+ "," + "username TEXT NOT NULL,"
			+ "read_time INTEGER "
			+ ",read_flag INTEGER NOT NULL "
			+ ")";
	
	/**
	 * group_id is required. timespan holds the integer that was read from SharedPreferences during
	 * the version-3 step.
	 */
	private static final String CREATE_GROUP_TIMESPAN_TABLE_SQL = 
			"CREATE TABLE group_timespan("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "group_id TEXT NOT NULL" 
			+ "," + "timespan INTEGER  "
			+ ")";
	
	/**
	 * Because group_id is unique, the replace into used in the upgrade overwrites an existing row
	 * for that group instead of adding another.
	 */
	private static final String CREATE_GROUP_TIMESPAN_UNIQUE_INDEX = 
			"CREATE UNIQUE INDEX group_timespan_unique ON group_timespan(group_id)";
	
	/**
	 * sendtime is stored as TEXT in both broadcast tables, not as an integer like chattime
	 * elsewhere.
	 */
	private static final String CREATE_BROADCAST_CHAT_TABLE_SQL = 
			"CREATE TABLE im_broadcast_chat("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "chatid TEXT NOT NULL" 
			+ "," + "content TEXT"
			+ "," + "contenttype INTEGER NOT NULL"
			+ "," + "subject TEXT NOT NULL"
			+ "," + "sendtime TEXT"
			+ "," + "reciver TEXT"
			+ "," + "self_id INTEGER NOT NULL"
			+ ")";
	
	/**
	 * sendflag and self_id are NOT NULL with no default, so inserts must supply both.
	 * reciver_count defaults to 0.
	 */
	private static final String CREATE_BROADCAST_CONTENT_TABLE_SQL = 
			"CREATE TABLE im_broadcast_content("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "chatid TEXT NOT NULL" 
			+ "," + "broadcast_id TEXT NOT NULL"
			+ "," + "content TEXT"
			+ "," + "contenttype INTEGER NOT NULL"
			+ "," + "attachment TEXT"
			+ "," + "attachment_name TEXT"
			+ "," + "attachment_size INTEGER"
			+ "," + "attachment_url TEXT"
			+ "," + "sendtime TEXT"
			+ "," + "reciver_count INTEGER NOT NULL DEFAULT 0"
			+ "," + "sendflag INTEGER NOT NULL"
			+ "," + "self_id INTEGER NOT NULL"
			+ ")";
	
	//每条广播对回复情况的保存
	private static final String CREATE_BROADCAST_MEMBER_TABLE_SQL = 
			"CREATE TABLE im_broadcast_reply("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "broadcast_id TEXT NOT NULL" + "," + "recive_count INTEGER  DEFAULT 0"
			+ "," + "new_count INTEGER  DEFAULT 0"
			+ "," + "recive_time INTEGER DEFAULT 0 "
			+ ",userid INTEGER NOT NULL DEFAULT 0"              //用户id
			+ ")";
	
	/**
	 * _id is a plain INTEGER PRIMARY KEY without AUTOINCREMENT.
	 */
	private static final String CREATE_BROADCAST_SEND_QUEUE_TABLE_SQL = 
			"CREATE TABLE im_broadcast_send_queue("
			+ "_id INTEGER PRIMARY KEY,"
			+ "broadcast_id INTEGER NOT NULL" + "," + "self_id INTEGER NOT NULL"
			+ "," + "content TEXT NOT NULL"
			+ ")";
	//SPECIAL_LIST_HIDETYPE
	private static final String CREATE_SPECIAL_LIST_HIDETYPE = 
			"CREATE TABLE im_special_list_hidetype("
			+ "_id INTEGER PRIMARY KEY,"
			+ "special_id INTEGER NOT NULL" + "," + "hide_type INTEGER NOT NULL DEFAULT 0"
			+ "," + "id_type INTEGER NOT NULL DEFAULT -1"
			+ ")";
	
	//SPECIAL_WHITE_LIST
	private static final String CREATE_SPECIAL_WHITE_LIST = 
			"CREATE TABLE im_special_white_list("
			+ "_id INTEGER PRIMARY KEY,"
			+ "special_id INTEGER NOT NULL" + "," + "white_id INTEGER NOT NULL"
			+ ")";
	
	/**
	 * Allows one hide-type row per special_id.
	 */
	private static final String CREATE_SPECIAL_LIST_UNIQUE_INDEX = 
			"CREATE UNIQUE INDEX special_list_index ON im_special_list_hidetype(special_id)";
	
	//IM_MMTF
	private static final String CREATE_MMTF_TABLE_SQL = 
			"CREATE TABLE im_mmtf("
			+ "_id INTEGER PRIMARY KEY,"
			+ "date TEXT"
			+ "," + "uploadtime TEXT"
			+ "," + "airport TEXT"
			+ "," + "fly_num TEXT"
			+ "," + "login_num TEXT"
			+ "," + "status INTEGER NOT NULL DEFAULT 0"
			+ "," + "images TEXT"
			+ "," + "userid INTEGER NOT NULL DEFAULT 0"
			+ "," + "errcode TEXT"
			+ "," + "usercode TEXT"
			+ ")";
	
	//IM_CONFIG
	private static final String CREATE_CONFIG_TABLE_SQL = 
			"CREATE TABLE im_config("
			+ "user_id INTEGER PRIMARY KEY"
			+ "," + "startup_run INTEGER"
			+ "," + "show_noti_icon INTEGER"
			+ "," + "sych_msg INTEGER"
			+ "," + "micro_mode INTEGER"
			+ "," + "msg_noti_type INTEGER"
			+ "," + "language INTEGER"
			+ "," + "font INTEGER"
			+ "," + "font_size INTEGER"
			+ "," + "background TEXT"
			+ "," + "file_size_max INTEGER"
			+ "," + "status_pull_timeout INTEGER"
			+ "," + "subscrib_max INTEGER"
			+ "," + "heartbeat_interval INTEGER"
			+ "," + "service_valid_span INTEGER"
			+ "," + "status_pull_max INTEGER"
			+ "," + "status_pull_max_recent_contact INTEGER"
			+ "," + "self_info_submit_span INTEGER"
			+ "," + "is_voice_permit INTEGER"
			+ ")";
	
	/**
	 * usertype is NOT NULL with no default, so each member insert must supply it.
	 */
	private static final String CREATE_FGROUP_MEMBER_TABLE_SQL = 
			"CREATE TABLE im_fgroup_member("
			+ " _id INTEGER PRIMARY KEY AUTOINCREMENT," //主键INT 自调增 必须
			+ "groupid VARCHAR(20)  NOT NULL,"          //群id
			+ "userid INTEGER NOT NULL,"                //用户id
			+ "usertype INTEGER NOT NULL" 				//群成员类型
			+ ")";
	
	/**
	 * namechangeid and groupnotice are NOT NULL with no default and must be given on insert. The
	 * other change fields and counters default to 0.
	 */
	private static final String CREATE_FGROUP_TABLE_SQL = 
			"CREATE TABLE im_fgroup ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT," //主键INT 自调增 必须
			+ "createrid INTEGER NOT NULL,"            //群创建者id
			+ "groupid VARCHAR(20)  NOT NULL,"	       //群id
			+ "groupname VARCHAR(50)  NOT NULL,"       //群名称
			+ "namechangeid INTEGER NOT NULL,"         //名称修改者 ID
			+ "namechangetime INTEGER NOT NULL DEFAULT 0,"  //名称修改时间
			+ "groupnotice VARCHAR(50)  NOT NULL,"     //群公告
			+ "noticechangeid INTEGER NOT NULL DEFAULT 0,"   //公告修改者id
			+ "noticechangetime INTEGER NOT NULL DEFAULT 0,"  //公告修改时间
			+ "grouptime INTEGER NOT NULL DEFAULT 0,"   //群时间戳
			+ "groupusernumber INTEGER NOT NULL DEFAULT 0"  //群用户数
			+ ")";
	
	/**
	 * Both of these indexes speed lookups by chatid, which is also what the delete trigger filters
	 * on.
	 */
	private static final String CREATE_CHAT_MEMBER_INDEX = "CREATE INDEX chat_member_idex ON im_chat_member(chatid)";
	
	private static final String CREATE_CHAT_CONTENT_INDEX = "CREATE INDEX chat_content_idex ON im_chat_content(chatid)";
	
	//IM_FILE 云盘内分享的文件信息
	private static final String CREATE_FILE_TABLE_SQL = 
			"CREATE TABLE im_file("
			+ "_id INTEGER PRIMARY KEY," 							//云盘ID
			+ "ownerid INTEGER NOT NULL," 							//用户id
			+ "chatid VARCHAR(20)  NOT NULL," 						//当前聊天
			+ "msg_id INTEGER NOT NULL," 							//当前的消息id
			+ "senderid INTEGER NOT NULL," 							//发送id
			+ "sendtime INTEGER,"									//发送时间
			+ "file_path TEXT,"										//本地/云盘地址
			+ "file_name TEXT,"										//文件名称
			+ "file_url TEXT,"										//下载链接
			+ "file_size INTEGER NOT NULL DEFAULT 0,"				//总文件大小
			+ "file_load_size INTEGER NOT NULL DEFAULT 0,"			//已下载大小
			+ "download_flag INTEGER NOT NULL DEFAULT 0,"			//下载成功失败
			+ "expire_flag INTEGER NOT NULL DEFAULT 0"				//过期标记
			+ ")";
	
	/**
	 * app_id is the primary key, so each app id has one row. app_order defaults to 1 when no order
	 * is given.
	 */
	private static final String CREATE_LIGHT_APP_SQL = 
			"CREATE TABLE light_app("
			+ "app_id INTEGER PRIMARY KEY,"
			+ "app_authtype INTEGER NOT NULL DEFAULT 0,"//是否需要认证
			+ "app_unreadcount INTEGER NOT NULL DEFAULT 0,"//轻应用号未读消息数
			+ "app_logo_url VARCHAR(50),"
			+ "app_name VARCHAR(20),"
			+ "app_order INTEGER NOT NULL DEFAULT 1,"//排序号，从小到大排序
			+ "app_tip VARCHAR(10),"
			+ "app_update_time VARCHAR(20),"
			+ "user_id VARCHAR(20),"
			+ "app_url VARCHAR(50)"
			+ ")";
	
	/**
	 * app_id is the primary key here as well, and app_order defaults to 1.
	 */
	private static final String CREATE_COUNT_STAT_SQL = 
			"CREATE TABLE count_stat("
			+ "app_id INTEGER PRIMARY KEY,"
			+ "app_authtype INTEGER NOT NULL DEFAULT 0,"//是否需要认证
			+ "app_logo_url VARCHAR(50),"
			+ "app_name VARCHAR(20),"
			+ "app_order INTEGER NOT NULL DEFAULT 1,"//排序号，从小到大排序
			+ "app_tip VARCHAR(10),"
			+ "app_update_time VARCHAR(20),"
			+ "app_url VARCHAR(50)"
			+ ")";
	
	/**
	 * The method is synchronized so two threads cannot both see null and build two helpers. Only
	 * the first call's context is kept; later contexts are ignored.
	 */
	public static synchronized DatabaseHelper getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new DatabaseHelper(context);
		}

		return mInstance;
	}
	
	/**
	 * Passes no cursor factory and the current DB_VERSION. SQLiteOpenHelper opens no file until a
	 * database is first requested.
	 */
	private DatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.mContext = context;
	}

	/**
	 * SQLiteOpenHelper runs this only when the file has no schema yet, and it does so inside one
	 * transaction. If any statement fails, nothing here is kept.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Tables come before the indexes and the trigger that refer to them, because CREATE INDEX
		// and CREATE TRIGGER fail on a table that does not exist yet.
		db.execSQL(CREATE_COMPANY_TABLE_SQL);
		db.execSQL(CREATE_USER_TABLE_SQL);
		db.execSQL(CREATE_DEPT_TABLE_SQL);
		db.execSQL(CREATE_DEPT_USER_TABLE_SQL);
		db.execSQL(CREATE_CHAT_TABLE_SQL);
		db.execSQL(CREATE_CHATCONTENT_TABLE_SQL);
		db.execSQL(CREATE_CHATMEMBER_TABLE_SQL);
		db.execSQL(CREATE_ACCOUNT_TABLE_SQL);
		db.execSQL(CREATE_PREFERENCES_TABLE_SQL);
		db.execSQL(CREATE_USER_FAVORITE_SQL);
		db.execSQL(CREATE_USER_FAVORITE_DEPT_SQL);
		db.execSQL(CREATE_BROADCAST_TABLE_SQL);
		db.execSQL(CREATE_CGROUP_TABLE_SQL);
		db.execSQL(CREATE_CGROUP_MEMBER_TABLE_SQL);
		db.execSQL(CREATE_DEPT_INDEX);
		db.execSQL(CREATE_USER_INDEX);
		db.execSQL(CREATE_USER_INDEX1);
		db.execSQL(CREATE_USER_INDEX2);
		db.execSQL(CREATE_USER_INDEX3);
		db.execSQL(CREATE_USERDEPT_INDEX1);
		db.execSQL(CREATE_USERDEPT_INDEX2);
		// The trigger is created after im_chat, im_chat_content and im_chat_member all exist.
		db.execSQL(CHAT_DELETE_ON_DELETE_TRIGGER);
		db.execSQL(CREATE_USER_UNIQUE_INDEX);
		db.execSQL(CREATE_DEPT_UNIQUE_INDEX);
		db.execSQL(CREATE_USERDEPT_UNIQUE_INDEX);
		db.execSQL(CREATE_LOGIN_UNIQUE_INDEX);
		db.execSQL(CREATE_MSGID_INDEX);
		
		// A new table must be added both here and in onUpgrade, or files upgraded from an older
		// version will lack it.
		db.execSQL(CREAT_SCHEDULE_TABLE_SQL);
		db.execSQL(CREATE_SCHEDULE_MEMBER_TABLE_SQL);
		//最后一条状态更新时间表
		db.execSQL(CREATE_STATUS_TIMESTAMP_TABLE_SQL);
		// The platform tables are created here, and ecloud_platform_unique is built right after
		// them.
		db.execSQL(CREATE_PLATFORM_TABLE_SQL);
		db.execSQL(CREATE_PLATFORM_GROUP_TABLE_SQL);
		db.execSQL(CREATE_PLATFORM_GROUP_MEMBER_TABLE_SQL);
		db.execSQL(CREATE_PLATFORM_CHAT_TABLE_SQL);
		db.execSQL(CREATE_PLATFORM_CHATATTACH_TABLE_SQL);
		db.execSQL(CREATE_PLATFORM_UNIQUE_INDEX);
		db.execSQL(CREATE_USER_RANK_TABLE_SQL);
		db.execSQL(CREATE_USER_WORK_TABLE_SQL);
		db.execSQL(CREATE_USER_REGION_TABLE_SQL);
		db.execSQL(CREATE_USER_RANK_UNIQUE_INDEX);
		db.execSQL(CREATE_USER_WORK_UNIQUE_INDEX);
		db.execSQL(CREATE_USER_REGION_UNIQUE_INDEX);
		//消息已阅读 
		db.execSQL(CREATE_CHAT_READER_TABLE_SQL);
		// The group_timespan unique index is created immediately after its table.
		db.execSQL(CREATE_GROUP_TIMESPAN_TABLE_SQL);
		db.execSQL(CREATE_GROUP_TIMESPAN_UNIQUE_INDEX);
		db.execSQL(CREATE_BROADCAST_CHAT_TABLE_SQL);
		db.execSQL(CREATE_BROADCAST_CONTENT_TABLE_SQL);
		db.execSQL(CREATE_BROADCAST_MEMBER_TABLE_SQL);
		db.execSQL(CREATE_BROADCAST_SEND_QUEUE_TABLE_SQL);
		//特殊通知
		db.execSQL(CREATE_SPECIAL_LIST_HIDETYPE);
		db.execSQL(CREATE_SPECIAL_LIST_UNIQUE_INDEX);
		db.execSQL(CREATE_SPECIAL_WHITE_LIST);
		//MMTF
		db.execSQL(CREATE_MMTF_TABLE_SQL);
		//用户设置表
		db.execSQL(CREATE_CONFIG_TABLE_SQL);
		//群聊
		db.execSQL(CREATE_FGROUP_MEMBER_TABLE_SQL);
		db.execSQL(CREATE_FGROUP_TABLE_SQL);
		db.execSQL(CREATE_CHAT_MEMBER_INDEX);
		db.execSQL(CREATE_CHAT_CONTENT_INDEX);
		
		//cloudfile
		db.execSQL(CREATE_FILE_TABLE_SQL);
		// light_app and count_stat are the last tables built for a fresh file.
		db.execSQL(CREATE_LIGHT_APP_SQL);
		db.execSQL(CREATE_COUNT_STAT_SQL);
		
	}
	
	/**
	 * Each block runs when the stored version is below its target number. For example, a file at
	 * version 5 skips blocks 2 to 5 and runs every block from 6 through 16. Raising DB_VERSION
	 * needs a new block here plus the same change to the CREATE statement, so new and upgraded
	 * files match.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Existing platform rows get appstatus 1, the same default a newly created table uses.
		if (oldVersion < 2) {
			db.execSQL("alter table ecloud_platform " + " add appstatus INTEGER "
					+ " NOT NULL DEFAULT 1");
			// The early blocks raise oldVersion after running. Every test uses '<', so all the
			// later blocks still run either way.
			oldVersion++;
		}
		// Creates the rank, work, region and reader tables that version 3 introduces, each with
		// its unique index.
		if (oldVersion < 3) {
			db.execSQL(CREATE_USER_RANK_TABLE_SQL);
			db.execSQL(CREATE_USER_WORK_TABLE_SQL);
			db.execSQL(CREATE_USER_REGION_TABLE_SQL);
			db.execSQL(CREATE_USER_RANK_UNIQUE_INDEX);
			db.execSQL(CREATE_USER_WORK_UNIQUE_INDEX);
			db.execSQL(CREATE_USER_REGION_UNIQUE_INDEX);
			db.execSQL(CREATE_CHAT_READER_TABLE_SQL);
			
			// SQLite only accepts adding a NOT NULL column when it also has a non-null default, so
			// each of these alters supplies one.
			db.execSQL("alter table im_dept_user " + " add region_id INTEGER "
					+ " NOT NULL DEFAULT 0");
			db.execSQL("alter table im_dept_user " + " add work_id INTEGER "
					+ " NOT NULL DEFAULT 0");
			db.execSQL("alter table im_dept_user " + " add rank_id INTEGER "
					+ " NOT NULL DEFAULT 0");
			db.execSQL("alter table im_chat_content add msg_type INTEGER NOT NULL DEFAULT 0");
			//已读未读标记
			db.execSQL("alter table im_chat_content add yhby_read_tag INTEGER NOT NULL DEFAULT 0");
			db.execSQL("alter table im_chat add msg_type INTEGER NOT NULL DEFAULT 0");
			
			// 群时间戳从SharedPreferences迁移到group_timespan表
			db.execSQL(CREATE_GROUP_TIMESPAN_TABLE_SQL);
			// The unique index must exist before the replace into below, or replace would add a
			// row instead of overwriting one.
			db.execSQL(CREATE_GROUP_TIMESPAN_UNIQUE_INDEX);
			// Each copied group becomes one row, and a repeated group id overwrites the earlier
			// row.
			String insertSql = "replace into group_timespan(group_id,timespan) values(?,?)";
			// Clearing first means a retried upgrade starts from an empty list, not from entries
			// left by an earlier attempt.
			mPendingGroupIds.clear();
		    // Rows with chattype 1 supply the chat ids that are used as preference keys.
		    Cursor cursor = db.rawQuery("select chatid from im_chat where  chattype=?",new String[]{"1"});
		    
		    // The same preferences file that onOpen later edits.
		    SharedPreferences mPrefs = mContext.getSharedPreferences(mContext.getResources().getString(R.string.packagename), Context.MODE_PRIVATE);
		    int timespan = 0;
		    // Example: if the preferences hold g42 mapped to 1500, the row (g42, 1500) is written
		    // and g42 is queued for removal.
		    while(cursor.moveToNext()){
		    	String groupid = cursor.getString(0);
		    	timespan = mPrefs.getInt(groupid, 0);
		    	// getInt returns 0 when the key is missing, so missing keys and stored zeros are
		    	// both skipped, and neither is queued for removal.
		    	if(timespan !=0){
		    		db.execSQL(insertSql, new Object[]{groupid, Integer.valueOf(timespan)});
			    	// SQLiteOpenHelper runs onUpgrade inside a database transaction, so the
			    	// preference removals wait for onOpen, which runs only after it commits.
			    	mPendingGroupIds.add(groupid);
		    	}
		    }
		    
		    // The cursor is closed before the following statements run.
		    cursor.close();
		    
		    // Sets fixed chattype values on two specific chat ids. The version-4 block repeats the
		    // same two updates.
		    db.execSQL("update im_chat set chattype=? where chatid=?",new String[]{String.valueOf(1),"0000000000000000000"});
		    db.execSQL("update im_chat set chattype=? where chatid=?",new String[]{String.valueOf(6),"1387201386"});
		    
		    //广播消息表
		    db.execSQL(CREATE_BROADCAST_CHAT_TABLE_SQL);
		    // These broadcast tables are created in the version-3 step, including
		    // im_broadcast_reply, which already has a new_count column.
		    db.execSQL(CREATE_BROADCAST_CONTENT_TABLE_SQL);
		    db.execSQL(CREATE_BROADCAST_MEMBER_TABLE_SQL);
		    // Adds the columns that the current im_chat_content definition carries but version-2
		    // files lack.
		    db.execSQL("alter table im_chat_content add yhwy_src_msg_id INTEGER NOT NULL DEFAULT 0");
		    db.execSQL(CREATE_BROADCAST_SEND_QUEUE_TABLE_SQL);
		    
			db.execSQL("alter table im_chat_content add readtime INTEGER NOT NULL DEFAULT 0");
			oldVersion++;
		}
		// Files already at version 3 get the two chattype updates here. A file that just ran the
		// version-3 step runs them again, which writes the same values.
		if(oldVersion < 4){
			db.execSQL("update im_chat set chattype=? where chatid=?",new String[]{String.valueOf(1),"0000000000000000000"});
			db.execSQL("update im_chat set chattype=? where chatid=?",new String[]{String.valueOf(6),"1387201386"});
			oldVersion++;
		}
		if(oldVersion<5){
		    // im_broadcast_reply can already contain new_count when it was built by the version-3
		    // step, so the check avoids a duplicate-column error.
		    if(!checkColumnExists(db,"im_broadcast_reply","new_count")){
		    	db.execSQL("alter table im_broadcast_reply add new_count INTEGER NOT NULL DEFAULT 0");
		    }
			oldVersion++;
		}
		if(oldVersion<6){
			// Adds create_time only when it is absent, so running this on a file that already has
			// the column does not fail.
			boolean flag = checkColumnExists(db,"im_chat","create_time");
			if(!flag){
				db.execSQL("alter table im_chat add create_time INTEGER NOT NULL DEFAULT 0");
			}
		}
		// Adds hide_type and is_show and creates the special-list and im_mmtf tables.
		if(oldVersion <7){
			db.execSQL("alter table im_user add hide_type INTEGER NOT NULL DEFAULT 0");
			db.execSQL("alter table im_dept add is_show INTEGER NOT NULL DEFAULT 0");
			db.execSQL(CREATE_SPECIAL_LIST_HIDETYPE);
			db.execSQL(CREATE_SPECIAL_LIST_UNIQUE_INDEX);
			db.execSQL(CREATE_SPECIAL_WHITE_LIST);
			//MMTF
			db.execSQL(CREATE_MMTF_TABLE_SQL);
		}
		// Creates im_config and adds the login columns that CREATE_ACCOUNT_TABLE_SQL now defines,
		// each with the same default.
		if(oldVersion < 8)
		{
			db.execSQL(CREATE_CONFIG_TABLE_SQL);
			db.execSQL("alter table ecloud_login add autoflag INTEGER DEFAULT 0");
			db.execSQL("alter table ecloud_login add serverip TEXT DEFAULT \"\"");
			db.execSQL("alter table ecloud_login add serverport INTEGER DEFAULT 0");
			db.execSQL("alter table ecloud_login add albumtime_self INTEGER DEFAULT 0");
			db.execSQL("alter table ecloud_login add infotime_self INTEGER DEFAULT 0");
			db.execSQL("alter table ecloud_login add is_info_submit INTEGER DEFAULT 0");
			db.execSQL("alter table ecloud_login add info_submit_time INTEGER DEFAULT 0");
			db.execSQL("alter table ecloud_login add vgrouptime INTEGER DEFAULT 0");
			db.execSQL("alter table ecloud_login add blacktime INTEGER DEFAULT 0");
			db.execSQL("alter table ecloud_login add defaultfreqcontacttime INTEGER DEFAULT 0");
			db.execSQL("alter table ecloud_login add freqdepttime INTEGER DEFAULT 0");
			db.execSQL("alter table ecloud_login add freqcontacttime INTEGER DEFAULT 0");
			db.execSQL("alter table ecloud_login add grouptime INTEGER DEFAULT 0");
			
			// The old company table and its rows are discarded, and the table is rebuilt empty
			// with the current columns.
			db.execSQL("drop table ecloud_company");
			db.execSQL(CREATE_COMPANY_TABLE_SQL);
			
			// status_timestamp and the two fixed-group tables are added for files older than
			// version 8.
			db.execSQL(CREATE_STATUS_TIMESTAMP_TABLE_SQL);
			
			//群聊
			db.execSQL(CREATE_FGROUP_MEMBER_TABLE_SQL);
			db.execSQL(CREATE_FGROUP_TABLE_SQL);
		}
		
		// Each of the following blocks adds one version's columns or tables. Columns added without
		// NOT NULL read as null on existing rows.
		if(oldVersion < 9){
			db.execSQL("alter table im_user add username_en TEXT"); 
		}
		// Adds the favorite-department table and the is_top flag.
		if(oldVersion < 10){
			db.execSQL(CREATE_USER_FAVORITE_DEPT_SQL);
			db.execSQL("alter table im_chat add is_top INTEGER NOT NULL DEFAULT 0"); 
		}
		// Adds fax, address and the im_file table.
		if(oldVersion < 11){
			db.execSQL("alter table im_user add fax VARCHAR(15)"); 
			db.execSQL("alter table im_user add address VARCHAR(60)");
			//IM_FILE表
			db.execSQL(CREATE_FILE_TABLE_SQL); 
		}
		// Versions 12 and 13 both alter light_app, adding the unread count and user_id columns.
		if(oldVersion < 12){
			db.execSQL("alter table light_app add app_unreadcount INTEGER NOT NULL DEFAULT 0");
		}
		if(oldVersion < 13){
			db.execSQL("alter table light_app add user_id VARCHAR(60)");
		}
		// Adds isaite with default 0 to every existing message row.
		if(oldVersion < 14){
			db.execSQL("alter table im_chat_content add isaite INTEGER NOT NULL DEFAULT 0");
		}
		
		// Adds cloudfileid with default 0 to every existing message row.
		if(oldVersion < 15){
			db.execSQL("alter table im_chat_content add cloudfileid INTEGER NOT NULL DEFAULT 0");
		}
		// The block for the current DB_VERSION; dimission reads 0 on existing user rows.
		if (oldVersion < 16){
			db.execSQL("alter table im_user add dimission INTEGER NOT NULL DEFAULT 0");
		}
	}
	/**
	 * Returns true only when the table tableName has a column named columnName. Any exception
	 * is printed and yields false, and the cursor is always closed.
	 */
	private boolean checkColumnExists(SQLiteDatabase db, String tableName, String columnName)
    {
        // Stays false unless the query runs and reports the column.
        boolean result = false ;
        Cursor cursor = null ;
 
        try{
            // limit 0 returns no rows, but the cursor still knows the table's column names.
            cursor = db.rawQuery( "select * from " + tableName + " limit 0"
                                , null ) ;
            // getColumnIndex returns -1 for a name the result does not contain.
            if( null != cursor && cursor.getColumnIndex(columnName) != -1 ){
                result = true ;
            }
            
        }catch (Exception e) {
        	// The failure is only printed, so a missing table is reported as a missing column.
        	e.printStackTrace();
		} finally{
            // Runs on every path, including after an exception.
            if( null != cursor && !cursor.isClosed() ){
                cursor.close() ;
            }
        }
        
        return result ;
    }
	
	/**
	 * SQLiteOpenHelper calls this after onCreate or onUpgrade has finished and committed. The list
	 * is empty unless the version-3 step ran, so most opens skip the block.
	 */
	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		if (!mPendingGroupIds.isEmpty()) {
			// Uses the same preferences file that the upgrade read from.
			SharedPreferences.Editor editor = mContext.getSharedPreferences(mContext.getResources().getString(R.string.packagename), Context.MODE_PRIVATE).edit();
			for (String groupid : mPendingGroupIds) {
				editor.remove(groupid);
			}
			// commit writes synchronously, so the keys are gone from the file before the list is
			// emptied.
			editor.commit();
			// Emptying the list stops later opens of the singleton from removing the same keys
			// again.
			mPendingGroupIds.clear();
		}
	}
	
	/**
	 * Returns the schema version that onCreate builds and onUpgrade reaches.
	 */
	public static int getVersion(){
		return DB_VERSION;
	}
	
	/**
	 * Returns the inherited getWritableDatabase() result, which runs onCreate or onUpgrade first
	 * when the file needs it.
	 */
	public SQLiteDatabase getWritableDatabase(String key) {
		return super.getWritableDatabase();
	}
	
	/**
	 * Returns the inherited getReadableDatabase() result, which may also trigger onCreate or
	 * onUpgrade first.
	 */
	public SQLiteDatabase getReadableDatabase(String key) {
		return super.getReadableDatabase();
	}
}
