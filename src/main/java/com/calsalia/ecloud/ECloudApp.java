/*
 * Holds process-wide state as a singleton Application reachable through i(): login, config and
 * company info, connection and upgrade flags, per-user presence, hide settings and open
 * activities. onCreate seeds defaults in the login_info preferences, installs the crash handler,
 * then picks and applies the UI language. It also loads the last login and hide statuses from the
 * local stores and binds CommunicationService, so that getUserInfo can request contact details
 * over its binder. Presence goes in through setUserStatus and is read back through
 * getUserLogintype and getUserOnLineType, which use specialUserList and the bit tests on hide
 * values to report hidden users as 0.
 */
package com.calsalia.ecloud;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.DisplayMetrics;

import com.iflytek.cloud.SpeechUtility;
import com.calsalia.ecloud.model.CompanyInfo;
import com.calsalia.ecloud.model.ConfigInfo;
import com.calsalia.ecloud.model.DeptTree;
import com.calsalia.ecloud.model.Employee;
import com.calsalia.ecloud.model.LoginInfo;
import com.calsalia.ecloud.model.RobotUser;
import com.calsalia.ecloud.model.UserStatus;
import com.calsalia.ecloud.service.CommunicationService;
import com.calsalia.ecloud.service.MessageContentResolver;
import com.calsalia.ecloud.service.PullStatusThread;
import com.calsalia.ecloud.service.aidl.ICommunicationService;
import com.calsalia.ecloud.store.ChatDAO;
import com.calsalia.ecloud.store.OrganizationDAO;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Lint's advice to use SparseArray for the Integer-keyed maps below is suppressed, so they stay
 * HashMaps.
 */
@SuppressLint("UseSparseArrays")
public class ECloudApp  extends MultiDexApplication {
	public static String LOG_TAG = "com.calsalia.ecloud";
	private static ECloudApp instance;
	private long elapsedRealtime;
	private int serverCurrentTime;
	/**
	 * Runs before onCreate: it publishes this object as the singleton and creates the maps and
	 * info objects, so they exist before any other code reads them.
	 */
	public ECloudApp() {
		instance = this;
		userLogintype = new HashMap<Integer, UserStatus>();
		statusTimestamp = new HashMap<Integer, Long>();
		deptTreeMap = new HashMap<Integer, DeptTree>();
		hideStatus = new HashMap<String, Integer>();
		specialUserList = new HashMap<Integer, Integer>();
		
		loginInfo = new LoginInfo();
		configInfo = new ConfigInfo();
		companyInfo = new CompanyInfo();
		// The message content resolver is only fetched below SDK level 16, so
		// getMessageContentResolver returns null on newer devices.
		if(Build.VERSION.SDK_INT < 16){
			messageContentResolver = MessageContentResolver.getInstance();
		}		
	}

	/**
	 * Returns the instance stored by the constructor, so callers reach shared state without a
	 * Context.
	 */
	public static ECloudApp i() {
		return instance;
	}
	private CrashHandler crashHandler;
	private PullStatusThread pullStatusThread = null;
	private LoginInfo loginInfo = null;
	private ConfigInfo configInfo = null;
	private CompanyInfo companyInfo = null;
	public SharedPreferences spLogin;
	public static LinkedList<Activity> activityList = new LinkedList<Activity>();
	public static HashSet<String> activitys = new HashSet<String>();
	private String className = "";
	private String optVersion = ""; 
	private String optVersionURL = "";
	private String optVersionDesc= "";
	private boolean isConnect = false;
	private boolean isConnecting = false;
	private boolean isRepeatLogin = false;
	private boolean isForbidden = false;
	private boolean isNoNetwork = false;
	private boolean isLogout = false;
	private boolean downloadapk;
	private boolean hasUpgrade;
	private boolean needUpgrade;
	public Map<String,String> contentMap = new HashMap<String, String>();
	private String chatid = "";
	private boolean isServerOverload = false;
	private int orgDownloadStep = 0;//数据库更新步骤
	private boolean isFreqConChanged = false;
	/**
	 * 0 means Chinese and 1 means English, as chosen in onCreate and applied by switchLanguage.
	 */
	private int currnetLang = 0;
	private int currentDomain = 0;
	private boolean isLoginActivity = false;
	public Activity loginActivity= null;
	public String editContent;
	public int editType;
	public boolean bFirstChechTime = false;
	public boolean isBack;
	public Map<String,Integer> chatMap = new HashMap<String, Integer>();
	public int dbcopyStep = -1;
	public boolean isLoginAndWait = false;
	public List<String> superGroupList = new ArrayList<String>();
	public Map<String,Integer> superGroupSize = new HashMap<String, Integer>();
	public Map<String,Integer> superGroupReceivedSize = new HashMap<String, Integer>();
	public boolean isSuperRequsted = false;
	public ArrayList<RobotUser> robotList = new ArrayList<RobotUser>();
	public boolean needReloadWebView = false;
	public boolean isReloadWebView = false;
	public String methodName = null;
	public String methodPara = null;
	public String currentLocation;
	
