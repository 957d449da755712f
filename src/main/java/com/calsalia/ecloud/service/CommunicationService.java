package com.calsalia.ecloud.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Process;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;
import com.calsalia.ecloud.AdAlertActivity;
import com.calsalia.ecloud.Const;
import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.LoginDialogActivity;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.api.UserSignThread;
import com.calsalia.ecloud.communication.event.CommunicationEvent;
import com.calsalia.ecloud.communication.exception.MessageNotSendException;
import com.calsalia.ecloud.communication.impl.ECloudMessenger;
import com.calsalia.ecloud.communication.impl.ECloudMessengerFactory;
import com.calsalia.ecloud.communication.protocol.OutgoingMessage;
import com.calsalia.ecloud.communication.protocol.outgoing.Out0021;
import com.calsalia.ecloud.communication.protocol.outgoing.Out0027;
import com.calsalia.ecloud.communication.protocol.outgoing.Out0029;
import com.calsalia.ecloud.communication.protocol.outgoing.Out0037;
import com.calsalia.ecloud.communication.protocol.outgoing.Out0041;
import com.calsalia.ecloud.communication.protocol.outgoing.Out0043;
import com.calsalia.ecloud.communication.protocol.outgoing.Out0045;
import com.calsalia.ecloud.communication.protocol.outgoing.Out0047;
import com.calsalia.ecloud.communication.protocol.outgoing.Out0051;
import com.calsalia.ecloud.communication.protocol.outgoing.Out0055;
import com.calsalia.ecloud.communication.protocol.outgoing.Out0057;
import com.calsalia.ecloud.communication.protocol.outgoing.Out0061;
import com.calsalia.ecloud.communication.protocol.outgoing.Out0064;
import com.calsalia.ecloud.communication.protocol.outgoing.Out0069;
import com.calsalia.ecloud.communication.protocol.outgoing.Out0073;
import com.calsalia.ecloud.communication.protocol.outgoing.Out0081;
import com.calsalia.ecloud.communication.protocol.outgoing.Out0083;
import com.calsalia.ecloud.communication.protocol.outgoing.Out0085;
import com.calsalia.ecloud.communication.protocol.outgoing.Out0089;
import com.calsalia.ecloud.communication.protocol.outgoing.Out0093;
import com.calsalia.ecloud.communication.protocol.outgoing.Out0097;
import com.calsalia.ecloud.communication.protocol.outgoing.Out0102;
import com.calsalia.ecloud.communication.protocol.outgoing.Out0106;
import com.calsalia.ecloud.communication.protocol.outgoing.Out0109;
import com.calsalia.ecloud.communication.protocol.outgoing.Out0117;
import com.calsalia.ecloud.communication.protocol.outgoing.Out0119;
import com.calsalia.ecloud.communication.protocol.outgoing.Out0121;
import com.calsalia.ecloud.communication.protocol.outgoing.Out0130;
import com.calsalia.ecloud.communication.protocol.outgoing.Out0133;
import com.calsalia.ecloud.communication.protocol.outgoing.Out0159;
import com.calsalia.ecloud.communication.protocol.outgoing.Out0175;
import com.calsalia.ecloud.communication.protocol.outgoing.Out0177;
import com.calsalia.ecloud.communication.protocol.outgoing.Out0182;
import com.calsalia.ecloud.communication.protocol.outgoing.Out0190;
import com.calsalia.ecloud.communication.protocol.outgoing.Out0193;
import com.calsalia.ecloud.ec.activity.PlatformChatActivity;
import com.calsalia.ecloud.ec.brower.BrowserActivity;
import com.calsalia.ecloud.ec.data.PlatformChat;
import com.calsalia.ecloud.ec.model.Platform;
import com.calsalia.ecloud.ec.model.PlatformMessage;
import com.calsalia.ecloud.im.activity.YhwyChatActivity;
import com.calsalia.ecloud.im.data.Broadcast;
import com.calsalia.ecloud.im.data.BroadcastChat;
import com.calsalia.ecloud.im.data.Chat;
import com.calsalia.ecloud.im.fragment.MainFragmentActivity;
import com.calsalia.ecloud.model.AdPictureModel;
import com.calsalia.ecloud.model.ChangeEmployee;
import com.calsalia.ecloud.model.ChatContentModel;
import com.calsalia.ecloud.model.ChatMessage;
import com.calsalia.ecloud.model.ChatModel;
import com.calsalia.ecloud.model.ContactAck;
import com.calsalia.ecloud.model.DeptInfo;
import com.calsalia.ecloud.model.DeptTree;
import com.calsalia.ecloud.model.Employee;
import com.calsalia.ecloud.model.LoginParam;
import com.calsalia.ecloud.model.ReadedNotice;
import com.calsalia.ecloud.model.RobotUser;
import com.calsalia.ecloud.model.ScheduleModel;
import com.calsalia.ecloud.model.SpecialMemberModel;
import com.calsalia.ecloud.model.UserDept;
import com.calsalia.ecloud.model.UserRank;
import com.calsalia.ecloud.model.UserRegion;
import com.calsalia.ecloud.model.UserStatus;
import com.calsalia.ecloud.model.UserWork;
import com.calsalia.ecloud.model.WhiteMemberModel;
import com.calsalia.ecloud.schedule.activity.ScheduleListActivity;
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
import com.calsalia.ecloud.store.BroadcastDAO;
import com.calsalia.ecloud.store.ChatDAO;
import com.calsalia.ecloud.store.DatabaseHelper;
import com.calsalia.ecloud.store.LightAppDao;
import com.calsalia.ecloud.store.OrganizationDAO;
import com.calsalia.ecloud.store.PlatFormDao;
import com.calsalia.ecloud.store.ScheduleDAO;
import com.calsalia.ecloud.store.YhbyDAO;
import com.calsalia.ecloud.utils.AlbumDownLoad;
import com.calsalia.ecloud.utils.AlbumDownLoadManager;
import com.calsalia.ecloud.utils.CommonUtils;
import com.calsalia.ecloud.utils.ContactsFileDownload;
import com.calsalia.ecloud.utils.DBLog;
import com.calsalia.ecloud.utils.DatabaseDownload;
import com.calsalia.ecloud.utils.LogUtil;
import com.calsalia.ecloud.utils.RsaUtils;
import com.calsalia.ecloud.utils.ScreenshotRegexp;
import com.calsalia.threadpool.ThreadPoolManager;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Long-running connection service: it keeps the server link alive, reconnects and logs in again,
 * and answers to the KEEP_ALIVE, STOP, FOREGROUND, BACKGROUND and download-app actions sent to
 * onStartCommand.
 *
 * Service that holds the server connection and turns server events into local database writes,
 * system broadcasts, notifications and calls to the registered AIDL callbacks.
 *
 * Lint's SparseArray hint is suppressed because the Long-keyed queues use LinkedHashMap, which
 * keeps entries in insertion order.
 */
@SuppressLint("UseSparseArrays")
public class CommunicationService extends Service {
	private static final String TAG = "CommunicationService";
	/**
	 * Action strings handled by onStartCommand. KEEP_ALIVE is also the action of aliveIntent, so
	 * each alarm firing comes back through onStartCommand and calls keepAlive.
	 */
	public static final String ACTION_KEEPALIVE = "com.wanda.ecloud.communication.KEEP_ALIVE";
	public static final String ACTION_STOP = "com.wanda.ecloud.communication.STOP";
	/**
	 * The code sets isBackground to true when FOREGROUND arrives and to false when BACKGROUND
	 * arrives. BACKGROUND also cancels the message notification and may leave foreground mode, so
	 * a maintainer should follow the handlers in onStartCommand rather than the names.
	 */
	public static final String ACTION_FOREGROUND = "com.wanda.ecloud.communication.FOREGROUND";
	public static final String ACTION_BACKGROUND = "com.wanda.ecloud.communication.BACKGROUND";
	/**
	 * 1000 * 60 = 60 000 ms. This is the same one-minute period that startKeepAlives passes to the
	 * repeating alarm as a literal.
	 */
	public static final long KEEP_ALIVE_INTERVAL = 1000 * 60;
	/**
	 * 1000 * 60 * 3 = 180 000 ms. keepAlive uses the same three-minute span as its limit for how
	 * stale keepAliveTime may be before it asks for a reconnect.
	 */
	public static final long PULL_STATUS_INTERVAL = 1000 * 60 * 3;
	/** Binder */
	private CommunicationBinder communicationBinder;
	/**
	 * onStartCommand sets this to true. logout does its teardown only while it is true and clears
	 * it first, so a second logout call before a new start command does nothing beyond resetting
	 * isLoginAndWait.
	 */
	private boolean isServiceRuning;

	public static final String ACTION_YUN_CODE = "com.wanda.ecloud.im.yuncode";
	public static final String ACTION_YUN_OAUTH = "com.wanda.ecloud.im.yunoauth";
	public static final String ACTION_YUN_PREVIEW = "com.wanda.ecloud.im.yunpreview";
	public static final String ACTION_YUN_SAVE = "com.wanda.ecloud.im.yunsave";
	/**
	 * Sent after a chat message marks a sender online and after the last page of employee states
	 * arrives. Clients listening for it refresh presence displays.
	 */
	public static final String ACTION_INTENT_ONLINE = "com.wanda.ecloud.im.online";
	/**
	 * Sent after a successful login, both on the first-install path and on the full path of
	 * onLogin.
	 */
	public static final String ACTION_INTENT_CONNECT = "com.wanda.ecloud.im.connect";
	/**
	 * Sent when neither mobile nor Wi-Fi is connected, when the account is disabled, and when a
	 * disconnect happens after repeat login, forbidden or server overload. Each of these paths
	 * also marks the app as not connected.
	 */
	public static final String ACTION_INTENT_DISCONNECT = "com.wanda.ecloud.im.disconnect";
	public static final String ACTION_INTENT_RECONNECT = "com.wanda.ecloud.im.reconnect";

	// 同步通讯录
	public static final String ACTION_INTENT_UPGRADER = "com.wanda.ecloud.im.upgrader";
	/**
	 * Carries an int "databasecopyed" extra. onLogin sends it with 0 when the first database
	 * download starts, and databaseDownloadHandler sends it with 1, 2 or 3 when the download ends.
	 * mDatabaseCopyed listens for it and replays the saved login only on 1, 2 or 3.
	 */
	public static final String ACTION_INTENT_DATABASE_COPYED = "com.wanda.ecloud.im.database.copyed";
	/**
	 * Carries a "step" extra as the contact download advances: 1 for departments, 2 for department
	 * members, 4 for employee changes, and 0 once synsCompleteCallback reports that the whole
	 * chain is done.
	 */
	public static final String ACTION_INTENT_DOWNLOAD_STEP = "com.wanda.ecloud.im.download.step";
	/**
	 * Sent by onEntireUpdate with the server's "timeStamp" extra. This service does no other work
	 * for that event.
	 */
	public static final String ACTION_INTENT_ENTIREUPDATE_NOTICE = "com.wanda.ecloud.im.entireupdate.notice";
	// 版本更新下载完成
	public static final String ACTION_INTENT_DOWNLOADAPP = "com.wanda.ecloud.im.downloadapp";

	/**
	 * Incremented before each light-app notification, so the first one gets id 1 and each later
	 * one gets its own id. Each light-app message therefore stays as a separate entry instead of
	 * replacing the previous one.
	 */
	private int oaNotificationId = 0;

	// 存放消息
	private LinkedHashMap<Long, Out0061> out0061Queue;

	/**
	 * 登录用户ID
	 */
	public int userid;

	/** Service object, for thread */
	public CommunicationService serviceinevent;

	// ConnectivityManager
	private ConnectivityManager mConnMan;
	private boolean mStarted = false;
	private long keepAliveTime = 0;
	/**
	 * 上次提醒的时间，用于限制提示音和震动的频率
	 */
	private long notificationTime = 0;
	/** true, the app in background */
	private boolean isBackground = false;
	/** Device model, used to detect MI phones */
	private String mobileVision = "";

	private boolean isConnectivityUnregister = false; // 网络状态变化是否注销

	// 本次登录回调是否需要显示
	private boolean bonloginCallback = true;

	public String currentChatId;

	public SharedPreferences mPrefs;

	/** The intent used to keep this service alive */
	private Intent aliveIntent = new Intent();

	/** heart beat thread, for MI */
	private AliveThread aliveThread;

	// 用户信息
	private int updateuserid;
	/**
	 * Ordered list of contact download requests still waiting to be sent. checkContactUpdate sends
	 * the head request at once, and onDeptDownload or onUserDeptDownload removes and sends the
	 * next one each time a download reports its end. The list is created lazily once and then
	 * reused across logins.
	 */
	private Vector<OutgoingMessage> contactUpdateQueue;
	/*
	 * 联系人更新数据下载
	 * 
	 */
	private HashSet<Integer> needUpdateContacts;

	/**
	 * Holds the packet built by the most recent send call. Each send method overwrites it, so
	 * out0061Queue, not this field, is what keeps earlier packets alive until the server answers
	 * them.
	 */
	private Out0061 out0061;

	/** heart beat out0027 */
	private Out0027 out0027;

	/**
	 * onContactsAck reads its dept, dept-user and user flags to decide which single contact
	 * download request to send.
	 */
	private Out0106 message106;
	/**
	 * 企业ID
	 */
	private int companyid;

	/**
	 * Each RemoteCallbackList holds callbacks registered by clients, possibly in other processes.
	 * A client whose process dies is dropped from its list.
	 * Every beginBroadcast on one of these lists must be matched by finishBroadcast before that
	 * list is broadcast again. RemoteCallbackList does not allow nested broadcasts on the same
	 * list.
	 */
	public RemoteCallbackList<ILoginCallback> loginCallbacks = new RemoteCallbackList<ILoginCallback>();
	/**
	 * Clients register on these lists through the binder. Each list is broadcast with its own
	 * begin/finish pair, and the count returned by beginBroadcast is the number of live clients at
	 * that moment.
	 */
	public RemoteCallbackList<IContactUpdateCallback> contactUpdateCallback = new RemoteCallbackList<IContactUpdateCallback>();
	public RemoteCallbackList<IEditUserCallback> editUserInfoCallback = new RemoteCallbackList<IEditUserCallback>();
	public RemoteCallbackList<IConversationCallback> conversationCallback = new RemoteCallbackList<IConversationCallback>();
	public RemoteCallbackList<IContactViewCallback> contactInfoCallback = new RemoteCallbackList<IContactViewCallback>();
	/**
	 * AIDL对象，供外部调用
	 */
	public RemoteCallbackList<IChatMessageCallback> chatMessageCallback = new RemoteCallbackList<IChatMessageCallback>();
	/**
	 * Notified, together with the conversation, search and chat lists, on every user status push.
	 */
	public RemoteCallbackList<IUserStatusCallback> userStatusCallback = new RemoteCallbackList<IUserStatusCallback>();
	public RemoteCallbackList<ISearchUserStatusCallback> searchUserStatusCallback = new RemoteCallbackList<ISearchUserStatusCallback>();
	public RemoteCallbackList<IGroupChatCallback> groupChatCallback = new RemoteCallbackList<IGroupChatCallback>();
	public RemoteCallbackList<IQuitGroupCallback> quitGroupCallback = new RemoteCallbackList<IQuitGroupCallback>();
	/**
	 * Receives the result of this user's own group rename request from onGroupEdit, whatever the
	 * result code is.
	 */
	public RemoteCallbackList<IUpdateChatCallback> updateChatCallback = new RemoteCallbackList<IUpdateChatCallback>();
	public RemoteCallbackList<IPublicshSheduleCallback> publishScheduleCallback = new RemoteCallbackList<IPublicshSheduleCallback>();
	public RemoteCallbackList<IPlatformMessageCallback> platformMessageCallback = new RemoteCallbackList<IPlatformMessageCallback>();
	public RemoteCallbackList<IScheduleNoticeCallback> scheduleNoticeCallback = new RemoteCallbackList<IScheduleNoticeCallback>();
	public RemoteCallbackList<IScheduleDeleteCallback> scheduledeleteCallback = new RemoteCallbackList<IScheduleDeleteCallback>();
	/**
	 * Told when a member reads a message sent with the one-to-many reply flag, after the read
	 * flags are stored.
	 */
	public RemoteCallbackList<IChatYhbyMessageCallback> yhbyMessageCallback = new RemoteCallbackList<IChatYhbyMessageCallback>();
	public RemoteCallbackList<IBroadcastMessageCallback> broadcastMessageCallback = new RemoteCallbackList<IBroadcastMessageCallback>();
	/**
	 * Gets every send result from onSent together with the chat callback. Clients use it to update
	 * message states.
	 */
	public RemoteCallbackList<IYhwyChatMessageCallback> yhwyMessageCallback = new RemoteCallbackList<IYhwyChatMessageCallback>();
	public RemoteCallbackList<IRoamDataEditCallback> roamDataEditCallback = new RemoteCallbackList<IRoamDataEditCallback>();

	/** Manages notifications */
	private NotificationManager mNotiManager = null;

	private final static String NotificationManager = null;

	/**
	 * Decoded on first use by a notification method and then reused for every later notification,
	 * so the resource is decoded at most once per service instance.
	 */
	private Bitmap largeIcon;

	// 缓存待下载的文件消息队列 (key:文件消息ID，value: Out0069消息对象)
	public LinkedHashMap<Long, Out0069> out0069Queue;

	/** 依赖的服务类 */
	private ECloudMessengerFactory messengerFactory;
	/**
	 * Created in onCreate and re-created by login if it is null. The worker thread in logout stops
	 * it, destroys it and sets it to null, which is why many senders test it for null first.
	 */
	public ECloudMessenger messenger;

	private ECloudApp app;

	/**
	 * Created during login or contact sync when needed. logout stops it and sets it to null so
	 * that a later login builds a new one for the new user id.
	 */
	private AlbumDownLoadManager albumDownLoadManager;
	/**
	 * Built by handleAlbumChangeList only when the server's portrait stamp is newer.
	 * onAlbumChangeList then feeds it each page of changed portraits.
	 */
	private AlbumChangeListSync albumChangeListSync;

	/**
	 * 管理定时重连
	 * Schedule reconnect used, when connect to server failure or connect to server disconnected.
	 */
	private ScheduleReconnect scheduleReconnect;

	/**
	 * deptSync, changeEmployeeSync and employeeDeptSync are created by checkContactUpdate only
	 * when their server stamp is newer than the local one. The download handlers call them, so
	 * those handlers depend on checkContactUpdate having queued the matching request first.
	 */
	private DeptSync deptSync;
	private ChangeEmployeeSync changeEmployeeSync;

	/* Chat data acess object*/
	private ChatDAO chatDAO;
	/* org data acess object*/
	private OrganizationDAO orgDao;
	/**
	 * Writes incoming chat messages to the database. onOfflineMessage, synsCompleteCallback and
	 * checkContactUpdate switch its offline-saving mode on and off.
	 */
	private ReceiveChatMessage receiveChatMessage;

	/** 本地保存服务器传回来的时间戳字段 */
	// 通讯录
	private int lclfixgrouptimestamp;
	/**
	 * Each lcl field holds the stamp of the data stored on the device, and each srv field holds
	 * the stamp the server reported at login. A download is requested when the server value is
	 * greater, and after it finishes the server value is written back as the new local value.
	 */
	private int lclutimestamp;
	// 部门树
	/** 本地最新的联系人更新时间戳 */
	private int lcldtimestamp;
	// 员工和部门
	/** 本地最新的员工调岗时间戳 */
	private int lcldutimestamp;

	/** 服务器传回来的时间戳字段 */

	// 通讯录
	private int srvutimestamp;
	/** 服务器端最新的联系人更新时间戳 */
	private int srvdtimestamp;
	/** 服务器端最新的员工调岗时间戳 */
	private int srvdutimestamp;

	/**
	 * Filled from the login answer and written into login info or preferences only after the
	 * matching download lands, so an interrupted download leaves the older local stamp in place.
	 */
	private int srvfixgrouptimestamp;
	private int srvdefaultfreqcontacttimestamp;
	private int srvfreqcontacttimestamp;
	private int srvranktimestamp;
	private int srvregiontimestamp;
	private int srvconcernusertimestamp;
	private int srvfreqdepttimestamp;
	/** 服务器端最新的相册更新时间戳 */
	private int srvalbumtimestamp;
	/**
	 * Filled at login from preferences or saved login info. A value of 0 means nothing has been
	 * stored yet, which makes any positive server stamp look newer.
	 */
	private int lclworktimestamp;
	private int srvworktimestamp;
	private int lcldefaultfreqcontacttimestamp;
	private int lclfreqcontacttimestamp;
	private int lclranktimestamp;
	private int lclregiontimestamp;
	private int lclconcernusertimestamp;
	private int lclfreqdepttimestamp;

	/** Last time the online interval was reset */
	private long onLineIntervalTime;

	// 登录
	private LoginParam lastloginParam;
	/**
	 * lastresult, lastemployee and lastloginParam keep the first successful login answer while the
	 * initial database download runs. mDatabaseCopyed feeds them back into onLogin once the
	 * download ends.
	 */
	private int lastresult;
	private Employee lastemployee;

	// 员工信息
	private int srvSelfinfoTime;
	/**
	 * Copied from the login answer together with srvSelfinfoTime.
	 */
	private int srvSelfalbumTime;

	/**
	 * Created by checkContactUpdate when department-member data is out of date. onUserDeptDownload
	 * passes each downloaded page to it.
	 */
	private EmployeeDeptSync employeeDeptSync;

	/**
	 * Counts onAlive replies with result 2. Starting from 0, the first two replies each ask for a
	 * reconnect and raise the count to 1 and then 2. The third reply marks a repeat login instead
	 * and resets the count to 0.
	 */
	private int repeatlogintimes;

	/**
	 * Runs on every connectivity change. It records when the device has no network and, while
	 * logged in, drops the current socket and asks the reconnect scheduler to connect again.
	 */
	private BroadcastReceiver mConnectivityChanged = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// a device without one of the networks reports no info for it
			NetworkInfo mobileInfo = mConnMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			// getNetworkInfo can return null for a network type the device lacks, and such a
			// network is treated as disconnected.
			NetworkInfo.State mobile = mobileInfo != null ? mobileInfo.getState() : NetworkInfo.State.DISCONNECTED;
			NetworkInfo wifiInfo = mConnMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo.State wifi = wifiInfo != null ? wifiInfo.getState() : NetworkInfo.State.DISCONNECTED;
			DBLog.writeLoseMesage("mobile State: " + mobile);
			DBLog.writeLoseMesage("wifi State: " + wifi);
			DBLog.writeLoseMesage("mStarted:" + mStarted);
			Log.i(TAG, "mobile State: " + mobile);
			Log.i(TAG, "wifi State: " + wifi);
			Log.i(TAG, "mStarted: " + mStarted);

