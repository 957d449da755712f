/*
 * Collects the server request addresses and parameter names the app uses, grouped into nested
 * classes by feature module. Most endpoint addresses append a path to BASE_URL, whose host the
 * static block picks from netState. GroupHome and Push pick whole addresses from netState
 * themselves, and Meeting uses one fixed server. Each nested class builds its addresses when it is
 * first loaded, and reading BASE_URL or netState from there initializes the outer class first.
 * Addresses already built never change afterwards.
 */
package com.calsalia.ecloud;

/**
 * 接口常量定义
 * <p>
 * 命名规范：Class名/模块名 + URL/KEY/Value + 用途 <p>
 * KEY为连接请求时出现的键，Value为连接请求时出现的值，URL为网络接口地址
 */
public class OARequestConst {
    /**
     * Environment selectors compared against netState: test, pre-release and release. Every
     * conditional here tests TEST, then PREPUBLIC, and otherwise takes the release branch, so any
     * other value behaves like STATE_RELEASE.
     */
    public static final int STATE_TEST = 0, STATE_PREPUBLIC = 1, STATE_RELEASE = 2;


    /**
     * 用于Common中填充通用参数值
     */
    public static class Common{
          /**
           * Unlike the other groups, these fields are not final, so the VALUE_ entries can be
           * reassigned at runtime and every reader sees the latest assignment.
           */
          public static String KEY_DEVICE_TYPE = "devtype";
          public static String VALUE_DEVICE_TYPE_ANDROID = "1";
          public static String KEY_VID = "vid";
          public static String VALUE_VID = "";
          public static String KEY_APPVERSION = "appversion";
          public static String VALUE_APPVERSION = "";
          public static String KEY_SYSTEM_VERSION = "sysversion";
          public static String VALUE_SYSTEM_VERSION = "";
          public static String KEY_PHONE_MODEL = "phonemodel";
          public static String VALUE_PHOME_MODEL = "";
    }

    /**
     * 用于Home模块的请求连接常量
     */
    public static class Home{
        /**
         * Fixed when Home is first loaded, from the BASE_URL the outer class has already computed.
         * The same holds for every BASE_URL-based address below.
         */
        public static final String REGIST_URL = BASE_URL + "m/reg.html";
        public static final String KEY_DEVTYPE = "devtype";
        public static final String KEY_APPVRESION = "appversion";
        public static final String KEY_SYSTEM_VERSION = "sysversion";
        public static final String KEY_PHONE_MODEL = "phonemodel";
        public static final String KEY_SYSTEM_TYPE = "systype";
        public static final String KEY_DEVID = "devid";
        public static final String KEY_DEVICETOKEN = "devicetoken";

    }

    /**
     * 用于Login模块的请求连接常量
     */
    public static class Login{
        public static final String LOGIN_URL = BASE_URL + "m/ssoLogin.html";
        public static final String KEY_USERNAME = "username";
        public static final String KEY_PASSWORD = "password";
        public static final String KEY_APPKEY = "appkey";
        public static final String KEY_APPVERSION = "appversion";
        public static final String KEY_VID = "vid";
    }

    public static class Settings{
        /**
         * Settings feedback sends the device type under "devicetype". Plugin's feedback requests
         * use their own key set, for example "clienttype", so keep each group's keys with its own
         * URL.
         */
        public static final String SETTINGS_FEEDBACK_URL = BASE_URL + "h/addfeedback.html";
        public static final String KEY_USERID = "userid";
        public static final String KEY_VID = "vid";
        public static final String KEY_DEVICETYPE = "devicetype";
        public static final String KEY_CONTENT = "content";
        public static final String KEY_EMAIL = "email";

    }
    /**
     * 用于Update模块的请求连接常量
     */
    public static class Update{
        /**
         * Update check parameters are appname, release, devtype and appversion. KEY_APP_VALUE goes
         * out under "ctx", a string that does not match the constant's name, so search for "ctx"
         * when tracing this request.
         */
        public static final String CHECK_UPDATE_URL = BASE_URL + "util/checkupate.html";

        public static final String KEY_APP_NAME = "appname";
        public static final String KEY_RELEASE = "release";
        public static final String DEVTYPE = "devtype";
        public static final String APPVERSION = "appversion";
        public static final String KEY_APP_VALUE = "ctx";
    }

