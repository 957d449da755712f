package com.calsalia.ecloud.service;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.util.Log;
import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.communication.impl.ECloudMessenger;
import com.calsalia.ecloud.communication.impl.ECloudMessengerFactory;
import com.calsalia.ecloud.communication.protocol.OutgoingMessage;
import com.calsalia.ecloud.communication.protocol.outgoing.Out0027;
import com.calsalia.ecloud.communication.protocol.outgoing.Out0061;
import com.calsalia.ecloud.communication.protocol.outgoing.Out0069;
import com.calsalia.ecloud.communication.protocol.outgoing.Out0106;
import com.calsalia.ecloud.model.Employee;
import com.calsalia.ecloud.model.LoginParam;
import com.calsalia.ecloud.service.aidl.IBroadcastMessageCallback;
import com.calsalia.ecloud.service.aidl.IChatMessageCallback;
import com.calsalia.ecloud.service.aidl.IChatYhbyMessageCallback;
import com.calsalia.ecloud.service.aidl.IContactUpdateCallback;
import com.calsalia.ecloud.service.aidl.IContactViewCallback;
import com.calsalia.ecloud.service.aidl.IConversationCallback;
import com.calsalia.ecloud.service.aidl.IEditUserCallback;
import com.calsalia.ecloud.service.aidl.IGroupChatCallback;
import com.calsalia.ecloud.service.aidl.ILoginCallback;
import com.calsalia.ecloud.service.aidl.IPlatformMessageCallback;
import com.calsalia.ecloud.service.aidl.IPublicshSheduleCallback;
import com.calsalia.ecloud.service.aidl.IQuitGroupCallback;
import com.calsalia.ecloud.service.aidl.IRoamDataEditCallback;
import com.calsalia.ecloud.service.aidl.IScheduleDeleteCallback;
import com.calsalia.ecloud.service.aidl.IScheduleNoticeCallback;
import com.calsalia.ecloud.service.aidl.ISearchUserStatusCallback;
import com.calsalia.ecloud.service.aidl.IUpdateChatCallback;
import com.calsalia.ecloud.service.aidl.IUserStatusCallback;
import com.calsalia.ecloud.service.aidl.IYhwyChatMessageCallback;
import com.calsalia.ecloud.store.ChatDAO;
import com.calsalia.ecloud.store.OrganizationDAO;
import com.calsalia.ecloud.utils.AlbumDownLoadManager;
import com.calsalia.ecloud.utils.DBLog;
import com.calsalia.ecloud.utils.DatabaseDownload;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * Lint's SparseArray hint is suppressed because the Long-keyed queues use LinkedHashMap, which
 * keeps entries in insertion order.
 */
@SuppressLint("UseSparseArrays")
public class CommunicationService extends Service {
	private static final String TAG = "CommunicationService";
	/**
	 * Action strings must match exactly between sender and receiver. Changing one value breaks
	 * every intent or filter that uses it.
	 */
	public static final String ACTION_KEEPALIVE = "com.wanda.ecloud.communication.KEEP_ALIVE";
	public static final String ACTION_STOP = "com.wanda.ecloud.communication.STOP";
	public static final String ACTION_FOREGROUND = "com.wanda.ecloud.communication.FOREGROUND";
	public static final String ACTION_BACKGROUND = "com.wanda.ecloud.communication.BACKGROUND";
	/**
	 * 1000 * 60 = 60,000 ms, one minute.
	 */
	public static final long KEEP_ALIVE_INTERVAL = 1000 * 60;
	/**
	 * 1000 * 60 * 3 = 180,000 ms, three minutes.
	 */
	public static final long PULL_STATUS_INTERVAL = 1000 * 60 * 3;
	private CommunicationBinder communicationBinder;
	private boolean isServiceRuning;

	public static final String ACTION_YUN_CODE = "com.wanda.ecloud.im.yuncode";
	public static final String ACTION_YUN_OAUTH = "com.wanda.ecloud.im.yunoauth";
	public static final String ACTION_YUN_PREVIEW = "com.wanda.ecloud.im.yunpreview";
	public static final String ACTION_YUN_SAVE = "com.wanda.ecloud.im.yunsave";
	public static final String ACTION_INTENT_ONLINE = "com.wanda.ecloud.im.online";
	public static final String ACTION_INTENT_CONNECT = "com.wanda.ecloud.im.connect";
	public static final String ACTION_INTENT_DISCONNECT = "com.wanda.ecloud.im.disconnect";
	public static final String ACTION_INTENT_RECONNECT = "com.wanda.ecloud.im.reconnect";

