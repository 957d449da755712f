/*
 * Holds app-wide constants: string keys and names for stored settings, intent action strings,
 * app-scheme URIs, notification ids, module ids and the HTTP endpoints of the backend servers. The
 * endpoint strings are built once, when the class is initialized, from host(), so the ecloud.host
 * system property must be set before Const is first used; setting it later does not change URLs
 * that were already computed. Finals with literal values are compile-time constants that the
 * compiler copies into calling classes, so changing one means recompiling those callers. The
 * fields not marked final, such as MAIL_STR, the notification-setting keys and sessionId, can be
 * reassigned at run time by any code.
 */
package com.calsalia.ecloud;

public class Const {

	public static final String PUSH_SERVICE_SWITCH = "push_service_switch";
	/**
	 * The two boolean values that pair with the PUSH_SERVICE_SWITCH key name above.
	 */
	public static final boolean PUSH_SERVICE_ON = true;
	public static final boolean PUSH_SERVICE_OFF = false;

	public static final String EMPTY_STR = "";
	public static final int EMPTY_INT = 0;
	public static final boolean LOGINING = true;
	public static final boolean NOLOGIN = false;
	public static final String HOME = "home";
	public static final String SIGNATURE = "signature";
	public static final String ISLOGIN = "isLogin";
	public static final String IM_IS_LOGIN = "im_is_login";
	public static final String USER_EMAIL = "userEmail";
	public static final String IM_UNREAD_COUNT = "unReadCount";
	public static final String USER_ICON_URL = "iconUrl";
	public static final String REQUEST_TS = "requestTs";
	public static final String USER_ID = "userId";
	public static final String USER_LOFIN_ID = "userLoginId";
	public static final String SP_BROWSER_FILE_NAME = "browser";
    public static final String SP_BROWSER_KEY_CLEAR_CACHE_BOOL = "clear_cache";
    public static final String USER_INFO_SP = "userInfo_sp";
	
	/****注册相关**/
	public static final String AuthNum="AuthUser_AuthNum";
	public static final String AuthMAC="AuthUser_AuthMAC";
	public static final String AuthToken="AuthUser_AuthToken";
	public static final String DEVID="deviceId";
	public static final String VID="vid";
	public static final String APPKEY="appKey";
	public static final String APP_VERSION="appVersion";
	public static final String RSA_USER_PWD="rsa_user_pwd";
	/** end **/
	
	
	/***intent_action****/
	public static final String INTENT_ACTION_USERINFO_CHANGED = "cn.wanda.app.gw.userInfo_changed";
	public static final String INTENT_ACTION_USERINFO_FAILED = "cn.wanda.app.gw.userInfo_failed";
	public static final String INTENT_ACTION_ACTIVITY_CHANGED = "cn.wanda.app.gw.activity_changed";
	public static final String INTENT_ACTION_LOCALE_CHANGED = "cn.wanda.app.gw.locale_changed";
	public static final String INTENT_ACTION_OA_LOGOUT = "cn.wanda.app.gw.oa_logout";
	public static final String INTENT_ACTION_OA_UNREAD_COUNT = "cn.wanda.app.gw.oa_unread_count";
	/** end **/
	
	/***首页当前页面***/
	public static final String OVERRIDE_SCHEME = "longforapp" ;
	/**
	 * This literal repeats OVERRIDE_SCHEME followed by "://" instead of being built from it, so a
	 * change to one must be copied into the other by hand.
	 */
	public static final String APP_SCHEME_START = "longforapp://" ;
	public static final String QUESTION_MARK = "?" ;
	public static final String AND_MARK = "&" ;
	public static final String EQUAL_MARK = "=" ;
	
	/**
	 * The derived URIs are the scheme prefix plus a view name; HOME_OFFICE_SCHEME_APP then adds
	 * QUESTION_MARK and one parameter, so after the prefix it reads homeView?p=office.
	 */
	public static final String HOME_SCHEME_APP = APP_SCHEME_START + "homeView" ;
	public static final String HOME_OFFICE_SCHEME_APP = HOME_SCHEME_APP+QUESTION_MARK+"p=office" ;
	public static final String CHAT_VIEW = "chatView" ;
	public static final String CHAT_SCHEME_APP = APP_SCHEME_START + CHAT_VIEW ;
	
	/** end **/
	
	/***外部启动的action****/
	public static final String INTENT_ACTION_CHAT_VIEW = "cn.longfor.app.charView";
	/** end **/
	
