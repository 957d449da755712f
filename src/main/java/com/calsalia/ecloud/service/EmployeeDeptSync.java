/*
 * Gathers employee-to-department records pushed in pages by syncEmployeeDept and applies them to
 * the local database after input ends. run drains the shared queue into one list until it sees the
 * end flag with the queue empty, or until 40 seconds pass without a page. It then records download
 * step 3 on the app and broadcasts it, writes all records in one transaction through
 * saveUserDepts, saves the update timestamp only if the end flag was seen, and calls the
 * completion callback. saveUserDepts upserts the user and link rows for update types 1 and 2, and
 * deletes the link for any other type.
 */
package com.calsalia.ecloud.service;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.model.UserDept;
import com.calsalia.ecloud.store.DatabaseHelper;
import com.calsalia.ecloud.store.OrganizationDAO;
import com.calsalia.ecloud.utils.DBLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import opensource.jpinyin.PinyinHelper;

/**
 * 员工与部门关系同步线程
 * 
 */
public final class EmployeeDeptSync extends Thread {
	private SynsCompleteCallback completeCallback;
	private boolean isRunning = true;
	private Vector<ArrayList<UserDept>> queue = new Vector<ArrayList<UserDept>>();

	private int mUserId;// 内产品用户id
	private int companyid = 0;// 产品中的公司ID
	private SharedPreferences sharedPreferences;

	private int dutimestamp = 0;

	private PinyinHelper pinyinHelper;

	private DatabaseHelper helper;

	public EmployeeDeptSync(int userid, int companyid, int duupdatetime,
			SharedPreferences sharedPreferences) {
		this.mUserId = userid;
		this.companyid = companyid;
		this.sharedPreferences = sharedPreferences;
		this.dutimestamp = duupdatetime;
		helper=DatabaseHelper.getInstance(ECloudApp.i());
	}

	public void setCompleteCallback(SynsCompleteCallback completeCallback) {
		this.completeCallback = completeCallback;
	}

	public void run() {
		DBLog.writeLoseMesage("员工与部门关系同步线程开始");
		ArrayList<UserDept> rs = new ArrayList<UserDept>();
		long start = System.currentTimeMillis();
		int page = 0;

		while (true) {
			synchronized (queue) {
				if (queue.isEmpty()) {
					if (!isRunning) {
						break;
					} else {
						try {
							queue.wait(40 * 1000);
						} catch (InterruptedException e) {
						}
					}
				}

				if (!queue.isEmpty()) {
					ArrayList<UserDept> tmpList = queue.remove(0);
					if (tmpList != null) {
						rs.addAll(tmpList);
					}
					System.out.println(page);
					page++;
					continue;
				}

			}
			// 等待超时仍无数据，结束同步
			break;
		}
		DBLog.writeLoseMesage("员工与部门关系同步下载结束");
		ECloudApp app = ECloudApp.i();
		// Step 3 is both stored on the app and broadcast, before the records are written, so
		// listeners receive the step while saving is still pending.
		app.SetOrgDownloadStep(3);
		Intent intent = new Intent();
		intent.setAction("com.wanda.ecloud.im.download.step");
		intent.putExtra("step", 3);
		app.sendBroadcast(intent);
		saveUserDepts(rs);
		// isRunning stays true only when run left the loop by timeout. In that case the records
		// are saved but dutimestamp is not recorded.
		if (!this.isRunning) // 同步完成后，保存同步时间
		{
			ECloudApp.i().getCompanyInfo().setduupdatetime(dutimestamp);
			OrganizationDAO.getInstance().saveCompanyInfo();
		}

		if (this.completeCallback != null) {
			this.completeCallback.onSynsComplete();
		}

		// The pinyin helper is created lazily in saveUserDepts. Dropping the reference here,
		// before the collection request, lets it be reclaimed once the run is over.
		if (this.pinyinHelper != null) {
			this.pinyinHelper = null;
		}
		System.gc();
		System.runFinalization();

		Log.i("ecloud", "员工与部门关系同步线程结束，total pages=" + page);
		long end = System.currentTimeMillis();
		long time = (end - start) / 1000;
		DBLog.writeLoseMesage("员工与部门关系同步线程结束，total pages=" + page + "，用时:"
				+ time + "秒");
	}