	// 同步通讯录
	public static final String ACTION_INTENT_UPGRADER = "com.wanda.ecloud.im.upgrader";
	public static final String ACTION_INTENT_DATABASE_COPYED = "com.wanda.ecloud.im.database.copyed";
	public static final String ACTION_INTENT_DOWNLOAD_STEP = "com.wanda.ecloud.im.download.step";
	public static final String ACTION_INTENT_ENTIREUPDATE_NOTICE = "com.wanda.ecloud.im.entireupdate.notice";
	// 版本更新下载完成
	public static final String ACTION_INTENT_DOWNLOADAPP = "com.wanda.ecloud.im.downloadapp";

	private int i = 0;

	// 存放消息
	private LinkedHashMap<Long, Out0061> out0061Queue;

	public int userid;

	public CommunicationService serviceinevent;

	// ConnectivityManager
	private ConnectivityManager mConnMan;
	private boolean mStarted = false;
	private long keepAliveTime = 0;
	private long notificationTime = 0;
	private boolean isBackground = false;
	private String mobileVision = "";

	private boolean isConnectivityUnregister = false; // 网络状态变化是否注销

	// 本次登录回调是否需要显示
	private boolean bonloginCallback = true;

	public String currentChatId;

	public SharedPreferences mPrefs;

	private Intent aliveIntent = new Intent();

	private AliveThread aliveThread;

	// 用户信息
	private int updateuserid;
	private Vector<OutgoingMessage> contactUpdateQueue;
	private HashSet<Integer> needUpdateContacts;

	private Out0061 out0061;

	private Out0027 out0027;

	private Out0106 message106;
	private int companyid;

	/**
	 * Each RemoteCallbackList holds callbacks registered by clients, possibly in other processes.
	 * A client whose process dies is dropped from its list.
	 */
	public RemoteCallbackList<ILoginCallback> loginCallbacks = new RemoteCallbackList<ILoginCallback>();
	public RemoteCallbackList<IContactUpdateCallback> contactUpdateCallback = new RemoteCallbackList<IContactUpdateCallback>();
	public RemoteCallbackList<IEditUserCallback> editUserInfoCallback = new RemoteCallbackList<IEditUserCallback>();
	public RemoteCallbackList<IConversationCallback> conversationCallback = new RemoteCallbackList<IConversationCallback>();
	public RemoteCallbackList<IContactViewCallback> contactInfoCallback = new RemoteCallbackList<IContactViewCallback>();
	public RemoteCallbackList<IChatMessageCallback> chatMessageCallback = new RemoteCallbackList<IChatMessageCallback>();
	public RemoteCallbackList<IUserStatusCallback> userStatusCallback = new RemoteCallbackList<IUserStatusCallback>();
	public RemoteCallbackList<ISearchUserStatusCallback> searchUserStatusCallback = new RemoteCallbackList<ISearchUserStatusCallback>();
	public RemoteCallbackList<IGroupChatCallback> groupChatCallback = new RemoteCallbackList<IGroupChatCallback>();
	public RemoteCallbackList<IQuitGroupCallback> quitGroupCallback = new RemoteCallbackList<IQuitGroupCallback>();
	public RemoteCallbackList<IUpdateChatCallback> updateChatCallback = new RemoteCallbackList<IUpdateChatCallback>();
	public RemoteCallbackList<IPublicshSheduleCallback> publishScheduleCallback = new RemoteCallbackList<IPublicshSheduleCallback>();
	public RemoteCallbackList<IPlatformMessageCallback> platformMessageCallback = new RemoteCallbackList<IPlatformMessageCallback>();
	public RemoteCallbackList<IScheduleNoticeCallback> scheduleNoticeCallback = new RemoteCallbackList<IScheduleNoticeCallback>();
	public RemoteCallbackList<IScheduleDeleteCallback> scheduledeleteCallback = new RemoteCallbackList<IScheduleDeleteCallback>();
	public RemoteCallbackList<IChatYhbyMessageCallback> yhbyMessageCallback = new RemoteCallbackList<IChatYhbyMessageCallback>();
	public RemoteCallbackList<IBroadcastMessageCallback> broadcastMessageCallback = new RemoteCallbackList<IBroadcastMessageCallback>();
	public RemoteCallbackList<IYhwyChatMessageCallback> yhwyMessageCallback = new RemoteCallbackList<IYhwyChatMessageCallback>();
	public RemoteCallbackList<IRoamDataEditCallback> roamDataEditCallback = new RemoteCallbackList<IRoamDataEditCallback>();

