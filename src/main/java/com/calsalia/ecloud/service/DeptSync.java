/*
 * Collects department pages pushed by another thread and writes them to the database in a single
 * save once input ends. syncDept is the producer: it queues a page under the queue's lock, wakes
 * run, and marks the end when isend is true. run is the consumer. It drains the pages into one
 * list, saves them, stores the update timestamp only if the end flag was seen, and then calls the
 * completion callback.
 */
package com.calsalia.ecloud.service;

import android.content.SharedPreferences;

import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.model.DeptInfo;
import com.calsalia.ecloud.store.OrganizationDAO;
import com.calsalia.ecloud.utils.DBLog;

import java.util.ArrayList;
import java.util.Vector;

/**
 * 
 * 部门同步线程
 * 
 */
public class DeptSync extends Thread {
	private SynsCompleteCallback completeCallback;
	private boolean isRunning = true;
	private Vector<ArrayList<DeptInfo>> queue = new Vector<>();

	private int companyid = 0;// 产品中的公司ID
	private int dtimestamp = 0;
	private SharedPreferences sharedPreferences;

	public DeptSync(int companyid, int deptupdatetime,
			SharedPreferences sharedPreferences) {
		this.companyid = companyid;
		this.dtimestamp = deptupdatetime;
		this.sharedPreferences = sharedPreferences;
	}

	public void setCompleteCallback(SynsCompleteCallback completeCallback) {
		this.completeCallback = completeCallback;
	}

	public void run() {
		DBLog.writeLoseMesage("部门同步线程开始");
		ArrayList<DeptInfo> rs = new ArrayList<DeptInfo>();
		long start = System.currentTimeMillis();
		int page = 0;
		OrganizationDAO orgDao = OrganizationDAO.getInstance();

		while (true) {
			synchronized (queue) {
				if (queue.isEmpty()) {
					if (!isRunning) {
						break;
					} else {
						try {
							// Waits at most 40 seconds. If no page arrives in that time, the next
							// check still finds the queue empty and the loop ends, so a stalled
							// producer leads to a partial save.
							queue.wait(40 * 1000);
						} catch (InterruptedException e) {
						}
					}
				}

				if (!queue.isEmpty()) {
					if (!queue.isEmpty()) {
						ArrayList<DeptInfo> tmpList = queue.remove(0);
						if (tmpList != null) {
							rs.addAll(tmpList);
						}
					}
					page++;
					continue;
				}
			}
			// 等待超时仍无数据，结束同步
			break;
		}
		DBLog.writeLoseMesage("部门同步下载结束");
		orgDao.saveDept(rs, companyid);

		// After a timeout isRunning is still true. In that case the collected departments are
		// saved but dtimestamp is not.
		if (!isRunning) // 同步完成后，保存同步时间
		{
			ECloudApp.i().getCompanyInfo().setdupdatetime(dtimestamp);
			orgDao.saveCompanyInfo();
		}
		if (completeCallback != null) {
			completeCallback.onSynsComplete();
		}

		System.out.println("部门同步线程结束");
		long end = System.currentTimeMillis();
		long time = (end - start) / 1000;
		DBLog.writeLoseMesage("部门同步线程结束，total pages=" + page + "，用时:"
				+ time + "秒");
		this.isRunning = false;
	}

	public void syncDept(ArrayList<DeptInfo> deptinfos, boolean isend) {
		synchronized (queue) {
			if (isend) {// 同步结束
				isRunning = false;
			}
			queue.add(deptinfos);
			queue.notifyAll();
		}
	}

}
