/*
 * Loads the logged-in user's light-app list on a pool thread, hands it to the edit screen, and
 * keeps it so getApps can return it later.
 */
package com.calsalia.ecloud.controller;

import android.content.Context;

import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.model.AppModel;
import com.calsalia.ecloud.store.LightAppDao;
import com.calsalia.ecloud.ui.AppLightEditScreen;
import com.calsalia.threadpool.ThreadPoolManager;

import java.util.ArrayList;

/**
 * <p>Title:AppLightEditController</p>
 */
public class AppLightEditController {
	
	private final AppLightEditScreen screen;
	private final Context context;
	/**
	 * Null until the background load in initData has finished; it is assigned from the worker
	 * thread, not the caller's thread.
	 */
	private ArrayList<AppModel> apps;
	 
	public AppLightEditController(Context context,AppLightEditScreen screen){
		this.screen=screen;
		this.context=context;
	}
	
	/**
	 * 初始化数据
	 */
	 public void initData(){
		 Runnable workRunnable=new Runnable() {
			
			@Override
			public void run() {
				   apps=LightAppDao.getInstance().getlightApps(ECloudApp.i().getLoginInfo().getUserid()); 
				   // An empty result is still stored in apps but is never passed to the screen.
				   if(apps.size()>0&&apps!=null){
					   screen.setWholeAppLightList(apps); 
				   }  
			}
		};
		ThreadPoolManager.getInstance().execute(workRunnable);
	 }
	 
	 public ArrayList<AppModel> getApps() {
			return apps;
		}
	 
}
