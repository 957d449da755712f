/*
 * Runs a loop that asks the communication service to pull status on a timer chosen by pullType,
 * waiting on object between pulls. SetPullStatus and Restart set the type and wake the loop,
 * starting a new thread over this run if it has stopped. Pause sets the type to 0 so the loop
 * waits until woken, and stopPull ends it.
 */
package com.calsalia.ecloud.service;

import android.os.RemoteException;

import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.service.aidl.ICommunicationService;

public class PullStatusThread extends Thread{
	
	private ICommunicationService communicationService;
	
	private boolean isRunning = true;
	private Object object=new Object();
	
	private int pullType;
	private int[] idList;

	/**
	 * Type that Restart restores after Pause.
	 */
	private int formerPullType;
	private ECloudApp app;
	
	public PullStatusThread(ICommunicationService communicationService,ECloudApp app) {
		super();
		this.communicationService=communicationService;
		this.app=app;
		pullType = 0;
		formerPullType = 0;
	}
	
	public void run() {
		while (isRunning) {
			synchronized (object) {
				try {
					if (3 == pullType) {
						long ttOld = app.GetStatusTimestamp(idList[0]);
						for (int i = 0; i < idList.length; i++) {
							long tt = app.GetStatusTimestamp(idList[i]);
							if (ttOld > tt) {
								ttOld = tt;
							}
						}
						// Waits until three minutes after the oldest timestamp of all ids; if that
						// is already past, it waits a full three minutes.
						long sub = 3 * 60 * 1000 - (System.currentTimeMillis() - ttOld);
						if (sub > 0) {
							object.wait(sub);
						}else{
							object.wait(3*60*1000);
						}
					}else if(2 == pullType) {
						long ttOld = app.GetStatusTimestamp(idList[0]);
						// A timestamp 60 s old gives 120000 ms of waiting; an older one skips the
						// wait and pulls at once.
						long sub = 3 * 60 * 1000 - (System.currentTimeMillis() - ttOld);
						if (sub > 0) {
							object.wait(sub);
						}
					}else if(pullType>0){
						object.wait(3 * 60 * 1000);
					}else {
						object.wait();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Any notify ends the wait early, so a new type pulls at once, while Pause or
				// stopPull pull nothing.
				if (isRunning&&pullType > 0) {
					try {
						communicationService.pullStatus(pullType, idList);
						if(2 == pullType) {
							app.SetStatusTimestamp(idList[0],System.currentTimeMillis());
						}
					} catch (RemoteException e) {
						e.printStackTrace();
						if (2 == pullType) {
							try {
								// The timestamp was not renewed, so without this wait a failing
								// type 2 pull would retry at once.
								object.wait(3 * 60 * 1000);
							} catch (InterruptedException ie) {
								ie.printStackTrace();
							}
						}
					}
				}
			}
		}
		isRunning = false;
	}
	
	public void stopPull(){
		synchronized (object) {
			isRunning = false;
			pullType=0;
			object.notify();
		}
	}
	
	/**
	 * 设置数据拉取方式
	 */
	public void SetPullStatus(int type,int[] list){
		synchronized (object) {
			if(!isRunning){
				isRunning=true;
				new Thread(this).start();
			}
			pullType=type;
			this.idList=list;
			formerPullType=type;
			object.notify();
		}
	}
	
	public void Pause(){
		synchronized (object) {
			if (pullType != 0) {
				formerPullType=pullType;
			}
			pullType=0;
			object.notify();
		}
	}
	
	public void Restart(){
		synchronized (object) {
			if(!isRunning){
				isRunning=true;
				new Thread(this).start();
			}
			pullType=formerPullType;
			object.notify();
		}
	}

}
