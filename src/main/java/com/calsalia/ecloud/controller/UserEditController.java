/*
 * Loads one user's stored profile into a UserEditScreen and sends field changes to the bound
 * communication service. The service must be bound first through initialize(), because every edit
 * calls iCommunicationService. Each edit shows a modal progress dialog, starts a TimeoutThread and
 * installs a new SettingHandler. The service's IEditUserCallback then stores the change in
 * employee and the DAO and signals the handler, which either refreshes the screen or shows a
 * failure toast. If no answer comes within 30 seconds while that dialog is still showing, the
 * timeout thread reports failure through the same handler.
 */
package com.calsalia.ecloud.controller;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.calsalia.ecloud.AlbumViewActivity;
import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.model.Employee;
import com.calsalia.ecloud.service.aidl.ICommunicationService;
import com.calsalia.ecloud.service.aidl.IEditUserCallback;
import com.calsalia.ecloud.store.OrganizationDAO;
import com.calsalia.ecloud.ui.UserEditScreen;
import com.calsalia.ecloud.utils.AlbumUpLoad;
import com.calsalia.ecloud.utils.CRC8;
import com.calsalia.ecloud.utils.FileHelper;
import com.calsalia.ecloud.utils.ImageUtil;

import java.io.File;
import java.util.Vector;

public class UserEditController 
{
    private UserEditScreen screen;
    private Context context;
    private ProgressDialog progressDialog;
    private TimeoutThread timeoutThread;      
    private OrganizationDAO dao;
    private Bitmap albumBitmap;
    private Employee employee;
    private String mlocalAlbum;
    /**
     * Becomes true only after a successful sign, sex or album edit; callers read it through
     * isEdit() and clear it with setIsEdite.
     */
    private boolean isEdit = false;
    /**
     * Edit-type codes passed to editUserInfo; saveUserInfo and onSuccess compare the service's
     * reported editType against these same values.
     */
    private static final int EDIT_SEX = 0;
    private static final int EDIT_PHONE = 5;
    private static final int EDIT_SIGN = 8;
    private static final int EDIT_HOMETEL = 10;
    private static final int EDIT_TEL = 4;
    private static final int EDIT_EMETEL = 11;
    private static final int EDIT_EMAIL = 14;
    public static final int EDIT_ALBUM = 15;
    /**
     * Set by initData and used for album file names, upload parameters and DAO writes.
     */
    private int mUserid;
    //处理设置结果的Handler
    private SettingHandler settingHandler;