	public static final String LOGIN_INFO_SP = "login_info";
	public static final String APP_STATUS = "application_status";
	public static final String USER_PWD = "User_Pwd";
	public static final String HOME_BACKGROUD_SP = "home_backgroud_sp";
	public static final String SETTING_INFO_SP = "setting_info";
	
	public static final String SP_NAME_OA_SERVICE_RECEIVE_STATE = "oa_service_receive_state";
	
	//标识当前登录用户
	public static final String LASTUSER = "lastuser";
	//标识当前登录密码
	public static final String LASTUSER_PASSWORD = "lastuser_password";
	/**
	 * Status codes 1 for logout here and 0 for login further down; the two values must stay
	 * distinct.
	 */
	public static final int WANXIN_LOGOUT_STATUS = 1;

	/** 首页配置标识**/
	public static final String REPORT_APP_TOP = "report_app_top";
	public static final String SERVICE_APP_TOP = "service_app_top";
	
    /***begin 消息推送设置 ****/
	public static final String APP_MSG_PUSH_SP = "app_msg_push_info";
	public static final String MSG_PUSH_INFO = "msg_push_info";
		
	/********begin 图标形式推送**************/
	public static final int NOTIFICATION_ID_ICON = 0x00010000; //icon消息推送的基数
	/********end  图标形式推送**************/
	

	
	
	/********begin 离线消息表示 及 保存**************/
	public static final int JTOA_NOTIFICATION_ID = 0x00167890; // Jtoa
	public static final int SJBPT_NOTIFICATION_ID = 0x00123450; // Sjbpt

	/**
	 * JTOA and SJBPT match the two notification ids above; YDYYPT has no notification id in this
	 * class.
	 */
	public static final String MSG_TYPE_JTOA = "JTOA";
	public static final String MSG_TYPE_SJBPT = "SJBPT";
	public static final String MSG_TYPE_YDYYPT = "YDYYPT";

	public static final String APP_SERVICE_SP = "app_service_info";
	/** end 保存 **/
	
	/********begin 工具设置 **************/
	public static final String APP_PORTRAIT_SP = "app_portrait_info";
	/** end 工具设置 **/

	
	public static final String APP_REPORT_SP = "app_report_info";
	
	
	
	/**广告相关**/ 
	public static final String ADVERT_INFO_SP = "advert_info_sp";
	public static final String ADVERT_INFO = "advert_info";
	public static final String ADVERT_TYPE = "advert_type";
	public static final String ADVERT_STATE = "advert_state";
	
	public static final String ADVERT_IFUPDATE = "advert_ifupdate";

	public static final String ADVERT_APPVERSION = "advert_appversion";
	public static final String ADVERT_URL = "advert_url";
	public static final String ADVERT_MSG = "advert_msg";
	public static final String ADVERT_STARTTIME = "advert_starttime";
	public static final String ADVERT_ENDTIME = "advert_endtime";

	public static final String ADVERT_IFFORCE = "advert_ifforce";
	
	public static final String ADVERT_TITLE = "advert_title";
	public static final String ADVERT_IMAGE_URL = "advert_image_url";
	public static final String ADVERT_SDCARD_FILEPATH = "advert_sdcard_filepath";
	public static final String ADVERT_IFSKIP = "advert_ifskip";
	public static final String ADVERT_URLTYPE = "advert_urltype";
	
	
	/**
	 * These numeric ids are kept as strings, so compare them with equals and not with ==.
	 */
	public static final String LIVE_ID = "611" ;//生活号
	public static final String WORKING_ID = "604" ;//办公助手
	public static final String ADV_ID = "501" ;
	
	/*****end 消息推送设置 ******/
	
	public static final String NOTICE = "notice";
	public static final String REPORT = "report";
	public static final String APPROVE = "todo";
	
	public static final String OA_UNREAD_COUNT = "oa_unread_count";
	
	public static final int LOGOUT_FROM_ME = 1;
	
	public static final String OTHER_GROUP = "";
	
	/* 首页缓存的cacheKey */
	public static final String HOME_NIGHT_CACHE = "homeNightPage";
	/**
	 * The day and night home pages use separate cache keys, so each page is cached on its own.
	 */
	public static final String HOME_DAY_CACHE = "homeDayPage";