	private NotificationManager mNotiManager = null;

	private final static String NotificationManager = null;

	private Bitmap largeIcon;

	// 缓存待下载的文件消息队列 (key:文件消息ID，value: Out0069消息对象)
	public LinkedHashMap<Long, Out0069> out0069Queue;

	/** 依赖的服务类 */
	private ECloudMessengerFactory messengerFactory;
	public ECloudMessenger messenger;

	private ECloudApp app;

	private AlbumDownLoadManager albumDownLoadManager;
	private AlbumChangeListSync albumChangeListSync;

	/** 管理定时重连 */
	private ScheduleReconnect scheduleReconnect;

	private DeptSync deptSync;
	private ChangeEmployeeSync changeEmployeeSync;

	private ChatDAO chatDAO;
	private OrganizationDAO orgDao;
	private ReceiveChatMessage receiveChatMessage;

	/** 本地保存服务器传回来的时间戳字段 */
	// 通讯录
	private int lclfixgrouptimestamp;
	private int lclutimestamp;
	// 部门树
	private int lcldtimestamp;
	// 员工和部门
	private int lcldutimestamp;

	/** 服务器传回来的时间戳字段 */

	// 通讯录
	private int srvutimestamp;
	private int srvdtimestamp;
	private int srvdutimestamp;

	private int srvfixgrouptimestamp;
	private int srvdefaultfreqcontacttimestamp;
	private int srvfreqcontacttimestamp;
	private int srvranktimestamp;
	private int srvregiontimestamp;
	private int srvconcernusertimestamp;
	private int srvfreqdepttimestamp;
	private int srvalbumtimestamp;
	private int lclworktimestamp;
	private int srvworktimestamp;
	private int lcldefaultfreqcontacttimestamp;
	private int lclfreqcontacttimestamp;
	private int lclranktimestamp;
	private int lclregiontimestamp;
	private int lclconcernusertimestamp;
	private int lclfreqdepttimestamp;

	private long onLineIntervalTime;

	// 登录
	private LoginParam lastloginParam;
	private int lastresult;
	private Employee lastemployee;

	// 员工信息
	private int srvSelfinfoTime;
	private int srvSelfalbumTime;

	private EmployeeDeptSync employeeDeptSync;

	private int repeatlogintimes;

	/**
	 * Decides on each connectivity change whether to mark the app offline and whether to restart
	 * the connection.
	 */
	private BroadcastReceiver mConnectivityChanged = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// a device without one of the networks reports no info for it
			NetworkInfo mobileInfo = mConnMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo.State mobile = mobileInfo != null ? mobileInfo.getState() : NetworkInfo.State.DISCONNECTED;
			NetworkInfo wifiInfo = mConnMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo.State wifi = wifiInfo != null ? wifiInfo.getState() : NetworkInfo.State.DISCONNECTED;
			DBLog.writeLoseMesage("mobile State: " + mobile);
			DBLog.writeLoseMesage("wifi State: " + wifi);
			DBLog.writeLoseMesage("mStarted:" + mStarted);
			Log.i(TAG, "mobile State: " + mobile);
			Log.i(TAG, "wifi State: " + wifi);
			Log.i(TAG, "mStarted: " + mStarted);

			// Only CONNECTED counts as online. CONNECTING or any other state on both networks
			// marks the app offline, clears userRelogin and sends ACTION_INTENT_DISCONNECT.
			if (!mobile.equals(NetworkInfo.State.CONNECTED) && !wifi.equals(NetworkInfo.State.CONNECTED)) {
				ECloudApp.i().setConnect(false);
				mPrefs.edit().putBoolean("userRelogin", false).commit();
				ECloudApp.i().setNoNetwork(true);
				Intent intentNoNetwork = new Intent(ACTION_INTENT_DISCONNECT);
				sendBroadcast(intentNoNetwork);
			}