			// Only when both networks are not connected is the app marked offline and the
			// disconnect broadcast sent. A switch from Wi-Fi to mobile leaves these flags alone.
			if (!mobile.equals(NetworkInfo.State.CONNECTED) && !wifi.equals(NetworkInfo.State.CONNECTED)) {
				ECloudApp.i().setConnect(false);
				mPrefs.edit().putBoolean("userRelogin", false).commit();
				ECloudApp.i().setNoNetwork(true);
				Intent intentNoNetwork = new Intent(ACTION_INTENT_DISCONNECT);
				sendBroadcast(intentNoNetwork);
			}

			// After a repeat login, a network change never causes a reconnect, because the server
			// has already given the session to another login.
			if (app.isRepeatLogin()) {
				DBLog.writeLoseMesage("网络变化，但不符重连条件，不做重连");
			} else {
				if (mStarted) {

					// disconnect runs before notifyConnect so the scheduler starts from a closed
					// socket. If a reconnect is already under way, nothing is done, which avoids
					// starting a second reconnect over the first.
					if (!scheduleReconnect.isConnecting()) {
						Log.i(TAG, "mConnectivityChanged：通知执行定时重连计划");
						DBLog.writeLoseMesage("mConnectivityChanged：通知执行定时重连计划");
						disconnect();
						scheduleReconnect.notifyConnect();

					} else {
						DBLog.writeLoseMesage("mConnectivityChanged：正在执行定时重连计划");
					}
				}
			}

		}
	};

	private BroadcastReceiver mDatabaseCopyed = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// Values 1, 2 and 3 are the handler steps for error, copy success and copy failure.
			// The 0 that onLogin sends when the download starts is ignored here.
			int databaseCopyed = intent.getIntExtra("databasecopyed", 0);
			if (databaseCopyed == 1 || databaseCopyed == 3 || databaseCopyed == 2) {
				// Clearing bonloginCallback makes the replayed onLogin save the login credentials
				// instead of calling the login callbacks again, since clients were already told
				// about this login when it first arrived.
				app.isLoginAndWait = false;
				bonloginCallback = false;
				eCloudEventAdapter.onLogin(lastresult, lastemployee, lastloginParam);
			}
		}
	};

	/**
	 * Turns download outcomes into handler codes (complete 0, error 1, copy success 2, copy
	 * failure 3) so that the handling happens on the handler's looper thread rather than on the
	 * download's thread.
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

		@Override
		public void onTransferred(int percentage) {

		}
	};

	/**
	 * Bound to the looper of the thread that builds the service. Cases 1 to 3 store databasecopyed
	 * = 1 in the app's preference file, so the next login, including the replay, takes the full
	 * path of onLogin.
	 */
	private Handler databaseDownloadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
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

			// Every code is stored in app.dbcopyStep, but only the end states 1, 2 and 3 are
			// broadcast, which is what triggers the login replay in mDatabaseCopyed.
			app.dbcopyStep = msg.what;
			if (msg.what != 0) {
				Intent versionIntent = new Intent();
				versionIntent.setAction(ACTION_INTENT_DATABASE_COPYED);
				versionIntent.putExtra("databasecopyed", msg.what);
				sendBroadcast(versionIntent);
			}

		}
	};

	private final CommunicationEvent eCloudEventAdapter = new CommunicationEvent() {

		/**
		 * 处理服务器登录后的回应包
		 * 
		 * @param result
		 *            登录应答结果
		 */
		@Override
		public void onLogin(int result, Employee employee,
                            final LoginParam loginParam) {

			// Handles the login answer in three stages: the first-install path that waits for a
			// database download, the full path that restores state and starts every sync, and a
			// shared tail that informs clients or handles refusals itself when no client is
			// registered.
			Log.i("CommunicationService", "Login Result:" + result);
			if (result == 0) {// 登录成功
				DBLog.writeLoseMesage("CommunicationService onLogin()成功");
				// 0 means the device database has never been copied. That path does only enough
				// setup to start keep-alives and tell clients, then returns early. Message replay
				// and syncing wait until mDatabaseCopyed replays this answer.
				int tamp = mPrefs.getInt("databasecopyed", 0);
				if (tamp == 0) {
					lastresult = result;
					lastemployee = employee;
					lastloginParam = loginParam;
					app.isLoginAndWait = true;

					Intent intent0 = new Intent();
					intent0.setAction("com.wanda.ecloud.im.database.copyed");
					intent0.putExtra("databasecopyed", 0);
					sendBroadcast(intent0);
					app.dbcopyStep = 0;
					DatabaseDownload atabaseDownload = new DatabaseDownload(app,
							databaseDownloadListener);
					atabaseDownload.startDownload();
					app.getCompanyInfo().setcompanyid(loginParam.getCompanyID());
					orgDao.loadCompanyInfo(app.getCompanyInfo());
					app.getConfigInfo().setGroupMaxMemberNum(
							loginParam.wGroupMaxMemberNum);
					UserStatus userStatus = new UserStatus();
					userStatus.setLogintype(1);
					userStatus.setOnLinetype(1);
					app.setUserStatus(employee.getUserid(), userStatus);
					ECloudApp.i().bFirstChechTime = true;
					// Resetting keepAliveTime here gives the three-minute check in keepAlive a
					// fresh starting point for the new session.
					keepAliveTime = System.currentTimeMillis();
					scheduleReconnect.notifyConnected();
					app.getCompanyInfo().setcompanyid(loginParam.getCompanyID());
					mStarted = true;
					userid = employee.getUserid();
					companyid = employee.getEnterpriseid();
					// out0027 must exist before startKeepAlives, because the first keepAlive call
					// sends it.
					out0027 = new Out0027(employee.getUserid());
					startKeepAlives();
					SharedPreferences.Editor editor = mPrefs.edit();
					editor.putBoolean("started", true);
					editor.putBoolean("repeatlogin", false);
					editor.putInt("userid", employee.getUserid());
					editor.putString("token", employee.getToken());
					editor.putInt(String.valueOf(employee.getUserid()) + "syncvalue",
							loginParam.getSyntype());
					editor.commit();
					app.setForbidden(false);
					app.setConnect(true);
					app.setRepeatLogin(false);
					app.setServerCurrentTime(loginParam.getServercurrenttime());
					app.setElapsedRealtime(SystemClock.elapsedRealtime());
					app.getLoginInfo().setUserid(userid);
					app.getLoginInfo().setUsername(employee.getUsername());
					app.getLoginInfo().setUsername_en(employee.getUsernameEn());
					app.getLoginInfo().setSex(employee.getSex());
					app.getLoginInfo().setSign(employee.getSign());
					app.getLoginInfo().setUsercode(employee.getUsercode());
					app.getLoginInfo().setCompanyid(companyid);
					// 权限处理
					app.getLoginInfo()
							.setPurviews(loginParam.getPurview());
					app.getLoginInfo()
							.setPurviewParams(loginParam.getPurviewAttr());

					Intent intent2 = new Intent("com.wanda.ecloud.im.connect");
					sendBroadcast(intent2);

					// This path returns right after its own broadcast, so the shared tail below,
					// including the refusal handling, never runs for the first-install login.
					int n = loginCallbacks.beginBroadcast();
					for (int i = 0; i < n; i++) {
						try {
							loginCallbacks.getBroadcastItem(i).onLogin(result);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
					loginCallbacks.finishBroadcast();
					return;
				} else {
					// Reached when the database is already present, either on a normal login or on
					// the replay from mDatabaseCopyed.
					app.isLoginAndWait = false;
					chatDAO = ChatDAO.getInstance();
					orgDao = OrganizationDAO.getInstance();
					SharedPreferences.Editor editor = mPrefs.edit();
					editor.putString("token", employee.getToken());
					editor.commit();
					// Started on its own thread, so login handling goes on while it runs.
					new UserSignThread(CommunicationService.this).start();
					app.getCompanyInfo().setcompanyid(loginParam.getCompanyID());
					orgDao.loadCompanyInfo(app.getCompanyInfo());
					app.getLoginInfo().setUserid(employee.getUserid());
					orgDao.loadLoginInfo(app.getLoginInfo());
					onLineIntervalTime = System.currentTimeMillis();
					app.getConfigInfo().setGroupMaxMemberNum(
							loginParam.wGroupMaxMemberNum);
					UserStatus userStatus = new UserStatus();
					userStatus.setLogintype(1);
					userStatus.setOnLinetype(1);
					app.setUserStatus(employee.getUserid(), userStatus);
					// The in-memory chat and super-group caches are cleared because they belong to
					// the previous session and are rebuilt from the new server data.
					app.chatMap.clear();
					app.superGroupList.clear();
					app.superGroupSize.clear();
					app.superGroupReceivedSize.clear();
					ECloudApp.i().bFirstChechTime = true;
					// Local stamps come from saved company info, login info and preferences. They
					// are compared below with the server stamps from this answer to decide which
					// downloads to request.
					lcldtimestamp = app.getCompanyInfo().getdupdatetime();
					lclutimestamp = app.getCompanyInfo().getuupdatetme();
					lcldutimestamp = app.getCompanyInfo().getduupdatetime();
					lclranktimestamp = mPrefs.getInt("ranktimestamp", 0);
					lclworktimestamp = mPrefs.getInt("worktimestamp", 0);
					lclregiontimestamp = mPrefs.getInt("regiontimestamp", 0);
					lclfixgrouptimestamp = app.getLoginInfo().getvgrouptime();
					lclfreqcontacttimestamp = app.getLoginInfo()
							.getfreqcontacttime();
					lcldefaultfreqcontacttimestamp = app.getLoginInfo()
							.getdefaultfreqcontacttime();
					lclfreqdepttimestamp = app.getLoginInfo()
							.getfreqdepttime();
					lclconcernusertimestamp = mPrefs.getInt(
							"concernusertimestamp", 0);
					// Like the first-install path, the new session gets a fresh keep-alive
					// reference time and the reconnect scheduler is told the connection is up.
					keepAliveTime = System.currentTimeMillis();
					scheduleReconnect.notifyConnected();
					// 初始化客户端相关配置
					app.getConfigInfo().setStatusPullTimeout(
							loginParam.cMobileGetStatusInterval);
					app.getConfigInfo().setStatusPullMax(
							loginParam.wGetStatusMaxNum);
					app.getConfigInfo().setStatusPullMaxRecentContact(
							loginParam.wPCUploadRecentContact);
					app.getConfigInfo().setSelfInfoSubmitSpan(
							loginParam.cModifyPersonalAuditPeriod);
					app.getConfigInfo().setFileSizeMax(
							loginParam.cMobileMaxSendFileSize);
					app.getConfigInfo().setSubscribeMax(
							loginParam.wPCTempSubscribeMaxNum);
					app.getConfigInfo().setServiceipValidSpan(
							loginParam.cMobileServiceExpiry);
					app.getCompanyInfo().setcompanyid(loginParam.getCompanyID());
					mStarted = true;
					userid = employee.getUserid();
					companyid = employee.getEnterpriseid();
					// Server stamps are kept in fields because the download handlers write them to
					// storage only after the data lands.
					srvdtimestamp = loginParam.getDtimestamp();
					srvutimestamp = loginParam.getUtimestamp();
					srvdutimestamp = loginParam.getDutimestamp();
					srvalbumtimestamp = loginParam.othersPortraitTime;
					srvranktimestamp = loginParam.getRanktimestamp();
					srvworktimestamp = loginParam.getProtimestamp();
					srvregiontimestamp = loginParam.getAreatimestamp();
					srvfixgrouptimestamp = loginParam.getVgutimestamp();

					srvSelfinfoTime = loginParam.getSelfInfoTime();
					srvSelfalbumTime = loginParam.selfPortraitTime;

					// The server department stamp is also copied straight onto company info as its
					// server-side value.
					app.getCompanyInfo().dupdatetime_server = srvdtimestamp;
					out0027 = new Out0027(employee.getUserid());
					startKeepAlives();

					// Without a messenger no packet can be sent, so replay, syncing, the login
					// callbacks and the refusal handling below are all skipped.
					if (messenger == null) {
						return;
					}

					orgDao.loadConfigInfo(app.getLoginInfo().getUserid(),
                            app.getConfigInfo());

					// 重发等待中的消息
					Iterator<Out0061> waitOut0061 = out0061Queue.values()
							.iterator();
					while (waitOut0061.hasNext()) {
						messenger.send(waitOut0061.next());
					}
					Iterator<Out0069> waitOut0069 = out0069Queue.values()
							.iterator();
					while (waitOut0069.hasNext()) {
						messenger.send(waitOut0069.next());
					}
					// Requests this user's own details. The answer is handled by
					// onEmployeeInfoDownload.
					Out0045 out0045 = new Out0045(app.getLoginInfo().getUserid(), 1);
					messenger.send(out0045);
					Out0190 out0190 = new Out0190(companyid,userid);
					messenger.send(out0190);
					// 客户端重新和服务器同步通讯录数据
					checkContactUpdate();
					// Each of these is requested only when the server stamp is greater. The paging
					// handlers store the server stamp when page 0 arrives.
					if (srvranktimestamp > lclranktimestamp)
						messenger.send(new Out0117(userid, companyid, lclranktimestamp));
					if (srvworktimestamp > lclworktimestamp)
						messenger.send(new Out0119(userid, companyid, lclworktimestamp));
					if (srvregiontimestamp > lclregiontimestamp)
						messenger.send(new Out0121(userid, companyid, lclregiontimestamp));

					// The request is skipped only when the flag is already set and the local stamp
					// has caught up. Otherwise it is sent with stamp 0 the first time, which pulls
					// everything. Example: flag false, local 500, server 400 still sends
					// Out0081(userid, 0).
					boolean isSuperFixUpdated = mPrefs.getBoolean(
							"SuperFixUpdated", false);

					Log.i("CommunicationService", "服务器固定组时间戳="
							+ loginParam.getVgutimestamp());
					if (isSuperFixUpdated
							&& (lclfixgrouptimestamp >= loginParam
									.getVgutimestamp())) {
						app.isSuperRequsted = false;
					} else {
						Out0081 out0081;
						if (isSuperFixUpdated == false) {
							// 超大数量固定组未更新到本地数据库，时间戳发送0，全部拉取
							out0081 = new Out0081(userid, 0);
						} else {
							out0081 = new Out0081(userid, lclfixgrouptimestamp);
						}
						messenger.send(out0081);
						app.isSuperRequsted = true;
						DBLog.writeLoseMesage("onLogin() 发送更新固定群组请求");
						// The flag is set right after the request is sent rather than when the
						// data arrives, so every later login asks for an incremental update from
						// the local stamp.
						mPrefs.edit().putBoolean("SuperFixUpdated", true)
								.commit();
					}

					// If either the personal or the default favourite stamp is older, both lists
					// are cleared and both are fetched again from stamp 0. The server stamps are
					// kept so onRoamData can store them when the ids arrive.
					if (lclfreqcontacttimestamp < loginParam.freqContactTime
                            || lcldefaultfreqcontacttimestamp < loginParam.defaultFreqContactTime) {
						orgDao.clearFavorite(userid);
						Out0175 out0175 = new Out0175(userid, companyid, 1, 0);
						srvfreqcontacttimestamp = loginParam.freqContactTime;
						messenger.send(out0175);

                        orgDao.clearDefaultFavorite();
                        Out0175 out0175_2 = new Out0175(userid, companyid, 6, 0);
                        srvdefaultfreqcontacttimestamp = loginParam.defaultFreqContactTime;
                        messenger.send(out0175_2);
					}

					// The department list is cleared, then fully requested again with stamp 0.
					if (lclfreqdepttimestamp < loginParam.freqDeptTime) {
						orgDao.clearFavoriteDept(userid);
						Out0175 out0175 = new Out0175(userid, companyid, 2,
								0);
						srvfreqdepttimestamp = loginParam.freqDeptTime;
						messenger.send(out0175);
					}

				// Followed users are requested from the local stamp, with no local clearing.
				if (lclconcernusertimestamp < loginParam.concernUserTime) {
					Out0175 out0175 = new Out0175(userid, companyid, 3,
							lclconcernusertimestamp);
					srvconcernusertimestamp = loginParam.concernUserTime;
					messenger.send(out0175);
				}

                // Marks the service as started so a restarted process restores mStarted in
                // onCreate, and clears the repeat-login flag.
                SharedPreferences.Editor editor1 = mPrefs.edit();
                editor1.putBoolean("started", true);
                editor1.putBoolean("repeatlogin", false);
                editor1.putInt("userid", employee.getUserid());
                editor1.putInt(String.valueOf(employee.getUserid()) + "syncvalue", loginParam.getSyntype());
                editor1.commit();
					app.setForbidden(false);
					app.setConnect(true);
					app.setRepeatLogin(false);
					app.setServerCurrentTime(loginParam.getServercurrenttime());
					app.setElapsedRealtime(SystemClock.elapsedRealtime());
					app.getLoginInfo().setUserid(userid);
					app.getLoginInfo().setUsername(employee.getUsername());
					app.getLoginInfo().setUsername_en(employee.getUsernameEn());
					app.getLoginInfo().setSex(employee.getSex());
					app.getLoginInfo().setSign(employee.getSign());
					app.getLoginInfo().setUsercode(employee.getUsercode());
					app.getLoginInfo().setCompanyid(companyid);
					// 权限处理
					app.getLoginInfo()
							.setPurviews(loginParam.getPurview());
					app.getLoginInfo()
							.setPurviewParams(loginParam.getPurviewAttr());
					// Saves the employee record as the current login info after the in-memory copy
					// has been filled in.
					orgDao.saveLoginInfo(employee);

					Intent intent = new Intent("com.wanda.ecloud.im.connect");
					sendBroadcast(intent);

					Log.i("CommunicationService", "登录响应--个人头像服务时间戳:"
							+ employee.getAlbumUpdateTime());

					// Created only if none exists, so a manager that is already downloading keeps
					// its queue.
					if (albumDownLoadManager == null) {
						albumDownLoadManager = new AlbumDownLoadManager(app,
								userid);
					}

					// Queues a download of the user's own portrait when the server's stamp is
					// newer than the stored one.
					if (app.getLoginInfo().getalbumtime_self() < loginParam.selfPortraitTime) {
						Employee employeeSelt = new Employee();
						employeeSelt.setUserid(employee.getUserid());
						employeeSelt.setAlbumUpdateTime(loginParam.selfPortraitTime);
						albumDownLoadManager.addDownload(employeeSelt);
					}

				}
			}

			// beginBroadcast is called even when callbacks are not sent, so finishBroadcast below
			// is always paired with it. The count n is also used afterwards to tell whether any
			// client is registered.
			int n = loginCallbacks.beginBroadcast();
			if (bonloginCallback) {
				for (int i = 0; i < n; i++) {
					try {
						loginCallbacks.getBroadcastItem(i).onLogin(result);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			} else {
				// On the replay from mDatabaseCopyed, clients are not told again. The saved login
				// name, password and save flag are written to the database instead.
				OrganizationDAO dao = OrganizationDAO.getInstance();
				dao.SaveLoginInfo(app.getLoginInfo().getUserid(), app
						.getLoginInfo().getUsercode(), app.getLoginInfo()
						.getCompanyid(), app.getLoginInfo().getLoginName(),
						app.getLoginInfo().getLoginPassword(), app
								.getLoginInfo().getSaveFlag() == 1);
			}

			loginCallbacks.finishBroadcast();
			// Restored so that only the one replay that cleared it skips the login callbacks.
			bonloginCallback = true;

			if (result == 0) {
				// If the login screen is still in front after a successful login, the main screen
				// is started and the login screen is finished.
				if (app.GetIsLoginActivity()) {
					DBLog.writeLoseMesage("退出后服务未及时退出,强制跳转");
					Intent _Intent = new Intent(app.loginActivity,
							MainFragmentActivity.class);
					app.loginActivity.startActivity(_Intent);
					app.loginActivity.finish();
				}
			}

			// The service handles a refused login itself only when no client was registered to
			// receive the result. Results 3 and 4 mark an invalid user, close every open activity,
			// log out and stop the service. Result 12 marks the account as disabled and stops all
			// reconnect activity.
			if (n <= 0) {
				if (result == 4 || result == 3) {
					mPrefs.edit().putBoolean("invaliduser", true).commit();
					DBLog.writeLoseMesage("无效用户，客户端退出");
					app.setLogout(true);
					mPrefs.edit().putBoolean("started", false).commit();
					for (Activity activity : ECloudApp.activityList) {
						if (activity != null) {
							activity.finish();
						}
					}
					logout();
					stopSelf();
				} else if (result == 12) {// 用户被禁用
					DBLog.writeLoseMesage("onLogin() 账户已被禁用");
					app.setForbidden(true);
					ECloudApp.i().setConnect(false);
					ECloudApp.i().clearUserLogintype();
					disconnect();
					// isConnectivityUnregister records that the receiver is gone, so onDestroy and
					// onForbidden do not unregister it a second time, which would throw
					// IllegalArgumentException.
					unregisterReceiver(mConnectivityChanged);

					scheduleReconnect.notifyCancelConnect();
					scheduleReconnect.stopSchedule();
					isConnectivityUnregister = true;

					Intent intent = new Intent("com.wanda.ecloud.im.disconnect");
					sendBroadcast(intent);
				}
			}
		}

		/**
		 * 漫游数据下载
		 * 
		 * @param type
		 *            漫游数据类型
		 * @param idList
		 *            编号列表
		 */
		@Override
		public void onRoamData(int type, HashSet<Integer> idList) {
			// An empty id set changes nothing, so the stored favourite stamps are not moved
			// forward. Type 1 adds personal favourite contacts, type 2 favourite departments and
			// type 6 default favourites, and each then saves the server stamp that was kept at
			// login.
			if (idList.size() > 0) {
				if (type == 1) {// 获取常用联系人漫游
					orgDao.add2Favorite(userid, idList);
					app.getLoginInfo()
							.setfreqcontacttime(srvfreqcontacttimestamp);
					orgDao.saveLoginInfoTimestamp(app.getLoginInfo());
				} else if (type == 2) {// 获取经常联系部门
					orgDao.add2FavoriteDept(userid, idList);
					app.getLoginInfo().setfreqdepttime(srvfreqdepttimestamp);
					orgDao.saveLoginInfoTimestamp(app.getLoginInfo());
				}  else if (type == 6) {// 获取默认常用联系人漫游
                    orgDao.add2DefaultFavorite(idList);
                    app.getLoginInfo().setdefaultfreqcontacttime(srvdefaultfreqcontacttimestamp);
                    orgDao.saveLoginInfoTimestamp(app.getLoginInfo());
                }
			}
		}
		/**
		 * 心跳应答
		 * 
		 * @param result
		 *            心跳应答结果 2 重连触发
		 */
		@Override
		public void onAlive(int result) {
			// Result 2 allows up to two reconnect attempts. The third such reply sets the
			// repeat-login flag both in memory and in preferences, which the connectivity receiver
			// and onDisconnected then use to stop reconnecting.
			if (result == 2) {
				if (repeatlogintimes < 2) {// 判断重连触发了几次，达到两次后视为登录失败
					Log.i("CommunicationService", "重连触发来自onAlive()");
					DBLog.writeLoseMesage("CommunicationService：重连触发来自onAlive()");
					scheduleReconnect.notifyConnect();
					repeatlogintimes = repeatlogintimes + 1;
				} else {// 登录失败
					app.setRepeatLogin(true);
					mPrefs.edit().putBoolean("repeatlogin", true).commit();
					repeatlogintimes = 0;
				}
			} else if (result == 12) {
				DBLog.writeLoseMesage("onAlive() 账户已被禁用");
				app.setForbidden(true);
				ECloudApp.i().setConnect(false);
				mPrefs.edit().putBoolean("userRelogin", false).commit();
				ECloudApp.i().clearUserLogintype();

				disconnect();
				unregisterReceiver(mConnectivityChanged);
				scheduleReconnect.notifyCancelConnect();
				scheduleReconnect.stopSchedule();
				isConnectivityUnregister = true;

				Intent intent = new Intent("com.wanda.ecloud.im.disconnect");
				sendBroadcast(intent);
			}
		}
		@Override
		public void onServTime(int serial, int servtime) {
			// The server time in seconds and the local elapsedRealtime are stored as a pair, so
			// other code can work out the current server time. Example: servtime 1000 stored at
			// elapsed 5000 ms and read at elapsed 8000 ms gives 1000 * 1000 + 3000 = 1 003 000 ms.
			app.setServerCurrentTime(servtime);
			app.setElapsedRealtime(SystemClock.elapsedRealtime());
			// Besides login, this is the only place here that refreshes keepAliveTime. If replies
			// stop arriving, keepAlive starts a reconnect after three minutes.
			keepAliveTime = System.currentTimeMillis();
			DBLog.writeLoseMesage("CommunicationService onServTime():收到时间校验应答");
		}
		/**
		 * 连接断开时被调用
		 * 
		 */
		@Override
		public void onDisconnected() {

			// Does nothing unless a session was started. After a repeat login, a disabled account
			// or server overload, it only broadcasts the disconnect and does not reconnect.
			if (mStarted) {
				DBLog.writeLoseMesage("onDisconnected:----------------执行disconnect方法------------------------");

				disconnect();

				if (app.isRepeatLogin() || app.isForbidden()
						|| app.isServerOverload()) {
					// 被踢，含有重复登录情况，和服务器超过限制，账户已被禁用
					ECloudApp.i().setConnect(false);

					mPrefs.edit().putBoolean("userRelogin", false).commit();
					ECloudApp.i().clearUserLogintype();

					Intent intent = new Intent("com.wanda.ecloud.im.disconnect");
					sendBroadcast(intent);
					return;
				}
				Log.i("CommunicationService", "onDisconnected:通知执行定时重连计划");
				DBLog.writeLoseMesage("onDisconnected:通知执行定时重连计划");
				scheduleReconnect.notifyConnect();

			}
		}

		/**
		 * 离线消息应答事件
		 * 
		 * @param total
		 *            离线消息应答总数
		 */
		@Override
		public void onOfflineMessage(int total) {
			// A total of 0 means no offline messages are coming, so the offline-saving mode is
			// ended at once.
			Log.i("CommunicationService", "离线消息应答总数：" + total);
			if (total > 0) {
				DBLog.writeLoseMesage("离线消息应答总数：" + total);
			} else {
				DBLog.writeLoseMesage("离线消息应答总数：" + total);
				receiveChatMessage.stopSaveOffline();
			}
		}

		/**
		 * 接受消息事件 判断是否是广告消息，如果不是就保存到数据库中
		 * 
		 * @param msg
		 *            消息对象
		 */
		@Override
		public void onMessageReceive(ChatMessage msg) {
			// 判断消息是不是属于广告
			if (checkIsAd(msg)) {
				// Advertising messages are acknowledged with Out0064 and are not stored or shown
				// as chat.
				Out0064 outMessage = new Out0064(msg.getReceiverId(),
						msg.getMessageId(), msg.getNetId());
				messenger.send(outMessage);
			} else {
				/*
                 * 第一次有用户发送消息过来，通知ui界面更新
                 */
				if ((msg.getOffline() != 1)
						&& (app.getUserOnLineType(msg.getSenderId()) == 0)) {
					UserStatus userStatus = new UserStatus();
					userStatus.setLogintype(3);
					userStatus.setOnLinetype(1);
					app.setUserStatus(msg.getSenderId(), userStatus);
					Intent intent = new Intent("com.wanda.ecloud.im.online");
					sendBroadcast(intent);
				}
				if (msg.getOffline() != 1) {
					// A message with the user's own sender id comes from another device of the
					// same user. Group flag 1 is treated as type 4 here.
					if (msg.getSenderId() == userid) {
						int chattype = msg.getGroupFlag();
						if (chattype == 1) {// 超级群类型
							chattype = 4;
						}
						if (chattype == 4 && (msg.getCallreply() == 1 || msg.getReceipt() == 1)) {// 群一呼百应或闪信消息才更新一呼百应状态

							// Only the first qualifying message id is kept for each group id.
							// onGroupInfoGet later reads this key to save the member record for
							// that message.
							if (!mPrefs.contains("" + msg.getGroupId())) {// 如果一呼百应状态更新表没有该信息才进行插入操作
								mPrefs.edit().putString("" + msg.getGroupId(), "" + msg.getMessageId()).commit();
							}
						}
					}
					// Online messages are saved right away. Offline ones go through saveOffline,
					// whose mode onOfflineMessage and the sync completion switch.
					receiveChatMessage.save2DB(msg);
				} else {
					receiveChatMessage.saveOffline(msg);
				}

			}
		}

		/**
		 * 已读通知事件
		 * 
		 * @param msg
		 *            已读回执对象
		 */
		@Override
		public void onReadedNotice(ArrayList<ReadedNotice> msg) {
			// Stores read receipts for the listed messages.
			receiveChatMessage.updateReaded2DB(msg);
		}

		/**
		 * 发送消息应答事件，把消息的发送状态更新到数据库中，result为发送结果状态返回到页面
		 * 
		 * @param messageid
		 *            消息编号
		 * @param result
		 *            消息发送结果
		 */
		@Override
		public void onSent(int result, long messageid) {
			// Removing the entry ends the replay of this packet on later logins. An id that is not
			// in the queue is ignored, so duplicate or unknown answers change nothing.
			Out0061 out0061 = out0061Queue.remove(messageid);
			if (out0061 != null) {
				String groupid = out0061.getGroupId();
				int localmsgid = out0061.getLocalmsgid();
				if (result == 0) {
					// Result 0 marks the message as sent. Result 9 marks it with status 9 and
					// marks the group as deleted. Result 6 removes the user from the group and
					// adds a notice. Every other non-zero result marks the message failed with
					// status 2.
					chatDAO.updateSendStatus(String.valueOf(localmsgid), 0);

					//YHWY消息及闪信消息更新一呼百应成员表
					if((out0061.getGroupFlag() == 1 || out0061.getGroupFlag() == 2) && (out0061.getMsg_type() == 1 || out0061.getReceipt() == 1)) {
						//一呼百应
						YhbyDAO yhbyDAO = YhbyDAO.getInstance();
						yhbyDAO.saveYhbyMember(groupid, userid, String.valueOf(out0061.getMessage_id()));
					}

				} else {
					if (result == 9) {
						chatDAO.updateSendStatus(String.valueOf(localmsgid), 9);
						chatDAO.updateVGroup2Delete(groupid);
					} else {
						if (result == 6) {
							chatDAO.removeChatMember(groupid, userid);
							// Current server time in ms = stored server seconds * 1000 + elapsed
							// time since the pair was stored. Example: 1000 s stored, 2500 ms
							// elapsed gives 1 002 500 ms, and 1002 s is stored with the notice.
							long _chattime = ECloudApp.i().getServerCurrentTime() * 1000L+ (SystemClock.elapsedRealtime() - ECloudApp.i().getElapsedRealtime());
							int id = chatDAO.saveChatNotice(groupid, "您不是该群组的成员,无法发送信息.", userid, (int) (_chattime / 1000));
							// The new notice is pushed to the chat screen only when that group is
							// the chat currently open.
							if(!TextUtils.isEmpty(currentChatId) && currentChatId.equals(groupid)) {
								callChatMessageCallback(3, groupid, 0, 0, 0, 0, "", 0, id);
							}
						}
						chatDAO.updateSendStatus(String.valueOf(localmsgid), 2);
					}
				}
				// 回调普通聊天页面更新消息状态
				callChatMessageCallback(2, groupid, 0, 0, 0, 0, "", result, localmsgid);

				//一呼万应消息回调
				int m = yhwyMessageCallback.beginBroadcast();
				for (int j = 0; j < m; j++) {
					try {
						yhwyMessageCallback.getBroadcastItem(j).onMessageSent(result, localmsgid);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				yhwyMessageCallback.finishBroadcast();
			}
		}

		/**
		 * 一呼百应的消息已读通知事件
		 * 
		 * @param senderid
		 *            发送消息的编号
		 * @param recverid
		 *            接收消息的编号
		 * @param msgid
		 *            消息编号
		 * @param msgtype
		 *            消息类型
		 */
		@Override
		public void onMessageReadNotice(int senderid, int recverid, long msgid, int msgtype, int readtime) {
			// 消息类型判断
			if (msgtype == 1 || msgtype == 0) {
				// 如果是一呼百应/闪信类型
				// 更新一呼百应消息状态
				YhbyDAO.getInstance().updateReadFlag(msgid + "", senderid, readtime);
				// 更新一呼百应消息为已读状态
				chatDAO.updateYhbyReadTag(msgid + "", 1);
				// 更新一呼百应成员已读状态
				YhbyDAO.getInstance().updateReadTime(msgid + "", recverid, readtime);
				// 回调处理一呼百应消息已读刷新
				callChatMessageCallback(7, "", senderid, recverid, msgid, 0, "", 0, 0);

				// 回调处理一呼百应成员列表已读刷新
				int n = yhbyMessageCallback.beginBroadcast();
				// Only message types 0 and 1 are handled. Before this broadcast, the read time and
				// read flag are stored and the chat screen is told through call type 7.
				for (int i = 0; i < n; i++) {
					try {
						yhbyMessageCallback.getBroadcastItem(i).onMessageReadNotice(senderid, recverid, msgid);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				yhbyMessageCallback.finishBroadcast();
			}
		}

		@Override
		public void onMessageReadSent(int result, long msgid) {

		}

		/**
		 * 广播消息通知事件
		 * 
		 * @param senderid
		 *            发送方Id
		 * @param recverid
		 *            接收方Id
		 * @param sendtime
		 *            发送时间
		 * @param title
		 *            消息标题
		 * @param message
		 *            消息内容
		 * @param messageId
		 *            消息编号
		 * @param contentType
		 *            消息编码方式
		 * @param callreply==1表示广播消息、callreply==3表示轻应用消息
		 * @param srcMessageId
		 *            源消息编号
		 */
		@Override
		public void onBroadcastMessageNotice(int senderid, int recverid,
				int sendtime, String title, String message, long messageId,
				int contentType, int callreply, long srcMessageId,
				int filesize, String filename, String url) {

			// callreply 1 stores a one-to-many message and shows it. callreply 3 notifies about a
			// light-app message. Every other value is stored as a broadcast with duplicate
			// suppression.
			LogUtil.i("CommunicationService",
					"==========>>>callreply:" + callreply + " senderid:"
							+ senderid + " title: " + title + " url:" + url
							+ " message:" + message);
			if (callreply == 1) {
				// 一呼万应消息
				ChatContentModel chatContentModel = new ChatContentModel();
				chatContentModel.setAttachment("");
				chatContentModel.setAttachmentName(filename);
				chatContentModel.setAttachmentSize(filesize);
				chatContentModel.setAttachmentUrl(url);
				chatContentModel.setChatid(srcMessageId + "");
				chatContentModel.setChattime(sendtime);
				chatContentModel.setContenttype(contentType);
				chatContentModel.setDownload(false);
				chatContentModel.setFromToFlag(1);
				chatContentModel.setMsgid(messageId);
				chatContentModel.setMsgType(2);
				chatContentModel.setReadflag(0);
				chatContentModel.setSelfid(recverid);
				chatContentModel.setUserid(senderid);
				chatContentModel.setSrcMsgid(srcMessageId);
				// Only content types 0 and 7 keep their text. For other types the stored content
				// is empty, and the attachment fields carry the data.
				if (contentType == 0 || contentType == 7) {
					chatContentModel.setContent(message);
				} else {
					chatContentModel.setContent("");
				}

				// The saved row and the content change let chat list observers pick up the new
				// message.
				chatDAO.saveBroadcast(chatContentModel);
				getContentResolver().notifyChange(Chat.CONTENT_URI, null);

				int n = conversationCallback.beginBroadcast();
				for (int i = 0; i < n; i++) {
					try {
						conversationCallback.getBroadcastItem(i)
								.onChatArrived(srcMessageId + "",
										chatContentModel.getContent(),
										sendtime,
										contentType, 0);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				conversationCallback.finishBroadcast();

				StringBuilder notificationName = new StringBuilder();
				String userName = orgDao.getEmployeeName(senderid);
				notificationName.append(userName).append(":").append("[一呼万应]");

				String contentText;
				String contentTitle;// 以xx联系人的xx条未读消息为标题
				int msgCount = chatDAO.getUnreadCount(srcMessageId + "", userid);
				// With more than one unread message in this chat, the title shows the sender and
				// the count, such as a name followed by "(3" and the new-message text.
				if (msgCount > 1) {
					contentText = "[一呼万应]";
					contentTitle = userName + "(" + msgCount + app.getResources().getString(R.string.new_message) + ")";
				} else {
					contentText = "[一呼万应]";
					contentTitle = userName;
				}

				//以个人联系人数量以及未读消息量作为标题
				int totalCount = chatDAO.getUnreaderMessageCount(String.valueOf(userid));
				int contactCount = chatDAO.getContactCountWithUnReadMsg(userid);
				// When more than one contact has unread messages, the per-chat text is replaced
				// with a summary: the number of contacts, then the total count, under the app
				// name.
				if (contactCount > 1 && totalCount > 1) {
					contentText = app.getResources().getString(R.string.have) + contactCount
							+ app.getResources().getString(R.string.contact_send_you) + totalCount + app.getResources().getString(R.string.new_message);
					contentTitle = getApplication().getString(R.string.app_name);
				}

				Intent intent = new Intent();
				// The notification opens the one-to-many chat directly only while the app has open
				// activities and just one contact has unread messages. Otherwise it opens the main
				// screen.
				if (ECloudApp.activityList.size() > 0 && contactCount == 1) {
					// 一呼万应消息
					intent.setClass(getApplicationContext(),
                            YhwyChatActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.putExtra("subject", userName);
					intent.putExtra("chatid", srcMessageId + "");
					intent.putExtra("chattype", 7);
					intent.putExtra("yhwyReceiveId", senderid);
				} else {
					intent.setClass(getApplicationContext(),
                            MainFragmentActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				}
				PendingIntent contextIntent = PendingIntent.getActivity(
						getApplicationContext(), 0, intent, 0x8000000);
				showNotification(contextIntent, notificationName.toString(),
						contentTitle, contentText);
			} else if (callreply == 3) {// 轻应用消息通知
				// Auth type, name and registered URL are read from the light-app table using the
				// sender id as the app id.
				int appAuthtype = LightAppDao.getInstance().getLightAppAuth(senderid + "");
				String AppName = LightAppDao.getInstance().getLightAppName(senderid + "");
				String lightAppUrl = LightAppDao.getInstance().getLightAppUrl(senderid + "");
				String appurl = lightAppUrl;
				// A registered URL without a query gets a dummy parameter, so later code can
				// append more parameters with '&'.
				if (lightAppUrl != null && !lightAppUrl.contains("?")) {
					appurl = lightAppUrl + "?abc";
				}
				DBLog.writeLoseMesage("轻应用消息通知内容===>" + message);
				if (message != null && message.contains("http://")) {
					appurl = message;
				}
				DBLog.writeLoseMesage("轻应用消息通知===>" + senderid + " appname:" + AppName);
				// Auth type 3 suppresses the notification, and the unread mark is not updated
				// either.
				if (appAuthtype != 3) {
					StringBuilder notificationName = new StringBuilder();
					notificationName.append(title);
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("longforapp://homeView?p=office"));
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.setClass(ECloudApp.i(),
							BrowserActivity.class);
					ECloudApp muapp = ECloudApp.i();
					String usercode = muapp.getLoginInfo().getUsercode();
					String token = muapp
							.getSharedPreferences(
									muapp.getResources().getString(
											R.string.packagename),
									Context.MODE_PRIVATE).getString("token", "");
					String murl = appurl;
					if (isSameHost(appurl, lightAppUrl)) {
						if (appurl.contains("?")) {
							murl = appurl + "&token=" + token + "&usercode="
									+ usercode;
						} else {
							murl = appurl + "?token=" + token + "&usercode="
									+ usercode;
						}
					}
					DBLog.writeLoseMesage("轻应用消息== appurl:" + appurl);
					if (String.valueOf(senderid).equals(Const.DBSP_ID)) {
						intent.putExtra("titlename", "");
						// For this one sender id, replaceAll replaces every "list" in the URL with
						// "list_2", wherever it appears in the string.
						murl = murl.replaceAll("list", "list_2");
						intent.putExtra("url", murl);
					} else {
						// For other senders the URL extra is set only when CommonUtils.checkUrl
						// accepts the target. Otherwise the browser intent carries no "url" extra.
						if (CommonUtils.checkUrl(appurl)) {
							try {
								intent.putExtra("titlename", "");
								intent.putExtra("url", murl);

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					intent.putExtra("senderid", senderid + "");
					// A unique action per notification keeps PendingIntent from matching an
					// earlier intent and reusing its extras.
					intent.setAction(Long.toString(System.currentTimeMillis()));
					PendingIntent contextIntent = PendingIntent.getActivity(
							getApplicationContext(), 0, intent,
							PendingIntent.FLAG_UPDATE_CURRENT);
					// Each sender has its own preference keyed by its id. Any value other than "1"
					// silences the notification, and a missing key counts as "1".
					String show_notify = mPrefs.getString(
							String.valueOf(senderid), "1");
					if (show_notify.equals("1")) {
						showOANotification(contextIntent,
								notificationName.toString(), AppName, title);
					}
					// Apps whose registered URL contains SHOW_COUNT_NUM do not get the unread tip
					// set here.
					if (lightAppUrl != null
							&& !lightAppUrl.contains("SHOW_COUNT_NUM")) {
						LightAppDao.getInstance().updateLightUnreadtip(
								senderid + "", "1");
					}
				}
			} else {
				/*
                 * 增加广播消息到消息体系
                 */
				if (!chatDAO.getBroadCastIsExist(senderid, sendtime, recverid,
                        title, message)) {
					chatDAO.insertBroadcast(senderid, sendtime, recverid, title,
                            message);
					getContentResolver().notifyChange(Broadcast.CONTENT_URI,
                            null);
					getContentResolver().notifyChange(Chat.CONTENT_URI, null);

                    /*
                     * 通知上提示广播接收
                     */
                    boolean broadcastremind = mPrefs.getBoolean(
                            "broadcastremind", true);
                    // The notification is shown only while isBackground is true and the broadcast
                    // reminder setting, which defaults to true, is on.
                    if (isBackground() && broadcastremind) {
                        StringBuilder notificationName = new StringBuilder();
                        String userName = orgDao.getEmployeeName(senderid);
                        notificationName.append(userName).append(":")
                                .append("发送一条广播信息");
                        Intent intent = new Intent();
                        intent.setClass(
                                getApplicationContext(),
                                MainFragmentActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        PendingIntent contextIntent = PendingIntent
                                .getActivity(getApplicationContext(), 0, intent,
                                        0x8000000);
                        showNotification(contextIntent,
                                notificationName.toString(), title, message);

                    }

                }
			}

		}

		private boolean isSameHost(String url, String baseUrl) {
			if (url == null || baseUrl == null) {
				return false;
			}
			String host = Uri.parse(url).getHost();
			return host != null && host.equalsIgnoreCase(Uri.parse(baseUrl).getHost());
		}

		/**
		 * 接收到一条广播消息的回复
		 * 
		 * @param msg
		 *            消息回复对象
		 */
		@SuppressLint("NewApi")
		@Override
		public void onBroadcastMessageReply(ChatMessage msg) {
			// A reply is stored only when its source broadcast exists locally. Replies to unknown
			// broadcasts are dropped without an acknowledgement.
			BroadcastDAO broadcastDAO = BroadcastDAO.getInstance();

            /*
             * 1.判断源消息是否存在
             */
			boolean flag = broadcastDAO.existBroadcast(msg.getScrMessageId());
			if (flag) {
				chatDAO.saveBroadcast2Chat(msg.getScrMessageId(),
                        msg.getSenderId(), userid);
				// 将用户插入回复表中
				broadcastDAO.saveBroadcastReplyRecord(msg.getScrMessageId(),
                        msg.getSenderId(), msg.getSendtime());
                /*
                 * 解析图片 消息内容，存入到库中。
                 */
				int messageType = msg.getMessageType();
				String content = "";
				ChatContentModel chatModel = new ChatContentModel();
				HashMap<String, String> results = new HashMap<String, String>();
				// For text replies, image references are pulled out of the text. A reply that is
				// nothing but images becomes an image message built from the first image.
				if (messageType == 0) {
					content = ScreenshotRegexp
							.findImages(msg.getMessage(), results);
					if ("".equals(content) && results.size() != 0) {
						messageType = 1;
						Iterator<String> it = results.keySet().iterator();
						if (it.hasNext()) {
							String key = it.next();
							String values = results.remove(key);
							content = "";
							// substring(0, 6) needs the image value to be at least six characters
							// long. A shorter value throws before the try block below is reached.
							msg.setUrl(values.substring(0, 6));
							msg.setFilename(values);
						}
					}
					// Any images still in the map after the first has been taken are attached to
					// the stored model.
					if (results.size() != 0) {
						chatModel.setImages(results);
					}
				} else if (messageType == 7) {
					content = msg.getMessage();
				}
				chatModel.setSelfid(userid);
				chatModel.setUserid(msg.getSenderId());
				chatModel.setContent(content);
				chatModel.setContenttype(messageType);
				chatModel.setChattime(msg.getSendtime());
				chatModel.setAttachment("");
				chatModel.setAttachmentName(msg.getFilename());
				chatModel.setAttachmentUrl(msg.getUrl());
				chatModel.setAttachmentSize(msg.getFilesize());
				chatModel.setMsgid(msg.getMessageId());
				chatModel.setReceipt(msg.getReceipt());
				chatModel.setMsgType(msg.getCallreply());
				chatModel.setFromToFlag(1);
				chatModel.setChatid(String.valueOf(msg.getSenderId()));
				chatModel.setSrcMsgid(msg.getScrMessageId());
				chatModel.setReadflag(1);
				try {
					chatDAO.saveBroadcastReply(chatModel);
					getContentResolver()
							.notifyChange(
                                    Uri.withAppendedPath(
                                            BroadcastChat.CONTENT_URI,
                                            String.valueOf(msg
                                                    .getScrMessageId())),
                                    null);
					// Below Jelly Bean, the app's own resolver is told about the change as well as
					// the system content resolver.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
						app.getMessageContentResolver().notifyMessageChange(
                                Uri.withAppendedPath(BroadcastChat.CONTENT_URI,
                                        String.valueOf(msg.getScrMessageId())));
					}

                    /*
                     * 发送确认包
                     */
					Out0064 outMessage = new Out0064(msg.getReceiverId(),
                            msg.getMessageId(), msg.getNetId());
					messenger.send(outMessage);
				} catch (Exception ex) {
					ex.printStackTrace();
					DBLog.writeLoseMesage("在线消息入库失败:" + ex.getMessage());
				}
			}
		}

		/**
		 * 发送广播应答
		 * 
		 * @param messageid
		 *            消息编号
		 * @param result
		 *            发送结果
		 */
		@Override
		public void onBroadcastMessageSent(int result, long messageid) {
			// One broadcast can be split into several packets, each with its own message id. When
			// result 0 arrives, the packet's queue row is deleted, and the source broadcast is
			// marked done and reported only once none remain. Example: three packets, and the
			// callback fires on the third success.
			Out0069 out0069 = out0069Queue.remove(messageid);
			BroadcastDAO broadcastDAO = BroadcastDAO.getInstance();
			if (result == 0) {
				long srcMessageid = 0;
				if (out0069 != null) {
					srcMessageid = out0069.getScrMessageId();
				} else {
					// If the packet is no longer in memory, for example after the process
					// restarted, the source id is looked up from the stored send queue.
					srcMessageid = broadcastDAO
							.getBroadcastIdFromSendQueue(messageid);
				}
				broadcastDAO.deleteBroadcastSendQueue(messageid, srcMessageid);
				int count = broadcastDAO.getBroadcastSendQueue(srcMessageid,
                        userid);
				if (count == 0) {
					// 消息队列中的广播消息发送完成
					broadcastDAO.updateBroadcastStatus(0, srcMessageid, userid);

					int n = broadcastMessageCallback.beginBroadcast();
					for (int i = 0; i < n; i++) {
						try {
							broadcastMessageCallback.getBroadcastItem(i)
									.onMessageSent(result, srcMessageid);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
					broadcastMessageCallback.finishBroadcast();
				}
			}
		}

		/**
		 * 收到部门信息
		 * 
		 * @param depts
		 *            部门信息
		 * @param end
		 *            是否结束
		 */
		@Override
		public void onDeptDownload(ArrayList<DeptInfo> depts, boolean end) {

			// Whenever a download reports its end, the next queued request is removed and sent and
			// its sync is started, which chains departments, then members, then employee changes.
			// The current batch goes to deptSync after the next request has been sent.
			if (end && (contactUpdateQueue.size() > 0)) {
				OutgoingMessage orgmessage = contactUpdateQueue.remove(0);
				if (orgmessage instanceof Out0043) {
					app.SetOrgDownloadStep(2);
					Intent intent = new Intent();
					intent.setAction("com.wanda.ecloud.im.download.step");
					intent.putExtra("step", 2);
					sendBroadcast(intent);
					employeeDeptSync.start();
				} else if (orgmessage instanceof Out0041) {
					changeEmployeeSync.start();
				}
				messenger.send(orgmessage);
			}
			deptSync.syncDept(depts, end);
		}

		/**
		 * 收到部门员工信息
		 * 
		 * @param userDepts
		 *            部门员工信息
		 * @param end
		 *            是否最后一条
		 */
		@Override
		public void onUserDeptDownload(ArrayList<UserDept> userDepts, boolean end) {
			// Same chaining for member data: when it ends, the employee-change request Out0041 is
			// sent next and step 4 is broadcast.
			if (end && (contactUpdateQueue.size() > 0)) {
				OutgoingMessage orgmessage = contactUpdateQueue.remove(0);
				if (orgmessage instanceof Out0041) {
					app.SetOrgDownloadStep(4);
					Intent intent = new Intent();
					intent.setAction("com.wanda.ecloud.im.download.step");
					intent.putExtra("step", 4);
					sendBroadcast(intent);
					changeEmployeeSync.start();
				}
				messenger.send(orgmessage);
			}
			employeeDeptSync.syncEmployeeDept(userDepts, end);
		}

		/**
		 * 收到员工变更信息
		 * 
		 * @param result
		 *            结果
		 * @param changeEmployees
		 *            变更的员工
		 * @param end
		 *            结束标识
		 */
		@Override
		public void onChangeEmployeeDownload(int result,
                                             ArrayList<ChangeEmployee> changeEmployees, boolean end) {
			// The result code is not checked here, so every batch, including the final one, goes
			// straight to the sync helper.
			changeEmployeeSync.syncEmployee(changeEmployees, end);
		}

		/**
		 * 编辑用户资料回调
		 * 
		 * @param result
		 *            操作结果
		 * @param type
		 *            编辑类型
		 * @param content
		 *            操作字符内容
		 */
		@Override
		public void onUserInfoEdit(int result, int type, String content) {
			// For these edit types, the change is also pushed with Out0093 to the contacts and
			// groups among the ten most recent chats. Chat type 0 ids must be numeric because they
			// are parsed as ints.
			if (type == 15 || type == 8 || type == 0 || type == 5
					|| type == 4) {
				Log.i("CommunicationService", "个人资料编辑 编辑成功======" + content);
				ArrayList<ChatModel> chatList = chatDAO.getTenChat(userid);
				int size = chatList.size();
				if (size > 0) {
					ArrayList<Integer> contacts = new ArrayList<Integer>();
					ArrayList<String> groups = new ArrayList<String>();
					ChatModel chat;
					for (Iterator<ChatModel> iterato = chatList.iterator();
                         iterato.hasNext();) {
						chat = iterato.next();
						if (chat.getChattype() == 1) {
							groups.add(chat.getChatid());
						} else if (chat.getChattype() == 0) {
							contacts.add(Integer.valueOf(chat.getChatid()));
						}
					}

					Out0093 out0093 = new Out0093(userid, type, content,
                            contacts, groups);
					messenger.send(out0093);
				}
			}
			// The outer catch also calls finishBroadcast, so an exception thrown outside the
			// per-client try still closes the broadcast.
			try {
				int n = editUserInfoCallback.beginBroadcast();
				LogUtil.e("devlog", "n==" + n);
				DBLog.writeLoseMesage("回调接口个数:" + n);
				for (int i = 0; i < n; i++) {
					try {
						editUserInfoCallback.getBroadcastItem(i).onSuccess(result, type, content);
					} catch (RemoteException e) {
						e.printStackTrace();
						DBLog.writeLoseMesage("设置头像失败:ComunicationService,RemoteException" + e.getMessage());
					}
				}
				editUserInfoCallback.finishBroadcast();
			} catch (Exception e) {
				editUserInfoCallback.finishBroadcast();
				e.printStackTrace();
				DBLog.writeLoseMesage("设置头像失败:ComunicationService" + e.getMessage());
			}
		}

		/**
		 * 建立群聊回调
		 * 
		 * @param result
		 *            回调结果
		 * @param groupid
		 *            群组Id
		 * @param groupname
		 *            群组名
		 * @param createtime
		 *            创建时间
		 * @param members
		 *            群成员
		 */
		@Override
		public void onGroupCreated(int result, String groupid, String groupname,
                                   int createtime, int[] members) {
			// Result 0 stores the group, its members and a notice naming everyone the user
			// invited, with names joined by "、". Result 10 stores the group and members without a
			// notice. groupChatCallback is told whatever the result is.
			if (result == 0) {
				ChatModel chat = new ChatModel();
				chat.setChatid(groupid);
				chat.setChattime(createtime);
				chat.setChattype(1);
				chat.setSubject(groupname);
				chat.setContent("");
				chat.setSelfid(userid);
				chat.setCreatorid(userid);
				chat.setContenttype(0);
				chat.setCreateTime(createtime);
				chatDAO.saveChat(chat);
				int num = 0;
				StringBuilder sb = new StringBuilder();
				sb.append(app.getResources().getString(R.string.you_invite));
				for (int i = 0; i < members.length; i++) {
					int memberid = members[i];
					String username = orgDao.getEmployeeName(memberid);
					chatDAO.addChatMember(groupid, memberid, username);
					// The creator's own id is left out of the notice. num only counts names
					// already written, so the separator never comes before the first name.
					if (memberid != userid) {
						if (num != 0) {
							sb.append("、");
						}
						sb.append(username);
						num++;
					}
				}
				sb.append("加入了群聊");
				chatDAO.saveChatNotice(groupid, sb.toString(), userid,
                        createtime);
				// 插入时间戳
				chatDAO.saveGroupTimespan(groupid, createtime);

				int n = conversationCallback.beginBroadcast();
				for (int i = 0; i < n; i++) {
					try {
						conversationCallback.getBroadcastItem(i).onChatArrived(
								groupid, sb.toString(), createtime, 0, 0);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				conversationCallback.finishBroadcast();
			} else if (result == 10) {
				ChatModel chat = new ChatModel();
				chat.setChatid(groupid);
				chat.setChattime(createtime);
				chat.setChattype(1);
				chat.setSubject(groupname);
				chat.setContent("");
				chat.setSelfid(userid);
				chat.setCreatorid(userid);
				chat.setContenttype(0);
				chat.setCreateTime(createtime);
				chatDAO.saveChat(chat);
				for (int i = 0; i < members.length; i++) {
					int memberid = members[i];
					String username = orgDao.getEmployeeName(memberid);
					chatDAO.addChatMember(groupid, memberid, username);
				}
				chatDAO.saveGroupTimespan(groupid, createtime);
			}
			int n = groupChatCallback.beginBroadcast();
			for (int i = 0; i < n; i++) {
				try {
					groupChatCallback.getBroadcastItem(i).onGroupCreated(
							result, groupid);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			groupChatCallback.finishBroadcast();
		}

		/**
		 * 创建组通知
		 * 
		 * @param createUserid
		 *            创建者Id
		 * @param groupid
		 *            群组Id
		 * @param groupname
		 *            群组名
		 * @param createtime
		 *            群组创建时间
		 * @param members
		 *            群成员
		 */
		@Override
		public void onGroupCreateNotice(int createUserid, String groupid,
                                        String groupname, int createtime, int[] members) {
			// A group already known locally is updated in place. Otherwise a new chat row is made
			// with the notifying user as creator.
			boolean isExist = chatDAO.existChat(groupid, userid);
			if (isExist) {
				chatDAO.groupEdit(createUserid, userid, createtime, groupid,
                        groupname, members);
			} else {
				ChatModel chat = new ChatModel();
				chat.setChatid(groupid);
				chat.setChattime(createtime);
				chat.setChattype(1);
				chat.setSubject(groupname);
				chat.setContent("");
				chat.setSelfid(userid);
				chat.setCreatorid(createUserid);
				chat.setContenttype(0);
				chat.setCreateTime(createtime);
				chatDAO.saveChat(chat);
			}
			int num = 0;
			StringBuilder sb = new StringBuilder();
			String username = orgDao.getEmployeeName(createUserid);
			sb.append(username).append(
					app.getResources().getString(R.string.group_chat_invite));
			
			DatabaseHelper helper = DatabaseHelper.getInstance(ECloudApp.i());
    		SQLiteDatabase db = helper.getWritableDatabase("DB_PASSWORD_PLACEHOLDER");
    		// The member inserts run inside one transaction on the helper's writable database,
    		// which is committed after the loop.
    		db.beginTransaction();
 
			for (int i = 0; i < members.length; i++) {
				int contactid = members[i];
				// 获取联系人详细信息
				getContactInfo(contactid, 0);
				username = orgDao.getEmployeeName(contactid);
				chatDAO.addChatMember(groupid, contactid, username);
				if (userid != contactid) {
					if (num != 0) {
						sb.append("、");
					}
					sb.append(username);
					num++;
				}
			}
			
			db.setTransactionSuccessful();
			db.endTransaction();

			int id = chatDAO.saveChatNotice(groupid, sb.toString(), userid,
                    createtime);
			// 插入时间戳
			chatDAO.saveGroupTimespan(groupid, createtime);

			// If this group is open, the chat screen is told to reload its group data and then to
			// show the new notice.
			if (!TextUtils.isEmpty(currentChatId)) {
				if (currentChatId.equals(groupid)) {
					// 重新加载群聊数据
					callChatMessageCallback(6, groupid, 0,
                            0, 0, 0, "", 0, 0);
					callChatMessageCallback(3, groupid, 0,
                            0, 0, 0, "", 0, id);
				}
			}
			int n = conversationCallback.beginBroadcast();
			for (int i = 0; i < n; i++) {
				try {
					conversationCallback.getBroadcastItem(i).onChatArrived(
							groupid, sb.toString(), createtime, 0, 0);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			conversationCallback.finishBroadcast();
		}

		/**
		 * 组编辑回调
		 * 
		 * @param result
		 *            表示编辑结果
		 * @param groupid
		 *            群组Id
		 * @param groupname
		 *            群组名称
		 * @param moditime
		 *            编辑时间
		 */
		@Override
		public void onGroupEdit(int result, String groupid, String groupname,
                                int moditime) {
			// Only on success are the name, the common-group entry, the group stamp and a notice
			// saved. updateChatCallback gets the result whatever it is.
			if (result == 0) {
				chatDAO.updateChatSubject(groupname, moditime, groupid, userid);
				orgDao.updateCommonGroupName(userid, groupid, groupname);

				// 更新时间戳
				chatDAO.saveGroupTimespan(groupid, moditime);

				StringBuilder sb = new StringBuilder();
				sb.append(app.getResources().getString(
                        R.string.you_change_group_name));
				sb.append(groupname);
				int id = chatDAO.saveChatNotice(groupid, sb.toString(), userid,
                        moditime);

				if (!TextUtils.isEmpty(currentChatId)) {
					if (currentChatId.equals(groupid)) {
						// 正在显示的聊天窗口
						callChatMessageCallback(3,
                                groupid, 0, 0, 0, 0, "", 0, id);
						callChatMessageCallback(5, groupid,
                                0, 0, 0, 0, groupname, 0, 0);
					}
				}
				int n = conversationCallback.beginBroadcast();
				for (int i = 0; i < n; i++) {
					try {
						conversationCallback.getBroadcastItem(i)
								.onUpdateGroupTitle(groupid, groupname,
                                        sb.toString(), moditime, 0);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				conversationCallback.finishBroadcast();
			}
			int m = updateChatCallback.beginBroadcast();
			for (int i = 0; i < m; i++) {
				try {
					updateChatCallback.getBroadcastItem(i).onGroupUpdate(
							result, groupid, groupname);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			updateChatCallback.finishBroadcast();
		}

		/**
		 * 组编辑通知
		 * 
		 * @param groupid
		 *            群组Id
		 * @param groupname
		 *            群组名
		 * @param modiuser
		 *            编辑者
		 * @param moditime
		 *            编辑时间
		 */
		@Override
		public void onGroupEditNotice(String groupid, String groupname,
                                      int modiuser, int moditime) {
			// Notices for groups not stored locally are ignored. The user's own edits use the
			// fixed second-person text, and other users are shown by name.
			boolean isExist = chatDAO.existChat(groupid, userid);
			if (isExist) {
				StringBuilder sb = new StringBuilder();
				if (modiuser == userid) {
					sb.append("您");
				} else {
					String username = orgDao.getEmployeeName(modiuser);
					sb.append(username);
				}
				sb.append(app.getResources().getString(R.string.change_group_name));
				sb.append(groupname);
				int id = chatDAO.saveChatNotice(groupid, sb.toString(), userid,
                        moditime);
				chatDAO.updateChatSubject(groupname, moditime, groupid, userid);
				orgDao.updateCommonGroupName(userid, groupid, groupname);
				// 插入时间戳
				chatDAO.saveGroupTimespan(groupid, moditime);

				if (!TextUtils.isEmpty(currentChatId)) {
					if (currentChatId.equals(groupid)) {
						// 正在显示的聊天窗口
						callChatMessageCallback(3,
                                groupid, 0, 0, 0, 0, "", 0, id);
						callChatMessageCallback(5, groupid,
                                0, 0, 0, 0, groupname, 0, 0);
					}
				}
				int n = conversationCallback.beginBroadcast();
				for (int i = 0; i < n; i++) {
					try {
						conversationCallback.getBroadcastItem(i)
								.onUpdateGroupTitle(groupid, groupname,
                                        sb.toString(), moditime, 0);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				conversationCallback.finishBroadcast();
			}
		}

		/**
		 * 获取群信息
		 *
		 * @param result
		 *            结果值
		 * @param createuserid
		 *            创建者Id
		 * @param groupid
		 *            群组Id
		 * @param groupname
		 *            群组名
		 * @param moditime
		 *            编辑时间
		 * @param users
		 *            用户Id
		 */
		@Override
		public void onGroupInfoGet(int result, int createuserid, String groupid,
                                   String groupname, int moditime, int[] users) {
			// On success, the group is rebuilt from the server's member list, and the creator's
			// member record is saved with the message id that onMessageReceive stored under this
			// group id, or with an empty id if none was stored.
			if (result == 0) {
				DBLog.writeLoseMesage("CommunicationService onGroupInfoGet() success, groupname:"
						+ groupname
						+ ", users number:"
						+ users.length);
				chatDAO.groupEdit(createuserid, userid, moditime, groupid,
                        groupname, users);

			YhbyDAO.getInstance().saveYhbyMember(groupid, createuserid, mPrefs.getString("" + groupid, ""));
            // 插入时间戳
            chatDAO.saveGroupTimespan(groupid, moditime);
			int n = conversationCallback.beginBroadcast();
			for (int i = 0; i < n; i++) {
				try {
					conversationCallback.getBroadcastItem(i)
							.onUpdateGroupTitle(groupid, groupname, "", 0, 0);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			conversationCallback.finishBroadcast();
			}else{
				DBLog.writeLoseMesage("CommunicationService onGroupInfoGet() not success, groupname:"
						+ groupname);
			}
		}

		/**
		 * 群编辑回调
		 *
		 * @param result
		 *            回调结果
		 * @param groupid
		 *            群组Id
		 * @param type
		 *            编辑类型
		 * @param members
		 *            群成员
		 */
		@Override
		public void onGroupMemberEdit(int result, String groupid, int type,
                                      int createtime, int[] members) {
			// Type 0 adds the listed members and type 1 removes them. The separator is placed only
			// between names, as in "A、B". Only the result for type 0 or type 1 is reported to a
			// callback list, whether or not the result was 0.
			if (result == 0) {
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < members.length; i++) {
					int memberid = members[i];
					String username = orgDao.getEmployeeName(memberid);
					sb.append(username);
					if (i < members.length - 1) {
						sb.append("、");
					}
					if (type == 0) {
						chatDAO.addChatMember(groupid, memberid, username);
					} else {
						chatDAO.removeChatMember(groupid, memberid);
					}
				}
				if (type == 0) {
					sb.insert(0, app.getResources().getString(R.string.you_invite));
					sb.append(app.getResources().getString(R.string.join_group_chat));
				} else {
					sb.insert(0, app.getResources().getString(R.string.nin_jiang));
					sb.append(app.getResources().getString(R.string.yi_chu_qun_liao));
				}
				int id = chatDAO.saveChatNotice(groupid, sb.toString(), userid,
                        createtime);
				if (!TextUtils.isEmpty(currentChatId)) {
					if (currentChatId.equals(groupid)) {
						callChatMessageCallback(3,
                                groupid, 0, 0, 0, type, "", 0, id);
					}
				}

				// 更新时间戳
				chatDAO.saveGroupTimespan(groupid, createtime);
				chatDAO.updateChatGroupTime(createtime, groupid, userid);
			}
			if (type == 0) {
				int n = groupChatCallback.beginBroadcast();
				for (int i = 0; i < n; i++) {
					try {
						groupChatCallback.getBroadcastItem(i)
								.onGroupMemberEdit(result, groupid);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				groupChatCallback.finishBroadcast();
			} else if (type == 1) {
				int n = quitGroupCallback.beginBroadcast();
				for (int i = 0; i < n; i++) {
					try {
						quitGroupCallback.getBroadcastItem(i).onRemoveMember(
								result, groupid);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				quitGroupCallback.finishBroadcast();
			}
		}

		/**
		 * 群成员编辑通知
		 *
		 * @param createuserid
		 *            创建者Id
		 * @param groupid
		 *            群组Id
		 * @param type
		 *            编辑类型
		 * @param createtime
		 *            创建时间
		 * @param users
		 *            用户Id
		 */
		@Override
		public void onGroupMemberEditNotice(int createuserid, String groupid,
                                            int type, int createtime, int[] users) {
			// Ignored when the group is not stored locally. When the user is among those removed,
			// the chat and group rows get status 100 and an open chat screen is told through call
			// type 6.
			boolean isExist = chatDAO.existChat(groupid, userid);
			if (isExist) {
				// 更新时间戳
				chatDAO.saveGroupTimespan(groupid, createtime);
				chatDAO.updateChatGroupTime(createtime, groupid, userid);

				StringBuilder sb = new StringBuilder();
				String title;
				if (createuserid == userid) {
					title = "您";
				} else {
					title = orgDao.getEmployeeName(createuserid);
				}
				for (int i = 0; i < users.length; i++) {
					String username = orgDao.getEmployeeName(users[i]);
					// The current user's own id is shown with a pronoun instead of the stored
					// name.
					if (users[i] == app.getLoginInfo().getUserid()) {
						sb.append(app.getResources().getString(R.string.ni));
					} else {
						sb.append(username);
					}
					if (i < users.length - 1) {
						sb.append("、");
					}
					if (type == 0) {
						chatDAO.addChatMember(groupid, users[i], username);
					} else {
						chatDAO.removeChatMember(groupid, users[i]);
						if (users[i] == userid) {
							chatDAO.updateChatType(userid, groupid,
                                    100);
							orgDao.updateGroupDeleteStatus(groupid, userid,
                                    100);

							if (!TextUtils.isEmpty(currentChatId)) {
								if (currentChatId.equals(groupid)) {
									callChatMessageCallback(
											6, groupid, 0, 0,
                                            0, 1, "", 0, 0);
								}
							}
						}
					}
				}
				if (type == 0) {
					sb.insert(0, title + "邀请");
					sb.append("加入了群聊");
				} else {
					sb.insert(0, title + app.getResources().getString(R.string.jiang));
					sb.append(app.getResources().getString(R.string.yi_chu_qun_liao));
				}
				int id = chatDAO.saveChatNotice(groupid, sb.toString(), userid,
                        createtime);
				if (!TextUtils.isEmpty(currentChatId)) {
					if (currentChatId.equals(groupid)) {
						// 正在显示的聊天窗口
						callChatMessageCallback(3,
                                groupid, 0, 0, 0, 0, "", 0, id);
					}
				}
				// While isBackground is true, the full group info is requested again, so the local
				// member list comes from the server's copy.
				if (isBackground()) {
					getChatGroupInfo(groupid);
				}
				int n = conversationCallback.beginBroadcast();
				for (int i = 0; i < n; i++) {
					try {
						conversationCallback.getBroadcastItem(i).onChatArrived(
								groupid, sb.toString(), createtime, 0, 0);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				conversationCallback.finishBroadcast();
			}
		}

		/**
		 * 用户退出回调
		 * 
		 * @param result
		 *            回调结果
		 * @param groupid
		 *            群组Id
		 */
		@Override
		public void onQuitGroup(int result, String groupid) {
			// On success the chat and the group entry are deleted. quitGroupCallback is told only
			// when the group that was left is the open chat.
			if (result == 0) {
				chatDAO.deleteChat(groupid, userid);
				orgDao.deleteGGroup(groupid, userid);
				int n = conversationCallback.beginBroadcast();
				for (int i = 0; i < n; i++) {
					try {
						conversationCallback.getBroadcastItem(i).onGroupQuit(
								groupid);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				conversationCallback.finishBroadcast();
			}
			if (!TextUtils.isEmpty(currentChatId)) {
				if (currentChatId.equals(groupid)) {
					int n = quitGroupCallback.beginBroadcast();
					for (int i = 0; i < n; i++) {
						try {
							quitGroupCallback.getBroadcastItem(i).onQuitGroup(
									result, groupid);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
					quitGroupCallback.finishBroadcast();
				}
			}
		}

		/**
		 * 退出群通知
		 * 
		 * @param contactid
		 *            用户Id
		 * @param groupid
		 *            群组Id
		 */
		@Override
		public void onQuitGroupNotice(int contactid, int createtime,
                                      String groupid) {
			/*
             * 判断聊天是否存在
             */
			boolean isExist = chatDAO.existChat(groupid, userid);
			// When the user is the one who left, the chat is removed and conversation listeners
			// are told twice: first to reload, then that the group was quit. When someone else
			// left, a notice is saved and only that member is removed.
			if (isExist) {
				if (contactid == userid) {
					chatDAO.deleteChat(groupid, userid);
					orgDao.deleteGGroup(groupid, userid);
					int n = conversationCallback.beginBroadcast();
					for (int i = 0; i < n; i++) {
						try {
							conversationCallback.getBroadcastItem(i).onReload();
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
					conversationCallback.finishBroadcast();
					if (!TextUtils.isEmpty(currentChatId)) {
						if (currentChatId.equals(groupid)) {
							callChatMessageCallback(6,
                                    groupid, 0, 0, 0, 1, "", 0, 0);
						}
					}
					n = conversationCallback.beginBroadcast();
					for (int i = 0; i < n; i++) {
						try {
							conversationCallback.getBroadcastItem(i)
									.onGroupQuit(groupid);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
					conversationCallback.finishBroadcast();
				} else {
					StringBuilder sb = new StringBuilder();
					sb.append(orgDao.getEmployeeName(contactid));
					sb.append(app.getResources().getString(R.string.already_exit_group));
					int id = chatDAO.saveChatNotice(groupid, sb.toString(),
                            userid, createtime);
					chatDAO.removeChatMember(groupid, contactid);
					if (!TextUtils.isEmpty(currentChatId)) {
						if (currentChatId.equals(groupid)) {// 正在显示的聊天窗口
							callChatMessageCallback(3,
                                    groupid, 0, 0, 0, 0, "", 0, id);
						}
					}

					// 更新时间戳
					chatDAO.saveGroupTimespan(groupid, createtime);
				}
			}
		}

		@Override
		public void onScreenGroup(int result, String groupid) {
		}

		/**
		 * 虚拟群下载
		 * 
		 * @param groupid
		 *            虚拟群编号
		 * @param name
		 *            虚拟群名称
		 * @param timestamp
		 *            时间戳
		 * @param users
		 *            虚拟群成员
		 */
		@Override
		public void onVirtualGroupDownload(String groupid, String name,
                                           int timestamp, int[] users) {
			// Stores the group, then saves the stamp under a preference key equal to this user's
			// id, so one value is kept for each user.
			orgDao.updateVGroup(userid, groupid, name, users);
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putInt(String.valueOf(userid), timestamp);
			editor.commit();
		}

		/**
		 * 获取用户详细信息
		 * 
		 * @param result
		 *            操作结果
		 * @param updatealbum
		 *            是否更新相册
		 * @param employee
		 *            员工信息
		 */
		@Override
		public void onEmployeeInfoDownload(int result, int updatealbum,
                                           final Employee employee) {
			// Marks the employee as fully loaded. For the user's own record it also updates login
			// info and its stamp. A newer portrait is queued only while an album manager exists.
			if (result == 0) {
				int seralbumtime = employee.getAlbumUpdateTime();
				Log.i("CommunicationService", "获取用户详细信息--用户"
						+ employee.getUsername() + "id="
						+ employee.getUserid() + "时间戳为:" + seralbumtime);
				int localalbumtime = orgDao.getAlbumUpdateTime(employee
                        .getUserid());
				employee.setInitialize(1);// 已获取用户详细信息
				orgDao.updateEmployee(employee);

				if (employee.getUserid() == app.getLoginInfo().getUserid()) {
					app.getLoginInfo().setUsername_en(employee.getUsernameEn());
					app.getLoginInfo().setUsercode(employee.getUsercode());
					app.getLoginInfo().setinfotime_self(srvSelfinfoTime);
					orgDao.saveLoginInfoTimestamp(app.getLoginInfo());
				}

				if (seralbumtime > localalbumtime) {
					if (albumDownLoadManager != null) {
						albumDownLoadManager.addDownload(employee);
					}
				}

				// contactInfoCallback fires only for the contact requested most recently through
				// getContactInfo with type 0. Answers for earlier requests update the database
				// without notifying.
				if (updateuserid == employee.getUserid()) {
					int n = contactInfoCallback.beginBroadcast();
					for (int i = 0; i < n; i++) {
						try {
							contactInfoCallback.getBroadcastItem(i)
									.onGetContactInfo(1);
						} catch (RemoteException e) {
						}
					}
					contactInfoCallback.finishBroadcast();
				}
			}
		}

		/**
		 * 用户信息编辑通知
		 * 
		 * @param contactid
		 *            联系人
		 * @param type
		 *            编辑类型
		 * @param value
		 *            编辑后的字符串
		 */
		@Override
		public void onUserInfoEditNotice(final int contactid, int type,
                                         final String value) {
			// 如果是头像的话，则下载新头像
			if (type == 15) {
				// A portrait change stores the new server stamp at once, then downloads on the
				// pool thread and stores the local stamp only after a successful download, so a
				// failed download leaves the two stamps different. The value must be numeric, or
				// parseInt throws.
				if (!TextUtils.isEmpty(value)) {
					orgDao.saveSerAlbumUpdateTime(contactid,
                            Integer.parseInt(value));
					Runnable operationThread = new Runnable() {
						@Override
						public void run() {
							AlbumDownLoad albumDownLoad = new AlbumDownLoad(
                                    app.getApplicationContext());
							boolean isDone = albumDownLoad.download(userid,
                                    contactid, 1);
							if (isDone) {
								orgDao.saveAlbumUpdateTime(contactid,
                                        Integer.parseInt(value));
							}
						}
					};
					ThreadPoolManager.getInstance().execute(operationThread);
				}
			} else {
				orgDao.updateContactInfo(type, value, contactid);
			}
		}

		/**
		 * 用户状态通知
		 * 
		 * @param userStatus
		 *            用户状态
		 */
		@Override
		public void onUserStatusNotice(HashMap<Integer, UserStatus> userStatus) {
			// Robot users are skipped completely. For everyone else the status is stored, and
			// department online sets are updated unless a special-list hide type hides that user's
			// status.
			Iterator<Integer> it = userStatus.keySet().iterator();
			Boolean isRobot = false;
			while (it.hasNext()) {
				isRobot = false;
				int useridInt = it.next();
				for (RobotUser robot : ECloudApp.i().robotList) {
					if (useridInt == robot.getUserId()) {
						isRobot = true;
						break;
					}
				}
				if (isRobot) {
					continue;
				}
				UserStatus status = userStatus.get(useridInt);
				app.setUserStatus(useridInt, status);
				if (app.getSpecialUserList().containsKey(useridInt)) {
					int hideType = app.getSpecialUserList().get(useridInt);
					if (app.isStatusHidden(hideType)) {// 特殊人数并且处于隐身状态
						continue;
					}
				}
				int[] depts = orgDao.getUserDeptNoHide(useridInt);
				for (int deptid : depts) {
					// Online types 1 and 2 add the user to each department's online set, and any
					// other type removes them. Departments missing from the tree are skipped.
					if (status.getOnLinetype() == 1
                            || status.getOnLinetype() == 2) {
						if (app.getDeptTreeMap().containsKey(deptid))
							app.getDeptTreeMap().get(deptid).getOnlineuser()
									.add(useridInt);
					} else {
						if (app.getDeptTreeMap().containsKey(deptid))
							app.getDeptTreeMap().get(deptid).getOnlineuser()
									.remove(useridInt);
					}
				}
			}
			// Four client lists are told in turn. Each has its own begin/finish pair, and the last
			// one is closed in finally so an exception cannot leave it open.
			int n = conversationCallback.beginBroadcast();
			for (int i = 0; i < n; i++) {
				try {
					conversationCallback.getBroadcastItem(i).onUserStatusChange(
							userStatus);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			conversationCallback.finishBroadcast();

			n = userStatusCallback.beginBroadcast();
			for (int i = 0; i < n; i++) {
				try {
					userStatusCallback.getBroadcastItem(i).onUserStatusChange(
							userStatus);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			userStatusCallback.finishBroadcast();
			n = searchUserStatusCallback.beginBroadcast();
			for (int i = 0; i < n; i++) {
				try {
					searchUserStatusCallback.getBroadcastItem(i)
							.onUserStatusChange(userStatus);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			searchUserStatusCallback.finishBroadcast();
			try {
				n = chatMessageCallback.beginBroadcast();
				for (int i = 0; i < n; i++) {
					try {
						chatMessageCallback.getBroadcastItem(i)
								.onUserStatusChange(userStatus);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				chatMessageCallback.finishBroadcast();
			}
		}

		/**
		 * 员工在线状态通知
		 * 
		 * @param userState
		 *            员工在线状态
		 * @param currentPage
		 *            当前页
		 */
		@Override
		public void onEmployeeStateGet(HashMap<Integer, UserStatus> userState,
                                       int currentPage) {
			// Applies one page of employee states the same way as onUserStatusNotice but does not
			// notify callbacks.
			Iterator<Integer> it = userState.keySet().iterator();
			Boolean isRobot = false;
			while (it.hasNext()) {
				isRobot = false;
				int useridInt = it.next();
				for (RobotUser robot : ECloudApp.i().robotList) {
					if (useridInt == robot.getUserId()) {
						isRobot = true;
						break;
					}
				}
				if (isRobot) {
					continue;
				}
				UserStatus status = userState.get(useridInt);
				app.setUserStatus(useridInt, status);
				if (app.getSpecialUserList().containsKey(useridInt)) {
					int hideType = app.getSpecialUserList().get(useridInt);
					if (app.isStatusHidden(hideType)) {// 特殊人数并且处于隐身状态
						continue;
					}
				}
				int[] depts = orgDao.getUserDeptNoHide(useridInt);
				for (int deptid : depts) {
					if (status.getOnLinetype() == 1
                            || status.getOnLinetype() == 2) {
						if (app.getDeptTreeMap().containsKey(deptid))
							app.getDeptTreeMap().get(deptid).getOnlineuser()
									.add(useridInt);
					} else {
						if (app.getDeptTreeMap().containsKey(deptid))
							app.getDeptTreeMap().get(deptid).getOnlineuser()
									.remove(useridInt);
					}
				}
			}
			// 查看在线状态已全部拉取
			if (currentPage == 0) {
				Intent intent = new Intent("com.wanda.ecloud.im.online");
				sendBroadcast(intent);
				int special_time_stamp = app.getLoginInfo()
						.getSpecialTimeStamp();
				int time1 = mPrefs.getInt("special_time_stamp", 0);
				int white_time_stamp = mPrefs.getInt("white_time_stamp", 0);
				if (special_time_stamp != time1
                        || special_time_stamp != white_time_stamp) {
					int specialUserId = app.getLoginInfo().getUserid();
					int[] deptids = OrganizationDAO.getInstance().getUserDept(
                            specialUserId);
					Out0130 out0130 = new Out0130(specialUserId, 1, deptids,
                            time1, white_time_stamp, 1);
					messenger.send(out0130);
				}
			}
		}

		/**
		 * 消息不能发送出去时
		 * 
		 * @param funNo
		 *            功能号
		 * @param throwable
		 *            抛出异常
		 */
		@Override
		public void exceptionCaught(int funNo,
				MessageNotSendException throwable) {
			// Only function 61 is handled. The message is marked failed with status 2 and the chat
			// screen is told through call type 4, but the packet stays in out0061Queue and is sent
			// again at the next login.
			if (funNo == 61) {
				Out0061 out0061 = (Out0061) throwable.getECloudMessage();
				chatDAO.updateSendStatus(
                        String.valueOf(out0061.getLocalmsgid()), 2);
				callChatMessageCallback(4,
                        "", 0, 0, 0, 0, "", 0, 0);
			}
		}

		/**
		 * 日程建立通知
		 * 
		 * @param result
		 *            返回结果
		 * @param scheduleId
		 *            日程Id
		 * @param operType
		 *            操作类型
		 */
		@Override
		public void onCreatSchedule(int result, String scheduleId, int operType) {
			// Forwards the server's answer to a schedule the user published.
			int n = publishScheduleCallback.beginBroadcast();
			for (int i = 0; i < n; i++) {
				try {
					publishScheduleCallback.getBroadcastItem(i).onPublisSchedule(
							result, scheduleId, operType);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			publishScheduleCallback.finishBroadcast();
		}

		/**
		 * 日程修改或者创建通知
		 * 
		 * @param model
		 *            日程信息实体定义类
		 */
		@Override
		public void onCreatScheduleNotice(ScheduleModel model) {
			// Schedules created by the user are saved as read, and all others as unread. Inside
			// the member loop, the local userid shadows the field of the same name.
			String creatorName = orgDao.getEmployeeName(model.getCreatorId());
			model.setCreatorName(creatorName);
			model.setSelfId(userid);
			if (model.getCreatorId() == userid) {
				model.setReadFlag(1);
			} else {
				model.setReadFlag(0);
			}

			int resCode = ScheduleDAO.getInstance().saveSchedule(model);
			for (int i = 0; i < model.getUsers().length; i++) {
				int userid = model.getUsers()[i];
				String username = orgDao.getEmployeeName(userid);
				ScheduleDAO.getInstance().saveScheduleMember(
						model.getScheduleId(), userid, username);
			}
			boolean in_schedule_screen = mPrefs.getBoolean("in_schedule_screen",
					false);

			//手机界面提示，状态栏显示
			String title = "";
			if (model.getOperType() == 1) {
				title = creatorName + "创建了新日程";
			} else {
				title = creatorName + "修改了日程";
			}
			String content = "标题:" + model.getTitle();
			Intent intent = new Intent();
			// While the schedule screen is showing, the intent gets no target class, so tapping
			// the notification opens nothing.
			if (!in_schedule_screen) {
				intent.setClass(ECloudApp.i(), ScheduleListActivity.class);
				intent.setAction(Long.toString(System.currentTimeMillis()));
			}
			Calendar cal = Calendar.getInstance();
			// The start time is in seconds. Calendar months start at 0, so a start in January puts
			// month 0 in the extras.
			cal.setTimeInMillis(model.getStarttime() * 1000L);
			int year = cal.get(Calendar.YEAR);
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			intent.putExtra("year", year);
			intent.putExtra("month", month);
			intent.putExtra("day", day);
			// The saved schedule's result code is used as request code, so different schedules get
			// separate PendingIntents. Notification id 100 is shared, so each new notice replaces
			// the last one.
			PendingIntent contextIntent = PendingIntent.getActivity(
					ECloudApp.i(), resCode, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			NotificationCompat.Builder builder = new NotificationCompat.Builder(
					ECloudApp.i());
			builder.setContentTitle(title).setContentText(content)
					.setSmallIcon(R.drawable.notify_newmessage);
			builder.setContentIntent(contextIntent);
			Notification notification = builder.build();
			notification.defaults = Notification.DEFAULT_SOUND;
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			mNotiManager.cancel(100);
			mNotiManager.notify(100, notification);
			int n = scheduleNoticeCallback.beginBroadcast();
			for (int i = 0; i < n; i++) {
				try {
					scheduleNoticeCallback.getBroadcastItem(i).onScheduleNotice(
							model.getScheduleId());
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			scheduleNoticeCallback.finishBroadcast();
		}

		/**
		 * 日程消息平台新消息通知
		 * @param message
		 */
		@Override
		public void onPlatformScheduleMessageNotice(String message) {
			// Platform schedule messages are only printed to standard output here.
			System.out.println(" 收到日程消息 ： " + message);
		}

		/**
		 * 删除日程响应
		 * @param result
		 * @param scheduleId
		 */
		@Override
		public void onDeleteSchedule(int result, String scheduleId) {
			// Local rows are deleted only on success. The schedule id is trimmed before deleting,
			// but callbacks receive the raw id.
			if (result == 0) {
				ScheduleDAO.getInstance().deleteSchedule(scheduleId.trim(),
						userid);
				ScheduleDAO.getInstance().deleteScheduleMember(scheduleId.trim(),
                        userid);
			}
			int n = scheduledeleteCallback.beginBroadcast();
			for (int i = 0; i < n; i++) {
				try {
					scheduledeleteCallback.getBroadcastItem(i).onDelete(result,
                            scheduleId);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			scheduledeleteCallback.finishBroadcast();
		}

		/**
		 * 删除通知
		 * 
		 * @param scheduleId
		 *            日程Id
		 * @param groupid
		 *            消息通知群Id
		 */
		@Override
		public void onDeleteScheduleNotice(int creatorid, String scheduleId,
                                           String groupid) {
			// The schedule is read before it is deleted so that its title can go into the
			// notification. If it is not stored locally, model is null and getTitle throws.
			ScheduleModel model = ScheduleDAO.getInstance()
					.queryScheduleByID(scheduleId, userid);
			ScheduleDAO.getInstance().deleteSchedule(scheduleId, userid);
			ScheduleDAO.getInstance().deleteScheduleMember(scheduleId, userid);
			String creatorName = orgDao.getEmployeeName(creatorid);
			String title = creatorName + "删除了日程";
			String content = "标题:" + model.getTitle();
			Intent intent = new Intent();
			// The empty intent and the fixed id 110 mean that tapping the notification opens
			// nothing and each delete notice replaces the last one.
			PendingIntent contextIntent = PendingIntent.getActivity(
					ECloudApp.i(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			NotificationCompat.Builder builder = new NotificationCompat.Builder(
					ECloudApp.i());
			builder.setContentTitle(title).setContentText(content)
					.setSmallIcon(R.drawable.notify_newmessage);
			builder.setContentIntent(contextIntent);
			Notification notification = builder.build();
			notification.defaults = Notification.DEFAULT_SOUND;
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			mNotiManager.cancel(110);
			mNotiManager
					.notify(110, notification);
			int n = scheduleNoticeCallback.beginBroadcast();
			for (int i = 0; i < n; i++) {
				try {
					scheduleNoticeCallback.getBroadcastItem(i)
							.onScheduleDeleteNotice(scheduleId);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			scheduleNoticeCallback.finishBroadcast();
		}

		/**
		 * 平台消息回调
		 * 
		 * @param message
		 *            消息结果
		 */
		@Override
		public void onPlatformMessageNotice(PlatformMessage message) {
			// Saves the message and tells platform listeners about its row id, then updates a
			// summary chat row and shows a notification.
			PlatFormDao platFormDao = PlatFormDao.getInstance();
			long id = platFormDao.savePlatformChat(message, userid);
			int n = platformMessageCallback.beginBroadcast();
			for (int i = 0; i < n; i++) {
				try {
					platformMessageCallback.getBroadcastItem(i)
							.onPlatformMessageNotice(message.getFromuser(), id);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			platformMessageCallback.finishBroadcast();
			Platform platform = platFormDao.getServivce(Integer.valueOf(message.getFromuser()));
			String chatid = "0000000000000000000";
			String content = message.getTitle();
			String title = platform.getTitle();
			// One platform id gets its own chat row keyed by that id with the platform's title.
			// Every other platform shares one fixed chat id, with the platform title put before
			// the message title.
			if (platform.getPid() == Integer.valueOf("1387201386").intValue()) {
				chatid = "1387201386";
			} else {
				title = "服务号";
				content = platform.getTitle() + ":" + message.getTitle();
			}
			chatDAO.updateWXChat(chatid, title, message.getCreatetime(),
                    content, userid);
			int i = 0;
			n = conversationCallback.beginBroadcast();
			for (i = 0; i < n; i++) {
				try {
					conversationCallback.getBroadcastItem(i).onChatArrived(
							chatid, content, message.getCreatetime(), 0, 0);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			conversationCallback.finishBroadcast();

			getContentResolver().notifyChange(PlatformChat.CONTENT_URI, null);

            /*
             * 通知上提示
             */
			StringBuilder notificationName = new StringBuilder();
			notificationName.append(platform.getTitle()).append(":")
					.append(message.getTitle());
			String contentText;
			String contentTitle;// 以xx联系人的xx条未读消息为标题
			int msgCount = chatDAO.getUnreadCount(chatid, userid);

			int totalCount = chatDAO.getUnreaderMessageCount(String.valueOf(userid));
			int contactCount = chatDAO.getContactCountWithUnReadMsg(userid);

			// As with other notifications, several unread contacts give a summary. Otherwise more
			// than one unread message in this chat shows the count, and a single message shows its
			// title.
			if (contactCount > 1 && totalCount > 1) {
				contentText = app.getResources().getString(R.string.have) + contactCount
						           + app.getResources().getString(R.string.contact_send_you) + totalCount + app.getResources().getString(R.string.new_message);
				contentTitle = getApplication().getString(R.string.app_name);
			} else {
				if (msgCount > 1) {
					//显示服务号聊天框
					contentText = msgCount + ECloudApp.i().getResources()
							.getString(R.string.new_message);
					contentTitle = platform.getTitle();
				} else {
					//显示消息内容
					contentText = message.getTitle();
					contentTitle = platform.getTitle();
				}
			}

			Intent intent = new Intent();
			// The platform chat opens directly only while the app has activities and a single
			// contact has unread messages.
			if (ECloudApp.activityList.size() > 0 && contactCount == 1) {
				// 消息订阅号消息
				intent.setClass(getApplicationContext(),
						PlatformChatActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("pid", platform.getPid());
				intent.putExtra("subject", platform.getTitle());
				intent.putExtra("desc", platform.getDesc());
				intent.putExtra("imagePath", platform.getImgpath());
			} else {
				intent.setClass(
						getApplicationContext(),
						MainFragmentActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}

			PendingIntent contextIntent = PendingIntent.getActivity(
					getApplicationContext(), 0, intent, 0x8000000);
			showNotification(contextIntent, notificationName.toString(),
					contentTitle, contentText);

		}

		/**
		 * 平台消息触发应答
		 * 
		 * @param transactionid
		 *            事务编号
		 */
		@Override
		public void onPlatformMessageRsp(int transactionid) {
			// Passes the transaction id of the platform answer on to every registered client.
			int n = platformMessageCallback.beginBroadcast();
			for (int i = 0; i < n; i++) {
				try {
					platformMessageCallback.getBroadcastItem(i)
							.onPlatformMessageRsp(transactionid);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			platformMessageCallback.finishBroadcast();
		}

		/**
		 * 平台订阅号更新通知
		 * 
		 * @param sequence
		 *            平台序号
		 * @param platforms
		 *            平台信息
		 */
		@Override
		public void onPlatformSync(int sequence, ArrayList<Platform> platforms) {
			// The sequence is stored under the user id followed by "_p".
			PlatFormDao platFormDao = PlatFormDao.getInstance();
			platFormDao.savePlatform(userid, platforms);
			mPrefs.edit().putInt(userid + "_p", sequence).commit();
		}

		/**
		 * 平台群组通知
		 * 
		 * @param creatuserid
		 *            创建者
		 * @param groupid
		 *            群组编号
		 * @param groupname
		 *            群组名称
		 * @param createtime
		 *            建立时间
		 * @param users
		 *            用户群组
		 */
		@Override
		public void onPlatGroupCreateNotice(int creatuserid, String groupid,
                                            String groupname, int createtime, int[] users) {
			// groupid must have at least 11 characters. Its first 11 characters are the parent
			// chat id, and characters 1 to 10 are parsed as the platform id. Example:
			// "X1234567890ab" gives chatid "X1234567890" and pid "1234567890", which must fit in
			// an int.
			PlatFormDao platformDao = PlatFormDao.getInstance();
			String chatid = groupid.substring(0, 11);
			String pid = groupid.substring(1, 11);
			String subject = platformDao.getTitleByID(Integer.valueOf(pid));
			boolean isExist = chatDAO.existChat(groupid, userid);
			if (isExist) {
				chatDAO.groupEdit(Integer.valueOf(pid), userid, createtime,
                        groupid, groupname, users);
			} else {
				ChatModel chat = new ChatModel();
				chat.setChatid(groupid);
				chat.setChattime(createtime);
				chat.setChattype(1);
				chat.setSubject(groupname);
				chat.setContent("");
				// The group itself is stored with group type 4. The parent chat row made further
				// down uses group type 1 and carries the joined notice as its content.
				chat.setGrouptype(4);
				chat.setSelfid(userid);
				chat.setCreatorid(Integer.valueOf(pid));
				chat.setContenttype(0);
				chatDAO.saveChat(chat);
			}
			int i = 0;
			StringBuilder sb = new StringBuilder();
			for (i = 0; i < users.length; i++) {
				String username = orgDao.getEmployeeName(users[i]);
				chatDAO.addChatMember(groupid, users[i], username);
				sb.append(username);
				if (i != users.length - 1) {
					sb.append("、");
				}
			}
			sb.append(app.getResources().getString(R.string.jia_ru_le)).append(
					subject).append(app.getResources().getString(R.string.group_chat));
			chatDAO.saveChatNotice(groupid, sb.toString(), userid, createtime);
			// Stores the create time in preferences under the group id.
			mPrefs.edit().putInt(groupid, createtime).commit();
			if (chatDAO.existChat(chatid, userid)) {
				chatDAO.updateChat(sb.toString(), createtime, chatid, 0, userid);
			} else {
				ChatModel chat = new ChatModel();
				chat.setChatid(chatid);
				chat.setChattime(createtime);
				chat.setChattype(1);
				chat.setSubject(subject);
				chat.setContent(sb.toString());
				chat.setGrouptype(1);
				chat.setSelfid(userid);
				chat.setCreatorid(userid);
				chat.setContenttype(0);
				chatDAO.saveChat(chat);
			}
			int n = conversationCallback.beginBroadcast();
			for (i = 0; i < n; i++) {
				try {
					conversationCallback.getBroadcastItem(i).onReload();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			conversationCallback.finishBroadcast();
		}

		/**
		 * 公司最后更新回调
		 *
		 * @param compid
		 *            公司ID
		 * @param dtimestamp
		 *            部门表时间戳
		 * @param dutimestamp
		 *            部门员工关系表时间戳
		 * @param utimestamp
		 *            用户表时间戳
		 * @param vgutimestamp
		 *            虚拟群时间戳
		 */
		@Override
		public void onCompLastTimeNotice(int compid, int dtimestamp,
                                         int dutimestamp, int utimestamp, int vgutimestamp) {
		}

		/**
		 * 更新用户级别
		 * 
		 * @param currentPage
		 *            当前页
		 * @param list
		 *            用户级别
		 */
		@Override
		public void onUpdateUserRank(int currentPage, ArrayList<UserRank> list) {
			// Stores each page. Page 0 is taken as the last page, and only then is the server
			// stamp saved, so an interrupted download leaves the older stamp and is fetched again
			// at the next login.
			orgDao.updateRank(list, companyid);
			if (currentPage == 0) {
				mPrefs.edit()
						.putInt("ranktimestamp", srvranktimestamp).commit();
			}
		}

		/**
		 * 更新用户职位
		 * 
		 * @param currentPage
		 *            当前页
		 * @param list
		 *            用户职位
		 */
		@Override
		public void onUpdateUserWork(int currentPage, ArrayList<UserWork> list) {
			// Same paging rule for work data: the server stamp is stored only when page 0 arrives.
			orgDao.updateWork(list, companyid);
			if (currentPage == 0) {
				mPrefs.edit()
						.putInt("worktimestamp", srvworktimestamp).commit();
			}
		}

		/**
		 * 更新用户地域
		 * 
		 * @param currentPage
		 *            当前页
		 * @param list
		 *            用户地域
		 */
		@Override
		public void onUpdateUserRegion(int currentPage, ArrayList<UserRegion> list) {

			// Same paging rule for region data.
			orgDao.updateRegion(list, companyid);
			if (currentPage == 0) {
				mPrefs.edit().putInt("regiontimestamp", srvregiontimestamp).commit();
			}
		}

		// The full special list answer is not handled here.
		@Override
		public void onSpecialListGet(int timeStamp, int whiteTimeStamp,
                                     List<SpecialMemberModel> specialList,
                                     List<WhiteMemberModel> whiteList) {
		}

		/**
		 * 特殊名单变更通知
		 * 
		 */
		@Override
		public void onSpecialListUpdateNotice(int timeStamp, int whiteTimeStamp,
                                              List<SpecialMemberModel> specialList,
                                              List<WhiteMemberModel> whiteList, long messageid) {
			// The notice is acknowledged at once with its message id, and the new stamps are
			// stored before the lists are applied.
			Out0133 out0133 = new Out0133(messageid, userid, 0);
			messenger.send(out0133);
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putInt("special_time_stamp", timeStamp);
			editor.putInt("white_time_stamp", whiteTimeStamp);
			editor.commit();
			OrganizationDAO dao = OrganizationDAO.getInstance();
			boolean isNotifyReceiver = true;// 是否更新白名单接收人
			// If the user was removed from the white list in this same notice, white-list
			// membership does not lift any special hide type below.
			if (whiteList.size() > 0) {
				for (WhiteMemberModel white : whiteList) {// 判断是否将自己移除白名单
					if ((white.getWhiteId() == userid)
                            && (white.getOperType() == 3)) {
						isNotifyReceiver = false;
						break;
					}
				}
			}
			for (WhiteMemberModel white : whiteList) {
				int hidetype = 0;
				// A white-list removal looks up the special user's current hide type and applies
				// it again. An addition applies hide type 0, which makes the special user visible.
				if (white.getOperType() == 3) {
					hidetype = dao.getSpecialHideType(white.getSpecialId());
					dao.deleteSpecialWhite(white.getSpecialId(),
                            white.getWhiteId());
				} else {
					dao.saveSpecialWhite(white.getSpecialId(),
                            white.getWhiteId());
				}
				updateSpecialOrg(white.getIdType(), white.getSpecialId(),
                        hidetype);
				Log.i("CommunicationService", "白名单变更: " + white.toString());
			}
			for (SpecialMemberModel special : specialList) {
				int hideType = 0;
				if (special.getOperType() == 3) {
					dao.deleteSpecialHideType(special.getSpecialId());
				} else {
					boolean isInWhite = false;
					if (dao.isInWhiteList(special.getSpecialId(), userid)
                            && isNotifyReceiver) {
						isInWhite = true;
					}
					// Special users the current user is white-listed for are applied with hide
					// type 0, but the real hide type is still saved.
					hideType = isInWhite ? 0 : special.getHideType();
					dao.saveSpecialHideType(special.getSpecialId(),
                            special.getHideType(), special.getIdType());
				}
				updateSpecialOrg(special.getIdType(), special.getSpecialId(),
                        hideType);

				// When a special user entry of id type 0 is removed, the hide type of their first
				// department is copied back to them. getUserDept must return at least one
				// department or the index throws.
				if (special.getOperType() == 3 && special.getIdType() == 0) {// 特殊部门取消操作刷新部门用户Hidetype
					int deptid = dao.getUserDept(special.getSpecialId())[0];
					int _hidetype = dao.getDeptHideType(deptid);
					dao.updateDeptUserHideType(special.getSpecialId(),
                            _hidetype);
				}
			}

			// Department counts and the in-memory special list are reloaded from the database
			// before clients are told to reload.
			orgDao.loadDeptUserCount(app.getDeptTreeMap());
			orgDao.getSpecialUserList(app.getSpecialUserList());
			int n = conversationCallback.beginBroadcast();
			for (int i = 0; i < n; i++) {
				try {
					conversationCallback.getBroadcastItem(i).onReload();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			conversationCallback.finishBroadcast();
		}

		/**
		 * 创建固定组成功
		 * 
		 * @param creatId
		 *            创建者id
		 * @param groupId
		 *            固定组id
		 * @param groupName
		 *            固定组名
		 * @param groupNotice
		 *            固定组群公告
		 * @param creatTime
		 *            创建时间
		 * @param userNum
		 *            人数
		 * @param userList
		 *            用户列表
		 */
		@Override
		public void onFixedGroupCreated(int creatId, String groupId, String groupName,
										String groupNotice, int creatTime, int userNum,
										ArrayList<HashMap<String, Integer>> userList) {

			// Stores the group and then moves the saved fixed-group stamp to the server value from
			// login.
			orgDao.createFixedGroup(creatId, groupId, groupName, groupNotice, creatTime, userNum, userList);
			// 更新时间戳
			app.getLoginInfo().setvgrouptime(srvfixgrouptimestamp);
			orgDao.saveLoginInfoTimestamp(app.getLoginInfo());
		}

		/**
		 * 创建超大数量的固定组成功
		 *
		 * @param creatId
		 * @param groupId
		 * @param groupName
		 * @param groupNotice
		 * @param creatTime
		 * @param userNum
		 * @param userList
		 * @param totalPage
		 * @param currentPage
		 */
		@Override
		public void onSuperFixedGroupCreated(int creatId, String groupId,
											 String groupName, String groupNotice, int creatTime,
											 int userNum,
											 ArrayList<HashMap<String, Integer>> userList, int totalPage,
											 int currentPage) {
			// Pages of a large group are stored as they arrive. The server stamp is saved only
			// once the stored member count reaches userNum. Example: userNum 1200 and 800 stored
			// keeps the local stamp, so the next login asks again.
			orgDao.createSuperFixedGroup(creatId, groupId, groupName, groupNotice, creatTime, userNum, userList, totalPage, currentPage);
			int dbNum = orgDao.getFixGroupMemberSum(groupId);
			if (dbNum >= userNum) {
				app.getLoginInfo().setvgrouptime(srvfixgrouptimestamp);
				orgDao.saveLoginInfoTimestamp(app.getLoginInfo());
				DBLog.writeLoseMesage("onSuperFixedGroupCreated() 更新时间戳 for sum:" + userNum + ",trueNum:" + dbNum);
			} else {
				app.getLoginInfo().setvgrouptime(lclfixgrouptimestamp);
				orgDao.saveLoginInfoTimestamp(app.getLoginInfo());
			}
		}

		/**
		 * 固定组成员改变
		 * 
		 * @param modiftId
		 *            修改人id
		 * @param modiftTime
		 *            修改时间
		 * @param operType
		 *            操作类型
		 * @param groupId
		 *            固定组id
		 * @param userNum
		 *            人数
		 * @param userList
		 *            用户列表
		 */
		@Override
		public void onFixedGroupMemberChange(int modiftId, int modiftTime,
                                             int operType, String groupId, int userNum,
                                             ArrayList<HashMap<String, Integer>> userList) {

			// Passes the change straight to the DAO.
			orgDao.changeFixedGroupMember(modiftId, modiftTime, operType, groupId, userNum, userList);
		}

		/**
		 * 固定组删除
		 * 
		 * @param deleteId
		 *            删除者id
		 * @param deleteTime
		 *            删除时间
		 * @param groupId
		 *            固定组id
		 */
		@Override
		public void onFixedGroupDelete(int deleteId, int deleteTime, String groupId) {

			// Passes the deletion to the DAO.
			orgDao.deleteFixedGroup(deleteId, deleteTime, groupId);
		}

		/**
		 * 固定组群名称变更
		 * 
		 * @param modiftId
		 *            修改人id
		 * @param modiftTime
		 *            修改时间
		 * @param groupId
		 *            固定组id
		 * @param groupName
		 *            固定组名
		 */
		@Override
		public void onFxedGroupNameChange(int modiftId, int modiftTime, String groupId,
                                          String groupName) {

			// A name change passes null for the notice, and a notice change passes null for the
			// name.
			orgDao.updateFixedGroup(modiftId, modiftTime, groupId, groupName, null);
		}

		/**
		 * 固定组群公告变更
		 * 
		 * @param modiftId
		 *            修改人id
		 * @param modiftTime
		 *            修改时间
		 * @param groupId
		 *            固定组id
		 * @param groupNotice
		 *            固定组群公告
		 */
		@Override
		public void onFxedGroupNoticeChange(int modiftId, int modiftTime, String groupId,
                                            String groupNotice) {

			orgDao.updateFixedGroup(modiftId, modiftTime, groupId, null, groupNotice);
		}

		/**
		 * 单点登出通知
		 * 
		 * @param userid
		 *            用户编号
		 * @param loginType
		 *            登录类型
		 */
		@Override
		public void onUserRelogin(int userid, int loginType) {
			// The userid parameter shadows the field here.
			Log.i("CommunicationService", "接收到重登录响应userid=" + userid
					+ "=======loginType=" + loginType);
			// Clearing mStarted stops keepAlive, the connectivity receiver and onDisconnected from
			// reconnecting. The dialog is started with NEW_TASK because the service is not an
			// activity.
			mStarted = false;
			mPrefs.edit().putBoolean("userRelogin", false).commit();
			Intent dialogIntent = new Intent(getBaseContext(),
					LoginDialogActivity.class);
			dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getApplication().startActivity(dialogIntent);

		}

		/**
		 * 收到头像更新列表的回调函数
		 * 
		 * @param result
		 * @param changeList
		 * @param end
		 */
		@Override
		public void onAlbumChangeList(int result,
                                      HashMap<Integer, Integer> changeList, boolean end) {
			// Entries are only logged here. All of the processing happens in albumChangeListSync.
			Iterator<Map.Entry<Integer, Integer>> iter = changeList.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<Integer, Integer> entry = iter.next();
				Integer userid = entry.getKey();
				Integer changeType = entry.getValue();
				Log.i("CommunicationService", "头像更新===userid:" + userid
						+ "-----changeType:" + changeType);
			}
			// albumChangeListSync must have been created by handleAlbumChangeList before this
			// event arrives.
			albumChangeListSync.syncAlbum(changeList, end);
		}

        @Override
        public void onRoamDataEditAck(int mResult) {

            // Forwards the result of a roaming-data edit request sent by RoamDataEdit.
            int m = roamDataEditCallback.beginBroadcast();
            for (int i = 0; i < m; i++) {
                try {
                    roamDataEditCallback.getBroadcastItem(i).onEdited(mResult);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            roamDataEditCallback.finishBroadcast();
        }

        @Override
		public void onContactsAck(int result, ContactAck contactAck) {

			// On success only one request is sent, chosen in order: departments, then department
			// members, then users, from whichever flag is set first in message106.
			if (result != 0) {
				DBLog.writeLoseMesage("onContactsAck() failed");
			} else {
				if (message106.getTypeDept() == 1) {
					Out0037 out0037 = new Out0037(userid, companyid, lcldtimestamp);
					messenger.send(out0037);
				} else if (message106.getTypeDeptUser() == 1) {
					Out0043 out0043 = new Out0043(userid, companyid, lcldutimestamp);
					messenger.send(out0043);
				} else if (message106.getTypeUser() == 1) {
					Out0041 out0041 = new Out0041(userid, companyid, lclutimestamp);
					messenger.send(out0041);
				}
			}
		}

		/**
		 * 接收到禁用用户通知
		 * 
		 * @param otheruserid
		 *            用户编号
		 */
		@Override
		public void onForbidden(int otheruserid) {
			// Only a notice about the user's own id tears the session down. Unlike the other
			// disabled-account paths, the receiver is unregistered only if that has not happened
			// already.
			if (otheruserid == ECloudApp.i().getLoginInfo().getUserid()) {
				DBLog.writeLoseMesage("onForbidden() 账户已被禁用");
				ECloudApp.i().setConnect(false);
				mPrefs.edit().putBoolean("userRelogin", false).commit();
				ECloudApp.i().clearUserLogintype();
				DBLog.writeLoseMesage("onForbidden() 账户已被禁用 ECloudApp.i().getForbidden() = " + ECloudApp.i().isForbidden());
				if (!isConnectivityUnregister) {
					unregisterReceiver(mConnectivityChanged);
				}
				scheduleReconnect.notifyCancelConnect();
				scheduleReconnect.stopSchedule();
				isConnectivityUnregister = true;
				disconnect();

				Intent intent = new Intent("com.wanda.ecloud.im.disconnect");
				sendBroadcast(intent);
			}
		}

		/**
		 * 全库更新通知
		 * 
		 * @param timeStamp
		 * @param updateType
		 * @param countBack
		 */
		@Override
		public void onEntireUpdate(int timeStamp, int updateType, int countBack) {
			// Only tells clients about the full-database update and its stamp.
			Intent intent = new Intent();
			intent.setAction("com.wanda.ecloud.im.entireupdate.notice");
			intent.putExtra("timeStamp", timeStamp);
			sendBroadcast(intent);
		}
	};

    /**
     * Turns contact-file download events into the same handler calls the server path uses. A null
     * list stands for the end of the data and is passed on with end = true.
     */
    public ContactsFileDownload.DownloadListener downloadListener = new ContactsFileDownload.DownloadListener() {

        @Override
        public void onComplete() {
        }

        @Override
        public void onTransferred(int num) {
        }

        @Override
        public void onDeptData(ArrayList<DeptInfo> depts) {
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
            // msg.obj must be non-null, because its toString is used as the toast text.
            Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_LONG).show();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Returns the binder made in onCreate, so every client shares the same instance.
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
        // Creates everything the event handlers rely on. The order matters: preferences and the
        // messenger exist before the receivers are registered, and the receivers can call into
        // them at once.
        super.onCreate();

        // The keep-alive intent targets this service explicitly, so each alarm firing runs
        // onStartCommand with the KEEP_ALIVE action.
        aliveIntent.setClass(this, CommunicationService.class);
        aliveIntent.setAction("com.wanda.ecloud.communication.KEEP_ALIVE");
        app = ECloudApp.i();

        mConnMan = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        mPrefs = getSharedPreferences(app.getResources().getString(R.string.packagename), MODE_PRIVATE);
        mNotiManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // mobileVision is still empty at this point, so this call takes the alarm branch and
        // cancels any repeating alarm left over from an earlier process.
        stopKeepAlives();
        // 初始化RSA加密协议
        new RsaUtils(this).initRsa();
        
        messenger = new ECloudMessenger();
        messenger.setCommunicationEvent(this.eCloudEventAdapter);
        
        communicationBinder = new CommunicationBinder(this);
        // monitor the started status
        mStarted = mPrefs.getBoolean("started", false);
    	isBackground = mPrefs.getBoolean("Background", false);
    	app.setRepeatLogin(mPrefs.getBoolean("repeatlogin", false));
        // chat data access object
    	chatDAO = ChatDAO.getInstance();
        // org data access object
        orgDao = OrganizationDAO.getInstance();
        
        // Read here and used by startKeepAlives and stopKeepAlives to choose between a heartbeat
        // thread and an alarm.
        mobileVision = Build.MODEL;  
        
        serviceinevent = this;
        
        //注册重连接线程
        scheduleReconnect = new ScheduleReconnect(this);
        scheduleReconnect.start();

        receiveChatMessage = new ReceiveChatMessage(this);

        // Both queues keep insertion order, so replay after login follows the order in which
        // messages were sent.
        out0061Queue = new LinkedHashMap<Long, Out0061>();
        
        //注册发送消息队列
        out0069Queue = new LinkedHashMap<Long, Out0069>();
        //如果服务已经开启，尝试重写KEEP_ALIVE
        if (mStarted) {
        	stopKeepAlives();
		}

        // The connectivity receiver stays registered until a disabled-account or forced-upgrade
        // path or onDestroy removes it. isConnectivityUnregister tracks whether it has been
        // removed.
        registerReceiver(mConnectivityChanged, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));     
        registerReceiver(mDatabaseCopyed, new IntentFilter(ACTION_INTENT_DATABASE_COPYED));
        Log.i("CommunicationService", "CommunicationService onCreate");
        DBLog.writeLoseMesage("CommunicationService onCreate");
    }

    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	// START_STICKY is returned on every path, so the system may restart the service after a
    	// kill, passing a null intent that only sets isServiceRuning.
    	super.onStartCommand(intent, flags, startId);
    	isServiceRuning = true;
        if(intent != null) {
            String action = intent.getAction();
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
                // Each switch is saved in preferences so that onCreate can restore it after a
                // restart.
                isBackground = true;
                mPrefs.edit().putBoolean("Background", true).commit();	
    		}else if(action.equals("com.wanda.ecloud.communication.BACKGROUND")) {
                isBackground = false;
                mPrefs.edit().putBoolean("Background", false).commit();
                // Cancels the message notification, which uses the app_name id, and leaves
                // foreground mode only when the show-icon setting, true by default, is on.
                mNotiManager.cancel(R.string.app_name);
				boolean isShowSysIcon = mPrefs.getBoolean("showIcon", true);
				if (isShowSysIcon) {
					stopForeground(true);
				}
				if (mStarted) {
					// Seconds since the last online-interval reset. Over 600 s, ten minutes, the
					// reference time is moved to now.
					int time = (int) ((System.currentTimeMillis() - onLineIntervalTime) / 1000);
					if (time > 10 * 60) {
						 onLineIntervalTime = System.currentTimeMillis();
					}
				}
		    } else if (action.equals("com.wanda.ecloud.im.downloadapp")) {// 单独判断下载升级apk的动作
		        SharedPreferences sharedPreferences = getSharedPreferences(app.getResources().getString(R.string.packagename), MODE_PRIVATE);
		        String upgradleurl="";
		        // The upgrade URL comes from the app if it has one, otherwise from the
		        // "upgradeurl2" preference, and can be empty if neither holds a value.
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
        // Cleans up and then ends the whole process. Preference writes use commit so they are on
        // disk before the process is killed.
        super.onDestroy();
        Log.i("CommunicationService", "CommunicationService onDestroy");
        Log.i("CommunicationService", "服务已停止");
        
        DBLog.writeLoseMesage("服务已经停止");
        
        mNotiManager.cancelAll();
        stopKeepAlives();
        // The receiver is unregistered only if no other path did so already.
        if (isConnectivityUnregister==false) {
        	 unregisterReceiver(mConnectivityChanged); 
		}
        unregisterReceiver(mDatabaseCopyed);
        mPrefs.edit().putBoolean("repeatlogin", false).commit();
        mPrefs.edit().putString("sharePath", "").commit();
    	mStarted = false;
    
    	userid = 0;

    	//停止重连线程
    	if (scheduleReconnect != null)
    	{
    		// The reconnect thread is stopped before the process is killed.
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

        // Does nothing unless a session was started. It returns true once a login packet has been
        // sent. The actual login result arrives later in onLogin.
        boolean isLogon = false;
        
        if(mStarted) {

            // The old socket and keep-alives are stopped before a new address is fetched, so two
            // connections never overlap.
            disconnect();
            Log.i("CommunicationService", "Connecting...");
            messengerFactory = ECloudMessengerFactory.getInstance();
            boolean isSuccess = messengerFactory.initService(this);
            if(isSuccess)	{
                // When a forced upgrade is needed, reconnecting stops for good: the receiver is
                // removed, while ignoring an error if it was already gone, and the scheduler is
                // cancelled.
                if(ECloudApp.i().isNeedUpgrade()) {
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

                    // The server address and upgrade details are saved so that login can reuse the
                    // address later without asking the factory again.
                    SharedPreferences settings =  app.getSharedPreferences(app.getResources().getString(R.string.packagename), 0);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("serviceip", messengerFactory.getServiceip());
                    editor.putInt("serviceport", messengerFactory.getServiceport());
                    editor.putString("version", messengerFactory.getUpgradeVer());
                    editor.putString("upgradeurl", messengerFactory.getUpgradeUrl());
                    editor.commit();

                    boolean isStart = false;
                    // An empty server address skips messenger.start, so isStart stays false and no
                    // login packet is sent.
                    if(!TextUtils.isEmpty(serviceip)) {
                        isStart = messenger.start(serviceip, serviceport);
                    }else {
                        DBLog.writeLoseMesage("serviceip为空------"+serviceip);
                    }
                    if (isStart) {
                        // Logs in again with the name and password kept in login info from the
                        // earlier login.
                        Out0021 out0021 = new Out0021(app.getLoginInfo().getLoginName(),
                                app.getLoginInfo().getLoginPassword(),
                                app.getCurrentVersion());
                        messenger.send(out0021);
                        DBLog.writeLoseMesage("reconnectIfNecessary() 已发送重新登录请求");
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
        return isLogon; 
    }

    /**the service is background or foreground */
    public boolean isBackground() {
        // Reflects the last FOREGROUND or BACKGROUND command: true after FOREGROUND. The
        // notification and reminder paths test it.
        return isBackground;
    }

    /**
     * disconnect from the server
     */
    private synchronized void disconnect() {    
        // Synchronized together with keepAlive and stopKeepAlives on this service, so a heartbeat
        // cannot be sent while the socket is being stopped.
        stopKeepAlives();    
        if(messenger != null) {
            messenger.stop();
        }
        Log.i("CommunicationService", "service disconnect..");
    }

    /**
     * Send a KEEP_ALIVE message to the server
     */
    public synchronized void keepAlive() {
        
    	// Runs once per alarm or heartbeat tick. While started, it sends out0027 and Out0083 and
    	// asks for a reconnect if keepAliveTime is more than three minutes old.
    	DBLog.writeLoseMesage("enter keepAlive() 进入心跳发送");
    	if (messenger == null) {
    		DBLog.writeLoseMesage("enter keepAlive(), messenger == null");
		}else if(mStarted){
	       	if (out0027 != null) {
	       		messenger.send(out0027);
	       	}else {
	       		DBLog.writeLoseMesage("enter keepAlive(), out0027 == null");
			}
	        Out0083 out0083= new Out0083();
			messenger.send(out0083);
			// Example: last refresh at t. Ticks at t+60 s, t+120 s and t+180 s pass, and the first
			// tick after t+180 s asks for a reconnect.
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

        // MI models use an in-process heartbeat thread. Other devices use a repeating RTC_WAKEUP
        // alarm that first fires 60 s from now and then every 60 s.
        if(mobileVision.startsWith("MI")) {
            aliveThread = new AliveThread(this);
            aliveThread.start();
            DBLog.writeLoseMesage("MI, started KeepAlive");
        }else {
            // Request code 0 and aliveIntent must match the PendingIntent built in stopKeepAlives,
            // or cancel will not find the alarm.
            PendingIntent pi = PendingIntent.getService(this, 0, aliveIntent, 0);
            AlarmManager alarmMgr =
                    (AlarmManager)getSystemService(
                            Context.ALARM_SERVICE);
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
        // The thread is stopped and dropped so that the next startKeepAlives creates a new one.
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
        // Deletes that chat for the current user and removes both schedule preference flags.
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
        // Uses the address that reconnectIfNecessary saved. With nothing saved, the values are an
        // empty string and port 0. It returns whether the socket started; the login answer arrives
        // in onLogin.
        String serviceip = mPrefs.getString("serviceip", "");
        int serviceport = mPrefs.getInt("serviceport", 0);

        if (messenger == null) {
            messenger = new ECloudMessenger();
            messenger.setCommunicationEvent(this.eCloudEventAdapter);
        }
        boolean isStart = messenger.start(serviceip, serviceport);
        if (isStart == true) {             	
            Out0021 out0021 = new Out0021(loginname, password, app.getCurrentVersion());
            messenger.send(out0021);
        }        
        return isStart;
    }

    /** Exit the application */
    public void exitApp() {
        // Stops the session through logout; stopping the service happens there too.
        DBLog.writeLoseMesage("exitApp:执行logout方法");
        logout();
    }

    /**
     * Attached by checkContactUpdate to the last sync it queued. When that sync finishes, offline
     * saving starts, Out0085 is sent, portraits are checked and the album downloader starts if it
     * is not running.
     */
    private SynsCompleteCallback synsCompleteCallback = new SynsCompleteCallback() {

        @Override
        public void onSynsComplete() {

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
        
        // Runs its teardown only once per start command. The messenger is stopped and the service
        // is stopped on a pool thread, so this method returns true right away, before that work
        // has finished.
        app.isLoginAndWait = false;
        if (isServiceRuning) {
        	isServiceRuning = false;
        	if (albumDownLoadManager != null) {
        		albumDownLoadManager.stopDown();
        		albumDownLoadManager = null;
			}

        	DBLog.writeLoseMesage("CommunicationService logout()退出");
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
			ThreadPoolManager.getInstance().execute(runnable);			
		}
        return true;
    }

    
    private void loadDeptMap()
    {
    }

   
    /**
     * 联系人更新下载
     */
    private void updateContactInfo() {

        // Collects users needing an update from both DAOs into one set, so an id found in both
        // gets only one Out0045 request.
        needUpdateContacts = new HashSet<Integer>();
    	orgDao.getNeedUpdateUser(userid, needUpdateContacts);
        chatDAO.getNeedUpdateUser(userid, needUpdateContacts);

        Iterator<Integer> iterator = needUpdateContacts.iterator();
        while (iterator.hasNext()) {            
            int contactid = iterator.next();
            Out0045 out45= new Out0045(contactid,1);
            messenger.send(out45);
        }
    }

	
	/**
	 * Compares the three contact stamps. If any server stamp is lower than the local one, the
	 * local contacts are wiped and reloaded from 0. Otherwise only the newer parts are queued, in
	 * the order departments, members, user changes.
	 */
	private void checkContactUpdate(){
		int theLastUpdate = 1;
		DBLog.writeLoseMesage("jdoe: lcldtimestamp:"+lcldtimestamp+"; srvdtimestamp:"+srvdtimestamp);
		DBLog.writeLoseMesage("jdoe: lcldutimestamp:"+lcldutimestamp+"; srvdutimestamp:"+srvdutimestamp);
		DBLog.writeLoseMesage("jdoe: lclutimestamp:"+lclutimestamp+"; srvutimestamp:"+srvutimestamp);
		// A lower server stamp means the local data cannot be trusted, so the contacts table and
		// all three local stamps are reset and every part looks out of date below.
		if(srvdtimestamp<lcldtimestamp ||srvdutimestamp<lcldutimestamp ||srvutimestamp<lclutimestamp){
			//清空所有联系人信息表
			
			if(OrganizationDAO.getInstance() == null){
				return;
			}
			OrganizationDAO.getInstance().emptyContacts(companyid);
			//清空本地联系人表中的所有时间戳
			clearLocalContactTimeStamp();
			
			lcldtimestamp = 0;
			lcldutimestamp = 0;
			lclutimestamp = 0;
		}
 
		// theLastUpdate records the last part queued, so the completion callback is attached to
		// the sync that runs last.
		if (srvdtimestamp > lcldtimestamp) {
			if (contactUpdateQueue == null) {
				contactUpdateQueue = new Vector<OutgoingMessage>();
			}
			Out0037 out0037 = new Out0037(userid, companyid, lcldtimestamp);
			contactUpdateQueue.add(out0037);
			deptSync = new DeptSync(companyid, srvdtimestamp, mPrefs);
			theLastUpdate =1;
		}
		if (srvdutimestamp > lcldutimestamp) {
			if (contactUpdateQueue == null) {
				contactUpdateQueue = new Vector<OutgoingMessage>();
			}
			Out0043 out0043 = new Out0043(userid, companyid, lcldutimestamp);
			contactUpdateQueue.add(out0043);
			employeeDeptSync = new EmployeeDeptSync(userid, companyid,
					srvdutimestamp, mPrefs);
			theLastUpdate =2;
		}
		// User changes are fetched only when a local stamp already exists. With a local stamp of
		// 0, the server stamp is stored directly, so a first load does not fetch user changes.
		// Example: local 0, server 30 stores 30.
		if(srvutimestamp>lclutimestamp && lclutimestamp>0){
			if (contactUpdateQueue == null) {
				contactUpdateQueue = new Vector<OutgoingMessage>();
			}
			Out0041 out0041 = new Out0041(userid, companyid, lclutimestamp);
			contactUpdateQueue.add(out0041);
			changeEmployeeSync = new ChangeEmployeeSync(srvutimestamp, mPrefs);
			theLastUpdate =3;
		}else{
			ECloudApp.i().getCompanyInfo().setuupdatetme(srvutimestamp);
			orgDao.saveCompanyInfo();
		}
		// Only the first request is sent now. The download handlers send each later one when the
		// previous download ends, and broadcast steps 1, 2 or 4.
		if (contactUpdateQueue != null && contactUpdateQueue.size() > 0) {
			OutgoingMessage msg = contactUpdateQueue.remove(0);
			
			if(msg instanceof Out0037)
			{
				deptSync.start();
				app.SetOrgDownloadStep(1);
				Intent intent = new Intent();
				intent.setAction("com.wanda.ecloud.im.download.step");
				intent.putExtra("step", 1);
				this.sendBroadcast(intent);
				
			}else if(msg instanceof Out0043){
				employeeDeptSync.start();
				app.SetOrgDownloadStep(2);
				Intent intent = new Intent();
				intent.setAction("com.wanda.ecloud.im.download.step");
				intent.putExtra("step", 2);
				this.sendBroadcast(intent);
				
			}else if(msg instanceof Out0041){
				changeEmployeeSync.start();
				app.SetOrgDownloadStep(4);
				Intent intent = new Intent();
				intent.setAction("com.wanda.ecloud.im.download.step");
				intent.putExtra("step", 4);
				this.sendBroadcast(intent);
				
			}
			// Example: local stamps 0, 0, 0 and server 10, 20, 30 queue [Out0037, Out0043], set
			// theLastUpdate to 2 and give the callback to employeeDeptSync.
			if(theLastUpdate==1){
				deptSync.setCompleteCallback(synsCompleteCallback);
			}else if(theLastUpdate ==2){
				employeeDeptSync.setCompleteCallback(synsCompleteCallback);
			}else if(theLastUpdate==3){
				changeEmployeeSync.setCompleteCallback(synsCompleteCallback);
			}
			
			messenger.send(msg);
		} else {
			//开启离线消息保存任务
			receiveChatMessage.startSaveOffline(0);
			
			Out0085 out0085 = new Out0085(userid);
			
			messenger.send(out0085);
			//判断头像时间，并启动同步操作,同时获取组织信息头像时间时间戳

			handleAlbumChangeList();
			if(albumDownLoadManager == null){
				albumDownLoadManager = new AlbumDownLoadManager(app,userid);
				albumDownLoadManager.start();
			}else{
				if(!albumDownLoadManager.isRunning()){
					albumDownLoadManager.start();
				}
			}
		}
	}

	
	public void handleAlbumChangeList(){
		Log.i("CommunicationService", "头像更新服务器时间戳:"+srvalbumtimestamp+"-----本地更新时候戳:"+app.getCompanyInfo().getalbumtime());
		// A local stamp of 0 means this is the first run, so the server stamp is adopted without
		// downloading changes. Otherwise a newer server stamp starts the change-list sync and
		// requests Out0159 from the local stamp.
		if(app.getCompanyInfo().getalbumtime() ==0)
		{
			app.getCompanyInfo().setalbumtime(srvalbumtimestamp);
			orgDao.saveCompanyInfo();
		}else{
			int loacalAlbumTime = app.getCompanyInfo().getalbumtime();
			if(srvalbumtimestamp>loacalAlbumTime){
				albumChangeListSync = new AlbumChangeListSync(srvalbumtimestamp);
				albumChangeListSync.start();
				Out0159 mOut159 = new Out0159(userid, companyid, loacalAlbumTime);
				messenger.send(mOut159);
			}
		}
	}

	
	public void editUserInfo(int type, String content) {
		// The type and content are kept on the app so they are available when the answer arrives
		// in onUserInfoEdit.
		ECloudApp.i().editType = type;
		ECloudApp.i().editContent = content;
		Out0029 out0029 = new Out0029(userid, type, content);
		messenger.send(out0029);
	}

	/**
	 * type==0:请求联系人信息 type==1:加入头像下载队列
	 * */
	public void getContactInfo(int id, int type) {
		// updateuserid is set before sending, so onEmployeeInfoDownload can tell which answer the
		// contact view is waiting for. Type 1 only queues a portrait download, and does so only
		// while the album manager exists.
		if (type == 0) {
			updateuserid = id;
			Out0045 out0045 = new Out0045(id, 0);
			if (messenger != null) {

				messenger.send(out0045);
			}
		} else if (type == 1) {
			Employee employee = new Employee();
			employee.setUserid(id);
			employee.setAlbumUpdateTime(srvalbumtimestamp);
			if(albumDownLoadManager!=null){
				albumDownLoadManager.addDownload(employee);
			}
		}
	}

	
	public void pullStatus(int type, int[] idlist) {
		// Type 100 asks for a server time reply. Type 101 checks freshness: with no keepAliveTime
		// refresh in the last 15 s, a reconnect is requested. Any other type is sent as a status
		// pull for idlist, which must be non-null, and an empty list is ignored.
		if (type == 100) {
			checkTime();
		} else if (type == 101) {
			if ((System.currentTimeMillis() - keepAliveTime) > 15000) {
				Log.i("CommunicationService", "重连触发来自时间校验");
				DBLog.writeLoseMesage("CommunicationService："+"重连触发来自时间校验");
				if (scheduleReconnect != null) {
					scheduleReconnect.notifyConnect();
				}else{
					DBLog.writeLoseMesage("CommunicationService："+"重连线程未启动");
				}
			} else {
				DBLog.writeLoseMesage("开屏时间校验成功");
			}
		} else {
			if (idlist.length == 0) {
				Log.i("CommunicationService", "状态拉取请求ID为空");
				return;
			}
			Out0182 out0182 = new Out0182(companyid, userid, type, idlist);
			if (messenger != null) {
				messenger.send(out0182);
			}
		}
	}

	
	/**
	 * The answer is handled by onGroupInfoGet.
	 */
	public void getChatGroupInfo(String id) {
		DBLog.writeLoseMesage("获取群组信息: groupid="+id);
		Out0055 out0055 = new Out0055(userid, id);
		messenger.send(out0055);
	}

	/**
	 * Records the open chat, which other handlers compare against, and requests details for users
	 * that need updating. Type 0 chat ids must be numeric. Any other type requests each group
	 * member that needs it.
	 */
	public void setChatId(String chatId,int type) {
		currentChatId = chatId;
		if(!TextUtils.isEmpty(chatId)){
			if(type == 0){
				boolean isUpdate = orgDao.isUpdateUserInfo(Integer.valueOf(chatId));
				if(isUpdate){
					Out0045 out0045 = new Out0045(Integer.valueOf(chatId), 1);
					messenger.send(out0045);
				}
			}else{
				HashSet<Integer> ids = new HashSet<Integer>();
				chatDAO.loadChatMemberId(chatId, ids);
				Iterator<Integer> it = ids.iterator();
				while (it.hasNext()) {
					int id = it.next();
					boolean isUpdate = orgDao.isUpdateUserInfo(id);
					if(isUpdate){
						Out0045 out0045=new Out0045(id ,0);
						messenger.send(out0045);
					}
				}
			}
			
		}
		

	}

	/**
	 * Chat type 7 uses chatid as a long source id and sends to receiveId. Other types set
	 * currentChatId and address either the single contact id or the group.
	 */
	public void sendMessage(int id,String chatid,long msgid,int contenttype,String content,int chattime,int chattype,int msgtype,int receiveId) {
		if(chattype==7){
			 out0061=new Out0061(userid, msgid, contenttype, content,
						chattime,0,id,msgtype,Long.valueOf(chatid).longValue());
			  out0061.setReceiver(receiveId);
		}else{
			 out0061 = new Out0061(userid, msgid, contenttype, content,
						chattime,chattype,id,msgtype,0L);
				currentChatId = chatid;
				
				if(chattype == 0){
					out0061.setReceiver(Integer.parseInt(currentChatId));
				}else{
					out0061.setGroupID(currentChatId);
					// The sender's name is put before the text only for the conversation preview,
					// as in "U:hi" for user U and text "hi". The packet was already built with the
					// original text.
					content = app.getLoginInfo().getUsername()+":"+content;
				}
		}
		

		// The packet is queued before sending and even when messenger is null, so onSent can match
		// it and the next login sends it again.
		out0061Queue.put(msgid, out0061);

		if (messenger != null) {
			messenger.send(out0061);
			
			int N = conversationCallback.beginBroadcast();
			for (int i = 0; i < N; i++) {
				try {
					conversationCallback.getBroadcastItem(i).onChatArrived(
							chatid, content, chattime, contenttype, 0);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			conversationCallback.finishBroadcast();
		}
	}

	
	/**
	 * Content type 50 carries srcMessageId in the packet, and other non-type-7 messages carry 0.
	 * Type 7 still uses chatid as the long source id.
	 */
	public void sendMessageWithReceipt(int id,String chatid,long msgid,int contenttype,String content,int chattime,int chattype,int msgtype,int receipt,int receiveId,long srcMessageId) {
		if(chattype==7){
			 out0061=new Out0061(userid, msgid, contenttype, content,
					chattime,0,id,msgtype,receipt,Long.valueOf(chatid).longValue());
			  out0061.setReceiver(receiveId);
		}else if(chattype!=7&&contenttype==50){
			 out0061 = new Out0061(userid, msgid, contenttype, content,
					chattime,chattype,id,msgtype,receipt,srcMessageId);
			 currentChatId = chatid;
			if(chattype == 0){
				out0061.setReceiver(Integer.parseInt(currentChatId));
			}else{
				out0061.setGroupID(currentChatId);
				content = app.getLoginInfo().getUsername()+":"+content;
			}
		}else{
			 out0061 = new Out0061(userid, msgid, contenttype, content,
					chattime,chattype,id,msgtype,receipt,0L);
			currentChatId = chatid;
			if(chattype == 0){
				out0061.setReceiver(Integer.parseInt(currentChatId));
			}else{
				out0061.setGroupID(currentChatId);
				content = app.getLoginInfo().getUsername()+":"+content;
			}
		}

		out0061Queue.put(msgid, out0061);

		if (messenger != null) {
			messenger.send(out0061);
			
			int N = conversationCallback.beginBroadcast();
			for (int i = 0; i < N; i++) {
				try {
					conversationCallback.getBroadcastItem(i).onChatArrived(
							chatid, content, chattime, contenttype, 0);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			conversationCallback.finishBroadcast();
		}
	}

	
	/**
	 * Same branches as sendMessageWithReceipt, but the packet is built without the id argument.
	 */
	public void sendMessageWithReceiptNoID(String chatid,long msgid,int contenttype,String content,int chattime,int chattype,int msgtype,int receipt,int receiveId,long srcMessageId) {
		if(chattype==7){
			 out0061=new Out0061(userid, msgid, contenttype, content,
					chattime,0,msgtype,receipt,Long.valueOf(chatid).longValue());
			  out0061.setReceiver(receiveId);
		}else if(chattype!=7&&contenttype==50){
			 out0061 = new Out0061(userid, msgid, contenttype, content,
					chattime,chattype,msgtype,receipt,srcMessageId);
			 currentChatId = chatid;
			if(chattype == 0){
				out0061.setReceiver(Integer.parseInt(currentChatId));
			}else{
				out0061.setGroupID(currentChatId);
				content = app.getLoginInfo().getUsername()+":"+content;
			}
		}else{
			 out0061 = new Out0061(userid, msgid, contenttype, content,
					chattime,chattype,msgtype,receipt,0L);
			currentChatId = chatid;
			if(chattype == 0){
				out0061.setReceiver(Integer.parseInt(currentChatId));
			}else{
				out0061.setGroupID(currentChatId);
				content = app.getLoginInfo().getUsername()+":"+content;
			}
		}

		out0061Queue.put(msgid, out0061);

		if (messenger != null) {
			messenger.send(out0061);
			
			int N = conversationCallback.beginBroadcast();
			for (int i = 0; i < N; i++) {
				try {
					conversationCallback.getBroadcastItem(i).onChatArrived(
							chatid, content, chattime, contenttype, 0);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			conversationCallback.finishBroadcast();
		}
	}

	
	/**
	 * The file name, URL and size are set after either branch, so type 7 and normal chats carry
	 * them the same way.
	 */
	public void sendFileMessage(int id,String chatid, long msgid,int contenttype,String content,int chattime,int chattype,String filename,String url,int filesize,int msgtype,int receiveId){
        if(chattype==7){
        	out0061 = new Out0061(userid, msgid, contenttype, content,
    				chattime,0,id,msgtype,Long.valueOf(chatid).longValue());
    		out0061.setReceiver(receiveId);
		}else{
			currentChatId = chatid;
			 out0061 = new Out0061(userid, msgid, contenttype, content,
						chattime,chattype,id,msgtype,0L);
				if(chattype==0){
					out0061.setReceiver(Integer.parseInt(currentChatId));
				}else{
					out0061.setGroupID(currentChatId);
					content = app.getLoginInfo().getUsername()+":"+content;
				}
		}
		
		out0061.setFilename(filename);
		out0061.setUrl(url);
		out0061.setFilesize(filesize);

		out0061Queue.put(msgid, out0061);

		if (messenger != null) {
			messenger.send(out0061);
			
			int N = conversationCallback.beginBroadcast();
			for (int i = 0; i < N; i++) {
				try {
					conversationCallback.getBroadcastItem(i).onChatArrived(
							chatid, content, chattime, contenttype, 0);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			conversationCallback.finishBroadcast();
		}
	}

	
	/**
	 * Receipt version of sendFileMessage, with the same address and queue rules.
	 */
	public void sendFileMessageWithReceipt(int id,String chatid, long msgid,int contenttype,String content,int chattime,int chattype,String filename,String url,int filesize,int msgtype,int receipt,int receiveId){
        if(chattype==7){
        	out0061 = new Out0061(userid, msgid, contenttype, content,
    				chattime,0,id,msgtype,receipt,Long.valueOf(chatid).longValue());
    		out0061.setReceiver(receiveId);
		}else{
			currentChatId = chatid;
			 out0061 = new Out0061(userid, msgid, contenttype, content,
						chattime,chattype,id,msgtype,receipt,0L);
				if(chattype==0){
					out0061.setReceiver(Integer.parseInt(currentChatId));
				}else{
					out0061.setGroupID(currentChatId);
					content = app.getLoginInfo().getUsername()+":"+content;
				}
		}
		
		out0061.setFilename(filename);
		out0061.setUrl(url);
		out0061.setFilesize(filesize);

		out0061Queue.put(msgid, out0061);

		if (messenger != null) {
			messenger.send(out0061);
			
			int N = conversationCallback.beginBroadcast();
			for (int i = 0; i < N; i++) {
				try {
					conversationCallback.getBroadcastItem(i).onChatArrived(
							chatid, content, chattime, contenttype, 0);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			conversationCallback.finishBroadcast();
		}
	}

	

	/**
	 * Sends a read receipt for one message, provided the messenger exists.
	 */
	public void sendReceipt(int receiveid, long msgid, int readtime, int msgtype) {
		Out0073 out0073 = new Out0073(userid, receiveid, msgid, readtime, msgtype);
		if (messenger != null) {
			messenger.send(out0073);
		}
	}

	/**
	 * The create time is the current server time in seconds, computed as server seconds * 1000
	 * plus elapsed ms, divided by 1000. Example: 1000 s stored, 1500 ms elapsed gives 1001. The
	 * answer arrives in onGroupCreated.
	 */
	public void createChatGroup(String groupid, String groupname,
			int[] membersid) throws RemoteException {
		long _chattime = ECloudApp.i().getServerCurrentTime()*1000L + (SystemClock.elapsedRealtime() - ECloudApp.i().getElapsedRealtime());
		
		Out0047 out0047 = new Out0047(userid, groupid, groupname,
				(int) (_chattime / 1000), membersid);
		messenger.send(out0047);
	}

	/**
	 * Same server-time rule. The answer arrives in onGroupEdit.
	 */
	public void updateChatGroup(String groupid, String groupname) {
		long _chattime = ECloudApp.i().getServerCurrentTime()*1000L + (SystemClock.elapsedRealtime() - ECloudApp.i().getElapsedRealtime());
		
		Out0051 out0051 = new Out0051(userid, groupid, groupname,
				(int) (_chattime / 1000));
		messenger.send(out0051);
	}

	/**
	 * Type 0 adds members and type 1 removes them, as onGroupMemberEdit reads back from the
	 * answer.
	 */
	public void editChatGroupMember(String groupid, int type, int[] memberid)
			throws RemoteException {
		long _chattime = ECloudApp.i().getServerCurrentTime()*1000L + (SystemClock.elapsedRealtime() - ECloudApp.i().getElapsedRealtime());
		
		Out0057 out0057 = new Out0057(userid, groupid, type,
				(int) (_chattime / 1000), memberid);
		messenger.send(out0057);
	}

	/**
	 * The answer arrives in onQuitGroup.
	 */
	public void quitGroup(String groupid) {
		Out0089 out0089 = new Out0089(userid, groupid);
		messenger.send(out0089);
	}

	/**
	 * The answer arrives in onCreatSchedule.
	 */
	public void publishSchedule(int creatorid, String scheduleid,
			String schedulename, String content, String groupid,
			int starttime, int endtime, int type, int operType, int[] memberid) {
		Out0102 out0102 = new Out0102(creatorid, scheduleid, schedulename,
				content, groupid, starttime, endtime, type, operType, memberid
		);
		messenger.send(out0102);
	}

	/**
	 * The answer arrives in onDeleteSchedule.
	 */
	public void deleteSchedule(int creatorid, String scheduleid, String groupid) {
		Out0109 out0109 = new Out0109(creatorid, scheduleid, groupid);
		messenger.send(out0109);
	}

	/**
	 * Sends the XML with the user code and transaction id. onPlatformMessageRsp reports the answer
	 * for that transaction id.
	 */
	public void sendPlatformMsg(String xml, int transactionid) {
		Out0097 out0100 = new Out0097(1, app.getLoginInfo().getUsercode(), transactionid, xml,
				"upMessage");
		messenger.send(out0100);
	}

	/**
	 * The userid parameter shadows the field. Each stored queue row is JSON with "msgid" and a
	 * receiver array "arr", and becomes one packet. A row that fails to parse is skipped and the
	 * rest are still sent.
	 */
	public void sendBroadcastMessage(int userid, int sendtime, int contenttype,
			int msgtype, long scrmsgid, String content ) {
		BroadcastDAO broadcastDAO = BroadcastDAO.getInstance();
		ArrayList<String> sendQueue = broadcastDAO
				.getBroadcastSendQueueList(scrmsgid, userid);
		for (String reciver : sendQueue) {
			JSONObject obj;
			try {
				obj = new JSONObject(reciver);
				long message_id = obj.getLong("msgid");
				JSONArray reciversJson = (JSONArray) obj.get("arr");
				Out0069 out0069 = new Out0069(userid, reciversJson,
						reciversJson.length(), message_id,
						sendtime, contenttype, msgtype, scrmsgid, content );
				// Each packet is queued under its own id, so onBroadcastMessageSent can find its
				// source id and count how many are left.
				out0069Queue.put(message_id, out0069);
				messenger.send(out0069);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	
	/**
	 * Same per-row sending as sendBroadcastMessage, with file fields added to each packet.
	 */
	public void sendBroadcastFileMessage(int userid, int sendtime, int contenttype,
			int msgtype, long scrmsgid, String content, String filename,
			String url, int filesize ) {
		BroadcastDAO broadcastDAO = BroadcastDAO.getInstance();
		ArrayList<String> sendQueue = broadcastDAO
				.getBroadcastSendQueueList(scrmsgid, userid);
		for (String reciver : sendQueue) {
			JSONObject obj;
			try {
				obj = new JSONObject(reciver);
				long message_id = obj.getLong("msgid");
				JSONArray reciversJson = (JSONArray) obj.get("arr");
				Out0069 out0069 = new Out0069(userid, reciversJson,
						reciversJson.length(), message_id,
						sendtime, contenttype, msgtype, scrmsgid, content );
				out0069.setFileValue( filesize, filename, url );
				out0069Queue.put(message_id, out0069);
				messenger.send(out0069);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * 消息中含有广告标识时保存广告内容并显示广告，返回显示结果
	 */
	private boolean checkIsAd(ChatMessage msg) {
		// Only text types 0 and 7 containing the ad key are checked. The text is saved for the ad
		// screen, and the method returns whatever showAd returns, so if no ad is shown the message
		// is stored as a normal chat.
		boolean result = false;
		int msgType = msg.getMessageType();
		if (msgType == 0 || msgType == 7) {
			String msgText = msg.getMessage();
			if (!TextUtils.isEmpty(msgText) && msgText.contains(AdPictureModel.agreenKey)) {
				mPrefs.edit().putString("ad_content", msgText).commit();
				result = AdAlertActivity.showAd();
			}
		}
		return result;
	}

	/** 更新人员或部门的隐藏设置
	 */
	private void updateSpecialOrg(int idType, int specialId, int hidetype){
		// For id type 0, the user's hide type is updated. A hide type of 0 drops them from the
		// in-memory special list, and other values update them only if they are already there.
		// Then department online sets are updated. Id type 1 changes a department's visibility.
		OrganizationDAO dao = OrganizationDAO.getInstance();
		if (idType == 0) {
			dao.updateDeptUserHideType(specialId, hidetype);
			int[] depts = orgDao.getUserDeptNoHide(specialId);
			if (hidetype == 0) {
				if (app.getSpecialUserList().containsKey(specialId)) {
					app.getSpecialUserList().remove(Integer.valueOf(specialId));
				}
			} else {
				if (app.getSpecialUserList().containsKey(specialId)) {
					app.getSpecialUserList().put(specialId, hidetype);
				}
			}
			//如果该人员隐藏了在同事列表中所有部门中都去掉该联系人的在线信息
			if (app.isAllHidden(hidetype) || app
					.isStatusHidden(hidetype)) {
				for (int deptid : depts) {
					if (app.getDeptTreeMap().containsKey(deptid)) {
						((DeptTree) app.getDeptTreeMap().get(deptid)).getOnlineuser().remove(specialId);
					}
				}
			} else {
				int status = app.getUserOnLineType(specialId);
				for (int deptid : depts) {
					if (status == 1 || status == 2) {
						if (app.getDeptTreeMap().containsKey(deptid)) {
							((DeptTree) app.getDeptTreeMap().get(deptid)).getOnlineuser().add(specialId);
						}
					}
				}
			}
		} else if (idType == 1) {
			dao.updateDeptIsShow(specialId, hidetype);
		}
	}

	
	public void onReceiveOfflineFinish() {
		if (lcldtimestamp == 0) {

		} 
	}

	/**
	 * Sound and vibration play only when more than 2000 ms have passed since the last alert, the
	 * ringer is not silent and the matching setting is on. Sound also requires the normal ringer
	 * mode.
	 */
	public void showOANotification(PendingIntent contextIntent, String notificationName, String contentTitle, String contentText) {
		oaNotificationId++;
		boolean bNotifi = false;
		if (System.currentTimeMillis() - notificationTime > 2000) {
			 bNotifi = true;
		}

		boolean playbytang = mPrefs.getBoolean("playbytang", true);
		boolean playbyshake = mPrefs.getBoolean("playbyshake", true);
		AudioManager volMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int ringerMode = volMgr.getRingerMode();
		if (largeIcon == null) {
			largeIcon = BitmapFactory.decodeResource(
					getResources(), R.drawable.notify_newmessage);
		}
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				getApplicationContext())
				.setContentIntent(contextIntent)
				.setTicker(notificationName)
				.setSmallIcon(R.drawable.notify_newmessage)
				.setContentTitle(contentTitle)
				.setContentText(contentText)
				.setLargeIcon(largeIcon)
				.setWhen(System.currentTimeMillis());
		int flag = Notification.DEFAULT_LIGHTS | Notification.FLAG_AUTO_CANCEL;
		if (ringerMode != AudioManager.RINGER_MODE_SILENT) {
			if (playbytang && ringerMode == AudioManager.RINGER_MODE_NORMAL && bNotifi) {
				flag |= Notification.DEFAULT_SOUND;
				notificationTime = System.currentTimeMillis();
			}

			if (playbyshake && bNotifi) {
				// Vibration pattern: 0 ms delay, 100 ms on, 200 ms off, 100 ms on.
				builder.setVibrate(new long[] { 0, 100, 200, 100 });
				notificationTime = System.currentTimeMillis();
			}
		}
		flag |= Notification.FLAG_AUTO_CANCEL;
		builder.setDefaults(flag);
		mNotiManager.cancel(oaNotificationId);
		mPrefs.getBoolean("showIcon", true);
		System.out.println("1i===================>" + oaNotificationId);
		builder.setAutoCancel(true);
		// The notification is auto-cancel and ongoing, with a new id each time, so light-app
		// notices build up instead of replacing each other.
		builder.setOngoing(true);
		mNotiManager.notify(oaNotificationId, builder.build());
	}

	/**
	 * While isBackground is true, a full notification is posted under the fixed app_name id, which
	 * replaces the previous one. Otherwise only a sound or vibration alert is made, with no
	 * content, following the same 2000 ms throttle and ringer rules.
	 */
	public void showNotification(PendingIntent contextIntent, String notificationName, String contentTitle, String contentText) {
		boolean bNotifi = false;
		if (System.currentTimeMillis() - notificationTime > 2000) {
			 bNotifi = true;
		}

		boolean playbytang = mPrefs.getBoolean("playbytang", true);
		boolean playbyshake = mPrefs.getBoolean("playbyshake", true);
		AudioManager volMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int ringerMode = volMgr.getRingerMode();
		if (isBackground()) {
			if (largeIcon == null) {
				largeIcon = BitmapFactory.decodeResource(
						getResources(), R.drawable.notify_newmessage);
			}
			NotificationCompat.Builder builder = new NotificationCompat.Builder(
					getApplicationContext())
					.setContentIntent(contextIntent)
					.setTicker(notificationName)
					.setSmallIcon(R.drawable.notify_newmessage)
					.setContentTitle(contentTitle)
					.setContentText(contentText)
					.setAutoCancel(true)
					.setLargeIcon(largeIcon)
					.setWhen(System.currentTimeMillis());
			int flag = Notification.DEFAULT_LIGHTS;
			if (ringerMode != AudioManager.RINGER_MODE_SILENT) {
				if (playbytang && ringerMode == AudioManager.RINGER_MODE_NORMAL && bNotifi) {
					flag |= Notification.DEFAULT_SOUND;
					notificationTime = System.currentTimeMillis();
				}

				if (playbyshake && bNotifi) {
					builder.setVibrate(new long[] { 0, 100, 200, 100 });
					notificationTime = System.currentTimeMillis();
				}
			}
			builder.setDefaults(flag);
			mPrefs.getBoolean("showIcon", true);
			mNotiManager.notify(R.string.app_name, builder.build());
		} else {
			if (ringerMode != AudioManager.RINGER_MODE_SILENT) {
				if (playbytang || playbyshake) {
					Notification notification = new Notification();
					int flag = Notification.DEFAULT_LIGHTS;
					flag |= Notification.FLAG_AUTO_CANCEL;
					if (playbytang && ringerMode == AudioManager.RINGER_MODE_NORMAL && bNotifi) {
						flag |= Notification.DEFAULT_SOUND;
						notificationTime = System.currentTimeMillis();
					}

					if (playbyshake && bNotifi) {
						notification.vibrate = new long[] { 0, 100, 200, 100 };
						notificationTime = System.currentTimeMillis();
					}
					notification.defaults = flag;
					try {
						// If the manager is null it is fetched now, and no alert is posted on this
						// call.
						if (mNotiManager == null) {
							mNotiManager = (NotificationManager) 
                                    getSystemService(Context.NOTIFICATION_SERVICE);
						} else {
							System.out.println("haha");
							// From API 23 an icon is set on the bare notification before posting.
							if (Build.VERSION.SDK_INT >= 23) {
								notification.icon = R.drawable.icon;
							}
							mNotiManager.notify(R.string.app_name, notification);
							System.out.println("haha");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * forceShow posts the full notification whatever isBackground says. Without it, this delegates
	 * to the four-argument showNotification.
	 */
	public void showNotification(PendingIntent contextIntent, String notificationName, String contentTitle, String contentText, boolean forceShow) {
		boolean bNotifi = false;
		if (System.currentTimeMillis() - notificationTime > 2000) {
			 bNotifi = true;
		}

		boolean playbytang = mPrefs.getBoolean("playbytang", true);
		boolean playbyshake = mPrefs.getBoolean("playbyshake", true);
		AudioManager volMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int ringerMode = volMgr.getRingerMode();
		if (forceShow) {
			if (largeIcon == null) {
				largeIcon = BitmapFactory.decodeResource(
						getResources(), R.drawable.notify_newmessage);
			}
			NotificationCompat.Builder builder = new NotificationCompat.Builder(
					getApplicationContext())
					.setContentIntent(contextIntent)
					.setTicker(notificationName)
					.setSmallIcon(R.drawable.notify_newmessage)
					.setContentTitle(contentTitle)
					.setContentText(contentText)
					.setLargeIcon(largeIcon)
					.setWhen(System.currentTimeMillis());
			int flag = Notification.DEFAULT_LIGHTS;
			if (ringerMode != AudioManager.RINGER_MODE_SILENT) {
				if (playbytang && ringerMode == AudioManager.RINGER_MODE_NORMAL && bNotifi) {
					flag |= Notification.DEFAULT_SOUND;
					notificationTime = System.currentTimeMillis();
				}

				if (playbyshake && bNotifi) {
					builder.setVibrate(new long[] { 0, 100, 200, 100 });
					notificationTime = System.currentTimeMillis();
				}
			}
			builder.setDefaults(flag);
				mNotiManager.notify(R.string.app_name, builder.build());
		} else {
			showNotification( contextIntent, notificationName, contentTitle, contentText );
		}
	}

	
	/**
	 * Call types: 1 new message, 2 send result, 3 message received, 4 send failure, 5 group
	 * renamed, 6 group quit, 7 read notice. The try covers the whole loop, so one failing client
	 * stops the rest, and finally always closes the broadcast.
	 */
	public void callChatMessageCallback(int calltype, String chatid, int senderid, int recverid, long msgid, int type,
			String groupname, int result, int localmsgid) {
		try {
			final int n = chatMessageCallback.beginBroadcast();
			for (int i = 0; i < n; i++) {
				if (calltype == 1) {
					chatMessageCallback.getBroadcastItem(i).onNewMessageArrive();
				} else if (calltype == 2) {
					Log.i("CommunicationService","chatMessageCallback onMessageSent()开始");
					chatMessageCallback.getBroadcastItem(i).onMessageSent(
							result, localmsgid);
					Log.i("CommunicationService","chatMessageCallback onMessageSent()结束");
				} else if (calltype == 3) {
					chatMessageCallback.getBroadcastItem(i).onMessageReceive(
							localmsgid, chatid);
				} else if (calltype == 4) {
					chatMessageCallback.getBroadcastItem(i).onSendFail();
					DBLog.writeLoseMesage("CommunicationService: callChatMessageCallback "
							+ "发送失败");
				} else if (calltype == 5) {
					chatMessageCallback.getBroadcastItem(i).onGroupUpdate(
							chatid, groupname);
				} else if (calltype == 6) {
					chatMessageCallback.getBroadcastItem(i).onGroupQuit(type);
				} else if (calltype == 7) {
					chatMessageCallback.getBroadcastItem(i).onMessageReadNotice(senderid, recverid, msgid);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			chatMessageCallback.finishBroadcast();
		}
	}

	/**
	 * Asks the server for its time, and the answer lands in onServTime. Without a messenger it
	 * only logs.
	 */
	public void checkTime() {
		if (messenger != null) {
			Out0083 out0083 = new Out0083();
			messenger.send(out0083);
		} else {
			DBLog.writeLoseMesage("CommunicationService checkTime() messenger == null");
		}
	}

	
	/**
	 * Wipes local contacts and their stamps, then runs checkContactUpdate, which now sees every
	 * server stamp as newer and downloads everything.
	 */
	public void refreshContacts() {
		if (OrganizationDAO.getInstance() != null) {
			OrganizationDAO.getInstance().emptyContacts(companyid);
			clearLocalContactTimeStamp();
			lcldtimestamp = 0;
			lcldutimestamp = 0;
			lclutimestamp = 0;
			
			checkContactUpdate();
		}
	}

	/**
	 * Resets the three saved contact stamps to 0 and persists the company info.
	 */
	private void clearLocalContactTimeStamp() {
		ECloudApp.i().getCompanyInfo().setdupdatetime(0);
		ECloudApp.i().getCompanyInfo().setduupdatetime(0);
		ECloudApp.i().getCompanyInfo().setuupdatetme(0);
		orgDao.saveCompanyInfo();
	}

	/**
	 * The result arrives in onRoamDataEditAck.
	 */
	public void RoamDataEdit(int requestType, int editType, int[] idList) {
		if (messenger != null) {
			Out0177 out0177 = new Out0177(userid, companyid, requestType, editType, idList);
			messenger.send(out0177);
		}
	}

	/**
	 * 更新超级群列表
	 */
	public void updateSuperGroup() {
		// Clears the super-group caches and requests every group again from stamp 0, with
		// isSuperRequsted marking the request as in progress.
		if (messenger != null) {
			app.isSuperRequsted = true;
			app.superGroupList.clear();
			app.superGroupSize.clear();
			app.superGroupReceivedSize.clear();
			Out0081 out0081 = new Out0081(ECloudApp.i().getLoginInfo().getUserid(), 0);
			messenger.send(out0081);
		}
	}

	/**
	 * 更新完成发送指令给服务器
	 */
	public void entireUpdateDone(int userid, int entireUpdateTimestamp) {
		// Tells the server the full update for this stamp has been applied.
		Out0193 out0193 = new Out0193(userid, entireUpdateTimestamp);
		messenger.send(out0193);
	}
}