	/* *启动HomeActivity。后显示的缺省index* */
	public static final int HOME_DEFAULT_PAGE = 0;
	/**
	 * Index values for the page shown first; the default is index 0.
	 */
	public static final int HOME_TABLE_PAGE = 1;
	/* 通用SP文件名 */
	public static final String SP_FILE_NAME_COMMON = "oa_common";
	

	public static final int WANXIN_LOGIN_STATUS = 0;
	
	public static final String APP_LOGIN_INFO_SP = "app_login_info";
	
	
	
	
	
	/**
	 * 服务器地址. Each given host can be replaced by the system property ecloud.host (for example
	 * 127.0.0.1, where the stand-in servers of stubs/stubserver listen); the ports stay as given.
	 */
	public static String host(String given) {
		return System.getProperty("ecloud.host", given);
	}

	public static final String upload_host = host("203.0.113.10") + ":10690";
	public static final String file_url = host("203.0.113.10");
	public static final String file_port = "10690";
	
	/**
	 * master_domain and login_url resolve to the same host and share port 9002.
	 */
	public static final String master_domain = host("203.0.113.11");
	public static final String master_port = "9002";
	public static final String login_url = host("203.0.113.11");
	
	public static final String login_port = "9002";
	
	
	/** for file downloading**/

	public static final String albumdownload_url = "http://" + file_url + ":" + file_port+"/FilesService/headdown";
	
	public static final String albumupload_url = "http://" + upload_host + "/FilesService/headupload";
	/**
	 * The *_post fields hold only the path, for code that supplies the host and port separately.
	 */
	public static final String albumupload_post = "/FilesService/headupload";
	
	public static final String fileupload_url = "http://" + upload_host + "/FilesService";
	public static final String fileupload_post = "/FilesService";
	
	public static final String filedownload_url = "http://" + file_url + ":" + file_port+"/FilesService/download";
	
	
	public static final String dbfile_name = "contactdb_android.zip"; 
	/**
	 * Ends in a slash, so appending dbfile_name gives the full download address of the zip file.
	 */
	public static final String dbfile_url = "http://" + file_url+":"+file_port+"/download/";

	
	public static final String mmtf_token_url = "http://" + file_url + ":" + file_port+"/mmtf/token";
	public static final String mmtf_offset_url = "http://" + file_url + ":" + file_port+"/mmtf/resume";
	public static final String mmtf_upload_url = "http://" + file_url + ":" + file_port+"/mmtf/upload";
	public static final String mmtf_upload_post = "/mmtf/upload";
	public static final String mmtf_verifyimages_url = "http://" + file_url + ":" + file_port + "/mmtf/verifyimages";

	public static final String imageupload_url = "http://" + upload_host + "/image/upload";
	public static final String imageupload_post = "/FilesService";
	/**
	 * Builds the same string as filedownload_url.
	 */
	public static final String imagedownload_url = "http://" + file_url + ":" + file_port+"/FilesService/download";

	/** 发布环境：3 正式，2 测试，其余为开发（与master_domain一致） **/
	public static final String type_publish = "1";
	/** 轻应用签名用的key **/
	public static final String KEY = "SIGN_KEY_PLACEHOLDER";

	/** 会议室、门禁：meetingurl + address_* **/
	public static final String meetingurl = "http://" + host("203.0.113.10") + ":8080/meeting";
	public static final String address_door = "/openDoor";
	public static final String address_meeting = "/openMeetingDoor";
	public static final String selectOpenMeetingByRoomId = "/selectOpenMeetingByRoomId";
	public static final String address_startmeeting = "/startMeeting";
	public static final String address_meetingRoomById = "/getMeetingRoomById";
	/**
	 * This path and several page URLs below already hold a query part (?VIEWSHOW_NOHEAD), so any
	 * parameter added to them must start with & and not with ?.
	 */
	public static final String meet_webview = "/meetingView.html?VIEWSHOW_NOHEAD";

