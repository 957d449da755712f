/*
 * Stores and reads the app's local organization directory in an SQLite database opened through
 * DatabaseHelper. It covers login and configuration records, company data, departments and their
 * tree, employees and their department memberships, favorite contacts and departments, common,
 * fixed and self-built groups, rank, work and region lookups, and hide and white lists. Nearly
 * every method opens the database with the same key string and runs its own query or write; the
 * only state kept between calls is the helper and context taken once by the singleton. Server
 * change lists are applied by edit type (3 deletes, other values insert or replace), usually
 * inside one transaction. Readers build model objects and pick the Chinese name when the current
 * language code is 0, otherwise the English name with a fallback.
 */
package com.calsalia.ecloud.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.im.activity.DeptElement;
import com.calsalia.ecloud.im.activity.GroupElement;
import com.calsalia.ecloud.im.data.Contact;
import com.calsalia.ecloud.model.ChangeEmployee;
import com.calsalia.ecloud.model.CompanyInfo;
import com.calsalia.ecloud.model.ConfigInfo;
import com.calsalia.ecloud.model.DeptInfo;
import com.calsalia.ecloud.model.DeptTree;
import com.calsalia.ecloud.model.Employee;
import com.calsalia.ecloud.model.LoginInfo;
import com.calsalia.ecloud.model.UserDept;
import com.calsalia.ecloud.model.UserRank;
import com.calsalia.ecloud.model.UserRegion;
import com.calsalia.ecloud.model.UserShortInfo;
import com.calsalia.ecloud.model.UserWork;
import com.calsalia.ecloud.utils.DBLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import opensource.jpinyin.PinyinHelper;

/**
 * Single shared data-access object; each method is self-contained and opens the database itself,
 * so methods can be called in any order once an instance is obtained.
 */
public final class OrganizationDAO {

	private static final String TAG = "OrganizationDAO";
	/**
	 * Column list for im_dept queries; getDepts and getDept read these by position (1 deptid, 2
	 * deptname, 3 parentid, 4 tel, 5 deptname_en), so reordering this array silently shifts every
	 * field they fill.
	 */
	private static final String[] deptSelection = { "_id", "deptid",
			"deptname", "parentid", "tel" , "deptname_en"};
	/**
	 * Set once in the constructor and used by every method to open the database with the same key
	 * string.
	 */
	private DatabaseHelper helper = null;
	/**
	 * Used for shared preferences, string resources and content-change notifications.
	 */
	private Context mContext;

	/**
	 * Runs only once, from the holder class below, so the context and helper are captured a single
	 * time for the process.
	 */
	private OrganizationDAO() {
		mContext = ECloudApp.i();
		this.helper = DatabaseHelper.getInstance(mContext);
	}
	
	/**
	 * Lazy holder: the JVM initializes this nested class, and so runs the constructor, only on the
	 * first read of INSTANCE, without explicit locking.
	 */
	private static class OrganizationDAOHolder{
		private static final OrganizationDAO INSTANCE = new OrganizationDAO();
	}

	/**
	 * Returns null while isLoginAndWait is set, so every caller must null-check the result before
	 * use; otherwise it returns the one shared instance.
	 */
	public static OrganizationDAO getInstance() {
		return ECloudApp.i().isLoginAndWait ? null : OrganizationDAOHolder.INSTANCE;
	}

	/**
	 * 保存登陆人员信息
	 * 
	 * @param emp
	 */
	public void saveLoginInfo(Employee emp) {
		// Writes the logged-in employee with REPLACE, which drops the existing row and inserts a
		// new one; any column not named in the statement returns to its default, so the cached
		// avatar path, local avatar time and pinyin are read first and carried into the new row.
		SQLiteDatabase db = helper
				.getWritableDatabase("DB_PASSWORD");

		// 读取已有头像的本地路径
		final String selectSql = "select localalbum,"
				+ "pinyin,albumupdatetime "
				+ "from im_user where user_id=" + emp.getUserid();
		// Defaults used when the user has no row yet: empty path, local time 0, empty pinyin.
		String localalbum = "";
		int localtime = 0;
		String pinyin = "";
		// Built by concatenating the integer user id, so it needs no bound arguments.
		Cursor cursor = db.rawQuery(selectSql, null);
		if (cursor.moveToFirst()) {
			localalbum = cursor.getString(0);
			pinyin = cursor.getString(1);
			localtime = cursor.getInt(2);
		}
		cursor.close();

		// 更新到数据库
		String sql = "replace into im_user(user_id,username,usercode,sex,position,"
				+ "tel,phone,email,sign,enterpriseid,"
				+ "album,localalbum,albumupdatetime,seralbumupdatetime,"
				+ "housetel,emergencytel,pinyin,initialize)"
				+ " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,1)";

		// Order must match the column list exactly; the employee's album update time goes into
		// seralbumupdatetime while the preserved local time goes into albumupdatetime, and
		// initialize is fixed at 1 in the SQL.
		Object[] parames = { emp.getUserid(), emp.getUsername(),
				emp.getUsercode(), emp.getSex(), emp.getPosition(),
				emp.getTel(), emp.getPhone(), emp.getEmail(), emp.getSign(),
				emp.getEnterpriseid(), emp.getAlbum(), localalbum, localtime,
				emp.getAlbumUpdateTime(), emp.getHometel(),
				emp.getEmergencytel(), pinyin };
		db.execSQL(sql, parames);

		// Hands the preserved local avatar path back to the caller's object, so it sees the cached
		// file without a second query.
		emp.setLocalalbum(localalbum);
	}

	/**
	 * Records a login in ecloud_login with the current time in milliseconds and saveflag stored as
	 * 1 or 0; if REPLACE hits an existing row, columns not listed, such as the timestamps that
	 * saveLoginInfoTimestamp writes, are reset, so that method has to run after this one.
	 */
	public void SaveLoginInfo(int userid, String usercode, int comanyid,
			String username, String password, boolean saveflag) {
		SQLiteDatabase db = helper
				.getWritableDatabase("DB_PASSWORD");

		// 更新到数据库
		String sql = "replace into ecloud_login(userid,usercode,companyid,loginuser,password,logintime,saveflag)"
				+ " values(?,?,?,?,?,?,?)";

		Object[] parames = { userid, usercode, comanyid, username, password,
				System.currentTimeMillis(), saveflag ? 1 : 0 };
		db.execSQL(sql, parames);
	}