    /**
     * 用于Advert模块的请求连接常量
     */
    public static class Advert{
        public static final String HOME_BACKGROUND_URL = BASE_URL + "h/background.html";
        public static final String ADVERT_URL = BASE_URL + "h/getsyncadvert.html";
        public static final String KEY_RESOLUTION = "resolution";
        public static final String KEY_TYPE = "type";

    }

    /**
     * 用于GroupHome模块的请求连接常量
     */
    public static class GroupHome{
         /**
          * The default newspaper address ignores netState. The list and read addresses below pick
          * among three hosts themselves rather than building on BASE_URL.
          */
         public static final String NEWSPAPER_DEFAULT_URL = "http://app.oa-portal.example/newspaper/front/news";
         /**
          * Example: with netState at STATE_RELEASE (2), both comparisons fail and the release
          * branch is used. netState is read once, when GroupHome is first loaded.
          */
         public static final String NEWSPAPER_URL = netState == STATE_TEST ? "http://10.199.202.44:8090/newspaper/news/newslist" : (netState == STATE_PREPUBLIC ? "http://10.199.82.29:8090/newspaper/news/newslist" : "http://app.oa-portal.example/newspaper/news/newslist");
         public static final String KEY_NEWSPAPER_VID = "vid";
        public static final String NEWSPAPER_COMMIT_URL = netState == STATE_TEST ? "http://10.199.202.44:8090/newspaper/news/readnews" : (netState == STATE_PREPUBLIC ? "http://10.199.82.29:8090/newspaper/news/readnews" : "http://app.oa-portal.example/newspaper/news/readnews");

    }

    /**
     * 用于Meeting模块的请求连接常量
     */
    public static class Meeting {
        /**
         * Meeting requests go to one server regardless of netState. The login and booking
         * addresses both derive from MEETING_SERVER_NAME, so changing it moves both.
         */
        public static final String APPID = "502";
        public static final String MEETING_SERVER_NAME = "http://app.oa-portal.example";
        public static final String MEETING_lOGIN_URL = MEETING_SERVER_NAME + "/mobileOffice_if_v1_2/";
        public static final String MEETING_BOOK_URL = MEETING_SERVER_NAME + "/mobileOffice_if_v1_2/meeting/";
    }

    /**
     * 用于OfficeHome业务模块的请求接口常量
     */
    public static class OfficeHome{
        /**
         * The notice keys and the approve keys hold identical strings, so both list requests send
         * the same parameter names. They differ only in URL and in which VALUE_ table fills
         * "type".
         */
        public static final String NOTICE_URL = BASE_URL + "oa/oanotice.html";
        public static final String APPROVE_URL = BASE_URL + "oaapprove/oaapprovelist.html";
        @Deprecated
        public static final String REPORT_URL = BASE_URL + "report/reportList.html";
        public static final String SYNCHRONIZE_COUNT = BASE_URL + "api/service/synccount.html";

        public static final String KEY_NOTICE_EMPLOYEE_id = "employeeid";
        public static final String KEY_NOTICE_TYPE = "type";
        public static final String KEY_NOTICE_START = "start";
        public static final String KEY_NOTICE_NUM = "num";

        public static final String KEY_SYNC_COUNT_CONTAINER_CODE = "containercode";
        public static final String KEY_SYNC_COUNT_EMPLOYEE_ID = "employeeid";

        /**
         * Sent to SYNCHRONIZE_COUNT under containercode. It holds the same string as
         * OfficeService.VALUE_HOME_LIST_CONTAINER_CODE_SERVICE.
         */
        public static final String VALUE_SYNC_COUNT_CONTAINER_CODE_SERVICE = "OAHOME";

        //通知类型
        public static final String VALUE_NOTICE_TYPE_ALL = "0"; // 全部通知
        public static final String VALUE_NOTICE_TYPE_GROUP = "1"; // 集团通知
        public static final String VALUE_NOTICE_TYPE_BUSINESS = "2"; // 商业公司通知
        public static final String VALUE_NOTICE_TYPE_CULTURE = "3"; // 企业文化

