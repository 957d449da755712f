/*
 * Collects pages of avatar changes, keyed by integer id, that another thread feeds in through
 * syncAlbum, and applies them on this thread. run merges pages from the queue until the queue is
 * empty and either end=true was signalled or a 40-second wait brings nothing. It then stores only
 * the changes for ids in the local album list, calls the completion callback and broadcasts
 * download step 0.
 */
package com.calsalia.ecloud.service;

import android.content.Intent;
import android.util.Log;

import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.store.OrganizationDAO;
import com.calsalia.ecloud.utils.DBLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * 头像变更同步
 */
public class AlbumChangeListSync extends Thread{
		
	public static String TAG = "AlbumChangeListSync";
	
	private Vector<HashMap<Integer,Integer>> queue = new Vector<HashMap<Integer, Integer>>();
	private int ctimestamp;
	private boolean isRunning = true;
	private OrganizationDAO orgDao = null;
	private SynsCompleteCallback completeCallback;
	
	public AlbumChangeListSync(int ctimestamp) {
		orgDao = OrganizationDAO.getInstance();
		this.ctimestamp = ctimestamp;
	}
	
	public void setCompleteCallback(SynsCompleteCallback completeCallback) {
		this.completeCallback = completeCallback;
	}

	public void run() {
		Log.i(TAG, "头像变更同步开始");
		DBLog.writeLoseMesage("头像变更同步开始");
		long beginTime = System.currentTimeMillis();
		int page = 0;
		HashMap<Integer,Integer> changeLists = new HashMap<Integer,Integer>();
		HashMap<Integer,Integer> tempClist;
		while(true){
			synchronized(queue){
				if(queue.isEmpty()){
					if(isRunning == false){
						break;
					}
					try {
						// Waits at most 40 seconds. If no page arrives in that time, the
						// empty-queue branch below ends collection even though end was never
						// signalled.
						queue.wait(40000);
					} catch (InterruptedException e) {
					}
				}
				if(!queue.isEmpty()){
					tempClist = queue.remove(0);
					// putAll means a key that appears in a later page overwrites the value from an
					// earlier page.
					changeLists.putAll(tempClist);
					++page;
				}else{
					break;
				}
			}
		}
		Log.i(TAG, "头像变更同步下载结束");
		DBLog.writeLoseMesage("头像变更同步下载结束");
		ArrayList<Integer> localList = new ArrayList<Integer>();
		orgDao.loadAlbumList(localList);

		HashMap<Integer,Integer> usefulchangeLists = new HashMap<Integer,Integer>();
		// Keeps only ids that are also in the locally loaded album list, so changes for ids not
		// stored locally are dropped.
		for(int local : localList){
			if(changeLists.get(local) != null){
				usefulchangeLists.put(local, changeLists.get(local));
			}
		}

		orgDao.updateAlbumList(usefulchangeLists,ctimestamp);
		if(completeCallback != null){
			completeCallback.onSynsComplete();
		}
		// isRunning is false here only if syncAlbum was called with end=true. A run that ended by
		// timeout leaves the stored album time unchanged.
		if(isRunning == false){
			ECloudApp.i().getCompanyInfo().setalbumtime(ctimestamp);
			orgDao.saveCompanyInfo();
		}
		ECloudApp app = ECloudApp.i();
		app.SetOrgDownloadStep(0);
		Intent intent = new Intent();
		intent.setAction("com.wanda.ecloud.im.download.step");
		intent.putExtra("step", 0);
		app.sendBroadcast(intent);
		isRunning = false;
		System.out.println("头像变更同步结束");
		long time = (System.currentTimeMillis() - beginTime)/1000;
		DBLog.writeLoseMesage("头像变更同步结束，"+"total pages=" + page + "，用时:" + time + "秒");
	}
	
	/**
	 * Queues one page of changes. Passing end=true clears isRunning, which ends the collection
	 * loop once the queued pages have been taken.
	 */
	public void syncAlbum(HashMap<Integer,Integer> changeList,boolean end){
		synchronized(queue){
			if(end){
				isRunning = false;
			}
			queue.add(changeList); 
			queue.notifyAll();
		}
	}
}
