package com.calsalia.ecloud.service;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;
import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.communication.impl.ECloudMessenger;
import com.calsalia.ecloud.communication.impl.ECloudMessengerFactory;
import com.calsalia.ecloud.communication.protocol.outgoing.Out0021;
import com.calsalia.ecloud.communication.protocol.outgoing.Out0027;
import com.calsalia.ecloud.communication.protocol.outgoing.Out0045;
import com.calsalia.ecloud.communication.protocol.outgoing.Out0061;
import com.calsalia.ecloud.communication.protocol.outgoing.Out0069;
import com.calsalia.ecloud.communication.protocol.outgoing.Out0083;
import com.calsalia.ecloud.communication.protocol.outgoing.Out0085;
import com.calsalia.ecloud.model.ChangeEmployee;
import com.calsalia.ecloud.model.DeptInfo;
import com.calsalia.ecloud.model.UserDept;
import com.calsalia.ecloud.store.ChatDAO;
import com.calsalia.ecloud.store.OrganizationDAO;
import com.calsalia.ecloud.utils.AlbumDownLoadManager;
import com.calsalia.ecloud.utils.ContactsFileDownload;
import com.calsalia.ecloud.utils.DBLog;
import com.calsalia.ecloud.utils.RsaUtils;
import com.calsalia.threadpool.ThreadPoolManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Long-running connection service: it keeps the server link alive, reconnects and logs in again,
 * and answers to the KEEP_ALIVE, STOP, FOREGROUND, BACKGROUND and download-app actions sent to
 * onStartCommand.
 */
@SuppressLint("UseSparseArrays")
public class CommunicationService extends Service {

	private static final String NotificationManager = null;

    /** The intent used to keep this service alive */
    private Intent aliveIntent = new Intent();

    /** Are we already running? */
    private boolean  mStarted             = false;

    /** Time of the last keep alive  */
    private long keepAliveTime = 0;

    /** true, the app in background */
    private boolean isBackground = false;

    /** Device model, used to detect MI phones */
    private String mobileVision = "";

    /** Manages notifications */
    private NotificationManager      mNotiManager;

    /** Shared preferences */
    public SharedPreferences mPrefs;

    /** Service object, for thread */
    public CommunicationService      serviceinevent;

    /** Connectivity manager */
    private ConnectivityManager      mConnMan;
    
    public  ECloudMessenger messenger;

    /* Chat data acess object*/
    private ChatDAO chatDAO;

    /* org data acess object*/
    private OrganizationDAO orgDao;

    /** heart beat thread, for MI */
    private AliveThread aliveThread;

    /** Binder */
    private CommunicationBinder communicationBinder;

    /** Schedule reconnect used, when connect to server failure or connect to server disconnected. */
    private ScheduleReconnect scheduleReconnect;

    private ReceiveChatMessage receiveChatMessage;
    public  int userid;
    private ECloudMessengerFactory messengerFactory;
    private LinkedHashMap<Long, Out0061> out0061Queue;

    /** 消息包队列，需要保存的消息 */
    public LinkedHashMap<Long, Out0069> out0069Queue;

    /** Last time the online interval was reset */
    private long onLineIntervalTime;
    private boolean                  isServiceRuning      = false; 
    private ECloudApp app;

    private AlbumDownLoadManager albumDownLoadManager;

    /** true once the connectivity receiver has been unregistered */
    private boolean isConnectivityUnregister = false;

    private int i = 0;

    public ContactsFileDownload.DownloadListener downloadListener = new ContactsFileDownload.DownloadListener() {

        @Override
        public void onComplete() {
        }

        @Override
        public void onTransferred(int num) {
        }

        @Override
        public void onDeptData(ArrayList<DeptInfo> depts) {
            // The second argument is true exactly when the list is null, and the null list is
            // passed on unchanged.
            if (depts != null) {
                eCloudEventAdapter.onDeptDownload(depts, false);
            } else {
                eCloudEventAdapter.onDeptDownload(depts, true);
            }
        }

        @Override
        public void onDeptUserData(ArrayList<UserDept> userDepts) {
            if (userDepts != null) {
                eCloudEventAdapter.onUserDeptDownload(userDepts, false);
            } else {
                eCloudEventAdapter.onUserDeptDownload(userDepts, true);
            }
        }

        @Override
        public void onUserData(ArrayList<ChangeEmployee> users) {
            if (users != null) {
                eCloudEventAdapter.onChangeEmployeeDownload(0, users, false);
            } else {
                eCloudEventAdapter.onChangeEmployeeDownload(0, users, true);
            }
        }

        @Override
        public void onError() {
        }

        @Override
        public void onCopySuccess() {
        }

        @Override
        public void onCopyFailure() {
        }
    };