			// The reconnect path runs for every connectivity change, whether a network came up or
			// went down. A repeat-login state blocks it entirely.
			if (app.isRepeatLogin()) {
				DBLog.writeLoseMesage("网络变化，但不符重连条件，不做重连");
			} else {
				// Nothing reconnects until the service has been started.
				if (mStarted) {

					// A second reconnect is not triggered while a scheduled one is in progress, so
					// a burst of connectivity broadcasts yields a single attempt.
					if (!scheduleReconnect.isConnecting()) {
						Log.i(TAG, "mConnectivityChanged：通知执行定时重连计划");
						DBLog.writeLoseMesage("mConnectivityChanged：通知执行定时重连计划");
						// The current connection is dropped before the reconnect plan is woken, so
						// the attempt starts from a disconnected state.
						disconnect();
						scheduleReconnect.notifyConnect();

					} else {
						DBLog.writeLoseMesage("mConnectivityChanged：正在执行定时重连计划");
					}
				}
			}

		}
	};

	/**
	 * Finishes a login that was held back until the local database copy ended. Every ending,
	 * including error and copy failure, replays the saved login result to the event adapter.
	 */
	private BroadcastReceiver mDatabaseCopyed = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// A missing extra reads as 0, which the check below ignores.
			int databaseCopyed = intent.getIntExtra("databasecopyed", 0);
			if (databaseCopyed == 1 || databaseCopyed == 3 || databaseCopyed == 2) {
				app.isLoginAndWait = false;
				// Set before the replay so that the replayed login is marked as one whose callback
				// need not be shown.
				bonloginCallback = false;
				// Replays whatever lastresult, lastemployee and lastloginParam hold at this
				// moment. They must already be stored when the copy ends, or the replay will not
				// match the original login.
				eCloudEventAdapter.onLogin(lastresult, lastemployee, lastloginParam);
			}
		}
	};

	/**
	 * Maps download events to handler codes: 0 complete, 1 error, 2 copy success, 3 copy failure.
	 * The handler and the mDatabaseCopyed receiver both depend on these exact values.
	 */
	private DatabaseDownload.DatabaseDownloadListener databaseDownloadListener = new DatabaseDownload.DatabaseDownloadListener() {
		@Override
		public void onCopySuccess() {
			Message msg = databaseDownloadHandler.obtainMessage();
			msg.what = 2;
			databaseDownloadHandler.sendMessage(msg);
		}

		@Override
		public void onCopyFailure() {
			Message msg = databaseDownloadHandler.obtainMessage();
			msg.what = 3;
			databaseDownloadHandler.sendMessage(msg);
		}

		@Override
		public void onComplete() {
			Message msg = databaseDownloadHandler.obtainMessage();
			msg.what = 0;
			databaseDownloadHandler.sendMessage(msg);
		}

		@Override
		public void onError() {
			Message msg = databaseDownloadHandler.obtainMessage();
			msg.what = 1;
			databaseDownloadHandler.sendMessage(msg);
		}

		// Progress is not forwarded. Only the four ending events reach the handler.
		@Override
		public void onTransferred(int percentage) {

		}
	};

	/**
	 * Built with no looper argument, so it binds to the thread that constructs the service, and
	 * handleMessage runs there.
	 */
	private Handler databaseDownloadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Codes 1, 2 and 3 all store databasecopyed = 1, so the stored flag says only that the
			// copy ended, not whether it succeeded. Code 0 stores nothing.
			switch (msg.what) {
				case 0 :
					break;
				case 1 :
					SharedPreferences m = getSharedPreferences(getResources().getString(R.string.packagename), 0);
					m.edit().putInt("databasecopyed", 1).commit();
					break;
				case 2 :
					SharedPreferences mPrefs = getSharedPreferences(getResources().getString(R.string.packagename), 0);
					mPrefs.edit().putInt("databasecopyed", 1).commit();
					break;
				case 3 :
					SharedPreferences mPref = getSharedPreferences(getResources().getString(R.string.packagename), 0);
					mPref.edit().putInt("databasecopyed", 1).commit();
					break;
			}

			// dbcopyStep records every code, including 0.
			app.dbcopyStep = msg.what;
			// The broadcast carries the raw code (1, 2 or 3) rather than the stored value.
			// mDatabaseCopyed checks for exactly those codes.
			if (msg.what != 0) {
				Intent versionIntent = new Intent();
				versionIntent.setAction(ACTION_INTENT_DATABASE_COPYED);
				versionIntent.putExtra("databasecopyed", msg.what);
				sendBroadcast(versionIntent);
			}

		}
	};
}