	private ICommunicationService iCommunicationService;
	/**
	 * onServiceDisconnected leaves iCommunicationService as it was.
	 */
	private ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Wraps the binder in the AIDL proxy; bindService in onCreate delivers it
			// asynchronously, so iCommunicationService is null until this runs and callers check
			// for null.
			iCommunicationService = ICommunicationService.Stub.asInterface(service);
		}
	};
	
	@Override
	public void onCreate() {
		super.onCreate();
		// The login_info preferences hold startup flags; each default is written only when its key
		// is absent, so values saved by earlier runs survive.
		spLogin = this.getSharedPreferences("login_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spLogin.edit();
		//程序启动时设定第一个tab为首页
		if (!spLogin.contains("home")) {
			editor.putInt("home", 1);
		}
		if(!spLogin.contains("push_service_switch")) {
			editor.putBoolean("push_service_switch", true);
		}
		if(!spLogin.contains("isLogin")) {
			editor.putBoolean("isLogin", false);
		}
		// commit writes synchronously, so the defaults are stored before the rest of startup
		// continues.
		editor.commit();

		crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());
		// Installed as the default handler, so uncaught exceptions on any thread without its own
		// handler go to crashHandler.
		Thread.setDefaultUncaughtExceptionHandler(crashHandler);
		File oldfile = new File(android.os.Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+"csair_ecloud"+"/");
		File newfile = new File(android.os.Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+"CTX"+"/");
		// The old external folder is renamed only when it exists and the new one does not, so an
		// existing new folder is never replaced.
		if(oldfile.exists() && !newfile.exists()){
			oldfile.renameTo(newfile);
		}

		int oldversion = 0;
		// Preferences named by the packagename string resource hold the language choice, the copy
		// flag, logintimes and the saved version info.
		SharedPreferences mPrefs = this.getSharedPreferences(getResources().getString(R.string.packagename),Context.MODE_PRIVATE);
		
		currnetLang = mPrefs.getInt("lang_select_index", -1);
		// -1 means no choice is saved yet: the default is 0 when the system locale's language ends
		// with "zh", else 1, and it is saved so later starts skip this step.
		if(-1 == currnetLang){
			if(isZh()){
				currnetLang = 0;
			}else{
				currnetLang = 1;
			}
			mPrefs.edit().putInt("lang_select_index", currnetLang).commit();
		}
		// ChatDAO's date format is set before the locale is switched, so both follow the same
		// index.
		ChatDAO.setDateFormat(currnetLang);
		this.switchLanguage(currnetLang);
		mPrefs.edit().putInt("databasecopyed", 1).commit();
		int databaseCopied = 0;
		databaseCopied = mPrefs.getInt("databasecopyed", 0);
		
		oldversion = mPrefs.getInt("logintimes", 0);
		// Stored login info and hide statuses load only when the database flag or the logintimes
		// count is above 0.
		if(databaseCopied>0 || oldversion>0){
			OrganizationDAO orgDao = OrganizationDAO.getInstance();
			orgDao.loadLastLoginInfo(loginInfo);
			initAllHideStatus();	
		}
		Intent i = new Intent(this, CommunicationService.class);
		// BIND_AUTO_CREATE starts the service if needed; the proxy arrives later through
		// mServiceConnection.
		bindService(i, mServiceConnection, Context.BIND_AUTO_CREATE);
		// Turns off the analytics agent's automatic activity duration tracking and enables its
		// debug output.
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.setDebugMode(true);
		
		SpeechUtility.createUtility(ECloudApp.this, "appid=" + "YOUR_IFLYTEK_APP_ID");
	}
	
	public LoginInfo getLoginInfo() {
		return loginInfo;
	}
	
	public ConfigInfo getConfigInfo() {
		return configInfo;
	}
	
	public CompanyInfo getCompanyInfo() {
		return companyInfo;
	}
	
	/**
	 * Reads versionName from the package manager; any failure is printed and the empty string is
	 * returned.
	 */
	public String getCurrentVersion() {
		String version = "";
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			version = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}
	
	/**
	 * Holds a status only for users whose online type is neither 0 nor 3, because setUserStatus
	 * removes the others.
	 */
	private HashMap<Integer, UserStatus> userLogintype;
	/**
	 * Last status update time per user id, in milliseconds, written by setUserStatus.
	 */
	private HashMap<Integer,Long> statusTimestamp;
	private HashMap<Integer,DeptTree> deptTreeMap;
	private HashMap<String,Integer> hideStatus;
	/**
	 * Maps user id to a hide value, which the is* bit tests decode; getUserLogintype and
	 * getUserOnLineType use it.
	 */
	private HashMap<Integer,Integer> specialUserList;
	private MessageContentResolver messageContentResolver;

	/**
	 * 设置登录状态对象
	 * @param userid
	 * @param status
	 */
	public void setUserStatus(int userid, UserStatus status){
		// The user is stamped with the current time first, even when the status is then removed.
		SetStatusTimestamp(userid, System.currentTimeMillis());
		// Online types 0 and 3 drop the entry, so both presence getters then return 0 for that
		// user; any other type replaces the stored status.
		if(status.getOnLinetype() == 0 || status.getOnLinetype() == 3){
			userLogintype.remove(userid);
		}else{
			userLogintype.put(userid, status);
		}
	}

	/**
	 * Returns 0 for users with no stored status, and also for users in specialUserList whose hide
	 * value has the status bit set. Example: hide value 4 pads to 0100, charAt(1) is '1', so the
	 * user reads as 0.
	 */
	public int getUserLogintype(int userid) {
		if(!userLogintype.containsKey(userid)){
			return 0;
		}
		if(specialUserList.containsKey(userid)){
			int hideType = (int) specialUserList.get(userid);
			if(isStatusHidden(hideType)){
				return 0;
			}
		}
		return userLogintype.get(userid).getLogintype();
	}

	/**
	 * Applies the same masking as getUserLogintype but returns the online type instead of the
	 * login type.
	 */
	public int getUserOnLineType(int userid) {
		if(!userLogintype.containsKey(userid)){
			return 0;
		}
		if(specialUserList.containsKey(userid)){
			int hideType = (int) specialUserList.get(userid);
			if(isStatusHidden(hideType)){
				return 0;
			}
		}
		return userLogintype.get(userid).getOnLinetype();
	}

	public void clearUserLogintype() {
		userLogintype.clear();
	}

	public boolean isConnect() {
		return isConnect;
	}

	public void setConnect(boolean isConnect) {
		this.isConnect = isConnect;
	}

	public boolean isConnecting() {
		return isConnecting;
	}

	public void setConnecting(boolean isConnecting) {
		this.isConnecting = isConnecting;
	}

	public boolean isRepeatLogin() {
		return isRepeatLogin;
	}

	public void setRepeatLogin(boolean isRepeatLogin) {
		this.isRepeatLogin = isRepeatLogin;
	}

	public long getElapsedRealtime() {
		return elapsedRealtime;
	}

	public void setElapsedRealtime(long elapsedRealtime) {
		this.elapsedRealtime = elapsedRealtime;
	}

	/**
	 * The stored value is an int, only widened to long on return.
	 */
	public long getServerCurrentTime() {
		return serverCurrentTime;
	}

	public void setServerCurrentTime(int serverCurrentTime) {
		this.serverCurrentTime = serverCurrentTime;
	}

	public boolean isLogout() {
		return isLogout;
	}

	public void setLogout(boolean isLogout) {
		this.isLogout = isLogout;
	}
	
		public boolean isDownloadapk() {	
			return downloadapk;
		}

		public void setDownloadapk(boolean downloadapk) {		
			this.downloadapk = downloadapk;
		}

		public HashMap<String, Integer> getHideStatus() {
			return hideStatus;
		}

		/**
		 * Keeps the given map object itself, so later changes to it by the caller are seen here.
		 */
		public void setHideStatus(HashMap<String, Integer> hideStatus) {
			this.hideStatus = hideStatus;
		}

		public String getChatid() {
			return chatid;
		}

		public void setChatid(String chatid) {
			this.chatid = chatid;
		}
		
	public boolean isHasUpgrade() {
			return hasUpgrade;
		}
	
		public void setHasUpgrade(boolean hasUpgrade) {
			this.hasUpgrade = hasUpgrade;
		}
		
	 public boolean isNeedUpgrade() {
			return needUpgrade;
		}
		 
		public void setNeedUpgrade(boolean needUpgrade) {
			this.needUpgrade = needUpgrade;
		}


	public boolean isServerOverload() {
		return isServerOverload;
	}

	public void setServerOverload(boolean isServerOverload) {
		this.isServerOverload = isServerOverload;
	}
	

		public MessageContentResolver getMessageContentResolver() {
			return messageContentResolver;
		}

	public boolean isNoNetwork() {
		return isNoNetwork;
	}

	public void setNoNetwork(boolean isNoNetwork) {
		this.isNoNetwork = isNoNetwork;
	}

		public boolean isForbidden() {
		return isForbidden;
	}

	public void setForbidden(boolean isForbidden) {
		this.isForbidden = isForbidden;
	}

	/**
	 * Converts value to binary and left-pads with zeros to at least four digits: 5 becomes 0101
	 * and 1 becomes 0001. Longer strings are not trimmed, so for 16 and up, or for negative values
	 * (32 digits), the positions read by the is* tests fall on higher bits.
	 */
	private String hideType2BinString(int value)
	{
		String str = Integer.toBinaryString(value);
		
		int length = str.length();
		int _len = length<4 ? 4 - length : 0;

		StringBuilder sb = new StringBuilder();
		for(int i=0; i<_len; i++)
		{
			sb.append("0");
		}
		
		return sb.toString() + str;
	}

	/**
	 * charAt(3) is the rightmost of four digits, bit value 1: 1 (0001) and 9 (1001) give true, 2
	 * (0010) gives false.
	 */
	public boolean isAllHidden(int value) {
		String _str = String.valueOf(this.hideType2BinString(value).charAt(3));
		
		return "1".equals(_str);
	}

	/**
	 * charAt(2) tests bit value 2: 2 (0010) and 3 (0011) give true, 4 (0100) gives false.
	 */
	public boolean isDataHidden(int value) {
		String _str = String.valueOf(this.hideType2BinString(value).charAt(2));
		
		return "1".equals(_str);
	}
	/**
	 * charAt(1) tests bit value 4: 4 (0100) and 6 (0110) give true, 8 (1000) gives false.
	 */
	public boolean isStatusHidden(int value) {
		String _str = String.valueOf(this.hideType2BinString(value).charAt(1));
		
		return "1".equals(_str);
	}
	/**
	 * charAt(0) tests bit value 8: 8 (1000) and 15 (1111) give true, 7 (0111) gives false.
	 */
	public boolean isNoSession(int value) {
		String _str = String.valueOf(this.hideType2BinString(value).charAt(0));
		
		return "1".equals(_str);
	}

	public HashMap<Integer, DeptTree> getDeptTreeMap() {
		return deptTreeMap;
	}
	
	public HashMap<Integer,Integer> getSpecialUserList() {
		return specialUserList;
	}
	
	public void setOptVersion(String optVersion){
		this.optVersion = optVersion;
	}
	
		public String getOptVersion(){
			return optVersion;
		}
		
		public void setOptVersionURL(String optVersionURL){
			this.optVersionURL = optVersionURL;
		}
		
		public String getOptVersionURL(){
			return optVersionURL;
		}
		
		public void setOptVersionDesc(String optVersionDesc){
			this.optVersionDesc = optVersionDesc;
		}
		
		public String getOptVersionDesc(){
			return optVersionDesc;
		}
	
	/**
	 * Restores optVersion and optVersionURL from the keys saveversionInfo writes, each defaulting
	 * to empty; optVersionDesc is neither saved nor loaded.
	 */
	public void loadVersionInfo(){
		SharedPreferences sharedata = this.getSharedPreferences(getResources().getString(R.string.packagename), Context.MODE_PRIVATE);
		
		optVersion = sharedata.getString("version", "");
		optVersionURL = sharedata.getString("upgradeurl", "");
	}
	
	public void saveversionInfo(){
		SharedPreferences.Editor editor = this.getSharedPreferences(getResources().getString(R.string.packagename), Context.MODE_PRIVATE).edit();
		
		editor.putString("version",optVersion);
		editor.putString("upgradeurl",optVersionURL);
		editor.commit();
	}
	/**
	 * Overwrites any earlier time stored for the same id.
	 */
	public void SetStatusTimestamp(int chatID, long timestamp) {
	    this.statusTimestamp.put(chatID, timestamp);
	}
	/**
	 * An id with no recorded time reads as 0.
	 */
	public long GetStatusTimestamp(int chatID) {
		if(!this.statusTimestamp.containsKey(chatID))
		{
			return 0;
		}else
		{
			return this.statusTimestamp.get(chatID).longValue();
		}
	}
	public void SetStatusThread(PullStatusThread thread)
	{
		this.pullStatusThread = thread;
	}
	public PullStatusThread GetStatusThread()
	{
		return this.pullStatusThread;
	}
	
	public void SetOrgDownloadStep(int step)
	{
		this.orgDownloadStep = step;
	}
	public int GetOrgDownloadStep()
	{
		return this.orgDownloadStep;
	}
	public void SetIsFreqConChanged(boolean isFreqConChanged)
	{
		this.isFreqConChanged = isFreqConChanged;
	}
	public boolean GetIsFreqConChanged()
	{
		return this.isFreqConChanged;
	}
	/**
	 * Changes only the stored index and ChatDAO's date format; it neither calls switchLanguage nor
	 * saves the preference, so the resource locale is left as it was.
	 */
	public void SetCurrnetLang(int currnetLang)
	{
		this.currnetLang = currnetLang;
		ChatDAO.setDateFormat(currnetLang);
	}
	public int GetCurrnetLang()
	{
		return this.currnetLang;
	}
	public void SetCurrentDomain(int currentDomain)
	{
		this.currentDomain = currentDomain;
	}
	public int GetCurrentDomain()
	{
		return this.currentDomain;
	}
	public String GetCurrentDomainString()
	{
		if(this.currentDomain == 1)
			return Const.master_domain;
		else
			return Const.master_domain;
	}
	public String GetProperURL(int stringID)
	{
		String orientString = getResources().getString(stringID);
		if(this.currentDomain == 1)
			orientString = orientString.replace(Const.master_domain, Const.master_domain);
		return orientString;
	}
	public boolean GetIsLoginActivity()
	{
		return this.isLoginActivity;
	}
	public void SetIsLoginActivity(boolean isLoginActivity)
	{
		this.isLoginActivity = isLoginActivity;
	}
	/**
	 * Looks up the employee locally, and when its initialize value is 0 or 2 asks the service for
	 * contact info of the given type. Nothing is requested while the service is unbound, and a
	 * RemoteException is only printed. No result comes back through this method.
	 */
	public void getUserInfo(int userID, int type)
	{
		Employee employee = OrganizationDAO.getInstance().getEmployee(userID); //查询用户详情
		if(employee.getInitialize() == 0 || employee.getInitialize() == 2) //用户详情未初始化完成时向服务拉取
		{
			try
			{
				if(this.iCommunicationService != null)
				{
					this.iCommunicationService.getContactInfo(userID, type);
				}
			} catch (RemoteException e)
			{
				e.printStackTrace();
			}
		}
	}
	/**
	 * Unbinds only once a proxy has arrived; any exception from unbindService is swallowed.
	 */
	public void destroy() {
		if(this.iCommunicationService != null){
			try {
				this.unbindService(mServiceConnection);
			} catch (Exception e) {
			}
		}
	}
	/**
	 * 0 selects Locale.CHINA and any other value Locale.ENGLISH; the shared configuration is
	 * changed in place and applied with updateConfiguration, so strings loaded afterwards use it.
	 */
	public void switchLanguage(int curLang){
		Configuration config = getResources().getConfiguration();
		Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
		if(curLang == 0){
			config.locale = Locale.CHINA;
		}else{
			config.locale = Locale.ENGLISH;
		}
        resources.updateConfiguration(config, dm);
	}
    /**
     * Checks the language code of the current resource locale, so a locale such as zh_CN matches.
     */
    private boolean isZh() {  
        Locale locale = getResources().getConfiguration().locale;  
        String language = locale.getLanguage();  
        if (language.endsWith("zh"))  
            return true;  
        else  
            return false;  
    } 
    /**
     * Fills a fresh map from ChatDAO and swaps it in, so anyone still holding the old map from
     * getHideStatus keeps the old contents.
     */
    private void initAllHideStatus(){
    	HashMap<String,Integer> hideStatus = new HashMap<String, Integer>();
    	ChatDAO.getInstance().getHideStatus(hideStatus);
    	this.setHideStatus(hideStatus);
    }
    public void setBackName(String name){
    	this.className=name;
    }
    public String getBackName(){
    	return this.className;
    }

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// MultiDex.install runs here, before onCreate, so classes in secondary dex files can load.
		MultiDex.install(this);
	}
}