    /** Shows the message text as a toast */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // msg.obj must be non-null, since its text is shown as the toast.
            Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_LONG).show();
        }
    };

    @Override
    public IBinder onBind(Intent arg0) {
        Log.i("CommunicationService", "CommunicationService onBind");
        return communicationBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.i("CommunicationService", "CommunicationService onUnbind");
        return super.onUnbind(intent);
    }


    /**
     * This method is called when the service is first created.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // aliveIntent has to be set up before any start or stop of keep-alives, because both build
        // their PendingIntent from it.
        aliveIntent.setClass(this, CommunicationService.class);
        aliveIntent.setAction("com.wanda.ecloud.communication.KEEP_ALIVE");
        app = ECloudApp.i();

        mConnMan = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        mPrefs = getSharedPreferences(app.getResources().getString(R.string.packagename), MODE_PRIVATE);
        mNotiManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // mobileVision is still "" at this point, so this call always takes the alarm branch and
        // cancels any leftover repeating alarm.
        stopKeepAlives();
        // 初始化RSA加密协议
        new RsaUtils(this).initRsa();
        
        messenger = new ECloudMessenger();
        messenger.setCommunicationEvent(this.eCloudEventAdapter);
        
        // The binder is created in onCreate, so onBind returns it for every bind.
        communicationBinder = new CommunicationBinder(this);
        // monitor the started status
        mStarted = mPrefs.getBoolean("started", false);
    	isBackground = mPrefs.getBoolean("Background", false);
    	app.setRepeatLogin(mPrefs.getBoolean("repeatlogin", false));
        // chat data access object
    	chatDAO = ChatDAO.getInstance();
        // org data access object
        orgDao = OrganizationDAO.getInstance();
        
        mobileVision = Build.MODEL;  
        
        serviceinevent = this;
        
        //注册重连接线程
        scheduleReconnect = new ScheduleReconnect(this);
        scheduleReconnect.start();

        receiveChatMessage = new ReceiveChatMessage(this);

        out0061Queue = new LinkedHashMap<Long, Out0061>();
        
        //注册发送消息队列
        out0069Queue = new LinkedHashMap<Long, Out0069>();
        //如果服务已经开启，尝试重写KEEP_ALIVE
        if (mStarted) {
        	stopKeepAlives();
		}

        registerReceiver(mConnectivityChanged, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));     
        Log.i("CommunicationService", "CommunicationService onCreate");
        DBLog.writeLoseMesage("CommunicationService onCreate");
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	super.onStartCommand(intent, flags, startId);
    	isServiceRuning = true;
        // START_STICKY lets the system restart the service with a null intent, so a null intent is
        // accepted and ignored.
        if(intent != null) {
            String action = intent.getAction();
            // An intent with no action is ignored, but the service stays sticky.
            if(TextUtils.isEmpty(action)) return Service.START_STICKY;
            //启动KeepAlive
            if(action.equals("com.wanda.ecloud.communication.KEEP_ALIVE")) {
                keepAlive();
            }else if(action.equals("com.wanda.ecloud.communication.STOP")){
            	// 停止服务
                DBLog.writeLoseMesage("onStartCommand:执行logout方法");
            	logout();
            	stopSelf();
            } else if(action.equals("com.wanda.ecloud.communication.FOREGROUND")) {
                isBackground = true;
                mPrefs.edit().putBoolean("Background", true).commit();	
    		}else if(action.equals("com.wanda.ecloud.communication.BACKGROUND")) {
                isBackground = false;
                mPrefs.edit().putBoolean("Background", false).commit();
                mNotiManager.cancel(R.string.app_name);
				boolean isShowSysIcon = mPrefs.getBoolean("showIcon", true);
				if (isShowSysIcon) {
					stopForeground(true);
				}
				if (mStarted) {
					// Whole seconds since onLineIntervalTime. Example: a 700 s gap exceeds 600 and
					// resets the time; a 300 s gap leaves it unchanged.
					int time = (int) ((System.currentTimeMillis() - onLineIntervalTime) / 1000);
					if (time > 10 * 60) {
						 onLineIntervalTime = System.currentTimeMillis();
					}
				}
		    } else if (action.equals("com.wanda.ecloud.im.downloadapp")) {// 单独判断下载升级apk的动作
		        SharedPreferences sharedPreferences = getSharedPreferences(app.getResources().getString(R.string.packagename), MODE_PRIVATE);
		        String upgradleurl="";
		        if(TextUtils.isEmpty(ECloudApp.i().getOptVersionURL())){
		            upgradleurl = sharedPreferences.getString("upgradeurl2", "");
		        }else{
		            upgradleurl = ECloudApp.i().getOptVersionURL();
		        }
		        Log.i("ln", "communicationservice.upgradleurl:"+upgradleurl);
                 UpdateAppAsycTask downloadtask = new UpdateAppAsycTask(upgradleurl, app, "龙信 "+ECloudApp.i().getOptVersion());
                 downloadtask.execute();
		    }
        }
        return Service.START_STICKY;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("CommunicationService", "CommunicationService onDestroy");
        Log.i("CommunicationService", "服务已停止");
        
        DBLog.writeLoseMesage("服务已经停止");
        
        mNotiManager.cancelAll();
        stopKeepAlives();
        // reconnectIfNecessary may already have unregistered the receiver when an upgrade is
        // forced. Unregistering a second time would throw.
        if (isConnectivityUnregister==false) {
        	 unregisterReceiver(mConnectivityChanged); 
		}
        // Cleared here so the next onCreate reads repeatlogin as false.
        mPrefs.edit().putBoolean("repeatlogin", false).commit();
        mPrefs.edit().putString("sharePath", "").commit();
    	mStarted = false;
    
    	userid = 0;

    	//停止重连线程
    	if (scheduleReconnect != null)
    	{
    		// The reconnect thread is stopped before the process is killed below.
    		scheduleReconnect.stopSchedule();
    	}
    	//退出进程
        Process.killProcess(Process.myPid());
        System.exit(0);
    }

    /**
     * if connect to server closed, then connect to server again.
     */
    public boolean reconnectIfNecessary() {

        boolean isLogon = false;
        
        if(mStarted) {

            // Old keep-alives and the old socket are stopped before a new connection is opened.
            disconnect();
            Log.i("CommunicationService", "Connecting...");
            messengerFactory = ECloudMessengerFactory.getInstance();
            boolean isSuccess = messengerFactory.initService(this);
            if(isSuccess)	{
                if(ECloudApp.i().isNeedUpgrade()) {
                    // The receiver may already be unregistered. The exception is swallowed so that
                    // the cancel and the flag below are still applied.
                    try {
                        unregisterReceiver(mConnectivityChanged);
                    }
                    catch (Exception e) {
                    }
                    scheduleReconnect.notifyCancelConnect();
                    isConnectivityUnregister = true;
                    Log.i("CommunicationService", "需要强制升级，不进行重连");
                }
                else {
                    String serviceip = messengerFactory.getServiceip();
                    int serviceport = messengerFactory.getServiceport();

                    SharedPreferences settings =  app.getSharedPreferences(app.getResources().getString(R.string.packagename), 0);
                    SharedPreferences.Editor editor = settings.edit();
                    // Saved so that login() can reach the same server later without asking the
                    // factory again.
                    editor.putString("serviceip", messengerFactory.getServiceip());
                    editor.putInt("serviceport", messengerFactory.getServiceport());
                    editor.putString("version", messengerFactory.getUpgradeVer());
                    editor.putString("upgradeurl", messengerFactory.getUpgradeUrl());
                    editor.commit();

                    boolean isStart = false;
                    // With an empty serviceip no connection is attempted, so isStart stays false
                    // and no login is sent.
                    if(!TextUtils.isEmpty(serviceip)) {
                        isStart = messenger.start(serviceip, serviceport);
                    }else {
                        DBLog.writeLoseMesage("serviceip为空------"+serviceip);
                    }
                    if (isStart) {
                        // Logs in again with the stored login name and password.
                        Out0021 out0021 = new Out0021(app.getLoginInfo().getLoginName(),
                                app.getLoginInfo().getLoginPassword(),
                                app.getCurrentVersion());
                        messenger.send(out0021);
                        DBLog.writeLoseMesage("reconnectIfNecessary() 已发送重新登录请求");
                        // true only means the login request was sent, not that the server accepted
                        // it.
                        isLogon = true;
                    }
                    else {
                        DBLog.writeLoseMesage("reconnectIfNecessary() messenger.start()失败");
                    }
                }
            }
            else {
                DBLog.writeLoseMesage("reconnectIfNecessary() messengerFactory.initService()失败");
            }
        }
        // false when the service is not started, when initService fails, when an upgrade is
        // required, or when messenger.start fails.
        return isLogon; 
    }

    /**the service is background or foreground */
    public boolean isBackground() {
        return isBackground;
    }

    /**
     * disconnect from the server
     */
    private synchronized void disconnect() {    
        stopKeepAlives();    
        if(messenger != null) {
            messenger.stop();
        }
        Log.i("CommunicationService", "service disconnect..");
    }

    /** heart beat out0027 */
    private Out0027 out0027;

    /**
     * Send a KEEP_ALIVE message to the server
     */
    public synchronized void keepAlive() {
        
    	DBLog.writeLoseMesage("enter keepAlive() 进入心跳发送");
    	if (messenger == null) {
    		DBLog.writeLoseMesage("enter keepAlive(), messenger == null");
		}else if(mStarted){
	       	// out0027 is sent only if it has been prepared. Out0083 is sent on every started call.
	       	if (out0027 != null) {
	       		messenger.send(out0027);
	       	}else {
	       		DBLog.writeLoseMesage("enter keepAlive(), out0027 == null");
			}
	        Out0083 out0083= new Out0083();
			messenger.send(out0083);
			// A reconnect is requested when keepAliveTime is more than 3 minutes (180000 ms) old.
			// While keepAliveTime is still 0, this holds on every call.
			if (System.currentTimeMillis() - keepAliveTime > 3 * 60 * 1000) {
				Log.i("CommunicationService", "重连触发来自keepAlive()");
	        	DBLog.writeLoseMesage("CommunicationService："+"重连触发来自keepAlive()");
	        	scheduleReconnect.notifyConnect();
	        }
		}else {
			DBLog.writeLoseMesage("enter keepAlive(), mStarted == false");
		}
    }

    /**
     * Schedules the repeating keep alive.
     */
    private void startKeepAlives() {

        // The MI test must give the same answer here and in stopKeepAlives, so that a started
        // thread or alarm is stopped by the same branch.
        if(mobileVision.startsWith("MI")) {
            aliveThread = new AliveThread(this);
            aliveThread.start();
            DBLog.writeLoseMesage("MI, started KeepAlive");
        }else {
            // This PendingIntent must match the one cancelled in stopKeepAlives (same class,
            // action and request code 0), or the cancel will not find the repeating alarm.
            PendingIntent pi = PendingIntent.getService(this, 0, aliveIntent, 0);
            AlarmManager alarmMgr =
                    (AlarmManager)getSystemService(
                            Context.ALARM_SERVICE);
            // The first alarm fires 60 s from now, then every 60 s (60000 ms). RTC_WAKEUP wakes
            // the device, and each firing delivers aliveIntent to onStartCommand, which calls
            // keepAlive().
            alarmMgr.setRepeating(
                    AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + (60 * 1000),
                    1*60*1000,
                    pi);
            DBLog.writeLoseMesage("not MI, started KeepAlive");
        }
    }

    /**
     * Cancels the repeating keep alive PendingIntent
     */
    private synchronized void stopKeepAlives() {
        if(mobileVision.startsWith("MI")) {
            if(aliveThread != null) {
                aliveThread.stopAlive();
                aliveThread = null;
            }
        }else {
            PendingIntent pi = PendingIntent.getService(this, 0, aliveIntent, 0);
            AlarmManager alarmMgr =
                    (AlarmManager)getSystemService(
                            Context.ALARM_SERVICE);
            alarmMgr.cancel(pi);
        }
    }

    /**
     * Deletes the schedule chat and its preference flags
     */
    private void deleteScheduleChat() {
        chatDAO.deleteChat("000000000000000001", userid);
        mPrefs.edit().remove("schedule_help").commit();
        mPrefs.edit().remove("schedule_opened").commit();
    }
  
    /**
     * login
     * @param loginname
     * @param password
     * @return
     */
    public boolean login(String loginname, String password) {
        // Uses the values saved by reconnectIfNecessary. The defaults are "" and 0 if nothing has
        // been saved yet.
        String serviceip = mPrefs.getString("serviceip", "");
        int serviceport = mPrefs.getInt("serviceport", 0);

        // logout() sets messenger to null, so a later login needs a new one.
        if (messenger == null) {
            messenger = new ECloudMessenger();
            messenger.setCommunicationEvent(this.eCloudEventAdapter);
        }
        boolean isStart = messenger.start(serviceip, serviceport);
        if (isStart == true) {             	
            Out0021 out0021 = new Out0021(loginname, password, app.getCurrentVersion());
            messenger.send(out0021);
        }        
        // true means the connection started and the login packet was sent; it does not report the
        // login result.
        return isStart;
    }

    /** Exit the application */
    public void exitApp() {
        DBLog.writeLoseMesage("exitApp:执行logout方法");
        logout();
    }

    private SynsCompleteCallback synsCompleteCallback = new SynsCompleteCallback() {

        @Override
        public void onSynsComplete() {

            // After sync, the download step is reset to 0 and broadcast, saving of offline
            // messages starts, and Out0085 is sent for the current user.
            app.SetOrgDownloadStep(0);
            Intent intent = new Intent();
            intent.setAction("com.wanda.ecloud.im.download.step");
            intent.putExtra("step", 0);
            sendBroadcast(intent);

            receiveChatMessage.startSaveOffline(0);

            Out0085 out0085 = new Out0085(userid);
            if (messenger != null) {
                messenger.send(out0085);
            }

            handleAlbumChangeList();

            // The album downloader is started only if it exists and is not already running.
            if (albumDownLoadManager != null) {
                if (!albumDownLoadManager.isRunning()) {
                    albumDownLoadManager.start();
                }
            }

        }
    };

    /**
     * logout
     * @return
     */
    private synchronized boolean logout() {
        
        app.isLoginAndWait = false;
        // isServiceRuning is set by onStartCommand, so the shutdown below runs at most once per
        // start. Later calls only clear isLoginAndWait.
        if (isServiceRuning) {
        	isServiceRuning = false;
        	if (albumDownLoadManager != null) {
        		albumDownLoadManager.stopDown();
        		albumDownLoadManager = null;
			}

        	DBLog.writeLoseMesage("CommunicationService logout()退出");
        	// Captured so the Runnable can call stopSelf on the service; inside the Runnable, this
        	// refers to the Runnable itself.
        	final CommunicationService service = this;
			Runnable runnable = new Runnable() {

				@Override
				public void run() {
	                DBLog.writeLoseMesage("CommunicationService logout()线程启动退出");
	                if(messenger != null) {
	                    messenger.stop();
	                    messenger.destroy();
	                    messenger = null;
	                }
	                service.stopSelf();
	                DBLog.writeLoseMesage("CommunicationService logout()退出结束");
	                
				}
			};
			// Stopping and destroying the messenger runs on a pool thread, not on the caller's
			// thread.
			ThreadPoolManager.getInstance().execute(runnable);			
		}
        return true;
    }
    
    /*
     * 联系人更新数据下载
     * 
     */
    private HashSet<Integer> needUpdateContacts;
    
    private void loadDeptMap()
    {
    }
   
    /**
     * 联系人更新下载
     */
    private void updateContactInfo() {

        // A HashSet, so an id reported by both DAOs gets only one Out0045 request.
        needUpdateContacts = new HashSet<Integer>();
    	orgDao.getNeedUpdateUser(userid, needUpdateContacts);
        chatDAO.getNeedUpdateUser(userid, needUpdateContacts);

        Iterator<Integer> iterator = needUpdateContacts.iterator();
        while (iterator.hasNext()) {            
            int contactid = iterator.next();
            Out0045 out45= new Out0045(contactid,1);
            // messenger must be non-null here. Unlike keepAlive, this method does not check it.
            messenger.send(out45);
        }
    }
}