	/**
	 * 保存数据库
	 * 
	 * @param userDepts
	 */
	private void saveUserDepts(ArrayList<UserDept> userDepts) {
		// Both parameter arrays are reused for every row. execSQL binds their values at call time,
		// so overwriting them for the next row does not affect rows already written.
		Object[] contactParam = new Object[7];
		String contactSql = "insert or ignore into im_user(user_id,usercode,username,album,enterpriseid,sex,username_en) values(?,?,?,?,?,?,?)";
		String sql_ud = "replace into im_dept_user(deptid,user_id,rank_id,work_id,region_id) values(?,?,?,?,?)";
		Object[] deptuserParam = new Object[5];

		SQLiteDatabase db = helper
				.getWritableDatabase("DB_PASSWORD_PLACEHOLDER");
		db.beginTransaction();
		// 重新排序，按照update_time排序，从小到大，从而更新数据库把新的时间覆盖掉之前的时间
		// 是新的起作用
		Collections.sort(userDepts, new Comparator<UserDept>() {
			@Override
			public int compare(UserDept lhs, UserDept rhs) {
				return lhs.getUpdateTime() - rhs.getUpdateTime();
			}
		});
		// Example: two records for the same user and department with update times 10 and 20 are
		// applied in that order, so the replace from time 20 is the one that remains.
		for (UserDept userDept : userDepts) {
			deptuserParam[0] = userDept.getDeptid();
			deptuserParam[1] = userDept.getUserid();
			deptuserParam[2] = userDept.getRankid();
			deptuserParam[3] = userDept.getWorkid();
			deptuserParam[4] = userDept.getAreaid();
			// Types 1 and 2 both keep the membership: the link row is replaced and the user row is
			// refreshed. Any other value removes only the link and leaves the im_user row in
			// place.
			if (userDept.getUpdatetype() == 1
					|| userDept.getUpdatetype() == 2) {
				db.execSQL(sql_ud, deptuserParam);
				contactParam[0] = userDept.getUserid();
				contactParam[1] = userDept.getUsercode();
				contactParam[2] = userDept.getUsername();
				contactParam[3] = userDept.getLogourl();
				contactParam[4] = companyid;
				contactParam[5] = userDept.getSex();
				contactParam[6] = userDept.getUsernameEn();
				ContentValues cv = new ContentValues();
				cv.put("dimission", 0);
				cv.put("usercode", userDept.getUsercode());
				cv.put("username", userDept.getUsername());
				cv.put("sex", userDept.getSex());
				cv.put("username_en", userDept.getUsernameEn());
				// Updating before inserting lets an existing user be refreshed with dimission set
				// to 0. insert or ignore then adds a row only when none conflicts, so a new user
				// is created without an existing one being overwritten.
				db.update("im_user", cv,
						"user_id=?",
						new String[] { String.valueOf(userDept.getUserid()) });
				db.execSQL(contactSql, contactParam); // 插入联系人表
				if (pinyinHelper == null)
					pinyinHelper = new PinyinHelper();
				// Pinyin is computed from the username after the row exists and stored in
				// lowercase, so both new and existing users get it.
				db.execSQL("update im_user set pinyin=? where user_id=?", new Object[] {
						pinyinHelper.getPinYin(userDept.getUsername()).toLowerCase(), userDept.getUserid() });
			} else {
				// 用于离职的操作
				db.execSQL("delete from im_dept_user where deptid=? and user_id=?",
						new Object[] { userDept.getDeptid(),
								userDept.getUserid() });
			}

		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Producer side: queues the page, sets the end flag when isend is true, and wakes run. Holding
	 * the queue lock makes the flag and the page visible to run together.
	 */
	public void syncEmployeeDept(ArrayList<UserDept> userdepts, boolean isend) {
		synchronized (queue) {
			if (isend) {// 同步结束
				this.isRunning = false;
			}
			queue.add(userdepts);
			queue.notifyAll();
		}
	}

}