    //与Service保持一直连接
	private ICommunicationService iCommunicationService;
	//Service的回调，通过它来获取服务端更新信息
    private IEditUserCallback.Stub mCallback = new IEditUserCallback.Stub() {

		@Override
		public void onSuccess(int result,int editType,String editContent) throws RemoteException {
			// The service tells every registered controller; one that made no edit (the mine
			// tab's) has no handler and leaves the answer to the editing one.
			if (settingHandler == null) {
				return;
			}
			// On success the change is stored before message 0 is sent, so the refresh that
			// message triggers runs after employee and the DAO hold the new value.
			if(result == 0){
				saveUserInfo(editType,editContent);
                if(editType == EDIT_SIGN||editType == EDIT_SEX||editType==EDIT_ALBUM){
                	isEdit = true;
                }
				// Message 0 dismisses the dialog and reloads the screen; any other value dismisses
				// it and shows the failure toast.
				settingHandler.sendEmptyMessage(0);
			}else {
				settingHandler.sendEmptyMessage(1);
			}
		}
	};
	//绑定服务监听器
	private ServiceConnection mServiceConnection = new ServiceConnection() {
		//断开Service
		@Override
		public void onServiceDisconnected(ComponentName name) {
			try {
			    //取消监听
				iCommunicationService.unregisterUserSetting(mCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		
		//连接Service
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			//获取Service服务端对象
			iCommunicationService = ICommunicationService.Stub.asInterface(service);
			// Registration lets this controller receive onSuccess for edits made through the
			// service.
			try {
			    //注册监听
				iCommunicationService.registerUserSetting(mCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}	
		}
	};

    
    /**
     * Only stores references; nothing is bound until initialize() runs.
     */
    public UserEditController(Context context,UserEditScreen screen)
    {
        this.screen = screen;
        this.context = context;
        dao  = OrganizationDAO.getInstance();
    }
    
    public void initialize()
    {
    	// Binding is asynchronous, so iCommunicationService stays null until onServiceConnected
    	// runs; edit methods depend on it being set.
    	Intent i = new Intent(context, com.calsalia.ecloud.service.CommunicationService.class);
    	context.bindService(i, mServiceConnection, Context.BIND_AUTO_CREATE);
    }
    
    public void destroy()
    {   
    	if(albumBitmap!=null)
    		albumBitmap.recycle();	
    	try {
    		// The connection may never have arrived, so unregistering is guarded by a null check.
    		if (iCommunicationService != null)
    			iCommunicationService.unregisterUserSetting(mCallback);
    	} catch (RemoteException e) {
    		e.printStackTrace();
    	}
    	context.unbindService(mServiceConnection);
    }
    
    
    public void initData(int userid)
    {   
    	//获得点击用户的信息
        mUserid = userid;
        employee = new Employee();
		employee = dao.getEmployee(mUserid);
		screen.setSex(employee.getSex());
		// Language 0 shows username; otherwise the English name is used when non-empty, falling
		// back to the user code.
		if(ECloudApp.i().GetCurrnetLang() == 0){
			screen.setUserName(employee.getUsername());
		}
		else if(employee.getUsernameEn() != null && employee.getUsernameEn().length() > 0){
			screen.setUserName(employee.getUsernameEn());
		}
		else{
			screen.setUserName(employee.getUsercode());
		}
		screen.setDept(employee.getDeptname());
		screen.setPosition(employee.getPosition());
		screen.setPhone(employee.getPhone());
		screen.setEmail(employee.getEmail());
		screen.setUserCode(employee.getUsercode());
		screen.setTel(employee.getTel());
		screen.setSign(employee.getSign());
		screen.setHomeTel(employee.getHometel());
		screen.setEmeTel(employee.getEmergencytel());
		// Sex 0 gets the lady placeholder, any other value the man placeholder; setAlbum replaces
		// it when a stored album can be read.
		if(employee.getSex() == 0){
			screen.setAlbumRes(R.drawable.lady);
		}
		else{
			screen.setAlbumRes(R.drawable.man);
		}
		setAlbum(mUserid);
    }
    
    public void refreshUser()
    {
    	initData(mUserid);
    }
    
    public void setAlbum(int userid)
    {
    	// With no SD card albumBitmap keeps its earlier value; if the read returns null,
    	// albumBitmap becomes null and viewAlbum does nothing.
    	if( FileHelper.isSDCardMounted()){
    		albumBitmap = FileHelper.readUserAlbum(userid, 160, 120, 1);
    		if(albumBitmap != null){
    			albumBitmap = ImageUtil.toRoundCorner(albumBitmap, 5);
    			screen.setAlbum(albumBitmap);
    		}
	    }
    }
    
    public void updateAlbum(String localAlbum)
    {
    	// A final copy so the upload listener can record it in mlocalAlbum.
    	final String localAlbum2 = localAlbum;
    	progressDialog = ProgressDialog.show(context, null,
				context.getResources().getString(R.string.setting_album), false, false);
		timeoutThread = new TimeoutThread();
		timeoutThread.start();
		settingHandler = new SettingHandler(progressDialog, context,this);
		// An empty name sends EDIT_ALBUM with empty content straight away, with no upload;
		// saveUserInfo then skips the update time.
		if("".equals(localAlbum)){
			try {
				iCommunicationService.editUserInfo(EDIT_ALBUM,"");
			} catch (RemoteException e) {
			}
			
		}else{
			String localAlbumFile = FileHelper.ecloud_album+localAlbum;
			AlbumUpLoad fileupload = new AlbumUpLoad(
				    new AlbumUpLoad.UploadListener() {
						
						@Override
						public void onTransferred(int persent) {
							
						}
						
						@Override
						public void onSuccess(String result) {
							Log.i("AlbumUpload", result);
							mlocalAlbum = localAlbum2;
							try {
								// The edit content is the current time in seconds, which
								// saveUserInfo parses with Integer.parseInt as the album update
								// time.
								long stime = System.currentTimeMillis()/1000;
								iCommunicationService.editUserInfo(EDIT_ALBUM,stime+"");
							} catch (RemoteException e) {
							}
						}
						
						@Override
						public void onError() {
							Log.i("AlbumUpload", "失败");
							// Wakes the timeout thread at once; it sends failure message 1 if this
							// edit's dialog is still showing.
							timeoutThread.notifySetting(1);
						}
						
						@Override
						public void onCancel() {
					
						}
					}, context);
			String time = (System.currentTimeMillis()/1000)+"";
			// The checksum covers the user id and time string concatenated, e.g. user 42 at time
			// "1000" gives "421000".
			String crc = mUserid+ time;
			fileupload.upload(mUserid+"", time, CRC8.getCrc8(crc), localAlbumFile);
		}
    }
    
    /**
     * Same sequence as the other setters: dialog, timeout thread, new handler, then the service
     * call.
     */
    public void setPhone(String phone)
    {
    	progressDialog = ProgressDialog.show(context, null,
				context.getResources().getString(R.string.setting_phone), false, false);
		timeoutThread = new TimeoutThread();
		timeoutThread.start();
		settingHandler = new SettingHandler(progressDialog, context,this);
		try {
			//调用服务端的修改接口
			iCommunicationService.editUserInfo(EDIT_PHONE,phone);
		} catch (RemoteException e) {
		}
    }
    
    public void setSign(String sign)
    {
    	progressDialog = ProgressDialog.show(context, null,
				context.getResources().getString(R.string.setting_sign), false, false);
		timeoutThread = new TimeoutThread();
		timeoutThread.start();
		settingHandler = new SettingHandler(progressDialog, context,this);
		try {
			//调用服务端的修改接口
			iCommunicationService.editUserInfo(EDIT_SIGN,sign);
		} catch (RemoteException e) {
		}
    }
    
    /**
     * Sent as a decimal string; saveUserInfo turns it back into an int with Integer.valueOf.
     */
    public void setSex(int sex)
    {
    	progressDialog = ProgressDialog.show(context, null,
				context.getResources().getString(R.string.setting_sex), false, false);
		timeoutThread = new TimeoutThread();
		timeoutThread.start();
		settingHandler = new SettingHandler(progressDialog, context,this);
		try {
			//调用服务端的修改接口
			iCommunicationService.editUserInfo(EDIT_SEX,String.valueOf(sex));
		} catch (RemoteException e) {
		}
    }
    
    /**
     * Sends the office phone as EDIT_TEL.
     */
    public void setText(String tel)
    {
    	progressDialog = ProgressDialog.show(context, null,
				context.getResources().getString(R.string.setting_office_phone), false, false);
		timeoutThread = new TimeoutThread();
		timeoutThread.start();
		settingHandler = new SettingHandler(progressDialog, context,this);
		try {
			//调用服务端的修改接口
			iCommunicationService.editUserInfo(EDIT_TEL,tel);
		} catch (RemoteException e) {
		}
    }
    
    public void setHomeTel(String homeTel)
    {
    	progressDialog = ProgressDialog.show(context, null,
				context.getResources().getString(R.string.setting_home_phone), false, false);
		timeoutThread = new TimeoutThread();
		timeoutThread.start();
		settingHandler = new SettingHandler(progressDialog, context,this);
		try {
			//调用服务端的修改接口
			iCommunicationService.editUserInfo(EDIT_HOMETEL,homeTel);
		} catch (RemoteException e) {
		}
    }
    
    public void setEmeTel(String emetel)
    {
    	progressDialog = ProgressDialog.show(context, null,
				context.getResources().getString(R.string.setting_sos_phone), false, false);
		timeoutThread = new TimeoutThread();
		timeoutThread.start();
		settingHandler = new SettingHandler(progressDialog, context,this);
		try {
			//调用服务端的修改接口
			iCommunicationService.editUserInfo(EDIT_EMETEL,emetel);
		} catch (RemoteException e) {
		}
    }
    
    public void setEmail(String email)
    {
    	progressDialog = ProgressDialog.show(context, null,
				context.getResources().getString(R.string.setting_email), false, false);
		timeoutThread = new TimeoutThread();
		timeoutThread.start();
		settingHandler = new SettingHandler(progressDialog, context,this);
		try {
			//调用服务端的修改接口
			iCommunicationService.editUserInfo(EDIT_EMAIL,email);
		} catch (RemoteException e) {
		}
    }
    
    public boolean isEdit()
    {
    	return isEdit;
    }
    
    /**
     * Opens the album viewer only when setAlbum loaded a bitmap, passing the employee's id, name
     * and album fields.
     */
    public void viewAlbum()
    {
    	if(albumBitmap != null){
			Intent intent = new Intent(context,AlbumViewActivity.class);
			intent.putExtra("contactid", employee.getUserid());
			intent.putExtra("contactname",employee.getUsername());
			intent.putExtra("albumname",employee.getLocalalbum());
			intent.putExtra("album",employee.getAlbum());
			context.startActivity(intent);
		}
    }
    
	//保存用户信息的改变
    public void saveUserInfo(int edit_type,String editContent) {
		// For album edits the update time is stored only when content is non-empty; then the temp
		// file is renamed to the album file and the small copy removed, e.g. user 42: temp42
		// becomes 42 and small42 is deleted.
		if (edit_type == EDIT_ALBUM) {
			if (!"".equals(editContent)) {
				employee.setAlbumUpdateTime(Integer.parseInt(editContent));
				dao.saveAlbumUpdateTime(mUserid, Integer.parseInt(editContent));
			}
			File temp = new File(FileHelper.ecloud_album+"temp"+mUserid);
			if(temp.exists()){
				File album = new File(FileHelper.ecloud_album+mUserid);
				temp.renameTo(album);
			}
			FileHelper.deleteUserAlbum("small"+mUserid);
			
		} else if (edit_type == EDIT_PHONE) {
			employee.setPhone(editContent);
		} else if (edit_type == EDIT_SEX) {
			employee.setSex(Integer.valueOf(editContent));
		} else if (edit_type == EDIT_SIGN) {
			employee.setSign(editContent);
		} else if (edit_type == EDIT_HOMETEL) {
			employee.setHometel(editContent);
		} else if (edit_type == EDIT_TEL) {
			employee.setTel(editContent);
		} else if (edit_type == EDIT_EMETEL) {
			employee.setEmergencytel(editContent);
		}else if (edit_type == EDIT_EMAIL) {
			employee.setEmail(editContent);
		}
		// Runs for every edit type, including codes not matched above, so employee is always
		// saved.
		dao.saveLoginInfo(employee);
	}
    
    public void setIsEdite(boolean is)
    {
    	this.isEdit = is;
    }
    
    public int getmUserid() {
		return mUserid;
	}

    /**
     * One thread per edit; ownDialog is captured at construction, after the edit method has
     * assigned progressDialog, so the check below tests that edit's dialog.
     */
    private class TimeoutThread extends Thread {

		/**
		 * Serves as the monitor that run waits on and notifySetting signals.
		 */
		private Vector<Integer> notifier = new Vector<Integer>();
		// The dialog shown by the edit that started this thread.
		private ProgressDialog ownDialog = progressDialog;

		public void run() {
			synchronized (notifier) {
				try {
					// Returns after 30000 ms or as soon as notifySetting is called.
					notifier.wait(30000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// If a service answer already dismissed the dialog, nothing is sent; otherwise
				// failure goes to the current settingHandler.
				if (ownDialog.isShowing()) {
					settingHandler.sendEmptyMessage(1);
				}
			}
		}

		public void notifySetting(int result) {
			synchronized (notifier) {
				notifier.add(result);
				notifier.notify();
			}
		}
	}

	/**
	 * Bound to the dialog and controller of a single edit; each setter replaces the controller's
	 * handler with a new one.
	 */
	static class SettingHandler extends Handler {
		private ProgressDialog progressDialog;
		private Context context;
		private UserEditController controller;

		public SettingHandler(ProgressDialog dialog, Context context,UserEditController controller) {
			this.progressDialog = dialog;
			this.context = context;
			this.controller = controller;
		}

		@Override
		public void handleMessage(Message msg) {
			// Dismissed for every message, success or failure, before acting on it.
			progressDialog.dismiss();
			switch (msg.what) {
			case 0:
				// 刷新用户信息
				controller.refreshUser();
				break;
			default:
				Toast.makeText(context,"个人信息设置失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}
}