        public static final String KEY_APPROVE_EMPLOYEE_id = "employeeid";
        public static final String KEY_APPROVE_TYPE = "type";
        public static final String KEY_APPROVE_START = "start";
        public static final String KEY_APPROVE_NUM = "num";

        /**
         * Approval states reuse "0" to "2" under the same key "type" as the notice categories. The
         * same value therefore means different things depending on which URL it is sent to.
         */
        public static final String VALUE_APPROVE_TYPE_ALL = "0"; // 所有
        public static final String VALUE_APPROVE_TYPE_UNDONE = "1"; // 待办
        public static final String VALUE_APPROVE_TYPE_DONE = "2"; // 已办

        public static final String KEY_REPORT_USERID = "userid";
    }

    /**
     * 用于OfficeContacts模块的请求连接常量
     */
    public static class OfficeContacts{
        /**
         * These contact keys are mixed case (orgCode, pageNum, pageSize), unlike most keys in this
         * class. Keep the exact spelling when building requests.
         */
        public static final String CONTACTS_ORG_URL = BASE_URL + "ehr/getSubOrgs.html";
        public static final String CONTACTS_ORGCODE = "orgCode";

        public static final String CONTACTS_DETAIL_URL = BASE_URL + "ehr/getContactInfo.html";

        public static final String CONTACTS_SEARCH_URL = BASE_URL + "ehr/getContacts.html";
        public static final String KEY_SEARCH_KEYWORDS = "keywords";
        public static final String KEY_SEARCH_PAGENUM = "pageNum";
        public static final String KEY_SEARCH_PAGESIZE = "pageSize";


    }

    public static class OfficeService{
        //服务列表接口
        public static final String KEY_SERVICE_LIST_EMPLOYEE_ID = "employeeid";

        public static final String SERVICE_LIST_URL = BASE_URL + "api/service/list.html";

        /**
         * The three container codes are the values declared for KEY_SERVICE_LIST_CONTAINER_CODE.
         */
        public static final String VALUE_APPHOME_LIST_CONTAINER_CODE_SERVICE = "APPHOME";
        public static final String VALUE_HOME_LIST_CONTAINER_CODE_SERVICE = "OAHOME";
        public static final String VALUE_SERVICE_LIST_CONTAINER_CODE_SERVICE = "SERVICE";
        public static final String KEY_SERVICE_LIST_CONTAINER_CODE = "containercode";
        @Deprecated
        public static final String SERVICE_APPHOME_LIST_URL = BASE_URL + "api/service/container/list.html";
        //服务内容列表接口

        public static final String KEY_SERVICE_CONTENT_EMPLOYEE_ID = "employeeid";
        public static final String KEY_SERVICE_CONTENT_SERVICE_RES_ID = "serviceresid";
        public static final String KEY_SERVICE_CONTENT_START = "start";
        public static final String KEY_SERVICE_CONTENT_NUM = "num";

        public static final String SERVICE_CONTNET_URL = BASE_URL + "api/service/content/list.html";
        //服务菜单列表接口

        public static final String KEY_SERVICE_MENU_EMPLOYEE_ID = "employeeid";
        public static final String KEY_SERVICE_MENU_SERVICE_RES_ID = "serviceresid";

        public static final String SERVICE_MENU_URL = BASE_URL + "api/service/menu.html";
        //消息菜单请求接口

         public static final String KEY_SERVICE_MESSAGE_REQUEST_MESSAGE_CODE = "msgcode";

        /**
         * The message menu request and the read-state request below both carry the message under
         * "msgcode". The read-state request also adds "employeeid".
         */
        public static final String SERVICE_MESSAGE_REQUEST_URL = BASE_URL + "api/service/menu/message.html";

         public static final String KEY_SERVICE_IS_READ_IMPLOYEE_ID = "employeeid";
        public static final String KEY_SERVICE_IS_READ_MSG_CODE = "msgcode";

        public static final String SERVICE_MESSAGE_IS_READ_URL = BASE_URL + "api/service/content/isread.html";      // 设置已读未读

    }

    /**
     * 用于OfficeOneself业务模块的请求接口常量
     */
    public static class OfficeOneself{
        public static final String USER_URL = BASE_URL + "user/userinfo.html";
        public static final String KEY_USER_ID = "userid";

        public static final String UPDATEUSER_URL = BASE_URL + "user/updateprofile.html";