	/**
	 * Returns "" when the user has no row; a row whose usercode is NULL gives null instead.
	 */
	public String getUserCode(int userid) {
		String usercode = "";
		SQLiteDatabase db = helper
				.getReadableDatabase("DB_PASSWORD");
		String sql = "select usercode from im_user where user_id=?";
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(userid) });
		if (c.moveToFirst()) {
			usercode = c.getString(0);
		}
		c.close();
		return usercode;
	}
	
	/**
	 * Despite the name it reads the loginuser column of ecloud_login, so the result is the login
	 * name saved by SaveLoginInfo; "" when no login row exists.
	 */
	public String getUserCodeFromEcloudLogin(int userid) {
		String usercode = "";
		SQLiteDatabase db = helper.getReadableDatabase("DB_PASSWORD");
		String sql = "select loginuser from ecloud_login where userid=?";
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(userid) });
		if (c.moveToFirst()) {
			usercode = c.getString(0);
		}
		c.close();
		return usercode;
	}

	/**
	 * 保存登陆人员不同时间戳
	 * 
	 * @param loginInfo
	 */
	public void saveLoginInfoTimestamp(LoginInfo loginInfo) {
		// Updates only the nine sync timestamps on the user's existing login row; if no row exists
		// yet, the update matches nothing and the values are dropped, so SaveLoginInfo must have
		// created the row first.
		ContentValues values = new ContentValues();
		values.put("albumtime_self", loginInfo.getalbumtime_self());
		values.put("infotime_self", loginInfo.getinfotime_self());
		values.put("info_submit_time", loginInfo.getInfo_submit_time());
		values.put("vgrouptime", loginInfo.getvgrouptime());
		values.put("blacktime", loginInfo.getblacktime());
		values.put("defaultfreqcontacttime",
				loginInfo.getdefaultfreqcontacttime());
		values.put("freqdepttime", loginInfo.getfreqdepttime());
		values.put("freqcontacttime", loginInfo.getfreqcontacttime());
		values.put("grouptime", loginInfo.getgrouptime());
		SQLiteDatabase db = helper
				.getWritableDatabase("DB_PASSWORD");
		db.update("ecloud_login", values, "userid=?",
				new String[] { String.valueOf(loginInfo.getUserid()) });
	}

	/**
	 * 保存配置信息
	 * 
	 * @param userId
	 */
	public void saveConfigInfo(int userId) {
		// Saves the in-memory configuration as one im_config row for the user; loadConfigInfo
		// reads it back by position from select *, so the table's column order has to stay user_id
		// first and then this list.
		ConfigInfo configInfo = ECloudApp.i().getConfigInfo();
		SQLiteDatabase db = helper
				.getWritableDatabase("DB_PASSWORD");
		// 更新到数据库
		String sql = "replace into im_config(user_id,startup_run,show_noti_icon,"
				+ "sych_msg,micro_mode,msg_noti_type,"
				+ "language,font,font_size,background,"
				+ "file_size_max,status_pull_timeout,subscrib_max,heartbeat_interval,service_valid_span,"
				+ "status_pull_max,status_pull_max_recent_contact,self_info_submit_span,is_voice_permit)"
				+ " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

		// Nineteen bound values in the same order as the nineteen placeholders; adding a setting
		// means changing the column list, this array and loadConfigInfo's indexes together.
		Object[] parames = { userId, configInfo.getStartupRun(),
				configInfo.getShowNotiIcon(), configInfo.getSychMsg(),
				configInfo.getMicoMode(), configInfo.getMsgNotiType(),
				configInfo.getLanguage(), configInfo.getFont(),
				configInfo.getFontSize(), configInfo.getBackground(),
				configInfo.getFileSizeMax(),
				configInfo.getStatusPullTimeout(), configInfo.getSubscribeMax(),
				configInfo.getHeartbeatInterval(),
				configInfo.getServiceipValidSpan(),
				configInfo.getStatusPullMax(),
				configInfo.getStatusPullMaxRecentContact(),
				configInfo.getSelfInfoSubmitSpan(),
				configInfo.getIsVoicePermit() };
		db.execSQL(sql, parames);
	}

	/**
	 * 保存公司信息
	 */
	public void saveCompanyInfo() {
		// Saves the in-memory company record keyed by companyid; loadCompanyInfo reads the row
		// back by position 0 to 13, matching this column order.
		CompanyInfo companyInfo = ECloudApp.i().getCompanyInfo();
		SQLiteDatabase db = helper
				.getWritableDatabase("DB_PASSWORD");
		// 更新到数据库
		String sql = "replace into ecloud_company(companyid,name,eupdatetime,dupdatetime,"
				+ "uupdatetime,duupdatetime,contacttime,"
				+ "albumtime,infotime,companytime,eranktime,"
				+ "positiontime,regiontime,name_en)"
				+ " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		Object[] parames = { companyInfo.getcompanyid(),
				companyInfo.getname(), companyInfo.geteupdatetime(),
				companyInfo.getdupdatetime(), companyInfo.getuupdatetme(),
				companyInfo.getduupdatetime(), companyInfo.getcontacttime(),
				companyInfo.getalbumtime(), companyInfo.getinfotime(),
				companyInfo.getcompanytime(), companyInfo.geteranktime(),
				companyInfo.getpositiontime(), companyInfo.getregiontime(),
				companyInfo.getname_en() };
		db.execSQL(sql, parames);
	}

	/**
	 * 载入配置信息
	 * 
	 * @param userId
	 * @param configInfo
	 */
	public void loadConfigInfo(int userId, ConfigInfo configInfo) {
		// Copies the user's stored settings into configInfo by column position (1 to 18, skipping
		// user_id at 0); when the user has no row, configInfo keeps whatever values it already
		// held.
		SQLiteDatabase db = helper
				.getWritableDatabase("DB_PASSWORD");

		final String selectSql = "select * from im_config"
				+ " where user_id=?";

		Cursor cursor = db.rawQuery(selectSql,
				new String[] { String.valueOf(userId) });
		if (cursor.moveToFirst()) {
			configInfo.setStartupRun(cursor.getInt(1));
			configInfo.setShowNotiIcon(cursor.getInt(2));
			configInfo.setSychMsg(cursor.getInt(3));
			configInfo.setMicoMode(cursor.getInt(4));
			configInfo.setMsgNotiType(cursor.getInt(5));
			configInfo.setLanguage(cursor.getInt(6));
			configInfo.setFont(cursor.getInt(7));
			configInfo.setFontSize(cursor.getInt(8));
			configInfo.setBackground(cursor.getString(9));
			configInfo.setFileSizeMax(cursor.getInt(10));
			configInfo.setStatusPullTimeout(cursor.getInt(11));
			configInfo.setSubscribeMax(cursor.getInt(12));
			configInfo.setHeartbeatInterval(cursor.getInt(13));
			configInfo.setServiceipValidSpan(cursor.getInt(14));
			configInfo.setStatusPullMax(cursor.getInt(15));
			configInfo.setStatusPullMaxRecentContact(cursor.getInt(16));
			configInfo.setSelfInfoSubmitSpan(cursor.getInt(17));
			configInfo.setIsVoicePermit(cursor.getInt(18));
		}
		cursor.close();
	}

	/**
	 * 载入上次登陆人员信息
	 * 
	 * @param loginInfo
	 */
	public void loadLastLoginInfo(LoginInfo loginInfo) {
		// The user id comes from shared preferences named by the packagename string resource; when
		// the key is missing it is 0, and if no login row has userid 0, loginInfo is left
		// unchanged.
		int userId = mContext.getSharedPreferences(
				mContext.getResources().getString(R.string.packagename), 0).getInt("userid", 0);

		final String selectSql = "select userid,loginuser,password,saveflag,usercode,companyid"
				+ " from ecloud_login where userid=?";
		SQLiteDatabase db = helper
				.getReadableDatabase("DB_PASSWORD");
		Cursor cursor = db.rawQuery(selectSql,
				new String[] { String.valueOf(userId) });
		if (cursor.moveToFirst()) {
			loginInfo.setUserid(cursor.getInt(0));
			loginInfo.setLoginName(cursor.getString(1));
			loginInfo.setLoginPassword(cursor.getString(2));
			loginInfo.setSaveFlag(cursor.getInt(3));
			loginInfo.setUsercode(cursor.getString(4));
			loginInfo.setCompanyid(cursor.getInt(5));
			// The display name is resolved through getEmployeeName, so it follows the current
			// language rule rather than using the login name.
			String username = getEmployeeName(cursor.getInt(0));
			loginInfo.setUsername(username);
		}
		cursor.close();
	}

	/**
	 * 载入登陆人员信息
	 * 
	 * @param loginInfo
	 */
	public void loadLoginInfo(LoginInfo loginInfo) {
		// Fills every login field by position from select *; indexes 0 to 6 follow the insert
		// order in SaveLoginInfo and 10 to 19 the timestamps written by saveLoginInfoTimestamp, so
		// the table layout and these indexes must change together.
		int userId = loginInfo.getUserid();
		final String selectSql = "select * from ecloud_login"
				+ " where userid=?";
		SQLiteDatabase db = helper
				.getReadableDatabase("DB_PASSWORD");
		Cursor cursor = db.rawQuery(selectSql,
				new String[] { String.valueOf(userId) });
		if (cursor.moveToFirst()) {
			loginInfo.setUserid(cursor.getInt(0));
			loginInfo.setUsercode(cursor.getString(1));
			loginInfo.setCompanyid(cursor.getInt(2));
			loginInfo.setLoginName(cursor.getString(3));
			loginInfo.setLoginPassword(cursor.getString(4));
			loginInfo.setloginTime(cursor.getInt(5));
			loginInfo.setSaveFlag(cursor.getInt(6));
			loginInfo.setautoFlag(cursor.getInt(7));
			loginInfo.setserverIP(cursor.getString(8));
			loginInfo.setserverPort(cursor.getInt(9));
			loginInfo.setalbumtime_self(cursor.getInt(10));
			loginInfo.setinfotime_self(cursor.getInt(11));
			loginInfo.setIs_info_submit(cursor.getInt(12));
			loginInfo.setInfo_submit_time(cursor.getInt(13));
			loginInfo.setvgrouptime(cursor.getInt(14));
			loginInfo.setblacktime(cursor.getInt(15));
			loginInfo.setdefaultfreqcontacttime(cursor.getInt(16));
			loginInfo.setfreqdepttime(cursor.getInt(17));
			loginInfo.setfreqcontacttime(cursor.getInt(18));
			loginInfo.setgrouptime(cursor.getInt(19));
			// A second lookup against im_user; when the user has no im_user row, the name becomes
			// "".
			String username = getEmployeeName(cursor.getInt(0));
			loginInfo.setUsername(username);
		}
		cursor.close();
	}

	/**
	 * 载入公司信息
	 * 
	 * @param companyInfo
	 */
	public void loadCompanyInfo(CompanyInfo companyInfo) {
		// Looks the company up by the id already set in companyInfo and overwrites its fields by
		// column position; nothing changes when no row matches.
		SQLiteDatabase db = helper
				.getWritableDatabase("DB_PASSWORD");
		final String selectSql = "select * from ecloud_company"
				+ " where companyid=?";
		Cursor cursor = db.rawQuery(selectSql,
				new String[] { String.valueOf(companyInfo.getcompanyid()) });
		if (cursor.moveToFirst()) {
			companyInfo.setcompanyid(cursor.getInt(0));
			companyInfo.setname(cursor.getString(1));
			companyInfo.seteupdatetime(cursor.getInt(2));
			companyInfo.setdupdatetime(cursor.getInt(3));
			companyInfo.setuupdatetme(cursor.getInt(4));
			companyInfo.setduupdatetime(cursor.getInt(5));
			companyInfo.setcontacttime(cursor.getInt(6));
			companyInfo.setalbumtime(cursor.getInt(7));
			companyInfo.setinfotime(cursor.getInt(8));
			companyInfo.setcompanytime(cursor.getInt(9));
			companyInfo.seteranktime(cursor.getInt(10));
			companyInfo.setpositiontime(cursor.getInt(11));
			companyInfo.setregiontime(cursor.getInt(12));     
			companyInfo.setname_en(cursor.getString(13));         
		}
		cursor.close();
	}

	/**
	 * 按父部门查找部门
	 * 
	 * @param parentid
	 * @return
	 */
	public ArrayList<DeptInfo> getDepts(int parentid, int companyid) {
		// Lists the direct child departments of parentid within one company, sorted by sequence
		// and then deptid; rows with is_show equal to 1 are left out, and because the test is <> a
		// NULL is_show is left out as well.
		ArrayList<DeptInfo> depts = new ArrayList<DeptInfo>();
		SQLiteDatabase db = helper
				.getReadableDatabase("DB_PASSWORD");
		Cursor cursor = db.query("im_dept", deptSelection, "parentid=? and enterpriseid=? and is_show <>1",
				new String[] { String.valueOf(parentid),
						String.valueOf(companyid) }, null, null, "sequence ASC,deptid ASC");

		// Columns are read by position from deptSelection; index 0 (_id) is not used.
		while (cursor.moveToNext()) {
			DeptInfo dept = new DeptInfo();
			int deptid = cursor.getInt(1);
			String deptname = cursor.getString(2);
			int pdeptid = cursor.getInt(3);
			String depttel = cursor.getString(4);
			String deptname_en = cursor.getString(5);
			
            dept.setDeptid(deptid);
            dept.setDeptname(deptname);
            dept.setDeptname_en(deptname_en);
            dept.setParentid(pdeptid);
			dept.setDeptphone(depttel);
			depts.add(dept);
		}
		cursor.close();
		return depts;
	}

	/**
	 * 加载部门树
	 * 
	 * @param deptTreeMap
	 * @return
	 */
	public List<DeptTree> loadDeptTree(HashMap<Integer, DeptTree> deptTreeMap) {
		// Clears the caller's map, then loads every top-level department (parentid 0, across all
		// companies and regardless of is_show) and builds each subtree; the map ends up holding
		// every reached node by deptid for fast lookup, for example by loadDeptUserCount.
		deptTreeMap.clear();
		List<DeptTree> deptTrees = new ArrayList<DeptTree>();
		SQLiteDatabase db = helper
				.getReadableDatabase("DB_PASSWORD");
		String selectSql = "select deptid,deptname from im_dept where parentid=0 ";
		Cursor cursor = db.rawQuery(selectSql, null);
		while (cursor.moveToNext()) {
			int deptid = cursor.getInt(0);
			String deptname = cursor.getString(1);
			DeptTree dTree = new DeptTree(null, deptid, deptname);
			deptTreeMap.put(deptid, dTree);
			deptTrees.add(dTree);
		}
		// Children are loaded only after all roots have been read, so the root cursor is only
		// closed after the whole tree is built.
		for (DeptTree deptTree : deptTrees) {
			loadDeptChildren(deptTree, deptTreeMap);
		}
		cursor.close();
		return deptTrees;
	}

	/**
	 * Depth-first walk: it adds all direct children to the node and the map, closes the cursor,
	 * and then recurses into each child, one query per node; it depends on parentid chains
	 * reaching an end, since there is no visited set.
	 */
	private void loadDeptChildren(DeptTree deptTree,
			HashMap<Integer, DeptTree> deptTreeMap) {
		SQLiteDatabase db = helper
				.getReadableDatabase("DB_PASSWORD");
		String selectSql = "select deptid,deptname from im_dept where parentid=?";
		Cursor cursor = db.rawQuery(selectSql, new String[] { String
				.valueOf(deptTree.getDeptid()) });
		while (cursor.moveToNext()) {
			int ddeptid = cursor.getInt(0);
			String deptname = cursor.getString(1);
			DeptTree dTree = new DeptTree(deptTree, ddeptid, deptname);
			deptTreeMap.put(ddeptid, dTree);
			deptTree.getChildren().add(dTree);
		}
		cursor.close();
		for (DeptTree childDeptTree : deptTree.getChildren()) {
			loadDeptChildren(childDeptTree, deptTreeMap);
		}
	}

	/**
	 * 加载部门树中部门人数信息
	 * 
	 * @param deptTreeMap
	 */
	public void loadDeptUserCount(HashMap<Integer, DeptTree> deptTreeMap) {
		// Resets every node's count to 0 first, so a department that the grouped query does not
		// return shows 0 instead of an earlier value.
		for (Iterator<Integer> iterator = deptTreeMap.keySet().iterator(); iterator
				.hasNext();) {
			deptTreeMap.get(iterator.next()).setTotalofuser(0);
		}
		SQLiteDatabase db = helper
				.getReadableDatabase("DB_PASSWORD");
		// Counts direct members only, grouped by deptid, and leaves out users with hide_type 1 (a
		// NULL hide_type also fails !=); for example, a department with members of hide types 0, 0
		// and 1 gets a total of 2, and sub-department members are not added in.
		String selectSql = "select count(*) total,deptid from im_dept_user a,im_user b where a.user_id=b.user_id and b.hide_type !=1 group by deptid";
		Cursor cursor = db.rawQuery(selectSql, null);
		while (cursor.moveToNext()) {
			int deptid = cursor.getInt(1);

			int total = cursor.getInt(0);
			// Rows for departments that loadDeptTree did not reach are ignored.
			if (deptTreeMap.containsKey(deptid)) {
				deptTreeMap.get(deptid).setTotalofuser(total);
			}
		}
		cursor.close();
	}

	/**
	 * 查找部门
	 * 
	 * @param deptid
	 * @return
	 */
	public DeptInfo getDept(int deptid) {
		// Returns null when the id is unknown; tel (position 4) is not copied, unlike getDepts.
		DeptInfo dept = null;
		SQLiteDatabase db = helper
				.getReadableDatabase("DB_PASSWORD");
		Cursor cursor = db.query("im_dept", deptSelection, "deptid=?",
				new String[] { String.valueOf(deptid) }, null, null,
				"sequence ASC,deptid ASC");
		if (cursor.moveToNext()) {
			dept = new DeptInfo();
			int _deptid = cursor.getInt(1);
			String deptname = cursor.getString(2);
			int parentid = cursor.getInt(3);
			String deptname_en = cursor.getString(5);
			dept.setDeptid(_deptid);
			dept.setDeptname(deptname);
			dept.setParentid(parentid);
			dept.setDeptname_en(deptname_en);
		}
		cursor.close();
		return dept;
	}

	/**
	 * 获取父部门
	 * 
	 * @param deptid
	 * @return
	 */
	public int getParentDeptId(int deptid) {
		// Returns 0 both for a top-level department and for an unknown id, so callers cannot tell
		// those two cases apart.
		int parentid = 0;
		SQLiteDatabase db = helper
				.getReadableDatabase("DB_PASSWORD");
		final String selectSql = "select parentid from im_dept where deptid=?";
		Cursor cursor = db.rawQuery(selectSql,
				new String[] { String.valueOf(deptid) });
		if (cursor.moveToNext()) {
			parentid = cursor.getInt(0);
		}
		cursor.close();
		return parentid;
	}

	/**
	 * 查找是否有子部门
	 * 
	 * @param parentid
	 * @return
	 */
	public boolean isContainsKeyChildren(int parentid) {
		// Counts every child row, whatever its is_show or company, so it can return true for a
		// parent whose children getDepts hides.
		SQLiteDatabase db = helper
				.getReadableDatabase("DB_PASSWORD");
		final String selectSql = "select * from im_dept"
				+ " where parentid=? ";
		Cursor cursor = db.rawQuery(selectSql,
				new String[] { String.valueOf(parentid) });
		int count = cursor.getCount();
		cursor.close();
		return (count > 0);
	}

	/**
	 * 获取部门全名
	 * 
	 * @param deptid
	 * @return
	 */
	public String getDeptFullName(int deptid) {
		// Builds the root-first path by recursing through parents until parentid 0; for example,
		// dept 12 "Sales" under 3 "HQ" (parent 0) gives "HQ/Sales". If a parent id has no row, the
		// recursion returns "" and the result starts with a slash, such as "/Sales".
		String path = "";
		DeptInfo dept = getDept(deptid);
		if (dept != null) {
			path = dept.getDeptname();
			if (dept.getParentid() != 0) {
				path = getDeptFullName(dept.getParentid()) + "/" + path;
			}
		}
		return path;
	}

	/**
	 * 获取部门短名
	 * 
	 * @param deptid
	 * @return
	 */
	public String getDeptShortName(int deptid) {
		String path = "";
		DeptInfo dept = getDept(deptid);
		if (dept != null) {
			path = dept.getDeptname();
		}
		return path;
	}

	/**
	 * 获取部门全名英文
	 * 
	 * @param deptid
	 * @return
	 */
	public String getDeptFullNameEn(int deptid) {
		// Same root-first walk, but each level falls back to its Chinese name on its own, so a
		// path can mix languages, e.g. "HQ/销售" when only HQ has an English name.
		String path = "";
		DeptInfo dept = getDept(deptid);
		if (dept != null) {
			path = dept.getDeptname_en();
			// 没有英文名时使用中文名
			if (path == null || path.length() == 0) {
				path = dept.getDeptname();
			}
			if (dept.getParentid() != 0) {
				path = getDeptFullNameEn(dept.getParentid()) + "/" + path;
			}
		}
		return path;
	}

	/**
	 * 获取部门短名英文
	 * 
	 * @param deptid
	 * @return
	 */
	public String getDeptShortNameEn(int deptid) {
		// Single-level version of the English name with the same fallback to the Chinese name; ""
		// for an unknown id.
		String path = "";
		DeptInfo dept = getDept(deptid);
		if (dept != null) {
			path = dept.getDeptname_en();
			if (path == null || path.length() == 0) {
				path = dept.getDeptname();
			}
		}
		return path;
	}

	/**
	 * 获取部门全名（由本部门到上级部门）
	 * 
	 * @param deptid
	 * @return
	 */
	public String getDeptReverseFullName(int deptid) {
		// Leaf-first path: dept 12 "Sales" under 3 "HQ" gives "Sales/HQ".
		String path = "";
		DeptInfo dept = getDept(deptid);
		if (dept != null) {
			path = dept.getDeptname();
			if (dept.getParentid() != 0) {
				path = path + "/" + getDeptReverseFullName(dept.getParentid());
			}
		}
		return path;
	}

	/**
	 * 保存部门信息
	 * 
	 * @param depts
	 */
	public void saveDept(ArrayList<DeptInfo> depts, int companyid) {

		// Applies a department change list in one transaction: edit type 3 deletes by id and any
		// other type replaces the row; is_show is not in the column list, so a replaced row gets
		// that column's default value.
		SQLiteDatabase db = helper
				.getWritableDatabase("DB_PASSWORD");
				db.beginTransaction();
				// One array is reused for every row; all seven slots are overwritten before each
				// execSQL, so nothing carries over from the previous department.
				Object[] parames = { null, null, null, null, null, null,
						null };
				for (DeptInfo dept : depts) {
					int edittype = dept.getEdittype();
					if (edittype == 3) {
						db.execSQL(String.format(
								"delete from im_dept where deptid=%d", dept.getDeptid()));
					} else {
						parames[0] = dept.getDeptid();
						parames[1] = dept.getDeptname();
						parames[2] = dept.getParentid();
						parames[3] = companyid;
						parames[4] = dept.getSequence();
						parames[5] = dept.getDeptphone();			
						parames[6] = dept.getDeptname_en();
						db.execSQL("replace into im_dept(deptid,deptname,parentid,enterpriseid,sequence,tel,deptname_en)"
								+ " values(?,?,?,?,?,?,?)", parames);
					}
				}
				
				db.setTransactionSuccessful();
				db.endTransaction();
	}

	/**
	 * 获取员工所在的部门id
	 * 
	 * @param userid
	 * @return deptid
	 */
	public int getDeptId(int userid) {
		// Returns the first membership row only; a user in several departments gets whichever one
		// SQLite returns first, and 0 when there is none.
		int deptid = 0;
		final String sql = "select deptid from im_dept_user where user_id=?";
		SQLiteDatabase db = helper
				.getReadableDatabase("DB_PASSWORD");
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(userid) });
		if (cursor.moveToNext()) {
			deptid = cursor.getInt(0);
		}
		cursor.close();
		return deptid;
	}

	/**
	 * 获取员工所有所在的部门
	 * 
	 * @param userid
	 * @return 部门id数组
	 */
	public int[] getUserDept(int userid) {
		// The array is sized from getCount before iterating, so every deptid fits; a user with no
		// memberships gets an empty array.
		String sql = "select deptid from im_dept_user where user_id=?";
		SQLiteDatabase db = helper
				.getReadableDatabase("DB_PASSWORD");
		Cursor cursor = db.rawQuery(sql, 
				new String[] {String.valueOf(userid) });
		int[] deptids = new int[cursor.getCount()];
		int i = 0;
		while (cursor.moveToNext()) {
			deptids[i++]= (cursor.getInt(0));
		}
		cursor.close();
		return deptids;
	}
	
	

	/**
	 * 获取员工所有所在的部门,不包含员工部门隐藏的
	 * 
	 * @param userid
	 * @return 部门id数组
	 */
	public int[] getUserDeptNoHide(int userid) {
		// Joins with im_user so the result is empty when the user is hidden (hide_type 1) or has
		// no im_user row.
		String sql = "select deptid from im_dept_user a,im_user b where a.user_id=? and a.user_id=b.user_id and b.hide_type != 1";
		SQLiteDatabase db = helper
				.getReadableDatabase("DB_PASSWORD");
		Cursor cursor = db.rawQuery(sql, 
				new String[] { String.valueOf(userid)});
		int[] deptids = new int[cursor.getCount()];
		int i = 0;
		while (cursor.moveToNext()) {
			deptids[i++]=(cursor.getInt(0));
		}
		cursor.close();
		return deptids;
	}

	/**
	 * 获取部门及其所有子部门下的人员id
	 * 
	 * @param deptid
	 * @param userid
	 */
	public void getDeptUserId(int deptid, HashSet<Integer> userid) {
		// Collects the user ids of the department and, recursively, of all its sub-departments
		// into the caller's set, so a user in several departments of the subtree appears once;
		// hidden users and is_show are not filtered.
		String userSelect = "select user_id from im_dept_user where deptid=?";
		SQLiteDatabase db = helper
				.getReadableDatabase("DB_PASSWORD");
		Cursor cursor = db
				.rawQuery(userSelect, new String[] { String.valueOf(deptid) });
		while (cursor.moveToNext()) {
			userid.add(cursor.getInt(0));
		}
		cursor.close();

		String deptSelect = "select deptid from im_dept where parentid=?";
		cursor = db
				.rawQuery(deptSelect, new String[] { String.valueOf(deptid) });
		// Child ids are copied into an array and the cursor is closed before recursing, so no
		// cursor stays open while deeper levels run.
		int[] childdepts = new int[cursor.getCount()];
		int i = 0;
		while (cursor.moveToNext()) {
			childdepts[i++] = cursor.getInt(0);
		}
		cursor.close();
		for (int j = 0; j < childdepts.length; j++) {
			getDeptUserId(childdepts[j], userid);
		}
	}

	/**
	 * 按部门查找员工
	 * 
	 * @param delement
	 * @param lev
	 * @return
	 */
	public ArrayList<DeptElement> getEmployeesByDept(DeptElement delement,
			int lev){
		// Returns the visible members of one department as employee elements (type 1) at level lev
		// under delement, ordered by rank descending and then user code; users for which
		// ChatDAO.getQuitPerson returns true are skipped.
		ArrayList<DeptElement> employees = new ArrayList<DeptElement>();
		SQLiteDatabase db = helper
				.getReadableDatabase("DB_PASSWORD");

		// 对员工排序和隐藏类型
		final String selectSql = "select a.user_id,a.username,a.sex,a.sign,a.hide_type,a.username_en," +
				"a.usercode"
				+ " from im_user as a,im_dept_user as b where a.user_id = b.user_id and b.deptid = ? " +
						"and hide_type <> 1 order by rank_id desc, a.usercode";
		Cursor cursor = db.rawQuery(selectSql,
				new String[] { delement.getId() + "" });
		int lang = ECloudApp.i().GetCurrnetLang();
		while (cursor.moveToNext()) {
			DeptElement itemelement;
			int userid = cursor.getInt(0);
			if (ChatDAO.getInstance().getQuitPerson(userid)){
				continue;
			}
			String name = cursor.getString(1);
			int sex = cursor.getInt(2);
			String sign = cursor.getString(3);
			int hidetype = cursor.getInt(4);
			String name_en = cursor.getString(5);
			String usercode = cursor.getString(6);
			// Language 0 shows the Chinese name; any other code shows the English name, or the
			// user code when it is empty.
			if (lang == 0){
				itemelement = new DeptElement(userid, name,
						1, lev,  delement);
			}else {
			    if (name_en != null && name_en.length() > 0){
			    	itemelement = new DeptElement(userid, name_en, 
							1, lev, delement);
			    } else {
			    	itemelement = new DeptElement(userid, usercode, 
							1, lev, delement);
			    }
			}
			itemelement.setSex(sex);
			itemelement.setElementRemark(sign);
			itemelement.setHideType(hidetype);
			employees.add(itemelement);
		}	
		cursor.close();

		return employees;
	}
	
	
	/**
	 * 按我的常用联系人查找员工
	 * @param owner
	 * @return
	 */
	public ArrayList<DeptElement> getEmployeesByFavorite(int owner) {
		// Merges the owner's favorites with the default favorites stored under ownerid 0; a user
		// in both lists comes back from the join twice, so the inner loop keeps only the first
		// element per id (for example, user 7 saved by owner 5 and by default appears once).
		ArrayList<DeptElement> employees = new ArrayList<DeptElement>();
		SQLiteDatabase db = helper
				.getReadableDatabase("DB_PASSWORD");
		final String selectSql = "select a.user_id,username,sex,sign,hide_type,username_en,usercode,pinyin from im_user a,im_favorite b " +
				"where a.user_id=b.user_id and (b.ownerid="+owner+" or b.ownerid=0)";
		Cursor cursor = db.rawQuery(selectSql, null);
		int lang = ECloudApp.i().GetCurrnetLang();
		while (cursor.moveToNext()) {
			DeptElement itemelement;
			int userid = cursor.getInt(0);
			// The row with this user id is always excluded from the favorites list.
			if(userid==490000){
				continue;
			}
			String name = cursor.getString(1);
			int sex = cursor.getInt(2);
			String sign = cursor.getString(3);
			int hidetype = cursor.getInt(4);
			String name_en = cursor.getString(5);
			String usercode = cursor.getString(6);
			String pinyin = cursor.getString(7);
			if (lang == 0){
				itemelement = new DeptElement(userid, name,
						1, 0,  null);
			}else {
			    if (name_en != null && name_en.length() > 0){
			    	itemelement = new DeptElement(userid, name_en, 
							1, 0, null);
			    } else {
			    	itemelement = new DeptElement(userid, usercode, 
							1, 0, null);
			    }
			}
			itemelement.setUsercode(usercode);
			itemelement.setPinyin(pinyin);
			
			itemelement.setSex(sex);
			itemelement.setElementRemark(sign);
			itemelement.setHideType(hidetype);	
			boolean isExist = false;
			// Linear duplicate check against elements already added; the cost grows with the
			// square of the list size.
			if(employees.size()>0){
				for(DeptElement emp : employees){
					if(emp.getId() == itemelement.getId()){
						isExist = true;
						break;
					}
				}
			}
			if(!isExist){
				employees.add(itemelement);
			}
		}	
		cursor.close();
		return employees;
	}
	
	/**
	 * 按常用组查找部门
	 * @param owner
	 * @return
	 */
	public ArrayList<DeptElement> getFavoriteDept(int owner) {
		// Returns the owner's favorite departments as elements of type 0 at level 1; in English
		// mode an empty English name falls back to the Chinese department name, not to a code.
		ArrayList<DeptElement> employees = new ArrayList<DeptElement>();
		SQLiteDatabase db = helper
				.getReadableDatabase("DB_PASSWORD");
		final String selectSql = "select a.dept_id,deptname,deptname_en from im_favorite_dept a,im_dept b " +
				"where a.dept_id=b.deptid " +
				"and a.ownerid="+owner;
		Cursor cursor = db.rawQuery(selectSql, null);
		int lang = ECloudApp.i().GetCurrnetLang();
		while (cursor.moveToNext()) {
			DeptElement delement;
			int deptid = cursor.getInt(0);
			String deptname = cursor.getString(1);
			String deptname_en = cursor.getString(2);
			if (lang == 0){
				delement = new DeptElement(deptid, deptname,
						0, 1,  null);
			}else {
			    if (deptname_en != null && deptname_en.length() > 0){
			    	delement = new DeptElement(deptid, deptname_en, 
			    			0, 1, null);
			    } else {
			    	delement  = new DeptElement(deptid, deptname, 
			    			0, 1, null);
			    }
			}
			employees.add(delement);
		}	
		cursor.close();
		return employees;
	}
	

	/**
	 * 按部门查找员工，已存在的联系人不可选
	 * 
	 * @param delement
	 * @param lev
	 * @param existContacts
	 * @return
	 */
	public ArrayList<DeptElement> getEmployeesByDept(DeptElement delement,
			int lev, HashMap<Integer, String> existContacts) {
		// Variant for picking contacts: the same query and ordering, but members already in
		// existContacts are marked not selectable; unlike the two-argument version, it does not
		// skip users that getQuitPerson reports and does not set the hide type.
		ArrayList<DeptElement> employees = new ArrayList<DeptElement>();
		SQLiteDatabase db = helper
				.getReadableDatabase("DB_PASSWORD");

		// 对员工排序
		final String selectSql = "select a.user_id,a.username,a.sex,a.sign,a.username_en,a.usercode from im_user as a,im_dept_user as b where a.user_id = b.user_id and b.deptid = ? and hide_type <> 1 order by rank_id desc, a.usercode";
		Cursor cursor = db.rawQuery(selectSql,
				new String[] { delement.getId() + "" });
		int lang = ECloudApp.i().GetCurrnetLang();
		while (cursor.moveToNext()) {
			DeptElement itemelement;
			int userid = cursor.getInt(0);
			String name = cursor.getString(1);
			int sex = cursor.getInt(2);
			String sign = cursor.getString(3);
			String name_en = cursor.getString(4);
			String usercode = cursor.getString(5); 
			if (lang == 0){
				itemelement = new DeptElement(userid, name,
						1, lev,  delement);
			}else {
			    if (name_en != null && name_en.length() > 0){
			    	itemelement = new DeptElement(userid, name_en, 
							1, lev, delement);
			    } else {
			    	itemelement = new DeptElement(userid, usercode, 
							1, lev, delement);
			    }
			}
			itemelement.setSex(sex);
			if (existContacts.containsKey(userid)){
				itemelement.setCheckEnable(false);
			}
			itemelement.setElementRemark(sign);
			employees.add(itemelement);
		}
		cursor.close();

		return employees;
	}
	
	/**
	 * Returns null when the id is unknown; otherwise the name follows the language rule, with the
	 * user code when the English name is empty, and the last constructor argument is fixed at 0.
	 */
	public UserShortInfo getUserShortInfo(int userid){	
		UserShortInfo userShortInfo = null;
		SQLiteDatabase db = helper
				.getReadableDatabase("DB_PASSWORD");
		
		final String selectSql = "select a.user_id,a.username,a.sex,a.username_en,a.usercode from im_user a " +
				"where a.user_id = ?";
		Cursor cursor = db.rawQuery(selectSql, new String[] {String.valueOf(userid)});
		if (cursor.moveToNext()) {
			String name;
			if (ECloudApp.i().GetCurrnetLang() == 0) {
				name = cursor.getString(1);
			} else {
				String name_en = cursor.getString(3);
				if (name_en != null && name_en.length() > 0) {
					name = name_en;
				} else {
					name = cursor.getString(4);
				}
			}
			int sex = cursor.getInt(2);
			userShortInfo = new UserShortInfo(userid, name, sex, 0);
		}
		cursor.close();
		return userShortInfo;
	}

	/**
	 * Same as the id lookup but keyed by user code, with the id taken from the row; null when no
	 * user has that code.
	 */
	public UserShortInfo getUserShortInfo(String usercode) {
		UserShortInfo userShortInfo = null;
		SQLiteDatabase db = helper.getReadableDatabase("DB_PASSWORD");
		
		final String selectSql = "select a.user_id,a.username,a.sex,username_en,usercode from im_user a " +
				"where a.usercode = ?";
		Cursor cursor = db.rawQuery(selectSql, new String[] { usercode });
		if (cursor.moveToNext()) {
			String name;
			int id = cursor.getInt(0);
			if (ECloudApp.i().GetCurrnetLang() == 0) {
				name = cursor.getString(1);
			} else {
				String name_en = cursor.getString(3);
				if (name_en != null && name_en.length() > 0) {
					name = name_en;
				} else {
					name = cursor.getString(4);
				}
			}
			int sex = cursor.getInt(2);
			userShortInfo = new UserShortInfo(id, name, sex, 0);
		}
		cursor.close();
		return userShortInfo;
	}
	
	/**
	 * 查找部门内员工ID，姓名，性别
	 * @param deptid 部门ID
	 * @return
	 */
	public ArrayList<UserShortInfo> getUserInfoByDept(int deptid){
		// Lists every member of a single department with the Chinese name only; it does not filter
		// hidden users and does not descend into sub-departments.
		ArrayList<UserShortInfo> userList = new ArrayList<UserShortInfo>();
		SQLiteDatabase db = helper
				.getReadableDatabase("DB_PASSWORD");
		
		final String selectSql = "select a.user_id,username,sex from im_user a,im_dept_user b " +
				"where a.user_id = b.user_id and deptid=?";
		Cursor cursor = db.rawQuery(selectSql, new String[] {String.valueOf(deptid)});
		
		while (cursor.moveToNext()) {
			int userid = cursor.getInt(0);
			String name = cursor.getString(1);
			int sex = cursor.getInt(2);
			UserShortInfo userShortInfo = new UserShortInfo(userid, name, sex, 0);
			userList.add(userShortInfo);
		}
		cursor.close();
		return userList;
	}

	/**
	 * 查找员工
	 * 
	 * @param userid
	 * @return
	 */
	public Employee getEmployee(int userid) {
		// Starts from defaults so that an Employee is returned even for an unknown id; hidetype
		// stays -1 only when no row was found, since a stored NULL reads as 0.
		String username = "";
		String username_en = "";
		String usercode = "";
		int sex = 0;
		String tel = "";
		String phone = "";
		String email = "";
		String fax = "";
		String address = "";
		String album = "";
		String localalbum = "";
		int albumupdatetime = 0;
		String position = "";
		int initialize = 0;
		String deptname = "";
		String sign = "";
		String hometel = "";
		String emergtel = "";
		int hidetype = -1;
		
		SQLiteDatabase db = helper
				.getReadableDatabase("DB_PASSWORD");
		final String selectSql = "select username,usercode,sex,tel,phone,sign,email,"
				+ "album,localalbum,position,housetel,emergencytel," +
						"initialize,hide_type,seralbumupdatetime,username_en,fax,address from im_user where user_id=?";
		Cursor cursor = db.rawQuery(selectSql,
				new String[] { String.valueOf(userid) });
		// Field positions follow the select list; the album update time is taken from
		// seralbumupdatetime (the server time), not from the local albumupdatetime column.
		if (cursor.moveToFirst()) {
			username = cursor.getString(0);
			usercode = cursor.getString(1);
			sex = cursor.getInt(2);
			tel = cursor.getString(3);
			phone = cursor.getString(4);
			sign = cursor.getString(5);
			email = cursor.getString(6);
			album = cursor.getString(7);
			localalbum = cursor.getString(8);
			position = cursor.getString(9);
			hometel = cursor.getString(10);
			emergtel = cursor.getString(11);
			initialize = cursor.getInt(12);
			hidetype = cursor.getInt(13);
			albumupdatetime = cursor.getInt(14);
			username_en = cursor.getString(15);
			fax=cursor.getString(16);
			address=cursor.getString(17);
		}
		cursor.close();
		// Department text is every department of the user as a root-first full path, joined with
		// semicolons.
		deptname = getDeptByUerid(userid);

		Employee employee = new Employee();
		employee.setUserid(userid);
		employee.setUsername(username);
		employee.setUsernameEn(username_en);
		employee.setUsercode(usercode);
		employee.setEmail(email);
		employee.setFax(fax);
		employee.setAddress(address);
		employee.setTel(tel);
		employee.setPhone(phone);
		employee.setPosition(position);
		employee.setSex(sex);
		employee.setLocalalbum(localalbum);
		employee.setDeptname(deptname);
		employee.setInitialize(initialize);
		employee.setAlbum(album);
		employee.setAlbumUpdateTime(albumupdatetime);
		employee.setSign(sign);
		employee.setHometel(hometel);
		employee.setEmergencytel(emergtel);
		employee.setHideType(hidetype);
		return employee;
	}
	
	/**
	 * Lookup by user code; when no row matches, userid stays 0 and the department text is built
	 * for user 0.
	 */
	public Employee getEmployee(String userCode) {
		String username = "";
		String username_en = "";
		int userid = 0;
		int sex = 0;
		String tel = "";
		String phone = "";
		String email = "";
		String fax = "";
		String address = "";
		String album = "";
		String localalbum = "";
		int albumupdatetime = 0;
		String position = "";
		int initialize = 0;
		String sign = "";
		String hometel = "";
		String emergtel = "";
		int hidetype = -1;
		
		SQLiteDatabase db = helper
				.getReadableDatabase("DB_PASSWORD");
		final String selectSql = "select username,user_id,sex,tel,phone,sign,email,"
				+ "album,localalbum,position,housetel,emergencytel," +
						"initialize,hide_type,seralbumupdatetime,username_en,fax, address from im_user where usercode=?";
		Cursor cursor = db.rawQuery(selectSql,
				new String[] { userCode });
		if (cursor.moveToFirst()) {
			username = cursor.getString(0);
			userid = cursor.getInt(1);
			sex = cursor.getInt(2);
			tel = cursor.getString(3);
			phone = cursor.getString(4);
			sign = cursor.getString(5);
			email = cursor.getString(6);
			album = cursor.getString(7);
			localalbum = cursor.getString(8);
			position = cursor.getString(9);
			hometel = cursor.getString(10);
			emergtel = cursor.getString(11);
			initialize = cursor.getInt(12);
			hidetype = cursor.getInt(13);
			albumupdatetime = cursor.getInt(14);
			username_en = cursor.getString(15);
			fax =cursor.getString(16);
			address =cursor.getString(17);
		
		}
		cursor.close();
		String deptname = getDeptByUerid(userid);

		Employee employee = new Employee();
		employee.setUserid(userid);
		employee.setUsername(username);
		employee.setUsernameEn(username_en);
		employee.setUsercode(userCode);
		employee.setEmail(email);
		employee.setFax(fax);
		employee.setAddress(address);
		employee.setTel(tel);
		employee.setPhone(phone);
		employee.setPosition(position);
		employee.setSex(sex);
		employee.setLocalalbum(localalbum);
		employee.setDeptname(deptname);
		employee.setInitialize(initialize);
		employee.setAlbum(album);
		employee.setAlbumUpdateTime(albumupdatetime);
		employee.setSign(sign);
		employee.setHometel(hometel);
		employee.setEmergencytel(emergtel);
		employee.setHideType(hidetype);
		return employee;
	}
	
	/**
	 * Returns 0 when the code is unknown.
	 */
	public int getUserId(String usercode){
		int userId = 0;
		SQLiteDatabase db = helper.getReadableDatabase("DB_PASSWORD");
		final String selectSql = "select user_id from im_user where usercode=?";
		Cursor cursor = db.rawQuery(selectSql, new String[] { usercode });
		if (cursor.moveToFirst()) {
			userId = cursor.getInt(0);
		}
		cursor.close();
		Log.i("ln", "数据库查询用户id：" + userId);
		return userId;
	}

	/**
	 * Same as getEmployee(int) but the department text uses short names, and fax and address are
	 * not loaded.
	 */
	public Employee getEmployeeWithShortDept(int userid) {
		String username = "";
		String username_en = "";
		String usercode = "";
		int sex = 0;
		String tel = "";
		String phone = "";
		String email = "";
		String album = "";
		String localalbum = "";
		int albumupdatetime = 0;
		String position = "";
		int initialize = 0;
		String deptname = "";
		String sign = "";
		String hometel = "";
		String emergtel = "";
		int hidetype = -1;
		SQLiteDatabase db = helper
				.getReadableDatabase("DB_PASSWORD");
		
		final String selectSql = "select username,usercode,sex,tel,phone,sign,email,"
				+ "album,localalbum,position,housetel,emergencytel," +
						"initialize,hide_type,seralbumupdatetime,username_en from im_user where user_id=?";
		Cursor cursor = db.rawQuery(selectSql,
				new String[] { String.valueOf(userid) });
		if (cursor.moveToFirst()) {
			username = cursor.getString(0);
			usercode = cursor.getString(1);
			sex = cursor.getInt(2);
			tel = cursor.getString(3);
			phone = cursor.getString(4);
			sign = cursor.getString(5);
			email = cursor.getString(6);
			album = cursor.getString(7);
			localalbum = cursor.getString(8);
			position = cursor.getString(9);
			hometel = cursor.getString(10);
			emergtel = cursor.getString(11);
			initialize = cursor.getInt(12);
			hidetype = cursor.getInt(13);
			albumupdatetime = cursor.getInt(14);
			username_en = cursor.getString(15);
		}
		cursor.close();
		deptname = getShortDeptByUerid(userid);
		Employee employee = new Employee();
		employee.setUserid(userid);
		employee.setUsername(username);
		employee.setUsernameEn(username_en);
		employee.setUsercode(usercode);
		employee.setEmail(email);
		employee.setTel(tel);
		employee.setPhone(phone);
		employee.setPosition(position);
		employee.setSex(sex);
		employee.setLocalalbum(localalbum);
		employee.setDeptname(deptname);
		employee.setInitialize(initialize);
		employee.setAlbum(album);
		employee.setAlbumUpdateTime(albumupdatetime);
		employee.setSign(sign);
		employee.setHometel(hometel);
		employee.setEmergencytel(emergtel);
		employee.setHideType(hidetype);
		return employee;
	}

	/**
	 * 查找员工所在的部门
	 * 
	 * @param userid
	 * @return
	 */
	public String getDeptByUerid(int userid) {
		// Joins im_dept_user with im_dept so memberships pointing at deleted departments are
		// skipped; each name is added with a leading ";" and the first character is removed at the
		// end, so depts 3 and 12 give ";HQ;HQ/Sales" and then "HQ;HQ/Sales".
		String deptname = "";
		SQLiteDatabase db = helper
				.getReadableDatabase("DB_PASSWORD");
		final String selectSql = "select b.deptid from im_dept_user b, im_dept c"
				+ " where b.deptid = c.deptid and b.user_id=?";
		Cursor cursor = db.rawQuery(selectSql,
				new String[] { String.valueOf(userid) });
		int lang = ECloudApp.i().GetCurrnetLang();
		if (lang == 0) {
			while (cursor.moveToNext()) {
				int deptid = cursor.getInt(0);
				deptname = deptname + ";" + getDeptFullName(deptid);
			}
		} else {
			while (cursor.moveToNext()) {
				int deptid = cursor.getInt(0);
				// getDeptFullNameEn already falls back to Chinese names level by level, so this
				// check mostly guards the "" that an unknown id would return.
				if (getDeptFullNameEn(deptid) == null
						|| getDeptFullNameEn(deptid).length() <= 0) {
					deptname = deptname + ";" + getDeptFullName(deptid);
				} else
					deptname = deptname + ";" + getDeptFullNameEn(deptid);
			}
		}
		cursor.close();
		if (deptname.length() > 0)
			deptname = deptname.substring(1);
		return deptname;
	}

	/**
	 * 查找员工所在的部门
	 * 
	 * @param userid
	 * @return
	 */
	public String getShortDeptByUerid(int userid) {
		// Same join and ";" joining as getDeptByUerid, but each entry is only the department's own
		// name, e.g. "HQ;Sales".
		String deptname = "";
		SQLiteDatabase db = helper
				.getReadableDatabase("DB_PASSWORD");
		final String selectSql = "select b.deptid from im_dept_user b, im_dept c"
				+ " where b.deptid = c.deptid and b.user_id=?";
		Cursor cursor = db.rawQuery(selectSql,
				new String[] { String.valueOf(userid) });
		int lang = ECloudApp.i().GetCurrnetLang();
		if (lang == 0) {
			while (cursor.moveToNext()) {
				int deptid = cursor.getInt(0);
				deptname = deptname + ";" + getDeptShortName(deptid);
			}
		} else {
			while (cursor.moveToNext()) {
				int deptid = cursor.getInt(0);
				if (getDeptShortNameEn(deptid) == null
						|| getDeptShortNameEn(deptid).length() <= 0) {
					deptname = deptname + ";" + getDeptShortName(deptid);
				} else
					deptname = deptname + ";" + getDeptShortNameEn(deptid);
			}
		}
		cursor.close();
		if (deptname.length() > 0)
			deptname = deptname.substring(1);
		return deptname;
	}

	/**
	 * 查找员工信息
	 * 
	 * @param userid
	 * @return
	 */
	public Employee getEmployeeInfo(int userid) {
		// Reduced load without hide type or album time; the department text is always "".
		String username = "";
		String usercode = "";
		int sex = 0;
		String tel = "";
		String phone = "";
		String email = "";
		String album = "";
		String localalbum = "";
		String position = "";
		int initialize = 0;
		String deptname = "";
		String sign = "";
		String hometel = "";
		String emergtel = "";

		SQLiteDatabase db = helper
				.getReadableDatabase("DB_PASSWORD");

		final String selectSql = "select username,usercode,sex,tel,phone,sign,email,"
				+ "album,localalbum,position,housetel,emergencytel,initialize from im_user where user_id=?";
		Cursor cursor = db.rawQuery(selectSql,
				new String[] { String.valueOf(userid) });
		if (cursor.moveToFirst()) {
			username = cursor.getString(0);
			usercode = cursor.getString(1);
			sex = cursor.getInt(2);
			tel = cursor.getString(3);
			phone = cursor.getString(4);
			sign = cursor.getString(5);
			email = cursor.getString(6);
			album = cursor.getString(7);
			localalbum = cursor.getString(8);
			position = cursor.getString(9);
			hometel = cursor.getString(10);
			emergtel = cursor.getString(11);
			initialize = cursor.getInt(12);

		}
		cursor.close();
		deptname = "";

		Employee employee = new Employee();
		employee.setUserid(userid);
		employee.setUsername(username);
		employee.setUsercode(usercode);
		employee.setEmail(email);
		employee.setTel(tel);
		employee.setPhone(phone);
		employee.setPosition(position);
		employee.setSex(sex);
		employee.setLocalalbum(localalbum);
		employee.setDeptname(deptname);
		employee.setInitialize(initialize);
		employee.setAlbum(album);
		employee.setSign(sign);
		employee.setHometel(hometel);
		employee.setEmergencytel(emergtel);
		return employee;
	}

	/**
	 * 查找员工姓名
	 * 
	 * @param userid
	 * @return
	 */
	public String getEmployeeName(int userid) {
		// Any exception while opening or querying is swallowed and "" is returned, so callers
		// cannot tell a failure from a missing user.
		String username = "";
		try {

			SQLiteDatabase db = helper
					.getReadableDatabase("DB_PASSWORD");
			final String selectSql = "select username," + "username_en,usercode from im_user where user_id=?";
			Cursor cursor = db.rawQuery(selectSql,
					new String[] { String.valueOf(userid) });
			int lang = ECloudApp.i().GetCurrnetLang();
			if (cursor.moveToFirst()) {
				if (lang == 0) {
					username = cursor.getString(0);
				} else {
					// In English mode a name of length 0 or 1 counts as absent here and the user
					// code is used instead; other methods in this class treat only an empty name
					// as absent.
					if (cursor.getString(1) == null
							|| cursor.getString(1).length() <= 1) {
						username = cursor.getString(2);
					} else
						username = cursor.getString(1);
				}

			}
			cursor.close();
		} catch (Exception e) {
		}
		return username;
	}

	/**
	 * 保存员工头像本地地址
	 * 
	 * @param album
	 * @param userid
	 * @param thumbnail
	 */
	public void saveEmployeeAlbum(String album, int userid, int thumbnail) {

		// Update only: when the user has no im_user row, nothing is written.
		SQLiteDatabase db = helper
				.getWritableDatabase("DB_PASSWORD");

		ContentValues values = new ContentValues();
		values.put("localalbum", album);
		values.put("thumbnail", thumbnail);
		db.update("im_user", values, "user_id=?",
				new String[] { String.valueOf(userid) });
	}
	
	/**
	 * 更新联系人头像
	 * @param localalbum
	 * @param album
	 * @param userid
	 * @param thumbnail
	 */
	public void updateContactAlbum(String localalbum, String album, int userid, int thumbnail){
		
		// Updates the local path, remote album and thumbnail flag together on an existing row; a
		// missing user is left alone.
		SQLiteDatabase db = helper.getWritableDatabase("DB_PASSWORD");
		ContentValues values = new ContentValues();
		values.put("localalbum", localalbum);
		values.put("album", album);
		values.put("thumbnail", thumbnail);
		db.update("im_user", values, "user_id=?", new String[]{String.valueOf(userid)});
	}
	
	/**
	 * 更新人员信息
	 * @param type 8:签名 0:性别 5:手机 4:电话
	 * @param value
	 * @param userId
	 */
	public void updateContactInfo(int type, String value, int userId){
		// Only types 8, 0, 5 and 4 write a column; any other type does nothing.
		if(type == 8){
			ContentValues values = new ContentValues();
			values.put("sign", value);
			SQLiteDatabase db = helper.getWritableDatabase("DB_PASSWORD");
			db.update("im_user", values, "user_id=?", new String[]{String.valueOf(userId)});
		}else if(type == 0){
			ContentValues values = new ContentValues();
			// Integer.valueOf throws NumberFormatException when the value is not a decimal
			// integer, so a sex change needs a numeric string.
			values.put("sex", Integer.valueOf(value));
			SQLiteDatabase db = helper.getWritableDatabase("DB_PASSWORD");
			db.update("im_user", values, "user_id=?", new String[]{String.valueOf(userId)});
		}else if(type == 5){
			ContentValues values = new ContentValues();
			values.put("phone", value);
			SQLiteDatabase db = helper.getWritableDatabase("DB_PASSWORD");
			db.update("im_user", values, "user_id=?", new String[]{String.valueOf(userId)});
		}else if(type == 4){
			ContentValues values = new ContentValues();
			values.put("tel", value);
			SQLiteDatabase db = helper.getWritableDatabase("DB_PASSWORD");
			db.update("im_user", values, "user_id=?", new String[]{String.valueOf(userId)});
		}
	}

	/**
	 * 获取nalbum时间
	 * 
	 * @param userid
	 */
	public int getAlbumUpdateTime(int userid) {
		// Returns the locally saved avatar time, 0 when the user has no row; the name is read only
		// for the log line.
		int localtime = 0;
		SQLiteDatabase db = helper
				.getReadableDatabase("DB_PASSWORD");
		String sql = "select username, albumupdatetime from im_user where user_id=?";
		Cursor cursor = db.rawQuery(sql,
				new String[] { String.valueOf(userid) });
		if (cursor.moveToFirst()) {
			localtime = cursor.getInt(1);
			String uname = cursor.getString(0);
			Log.i("OrganizationDAO", "用户" + uname + "的本地头像时间戳"
					+ localtime);
		}
		cursor.close();
		return localtime;
	}
	
	/**
	 * 获取初始化albumtime
	 */
	public int getSerAlbumUpdateTime(int userid) {
		// Server-side counterpart of getAlbumUpdateTime, read from seralbumupdatetime; 0 when the
		// user has no row.
		int serveralbumtime = 0;
		SQLiteDatabase db = helper.getReadableDatabase("DB_PASSWORD");
		String sql = "select username, seralbumupdatetime from im_user where user_id=?";
		Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userid)});
		if(cursor.moveToFirst()){
			serveralbumtime = cursor.getInt(1);
			String uname = cursor.getString(0);
			Log.i("OrganizationDAO", "用户" + uname + "的服务器头像时间戳" + serveralbumtime);
		}
		cursor.close();
		return serveralbumtime;
	}

	/**
	 * 更新nalbum
	 * 
	 * @param userid
	 * @param time
	 */
	public void saveAlbumUpdateTime(int userid, int time) {

		// Stores the local avatar time, and only when a row was actually updated notifies
		// observers of the album content URI so that views can reload avatars.
		SQLiteDatabase db = helper
				.getWritableDatabase("DB_PASSWORD");
		ContentValues values = new ContentValues();
		values.put("albumupdatetime", time);
		int row = db.update("im_user", values, "user_id=?",
				new String[] { String.valueOf(userid) });
		if (row > 0) {
			Log.i("OrganizationDAO",
					"成功保存本地时间戳" + time);
			mContext.getContentResolver().notifyChange(Contact.Contacts.CONTENT_URI_ALBUM, null);
		} else {
			Log.i("OrganizationDAO",
					"保存本地时间戳失败" + time);
		}
	}
	
	/**
	 * 保存服务器端用户头像存储本地时间戳
	 */
	public void saveSerAlbumUpdateTime(int userid, int time) {
		// Stores the server avatar time; unlike saveAlbumUpdateTime it sends no change
		// notification.
		SQLiteDatabase db = helper.getWritableDatabase("DB_PASSWORD");
		ContentValues values = new ContentValues();
		values.put("seralbumupdatetime", time);
		int row = db.update("im_user", values, "user_id=?", new String[] { String.valueOf(userid) });
		if (row > 0) {
			Log.i("OrganizationDAO", "成功保存服务器时间戳" + time);
		} else {
			Log.i("OrganizationDAO", "保存服务器时间戳失败" + time);
		}
	}

	/**
	 * Takes the user id as a string for the bound argument; returns "" for a missing row and null
	 * when the column is NULL.
	 */
	public String getUserLocalAlbum(String userid) {
		String localalbum = "";
		SQLiteDatabase db = helper
				.getReadableDatabase("DB_PASSWORD");
		final String sql = "select localalbum from im_user where user_id=?";
		Cursor cursor = db.rawQuery(sql, new String[] { userid });
		if (cursor.moveToFirst()) {
			localalbum = cursor.getString(0);
		}
		cursor.close();
		return localalbum;
	}

	/**
	 * Returns 0 when the user has no row.
	 */
	public int getUserAlbumThumbnail(int userid) {
		int thumbnail = 0;
		SQLiteDatabase db = helper
				.getReadableDatabase("DB_PASSWORD");
		final String sql = "select thumbnail from im_user where user_id=?";
		Cursor cursor = db.rawQuery(sql,
				new String[] { String.valueOf(userid) });
		if (cursor.moveToFirst()) {
			thumbnail = cursor.getInt(0);
		}
		cursor.close();
		return thumbnail;
	}

	/**
	 * Returns the remote album value; "" for a missing row.
	 */
	public String getUserRemoteAlbum(String userid) {
		String album = "";
		SQLiteDatabase db = helper
				.getReadableDatabase("DB_PASSWORD");
		final String sql = "select album from im_user where user_id=?";
		Cursor cursor = db.rawQuery(sql, new String[] { userid });
		if (cursor.moveToFirst()) {
			album = cursor.getString(0);
		}
		cursor.close();
		return album;
	}

	/**
	 * 更新员工信息
	 * 
	 * @param emp
	 */
	public void updateEmployee(Employee emp) {

		// Updates the existing im_user row or inserts a new one; pinyin, localalbum and hide_type
		// are not in either set, so an update keeps them and an insert leaves them at their column
		// defaults.
		SQLiteDatabase db = helper
				.getWritableDatabase("DB_PASSWORD");
		final String selectSql = "select  username from im_user where user_id="
				+ emp.getUserid();
		String oldusername = "";
		ContentValues values = null;
		Cursor cursor = db.rawQuery(selectSql, null);
		if (cursor.moveToFirst()) {
			oldusername = cursor.getString(0);
			values = new ContentValues();
			values.put("username", emp.getUsername());
			values.put("enterpriseid", emp.getEnterpriseid());
			values.put("email", emp.getEmail());
			values.put("usercode", emp.getUsercode());
			values.put("tel", emp.getTel());			
			values.put("phone", emp.getPhone());
			values.put("position", emp.getPosition());
			values.put("sign", emp.getSign());
			values.put("album", emp.getAlbum());
			// The employee's album time is stored as the server time; the local time column is
			// left for the avatar download path.
			values.put("seralbumupdatetime", emp.getAlbumUpdateTime());
			values.put("sex", emp.getSex());
			values.put("housetel", emp.getHometel());
			values.put("emergencytel", emp.getEmergencytel());
			values.put("initialize", emp.getInitialize());
			values.put("username_en", emp.getUsernameEn());
			values.put("fax", emp.getFax());
			values.put("address", emp.getAddress());
			db.update("im_user", values, "user_id=?",
					new String[] { String.valueOf(emp.getUserid()) });
		} else {

			values = new ContentValues();
			values.put("user_id", emp.getUserid());
			values.put("username", emp.getUsername());
			values.put("enterpriseid", emp.getEnterpriseid());
			values.put("email", emp.getEmail());
			values.put("usercode", emp.getUsercode());
			values.put("tel", emp.getTel());
			values.put("phone", emp.getPhone());
			values.put("position", emp.getPosition());
			values.put("sign", emp.getSign());
			values.put("album", emp.getAlbum());
			values.put("seralbumupdatetime", emp.getAlbumUpdateTime());
			values.put("sex", emp.getSex());
			values.put("housetel", emp.getHometel());
			values.put("emergencytel", emp.getEmergencytel());
			values.put("initialize", emp.getInitialize());
			values.put("username_en", emp.getUsernameEn());
			values.put("fax", emp.getFax());
			values.put("address", emp.getAddress());
			db.insert("im_user", null, values);
		}
		// Keeps the title of the one-to-one chat (chattype 0) with this user in step with the new
		// name; it runs after either branch and matches only when a chat with that chatid exists.
		String upateChatTitleSql="update im_chat set  subject=? where chattype=0 and chatid=?";
		db.execSQL(upateChatTitleSql,
	 			new String[]{String.valueOf(emp.getUsername()),String.valueOf(emp.getUserid())});
		cursor.close();
	}

	/**
	 * 保存员工信息
	 * 
	 * @param employees
	 */
	public void saveEmployees(List<UserShortInfo> employees, int companyid,
			int currentId, int updateChatNameTm, PinyinHelper ph) {

		// Applies a user change list in one transaction, branching per user: the logged-in user
		// only gets its pinyin refreshed; with updateChatNameTm above 0, type 3 removes the user
		// and their favorites and type 2 rewrites the row while keeping its stored details; every
		// other case writes the user with the basic columns.
		SQLiteDatabase db = helper
				.getWritableDatabase("DB_PASSWORD");
		db.beginTransaction();
		String sql = null;
		Object[] parames = { null, null, null, null, null };
		String pinyin = "";
		for (UserShortInfo employee : employees) {
			int edittype = employee.getUpdatetype();
			// The current user's other columns are never touched here, so their full profile from
			// saveLoginInfo survives a sync.
			if (currentId == employee.getUserid()) {
			    // PinyinHelper is created at most once per call, and only when a name actually has
			    // to be converted.
			    if (ph == null)
			    	ph = new PinyinHelper();
			    
			    // 对当前登录用户补充拼音字段
				pinyin = ph.getPinYin(employee.getUsername());
				db.execSQL("update im_user set pinyin=? where user_id=?",
						new Object[] {pinyin.toLowerCase(),employee.getUserid()});
				continue;
			} else if (edittype == 3 && updateChatNameTm > 0) {
				// 删除常用联系人中
				db.execSQL(String.format(
						"delete from im_favorite where user_id=%d",
						employee.getUserid()));
				// 删除员工信息表
				db.execSQL(String.format(
						"delete from im_user where user_id=%d",
						employee.getUserid()));
			} else if (edittype == 2 && updateChatNameTm > 0){
				// Type 2 reads the stored details first so that the rewrite below keeps usercode,
				// phones, album, localalbum and the other fields the change list does not carry.
				String query = "select usercode,tel,phone,email,sign," +
						"album,position,localalbum,housetel," +
						"emergencytel,username,pinyin from im_user where user_id=?";
				String usercode = "";
				String tel = "";
				String phone = "";
				String email = "";
				String sign = "";
				String album = "";
				String position = "";
				String localalbum = "";
				String housetel = "";
				String emergencytel = "";
				String username = "";
				boolean exists = false;
				Cursor cursor = db.rawQuery(query, new String[] { String
						.valueOf(employee.getUserid()) });
				if (cursor.moveToFirst()) {
					exists = true;
					usercode = cursor.getString(0);
					tel = cursor.getString(1);
					phone = cursor.getString(2);
					email = cursor.getString(3);
					sign = cursor.getString(4);
					album = cursor.getString(5);
					position = cursor.getString(6);
					localalbum = cursor.getString(7);
					housetel = cursor.getString(8);
					emergencytel = cursor.getString(9);
					username = cursor.getString(10);
					pinyin = cursor.isNull(11) ? "" : cursor.getString(11);
				}
				cursor.close();
				// Pinyin is recomputed only when the name changed; otherwise the stored pinyin
				// read above is reused.
				if (!username.equals(employee.getUsername())){
				    if (ph == null)
				    	ph = new PinyinHelper();
				    pinyin = ph.getPinYin(employee.getUsername());
				}
				sql = "replace into im_user(user_id,username,enterpriseid,sex,"
						+ "usercode,tel,phone,email,sign," +
								"album,position,localalbum,pinyin,housetel,emergencytel)"
						+ " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

				Object[] updateParames = new Object[15];
				updateParames[0] = employee.getUserid();
				updateParames[1] = employee.getUsername();
				updateParames[2] = companyid;
				updateParames[3] = employee.getSex();
				updateParames[4] = usercode;
				updateParames[5] = tel;
				updateParames[6] = phone;
				updateParames[7] = email;
				updateParames[8] = sign;
				updateParames[9] = album;
				updateParames[10] = position;
				updateParames[11] = localalbum;
				updateParames[12] = pinyin.toLowerCase();
				updateParames[13] = housetel;
				updateParames[14] = emergencytel;
				// The same 15-value array serves both statements: the REPLACE binds by position,
				// while the UPDATE uses numbered placeholders, so ?1 (the user id) can sit in the
				// WHERE clause at the end.
				if (exists) {
					sql = "update im_user set username=?2,enterpriseid=?3,sex=?4,"
							+ "usercode=?5,tel=?6,phone=?7,email=?8,sign=?9," +
									"album=?10,position=?11,localalbum=?12,pinyin=?13,housetel=?14,emergencytel=?15"
							+ " where user_id=?1";
				}
				db.execSQL(sql, updateParames);
			}else {
			    // Also reached by types 2 and 3 when updateChatNameTm is 0 or less; REPLACE with
			    // only five columns resets every other column of an existing row to its default.
			    if (ph == null)
			    	ph = new PinyinHelper();
			    pinyin = ph.getPinYin(employee.getUsername());
				sql = "replace into im_user(user_id,username,enterpriseid,sex,pinyin)"
						+ " values(?,?,?,?,?)";

				parames[0] = employee.getUserid();
				parames[1] = employee.getUsername();
				parames[2] = companyid;
				parames[3] = employee.getSex();
				parames[4] = pinyin.toLowerCase();
				db.execSQL(sql, parames);
			}
		}
	
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	
	/***
	 * 获取用户的性别
	 * 
	 * @param userId
	 * @return
	 */
	public int getUserSex(String userId) {
		// Takes the id as a string and returns 0 when no row matches.
		int sex = 0;

		String sql = "select sex from im_user i where 1=1 AND i.user_id=?";

		SQLiteDatabase db = helper.getReadableDatabase("DB_PASSWORD");

		Cursor cursor = db.rawQuery(sql, new String[] { userId });

		if (cursor.moveToFirst()) {
			sex = cursor.getInt(0);
		}

		cursor.close();

		return sex;
	}
	
	/**
	 * 更新im_user表中userCode为空的用户的usercode值
	 */
	public void updateUserCode(){
		// Fills empty or NULL user codes from the membership table; the scalar subquery yields one
		// code (the first one SQLite finds) when several exist and NULL when the user has no
		// membership.
		String sql = "update im_user "
				+ " set usercode = (select distinct usercode from im_dept_user where im_user.user_id = user_id)"
				+ " where usercode='' or usercode is null";
		SQLiteDatabase db = helper.getWritableDatabase("DB_PASSWORD");
		db.execSQL(sql);
	}

	/**
	 * 判断人员信息是否已经更新
	 * @param userid
	 * @return
	 */
	public boolean isUpdateUserInfo(int userid){
		// True only when the row exists and initialize is 0; saveLoginInfo writes 1 and
		// updateEmployees marks changed users with 2, so both of those read as false.
		String sql = "select initialize from im_user where user_id=?";
		SQLiteDatabase db = helper.getReadableDatabase("DB_PASSWORD");
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(userid) });
		boolean flag = false;
		if (cursor.moveToFirst()) {
			int initialize = cursor.getInt(0);
			Log.i("OrganizationDAO", "initialize=" + 
					initialize);
			if(initialize == 0){
				flag = true;
			}
			
		}
		cursor.close();
		return flag;
	}
	
	/**
	 * 批量获取联系人
	 * @param rankid
	 * @param workid
	 * @param regionid
	 * @return
	 */
	public ArrayList<UserShortInfo> searchContacts(String rankid, String workid, String regionid){
		// Builds a distinct list of members, optionally filtered by comma-separated rank, work and
		// region ids; each non-empty filter adds an IN clause with bound arguments, e.g. rankid
		// "3, 5" adds " and rank_id in(?,?)" with args "3" and "5". Names are always Chinese.
		ArrayList<UserShortInfo> list = new ArrayList<UserShortInfo>();
		String sql = "select distinct  b.user_id, username,sex from im_dept_user a,im_user b "
				+ " where a.user_id=b.user_id";
		List<String> args = new ArrayList<String>();
		if(!TextUtils.isEmpty(rankid)){
			sql += inClause("rank_id", rankid, args);
		}
		if(!TextUtils.isEmpty(workid)){
			sql += inClause("work_id", workid, args);
		}
		if(!TextUtils.isEmpty(regionid)){
			sql += inClause("region_id", regionid, args);
		}
		SQLiteDatabase db = helper.getReadableDatabase("DB_PASSWORD");
		Cursor cursor = db.rawQuery(sql, args.toArray(new String[args.size()]));
		while(cursor.moveToNext()){
			int usrerid = cursor.getInt(0);
			String username = cursor.getString(1);
			int gender = cursor.getInt(2);
			UserShortInfo userShortInfo = new UserShortInfo(usrerid, username, gender, 0);
			list.add(userShortInfo);
		}
		cursor.close();
		return list;
	}

	/**
	 * Appends one placeholder per non-blank, trimmed part and adds the part to args, keeping the
	 * placeholders and arguments in the same order; with input ",4,,7" it returns " and work_id
	 * in(?,?)" and adds "4" and "7". If every part is blank the list becomes "in()" and no
	 * argument is added.
	 */
	private static String inClause(String column, String ids, List<String> args) {
		StringBuilder sb = new StringBuilder(" and ").append(column).append(" in(");
		boolean first = true;
		for (String part : ids.split(",")) {
			String v = part.trim();
			if (v.length() == 0) {
				continue;
			}
			if (!first) {
				sb.append(',');
			}
			sb.append('?');
			args.add(v);
			first = false;
		}
		return sb.append(')').toString();
	}
	
	/**
	 * 先按前缀匹配查找人员，再按包含匹配补足，
	 * 去重后合并到结果列表
	 */
	public void searchmember(int keytype, String key, ArrayList<DeptElement> list){
		// Runs a prefix search capped at 100 results, then a "contained after the first character"
		// search capped at the remaining count, removes from the second list any ids the first
		// already has, and finally appends to list only ids it does not hold yet; for example, 30
		// prefix hits leave room for 70 more.
		ArrayList<DeptElement> tmpList = new ArrayList<DeptElement>();
		int count = 100;
		int nearcount = SearchMemberWithPrefix(keytype, key, tmpList, "", count);
		
		// pinyin like '_l%'
		ArrayList<DeptElement> tmpListSec = new ArrayList<DeptElement>();
		count = count - nearcount;
		SearchMemberWithPrefix(keytype, key, tmpListSec, "%_", count);
		
		int countFst = tmpList.size();
		int j, countSec = tmpListSec.size();
		// Needed because a value can match both patterns; pinyin "lili" matches both "li%" and
		// "%_li%".
		for(int i = 0; i < countSec; i++) {
			for (j = 0; j < countFst; j++) {
				if (tmpListSec.get(i).getId() == tmpList.get(j).getId()) {
					break;
				}
			}
			if (j >= countFst) {
				tmpList.add(tmpListSec.get(i));
			}
		}
		
		// 两次结果合并到结果对象
		countFst = tmpList.size();
		int count2 = list.size();
		// Entries already in the caller's list are kept and never duplicated, so repeated searches
		// can add to one result list.
		for (int i = 0; i < countFst; i++) {
			for (j = 0; j < count2; j++) {
				if (tmpList.get(i).getId() == list.get(j).getId()) {
					break;
				}
			}
			if (j >= count2) {
				list.add(tmpList.get(i));
			}
		}

	}
	
	/**
	 * Appends up to count matches for the key in the chosen field and returns how many were
	 * appended; it returns 0 without querying when count is 0 or less or keytype is not 1 to 4.
	 * The key is trimmed and lowercased, and any % or _ in it acts as a LIKE wildcard.
	 */
	public int SearchMemberWithPrefix(int keytype, String key, ArrayList<DeptElement> list, String prefix, int count) {
		int incount = 0;
		if (count <= 0)
			return incount;
		
		String[] whereAgr = { prefix + key.toLowerCase().trim() + "%" };

		String sql = "select user_id,username,sex,usercode,hide_type,username_en," +
				"usercode from im_user where 1=1 and hide_type<>1";

		// Type 1 matches the key against the user code or the pinyin, so two identical arguments
		// are bound.
		if (keytype == 1) { // 工号
			whereAgr = new String[] { prefix + key.toLowerCase().trim() + "%",
					// 工号支持拼音输入
					prefix + key.toLowerCase().trim() + "%" };
			sql += " and (usercode like ? or pinyin like ?)";
		} 
		else if (keytype == 2) { // 拼音
			sql += " and pinyin like ? ";
		}
		else if (keytype == 3) { // 中文名
			sql += " and username like ? ";
		}
		else if (keytype == 4) { // 英文名
			sql += " and username_en like ? ";
		} else{
			return 0;
		}
		sql += "  order by usercode";
		// The limit applies before quit users are skipped below, so the return value can be lower
		// than count even when more matches exist.
		sql += "  limit " + count;
		SQLiteDatabase db = helper.getReadableDatabase("DB_PASSWORD");
		Cursor cursor = db.rawQuery(sql, whereAgr);
		String name;
		int lang = ECloudApp.i().GetCurrnetLang();
		while (cursor.moveToNext()) {
			DeptElement itemelement;
			int userid = cursor.getInt(0);
			if (ChatDAO.getInstance().getQuitPerson(userid)){
				continue;
			}
			name = cursor.getString(1);
			int sex = cursor.getInt(2);
			int hidetype = cursor.getInt(4);
			String name_en = cursor.getString(5);
			String usercode = cursor.getString(6);
			// Any language code other than 0 shows the English name, or the user code when it is
			// empty.
			if (lang != 0){
				if (name_en != null && name_en.length() > 0){
					name = name_en;
			    } else {
			    	name = usercode;
			    }
			}
			itemelement = new DeptElement(userid, name,
					1, 0,  null);
			itemelement.setSex(sex);
			itemelement.setHideType(hidetype);
			list.add(itemelement);
			incount++;
		}	
		cursor.close();
		
		return incount;
	}
	
	/**
	 * Search organization by key
	 * @param key
	 * @param companyid
	 * @param list
	 */
	public void searchdept(String key, int companyid, ArrayList<DeptInfo> list){
		
		// Two-pass department search like searchmember but without a result cap: prefix matches go
		// straight into list, and matches found after the first character are appended only when
		// their deptid is not already there.
		SearchDeptWithPrefix(key, companyid, list, "");
		
	    ArrayList<DeptInfo> listpre = new ArrayList<DeptInfo>();
		SearchDeptWithPrefix(key, companyid, listpre, "%_");
		
		int count  = list.size();
		int count2 = listpre.size();
		int j;
		// Only the entries present before this loop are compared, which is enough because one
		// query returns each deptid once.
		for (int i = 0; i < count2; i++) {
			for (j = 0; j < count; j++) {
				if (listpre.get(i).getDeptid() == list.get(j).getDeptid()) {
					break;
				}
			}
			if (j >= count) {
				list.add(listpre.get(i));
			}
		}
	}
	
	/**
	 * The key is trimmed but not lowercased, and is_show is not checked, so hidden departments can
	 * be found; results are ordered by sequence and then parentid.
	 */
	public void SearchDeptWithPrefix(String key, int companyid, ArrayList<DeptInfo> list, String prefix) {
		
		String[] whereAgr = { prefix + key.trim() + "%" };
		
		String sql = "select deptid,deptname,parentid,tel from im_dept where deptname like ?" +
		        "  and  enterpriseid=" + companyid + " order by  sequence,parentid";
		
		SQLiteDatabase db = helper.getReadableDatabase("DB_PASSWORD");
		Cursor cursor = db.rawQuery(sql, whereAgr);
		while (cursor.moveToNext()) {
			int deptid = cursor.getInt(0);
			String deptname = cursor.getString(1);
			int parentid = cursor.getInt(2);
			String depttel = cursor.getString(3);
			DeptInfo dept = new DeptInfo();
			dept.setDeptid(deptid);
			dept.setDeptname(deptname);
			dept.setParentid(parentid);
			dept.setDeptphone(depttel);
			list.add(dept);
		}
		cursor.close();
	}
	/**
	 * 判断员工是否存在
	 * @param userId
	 * @return
	 */
	public boolean isExitUser(int userId){
		 
		// Counts the rows for the id, so any existing im_user row gives true.
		Cursor cursor = helper.getReadableDatabase("DB_PASSWORD")
				.rawQuery("select count(*) from im_user where user_id=?", 
						new String[]{String.valueOf(userId)});
		int count = 0;
		if(cursor.moveToFirst()){
			count = cursor.getInt(0);
		}
		cursor.close();
		
		return (count == 0 ? false : true);
	}
	
	/**
	 * 更新iti成员变更
	 * @param changeEmps
	 */
	public void updateEmployees(ArrayList<ChangeEmployee> changeEmps){

		// Applies member changes in one transaction: type 3 removes the user from all favorites
		// and marks the row with dimission 1 while keeping it; type 2 sets initialize to 2 for
		// every user except the logged-in one, so getNeedUpdateUser will list them; other types
		// are ignored.
		SQLiteDatabase db = helper.getWritableDatabase("DB_PASSWORD");
		db.beginTransaction();
		// One-element array reused for both statements; it holds the current user id before the
		// branch runs.
		Object[] parames = new Object[1];
		String sql1 = "delete from im_favorite where user_id=?";
		String sql2 = "update im_user set initialize = 2 where user_id =?";
		Iterator<ChangeEmployee> it = changeEmps.iterator();
		int currUserId = ECloudApp.i().getLoginInfo().getUserid();
		while(it.hasNext()){
			ChangeEmployee ce = it.next();
			parames[0] = ce.getUserid();
			if(ce.getUpdateType() == 3){
				DBLog.writeLoseMesage("4离职人员====>>>" + parames[0]);
				db.execSQL(sql1, parames);

				// 标记为离职
				ContentValues cv = new ContentValues();
				cv.put("dimission", 1);
				helper.getWritableDatabase("DB_PASSWORD")
				  .update("im_user", cv, "user_id = ? ",
						  new String[]{""+ce.getUserid()});
			}
			else if(ce.getUpdateType() == 2){
				
				if (ce.getUserid() != currUserId){
			           db.execSQL(sql2, parames);
				}
			}
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Appends the ids of users whose local avatar time is non-zero; the caller's list is not
	 * cleared first.
	 */
	public void loadAlbumList(ArrayList<Integer> albumlists){
		SQLiteDatabase db = helper.getReadableDatabase("DB_PASSWORD");
		Cursor cursor = db.rawQuery("select user_id from im_user where ALBUMUPDATETIME != 0", null);
		while(cursor.moveToNext()){
			albumlists.add(cursor.getInt(0));
		}
		cursor.close();
	}
	
	/**
	 * In one transaction, sets the server avatar time to time for every listed user; entries with
	 * change type 3 also have thumbnail reset to 0, and other types only get a log line.
	 */
	public void updateAlbumList(HashMap<Integer, Integer> albumupdateList, int time){

		SQLiteDatabase db = helper.getWritableDatabase("DB_PASSWORD");
		db.beginTransaction();
		String dsql = "update im_user set thumbnail = 0, seralbumupdatetime = ? where user_id =?";
		String sql = "update im_user set seralbumupdatetime = ? where user_id =?";
		Object[] parames = new Object[2];
		int id = 0;
		int edittype = 0;
		Iterator<Map.Entry<Integer, Integer>> it = albumupdateList.entrySet().iterator();
		while(it.hasNext()){
			Map.Entry<Integer, Integer> entry = it.next();
			id = entry.getKey();
			edittype = entry.getValue();
			parames[0] = time;
			parames[1] = id;
			if(edittype == 3){
				db.execSQL(dsql, parames);
			}else{
				db.execSQL(sql, parames);
				Log.i("OrganizationDAO", "头像更新===userid:" + 
						id + "-----changeType:" + edittype + "-----time=" + time);
			}
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	
	}
	
	/**
	 * 保存员工部门信息
	 * 
	 * @param depts
	 */
	public void saveUserDepts(ArrayList<UserDept> depts) {
		// Applies membership changes in one transaction: update type 1 replaces the (deptid,
		// user_id) row, any other type deletes it; columns not listed, such as rank_id, return to
		// their defaults on replace.
		SQLiteDatabase db = helper
				.getWritableDatabase("DB_PASSWORD");
		db.beginTransaction();
		for (UserDept item : depts) {
			if (item.getUpdatetype() == 1) {
				db.execSQL("replace into im_dept_user(deptid,user_id,usercode)"
								+ " values(?,?,?)", new Object[] { item.getDeptid(),
						item.getUserid(), item.getUsercode() });
			} else {
				db.execSQL(String.format(
						"delete from im_dept_user where deptid=%d and"
								+ " user_id=%d", item.getDeptid(),
						item.getUserid()));
			}
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * 保存数据到本地公共组
	 * 
	 * @param userid
	 * @param groupid
	 * @param groupname
	 */

	public void saveCommongroup(int userid, String groupid, String groupname) {

		// Inserts a common group for the user only when no row with that trimmed groupid exists;
		// grouptag 1 is what makes loadFreqGroup and loadCGroup list it.
		Cursor c = helper.getReadableDatabase("DB_PASSWORD")
				.query("im_cgroup", null, "groupid=? and userid=?",
				new String[] { groupid.trim(), String.valueOf(userid) },
				null, null, null);
		int count = c.getCount();
		c.close();

		if (count <= 0) {

			SQLiteDatabase db = helper
					.getWritableDatabase("DB_PASSWORD");

			ContentValues values = new ContentValues();
			values.put("groupid", groupid);
			values.put("groupname", groupname);
			values.put("userid", userid);
			values.put("grouptag", 1);
			db.insert("im_cgroup", "groupid", values);
		}
	}
	
	
	/**
	 * 保存数据到本地公共组成员
	 * @param _id
	 * @param userid
	 */
	public void addCGroupMember(String _id, int userid){
		
		// Adds a member row keyed by the group's im_cgroup _id, with no duplicate check.
		SQLiteDatabase db = helper
				.getWritableDatabase("DB_PASSWORD");
		ContentValues values = new ContentValues();
		values.put("groupid", _id);
		values.put("userid", userid);
		db.insert("im_cgroup_member", "groupid", values);
	}

	/**
	 * 删除本地公共组成员
	 * @param _id
	 * @param userid
	 */
	public void deleteCGroupMember(String _id, int userid){
		// Removes one member from a common group by the group's _id and the user id.
		SQLiteDatabase db = helper
				.getWritableDatabase("DB_PASSWORD");
		db.delete("im_cgroup_member", "groupid = ? and userid = ?", new String[]{_id, String.valueOf(userid)});
	}
	
	/**
	 * Returns the _id of the last matching row, or "" when there is none; the ids are also printed
	 * to standard output.
	 */
	public String getCGroupIndexID(String groupid, int userid){
		System.out.println("groupid="+groupid + "=======userid="+userid);
		String _idstr = "";
		Cursor cursor = helper.getReadableDatabase("DB_PASSWORD").query("im_cgroup", null, "groupid=? and userid=?", new String[]{groupid.trim(),String.valueOf(userid)}, null, null, null);
		while(cursor.moveToNext()){
			int _id = cursor.getColumnIndex("_id");
			_idstr =  cursor.getString(_id);
		}
		cursor.close();
		return _idstr;
	}
	
	/**
	 * Returns true, and notifies observers of the contacts URI, only when at least one row was
	 * renamed.
	 */
	public boolean updateCommonGroupName(int userid, String groupid, String groupname){
		boolean isSuccess = false;
		SQLiteDatabase db = helper.getWritableDatabase("DB_PASSWORD");
		ContentValues values = new ContentValues();
		values.put("groupname", groupname);
		long rownum = db.update("im_cgroup", values, "groupid=? and userid=?", new String[]{groupid.trim(), String.valueOf(userid)});
		if(rownum > 0){
			isSuccess = true;
			mContext.getContentResolver().notifyChange(Contact.Contacts.CONTENT_URI, null);
		}
		return isSuccess;
	}
	
	/**
	 * 创建固定组
	 * @param creatId
	 * @param groupId
	 * @param groupName
	 * @param groupNotice
	 * @param creatTime
	 * @param userNum
	 * @param userList
	 */
	public void createFixedGroup(int creatId, String groupId, String groupName, String groupNotice,
			int creatTime, int userNum, ArrayList<HashMap<String, Integer>> userList){
		// Recreates a fixed group from scratch: it deletes the group and all its members, then
		// inserts the header with the creator and creation time as the name and notice change
		// data, and then one row per member. The steps are not wrapped in a transaction.
		SQLiteDatabase db = helper.getWritableDatabase("DB_PASSWORD");
		db.delete("im_fgroup", "groupid=?", new String[]{groupId});
		db.delete("im_fgroup_member", "groupid=?", new String[]{groupId});
		ContentValues values = new ContentValues();
		values.put("createrid", creatId);
		values.put("groupid", groupId);
		values.put("groupname", groupName);
		values.put("namechangeid", creatId);
		values.put("namechangetime", creatTime);
		values.put("groupnotice", groupNotice);
		values.put("noticechangeid", creatId);
		values.put("noticechangetime", creatTime);
		values.put("grouptime", creatTime);
		values.put("groupusernumber", userNum);
		long i = db.insert("im_fgroup", null, values);
		Log.i("OrganizationDAO", "createFixedGroup插入记录=" + i);
		values.clear();
		// Each map must contain both "userid" and "usertype"; a missing key unboxes null and
		// throws NullPointerException. The per-member delete keeps one row per user, so a user
		// listed twice ends with the later usertype.
		for(HashMap<String, Integer> map : userList){
			int userId = map.get("userid");
			int userType = map.get("usertype");
			db.delete("im_fgroup_member", "groupid=? and userid=?", new String[]{groupId, String.valueOf(userId)});
			values.put("groupid", groupId);
			values.put("userid", userId);
			values.put("usertype", userType);
			db.insert("im_fgroup_member", null, values);
			values.clear();
		}
	}
	
	/**
	 * 创建超级固定组
	 * @param creatId
	 * @param groupId
	 * @param groupName
	 * @param groupNotice
	 * @param creatTime
	 * @param userNum
	 * @param userList
	 */
	public void createSuperFixedGroup(int creatId, String groupId, String groupName, String groupNotice,
			int creatTime, int userNum, ArrayList<HashMap<String, Integer>> userList, int totalPage, int currentPage) {
		// Handles a group delivered in pages: only while groupId is absent from superGroupList is
		// the group reset and its header written, and groupId is then added so later pages only
		// add members. Each member is deleted and reinserted in its own small transaction, and
		// failed inserts are logged.
		SQLiteDatabase db = helper.getWritableDatabase("DB_PASSWORD");
		if (!ECloudApp.i().superGroupList.contains(groupId)) {
			db.beginTransaction();
			db.delete("im_fgroup", "groupid=?", new String[]{groupId});
			db.delete("im_fgroup_member", "groupid=?", new String[]{groupId});
			ContentValues initValues = new ContentValues();
			initValues.put("createrid", creatId);
			initValues.put("groupid", groupId);
			initValues.put("groupname", groupName);
			initValues.put("namechangeid", creatId);
			initValues.put("namechangetime", creatTime);
			initValues.put("groupnotice", groupNotice);
			initValues.put("noticechangeid", creatId);
			initValues.put("noticechangetime", creatTime);
			initValues.put("grouptime", creatTime);
			initValues.put("groupusernumber", userNum);
			db.insert("im_fgroup", null, initValues);
			initValues.clear();
			DBLog.writeLoseMesage("OrganizationDAO createSuperFixedGroup() delete group");
			db.setTransactionSuccessful();
			db.endTransaction();
			ECloudApp.i().superGroupList.add(groupId);
		}
		DBLog.writeLoseMesage("OrganizationDAO createSuperFixedGroup() groupName:" + groupName + ", total member:" + 
				userNum + ", userList size:" + userList.size());
		ContentValues values = new ContentValues();
		for(HashMap<String, Integer> map : userList){
			int userId = map.get("userid");
			int userType = map.get("usertype");
			db.beginTransaction();
			db.delete("im_fgroup_member", "groupid=? and userid = ?", new String[]{groupId, userId + ""});
			values.put("groupid", groupId);
			values.put("userid", userId);
			values.put("usertype", userType);
			long j = db.insert("im_fgroup_member", null, values);
			values.clear();
			db.setTransactionSuccessful();
			db.endTransaction();
			// insert returns -1 on failure, so any value of 0 or less is logged as a failed
			// member.
			if (j <= 0) {
				DBLog.writeLoseMesage("OrganizationDAO createSuperFixedGroup() insert fail groupName:" + 
						groupName + ", userid:" + userId);
			}
		}
	}

	/**
	 * 删除固定组
	 * @param deleteId
	 * @param deleteTime
	 * @param groupId
	 */
	public void deleteFixedGroup(int deleteId, int deleteTime, String groupId){
		// Removes only the im_fgroup row; member rows for the group stay in im_fgroup_member.
		SQLiteDatabase db = helper.getWritableDatabase("DB_PASSWORD");
		db.delete("im_fgroup", "groupid=?", new String[]{groupId});
	}
	
	/**
	 * 更新固定组
	 * @param modiftId
	 * @param modiftTime
	 * @param groupId
	 * @param groupName
	 * @param groupNotice
	 */
	public void updateFixedGroup(int modiftId, int modiftTime, String groupId,
			String groupName, String groupNotice){
		// The name takes priority: when both a name and a notice are given, only the name and its
		// change data are written, and the notice change needs a call with a null name.
		SQLiteDatabase db = helper.getWritableDatabase("DB_PASSWORD");
		ContentValues values = new ContentValues();
		if(groupName!=null){
			values.put("groupname", groupName);
			values.put("namechangeid", modiftId);
			values.put("namechangetime", modiftTime);
		}else if(groupNotice!=null){
			values.put("groupnotice", groupNotice);
			values.put("noticechangeid", modiftId);
			values.put("noticechangetime", modiftTime);
		}
		int i = db.update("im_fgroup", values, "groupid=?", new String[]{groupId});
		Log.i("OrganizationDAO", "updateFixedGroup更新固定组=" + i);
	}
	
	/**
	 * 增加固定组成员、删除固定组成员、变更固定组成员
	 * @param modiftId
	 * @param modiftTime
	 * @param operType 0:增加 1:删除 2:变更
	 * @param groupId
	 * @param userNum
	 * @param userList
	 */
	public void changeFixedGroupMember(int modiftId, int modiftTime, int operType, String groupId,
			int userNum, ArrayList<HashMap<String, Integer>> userList){
		// operType 0 adds or overwrites members (delete then insert), 1 removes them by userid, 2
		// updates the usertype of existing rows; any other value does nothing. The same map-key
		// rule as createFixedGroup applies to cases 0 and 2.
		SQLiteDatabase db = helper.getWritableDatabase("DB_PASSWORD");
		ContentValues values = new ContentValues();
		switch (operType){
		case 0:
			for(HashMap<String, Integer> map : userList){
				int userId = map.get("userid");
				int userType = map.get("usertype");
				db.delete("im_fgroup_member", "groupid=? and userid=?", new String[]{groupId, String.valueOf(userId)});
				values.put("groupid", groupId);
				values.put("userid", userId);
				values.put("usertype", userType);
				long i = db.insert("im_fgroup_member", null, values);
				Log.i("OrganizationDAO", "changeFixedGroupMember插入成员记录=" + i);
				values.clear();
			}
			
			break;
		case 1:
			for(HashMap<String, Integer> map : userList){
				int userId = map.get("userid");
				int i = db.delete("im_fgroup_member", "groupid=? and userid=?", new String[]{groupId, String.valueOf(userId)});
				Log.i("OrganizationDAO", "changeFixedGroupMember删除成员记录=" + i);
			}
			break;
		case 2:
			for(HashMap<String, Integer> map : userList){
				int userId = map.get("userid");
				int userType = map.get("usertype");
				values.put("groupid", groupId);
				values.put("userid", userId);
				values.put("usertype", userType);
				long i = db.update("im_fgroup_member", values, "groupid=? and userid=?", new String[]{groupId, String.valueOf(userId)});
				Log.i("OrganizationDAO", "changeFixedGroupMember更新成员记录=" + i);
				values.clear();
			}
			break;
		}
	}

	/**
	 * 保存数据到自建组
	 * 
	 * @param userid
	 * @param sid
	 * @param groupname
	 * @param userids
	 */
	public void updateVGroup(int userid, String sid, String groupname,
			int[] userids) {

		// Rebuilds a self-built group: it deletes the header row, and only when userids is
		// non-empty inserts a new header, renames the chat whose chatid is sid, and adds members
		// under the new row id; null or empty userids leaves the group deleted. Member rows stored
		// under the previous _id are not removed here.
		SQLiteDatabase db = helper
				.getWritableDatabase("DB_PASSWORD");
		db.delete("im_cgroup", "groupid=? and userid=?",
				new String[] { sid, String.valueOf(userid) });
		if (userids != null && userids.length > 0) {
			ContentValues values = new ContentValues();
			values.put("groupid", sid);
			values.put("groupname", groupname);
			values.put("userid", userid);
			long _id = db.insert("im_cgroup", "groupid", values);

			values.clear();
			values.put("subject", groupname);
			db.update("im_chat", values, "chatid=?", new String[] { sid });

			values.clear();

			for (int user : userids) {
				// Members are keyed by the row id returned from the header insert, not by sid.
				values.put("groupid", _id);
				values.put("userid", user);
				db.insert("im_cgroup_member", "groupid", values);
				values.clear();
			}

		}
	}

	/**
	 * 删除自建组
	 * 
	 * @param _id
	 * @param gid
	 */
	public void deleteVGroup(String _id, String gid) {

		// Deletes the group header by its _id and the chat whose chatid is gid; member rows are
		// not touched.
		SQLiteDatabase db = helper
				.getWritableDatabase("DB_PASSWORD");

		db.delete("im_cgroup", "_id = ? ", new String[] { _id });
		db.delete("im_chat", "chatid = ?", new String[] { gid });
	}
	
	/**
	 * Deletes one common group header by its _id.
	 */
	public void deleteGGroup(String _id) {
		SQLiteDatabase db = helper
				.getWritableDatabase("DB_PASSWORD");
		db.delete("im_cgroup", "_id = ? ", new String[] { _id });
	}

	/**
	 * Deletes the user's common group header matched by trimmed groupid.
	 */
	public void deleteGGroup(String groupid, int userid) {
		SQLiteDatabase db = helper
				.getWritableDatabase("DB_PASSWORD");
		db.delete("im_cgroup", "groupid=? and userid=?", new String[] { groupid.trim(), String.valueOf(userid) });
	}

	/**
	 * 更新公共组的删除状态
	 * @param groupid
	 * @param userid
	 * @param status
	 */
	public void updateGroupDeleteStatus(String groupid, int userid, int status) {
		// Sets isdeleted for the user's common group; loadFreqGroup and loadCGroup pass it on
		// through setStatus.
		SQLiteDatabase db = helper.getWritableDatabase("DB_PASSWORD");
		ContentValues values = new ContentValues();
		values.put("isdeleted", status);
		db.update("im_cgroup", values, "groupid=? and userid=?", new String[]{groupid.trim(),String.valueOf(userid)});
	}
	
	/**
	 * Appends the owner's common groups whose grouptag is 1 as elements of type 5, carrying the
	 * deleted status; the caller's list is not cleared.
	 */
	public void loadFreqGroup(int ownerid, ArrayList<GroupElement> cgroupslist) {
		SQLiteDatabase db = helper
				.getWritableDatabase("DB_PASSWORD");
		final String selectSql = "select _id,groupid,groupname,isdeleted ,grouptag" +
				" from im_cgroup" +
				" where userid=?";
		Cursor cursor = db.rawQuery(selectSql,
				new String[] { String.valueOf(ownerid) });
		while (cursor.moveToNext()) {
			int _idcolumn = cursor.getColumnIndex("_id");
			String _id = cursor.getString(_idcolumn);
			int groupidcolumn = cursor.getColumnIndex("groupid");
			String groupid = cursor.getString(groupidcolumn);
			int groupamecolumn = cursor.getColumnIndex("groupname");
			String groupame = cursor.getString(groupamecolumn);
			int isdeletedcolumn = cursor.getColumnIndex("isdeleted");
			int isdeleted = cursor.getInt(isdeletedcolumn);
			int grouptagcolumn = cursor.getColumnIndex("grouptag");
			int grouptag = cursor.getInt(grouptagcolumn);
			
			if(grouptag == 1){
				GroupElement ge = new GroupElement(_id, groupame,
						5);
				ge.setStatus(isdeleted);
				ge.setGrouptag(grouptag);
				ge.setGroupid(groupid);
				cgroupslist.add(ge);
			}
		}
		cursor.close();
	}
	
	/**
	 * Appends every fixed group in which the user is a member, as elements of type 2; each group
	 * costs a membership query plus a member count used only for logging.
	 */
	public void loadFixGroup(int userid, ArrayList<GroupElement> vgroupslist) {
		SQLiteDatabase db = helper
				.getWritableDatabase("DB_PASSWORD");
		final String selectSql = "select _id,groupid,groupname from im_fgroup ";
		Cursor cursor = db.rawQuery(selectSql, null);
		while (cursor.moveToNext()) {
			int _idcolumn = cursor.getColumnIndex("_id");
			String _id = cursor.getString(_idcolumn);
			int groupidcolumn = cursor.getColumnIndex("groupid");
			String groupid = cursor.getString(groupidcolumn);
			int groupamecolumn = cursor.getColumnIndex("groupname");
			String groupame = cursor.getString(groupamecolumn);
			
			Log.i(TAG, "名字:" + groupame);
			
			final String selectUserSql = "select * from im_fgroup_member where groupid = ? and userid = ?";
			Cursor cu = db.rawQuery(selectUserSql, new String[]{groupid, userid + ""});
			if(!cu.moveToNext()){	
				DBLog.writeLoseMesage("OrganizationDAO loadFixGroup current user not in group:" + groupame + 
						", member sum:" + getFixGroupMemberSum(groupid));
				cu.close();
				continue;
			}else{
				cu.close();
			}
			DBLog.writeLoseMesage("OrganizationDAO loadFixGroup member sum:" + getFixGroupMemberSum(groupid));
			GroupElement ge = new GroupElement(_id, groupame, 2);
			ge.setGroupid(groupid);
			vgroupslist.add(ge);

		}
		cursor.close();
	}
	
	/**
	 * Returns the members of a fixed group with the language-based name; hidden and quit users are
	 * not filtered out.
	 */
	public ArrayList<DeptElement> loadFixGroupMember(String groupid){
		ArrayList<DeptElement> employees = new ArrayList<DeptElement>();
		SQLiteDatabase db = helper.getReadableDatabase("DB_PASSWORD");
		final String selectSql = "select a.user_id,username,sex,sign,hide_type,username_en,usercode " +
				"from im_user a,im_fgroup_member b where a.user_id=b.userid and b.groupid=?";
		Cursor cursor = db.rawQuery(selectSql, new String[]{groupid});
		int lang = ECloudApp.i().GetCurrnetLang();
		while (cursor.moveToNext()) {
			DeptElement itemelement;
			int userid = cursor.getInt(0);
			String name = cursor.getString(1);
			int sex = cursor.getInt(2);
			String sign = cursor.getString(3);
			int hidetype = cursor.getInt(4);
			String name_en = cursor.getString(5);
			String usercode = cursor.getString(6);
			if (lang == 0){
				itemelement = new DeptElement(userid, name,
						1, 0,  null);
			}else {
			    if (name_en != null && name_en.length() > 0){
			    	itemelement = new DeptElement(userid, name_en, 
							1, 0, null);
			    } else {
			    	itemelement = new DeptElement(userid, usercode, 
							1, 0, null);
			    }
			}
			itemelement.setSex(sex);
			itemelement.setElementRemark(sign);
			itemelement.setHideType(hidetype);
			employees.add(itemelement);
		}	
		cursor.close();
		return employees;
	}
	
	/**
	 * Counts the member rows of the group; 0 for an unknown group.
	 */
	public int getFixGroupMemberSum(String groupid){
		int count = 0;
		SQLiteDatabase db = helper.getReadableDatabase("DB_PASSWORD");
		final String sql = "select count(userid) from im_fgroup_member where groupid = ?";
		Cursor cursor = db.rawQuery(sql, new String[]{groupid});
		if(cursor.moveToNext()){
			count = cursor.getInt(0);
		}
		cursor.close();
		return count;
	}

	/**
	 * Fills both lists in one call: the user's common groups with grouptag 1 (type 5), then every
	 * fixed group (type 2); unlike loadFixGroup, fixed groups are not checked for the user's
	 * membership.
	 */
	public void loadCGroup(int userid, ArrayList<GroupElement> cgroupslist, ArrayList<GroupElement> vgroupslist) {
		SQLiteDatabase db = helper
				.getWritableDatabase("DB_PASSWORD");
		final String selectSql = "select _id,groupid,groupname,isdeleted ,grouptag" +
				" from im_cgroup" +
				" where userid=?";
		Cursor cursor = db.rawQuery(selectSql,
				new String[] { String.valueOf(userid) });
		while (cursor.moveToNext()) {
			int _idcolumn = cursor.getColumnIndex("_id");
			String _id = cursor.getString(_idcolumn);
			int groupidcolumn = cursor.getColumnIndex("groupid");
			String groupid = cursor.getString(groupidcolumn);
			int groupamecolumn = cursor.getColumnIndex("groupname");
			String groupame = cursor.getString(groupamecolumn);
			int isdeletedcolumn = cursor.getColumnIndex("isdeleted");
			int isdeleted = cursor.getInt(isdeletedcolumn);
			int grouptagcolumn = cursor.getColumnIndex("grouptag");
			int grouptag = cursor.getInt(grouptagcolumn);
			
			if(grouptag == 1){
				GroupElement ge = new GroupElement(_id, groupame,
						5);
				ge.setStatus(isdeleted);
				ge.setGrouptag(grouptag);
				ge.setGroupid(groupid);
				cgroupslist.add(ge);
			}
		}
		cursor.close();
		final String selectSqls = "select _id,groupid,groupname from im_fgroup ";
		Cursor cursors = db.rawQuery(selectSqls, null);
		while (cursors.moveToNext()) {
			int _idcolumn = cursors.getColumnIndex("_id");
			String _id = cursors.getString(_idcolumn);
			int groupidcolumn = cursors.getColumnIndex("groupid");
			String groupid = cursors.getString(groupidcolumn);
			int groupamecolumn = cursors.getColumnIndex("groupname");
			String groupame = cursors.getString(groupamecolumn);
			
			Log.i(TAG, "名字:" + groupame);
			GroupElement ge = new GroupElement(_id, groupame, 2);
			ge.setGroupid(groupid);
			vgroupslist.add(ge);
		}
		cursors.close();
	}

	

	// 常用联系人
	public void add2Favorite(int owner, int contactid) {
		// Adds a favorite only when the pair is not saved yet and notifies observers of the
		// contacts URI only after an insert.
		SQLiteDatabase db = helper
				.getWritableDatabase("DB_PASSWORD");
		Cursor cursor = db.rawQuery(
				"select * from im_favorite where ownerid=? and user_id=?",
				new String[] { String.valueOf(owner), String.valueOf(contactid) });
		int count = cursor.getCount();
		cursor.close();
		if(count == 0){
			db.execSQL("insert into im_favorite(ownerid,user_id) values(?,?)",
					new Object[] { owner, contactid });
			mContext.getContentResolver().notifyChange(Contact.Contacts.CONTENT_URI, null);
		}
	}
	
	/**
	 * 批量加入常用联系人
	 * @param owner
	 * @param ids
	 */
	public void add2Favorite(int owner,HashSet<Integer> ids){
		// Batch version in one transaction; it sends a single notification after the commit, even
		// when every id was already a favorite.
		SQLiteDatabase db = helper.getWritableDatabase("DB_PASSWORD");
		db.beginTransaction();
		for(int contactid : ids){
			Cursor cursor = db.rawQuery(
					"select * from im_favorite where ownerid=? and user_id=?",
					new String[] { String.valueOf(owner), String.valueOf(contactid) });
			int count = cursor.getCount();
			if(count == 0){
				db.execSQL("insert into im_favorite(ownerid,user_id) values(?,?)",
						new Object[] { owner, contactid });
			}
			cursor.close();
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		mContext.getContentResolver().notifyChange(Contact.Contacts.CONTENT_URI, null);
	}
	
	/**
	 * 批量加入默认常用联系人
	 * @param ids
	 */
	public void add2DefaultFavorite(HashSet<Integer> ids){
		// Default favorites are stored under ownerid 0, which getEmployeesByFavorite merges into
		// every owner's list.
		SQLiteDatabase db = helper.getWritableDatabase("DB_PASSWORD");
		db.beginTransaction();
		for(int contactid : ids){
			Cursor cursor = db.rawQuery(
					"select * from im_favorite where ownerid=0 and user_id=?",
					new String[] { String.valueOf(contactid) });
			int count = cursor.getCount();
			if(count == 0){
				db.execSQL("insert into im_favorite(ownerid,user_id) values(0,?)",
						new Object[] { contactid });
			}
			cursor.close();
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		mContext.getContentResolver().notifyChange(Contact.Contacts.CONTENT_URI, null);
	}
	
	// 加入常用组织
		public void add2FavoriteDept(int owner, int deptid) {
			// Adds a favorite department only when the pair is not saved yet; no change
			// notification is sent.
			SQLiteDatabase db = helper
					.getWritableDatabase("DB_PASSWORD");
			Cursor cursor = db.rawQuery(
					"select * from im_favorite_dept where ownerid=? and dept_id=?",
					new String[] { String.valueOf(owner), String.valueOf(deptid) });
			int count = cursor.getCount();
			cursor.close();
			if(count == 0){
				db.execSQL("insert into im_favorite_dept(ownerid,dept_id) values(?,?)",
						new Object[] { owner, deptid });
			}
		}
	   //删除常用组织
		public void deleteFavoriteDept(int owner, int deptid){
			// Removes the pair if present; no error when it was not saved.
			SQLiteDatabase db = helper
					.getWritableDatabase("DB_PASSWORD");
			db.execSQL("delete from im_favorite_dept where ownerid=? and dept_id=?",
					new Object[] { owner, deptid });
		}
		
		// 批量加入常用组织
				public void add2FavoriteDept(int owner, HashSet<Integer> deptids) {
					// Batch version in one transaction with the same existence check per
					// department and no notification.
					SQLiteDatabase db = helper
							.getWritableDatabase("DB_PASSWORD");
					db.beginTransaction();
					for(int deptid:deptids){
						Cursor cursor = db.rawQuery(
								"select * from im_favorite_dept where ownerid=? and dept_id=?",
								new String[] { String.valueOf(owner), String.valueOf(deptid) });
						int count = cursor.getCount();
						cursor.close();
						if(count == 0){
							db.execSQL("insert into im_favorite_dept(ownerid,dept_id) values(?,?)",
									new Object[] { owner, deptid });
						}	
					}
					db.setTransactionSuccessful();
					db.endTransaction();
			
				}

	/**
	 * Removes only the owner's own entry; default favorites under ownerid 0 are not affected, and
	 * no notification is sent.
	 */
	public void removeFavorite(int owner, int contactid) {
		SQLiteDatabase db = helper
				.getWritableDatabase("DB_PASSWORD");
		db.execSQL("delete from im_favorite where ownerid=? and user_id=?",
				new Object[] { owner, contactid });
	}

	/**
	 * Appends the owner's own favorites (not the ownerid 0 defaults) ordered by pinyin, as
	 * elements of type 3 with the user id as a string.
	 */
	public void getFavoriteContact(int owner, ArrayList<GroupElement> cgroups) {

		SQLiteDatabase db = helper
				.getReadableDatabase("DB_PASSWORD");
		// 对员工排序
		final String selectSql = "select a.user_id,username,sex,sign,pinyin from im_user a,im_favorite b " +
				"where a.user_id=b.user_id and b.ownerid="+owner+" order by pinyin";
		Cursor cursor = db.rawQuery(selectSql, null);
		while (cursor.moveToNext()) {
			int useridcolumn = cursor.getColumnIndex("user_id");
			String userid = cursor.getString(useridcolumn);
			int namecolumn = cursor.getColumnIndex("username");
			String name = cursor.getString(namecolumn);
			int sexcolumn = cursor.getColumnIndex("sex");
			int sex = cursor.getInt(sexcolumn);
			int payGroupremarkColumn = cursor.getColumnIndex("sign");
			String sign = cursor.getString(payGroupremarkColumn);
			GroupElement ge = new GroupElement(userid, name,
					3);
			ge.setSex(sex);
			ge.setSign(sign);
			cgroups.add(ge);
		}
		cursor.close();

	}

	/**
	 * Collects the owner's favorites that updateEmployees marked with initialize 2, i.e. users
	 * whose details changed; the album column is selected but not used.
	 */
	public void getNeedUpdateUser(int owner, HashSet<Integer> cgroups) {

		SQLiteDatabase db = helper
				.getReadableDatabase("DB_PASSWORD");
		final String selectSql = "select a.user_id,album from im_user a,im_favorite b " +
				"where a.user_id=b.user_id and b.ownerid="+owner+"  and initialize =2";
		Cursor cursor = db.rawQuery(selectSql, null);
		while (cursor.moveToNext()) {
			int useridcolumn = cursor.getColumnIndex("user_id");
			int userid = cursor.getInt(useridcolumn);
			cgroups.add(userid);
		}
		cursor.close();

	}
	
	/**
	 * Checks only the owner's own entries, so a contact that is only a default favorite (ownerid
	 * 0) gives false.
	 */
	public boolean isFavorite(int owner,int contactid){
		System.out.println("ownerid="+owner+"=======userid="+contactid);
		SQLiteDatabase db = helper.getReadableDatabase("DB_PASSWORD");
		Cursor cursor = db.rawQuery("select * from im_favorite " +
				" where user_id=? and ownerid=?",
				new String[]{String.valueOf(contactid), String.valueOf(owner)});
		
		int count = cursor.getCount();
		cursor.close();
		return count != 0;
	}
	//判断是否常用组织
	public boolean isFavoriteDept(int owner,int deptid){
		// True when the owner has saved the department as a favorite.
		SQLiteDatabase db = helper.getReadableDatabase("DB_PASSWORD");
		Cursor cursor = db.rawQuery("select * from im_favorite_dept " +
				" where dept_id=? and ownerid=?",
				new String[]{String.valueOf(deptid), String.valueOf(owner)});	
		int count = cursor.getCount();
		cursor.close();
		return count != 0;
	}
	
	/**
	 * Applies rank changes without a transaction: update type 3 deletes by id, any other type
	 * replaces the row for the company; the parameter array is refilled on each pass.
	 */
	public void updateRank(ArrayList<UserRank> list, int companyId){
		SQLiteDatabase db = helper.getWritableDatabase("DB_PASSWORD");
		String sql = "replace into user_rank(rank_id,rank_name,companyid) values(?,?,?)";
		Object[] p = new Object[3];
		for(UserRank rank : list){
			int update = rank.getUpdatetype();
			if(update==3){
				db.execSQL("delete from user_rank where rank_id=" + rank.getRankid());
			}else{
				p[0] = rank.getRankid();
				p[1] = rank.getRankname();
				p[2] = companyId;
				db.execSQL(sql, p);
			}
		}
	}
	
	/**
	 * Returns the company's ranks in table order; the list is empty when there are none.
	 */
	public ArrayList<UserRank> getRank(int companyId){
		SQLiteDatabase db = helper.getReadableDatabase("DB_PASSWORD");
		String sql = "select rank_id,rank_name from user_rank where " +
				"companyid=?";
		String[] args = {String.valueOf(companyId)};
		Cursor cursor = db.rawQuery(sql, args);
		ArrayList<UserRank> list = new ArrayList<UserRank>();
		while(cursor.moveToNext()){
			UserRank rank = new UserRank();
			rank.setRankid(cursor.getInt(0));
			rank.setRankname(cursor.getString(1));
			list.add(rank);
		}
		cursor.close();
		return list;
	}
	
	/**
	 * Same pattern as updateRank for work types: 3 deletes, anything else replaces.
	 */
	public void updateWork(ArrayList<UserWork> list, int companyId){
		SQLiteDatabase db = helper.getWritableDatabase("DB_PASSWORD");
		String sql = "replace into user_work(work_id,work_name,companyid) values(?,?,?)";
		Object[] p = new Object[3];
		for(UserWork work : list){
			int update = work.getUpdatetype();
			if(update == 3){
				db.execSQL("delete from user_work where work_id=" + work.getWorkid());
			}else{
				p[0] = work.getWorkid();
				p[1] = work.getWorkname();
				p[2] = companyId;
				db.execSQL(sql, p);
			}
		}
	}
	
	/**
	 * Returns the company's work types; empty when there are none.
	 */
	public ArrayList<UserWork> getWorks(int companyId){
		SQLiteDatabase db = helper.getReadableDatabase("DB_PASSWORD");
		String sql = "select work_id,work_name from user_work where " +
				"companyid=?";
		String[] args = {String.valueOf(companyId)};
		Cursor cursor = db.rawQuery(sql, args);
		ArrayList<UserWork> list = new ArrayList<UserWork>();
		while(cursor.moveToNext()){
			UserWork work = new UserWork();
			work.setWorkid(cursor.getInt(0));
			work.setWorkname(cursor.getString(1));
			list.add(work);
		}
		cursor.close();
		return list;
	}
	
	/**
	 * Same pattern for regions, which also store a parent id so getRegion can list one level at a
	 * time.
	 */
	public void updateRegion(ArrayList<UserRegion> list, int companyId){
		SQLiteDatabase db = helper.getWritableDatabase("DB_PASSWORD");
		String sql = "replace into user_region(region_id,region_name," +
				"parentid,companyid) values(?,?,?,?)";
		Object[] p = new Object[4];
		for(UserRegion reg : list){
			int update = reg.getUpdatetype();
			if(update == 3){
				db.execSQL("delete from user_region where region_id=" + reg.getRegionid());
			}else{
				p[0] = reg.getRegionid();
				p[1] = reg.getRegionname();
				p[2] = reg.getParentid();
				p[3] = companyId;
				db.execSQL(sql, p);
			}
		}
	}
	
	/**
	 * Returns the direct child regions of parentid for the company.
	 */
	public ArrayList<UserRegion> getRegion(int companyId, int parentid){
		SQLiteDatabase db = helper.getReadableDatabase("DB_PASSWORD");
		String sql = "select region_id,region_name from user_region where " +
				"parentid=? and " +
				"companyid=?";
		String[] args = {String.valueOf(parentid),
				String.valueOf(companyId)};
		Cursor cursor = db.rawQuery(sql, args);
		ArrayList<UserRegion> list = new ArrayList<UserRegion>();
		while(cursor.moveToNext()){
			UserRegion region = new UserRegion();
			region.setRegionid(cursor.getInt(0));
			region.setRegionname(cursor.getString(1));
			list.add(region);
		}
		cursor.close();
		return list;
	}
	
	/**
	 * Returns "" when the region id is unknown.
	 */
	public String getRegionName(int regionId){
		SQLiteDatabase db = helper.getReadableDatabase("DB_PASSWORD");
		String sql = "select region_id,region_name from user_region where " +
				"region_id=?";
		String[] args = {String.valueOf(regionId)};
		Cursor cursor = db.rawQuery(sql, args);
		String regionName = "";
		if(cursor.moveToNext()){
			regionName = cursor.getString(1);
		}
		cursor.close();
		return regionName;
	}
	/**
	 * 获得小于等于传入参数职级的所有人员
	 * @param rankid
	 * @return
	 */
	public HashSet<Integer> getUserByRank(int rankid){
		// Ranks are compared as numbers and 0 is excluded, so rankid 3 returns users with rank 1,
		// 2 or 3; a user found in several memberships is added once.
		HashSet<Integer> userids = new HashSet<Integer>();
		String sql = "select user_id from im_dept_user where rank_id <= ? and rank_id > 0";
		SQLiteDatabase db = helper.getReadableDatabase("DB_PASSWORD");
		Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(rankid)});
		while(cursor.moveToNext()){
			userids.add(cursor.getInt(0));
		}
		cursor.close();
		return userids;
	}
	
	/**
	 * 更新部门及其下人员的显示/隐藏状态
	 * @param deptid 部门ID
	 * @param type 显示/隐藏
	 */
	public void updateDeptIsShow(int deptid, int type){
		// Writes is_show on this department only, then gives every user in its subtree (see
		// getDeptUserId) that is not individually hidden (hide_type 1) the same value as
		// hide_type; sub-department rows keep their own is_show.
		SQLiteDatabase db = helper.getWritableDatabase("DB_PASSWORD");
		ContentValues updateValues = new ContentValues();
		updateValues.put("is_show", type);
		db.update("im_dept", updateValues, "deptid=?", new String[] {String.valueOf(deptid)});
		
		//更新该部门下的人员状态
		HashSet<Integer> deptUserIds = new HashSet<Integer>();
		getDeptUserId(deptid, deptUserIds);
		Iterator<Integer> iter = deptUserIds.iterator();
		while(iter.hasNext()){
			int deptUserId = iter.next();
			if(!isUserHidden(deptUserId)){
				updateDeptUserHideType(deptUserId, type);
			}
		}
	}
	
	/**
	 * 更新部门用户的显示/隐藏状态
	 * @param deptUserId
	 * @param type 部门状态
	 */
	public void updateDeptUserHideType(int deptUserId, int type){
		// Sets the user's hide_type directly; no visibility check is made here.
		SQLiteDatabase db = helper.getWritableDatabase("DB_PASSWORD");
		ContentValues updateValues = new ContentValues();
		updateValues.put("hide_type", type);
		db.update("im_user", updateValues, "user_id=?", new String[]{String.valueOf(deptUserId)});
	}
	
	/**
	 * 保存隐藏列表
	 * @param id
	 * @param type
	 */
	public void saveSpecialHideType(int id, int type, int idType){
		// Writes or replaces the hide record for one special id with its type and id type.
		SQLiteDatabase db = helper.getWritableDatabase("DB_PASSWORD");
		db.execSQL("replace into im_special_list_hidetype(special_id,hide_type,id_type) " +
				"values(?,?,?)", new Object[]{id, type, idType});
	}
	
	/**
	 * 保存白名单
	 * @param id
	 * @param contactId
	 */
	public void saveSpecialWhite(int id, int contactId){
		// Adds a contact to the special user's white list; REPLACE only collapses a repeat when
		// the table has a matching unique key.
		SQLiteDatabase db = helper.getWritableDatabase("DB_PASSWORD");
		db.execSQL("replace into im_special_white_list" +
				"(special_id,white_id) values(?,?)", new Object[]{id, contactId});
	}
	
	/**
	 * 获取隐藏类型
	 * @param id
	 * @return
	 */
	public int getSpecialHideType(int id){
		// Reads the hide type by position (column 2) from select *, so it depends on the table
		// layout; getHideTypes reads the same layout with special_id at position 1. Returns 0 when
		// there is no record.
		int hideType = 0;
		String sql = "select * from im_special_list_hidetype where special_id=?";
		SQLiteDatabase db = helper.getReadableDatabase("DB_PASSWORD");
		Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(id)});
		if(cursor.moveToFirst()){
			hideType = cursor.getInt(2);
		}
		cursor.close();
		return hideType;
	}
	
	/**
	 * 判断联系人是否在自己的白名单中
	 * @param id
	 * @param contactId
	 * @return
	 */
	public boolean isInWhiteList(int id, int contactId){		
		// True when at least one matching white-list row exists.
		SQLiteDatabase db = helper.getReadableDatabase("DB_PASSWORD");
		String sql = "select * from im_special_white_list where " +
				"special_id=? and white_id=?";
		Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(id), String.valueOf(contactId)});
		int count = cursor.getCount();
		cursor.close();
		return (count > 0);
	}
	
	/**
	 * 删除某特殊联系人的隐藏记录
	 * @param id
	 */
	public void deleteSpecialHideType(int id){
		// Deletes the hide record and prints the number of rows removed.
		SQLiteDatabase db = helper.getWritableDatabase("DB_PASSWORD");
		int result = db.delete("im_special_list_hidetype", "special_id = ? ", new String[] {String.valueOf(id)});
		System.out.println("delete special : " + result);
	}
	
	/**
	 * 删除某联系人的白名单记录
	 * @param id
	 * @param contactId
	 */
	public void deleteSpecialWhite(int id, int contactId){
		// Deletes one white-list pair and prints the number of rows removed.
		SQLiteDatabase db = helper.getWritableDatabase("DB_PASSWORD");
		int result = db.delete("im_special_white_list", "special_id=? and white_id=?", 
				new String[] {String.valueOf(id), String.valueOf(contactId)});
		System.out.println("delete white : " + result);
	}
	
	/**
	 * 判断某个用户是否被隐藏
	 * @param contactId
	 * @return
	 */
	public boolean isUserHidden(int contactId){
		// Only hide_type exactly 1 counts as hidden; other non-zero types give false.
		String sql = "select * from im_user where user_id=? and hide_type=1";
		SQLiteDatabase db = helper.getReadableDatabase("DB_PASSWORD");
		Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(contactId)});
		int count = cursor.getCount();
		cursor.close();
		return (count > 0);
	}
	
	/**
	 * 获取特殊用户列表
	 * @param specialuserlist
	 */
	public void getSpecialUserList(HashMap<Integer, Integer> specialuserlist){
		// Clears the caller's map and fills it with every user whose hide_type is not 0; rows with
		// a NULL hide_type are left out by the != test.
		specialuserlist.clear();
		String sql = "select user_id,hide_type from im_user where hide_type !=0";
		SQLiteDatabase db = helper.getReadableDatabase("DB_PASSWORD");
		Cursor cursor = db.rawQuery(sql, null);
		while(cursor.moveToNext()){
			int userid = cursor.getInt(cursor.getColumnIndex("user_id"));
			int type = cursor.getInt(cursor.getColumnIndex("hide_type"));
			specialuserlist.put(userid, type);
		}
		cursor.close();
	}
	
	/**
	 * 获取隐藏名单
	 * @return
	 */
	public Map<Integer, Integer> getHideTypes(){
		// Builds a map from special id to hide type for records with id_type 0, reading columns by
		// position like getSpecialHideType.
		Map<Integer, Integer> hideMap = new HashMap<Integer, Integer>();
		String sql = "select * from im_special_list_hidetype where id_type=0";
		SQLiteDatabase db = helper.getReadableDatabase("DB_PASSWORD");
		Cursor cursor = db.rawQuery(sql, null);
		while(cursor.moveToNext()){
			int userid = cursor.getInt(1);
			int type = cursor.getInt(2);
			hideMap.put(userid, type);
		}
		cursor.close();
		return hideMap;
	}
	
	/**
	 * 获取所有父部门ID
	 * @param deptid
	 * @return
	 */
	public List<Integer> getParentDeptIds(int deptid){
		// Returns the ancestors from the nearest parent up to the root, leaving out 0; e.g. 12
		// under 3, 3 under 1, 1 under 0 gives [3, 1]. The recursion also runs with parentid 0 and
		// stops only when no row matches.
		List<Integer> parentIds = new ArrayList<Integer>();
		
		String sql = "select parentid from im_dept where deptid=?";
		SQLiteDatabase db = helper.getReadableDatabase("DB_PASSWORD");
		Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(deptid)});
		if(cursor.moveToFirst()){
			int parentid = cursor.getInt(0);
			if (parentid != 0) {
				parentIds.add(parentid);
			}
			List<Integer> parents = getParentDeptIds(parentid);
			parentIds.addAll(parents);
		}
		cursor.close();
		return parentIds;
	}
	
	/**
	 * 获取部门隐藏的方式
	 * @param deptid
	 * @return
	 */
	public int getDeptHideType(int deptid){
		// Returns the department's is_show value, 0 when the department is unknown.
		int hideType = 0;
		String sql = "select is_show from im_dept where deptid=?";
		SQLiteDatabase db = helper.getReadableDatabase("DB_PASSWORD");
		Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(deptid)});
		if(cursor.moveToFirst()){
			hideType = cursor.getInt(0);
		}
		cursor.close();
		return hideType;
	}
	
	/**
	 * Deletes every department and every membership whatever the companyid argument is; im_user
	 * rows are kept.
	 */
	public void emptyContacts(int companyid)
	{
	    final SQLiteDatabase db = helper.getWritableDatabase("DB_PASSWORD");
	    db.execSQL("delete from im_dept");
	    db.execSQL("delete from im_dept_user");
	}
	
	/**
	 * Removes only the owner's own favorites; the ownerid 0 defaults stay.
	 */
	public void clearFavorite(int ownerId) {
		final SQLiteDatabase db = helper.getWritableDatabase("DB_PASSWORD");
		db.execSQL("delete from im_favorite where ownerid=?", new Object[] {ownerId}); 
		
	}
	
	/**
	 * Removes the shared default favorites, which drops them from every owner's merged list in
	 * getEmployeesByFavorite.
	 */
	public void clearDefaultFavorite() {
		final SQLiteDatabase db = helper.getWritableDatabase("DB_PASSWORD");
		db.execSQL("delete from im_favorite where ownerid=0"); 
		
	}
	
	/**
	 * Removes all of the owner's favorite departments.
	 */
	public void clearFavoriteDept(int ownerId) {
		final SQLiteDatabase db = helper.getWritableDatabase("DB_PASSWORD");
		db.execSQL("delete from im_favorite_dept where ownerid=?", new Object[] {ownerId}); 				
	}

}
