/*
 * Gathers pages of changed employee records that syncEmployee hands in from another thread, and
 * writes them in one batch on this thread. run waits up to 40 seconds whenever the queue is empty.
 * It stops once the queue is empty and either the end flag is set or a wait returns nothing. It
 * then updates the employees, runs the callback, saves the update timestamp only if the end flag
 * was seen, and broadcasts download step 0.
 */
package com.calsalia.ecloud.service;

import android.content.Intent;
import android.content.SharedPreferences;

import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.model.ChangeEmployee;
import com.calsalia.ecloud.store.OrganizationDAO;
import com.calsalia.ecloud.utils.DBLog;

import java.util.ArrayList;
import java.util.Vector;

public final class ChangeEmployeeSync extends Thread{
		
	private Vector<ArrayList<ChangeEmployee>> queue = new Vector<ArrayList<ChangeEmployee>>();
	private int utimestamp;
	private boolean isRunning = true;
	private OrganizationDAO orgDao = null;
	private SynsCompleteCallback completeCallback;
	private SharedPreferences sharedPreferences;
	
	public ChangeEmployeeSync(int utimestamp,SharedPreferences sharedPreferences) {
		orgDao = OrganizationDAO.getInstance();
		this.utimestamp = utimestamp;
		this.sharedPreferences = sharedPreferences;
	}

	
	public void setCompleteCallback(SynsCompleteCallback completeCallback) {
		this.completeCallback = completeCallback;
	}

	public void run() {
		DBLog.writeLoseMesage("用户变更状态同步开始");
		long beginTime = System.currentTimeMillis();
		int page = 0;
			
		ArrayList<ChangeEmployee> changeEmployees = new ArrayList<ChangeEmployee>();

		ArrayList<ChangeEmployee>tempList;
		while(true){
			synchronized(queue){
				if(queue.isEmpty()){
					if(isRunning == false){
						break;
					}
					try {
						queue.wait(40000);
					} catch (InterruptedException e) {
					}
				}
				if(!queue.isEmpty()){
					tempList = queue.remove(0);
					// A null page adds no records but is still counted in page.
					if(tempList != null){
						changeEmployees.addAll(tempList);
					}
					++page;
				}else{
					break;
				}
			}
		}
		DBLog.writeLoseMesage("用户变更状态同步下载结束");
		
		// All pages are applied together after collection ends, so nothing is written while pages
		// are still arriving.
		orgDao.updateEmployees(changeEmployees);
		

		if(completeCallback != null){
			completeCallback.onSynsComplete();
		}
		// Stays true when collection stopped by timeout; in that case the update timestamp is not
		// saved.
		if(isRunning == false){	
			ECloudApp.i().getCompanyInfo().setuupdatetme(utimestamp);
			orgDao.saveCompanyInfo();
		}
		ECloudApp app = ECloudApp.i();
		app.SetOrgDownloadStep(0);
		Intent intent = new Intent();
		intent.setAction("com.wanda.ecloud.im.download.step");
		intent.putExtra("step", 0);
		app.sendBroadcast(intent);
		isRunning = false;
		System.out.println("用户变更状态同步结束");
		long time = (System.currentTimeMillis() - beginTime)/1000;
		DBLog.writeLoseMesage("用户变更状态同步结束，"+"total pages=" + page + "，用时:" + time + "秒");
	}
	
	/**
	 * Queues one page. Passing isSyncEnd=true clears isRunning, which ends the collection loop
	 * once every queued page has been taken.
	 */
	public void syncEmployee(ArrayList<ChangeEmployee> changeEmployee, boolean isSyncEnd) {
		synchronized(queue){
			if(isSyncEnd){
				isRunning = false;
			}
			queue.add(changeEmployee);
			queue.notifyAll();
		}
	}
}