	/**
	 * These endpoints use port 8080 on the same default host as file_url, and like the others they
	 * follow ecloud.host when it is set.
	 */
	public static final String search_phone_user_url = "http://" + host("203.0.113.10") + ":8080/lhydsp/getUserListByPhone";
	public static final String banner_url = "http://" + host("203.0.113.10") + ":8080/lhydsp/getBannerList";
	public static final String user_sign_url = "http://" + host("203.0.113.10") + ":8080/lhydsp/userSign";
	public static final String invoiceurl = "http://" + host("203.0.113.10") + ":8080/invoice/index.html?VIEWSHOW_NOHEAD";
	public static final String advice_url = "http://" + host("203.0.113.10") + ":8080/advice/index.html";
	public static final String add_schedule_url = "http://" + host("203.0.113.10") + ":8080/worko/PAGE_SCHEDULE/index.html?VIEWSHOW_NOHEAD";
	public static final String my_moments = "http://" + host("203.0.113.10") + ":8080/worko/PAGE_WORK/mine.html?VIEWSHOW_NOHEAD";
	public static final String my_long_coin = "http://" + host("203.0.113.10") + ":8080/longcoin/index.html";

	/** 红包 **/
	public static final String grab_qualifications = "http://" + host("203.0.113.10") + ":8080/redpackage/grabQualifications";
	public static final String grab_red_package = "http://" + host("203.0.113.10") + ":8080/redpackage/grabRedPackage";
	public static final String red_package_detail = "http://" + host("203.0.113.10") + ":8080/redpackage/detail.html";
	public static final String send_package_team = "http://" + host("203.0.113.10") + ":8080/redpackage/sendTeam.html";
	public static final String send_package_personal = "http://" + host("203.0.113.10") + ":8080/redpackage/sendPersonal.html";

	/** 云盘（授权完成后回到 OaBrowserFragment 拦下的 http://callback.corp.example:18080/cloud/callback） **/
	public static final String yun_url = "http://" + host("callback.corp.example") + ":18080/cloud";
	
	/**
	 * MAIL_STR is not final and can be reassigned at run time, while the two labels below are
	 * fixed.
	 */
	public static String MAIL_STR = "邮件";
	public static final String FILE_HELPER_STR = "文件助手";
	public static final String DBSP_STR = "待办审批";
	
    /**
     * The first three ids match the three labels above in order. The values are not contiguous
     * (108, 110, 779), so they cannot be treated as a range.
     */
    public static final String DBSP_ID = "101";
    public static final String MAIL_ID = "102";
    public static final String FILE_HELPER_ID = "103";
    public static final String MY_NOTICE_ID = "104";
    public static final String HR_HELPER_ID = "105";
    public static final String CSMS_ID = "110";
    public static final String MY_TIME = "108";
    public static final String SMART_BOX = "779";
    
    /**
     * Locale codes 1 and 2; check any stored locale value against these two.
     */
    public static final int LOCALE_CN = 1;
    public static final int LOCALE_EN = 2;
    /**
     * Upper limit of 140 characters.
     */
    public static final int MAX_LIMIT_CHARACTER_NUM = 140;
    
    public static String ACCOUNT = "account";
    public static String PASSWORD = "password";
    public static String IS_SETTING = "is_setting";
    
    public static String IS_OVERDUE = "is_overdue";
    
    //消息
    public static String MESSAGE_NOTICE = "messageNotice";
	//声音
	public static String VOICE_NOTICE = "voiceNotice";
	//震动
	public static String SHAKE_NOTICE = "shakeNotice";
	//声音与震动和消息提醒设置值
	public static int RTX_MESSAGE_TYPE = 1;
	/**
	 * Codes 1 to 3 pick which reminder setting is meant, and USABLE/UNABLE (1/2) give its state.
	 * All of them are mutable statics.
	 */
	public static int RTX_SOUND_TYPE = 2;
	public static int RTX_VIBRATE_TYPE = 3;
	public static int RTX_MESSAGE_USABLE = 1;
	public static int RTX_MESSAGE_UNABLE = 2;
	
	public static String RTX_SIGN = "RTX_SIGN_PLACEHOLDER";
	
	//Preference key
	public static String LOCALE_SETTING = "localeSetting";
	
	public static String NOTIFICATION_ICON_NOTICE = "notivicationIconNotice"; 
	//用于与密码解锁交互的key
	public static String SpName = "com.wanda.oa.security.LocusPassWordView." ;
	public static String SP_OAAPROVE = "oaaprove"; 
	public static String SP_COUNT_FILE="oa_count";
	public static String OA_COUNT_REFRESH = "is_first_login";
	
	/*添加错误日志相关*/
	public static String KEY_CURRENT_ERROR_LOG_FILE_NAME="error_log";
	/**
	 * Starts as null and stays null until some code assigns it, so readers must handle null.
	 */
	public static String sessionId = null;
	
}