        public static final String USER_WORKING_DAYS = BASE_URL + "user/workingdays.html";

        public static final String UPDATE_USER_ICON = BASE_URL + "upload/uploadportrait.html";
        public static final String KEY_IMAGE_BYTE = "imagebytes";

    }

    /**
     * 用于SysLog模块，用于记录服务的调用请求
     */
    public static class SysLog{
        /**
         * Log parameter names for a recorded service call. "durationTime" is the only mixed-case
         * key in this group.
         */
        public static final String LOG_URL = BASE_URL + "api/addLog.html";

        public static final String KEY_LOG_OPERATE_TIME = "opertime";
        public static final String KEY_LOG_SYSTEM_VERSION = "sysversion";
        public static final String KEY_LOG_APP_VERSION = "appversion";
        public static final String KEY_LOG_VID = "vid";
        public static final String KEY_LOG_USER_ID = "userid";
        public static final String KEY_LOG_SERVICE = "service";
        public static final String KEY_LOG_ACTION_URL = "actionurl";
        public static final String KEY_LOG_SYSTEM_TYPE = "systype";
        public static final String KEY_LOG_DEVICE_TYPE = "devtype";
        public static final String KEY_LOG_PHONE_MODEL = "phonemodel";
        public static final String KEY_LOG_DURATION_TIME = "durationTime";
        public static final String KEY_LOG_MODEL = "model";
    }

    /**
     * 用于Push模块的请求连接常量
     */
    public static class Push{
        /**
         * In the test state push reuses BASE_URL. Pre-release and release use their own hosts and
         * path prefix instead of BASE_URL's.
         */
        public static final String PUSH_URL = netState == STATE_TEST ? BASE_URL + "api/message/unpush.html" : (netState == STATE_PREPUBLIC ? "http://10.199.81.117:8080/oa3v/api/message/unpush.html": "http://app.oa-portal.example/getmessage/api/message/unpush.html");
        public static final String KEY_VID = "vid";
        @Deprecated
        public static final String KEY_MESSAGE_ID = "messageid";
        @Deprecated
        public static final String PULL_STATE_CHANGE_URL = BASE_URL + "api/message/readunpush.html";


    }

    public static class Plugin{
        public static final String ADD_FEEDBACK_URL =  BASE_URL + "api/internal/feedback/add.html";
        public static final String KEY_ADD_CLIENT_VERSION = "clientversion";
        public static final String KEY_ADD_EMAIL = "email";
        public static final String KEY_ADD_CLIENT_SYSTEM = "clientsystem";
        public static final String KEY_ADD_CLIENT_TYPE = "clienttype";
        public static final String KEY_ADD_CONTENT = "content";
        public static final String KEY_ADD_EMPLOYEE_ID = "employeeid";
        public static final String KEY_ADD_VID = "vid";

        public static final String LOAD_FEEDBACK_URL = BASE_URL + "api/internal/feedback/load.html";
        public static final String KEY_LOAD_EMPLOYEE_ID = "employeeid";
    }
    public static class Browser{
        /**
         * Browser.LOGIN_URL is a page under BASE_URL, separate from Login.LOGIN_URL despite the
         * same field name. Always qualify it with its class.
         */
        public static final String LOGIN_URL = BASE_URL + "userautherror.jsp";
    }

    /**
     * Must stay above the static block. Static initializers run in textual order, so if the block
     * came first it would read netState as 0 (STATE_TEST) and select the test host. Change this
     * value to switch environment.
     */
    private static int netState = STATE_RELEASE;

    /**
     * Blank final that the static block assigns. It is not a compile-time constant, so a nested
     * class reading it runs this class's initialization first.
     */
    public static final String BASE_URL;

    static {
        // Example: at STATE_RELEASE (2) neither comparison matches, so the release host name
        // passes through Const.host and is wrapped with the http scheme and the oa3v path. Each
        // dependent address then appends its own path after the trailing slash.
        BASE_URL = netState == STATE_TEST ? "http://10.199.202.43:80/oa3v/" : (netState == STATE_PREPUBLIC ? "http://10.199.81.117:8080/oa3v/" : "http://" + Const.host("app.oa-portal.example") + "/oa3v/");
    }

}
