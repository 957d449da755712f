/*
 * Embeds a JsBridge web view in a support fragment and links its pages to native features. These
 * include a title bar built from a JSON query parameter, more than forty named bridge handlers
 * (messaging, media capture, uploads and downloads, location, live video, app launches) and URL
 * interception in the web view client. A load starts in load(): checkNetWork pushes stored cookies
 * and loads the url with an extra Referer header, onPageStarted arms a 15-second timeout, and
 * onPageFinished cancels it and runs post-load steps. Results of started activities return through
 * onActivityResult and reach the page through callHandler or javascript: URLs. Background work
 * (uploads, the download task, group creation, location fixes) reports back through shared fields
 * and Handler instances that touch views on the main thread. onCreate reads the content activity,
 * setLoadUrl may touch the web view, and onResume reads url, so the host sets them in that order.
 */
package com.calsalia.ecloud.ec.brower;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.bumptech.glide.Glide;
import com.example.myzxingtest.QrMainActivity;
import com.gensee.common.ServiceType;
import com.gensee.entity.InitParam;
import com.gensee.fastsdk.core.GSFastConfig;
import com.gensee.fastsdk.core.RTLive;
import com.gensee.fastsdk.util.ResManager;
import com.gensee.rtlib.ChatResource;
import com.gensee.utils.GenseeLog;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeUtil;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.google.gson.Gson;
import com.calsalia.ecloud.Const;
import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.OARequestConst;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.im.activity.ChatActivity;
import com.calsalia.ecloud.im.activity.ContactSelectActivity;
import com.calsalia.ecloud.im.activity.ContactViewActivity;
import com.calsalia.ecloud.im.activity.DeptSelectActivity;
import com.calsalia.ecloud.im.activity.FileHelperActivity;
import com.calsalia.ecloud.im.activity.PictureActivity;
import com.calsalia.ecloud.im.fragment.MainFragmentActivity;
import com.calsalia.ecloud.im.share.DocumentForwardActivity;
import com.calsalia.ecloud.im.share.RefreshMoment;
import com.calsalia.ecloud.live.watch.WatchActivity;
import com.calsalia.ecloud.live.watch.bean.LiveParameterBean;
import com.calsalia.ecloud.live.watch.bean.WatchConfig;
import com.calsalia.ecloud.model.ChatContentModel;
import com.calsalia.ecloud.model.ConstantModel;
import com.calsalia.ecloud.model.Employee;
import com.calsalia.ecloud.service.CommunicationService;
import com.calsalia.ecloud.service.aidl.ICommunicationService;
import com.calsalia.ecloud.service.aidl.IGroupChatCallback;
import com.calsalia.ecloud.store.ChatDAO;
import com.calsalia.ecloud.store.OrganizationDAO;
import com.calsalia.ecloud.ui.PermissionListener;
import com.calsalia.ecloud.utils.CommonUtils;
import com.calsalia.ecloud.utils.Encript;
import com.calsalia.ecloud.utils.FileHelper;
import com.calsalia.ecloud.utils.FileUploader;
import com.calsalia.ecloud.utils.JsonUtil;
import com.calsalia.ecloud.utils.LogUtil;
import com.calsalia.ecloud.communication.NetworkUtil;
import com.calsalia.ecloud.utils.NotifyUtil;
import com.calsalia.ecloud.utils.PermissionsUtil;
import com.calsalia.ecloud.utils.ScreenSwitchUtils;
import com.calsalia.imagepicker.bean.ImageItem;
import com.calsalia.imageselect.ImagePickerConfig;
import com.calsalia.threadpool.ThreadPoolManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class OaBrowserFragment extends Fragment implements OnClickListener {
	private static final String TAG = "OaBrowserFragment";
	
	/**
	 * Retry panel; a click reruns checkNetWork, which hides it again when a network is available.
	 */
	private View resetView;

	/**
	 * One-line status text for download progress, shown by soundingNoticTitle and cleared by
	 * pauseSoundingNoticTitle, both driven by titleNotic messages.
	 */
	private TextView soundingvoice_notic;

	private ProgressBar mProgressBar;
	private BridgeWebView webView;
	/**
	 * Message codes for UiHandler, each selecting one UI method. JavaScript interface calls arrive
	 * off the main thread, so InJavaScriptLocalObj posts these codes instead of touching views
	 * directly.
	 */
	public final static int UI_SHOW_WONDLOAD_NOTIFY = 0;
	public final static int UI_SHOW_WONDLOAD_ERROR = 1;
	public final static int UI_CHANGE_SINGLE_HEADING_MODE = 2;
	public final static int UI_CHANGE_SUB_HEADING = 3;
	public final static int UI_PAGE_LOAD_ERROR = 4;

	/**
	 * Modes for setLiveParams: LIVEJOIN publishes a stream using the organizer token, LIVEWATCH
	 * opens WatchActivity using the attendee token.
	 */
	private final int LIVEJOIN = 1;
	private final int LIVEWATCH = 2;

	private Context context = null;
	private Activity contentActivity = null;

	/**
	 * URL last reported by onPageFinished; stays empty until the first page finishes.
	 */
	private String current_url = "";

	public static String browserDownloadFile;
	/**
	 * Bundled asset pages. The failure page also replaces an empty url in setLoadUrl, and
	 * onPageFinished skips the blank-page check while it is showing, so that check cannot trigger
	 * itself again.
	 */
	public static String URL_LOAD_FAILD = "file:///android_asset/error/lose.html";
	public static String URL_NO_NETWORK = "file:///android_asset/error/inter.html";

	private boolean lastLayoutAdded;

	/**
	 * JSON text of the latest fix from MyLocationListener. The currentLocation handler sends it as
	 * it is, so it is null until the first fix arrives.
	 */
	private String localResult;

	/**
	 * Host callback for orientation changes requested by the page. It is called without a null
	 * check, so it must be set before a page asks for a direction change.
	 */
	private iBrowerEvent browerEvent;

	/**
	 * Folder for the web view app cache and database; chosen in onCreate and applied in
	 * initWebView, which runs later.
	 */
	private String appCacheDir = null;

	/**
	 * Calls the page's own dofind function through a javascript: URL; the page must define it.
	 */
	public void dofind() {

		webView.loadUrl("javascript:dofind()");
	}

	/**
	 * Orientation callbacks: h_showActivity is called for direction 0 and s_showActivity for
	 * direction 1. Calls come from both the changeDirection bridge handler and intercepted
	 * screen-direction URLs.
	 */
	public interface iBrowerEvent {
		void h_showActivity();

		void s_showActivity();
	}

	public void setBrowerEvent(iBrowerEvent browerEvent_) {
		browerEvent = browerEvent_;
	}

	/**
	 * Logged-in user id supplied by the host. It becomes the sender of outgoing messages, the low
	 * 30 bits of the high word of each message id, and a member of every group created from a page
	 * link.
	 */
	private int userid;

	/**
	 * Id of the hosting app entry. It is compared with Const.MAIL_ID and Const.CSMS_ID to decide
	 * whether the navigation bar is hidden.
	 */
	private String appId = "0";

	/**
	 * @return the appId
	 */
	public String getAppId() {
		return appId;
	}

	/**
	 * @param appId
	 *            the appId to set
	 */
	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setUserId(int userid_) {
		this.userid = userid_;
	}

	public void setContenttActivity(Activity contenttActivity) {
		this.contentActivity = contenttActivity;
	}

	private String lables;

	public void setLable(String str) {
		this.lables = str;
	}
	

    /**
     * Fixed title from the host. When it is non-empty, onReceivedTitle shows it instead of the
     * page's own title.
     */
    private String titlename;
	public String getTitlename() {
		return titlename;
	}

	/**
	 * 设置title
	 * @param titleArg
	 */
	public void setTitlename(String titleArg) {
		titlename = titleArg;
	}
	
	/**
	 * 加载的web url
	 */
	private String url;
	public String getLoadUrl() {
		return url;
	}
    /**
     * 是否显示头部
     * 0：不显示， 其他值获取为空情况下显示
     */
	private String showhead = "1";
	public String getShowhead() {
		return showhead;
	}

	public void setShowhead(String showhead) {
		this.showhead = showhead;
	}
	
	/**
	 * @return the current_url
	 */
	public String getCurrent_url() {
		return current_url;
	}
	/**
	 * Stores the target URL, substituting the bundled failure page when it is null or empty, so
	 * onResume and checkNetWork never see an empty value. On Lollipop and later an https URL also
	 * lets the page load http sub-resources. That step touches webView, so for such URLs this must
	 * run after onCreateView.
	 */
	public void setLoadUrl(String url) {
		this.url = url;
		if (TextUtils.isEmpty(this.url)) {
			this.url = URL_LOAD_FAILD;
		}
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP && this.url.startsWith("https")){
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		}
	}

	public BrowserCookie getBrowserCookie() {
		return browserCookie;
	}

	public void setBrowserCookie(BrowserCookie browserCookie) {
		this.browserCookie = browserCookie;
	}

	/**
	 * True when the web view has no back history to step through.
	 */
	public boolean isHomePage() {
		return !webView.canGoBack();
	}
	
	private boolean isFullScreen;
	public boolean isFullScreen(){
		return isFullScreen;
	}
	/**
	 * Leaves fullscreen custom-view mode by calling the chrome client's onHideCustomView directly.
	 * That restores portrait orientation and shows the web view container again.
	 */
	public void hideCustomView(){
		chromeClient.onHideCustomView();
	}
	/**
	 * One-shot payload for the page's mopSchedule function. It is passed when a URL containing
	 * Const.add_schedule_url finishes loading and cleared after that first use.
	 */
	private String extraData=null;
	
	public String getExtraData() {
		return extraData;
	}
	public void setExtraData(String extraData) {
		this.extraData = extraData;
	}

	/**
	 * Entry point for the first load: checkNetWork loads either the url or the no-network page.
	 */
	public void load() {
		checkNetWork();
	}

	/**
	 * 获取h5缓存路径
	 * 
	 * @return
	 */
	public String getAppCachePath() {
		return appCacheDir;
	}
	

	/**
	 * Pushes every pair in browserCookie into the shared CookieManager for the given URL and
	 * flushes them with CookieSyncManager. Nothing happens until a cookie has been set by the host
	 * or captured in onPageFinished.
	 */
	private void updateCookies(String host){
		if (browserCookie != null) {
		  CookieSyncManager.createInstance(context);
		  CookieManager cookieManager = CookieManager.getInstance();
		  cookieManager.setAcceptCookie(true);
		  browserCookie.updateCookies(host, cookieManager);
		  CookieSyncManager.getInstance().sync();
		}
	}
	
	/**
	 * Rebuilds the title bar from the LONGFOR_NAV query parameter. All optional buttons are hidden
	 * first. Without the key, only a back button and the refresh icon return. With it, the value
	 * is parsed as JSON: title sets the text, btn1 fills the back slot, btn2 and btn3 fill the two
	 * right slots, and when all three are absent the default back and refresh buttons return. A
	 * JSON error leaves the buttons hidden. A null URL changes nothing.
	 */
	private void initTitleBar(String url){
	  String key="LONGFOR_NAV";
	  if(url != null){
			iv_right_menu1.setVisibility(View.GONE);
			tv_right_menu1.setVisibility(View.GONE);
			iv_right_menu2.setVisibility(View.GONE);
			tv_right_menu2.setVisibility(View.GONE);
			
			tvClose.setVisibility(View.GONE);
			imageBack.setVisibility(View.GONE);
			
			iv_refresh_right.setVisibility(View.GONE);
			tv_refresh_right.setVisibility(View.GONE);
			if(!url.contains(key)){
				imgBackLl.setVisibility(View.VISIBLE);
				imageBack.setVisibility(View.VISIBLE);
				imageBack.setImageResource(R.drawable.web_back);
				imageBack.setOnClickListener(this);
			    imgBackLl.setOnClickListener(this);
				iv_refresh_right.setVisibility(View.VISIBLE);
				return;
			}else{
			  Map<String, List<String>> queryParams=getQueryParams(url);
	          List<String> titleJsonList=queryParams.get(key);
	          if(titleJsonList!=null && titleJsonList.size()>0){
				 String titleJson=titleJsonList.get(0);
				 if(titleJson!=null){
					try {
						JSONObject btns=new JSONObject(titleJson);
						String title=btns.optString("title");
						JSONObject btn1=btns.optJSONObject("btn1");
						JSONObject btn2=btns.optJSONObject("btn2");
						JSONObject btn3=btns.optJSONObject("btn3");
						// optString gives an empty string for a missing title and the text "null"
						// for a JSON null, so both keep the current title.
						if(!TextUtils.isEmpty(title)&&!"null".equals(title)){
							singleTitle.setText(title);
						}							
						if(!(btn1==null && btn2==null && btn3==null)){
							if(btn1!=null){
								// btn1 replaces the default back button; its click runs the action
								// from the JSON instead of onClick.
								bindTitleData(imageBack, tvClose, btn1);
							}else{
								imgBackLl.setVisibility(View.VISIBLE);
								imageBack.setVisibility(View.VISIBLE);
								imageBack.setImageResource(R.drawable.web_back);
								imageBack.setOnClickListener(this);
							}
							if(btn2!=null){
							  bindTitleData(iv_right_menu1,tv_right_menu1,btn2);
							}
							if(btn3!=null){
							  bindTitleData(iv_right_menu2,tv_right_menu2,btn3);
							}
						}else{
								imgBackLl.setVisibility(View.VISIBLE);
								imageBack.setVisibility(View.VISIBLE);
								imageBack.setImageResource(R.drawable.web_back);
								imageBack.setOnClickListener(this);
								imgBackLl.setOnClickListener(this);
								iv_refresh_right.setVisibility(View.VISIBLE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				 }
		      }
			}
		  }
	  }
	
	/**
	 * Two title modes: singleTitle alone, or dueTitleContainer holding a main and a sub title.
	 * UiHandler switches between them from the page-script result sent after each load.
	 */
	private View dueTitleContainer;
	private TextView singleTitle;
	private ImageView iv_right_menu1;
	private TextView tv_right_menu1;
	private ImageView iv_right_menu2;
	private TextView tv_right_menu2;
	private TextView dueTitleMain;
	private TextView dueTitleCounterpart;
	
	/**
	 * Set by bindTitleData when any bound button uses back2historyandrefresh. Only the setter
	 * clears it.
	 */
	private boolean isBackToHistoryRefresh;
	
	public boolean isBackToHistoryRefresh() {
		return isBackToHistoryRefresh;
	}

	public void setBackToHistoryRefresh(boolean backTohistoryRefresh) {
		this.isBackToHistoryRefresh = backTohistoryRefresh;
	}

	/**
	 * Fills one title slot from a button object. name, action, action.method and action.para are
	 * required, and a missing one throws JSONException to initTitleBar; icon is optional. With an
	 * icon, the image view shows it; otherwise the text view shows the name. Both views get the
	 * same click action, so whichever is visible triggers it.
	 */
	private void bindTitleData(ImageView imageTitle,TextView textTitle , JSONObject btn) throws JSONException{
		String name =btn.getString("name");
		String icon =btn.optString("icon");
		JSONObject action =btn.getJSONObject("action");
		String method=action.getString("method");
		if(LONGFOR_NAV_BACK2HISTORYANDREFRESH.equals(method)){
			isBackToHistoryRefresh=true;
		}
		String para=action.getString("para");
		if(!TextUtils.isEmpty(icon)&&!"null".equals(icon)){
		   imgBackLl.setVisibility(View.VISIBLE);
		   imageTitle.setVisibility(View.VISIBLE);
		   loadIcon(imageTitle,icon);
		}else{
		   textTitle.setVisibility(View.VISIBLE);
		   textTitle.setText(name);
		}
		imageTitle.setOnClickListener(getClickListener(method,para));
		textTitle.setOnClickListener(getClickListener(method,para));
	}
	
	/**
	 * Parallel arrays: the name at an index selects the drawable at the same index, so both must
	 * change together.
	 */
	private String[] iconName = { "add", "back", "close", "filter", "friend",
			"home", "more_android", "people", "scan", "search" };
	private int[] iconIds = { R.drawable.web_add, R.drawable.web_back,
			R.drawable.web_close, R.drawable.web_filter, R.drawable.web_friend,
			R.drawable.web_home, R.drawable.web_menu, R.drawable.web_people,
			R.drawable.web_scan, R.drawable.web_search };
	
	/**
	 * A value that CommonUtils.checkUrl rejects is taken as a built-in icon name. For example
	 * "scan" matches index 8 and gives web_scan, while an unknown name keeps the web_menu default.
	 * Accepted values are loaded by Glide using the application context.
	 */
	private void loadIcon(ImageView target, String icon) {
		if (!CommonUtils.checkUrl(icon)) {
			int id = R.drawable.web_menu;
			for (int i = 0; i < iconName.length; i++) {
				if (icon.equals(iconName[i])) {
					id = iconIds[i];
					break;
				}
			}
			target.setImageResource(id);
		} else {
			Glide.with(ECloudApp.i()).load(icon).into(target);
		}
	}
	
	/**
	 * Action names a title button may carry in action.method. Any other method is called as a page
	 * function with para as a single-quoted argument.
	 */
	private final static String LONGFOR_NAV_BACK2HISTORY = "back2history";

    private final static String LONGFOR_NAV_BACK2HISTORYANDREFRESH = "back2historyandrefresh";
	
	private final static String LONGFOR_NAV_BACK2HOME ="back2home";
	
	private final static String LONGFOR_NAV_REFRESH ="refresh";
	
	private final static String LONGFOR_NAV_TARGETSELF ="targetself";
	
	private final static String LONGFOR_NAV_TARGETNEWLKSLS = "targetnew";
	
	/**
	 * Builds the click action for a title button, capturing method and para. back2history and
	 * back2historyandrefresh close the browser and set app-wide flags that the resumed fragment
	 * reads in onResume. back2home clears the stack down to MainFragmentActivity. targetself loads
	 * para in this view, and targetnew opens it in a new BrowserActivity.
	 */
	private OnClickListener getClickListener(String method ,String para ){
		return new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(LONGFOR_NAV_BACK2HISTORY.equals(method)){
					back();
					ECloudApp.i().isBack=true;
				}else if(LONGFOR_NAV_BACK2HOME.equals(method)){
					Intent intent =new Intent(getActivity(), MainFragmentActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}else if(LONGFOR_NAV_REFRESH.equals(method)){
					webView.reload();
				}else if(LONGFOR_NAV_TARGETSELF.equals(method)){
					webView.loadUrl(para);
				}else if(LONGFOR_NAV_TARGETNEWLKSLS.equals(method)){
					openPagerNewTarget(para);
				}else if(LONGFOR_NAV_BACK2HISTORYANDREFRESH.equals(method)){
					back();
					ECloudApp.i().isReloadWebView=true;
					ECloudApp.i().isBack=true;
				}else{
					// For example, method "share" with para "a" runs javascript:share('a') on the
					// page.
					webView.loadUrl("javascript:"+method+"('"+para+"')");
				}
				
			}
		};
	}
	
	/**
	 * Closes the hosting activity, through finishSelf when it is a BrowserActivity;
	 * contentActivity must have been set.
	 */
	public void back() {
		if (contentActivity instanceof BrowserActivity) {
			((BrowserActivity) contentActivity).finishSelf();
		} else {
			contentActivity.finish();
		}
	}
	
	/**
	 * Collects only the LONGFOR_NAV parameter, despite the general signature. The URL is split at
	 * "?" and only the text after the first one is read. Each &-separated pair is split at "=",
	 * and a key with no value maps to an empty string. For example "a?x=1&LONGFOR_NAV=%7B%7D"
	 * yields {LONGFOR_NAV: ["{}"]}. A value that itself contains "=", "&" or "?" is cut at that
	 * character.
	 */
	public Map<String,List<String>> getQueryParams(String url){ 
        try { 
            Map<String,List<String>> params = new HashMap<String,List<String>>(); 
            String[] urlParts = url.split("\\?"); 
            if (urlParts.length > 1) { 
                String query = urlParts[1]; 
                for (String param : query.split("&")) { 
                    String[] pair = param.split("="); 
                    String key = URLDecoder.decode(pair[0], "UTF-8"); 
                     if("LONGFOR_NAV".equals(key)){
                     String value = ""; 
                     if (pair.length > 1) { 
                         value = URLDecoder.decode(pair[1], "UTF-8"); 
                     }
                     List<String> values = params.get(key); 
                     if (values == null) { 
                         values = new ArrayList<String>(); 
                         params.put(key, values); 
                     } 
                     values.add(value); 
                    } 
                } 
            } 
            return params; 
        } catch (UnsupportedEncodingException ex) { 
            // Every Java platform must support UTF-8, so this branch is not reached in practice.
            throw new AssertionError(ex); 
        } 
    } 
	
	@Deprecated
	public void showCloseBtn() {
		tv_refresh_right.setVisibility(View.GONE);
	}

	@Deprecated
	/**
	 * 隐藏关闭按钮
	 */
	public void hideCloseBtn() {
		tv_refresh_right.setVisibility(View.GONE);
	}

	/**
	 * 返回浏览器历史
	 */
	public void goBackHistory() {
		this.webView.goBack();
		isFlag = true;

	}

	/**
	 * 暂停H5应用的声音
	 */
	public void pause() {
		clearWebViewCache();
		webView.loadUrl("javascript:destory()");
		try {
			Thread.sleep(100);
			webView.onPause();
			webView.destroy();
		} catch (Exception e) {
		}

	}

	/**
	 * 显示导航条
	 */
	public void ShowrRelat_brower() {
		if (!Const.MAIL_ID.equals(this.getAppId())) {
			relat_brower.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Alert with one dismiss button; reached through UiHandler with UI_SHOW_WONDLOAD_ERROR.
	 */
	private void showDownloadError(String message) {
		NotifyUtil.getInstance(context).showAlertDialog(message, "知道了", new OnClickListener() {

					@Override
					public void onClick(View v) {
						NotifyUtil.getInstance(context).dismissDialog();
					}
				});
	}

	private void showDownloadAppDialog(final String fileName) {
		NotifyUtil.getInstance(context).showConfirmDialog(
				"没有发现能够打开文件\"" + fileName + "\"的应用,是否到应用市场下载", "去下载",
				"放弃", new OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							Uri uri = Uri.parse("market://search?q=" + fileName);
							Intent it = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(it);
							NotifyUtil.getInstance(context).dismissDialog();
						} catch (Exception ex) {

							String downloadUrl = "http://a.sm.cn/v2/details/info?q=wps&ch=smbox&ua=android&vid=13&pkg=cn.wps.moffice_eng";

							Intent intent = new Intent(context,
									BrowserActivity.class);
							intent.putExtra("url", downloadUrl);
							intent.putExtra(BrowserActivity.IS_SHOWHEAD, "1");
							startActivity(intent);
						}
					}
				}, null);
	}

	/**
	 * Reset by writeToSDCard before each write and read in onPostExecute, which shows the success
	 * toast while it is false.
	 */
	private boolean isExist = false;

	/**
	 * writeToSDCard: 写入SDCard
	 * 
	 * @param fileName
	 *            文件名字
	 * @param input
	 *            输入流
	 */
	public void writeToSDCard(String fileName, InputStream input) {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			// 创建输出文件
			File file = new File(directory, fileName);
			isExist = false;
			FileOutputStream output = null;
			try {
				output = new FileOutputStream(file);
				// 读取文件内容:
				byte[] buffer = new byte[2048];
				int len;

				while ((len = input.read(buffer)) != -1) {
					// 写入输出文件:
					output.write(buffer, 0, len);
				}

				// 关闭:
				output.flush();

				output.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				file.delete();
			} finally {
				if (output != null) {
					try {
						output.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

		} else {
			Log.i("tag", "NO SDCard.");
		}
	}

	/**
	 * showProgressDialog: Show progress dialog.
	 */
	private void showProgressDialog() {
		if (mDialog == null) {
			mDialog = new ProgressDialog(context);
			mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDialog.setMessage(getResources().getString(
					R.string.moreapp_downloading));
			mDialog.setIndeterminate(false);
			mDialog.setCancelable(true);
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					mDialog = null;
				}
			});

			mDialog.show();
		}
	}

	/**
	 * closeProgressDialog: Close the progress dialog.
	 */
	private void closeProgressDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	private Intent createChroose(Intent intent, String fileName) {
		String text = "选择打开文件" + fileName + "的应用";
		Intent chooser = Intent.createChooser(intent, text);
		return chooser;
	}

	/**
	 * VIEW intent on a file: URI built from the raw path, typed with the given MIME type.
	 */
	private Intent obtainDealIntent(String filePath, String mimeType) {
		Uri uri = Uri.parse("file:" + filePath);
		Intent it = new Intent(Intent.ACTION_VIEW);
		it.setDataAndType(uri, mimeType);
		return it;
	}

	/**
	 * 判断Intent是否能处理，防止出现无意义的activity
	 * 
	 * @param it
	 * @return
	 */
	private boolean checkDealIntent(Intent it) {
		List<ResolveInfo> resolveInfoList = context.getPackageManager()
				.queryIntentActivities(it, PackageManager.GET_INTENT_FILTERS);
		if (resolveInfoList.size() != 0) {
			for (ResolveInfo info : resolveInfoList) {
				if (info.activityInfo.name.contains("tencent")
						&& info.activityInfo.name.contains("JumpActivity")) {
					// 跳过腾讯的中转页
				} else {
					return true;
				}
			}

			return false;
		}
		return false;
	}

	/**
	 * Maps the file name suffix to a MIME type, case-sensitively. For example "a.DOCX" or "a.png"
	 * returns null.
	 */
	private String getMimeType(String fileName) {
		String mimeType = null;
		if (fileName.endsWith(".doc") || fileName.endsWith(".docx")) {
			mimeType = "application/msword";
		} else if (fileName.endsWith(".xls") || fileName.endsWith(".xlsx")) {
			mimeType = "application/vnd.ms-excel";
		} else if (fileName.endsWith(".ppt") || fileName.endsWith(".pptx")) {
			mimeType = "application/vnd.ms-powerpoint";
		} else if (fileName.endsWith(".jpg") || fileName.endsWith(".jpeg")) {
			mimeType = "image/jpg";
		} else if (fileName.endsWith(".pdf")) {
			mimeType = "application/pdf";
		}
		return mimeType;
	}

	/**
	 * Shared CookieManager captured in onCreate; onPageFinished reads each page's cookie from it
	 * into currentCookie.
	 */
	private CookieManager mgr = null;

	boolean isCookieUpdate() {
		return isCookieUpdate;
	}

	/**
	 * False until the first onPageFinished captures the page cookies into browserCookie; later
	 * pages do not capture them again.
	 */
	private boolean isCookieUpdate = false;

	private String currentCookie = null;

	private String currentUrl = null;

	private BrowserCookie browserCookie = null;

	/**
	 * Holds one cookie header both as the raw "k1=v1;k2=v2" string and as a map, converting on
	 * construction. The two forms do not track each other: after one changes, updateToMap or
	 * updateToStr must be called.
	 */
	public static class BrowserCookie {
		private String value = null;
		private HashMap<String, String> mapValue = null;

		public BrowserCookie(String value) {
			this.value = value;
			mapValue = convertToMap();
		}

		/**
		 * Splits on ";" and then "=", keeping only pieces with exactly one "=". Keys keep any
		 * space after a semicolon, so "a=1; b=2" gives keys "a" and " b". "t=x=y" and "a=" are
		 * dropped, and a repeated key keeps its last value.
		 */
		private HashMap<String, String> convertToMap() {
			if (value == null) {
				return null;
			}

			String[] keyValuePairs = value.split(";");
			HashMap<String, String> map = new HashMap<String, String>();

			for (int i = 0; i < keyValuePairs.length; i++) {
				String[] keyAndValue = keyValuePairs[i].split("=");
				if (keyAndValue.length == 2) {
					map.put(keyAndValue[0], keyAndValue[1]);
				}
			}
			return map;
		}

		/**
		 * Builds the string form from a map. Values are URL-encoded there, while convertToMap does
		 * not decode, so converting string to map to string can change values.
		 */
		BrowserCookie(HashMap<String, String> mapValue) {
			this.mapValue = mapValue;
			this.value = convertToString();
		}

		/**
		 * Joins entries as key=encodedValue; in HashMap order, then drops the final character, the
		 * trailing ";". For example {a:"1"} gives "a=1". An empty map leaves the buffer empty and
		 * returns null.
		 */
		private String convertToString() {
			if (mapValue == null) {
				return null;
			}

			StringBuffer sb = new StringBuffer();
			for (Map.Entry<String, String> entry : mapValue.entrySet()) {
				sb.append(entry.getKey() + "="
						+ URLEncoder.encode(entry.getValue()));
				sb.append(";");
			}
			String s = null;
			if (sb.length() > 1) {
				s = sb.substring(0, sb.length() - 1);
			}
			return s;
		}

		/**
		 * Sets each map entry as its own cookie for the host, unencoded. A null map or manager
		 * does nothing.
		 */
		public void updateCookies(String host, CookieManager mgr) {
			if (mapValue == null || mgr == null) {
				return;
			}
			for (Map.Entry<String, String> entry : mapValue.entrySet()) {
				String cookieStr = entry.getKey() + "=" + entry.getValue();
				mgr.setCookie(host, cookieStr);
			}
		}

		/**
		 * 获取值的字符串类型，此时的cookie是“key1”=“xxx”;“key2”=“xxx” 格式的字符串
		 * 
		 * @return
		 */
		public String toStringVlaue() {
			return value;
		}

		/**
		 * 获取转换为HASHMAP的值
		 * 
		 * @return
		 */
		public HashMap<String, String> toMapValue() {
			return mapValue;
		}

		/**
		 * 更新转换为HASHMAP的值，此时当value值有改变，需要调用一次
		 */
		public void updateToMap() {
			mapValue = convertToMap();
		}

		/**
		 * 更新转换为STR的值，此时当mapValue的值有改变，需要调用一次
		 */
		public void updateToStr() {
			value = convertToString();
		}

		@Override
		public String toString() {
			return value;
		}
	}

	/*
	 * 显示singleTitle
	 */
	private void showSingleHeading() {
		singleTitle.setVisibility(View.VISIBLE);
		dueTitleContainer.setVisibility(View.GONE);
	}

	/*
	 * 显示subHeading
	 */
	private void showSubHeading(String subTitle) {
		singleTitle.setVisibility(View.GONE);
		dueTitleContainer.setVisibility(View.VISIBLE);
		dueTitleCounterpart.setText(subTitle);
	}
	
	/*
	 * 加载默认失败的页面
	 */
	private void loadDefaultLosePage(){
		webView.loadUrl(URL_LOAD_FAILD);
	}

	/**
	 * Runs UI changes posted from other threads. It holds the fragment weakly so queued messages
	 * do not keep a destroyed fragment alive, and drops the message once the fragment is gone. The
	 * error, notify and sub-heading codes need a non-null obj, since toString is called on it.
	 */
	private static class UiHandler extends Handler {
		private WeakReference<OaBrowserFragment> mWref = null;

		public UiHandler(OaBrowserFragment activity) {
			mWref = new WeakReference<OaBrowserFragment>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			OaBrowserFragment activity = mWref.get();
			if (activity == null) {
				return;
			}
			switch (msg.what) {
			case UI_SHOW_WONDLOAD_ERROR:
				activity.showDownloadError(msg.obj.toString());
				break;
			case UI_SHOW_WONDLOAD_NOTIFY:
				activity.showDownloadAppDialog(msg.obj.toString());
				break;
			case UI_CHANGE_SINGLE_HEADING_MODE:
				activity.showSingleHeading();
				break;
			case UI_CHANGE_SUB_HEADING:
				activity.showSubHeading(msg.obj.toString());
				break;
			case UI_PAGE_LOAD_ERROR :
				activity.loadDefaultLosePage();
				break;
			}
		}
	}

	/**
	 * Built during construction without an explicit looper, so it uses the constructing thread's
	 * looper, normally the main thread.
	 */
	private UiHandler handler = new UiHandler(this);

	/**
	 * Runs before onCreateView. It captures the activity context and cookie manager and picks the
	 * cache folder, using a fixed app_cache path when no content activity was set. It then asks
	 * for location permission, starting location updates if granted, allocates the bridge state,
	 * and sets the download folder to CTX on external storage.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ECloudApp.i();

		context = getActivity();

		mgr = CookieManager.getInstance();

		if (contentActivity != null) {
			appCacheDir = contentActivity
					.getApplicationContext().getDir("cache",
							Context.MODE_PRIVATE).getPath();
		} else {
			appCacheDir = "/data/user/0/com.calsalia.ecloud/app_cache";
		}
	
	  requestLocationPermission();
		initH5();
		screenSwitchUtilsInstance = ScreenSwitchUtils.init(ECloudApp.i());

		directory = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + File.separator+"CTX"+File.separator;
	}
	
	/**
	 * Registers myListener, applies the options and starts periodic fixes. onPause stops the
	 * client and onDestroyView removes the listener.
	 */
	private void startLocationClient(){
		mLocationClient = new LocationClient(getActivity());
		mLocationClient.registerLocationListener(myListener); 
		initLocation(); 
		mLocationClient.start();
	}

  /**
   * Starts location at once when both location permissions are held. Otherwise it requests them
   * and starts on grant; a denial only shows a toast and leaves localResult null.
   */
  private void requestLocationPermission(){
		PermissionsUtil.TipInfo tip = new PermissionsUtil.TipInfo("注意:", "我就是想操作你的存储卡", "拒绝", "打开权限");
		if(PermissionsUtil.allPermissionGranted(getContext(), Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION)){
		  startLocationClient();
		}else{
		  PermissionsUtil.requestPermission(getActivity(), new PermissionListener() {
			@Override
			public void permissionGranted(@NonNull String[] permissions) {
			  startLocationClient();
			}

			@Override
			public void permissionDenied(@NonNull String[] permissions) {
				Toast.makeText(getContext(), R.string.permission_access_fine_location_hint, Toast.LENGTH_SHORT).show();
			}
		  }, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
				  false, tip);
		}
	}
	
	/**
	 * Allocates the recorder and lists that the bridge handlers share. It runs in onCreate, before
	 * onViewCreated registers the handlers that use them.
	 */
	private void initH5(){
		soundRecording = new SoundRecording(RECORDING_VOICE_PATH);
		imgPath = new ArrayList<String>();
		httpImgUrl = new ArrayList<String>();
		h5filePath = new HashMap<String, String>();
		h5token = new ArrayList<String>();
		album_select = getResources().getStringArray(R.array.arrays_userinfo_album);		
		imgDownloadHttp = new ArrayList<String>();
	}
	
	
	/**
	 * Inflates the layout, finds every view and binds CommunicationService; onDestroyView releases
	 * the binding. iCommunicationService stays null until onServiceConnected, so sending messages
	 * must wait for the connection.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_browser, container,
				false);
		mProgressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
		relat_brower = (RelativeLayout) rootView.findViewById(R.id.relat_brower);
		tv_refresh_right = (TextView) rootView.findViewById(R.id.tv_close_right);
		iv_refresh_right = (ImageView) rootView.findViewById(R.id.iv_close_right);
		imageBack = (ImageView) rootView.findViewById(R.id.img_back);
		imgBackLl=(LinearLayout) rootView.findViewById(R.id.img_back_ll);
		tvClose = (TextView) rootView.findViewById(R.id.tv_close);
		webView = (BridgeWebView) rootView.findViewById(R.id.browser);
		soundingvoice_notic=(TextView)rootView.findViewById(R.id.soundingvoice_notic);
		resetView = rootView.findViewById(R.id.reset_info);
		resetView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				checkNetWork();
			}
		});

		// Bound with the activity context; onDestroyView unbinds through getActivity(), the same
		// activity.
		Intent intent = new Intent(context, CommunicationService.class);
		context.bindService(intent, mServiceConnection,
				Context.BIND_AUTO_CREATE);


		singleTitle = (TextView) rootView.findViewById(R.id.browser_single_title);
		dueTitleContainer = rootView.findViewById(R.id.browser_due_title_container);
		dueTitleMain = (TextView) rootView.findViewById(R.id.browser_due_title_main);
		dueTitleCounterpart = (TextView) rootView.findViewById(R.id.browser_due_title_countpart);
		iv_right_menu1 = (ImageView) rootView.findViewById(R.id.iv_right_menu1);
		iv_right_menu2 = (ImageView) rootView.findViewById(R.id.iv_right_menu2);
		tv_right_menu1 = (TextView) rootView.findViewById(R.id.tv_right_menu1);
		tv_right_menu2 = (TextView) rootView.findViewById(R.id.tv_right_menu2);
		
		
		tv_refresh_right.setOnClickListener(this);
		imageBack.setOnClickListener(this);
		imgBackLl.setOnClickListener(this);
		tvClose.setOnClickListener(this);
		return rootView;
	}
	
	

	/**
	 * Settings, clients and handlers are installed here, so load() must come after the view is
	 * created.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initWebView();
		
		JsRegisterHandler();
	}

	/**
	 * With a network, the retry panel is hidden, cookies are pushed and url is loaded with a
	 * Referer header. Without one, the bundled no-network page is loaded and the progress bar
	 * hidden.
	 */
	private void checkNetWork(){
		if (NetworkUtil.isNetworkAvaliable(context)) {
			resetView.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.VISIBLE);
			updateCookies(url);
		
			Map<String, String> extraHeaders = new HashMap<String, String>();  
			extraHeaders.put("Referer", "http://weixin.partner.example:6111");
			webView.loadUrl(url,extraHeaders);
	    } else {
			webView.loadUrl(URL_NO_NETWORK);
			mProgressBar.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * Registers each native function the page can call through the bridge by name. A handler gets
	 * the page's data string, usually JSON, and a callback. Some answer through
	 * function.onCallBack; others only act natively. Most catch JSON errors and just log them, so
	 * a malformed request gets no answer.
	 */
	public void JsRegisterHandler(){
		webView.registerHandler("clearCurrentPageCash", new BridgeHandler() {

			@Override
			public void handler(String data, CallBackFunction function) {
				((BrowserActivity) contentActivity).clearWebViewCache();
   				// After the activity clears its own cache, every cookie is removed and the web
   				// view cache, disk files included, is cleared.
   				if (webView != null){
	   				CookieSyncManager.createInstance(ECloudApp.i().getApplicationContext());
	   				CookieManager cookieManager = CookieManager.getInstance();  
		   			cookieManager.removeAllCookie();  
		   			CookieSyncManager.getInstance().sync();  
   					webView.clearCache(true);
   					Toast.makeText(getContext(), "清理网页缓存完成", Toast.LENGTH_SHORT).show();
   				}
			}
		});
		
		// Plays the url field in a loop through the shared H5VoiceHelper; an empty url does
		// nothing. pauseOrPlayMusic toggles the same helper and onDestroy stops it.
		webView.registerHandler("playMusic", new BridgeHandler() {

			@Override
			public void handler(String data, CallBackFunction function) {
				try {
					String musicUrl = new JSONObject(data).optString("url", "");
					if (!TextUtils.isEmpty(musicUrl)) {
						h5VoiceHelper = H5VoiceHelper.getInstance();
						h5VoiceHelper.setMediaLoop(true);
						h5VoiceHelper.play(musicUrl);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		webView.registerHandler("pauseOrPlayMusic", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				try {
					if (h5VoiceHelper != null) {
						h5VoiceHelper.pauseOrPlay();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// Data is a JSON array of {usercode, message}. Each code is looked up, and a user with a
		// non-zero id gets the message object as a one-to-one text. The handler pauses 100 ms
		// after each send and 500 ms at the end, on the bridge calling thread. One entry answers
		// {chatId, chatType, finishLast:1}. Several entries finish the activity at index 1 of the
		// app list and then close the browser.
		webView.registerHandler("sendBirthdayLongCoin", new BridgeHandler() {

			@Override
			public void handler(String data, CallBackFunction function) {
				try {
					boolean hasSend = false;
					JSONArray userCodeArray = new JSONArray(data);
					Employee employee = null;
					for (int i = 0; i < userCodeArray.length(); i++) {
						JSONObject userObject = userCodeArray.getJSONObject(i);
						String userCode = userObject.getString("usercode");
						employee = OrganizationDAO.getInstance().getEmployee(userCode);
						// An id of 0 is taken as an unknown user; that entry is skipped and does
						// not count as sent.
						if (employee.getUserid() != 0) {

							hasSend = true;
							sendTextMessage(employee.getUserid() + "", ConstantModel.Chattype.CHAT_SINGLE,
									userObject.getJSONObject("message").toString(), 0, 0);
							LogUtil.e("pjz", "发送龙币消息给" +userCode);
							Thread.sleep(100);
						}
					}
					Thread.sleep(500);
					// With exactly one entry, employee still refers to it, so its id goes into the
					// reply.
					if(userCodeArray.length() == 1){
						JSONObject backObj = new JSONObject();
						backObj.put("chatId",employee.getUserid());
						backObj.put("chatType",ConstantModel.Chattype.CHAT_SINGLE);
						backObj.put("finishLast",1);
						if(hasSend) {
							function.onCallBack(backObj.toString());
						}else{
							Toast.makeText(getContext(),"无效用户",Toast.LENGTH_SHORT).show();
						}
					}else{
						if(hasSend) {
							ECloudApp.i().activityList.remove(1).finish();
						}else{
							Toast.makeText(getContext(),"无效用户",Toast.LENGTH_SHORT).show();
						}
						finishBrowser();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// Data holds usercodes (an array of strings) and content (an object). Content is sent to
		// every code without the zero-id check used for LongCoin. One recipient gets the chat
		// reply with finishLast 1; otherwise the page receives "-1".
		webView.registerHandler("sendBirthdayCard", new BridgeHandler() {

			@Override
			public void handler(String data, CallBackFunction function) {
				try {
					JSONObject jsonObject = new JSONObject(data);
					JSONArray userCodeArray = jsonObject.getJSONArray("usercodes");
					JSONObject content = jsonObject.getJSONObject("content");
					Employee employee = null;
					for (int i = 0; i < userCodeArray.length(); i++) {
						String userCode = userCodeArray.getString(i);
						employee = OrganizationDAO.getInstance().getEmployee(userCode);
						sendTextMessage(employee.getUserid() + "", ConstantModel.Chattype.CHAT_SINGLE, content.toString(),
								0, 0);
						LogUtil.e("pjz", "发送贺卡消息给" +userCode);
					}
					if (userCodeArray.length() == 1) {
						JSONObject backObj = new JSONObject();
						backObj.put("chatId", employee.getUserid());
						backObj.put("chatType", ConstantModel.Chattype.CHAT_SINGLE);
						backObj.put("finishLast", 1);
						function.onCallBack(backObj.toString());
						LogUtil.e("pjz", "发送贺卡消息给,回调参数:" + backObj.toString());
					}else{
						function.onCallBack("-1");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// Passes the data object to DocumentForwardActivity as shareContent. messageFrom must be
		// present or the request is dropped, though its value is unused.
		webView.registerHandler("shareToOther", new BridgeHandler() {

			@Override
			public void handler(String data, CallBackFunction function) {
				try {
					JSONObject jsonObject = new JSONObject(data);
					JSONObject data1 = jsonObject.getJSONObject("data");
					String messageFrom = jsonObject.getString("messageFrom");
					Intent intent = new Intent(getActivity(), DocumentForwardActivity.class);
					intent.putExtra("shareContent", data1.toString());
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// Opens the url field with a VIEW intent through the flag overload of startActivity. If
		// reading the JSON fails, the preset value of openAppUrl is opened instead.
		webView.registerHandler("toWeiXinPay", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				String openAppUrl = "https://wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb?prepay_id=wx20170802165827f8b164bf9a0457592253&package=1224296311";
				try {
					openAppUrl = new JSONObject(data).getString("url");
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					Uri content_url = Uri.parse(openAppUrl);
					intent.setData(content_url);
					startActivity(intent, false);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getContext(), "json解析出错", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					Uri content_url = Uri.parse(openAppUrl);
					intent.setData(content_url);
					startActivity(intent, false);
				}
			}
		});

		//打开第三方app
		webView.registerHandler("openOtherApp", new BridgeHandler() {

			@Override
			public void handler(String data, CallBackFunction function) {
				// Three launch routes, tried in order. First, an explicit component when both
				// packageName and launcherActivityName are given; a request for this app's own
				// package is ignored. Next, schemerUri as data, with launcherActivityName as the
				// intent action when present. Last, openUrl as a VIEW intent. launcherActivityName
				// is read with getString, so it must be present even if empty. On any exception,
				// openUrl is tried once more as a VIEW intent.
				String openAppUrl = null;
				try {
					JSONObject jsonObject = new JSONObject(data);
					openAppUrl = jsonObject.optString("openUrl");
					String schemerUri = jsonObject.optString("schemerUri");
					String packageName = jsonObject.optString("packageName");
					String launcherActivityName = jsonObject.getString("launcherActivityName");
					if(!TextUtils.isEmpty(launcherActivityName) && !TextUtils.isEmpty(packageName)) {
						if (packageName.equals(context.getPackageName())) {
							return;
						}
						ComponentName component = new
								ComponentName(packageName, launcherActivityName);
						Intent intent = new Intent();
						intent.setComponent(component);
						startActivity(intent, false);
					}else if(!TextUtils.isEmpty(schemerUri)){
						Uri uri = Uri.parse(schemerUri);
						Intent intent = new Intent();
						if(!TextUtils.isEmpty(launcherActivityName)){
							intent = new Intent(launcherActivityName);
						}
						intent.setData(uri);
						startActivity(intent, false);
					}else{
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						Uri content_url = Uri.parse(openAppUrl);
						intent.setData(content_url);
						startActivity(intent, false);
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (openAppUrl != null) {
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						Uri content_url = Uri.parse(openAppUrl);
						intent.setData(content_url);
						startActivity(intent, false);
					}
				}
			}
		});

		//打开易点
		webView.registerHandler("openEClick", new BridgeHandler() {

			@Override
			public void handler(String data, CallBackFunction function) {
				// Starts a fixed activity in another package, passing a flag, a company id and
				// code from resources, and the login name. When that activity cannot be started, a
				// fixed web page opens in a new BrowserActivity.
				try {
					String packageName = "com.yl.travel.eclick.cn";
					String activity = "com.travel.LoginActivity";
					ComponentName component = new ComponentName(packageName, activity);
					Intent intent = new Intent();
					intent.setComponent(component);
					intent.putExtra("flag", 1001);
					intent.putExtra("companyID", getActivity().getString(R.string.e_click_company_id));
					intent.putExtra("companyCode", getActivity().getString(R.string.e_click_company_code));
					intent.putExtra("clientId", ECloudApp.i().getLoginInfo().getLoginName());
					startActivity(intent, false);
				} catch (Exception e) {
					String url = "http://app.qq.com/#id=detail&appid=APP_ID";
					Intent intent = new Intent(context, BrowserActivity.class);
					intent.putExtra("url", url);
					intent.putExtra(BrowserActivity.IS_SHOWHEAD, "1");
					startActivity(intent);
				}
			}
		});

		//获取是否网络连接或者正在登陆中
        webView.registerHandler("isLogin", new BridgeHandler() {

			@Override
			public void handler(String data, CallBackFunction function) {
				// Answers "1" only when the network is up, the app is connected and not waiting
				// for login; otherwise it answers "0".
				String isLogin = "1";
				if (!NetworkUtil.isNetworkAvaliable(context)) {
					isLogin = "0";
				} else if(!ECloudApp.i().isConnect()||ECloudApp.i().isLoginAndWait) {
					isLogin = "0";
				}
				function.onCallBack(isLogin);
			}
		});

		// Opens ChatActivity for chatId and chatType. finishLast 1 first finishes the activity at
		// index 1 of the app's activity list; any other value adds CLEAR_TOP instead. The browser
		// is closed either way.
		webView.registerHandler("backToChat", new BridgeHandler() {

			@Override
			public void handler(String data, CallBackFunction function) {
				try {
					JSONObject jsonObject = new JSONObject(data);
					Intent intent = new Intent(getContext(), ChatActivity.class);
					intent.putExtra("chatid", jsonObject.getString("chatId"));
					intent.putExtra("chattype", jsonObject.getInt("chatType"));
					int finishLast = jsonObject.optInt("finishLast", -1);
					if (finishLast == 1) {
						ECloudApp.i().activityList.remove(1).finish();
					}else{
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					}
					startActivity(intent);
					finishBrowser();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		// Answers with a JSON array of the member ids stored for chatId.
		webView.registerHandler("getChatMember", new BridgeHandler() {

			@Override
			public void handler(String data, CallBackFunction function) {
				try {
					JSONObject jsonObject = new JSONObject(data);
					String[] memberId = ChatDAO.getInstance().loadChatMemberId(jsonObject.getString("chatId"));
					JSONArray jsonArray = new JSONArray();
					for (String  i : memberId){
						jsonArray.put(i);
					}
					function.onCallBack(jsonArray.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		// Sends content to chatId with chatType only when online and logged in. Offline shows a
		// no-network dialog and a lost connection shows a disconnection dialog. The page gets no
		// reply in any case.
		webView.registerHandler("sendMessageToChat", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				if (!NetworkUtil.isNetworkAvaliable(context)) {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle(context.getResources().getString(R.string.hint));
					builder.setMessage(context.getResources().getString(
							R.string.no_network_notify_title));
					builder.setNegativeButton(
							context.getResources().getString(R.string.ok), null);
					builder.show();

				} else if(ECloudApp.i().isConnect() && !ECloudApp.i().isLoginAndWait){
					try {
						JSONObject jsonObject  = new JSONObject(data);
						sendTextMessage(jsonObject.getString("chatId"),jsonObject.getInt("chatType"),jsonObject.getString("content"),0,0);
					}catch (Exception e){
						e.printStackTrace();
					}
				}else {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle(context.getResources().getString(R.string.hint));
					builder.setMessage(context.getResources().getString(
							R.string.disconnection_notify_title));
					builder.setNegativeButton(
							context.getResources().getString(R.string.ok), null);
					builder.show();
				}
			}
		});

		// Reuses initTitleBar by wrapping the LONGFOR_NAV value in a dummy URL's query, where
		// getQueryParams finds and decodes it. The value is inserted raw, so one containing "&",
		// "?" or "=" is cut at that character.
		webView.registerHandler("resetTitleBar", new BridgeHandler(){

			@Override
			public void handler(String data, CallBackFunction function) {
				try {
					String otherUrl=new JSONObject(data).getString("LONGFOR_NAV");
					otherUrl="http://www.baidu.com?LONGFOR_NAV="+otherUrl;
					OaBrowserFragment.this.initTitleBar(otherUrl);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		// Stores method and para on the app object and closes the browser. onResume of the browser
		// fragment that returns to view calls method('para') on its page and clears both.
		webView.registerHandler("back2historyanddo", new BridgeHandler() {

			@Override
			public void handler(String data, CallBackFunction function) {
				try {
					JSONObject jsonObject = new JSONObject(data);
					ECloudApp.i().methodName = jsonObject.getString("method");
					ECloudApp.i().methodPara = jsonObject.getString("para");
					ECloudApp.i().isBack=true;
					OaBrowserFragment.this.back();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		// isBack tells the fragment that resumes next that a browser above it was closed.
		webView.registerHandler("back2history", new BridgeHandler() {

			@Override
			public void handler(String data, CallBackFunction function) {
				ECloudApp.i().isBack=true;
				OaBrowserFragment.this.back();
			}
		});
		
		// isReloadWebView also makes the resumed fragment reload its page once.
		webView.registerHandler("back2historyandrefresh", new BridgeHandler() {

			@Override
			public void handler(String data, CallBackFunction function) {
				ECloudApp.i().isBack=true;
				ECloudApp.i().isReloadWebView=true;
				OaBrowserFragment.this.back();
			}
		});
		
		webView.registerHandler("back2home", new BridgeHandler() {

			@Override
			public void handler(String data, CallBackFunction function) {
				Intent intent = new Intent(getActivity(), MainFragmentActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
				startActivity(intent);
			}
		});

		// Opens DeptSelectActivity with select_group_type as isOne. The choice comes back with
		// request code 114 and goes to the page's selectGroupHandler.
		webView.registerHandler("selectGroup", new BridgeHandler() {

			@Override
			public void handler(String data, CallBackFunction function) {
				try {
					int isOne = new JSONObject(data).getInt("select_group_type");
					Intent intent = new Intent(context.getApplicationContext(), DeptSelectActivity.class);
					intent.putExtra("chattype", -1);
					intent.putExtra("origin", 3);
					intent.putExtra("value", "");
					intent.putExtra("isOne", isOne);
					startActivityForResult(intent, 114);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		// Starts speech recognition once RECORD_AUDIO is granted. The helper gets the bridge
		// callback and web view so it can return its text itself.
		webView.registerHandler("getRecogniseTextResult", new BridgeHandler() {

			@Override
			public void handler(String data, CallBackFunction function) {
				PermissionsUtil.TipInfo tip = new PermissionsUtil.TipInfo("注意:",
						"我就是想操作你的存储卡", "拒绝", "打开权限");
				if(PermissionsUtil.allPermissionGranted(getContext(), Manifest.permission.RECORD_AUDIO)){
					H5SpeechToTextHelper speechToTextHelper = new H5SpeechToTextHelper();
					speechToTextHelper.initRecognizer(getContext(), function, webView);
					speechToTextHelper.startSpeech();
				}else{
					PermissionsUtil.requestPermission(getActivity(), new PermissionListener() {
						@Override
						public void permissionGranted(@NonNull String[] permissions) {
							H5SpeechToTextHelper speechToTextHelper = new H5SpeechToTextHelper();
							speechToTextHelper.initRecognizer(getContext(), function, webView);
							speechToTextHelper.startSpeech();
						}

						@Override
						public void permissionDenied(@NonNull String[] permissions) {
							Toast.makeText(getContext(), R.string.permission_recode_audio_hint, Toast.LENGTH_SHORT).show();
						}
					}, new String[]{Manifest.permission.RECORD_AUDIO}, false, tip);
				}
			}
		});

		// Reads the state stored for app_id in preferences named by the packagename string,
		// defaulting to "1", and answers with JsonUtil's result wrapper.
		webView.registerHandler("getAppNotificationState", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    String app_id = new JSONObject(data).getString("app_id");
                    SharedPreferences sp = context.getSharedPreferences(
                            getResources().getString(R.string.packagename),
                            Context.MODE_PRIVATE);
                    String state = sp.getString(app_id, "1");
                    String result = JsonUtil.getH5Result("state", state);
                    function.onCallBack(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

		// Stores state under app_id with a synchronous commit before answering.
		webView.registerHandler("setAppNotificationState", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject object = new JSONObject(data);
                    String app_id = object.getString("app_id");
                    String state = object.getString("state");
                    SharedPreferences sp = context.getSharedPreferences(
                            getResources().getString(R.string.packagename),
                            Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = sp.edit();
                    edit.putString(app_id, state);
                    edit.commit();
                    String result = JsonUtil.getH5Result("result", "");
                    function.onCallBack(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

		// Opens QrMainActivity once CAMERA is granted, with this class's simple name as channel
		// and the page data as channelData. handlerScanResult later takes a scan result together
		// with that data.
		webView.registerHandler("scanQRCode", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				Log.i("OaBrowserFragment", "handler = submitFromWeb, data from web = " + data);

				try {
					PermissionsUtil.TipInfo tip = new PermissionsUtil.TipInfo("注意:", "我就是想操作你的存储卡", "拒绝", "打开权限");
					if(PermissionsUtil.allPermissionGranted(getContext(), Manifest.permission.CAMERA)){
						Intent intent = new Intent(getContext(), QrMainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("channel", OaBrowserFragment.class.getSimpleName());
						intent.putExtra("channelData", data);
						startActivity(intent);
					}else{
						PermissionsUtil.requestPermission(getActivity(), new PermissionListener() {
							@Override
							public void permissionGranted(@NonNull String[] permissions) {
								Intent intent = new Intent(getContext(), QrMainActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.putExtra("channel", OaBrowserFragment.class.getSimpleName());
								intent.putExtra("channelData", data);
								startActivity(intent);
							}

							@Override
							public void permissionDenied(@NonNull String[] permissions) {
								Toast.makeText(getContext(), R.string.permission_camera_hint, Toast.LENGTH_SHORT).show();
							}
						}, new String[]{Manifest.permission.CAMERA}, false, tip);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// No fresh fix is requested: the latest localResult, null before the first fix, is sent to
		// the page's currentLocationHandler as a separate call. The original callback is never
		// answered.
		webView.registerHandler("currentLocation", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				PermissionsUtil.TipInfo tip = new PermissionsUtil.TipInfo("注意:",
						"我就是想操作你的存储卡", "拒绝", "打开权限");
				if(PermissionsUtil.allPermissionGranted(getContext(), Manifest.permission.ACCESS_FINE_LOCATION,
						Manifest.permission.ACCESS_COARSE_LOCATION)){
					webView.callHandler("currentLocationHandler", localResult, new CallBackFunction() {
						@Override
						public void onCallBack(String data) {
						}
					});
				}else{
					PermissionsUtil.requestPermission(getActivity(), new PermissionListener() {
						@Override
						public void permissionGranted(@NonNull String[] permissions) {
							webView.callHandler("currentLocationHandler", localResult, new CallBackFunction() {
								@Override
								public void onCallBack(String data) {
								}
							});
						}

						@Override
						public void permissionDenied(@NonNull String[] permissions) {
							Toast.makeText(getContext(), R.string.permission_access_fine_location_hint, Toast.LENGTH_SHORT).show();
						}
					}, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
							Manifest.permission.ACCESS_COARSE_LOCATION}, false, tip);
				}
			}
		});

		// select_contacts_type 1 becomes isOne 0 and 0 becomes isOne 1; other values leave isOne
		// unset. isSelectSelf defaults to 1, and the result returns under request code 110.
		webView.registerHandler("selectContacts", new BridgeHandler() {

			@Override
			public void handler(String data, CallBackFunction function) {
				Intent intent = new Intent(context.getApplicationContext(), ContactSelectActivity.class);
				intent.putExtra("chattype", -1);
				intent.putExtra("origin", 3);
				intent.putExtra("value", "");
				try {
					JSONObject object = new JSONObject(data);
					int result = object.getInt("select_contacts_type");
					int self = object.optInt("isSelectSelf",1);
					intent.putExtra("isSelectSelf",self);
					if (result == 1) {
						intent.putExtra("isOne", 0);
					}else if(result == 0){
						intent.putExtra("isOne", 1);
					}
					startActivityForResult(intent, 110);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		// Direction 0 calls h_showActivity and hides the navigation bar, direction 1 calls
		// s_showActivity, and other values do nothing.
		webView.registerHandler("changeDirection", new BridgeHandler() {

			@Override
			public void handler(String data, CallBackFunction function) {
				try {
					int direction = new JSONObject(data).getInt("direction");
					if (direction == 0) {
						browerEvent.h_showActivity();
						relat_brower.setVisibility(View.GONE);

					} else if (direction == 1) {
						browerEvent.s_showActivity();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		// Video capture with a size limit of 750 * 1024 = 768000 bytes; the result returns under
		// request code 111.
		webView.registerHandler("startVideo", new BridgeHandler() {

			@Override
			public void handler(String data, CallBackFunction function) {
				PermissionsUtil.TipInfo tip = new PermissionsUtil.TipInfo("注意:",
						"我就是想操作你的存储卡", "拒绝", "打开权限");
				if(PermissionsUtil.allPermissionGranted(getContext(), Manifest.permission.CAMERA)){
					Intent intent = new Intent(
							MediaStore.ACTION_VIDEO_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 750 * 1024);

					// 录像时长上限45秒
					intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 45);

					startActivityForResult(intent, 111);
				}else{
					PermissionsUtil.requestPermission(getActivity(), new PermissionListener() {
						@Override
						public void permissionGranted(@NonNull String[] permissions) {
							Intent intent = new Intent(
									MediaStore.ACTION_VIDEO_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 750 * 1024);

							// 录像时长上限45秒
							intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 45);

							startActivityForResult(intent, 111);
						}

						@Override
						public void permissionDenied(@NonNull String[] permissions) {
							Toast.makeText(getContext(), R.string.permission_camera_hint, Toast.LENGTH_SHORT).show();
						}
					}, new String[]{Manifest.permission.CAMERA}, false, tip);
				}
			}
		});

		webView.registerHandler("playVideo", new BridgeHandler() {

			@Override
			public void handler(String data, CallBackFunction function) {
				Toast.makeText(getActivity(), "播放", Toast.LENGTH_LONG).show();

			}
		});

		// Recording goes to the H5 folder on external storage once RECORD_AUDIO is granted.
		// stopRecord, playVoice and stopVoice act on the same recorder.
		webView.registerHandler("startRecord", new BridgeHandler() {

			@Override
			public void handler(String data, CallBackFunction function) {
				PermissionsUtil.TipInfo tip = new PermissionsUtil.TipInfo("注意:", "我就是想操作你的存储卡", "拒绝", "打开权限");
					if(PermissionsUtil.allPermissionGranted(getContext(), Manifest.permission.RECORD_AUDIO)){
						soundRecording.startSoundRecording();
					}else{
						PermissionsUtil.requestPermission(getActivity(), new PermissionListener() {
							@Override
							public void permissionGranted(@NonNull String[] permissions) {
								soundRecording.startSoundRecording();
							}

							@Override
							public void permissionDenied(@NonNull String[] permissions) {
								Toast.makeText(getContext(), R.string.permission_recode_audio_hint, Toast.LENGTH_SHORT).show();
							}
						}, new String[]{Manifest.permission.RECORD_AUDIO}, false, tip);
					}
			}
		});

		webView.registerHandler("stopRecord", new BridgeHandler() {

			@Override
			public void handler(String data, CallBackFunction function) {
				soundRecording.stopSoundRecording();
			}
		});

		webView.registerHandler("playVoice", new BridgeHandler() {

			@Override
			public void handler(String data, CallBackFunction function) {
				soundRecording.startPlayVoice();
			}
		});

		webView.registerHandler("stopVoice", new BridgeHandler() {

			@Override
			public void handler(String data, CallBackFunction function) {
				soundRecording.stopPlayVoice();
			}
		});

		// Resets the batch counter and token lists, then uploads the last recording as type 2.
		// h5filePath now holds one entry, so under either IMGSUPLOAD value the first success posts
		// 1002 to titleNotic, which sends uploadImageHandler. The token lands in h5token for
		// downloadVoice.
		webView.registerHandler("uploadVoice", new BridgeHandler() {

			@Override
			public void handler(String data, CallBackFunction function) {
				NUM = 0;
				imgDownloadHttp.clear();
				h5filePath.clear();
				h5token.clear();
				h5filePath.put("voice", soundRecording.getSoundRecordingPath());
				Uploader uploader = new Uploader(2,
						h5filePath.get("voice"));
				uploader.upload();
				
				
			}
		});

		// Downloads the first token in h5token to the recording path as type 2; with no token only
		// the downloader is started. Status codes: 1004 while running, 1005 on completion, 1006 on
		// failure, and 1003 clears the line a second later.
		webView.registerHandler("downloadVoice", new BridgeHandler() {

			@Override
			public void handler(String data, CallBackFunction function) {
				h5download = new H5FileDownload(context, ECloudApp.i()
						.getLoginInfo(), soundRecording
						.getSoundRecordingPath(), 2, ECloudApp.i()
						.getLoginInfo().getUserid(), h5token);
				h5download
						.setDownloadListener(new H5FileDownload.ContentDownloadListener() {

			@Override
			public void onTransferred(int num, String chatContent) {

				titleNotic.sendEmptyMessageDelayed(1004, 0);
			}

			@Override
			public void onError(String chatContent) {
				titleNotic.sendEmptyMessageDelayed(1006, 0);
				titleNotic.sendEmptyMessageDelayed(1003, 1000);
			}

			@Override
			public void onComplete(String chatContent) {
				titleNotic.sendEmptyMessageDelayed(1005, 0);
				titleNotic.sendEmptyMessageDelayed(1003, 1000);
			}
		});
				h5download.startDownload();
				if(h5token.size()>0){
					h5download.addDownload(h5token.get(0));
				}
				
			}
		});

		webView.registerHandler("takepic", new BridgeHandler() {

			@Override
			public void handler(String data, CallBackFunction function) {
				
				takPic();
			}
		});

		// chooseImageType 0 opens the camera, 1 the album, and 2 a list whose first item is the
		// album and second the camera. The chosen paths reach the page later through
		// chooseImageHandler, from onActivityResult.
		webView.registerHandler("chooseImage", new BridgeHandler() {

			@Override
			public void handler(String data, CallBackFunction function) {
				
				try {
					int result = new JSONObject(data)
							.getInt("chooseImageType");
					if(result == choose_image_type_camera){
						takPic();
					}else if(result == choose_image_type_album){
						albumSelection();
					}else if(result == choose_image_type_both){
						AlertDialog.Builder builder = new AlertDialog.Builder(
								getActivity());
						builder.setItems(album_select,
								new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialogInterface,
											int which) {
										switch (which) {
										case 0:
											albumSelection();
											break;
										case 1:
											takPic();
											break;

										default:
											break;
										}
										dialogInterface.dismiss();
									}
								});
						builder.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		// Previews the images chosen locally in imgPath. It requires mounted storage and
		// FileHelper.getSDFreeSize() of at least 2.
		webView.registerHandler("previewpic", new BridgeHandler() {

			@Override
			public void handler(String data, CallBackFunction function) {
				ECloudApp app = ECloudApp.i();
				if (!FileHelper.isSDCardMounted()) {
					Toast.makeText(context, "SD卡未准备", Toast.LENGTH_SHORT).show();
				} else {
					if (FileHelper.getSDFreeSize() < 2) {
						Toast.makeText(context, "SD卡空间不足", Toast.LENGTH_SHORT).show();
					} else {

						if(imgPath.size() == 0){
							Toast.makeText(context, "您还未选择图片，无法预览", Toast.LENGTH_SHORT).show();
						}else{
							Intent imageIntent = new Intent(getActivity(),
							H5ImageViewActivity.class);
							imageIntent.putStringArrayListExtra(
									H5ImageViewActivity.H5IMGTAG, imgPath);
							startActivity(imageIntent);
						}
				}
				}
			}
		});
		
		// urls is parsed as a JSON array only when longer than 10 characters. For example
		// ["a","b"] is 9 characters, so the list falls back to just current. current and urls are
		// both required.
		webView.registerHandler("previewImage", new BridgeHandler() {

			@Override
			public void handler(String data, CallBackFunction function) {
				
			try {
				JSONObject obj=new JSONObject(data);
				String url=obj.getString("current");
				String urls=obj.getString("urls");
				httpImgUrl.clear();
				if(urls!=null&&urls.length()>10){
					JSONArray jarray=new JSONArray(urls);
					for (int i = 0; i <jarray.length(); i++) 
					{
						httpImgUrl.add(jarray.getString(i));
					}
				}else{
					httpImgUrl.add(url);
				}
				Intent imageIntent = new Intent(getActivity(),
						H5ImageViewActivity.class);
				imageIntent.putStringArrayListExtra(
						H5ImageViewActivity.H5IMGTAG, httpImgUrl);
				imageIntent.putExtra(H5ImageViewActivity.TAGCURRENT, url);
				startActivity(imageIntent);

				
			} catch (Exception e) {
				e.printStackTrace();
			}
				
			}
		});

		// Uploads the files chosen earlier. With several, keys img0 to imgN-1 are uploaded and
		// IMGSUPLOAD makes onSuccess wait until NUM reaches their count; three images send
		// uploadImageHandler once, after the third success. With one, key img is uploaded. With
		// none, the path is null, the upload is skipped and the page gets no answer.
		webView.registerHandler("uploadImage", new BridgeHandler() {

			@Override
			public void handler(String data, CallBackFunction function) {
				if (!NetworkUtil.isNetworkAvaliable(context)) {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle(context.getResources().getString(R.string.hint));
					builder.setMessage(context.getResources().getString(
							R.string.no_network_notify_title));
					builder.setNegativeButton(
							context.getResources().getString(R.string.ok), null);
					builder.show();

				} else if (ECloudApp.i().isConnect() && !ECloudApp.i().isLoginAndWait){
					
					NUM = 0;
					imgDownloadHttp.clear();
					h5token.clear();
					LogUtil.e("pjz", "选择了  " + h5filePath.size() + " 张图片");
					if (h5filePath.size()>1) {
						for (int i = 0; i < h5filePath.size(); i++) {
							IMGSUPLOAD = true;
							Uploader uploader = new Uploader(1,
									h5filePath.get("img"+i));
							uploader.upload();
						}
					}else{
						IMGSUPLOAD = false;
						Uploader uploader = new Uploader(1,
								h5filePath.get("img"));
						uploader.upload();
					}
				}else{
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle(context.getResources().getString(R.string.hint));
					builder.setMessage(context.getResources().getString(
							R.string.disconnection_notify_title));
					builder.setNegativeButton(
							context.getResources().getString(R.string.ok), null);
					builder.show();
				}
			}
		});
		
		// For several images, each token is queued after a 1007 message that shows its 1-based
		// number; for one, the first token is queued with the 1004 notice. Completion shows 1005
		// after two seconds and clears the line after three.
		webView.registerHandler("downloadImage", new BridgeHandler() {

			@Override
			public void handler(String data, CallBackFunction function) {
				h5download = new H5FileDownload(context, ECloudApp.i()
						.getLoginInfo(), soundRecording
						.getSoundRecordingPath(), 1, ECloudApp.i()
						.getLoginInfo().getUserid(), h5token);
				h5download
						.setDownloadListener(new H5FileDownload.ContentDownloadListener() {

			@Override
			public void onTransferred(int num, String chatContent) {
			}

			@Override
			public void onError(String chatContent) {
				titleNotic.sendEmptyMessageDelayed(1006, 0);
				titleNotic.sendEmptyMessageDelayed(1003, 1000);
			}

			@Override
			public void onComplete(String chatContent) {
				titleNotic.sendEmptyMessageDelayed(1005, 2000);
				titleNotic.sendEmptyMessageDelayed(1003, 3000);
			}
		});
				h5download.startDownload();
				if(h5filePath.size()>1){
					for (int i = 0; i < h5token.size(); i++) {
						Message message=new Message();
						message.what=1007;
						message.arg1=i+1;
						titleNotic.sendMessageDelayed(message, 0);
						h5download.addDownload(h5token.get(i));
					}
				}else{
					if(h5token.size()>0){
						titleNotic.sendEmptyMessageDelayed(1004, 0);
						h5download.addDownload(h5token.get(0));
					}
				}
				
			}
		});
		
		// Opens the contact card for usercode only when OrganizationDAO has a short profile for
		// it; otherwise nothing happens.
		webView.registerHandler("getUserInfo", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    String result = new JSONObject(data).getString("usercode");
                    if(OrganizationDAO.getInstance().getUserShortInfo(result) != null) {
                        int user_id = OrganizationDAO.getInstance().getUserId(result);
                        Intent intent = new Intent(getActivity(), ContactViewActivity.class);
                        intent.putExtra("userid", user_id);
                        startActivity(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

		// Gson maps data to LiveParameterBean; json.code "0" starts publishing. A different code
		// shows a prompt toast, and empty data shows a server error toast.
		webView.registerHandler("joinLive", new BridgeHandler() {

			@Override
			public void handler(String data, CallBackFunction function) {
				GenseeLog.e("joinLive=====" + data);

				if (!TextUtils.isEmpty(data)) {
					Gson gson = new Gson();
					LiveParameterBean bean = gson.fromJson(data, LiveParameterBean.class);
					if (bean.json.code.equals("0")) {
						setLiveParams(LIVEJOIN, bean);
					} else {
						NotifyUtil.getInstance(getContext()).showToast("请输入活动标题");
					}
				} else {
					NotifyUtil.getInstance(getContext()).showToast("服务器异常");
				}
			}
		});

		webView.registerHandler("watchLive", new BridgeHandler() {

			@Override
			public void handler(String data, CallBackFunction function) {
				GenseeLog.e("watchLive=====" + data);

				if (!TextUtils.isEmpty(data)) {
					Gson gson = new Gson();
					LiveParameterBean bean = gson.fromJson(data, LiveParameterBean.class);
					if (bean.json.code.equals("0")) {
						setLiveParams(LIVEWATCH, bean);
					} else {
						NotifyUtil.getInstance(getContext()).showToast("服务器异常");
					}
				} else {
					NotifyUtil.getInstance(getContext()).showToast("服务器异常");
				}
			}
		});
		
		webView.registerHandler("reloadPageDo", new BridgeHandler() {

			@Override
			public void handler(String data, CallBackFunction function) {
				webView.reload();
			}
		});
	}

	private void setLiveParams(final int type, LiveParameterBean bean) {
		InitParam mInitParam = new InitParam();
		String[] strings = bean.json.attendeeAShortJoinUrl.split("/");
		String domain = strings[2];
		mInitParam.setDomain(domain);
		mInitParam.setNumber(bean.json.number);
		mInitParam.setLoginAccount("");
		mInitParam.setLoginPwd("");
		mInitParam.setNickName(ECloudApp.i().getLoginInfo().getLoginName());
		if (type == LIVEJOIN) {
			mInitParam.setJoinPwd(bean.json.organizerToken);
		} else if (type == LIVEWATCH) {
			mInitParam.setJoinPwd(bean.json.attendeeToken);

		}
		mInitParam.setK("");
		ServiceType serviceType = ServiceType.WEBCAST;
		mInitParam.setServiceType(serviceType);
		WatchConfig.getInstance().setInitParam(mInitParam);
		ChatResource.initChatResource(getContext());

		switch (type) {
			case LIVEJOIN:
				GSFastConfig config = new GSFastConfig();
				config.setPublish(true);
				config.setPublishScreenMode(1);
				config.setHardEncode(true);
				config.setPubQuality(0);
				ResManager.getIns().init(getContext());
				RTLive.getIns().startLive(getContext(), config, mInitParam);
				this.back();
				break;

			case LIVEWATCH:
				startActivity(new Intent(getContext(), WatchActivity.class));
				break;
			default:
				break;
		}
	}

	/**
	 * Builds an outgoing text, saves it through ChatDAO and, when model.getId() is positive after
	 * saving, passes it to the service for sending. Server time is scaled to milliseconds and
	 * advanced by the elapsed time since it was recorded: server time 1000 with 2500 ms elapsed
	 * gives 1002500 ms, stored as chattime 1002.
	 */
	public void sendTextMessage(String chatId,int chattype,String message,int msgType,int receipt){
		ChatContentModel model = new ChatContentModel();
		ECloudApp app = ECloudApp.i();
		long _chattime  = app.getServerCurrentTime() * 1000 +
				(SystemClock.elapsedRealtime() - app.getElapsedRealtime());
		model.setChatid(chatId);
		model.setSelfid(userid);
		model.setContenttype(0);
		model.setReadflag(1);
		model.setUsername(app.getLoginInfo().getUsername());
		model.setChattime((int) (_chattime / 1000));
		model.setUserid(userid);
		model.setSendflag(1);
		model.setFromToFlag(2);
		model.setContent(message);
		model.setMsgType(msgType);
		model.setReceipt(receipt);
		model.setMsgid(getMessageId((int) (_chattime / 1000)));

		ChatDAO.getInstance().saveChatContent(chattype,model,false);

		// iCommunicationService is set only in onServiceConnected, so sending requires the binding
		// made in onCreateView to be connected.
		if (model.getId() > 0) {
			try {
				iCommunicationService.sendMessageWithReceipt(model.getId(),chatId, model.getMsgid(), 0, model.getContent(), model.getChattime(),
						chattype,model.getMsgType(), model.getReceipt(),0,model.getSrcMsgid());
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/*
	 * 生成消息msgid：高32位为登陆类型2位 + userid 30位，低32位为时间*10 + 序号
	 */
	private static int msgseq = 0;
	private int TermType = 1;

	/**
	 * The high word is TermType in its top two bits ORed with the low 30 bits of userid. The low
	 * word is (chattime - 1375100000) * 10 plus a digit from the static counter, which cycles 1 to
	 * 9 then 0 across all instances. Example: TermType 1, userid 5, chattime 1375100003 and digit
	 * 4 give 0x40000005 and 34, so 0x4000000500000022.
	 */
	private long getMessageId(int chattime) {
		long messageid = 0;
		TermType &= 0x03;
		int tmp = TermType << 30;

		int tuserid =  userid & 0x3FFFFFFF;
		int seq = (++msgseq) % 10;
		messageid = (messageid | tuserid | tmp);
		// Masking with 0xFFFFFFFFL keeps the low word unsigned, so a negative value cannot
		// sign-extend into the high word.
		int uTime = (chattime - 1375100000)*10  + seq;
		messageid = (messageid << 32) | (uTime & 0xFFFFFFFFL);
		return messageid;
	}

	/**
	 * Requests CAMERA if missing and then continues in toTakePic; a denial only shows a toast.
	 */
	private void takPic(){
		PermissionsUtil.TipInfo tip = new PermissionsUtil.TipInfo("注意:",
				"我就是想操作你的存储卡", "拒绝", "打开权限");
		if(PermissionsUtil.allPermissionGranted(getContext(), Manifest.permission.CAMERA)){
			toTakePic();
		}else{
			PermissionsUtil.requestPermission(getActivity(), new PermissionListener() {
				@Override
				public void permissionGranted(@NonNull String[] permissions) {
					toTakePic();
				}

				@Override
				public void permissionDenied(@NonNull String[] permissions) {
					Toast.makeText(getContext(), R.string.permission_camera_hint, Toast.LENGTH_SHORT).show();
				}
			}, new String[]{Manifest.permission.CAMERA}, false, tip);
		}
	}

	/**
	 * Every capture writes the same mypicture.jpg under the user's h5takPic/images folder,
	 * replacing the previous one. The TAKE_PICTURE result rebuilds this exact path.
	 */
	private void toTakePic(){
		ECloudApp app = ECloudApp.i();
		if (!FileHelper.isSDCardMounted()) {
			Toast.makeText(context, "SD卡未准备", Toast.LENGTH_SHORT).show();
		} else {
			if (FileHelper.getSDFreeSize() < 2) {
				Toast.makeText(context, "SD卡空间不足", Toast.LENGTH_SHORT).show();
			} else {
				String imageFilePath = FileHelper.ecloud_root + "/"
						+ app.getLoginInfo().getUsercode() + "/" + "h5takPic"
						+ "/" + "images" + "/"
						+ "/mypicture.jpg";
				File file = new File(FileHelper.ecloud_root
						+ "/"
						+ app.getLoginInfo().getUsercode() + "/"
						+ "h5takPic" + "/"
						+ "images" + "/");
				if (!file.exists()) {
					file.mkdirs();
				}
				File imageFile = new File(imageFilePath);
				Uri iamgeFileUri = Uri.fromFile(imageFile);
				Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				i.putExtra(MediaStore.EXTRA_OUTPUT, iamgeFileUri);
				startActivityForResult(i, TAKE_PICTURE);

			}

		}
	}
	
	/**
	 * Opens the image picker with arguments 9, false and 2; case 2 of onActivityResult reads the
	 * ImageItem list it returns.
	 */
	private void albumSelection(){
		if (!FileHelper.isSDCardMounted()) {
			Toast.makeText(context, "SD卡未准备", Toast.LENGTH_SHORT).show();
		} else {
			if (FileHelper.getSDFreeSize() < 2) {
				Toast.makeText(context, "SD卡空间不足", Toast.LENGTH_SHORT).show();
			} else {
				ImagePickerConfig.getInstall().imagePickerConfig(getActivity(),9,false,2);
			}

		}
	}

	/**
	 * Load-timeout timer, replaced at each page start and cancelled when the page finishes.
	 */
	private Timer timer;
	private TextView tvClose;
	private H5FileDownload h5download;
	private RelativeLayout relat_brower;
	private H5VoiceHelper h5VoiceHelper;
	/**
	 * Upload tokens in order of success, filled by Uploader and read by the download handlers.
	 */
	private ArrayList<String> h5token;
	/**
	 * Download URLs built from each upload token; message 1002 joins them with commas and sends
	 * them to the page.
	 */
	private ArrayList<String> imgDownloadHttp;
	/**
	 * Local paths of the latest chosen or captured images, shown by previewpic.
	 */
	private ArrayList<String> imgPath;
	private ArrayList<String> httpImgUrl;
	/**
	 * Cookie header captured when a download starts and sent with the DownloaderTask request.
	 */
	private String sessionID;
	
	private final int UPLOAD_FILE = 0;
	private final int UPLOAD_PICTURE = 2;
	/**
	 * Request codes for the camera shot and the PictureActivity confirmation that follows it.
	 */
	private final int TAKE_PICTURE = 102;
	private final int TAKE_CONFIRM = 103;
	/**
	 * chooseImageType values accepted by the chooseImage handler.
	 */
	private final int choose_image_type_camera = 0;
	private final int choose_image_type_album = 1;
	private final int choose_image_type_both = 2;
	/**
	 * Successful uploads in the current batch. uploadImage and uploadVoice reset it, and Uploader
	 * increments it under a class lock.
	 */
	private int NUM = 0;
	/**
	 * True while a multi-file batch uploads, so success is reported only after the whole batch.
	 */
	private boolean IMGSUPLOAD = false;

	/**
	 * Delay and repeat period of the load timer. The task cancels its own timer on the first run,
	 * so it fires once per page start.
	 */
	private long timeOut = 15 * 1000; // 超时

	private WebViewClient viewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A null or empty URL, or a null view, skips every check and returns true, so that
			// navigation is dropped.
			if (!TextUtils.isEmpty(url) && view != null) {

				System.out.println("shouldOverrideUrlLoading url============>>>" + url);

				if (url.startsWith("streamapp://")) {
					// 自定义协议,过滤拉起按钮请求
					return false;
				} else if (url.contains("TARGET_NEW")) {
					openPagerNewTarget(url);
					return true;
				} else if (url.contains("UPDATE_NOTICE")) {
					ThreadPoolManager.getInstance().execute(
							new RefreshMoment(getActivity()));
				}

				// 打电话、发短信
				if (url.startsWith("tel:") || url.startsWith("sms:")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri
							.parse(url));
					startActivity(intent);
					return true;
				}

				// 手机返回到首页
				if (url.contains("http://target.office")) {
					finishBrowser();
					return true;
				}

				// 选多个人
				if (url.contains("http://target.users")) {
					// isOne=1 in the URL maps to isOne 0 for the picker and anything else to 1, as
					// in selectContacts; the result returns under code 110.
					Intent intent = new Intent(context
							.getApplicationContext(),
							ContactSelectActivity.class);
					intent.putExtra("chattype", -1);
					intent.putExtra("origin", 3);
					intent.putExtra("value", "");
					intent.putExtra("isSelectSelf", 1);// 允许选中自己


					if (url.contains("isOne=1")) {
						intent.putExtra("isOne", 0);
					} else {
						// 多选
						intent.putExtra("isOne", 1);
					}
					startActivityForResult(intent, 110);
					return true;
				}
				

				// Any URL containing isrefresh closes the browser. When it ends with 1, the view
				// first steps back once if it has history.
				if (url.contains("isrefresh")) {
					Log.i(TAG,"isrefresh url===>>>"+url);
					boolean endsWith = url.endsWith("1");
					if (endsWith) {
						if (webView.canGoBack()) {
							webView.goBack();
							isFlag = true;
						}
						finishBrowser();
						return true;

					}
					finishBrowser();
					return true;

				}
				// Opens the file helper for a single file; the result returns under code 0 and
				// goes to the page's backSelect.
				if (url.contains("type=files")) {// 选择附件
					Intent intent = new Intent(context
							.getApplicationContext(),
							FileHelperActivity.class);
					intent.putExtra("single", true);
					startActivityForResult(intent, 0);
					return true;
				}
				// 横竖屏切换
				if (url.contains("http://target.screen/do?direction=0")) {

					// Same direction switch as the changeDirection handler.
					browerEvent.h_showActivity();
					relat_brower.setVisibility(View.GONE);
					return true;

				} else if (url.contains("http://target.screen/do?direction=1")) {
					browerEvent.s_showActivity();
					return true;
				}

				else {

					// The mail app keeps the navigation bar hidden on every remaining navigation.
					if (Const.MAIL_ID.equals(getAppId())) {
						relat_brower.setVisibility(View.GONE);
					}

					// 按用户列表发起聊天
					if (url
							.contains("http://target.screen/do?username=")) {

						// Parses a decoded link of the form ...username=a#b&title=Name&openurl=X,
						// split first at openurl= and then at title=. User codes are the
						// #-separated text before title, with "&" removed. For example
						// username=u1#u2&title=Team&openurl=P gives codes [u1, u2], group name
						// Team and openurl P.
						try {

							url = URLDecoder.decode(url, "utf-8");
							String[] split = url.split("openurl=");
							String string = split[0];

							String[] split2 = string.split("title=");

							String userNames = split2[0]
									.replace(
											"http://target.screen/do?username=",
											"");
							userNames = userNames.replace("&", "");

							String[] userNameArray = userNames.split("#");

							groupName = split2[1];

							groupName = URLDecoder.decode(groupName,
									"utf-8");
							groupName = groupName.replace("&", "");

							openurl = split[1]
									.replace("openurl=", "");
							openurl = URLDecoder.decode(openurl, "utf-8");

							// 当前用户组成的群组id
							chatid = (ConstantModel.getGroupId(userid))
									.trim();
							// 选中用户
							selectAllContacts = new HashMap<Integer, String>();

							// A single code opens a one-to-one chat with that user instead of a
							// group, carrying openurl as lightappcontent.
							if (userNameArray.length == 1) {
								webView.reload();
								String userId = ChatDAO.getInstance()
										.getUserIdForUserCode(
												userNameArray[0]);

								String username = ChatDAO.getInstance()
										.getUsername(Integer.parseInt(userId));

								System.out.println("openurl====>>>" + openurl);

								Intent intent = new Intent(context,
										ChatActivity.class);
								intent.putExtra("chatid", userId);
								intent.putExtra("subject", username);
								intent.putExtra("lightappcontent",openurl);
								intent.putExtra("", getAppId());

								intent.putExtra("chattype",
										ConstantModel.Chattype.CHAT_SINGLE);

								Log.i(TAG, "userId " + userId);
								Log.i(TAG, "username " + username);
								Log.i(TAG, "ConstantModel.Chattype.CHAT_SINGLE " + ConstantModel.Chattype.CHAT_SINGLE);
								startActivity(intent);

								return true;
							}

							// With several codes, the member set is the current user plus every
							// listed user, keyed by id so duplicates collapse. findChatGroupID is
							// asked for a group of these ids, and a non-empty answer opens that
							// group at once.
							progressDialog = ProgressDialog
									.show(context, null,
											context
													.getResources()
													.getString(
															R.string.ready_chatting),
											false, true);
							selectAllContacts.put(userid, "");

							for (int i = 0; i < userNameArray.length; i++) {

								String userId = ChatDAO.getInstance()
										.getUserIdForUserCode(
												userNameArray[i]);
								selectAllContacts.put(Integer
										.valueOf(userId), "");
							}

							Integer userid;
							int[] userids = new int[selectAllContacts
									.size()];
							int index = 0;
							Iterator<Integer> iteratorTmp = selectAllContacts
									.keySet().iterator();
							while (iteratorTmp.hasNext()) {
								userid = iteratorTmp.next();
								userids[index++] = userid;
							}

							String existChatID = ChatDAO.getInstance()
									.findChatGroupID(userids);

							if (!existChatID.equals("")) {
								progressDialog.dismiss();
								startChatActivity(existChatID, groupName,
										openurl);

								return true;

							}

							// Otherwise a new group with id chatid is created on a worker thread.
							// The thread waits for the service callback and reports to
							// ChatGroupHandler, which dismisses the dialog.
							chatGroupHandler = new ChatGroupHandler(
									progressDialog, context);
							chatGroupThread = new ChatGroupThread(0,
									selectAllContacts, groupName);
							chatGroupThread.start();

						} catch (Exception e) {
							e.printStackTrace();
						}
						return true;
					}  else if (url.toLowerCase().contains("http://target.qrcode/")) {
						// 检测扫描二维码url
						try {
							PermissionsUtil.TipInfo tip = new PermissionsUtil.TipInfo("注意:", "我就是想操作你的存储卡", "拒绝", "打开权限");
							if(PermissionsUtil.allPermissionGranted(getContext(), Manifest.permission.CAMERA)){
								Intent intent = new Intent(context, QrMainActivity.class);
								intent.putExtra("channel",OaBrowserFragment.class.getSimpleName());
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);
							}else{
								PermissionsUtil.requestPermission(getActivity(), new PermissionListener() {
									@Override
									public void permissionGranted(@NonNull String[] permissions) {
										Intent intent = new Intent(context, QrMainActivity.class);
										intent.putExtra("channel",OaBrowserFragment.class.getSimpleName());
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										startActivity(intent);
									}

									@Override
									public void permissionDenied(@NonNull String[] permissions) {
										Toast.makeText(getContext(), R.string.permission_camera_hint, Toast.LENGTH_SHORT).show();
									}
								}, new String[]{Manifest.permission.CAMERA}, false, tip);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						return true;
					}
					else if (url.toLowerCase().contains("http://callback.corp.example:18080/cloud/callback")) {
						Intent intent = new Intent();
						String backName = ECloudApp.i().getBackName();
						if (backName.equals("ForwardActivity")) {
							intent.setAction("com.wanda.ecloud.im.yunoauth");
						}else if (backName.equals("ChatActivity")) {
							intent.setAction("com.wanda.ecloud.im.yuncode");
						}
						context.sendBroadcast(intent);
						finishBrowser();
						return true;
					}
					else {

						try {
							url = URLDecoder.decode(url, "UTF-8");
						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
						}

						// JsBridge 消息
						if (url.startsWith("yy://return/")) {
							webView.handlerReturnData(url);
							return true;
						} else if (url.startsWith("yy://")) {
							webView.flushMessageQueue();
							return true;
						}
						// The hit test shows whether a tapped link caused the navigation. Anchors
						// with tel, mailto or sms open an external app when one exists; other
						// anchors load here. Non-anchor navigations such as redirects return
						// false. With no hit result, every URL is handled like an anchor.
						WebView.HitTestResult hitResult = view
								.getHitTestResult();
						if (hitResult != null) {
							int type = hitResult.getType();

							// 说明是超链接
							if (type == WebView.HitTestResult.SRC_ANCHOR_TYPE) {

								String lowerUrl = url.toLowerCase(Locale.CHINA);

								if (lowerUrl.startsWith("tel")
										|| lowerUrl.startsWith("mailto")
										|| lowerUrl.startsWith("sms")) {

									// 如果点击的是电话连接
									Uri uri = Uri.parse(url);
									Intent it = new Intent(
											Intent.ACTION_VIEW, uri);
									if (isActionAppExist(getActivity(), it)) {
										startActivity(it);
									} else {

										NotifyUtil
												.getInstance(getActivity())
												.showToast(
														"手机没有安装处理该操作的应用");
									}

									return true;
								} else {

									view.loadUrl(url);
									return true;
								}
							} else if (type == WebView.HitTestResult.UNKNOWN_TYPE) {
								return false;
							} else {
								return false;
							}
						} else {

							String lowerUrl = url
									.toLowerCase(Locale.CHINA);
							if (lowerUrl.startsWith("tel")
									|| lowerUrl.startsWith("mailto")
									|| lowerUrl.startsWith("sms")) {

								// 如果点击的是电话连接
								Uri uri = Uri.parse(url);
								Intent it = new Intent(Intent.ACTION_VIEW,
										uri);
								if (isActionAppExist(getActivity(), it)) {
									startActivity(it);
								} else {

									NotifyUtil.getInstance(getActivity())
											.showToast("手机没有安装处理该操作的应用");
								}
								return true;

							} else {
								view.loadUrl(url);
								return true;

							}

						}
					}

				}
			}
			// Reached only for a null or empty URL or a null view.
			return true;

		}

		@Override
		public void doUpdateVisitedHistory(WebView view, String url,
				boolean isReload) {
			super.doUpdateVisitedHistory(view, url, isReload);
		}

		// Sets navigation bar visibility from the URL and app id, restarts the timeout timer, and
		// appends the cookie names for the URL to a log file on external storage. The login URL
		// gets a heading line and returns early, which skips setting currentUrl and showing the
		// progress bar.
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// 开启定时器，监听是否超时

			try {
				try {
					if(url.contains("VIEWSHOW_NOHEAD")||Const.CSMS_ID.equals(OaBrowserFragment.this.getAppId()) || Const.MAIL_ID.equals(getAppId()))
					relat_brower.setVisibility(View.GONE);
					else{
						relat_brower.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					
					e.printStackTrace();
				}
				super.onPageStarted(view, url, favicon);
				if (timer != null) {
					timer.cancel();
				}
				timer = new Timer();
				// Posts 404 to mHandler, which shows the no-network page only if the page still
				// has no content. The task cancels its own timer so it does not repeat.
				TimerTask task = new TimerTask() {
					@Override
					public void run() {
						mHandler.sendEmptyMessage(404);
						if (timer != null) {
							timer.cancel();
							timer.purge();
							timer = null;
						}

					}
				};
				// 超时后检测页面是否加载出来
				timer.schedule(task, timeOut, timeOut);

				// 将cookie的键名记录到文件
				if (url != null) {
					
					// 创建或打开文件夹
					String errorLogPath = Environment.getExternalStorageDirectory().getAbsolutePath()
							+ File.separator + "OfficeApp" + File.separator + "browserLog";
					File file = new File(errorLogPath + File.separator + "log.txt");
					if (!file.exists()) {
						file.getParentFile().mkdirs();
						try {
							file.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					PrintWriter pw = null;

					try {
						pw = new PrintWriter(new FileOutputStream(file, true));
						CookieSyncManager.createInstance(context);
						CookieManager cookieManager = CookieManager.getInstance();
						cookieManager.setAcceptCookie(true);

						// Only cookie names are written, one per line.
						BrowserCookie bCookie = new BrowserCookie(cookieManager.getCookie(url));
						HashMap<String, String> mapCookies = bCookie.toMapValue();

						if (OARequestConst.Browser.LOGIN_URL.equals(url.trim())) {
							pw.println("访问URL：" + url);
							if (mapCookies != null && pw != null) {
								Set<String> keys = mapCookies.keySet();
								for (String key : keys) {
									pw.println(key);
								}
							}
							return;
						} else {
							if (mapCookies != null && pw != null) {
								Set<String> keys = mapCookies.keySet();
								for (String key : keys) {
									pw.println(key);
								}
							}
						}

					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} finally {
						if (pw != null) {
							pw.close();
						}
					}
					currentUrl = url;
					mProgressBar.setVisibility(View.VISIBLE);
				}
			} finally {

			}
		}

		// Post-load steps run in order: close button and bar visibility, timer cancel, bridge
		// script injection, startup message dispatch, cookie capture, heading detection,
		// first-time browserCookie capture, schedule payload, an 800 ms finish for one page, and
		// the blank-page check. An exception stops the remaining steps and is only logged.
		@Override
		public void onPageFinished(WebView view, String url) {

			try {
				System.out.println("getAppId()ss=========>>>" + getAppId());
				System.out.println("url=========>>>" + url);
				if (webView != null && webView.canGoBack()) {
					tvClose.setVisibility(View.VISIBLE);
				} else {
					tvClose.setVisibility(View.GONE);
				}
				try {

					if(url.contains("VIEWSHOW_NOHEAD")||Const.CSMS_ID.equals(OaBrowserFragment.this.getAppId()) || Const.MAIL_ID.equals(getAppId()))
						relat_brower.setVisibility(View.GONE);
						else{
							relat_brower.setVisibility(View.VISIBLE);
						}
				
				} catch (Exception e) {
					
					e.printStackTrace();
				}
				
				super.onPageFinished(view, url);


				if (timer != null) {
					timer.cancel();
					timer.purge();
					timer = null;
				}

				mProgressBar.setVisibility(View.GONE);
				// AssetsPath is a constant, so the bridge script is injected after every load; it
				// must exist before the queued startup messages are dispatched.
				if (AssetsPath != null){
			          BridgeUtil.webViewLoadLocalJs(view, AssetsPath);
				}

				// Messages the page sent before the bridge script existed are replayed once, and
				// then the queue is dropped.
				if (webView != null
						&& webView.getStartupMessage() != null) {
					for (com.github.lzyzsd.jsbridge.Message m : webView.getStartupMessage()) {
						webView.dispatchMessage(m);
					}
					webView.setStartupMessage(null);
				}

				//更新cookie
				String cookie = mgr.getCookie(url);
				if (cookie != null) {
					currentCookie = cookie;
				}
				
				// Asks the page whether it has a secondtitle element. The answer reaches UiHandler
				// through InJavaScriptLocalObj and selects the single or sub heading.
				view.loadUrl("javascript:if(document.getElementsByTagName('secondtitle').length == 0){window.local_obj.showHeading()} else {window.local_obj.showSubHeading(document.getElementsByTagName('secondtitle')[0].innerHTML)};");

				// On the first finished page, the cookies for the URL become browserCookie, which
				// updateCookies pushes before each checkNetWork load.
				if (!isCookieUpdate()) {
					CookieSyncManager.createInstance(context);
					CookieManager cookieManager = CookieManager.getInstance();
					cookieManager.setAcceptCookie(true);

					BrowserCookie bCookie = new BrowserCookie(cookieManager.getCookie(url));
					HashMap<String, String> mapCookies = bCookie.toMapValue();
					if (mapCookies != null) {
						Set<String> keys = mapCookies.keySet();
						for (String key : keys) {
							String s = java.net.URLDecoder.decode(mapCookies.get(key));
							if (key.equals("requestTs")) {
								s = s.replace("\"", "").trim();
							}
							if (key.equals("requestTs")) {

							} else if (key.equals("signature")) {

							} else {

							}
						}
					}
				
					browserCookie = new BrowserCookie(cookieManager.getCookie(url));
					isCookieUpdate = true;
				}

				if (isFlag) {
					
					isFlag = false;
				}

	
				if (url.contains(Const.add_schedule_url)) {
					if(extraData!=null&&!"".equals(extraData)){
						webView.loadUrl("javascript:mopSchedule('"+ extraData + "')");
						extraData = null;
					}
				}
				

				// Finishes the activity 800 ms after a URL containing this path finishes loading.
				if (url.contains("por/lhdc_verify_qrcode.csp")) {
					webView.postDelayed(new Runnable() {
						@Override
						public void run() {
							getActivity().finish();
						}
					}, 800);
				}

				// 检查页面是否为 data:text/html 空白页
				if(!url.contains(URL_LOAD_FAILD)){
					// DOC_CALLBACK answers through local_obj.onPageFinished. A data:text/html
					// document sends UI_PAGE_LOAD_ERROR, which loads the failure page, and the
					// failure page itself is excluded here.
					webView.loadUrl(DOC_CALLBACK);
				}

				current_url = url;
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		// An error reported through this callback replaces the page with the bundled failure page.
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			mProgressBar.setVisibility(View.GONE);
			webView.loadUrl(URL_LOAD_FAILD);
		}

		// Cancels the load on any certificate error.
		@Override
		public void onReceivedSslError(WebView view,SslErrorHandler handler, SslError error) {		
			handler.cancel();

		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);

		}

	};

	/**
	 * Handles page alerts, file pickers, progress, titles, geolocation prompts, storage quotas and
	 * fullscreen video for the web view.
	 */
	private WebChromeClient chromeClient = new WebChromeClient() {

		// Shows alert() text in a native dialog but confirms the result at once, so page script
		// continues without waiting for the user.
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			AlertDialog.Builder builder = new AlertDialog.Builder(view
					.getContext());
			builder.setTitle("商机通提示").setMessage(message).setPositiveButton(
					"确定", null);
			builder.setCancelable(false);
			builder.setIcon(R.drawable.ic_launcher);
			AlertDialog dialog = builder.create();
			dialog.show();
			result.confirm();
			return true;
		}

		// Fullscreen state: the custom view on screen and the callback to notify when it is
		// hidden.
		private View myView = null;
		private CustomViewCallback myCallback = null;
		// Last progress shown. Once it is 100, onProgressChanged stops updating for the life of
		// this client, across later pages.
		private int mTempProgress = 0;

		// 扩展浏览器上传文件
		public void openFileChooser(ValueCallback uploadMsg) {

			BrowserActivity.mUploadMessage = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("image/*");
			startActivityForResult(Intent.createChooser(i, "File Chooser"),
					BrowserActivity.FILECHOOSER_RESULTCODE);

		}

		// 扩展浏览器上传文件
		public void openFileChooser(ValueCallback<Uri> uploadMsg,
				String acceptType) {
			// This variant starts a chooser only when no earlier upload callback is pending.
			if (BrowserActivity.mUploadMessage == null) {
				BrowserActivity.mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
				startActivityForResult(
						Intent.createChooser(i, "File Chooser"), BrowserActivity.FILECHOOSER_RESULTCODE);
			}
		}

		// 扩展浏览器上传文件
		@Override
		public void openFileChooser(ValueCallback<Uri> uploadMsg,
				String acceptType, String capture) {

			BrowserActivity.mUploadMessage = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("image/*");
			// Image accept types get a camera-plus-picker chooser; any other type also offers
			// camcorder and sound recorder.
			if (acceptType.contains("image")) {
				startActivityForResult(
						createDefaultOpenableIntent(true),
						BrowserActivity.FILECHOOSER_RESULTCODE);
			} else {
				startActivityForResult(
						createDefaultOpenableIntent(false),
						BrowserActivity.FILECHOOSER_RESULTCODE);
			}

		}

		// A callback still pending is answered with null first. mUploadMessage is replaced by an
		// adapter that wraps one Uri in an array for filePathCallback, so code answering through
		// mUploadMessage serves both API paths. The adapter clears both fields after answering. If
		// no activity can handle the intent, false is returned and the callback dropped.
		@TargetApi(Build.VERSION_CODES.LOLLIPOP)
		@Override
		public boolean onShowFileChooser(WebView mWebView,
										 ValueCallback<Uri[]> filePathCallback,
										 FileChooserParams fileChooserParams) {
			if (BrowserActivity.uploadMessage != null) {
				BrowserActivity.uploadMessage.onReceiveValue(null);
				BrowserActivity.uploadMessage = null;
			}

			BrowserActivity.uploadMessage = filePathCallback;

			//for <5.0
			BrowserActivity.mUploadMessage = new ValueCallback<Uri>() {

				@Override
				public void onReceiveValue(Uri value) {
					if (BrowserActivity.uploadMessage != null) {
						if (value == null) {
							BrowserActivity.uploadMessage.onReceiveValue(null);
						} else {
							Uri[] result = new Uri[1];
							result[0] = value;
							BrowserActivity.uploadMessage.onReceiveValue(result);
						}
					}

					BrowserActivity.uploadMessage = null;
					BrowserActivity.mUploadMessage = null;
				}
			};

			Intent intent = createDefaultOpenableIntent(true);

			try {
				startActivityForResult(intent, BrowserActivity.FILECHOOSER_RESULTCODE);
			} catch (ActivityNotFoundException e) {
				BrowserActivity.uploadMessage = null;
				return false;
			}
			return true;
		}

		// The chooser lists the capture intents as initial options next to the GET_CONTENT picker
		// passed as EXTRA_INTENT. Image-only requests offer just the camera; otherwise camera,
		// camcorder and sound recorder with any type.
		private Intent createDefaultOpenableIntent(boolean imageOnly) {
			// Create and return an intent that can launch the file
			// picker.
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			if (imageOnly) {
				i.setType("image/*");
				Intent chooser = createChooserIntent(createCameraIntent());
				chooser.putExtra(Intent.EXTRA_INTENT, i);
				return chooser;
			} else {
				i.setType("*/*");
			}
			Intent chooser = createChooserIntent(createCameraIntent(), createCamcorderIntent(),
					createSoundRecorderIntent());
			chooser.putExtra(Intent.EXTRA_INTENT, i);
			return chooser;
		}

		private Intent createChooserIntent(Intent... intents) {
			Intent chooser = new Intent(Intent.ACTION_CHOOSER);
			chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
			chooser.putExtra(Intent.EXTRA_TITLE, "File Chooser");
			return chooser;
		}

		// Creates DCIM/browser-photo when needed and records a timestamped jpg path in
		// BrowserActivity.mCameraFilePath, so the photo location is known after the camera
		// returns.
		private Intent createCameraIntent() {
			Intent cameraIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			File externalDataDir = Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);

			System.out.println("externalDataDir:" + externalDataDir);

			File cameraDataDir = new File(
					externalDataDir.getAbsolutePath() + File.separator
							+ "browser-photo");
			cameraDataDir.mkdirs();

			BrowserActivity.mCameraFilePath = cameraDataDir
					.getAbsolutePath()
					+ File.separator
					+ System.currentTimeMillis() + ".jpg";

			System.out.println("mcamerafilepath:"
					+ BrowserActivity.mCameraFilePath);

			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(BrowserActivity.mCameraFilePath)));
			return cameraIntent;
		}

		private Intent createCamcorderIntent() {
			return new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		}

		private Intent createSoundRecorderIntent() {
			return new Intent(
					MediaStore.Audio.Media.RECORD_SOUND_ACTION);
		}

		// Progress up to 50 is shown as it is; anything above jumps straight to 100, and at 80 or
		// more the bar fades out. For example 30 shows 30, and 60 shows 100 and starts the fade.
		// While isFlag is set after a back step, the bar stays hidden.
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			if (mProgressBar != null && mTempProgress != 100) {
				if (isFlag) {
					mProgressBar.setVisibility(View.GONE);
					return;
				}
				if (newProgress <= 50) {
					mTempProgress = newProgress;
				} else {
					mTempProgress = 100;
				}

				if (mProgressBar.getVisibility() == View.GONE) {
					showProgressView();
				}
				mProgressBar.setProgress(mTempProgress);

				if (newProgress >= 80) {
					if (mProgressBar.getVisibility() == View.VISIBLE) {
						dismissProgressView();
					}
				}
				try {
					// For the mail app the fixed title is applied again on each progress step; a
					// null title throws and is ignored.
					if (getTitlename().equals(Const.MAIL_STR)) {
						singleTitle.setText(OaBrowserFragment.this.getTitlename());
					}
				}
				catch (Exception ex){

				}
			}


		}

		// A host-given title wins over the page title. Without one, a page title containing
		// LONGFOR_NAV is skipped, so that text is never displayed.
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			String titlename =OaBrowserFragment.this.getTitlename();
			if(titlename==null){
				titlename="";
			}
			
			if("".equals(titlename) && title.contains("LONGFOR_NAV")){
			    return;
			}
			if (singleTitle != null) {
				singleTitle.setText(titlename.length() > 0 ? titlename
						: title);
			}
			if (dueTitleMain != null) {
				dueTitleMain.setText(titlename.length() > 0 ? titlename
						: title);
			}
		}


		// The user's choice is passed with retain false, so the prompt appears again on the next
		// request.
		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
			// 由用户决定该页面能否获取位置
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(origin);
			builder.setMessage(context.getResources().getString(R.string.permission_access_fine_location_hint));
			builder.setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					callback.invoke(origin, true, false);
				}
			});
			builder.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					callback.invoke(origin, false, false);
				}
			});
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					callback.invoke(origin, false, false);
				}
			});
			builder.show();
			super.onGeolocationPermissionsShowPrompt(origin, callback);
		}

		// Grants twice the estimated size whenever a database outgrows its quota; an estimate of 5
		// MB grants 10 MB.
		@Override
		public void onExceededDatabaseQuota(String url,
				String databaseIdentifier, long currentQuota,
				long estimatedSize, long totalUsedQuota,
				WebStorage.QuotaUpdater quotaUpdater) {

			// 当容量不够时，做处理
			quotaUpdater.updateQuota(estimatedSize * 2);
		}

		// Grants twice the space needed when the app cache is full.
		@Override
		public void onReachedMaxAppCacheSize(long spaceNeeded,
				long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {

			quotaUpdater.updateQuota(spaceNeeded * 2);
		}

		// Starts ScreenSwitchUtils and enters fullscreen. The web view's grandparent is hidden and
		// the video view is added to that container's parent at full size. If a custom view is
		// already showing, this request only ends the old one and returns.
		@Override
		public void onShowCustomView(View view,
				WebChromeClient.CustomViewCallback callback) {
			screenSwitchUtilsInstance.start(getActivity());

			isFullScreen = true;
			if (myCallback != null) {
				myCallback.onCustomViewHidden();
				myCallback = null;
				return;
			}
			contentActivity.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			ViewGroup parent = (ViewGroup) webView.getParent().getParent();
			parent.setVisibility(View.GONE);
			((ViewGroup) parent.getParent()).addView(view,
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT,
							Gravity.CENTER));
			myView = view;
			myCallback = callback;
			chromeClient = this;

		}

		// Restores portrait orientation and clears the fullscreen flag. When a custom view is
		// showing, it is removed from its parent, the web view container is shown again and screen
		// switching stops. With no custom view, only the orientation and isFullScreen change.
		@Override
		public void onHideCustomView() {
			if (getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {

				getActivity().setRequestedOrientation(
						ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			isFullScreen = false;
			if (myView != null) {
				if (myCallback != null) {
					myCallback.onCustomViewHidden();
					myCallback = null;
				}

				contentActivity.getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN);

				if (myView != null && myView.getParent() != null) {
					ViewGroup parent = (ViewGroup) myView.getParent();
					parent.removeView(myView);
					if (webView.getParent().getParent() != null) {
						ViewGroup parent2 = (ViewGroup) webView.getParent()
								.getParent();
						parent2.setVisibility(View.VISIBLE);
					}

				}
				myView = null;
				screenSwitchUtilsInstance.stop();
			}
		}

	};

	/**
	 * Main-thread handler for the reload request (what 0) and the load timeout (what 404). The
	 * timeout shows the no-network page only if the page has no content height yet.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0 && webView != null) {
				webView.reload();
			} else if (msg.what == 404 && webView.getContentHeight() < 1) {
				// 超时后页面仍无内容，显示无网络页面
				mProgressBar.setVisibility(View.GONE);
				webView.loadUrl(URL_NO_NETWORK);
			}
		}
	};

	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				mHandler.sendEmptyMessage(0);
			} catch (Exception e) {
			}
		}
	};

	/**
	 * Configures the view once: JavaScript and DOM storage on, app cache and database under
	 * appCacheDir, zoom without on-screen controls, and the user agent extended. It then installs
	 * the clients, the default bridge handler, a download listener and the local_obj interface.
	 */
	@SuppressLint({ "NewApi", "SetJavaScriptEnabled", "JavascriptInterface" })
	private void initWebView() {
		// Calls etFindIsUp(true) by reflection when BridgeWebView has that method; any failure is
		// ignored, so the view works either way.
		try {
			Method m = BridgeWebView.class.getMethod("etFindIsUp", boolean.class);
			m.invoke(webView, true);
		} catch (Throwable e) {
			// do nothing!
		}

		WebSettings webSettings = webView.getSettings();
		String userAgentString = webSettings.getUserAgentString();
		// The suffix is appended to the default user agent with no separator.
		webSettings.setUserAgentString(userAgentString+"APP_UA_TOKEN");
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setBlockNetworkImage(false);
		webSettings.setAppCacheEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setAppCachePath(appCacheDir);
		webSettings.setDatabasePath(appCacheDir);
		
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

		// 设置WebView支持缩放
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		setPageCacheCapacity(webSettings);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webSettings.enableSmoothTransition();
			webSettings.setDisplayZoomControls(false); // 隐藏缩放控件
		}

		webView.setWebViewClient(viewClient);
		webView.setDefaultHandler(new DefaultHandler());
		webView.setWebChromeClient(chromeClient);
		// Downloads go through DownloaderTask. The request reuses the web view cookies for the
		// URL, and the file name is guessed from the URL, Content-Disposition and MIME type.
		// Without mounted external storage only a toast is shown.
		webView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				if (!Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					Toast.makeText(
							context,
							context.getResources().getString(
									R.string.moreapp_sdcard_not_exist),
							Toast.LENGTH_SHORT).show();
				} else {

					CookieSyncManager cookieSyncManager = CookieSyncManager
							.createInstance(context);
					cookieSyncManager.sync();
					CookieManager cookieManager = CookieManager.getInstance();
					sessionID = cookieManager.getCookie(url);
					String fileName = URLUtil.guessFileName(url,
							contentDisposition, mimetype);
					DownloaderTask task = new DownloaderTask();
					task.execute(url, fileName);
				}
			}
		});

		// Exposed only on API 17 and later, where page script can call only methods marked
		// @JavascriptInterface. Below that, the heading script and blank-page check get no answer.
		if (Build.VERSION.SDK_INT >= 17) {
			webView.addJavascriptInterface(new InJavaScriptLocalObj(),
					"local_obj");
		}

		webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

	}
	
	/**
	 * Receives calls from page script on a web view background thread and forwards them to
	 * UiHandler, which changes the views on the main thread.
	 */
	final class InJavaScriptLocalObj {
		@JavascriptInterface
		public void showHeading() {
			handler.sendEmptyMessage(UI_CHANGE_SINGLE_HEADING_MODE);
		}

		@JavascriptInterface
		public void showSubHeading(String subTitle) {
			Message msg = Message.obtain(handler, UI_CHANGE_SUB_HEADING,
					subTitle);
			handler.sendMessage(msg);
		}
		@JavascriptInterface
		public void onPageFinished(boolean success) {
			if(!success){
				handler.sendEmptyMessage(UI_PAGE_LOAD_ERROR);
			}
		}
	}
	
	/**
	 * Reports whether the loaded document is a data:text/html page; false leads UiHandler to load
	 * the failure page.
	 */
	private String DOC_CALLBACK ="javascript:if(document.URL.indexOf('data:text/html')==-1){window.local_obj.onPageFinished(true);}else{window.local_obj.onPageFinished(false);}";

	/**
	 * Main-thread handler for upload and download status. 1002 sends the comma-joined download
	 * URLs to the page's uploadImageHandler and 1003 hides the status line. 1004 to 1007 show
	 * download messages, with the image number for 1007 in arg1. 1001, posted on upload progress,
	 * falls to default.
	 */
	private Handler titleNotic = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1002:
				String url = "";
				LogUtil.e("pjz", "上传了  " + imgDownloadHttp.size() + "张图片");
				if (imgDownloadHttp != null) {
					for (int i = 0; i < imgDownloadHttp.size(); i++) {
						url += imgDownloadHttp.get(i) + ",";
					}
					// Two URLs a and b build "a,b," and the trailing comma is cut, giving "a,b".
					if (url.endsWith(",")) {
						url = url.substring(0, url.length() - 1);
					}
					webView.callHandler("uploadImageHandler", url,
							new CallBackFunction() {
								@Override
								public void onCallBack(String data) {
								}
							});
				} else {
					webView.callHandler("uploadImageHandler", "0",
							new CallBackFunction() {
								@Override
								public void onCallBack(String data) {
								}
							});
				}
				break;
			case 1003:
				pauseSoundingNoticTitle();
				break;
			case 1004:
				soundingNoticTitle("正在下载...");
				break;
			case 1005:
				soundingNoticTitle("下载完成");
				break;
			case 1006:
				soundingNoticTitle("下载失败");
				break;
			case 1007:
				soundingNoticTitle("正在下载第" + msg.arg1 + "张图片...");
				break;

			
			default:
				break;
			}

			super.handleMessage(msg);
		}
	};
	
	/**
	 * Removes every TARGET_NEW marker and opens the rest in a new BrowserActivity with an empty
	 * title. The header is hidden when the URL contains VIEWSHOW_NOHEAD.
	 */
	private void openPagerNewTarget(String url) {
		try {
			String s = url.replace("TARGET_NEW", "");

			Intent target = new Intent(getActivity(),
					BrowserActivity.class);
			target.putExtra("titlename", "");
			LogUtil.i(getTag(),"other url===>>>" + s);
			target.putExtra("url", s);
			if (s.contains("VIEWSHOW_NOHEAD")) {
				target.putExtra(BrowserActivity.IS_SHOWHEAD, "0");
			} else {
				target.putExtra(BrowserActivity.IS_SHOWHEAD, "1");
			}
			startActivity(target);
		} catch (Exception e) {
			
			e.printStackTrace();
		}
	}

	/**
	 * 判断Intent是否可以被处理
	 * 
	 * @param context
	 * @param intent
	 * @return
	 */
	private boolean isActionAppExist(Context context, Intent intent) {
		boolean bExist = false;
		List<ResolveInfo> resolveInfo = context.getPackageManager()
				.queryIntentActivities(intent,
						PackageManager.GET_INTENT_FILTERS);
		// Unlike checkDealIntent, any resolving activity counts.
		if (resolveInfo != null && resolveInfo.size() > 0) {
			bExist = true;
		}
		return bExist;
	}

	/**
	 * Pauses the web view, leaves fullscreen video and stops location updates. onResume does not
	 * restart location, so localResult keeps its last value after a pause.
	 */
	@Override
	public void onPause() {
		super.onPause();
		webView.onPause();
		if (isFullScreen) {
			chromeClient.onHideCustomView();
		}
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
	}

	/**
	 * Applies the app-wide flags left by a browser that closed above this one. Both
	 * isReloadWebView and isBack reload the page once, a pending methodName is called with
	 * methodPara, and isBack is always cleared at the end.
	 */
	@Override
	public void onResume() {
		super.onResume();

		// Hides the bar for showhead "0", VIEWSHOW_NOHEAD URLs and the CSMS and mail apps. url
		// must be set, since contains is called on it.
		if ((getShowhead() != null && getShowhead().equals("0"))
				|| url.contains("VIEWSHOW_NOHEAD") || Const.CSMS_ID.equals(getAppId())
				|| Const.MAIL_ID.equals(getAppId())) {
			relat_brower.setVisibility(View.GONE);
		} else {
			relat_brower.setVisibility(View.VISIBLE);
		}

		webView.onResume();

		if (ECloudApp.i().isReloadWebView&&ECloudApp.i().isBack) {
			webView.reload();
			ECloudApp.i().isReloadWebView=false;
		}
		
		if (ECloudApp.i().isBack&&ECloudApp.i().methodName!=null) {
			webView.loadUrl("javascript:"+ECloudApp.i().methodName+"('"+ECloudApp.i().methodPara+"')");
			ECloudApp.i().methodName=null;
			ECloudApp.i().methodPara=null;
		}
		ECloudApp.i().isBack=false;
	}
	
	private ImageView imageShare;
	private ImageView imageBack;
	private LinearLayout imgBackLl;
	private ImageView iv_refresh_right;
	private TextView tv_refresh_right;

	/**
	 * Back goes through the activity's onBackPress, which assumes contentActivity is a
	 * BrowserActivity. The close text finishes the browser, and both refresh views reload. Back
	 * and close set isBack first, so the fragment below can react in onResume.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		 case R.id.img_back_ll:
		 case R.id.img_back:
			ECloudApp.i().isBack=true;
			((BrowserActivity) OaBrowserFragment.this.contentActivity).onBackPress();
			break;

		case R.id.tv_close:
			 ECloudApp.i().isBack=true;
			 finishBrowser();
			break;
		case R.id.iv_close_right:
			this.webView.reload();
			break;
		case R.id.tv_close_right:
			this.webView.reload();
			break;
		default:
			break;
		}

	}

	
	/**
	 * Closes through BrowserActivity.finishSelf, so a non-null contentActivity must be a
	 * BrowserActivity; a null one is only logged.
	 */
	private void finishBrowser(){
		if(contentActivity != null) {
			BrowserActivity browser = (BrowserActivity) contentActivity;
		  browser.finishSelf();
		}else {
		  Log.e("BrowserActivity", "content activity is null");
		}
	}

	/**
	 * Fades the bar in over 200 ms.
	 */
	protected void showProgressView() {
		AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
		anim.setDuration(200);
		mProgressBar.startAnimation(anim);
		mProgressBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Fades the bar out over 200 ms. It stays visible during the fade and is set GONE when the
	 * animation ends.
	 */
	protected void dismissProgressView() {
		AlphaAnimation anim = new AlphaAnimation(1f, 0f);
		anim.setDuration(200);
		anim.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				mProgressBar.setVisibility(View.GONE);
			}
		});
		mProgressBar.startAnimation(anim);
		mProgressBar.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Sets a page cache capacity of 5 by reflection on WebSettingsClassic. Where that class is
	 * missing, the exception is printed and nothing changes.
	 */
	protected void setPageCacheCapacity(WebSettings webSettings){
	    try {
			Class<?> c = Class.forName("android.webkit.WebSettingsClassic");
			Method tt = c.getMethod("setPageCacheCapacity", new Class[]{int.class});
			tt.invoke(webSettings,5);
		} 
		catch(ClassNotFoundException e){
				System.out.println("No such class: " +e);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requests are started on the host activity, so results reach this method only when that
	 * activity passes them on, and only RESULT_OK is handled. Code 2 takes picker items,
	 * TAKE_PICTURE sends the fixed photo to PictureActivity, and TAKE_CONFIRM stores the confirmed
	 * path. 110 returns contacts, 114 a group and 0 a file.
	 */
	@SuppressWarnings({ "unchecked" })
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 2: {
				imgPath.clear();
				h5filePath.clear();
				if (intent != null) {
					ArrayList<ImageItem> paths1 = (ArrayList<ImageItem>) intent.getSerializableExtra("extra_result_items");
					// Several items are stored as img0, img1 and so on, and a single item as img,
					// matching the keys uploadImage reads. The page then gets the count through
					// chooseImageHandler.
					if (paths1.size()>1) {
						for (int i = 0; i < paths1.size(); i++) {
							File photo_file =  new File( paths1.get(i).path);
							imgPath.add(photo_file+"");
							h5filePath.put("img"+i, photo_file+"");
						}	
					} else {
						imgPath.add(paths1.get(0).path+"");
						h5filePath.put("img", paths1.get(0).path+"");
					}
					webView.callHandler("chooseImageHandler", ""+paths1.size(),
							new CallBackFunction() {
								@Override
								public void onCallBack(String data) {
								}
							});
					
				} else {
					
					Toast.makeText(getActivity(), "没有数据", Toast.LENGTH_SHORT).show();
				}
				break;
			}
			case TAKE_PICTURE: {
				ECloudApp app = ECloudApp.i();
				// Rebuilds the exact path that toTakePic handed to the camera.
				String photoPath = Uri.fromFile(new File(FileHelper.ecloud_root
						+ "/" + app.getLoginInfo().getUsercode() + "/"
						+ "h5takPic" + "/" + "images" + "/"
						+ "/mypicture.jpg")).getPath();
				if (TextUtils.isEmpty(photoPath)) {
					Toast.makeText(
							getActivity(),
							ECloudApp
									.i()
									.getResources()
									.getString(
											R.string.picture_analysize_fail),
							Toast.LENGTH_SHORT).show();
					break;
				}
				Intent take_intent = new Intent(getActivity(),
						PictureActivity.class);
				take_intent.putExtra("photo_path", photoPath);
				startActivityForResult(take_intent, TAKE_CONFIRM);
				break;
			}

			// Replaces any earlier choice with the single confirmed photo under key img, then
			// tells the page one image is ready.
			case TAKE_CONFIRM:
				imgPath.clear();
				h5filePath.clear();
				String path= intent.getStringExtra("path");
				File photo_file = new File(path);
				imgPath.add(photo_file.toString()+"");
				h5filePath.put("img", photo_file.toString()+"");
				webView.callHandler("chooseImageHandler", "1",
						new CallBackFunction() {

							@Override
							public void onCallBack(String data) {

							}
						});
				break;

			// The picker returns a JSON array of {userid, username}, and each id is mapped to a
			// user code. The page gets the choice twice: {usercode, username} objects through
			// selectContactsHandler, and comma-joined codes through choiceUsers. Codes a and b
			// give choiceUsers('a,b').
			case 110:
				String stringExtra = intent.getStringExtra("data");
				try {
					JSONArray jarray = new JSONArray(stringExtra);
					JSONArray result=new JSONArray();
					for (int i = 0; i < jarray.length(); i++) {
						JSONObject jsonObject = jarray.getJSONObject(i);
						JSONObject userObj =new JSONObject();
						String usercode = ChatDAO.getInstance().getUserCodeForUserId(jsonObject.getString("userid"));
						String username = jsonObject.getString("username");
						userObj.put("usercode",usercode);
						userObj.put("username",username);
						result.put(userObj);
					}
					String h5Result = JsonUtil.getH5Result(result);
					webView.callHandler("selectContactsHandler", h5Result,null);
					if (jarray.length() == 1) {
						StringBuilder sb = new StringBuilder();
						JSONObject jsonObject = jarray.getJSONObject(0);
						String usercode = ChatDAO.getInstance().getUserCodeForUserId(jsonObject.getString("userid"));
						sb.append(usercode);
						webView.loadUrl("javascript:choiceUsers('"+ sb.toString() + "')");
					}else{
						StringBuilder sb = new StringBuilder();
						for (int i = 0; i < jarray.length(); i++) {
							JSONObject jsonObject = jarray.getJSONObject(i);
							String usercode = ChatDAO.getInstance().getUserCodeForUserId(jsonObject.getString("userid"));
							sb.append(usercode+",");
						}
						String str = sb.toString();
						str=str.substring(0, str.length()-1);
						webView.loadUrl("javascript:choiceUsers('"+ str + "')");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case 111:
				String videoPath = intent.getStringExtra("data");
				break;
			case 114:
				String data = intent.getStringExtra("data");
				webView.callHandler("selectGroupHandler", data, new CallBackFunction() {

					@Override
					public void onCallBack(String data) {

					}
				});
				break;
			// backSelect receives the first entry of the paths list and the first entry of path1.
			case 0:
				List<String> paths2 = intent
						.getStringArrayListExtra("paths");
				List<String> path3 = intent
						.getStringArrayListExtra("path1");
				for (String s : paths2) {
					String fileName = paths2.get(0);
					String token = path3.get(0);
					webView.loadUrl("javascript:backSelect('" + fileName
							+ "', '" + token + "')");
				}
				break;

			default:
				break;
			}

		}
	}



	/**
	 * Reloads the page and opens the group chat. Subject and lightappcontent come from the
	 * groupName and openurl fields set during link parsing, not from the parameters.
	 */
	private void startChatActivity(String chatid, String subject,String openurls) {


		webView.reload();
		
		System.out.println("openurl====>>>"+openurl);
		Intent intent = new Intent(context, ChatActivity.class);
		intent.putExtra("chatid", chatid);
		intent.putExtra("subject", groupName);
		intent.putExtra("lightappcontent", openurl);
		intent.putExtra("chattype", ConstantModel.Chattype.CHAT_GROUP);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		Log.i(TAG, "chatid " + chatid);
		Log.i(TAG, "groupName " + groupName);
		Log.i(TAG, "ConstantModel.Chattype.CHAT_GROUP " + ConstantModel.Chattype.CHAT_GROUP);
		
		startActivity(intent);
	}

	private String[] album_select;
	private ProgressDialog progressDialog;

	/**
	 * Remote messaging service; null until onServiceConnected.
	 */
	private ICommunicationService iCommunicationService;
	/**
	 * Worker waiting for the group result; mCallback hands it results whose group id matches
	 * chatid.
	 */
	private ChatGroupThread chatGroupThread;
	private ChatGroupHandler chatGroupHandler;
	private HashMap<Integer, String> selectAllContacts;
	private String groupName;
	/**
	 * Group id derived from userid before a group is created; callbacks for any other group are
	 * ignored.
	 */
	private String chatid;
	private String openurl;

	/**
	 * Download folder CTX on external storage, ending with a separator; set in onCreate.
	 */
	private String directory;
	private String fileName;
	private Map<String, String> h5filePath;

	public void soundingNoticTitle(String message) {
		soundingvoice_notic.setVisibility(View.VISIBLE);
		soundingvoice_notic.setText(message);

	}

	public void pauseSoundingNoticTitle() {
		soundingvoice_notic.setText("");
		soundingvoice_notic.setVisibility(View.GONE);
	}

	/**
	 * Builds query parameters for a download URL: user id, a time in seconds, a fresh GUID, and
	 * the lowercase MD5 of those three plus a fixed suffix. Each call draws a new GUID and so a
	 * new key. Server time 1000 with 3500 ms elapsed gives t=1003, since integer division drops
	 * the remainder. The leading "&" lets it follow an existing query.
	 */
	public static String new_newUrlSuffix_down() {
		String userid = ECloudApp.i().getLoginInfo().getUserid() + "";
		String time = ECloudApp.i().getServerCurrentTime() + (SystemClock.elapsedRealtime() - ECloudApp.i().getElapsedRealtime()) / 1000 + "";
		String guid = Encript.getGUID();
		String md5 = Encript.md5(userid + time + guid + "SALT_PLACEHOLDER").toLowerCase();
		String suffix = "";
		suffix += "&userid=" + userid;
		suffix += "&t=" + time;
		suffix += "&guid=" + guid;
		suffix += "&mdkey=" + md5;
		return suffix;
	}

	/**
	 * Folder handed to SoundRecording; computed once when the class loads.
	 */
	private final static String RECORDING_VOICE_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/CTX/H5/";
	private SoundRecording soundRecording;

	/**
	 * Registers mCallback when the service connects. On a disconnect it tries to unregister
	 * through the old binder and only logs a RemoteException.
	 */
	private ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			try {
				iCommunicationService.unregisterGroupChat(mCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			System.out.println("onServiceConnected time===>>"+getCurrentSFMTime());
			iCommunicationService = ICommunicationService.Stub
					.asInterface(service);
			try {
				iCommunicationService.registerGroupChat(mCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}

		}
	};

	/**
	 * Service callbacks run on a binder thread. A result for chatid goes to the waiting
	 * ChatGroupThread, whose own create call triggers it, so the thread exists by then. Results
	 * for other groups are ignored.
	 */
	private IGroupChatCallback.Stub mCallback = new IGroupChatCallback.Stub() {

		@Override
		public void onGroupCreated(int result, String groupid)
				throws RemoteException {

			if (groupid.equals(chatid)) {
				chatGroupThread.notifyGroup(result);
			}
		}

		@Override
		public void onGroupMemberEdit(int result, String groupid)
				throws RemoteException {
			if (groupid.equals(chatid)) {
				chatGroupThread.notifyGroup(result);
			}
		}

	};

	/**
	 * Unbinds the service bound in onCreateView and removes the location listener; onPause already
	 * stopped the client.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();

		if (mServiceConnection != null) {
			getActivity().unbindService(mServiceConnection);
		}
		if (mLocationClient != null&&myListener != null) {
			mLocationClient.unRegisterLocationListener(myListener);
		}
	}

	/**
	 * Detaches the web view from its parent before stopping and destroying it, then stops the
	 * music helper. Errors during teardown are swallowed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (webView != null) {
			try {
				ViewParent parent = webView.getParent();
				if (parent != null) {
					((ViewGroup) parent).removeView(webView);
				}

				webView.stopLoading();

				webView.getSettings().setJavaScriptEnabled(false);

				webView.clearHistory();

				webView.clearView();

				webView.removeAllViews();
				webView.destroy();
			} catch (Exception e) {
			}
		}
		if (h5VoiceHelper != null) {
			h5VoiceHelper.stop();
		}
	}

	public void reload() {
		webView.reload();
	}

	/**
	 * Detaches both clients, disables JavaScript, clears the cache including disk files, and drops
	 * the fragment's own client references.
	 */
	public void clearWebViewCache() {
		if (webView != null) {
			webView.setWebChromeClient(null);
			webView.setWebViewClient(null);
			webView.getSettings().setJavaScriptEnabled(false);
			webView.clearCache(true);
			viewClient = null;
			chromeClient = null;
			System.gc();
		}
	}

	/**
	 * Launches through the host activity; the overload with a boolean goes through the fragment's
	 * own startActivity instead.
	 */
	@Override
	public void startActivity(Intent intent) {
		getActivity().startActivity(intent);
	}

	/**
	 * The request belongs to the host activity, so its result reaches onActivityResult here only
	 * through that activity.
	 */
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		getActivity().startActivityForResult(intent, requestCode);
	}

	/**
	 * The flag is unused; it only selects this overload, which calls Fragment.startActivity.
	 */
	public void startActivity(Intent intent, boolean flage) {
		super.startActivity(intent);
	}

	/**
	 * 扫码结果：scan_type为1时回传给网页，否则用浏览器打开
	 */
	public void handlerScanResult(String scanResult, String data) {
		try {
			// data is the channelData given to the scanner. A scan_type of 1 sends {scanresult} to
			// scanQRCodeHandler; a missing field reads as 0 and opens the text as a URL.
			if (new JSONObject(data).optInt("scan_type") == 1) {
				JSONObject jsonObject1 = new JSONObject();
				jsonObject1.put("scanresult", scanResult);
				webView.callHandler("scanQRCodeHandler", jsonObject1.toString(), null);
			} else {
				BrowserActivity.toBrowserActivity(context, scanResult, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 文件下载

	/**
	 * A progress dialog that displayed when download a new app
	 */
	private ProgressDialog mDialog;

	/**
	 * A AsyncTask to download a file into the local directory
	 */
	private class DownloaderTask extends AsyncTask<String, Void, String> {

		/**
		 * Takes the URL and file name and fetches with the saved cookie and 30-second timeouts.
		 * The body is written to directory only on HTTP 200. A null result means failure or any
		 * other status.
		 */
		protected String doInBackground(String... params) {
			String result = params[0];
			String fileName = params[1];
			URL url;
			InputStream inputStream = null;
			HttpURLConnection conn = null;
			try {
				url = new URL(result);
				conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(30000);
				conn.setReadTimeout(30000);
				conn.setRequestProperty("Content-Type",
						"text/plain;charset=UTF-8");
				conn.setRequestProperty("Cookie", sessionID);
				String contentType = conn.getContentType();
				String contentDis = conn
						.getHeaderField("Content-Disposition");

				inputStream = conn.getInputStream();

				Log.i("tag", "fileName=" + fileName);

				File dir = new File(directory);
				// mkdir creates only the last level, so the parent of directory must already
				// exist.
				if (!dir.exists() && !dir.isDirectory()) {
					dir.mkdir();
				}

				File file = new File(directory, fileName);
				// An existing file of the same name is deleted first, so a returned name refers to
				// the new download.
				if (file.exists()) {
					Log.i("tag", "The file has already exists.");
					file.delete();
				}

				int responseCode = conn.getResponseCode();
				if (HttpURLConnection.HTTP_OK == responseCode) {

					writeToSDCard(fileName, inputStream);

					if (file.exists()) {
						return fileName;
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}

				if (conn != null) {
					try {
						conn.disconnect();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}
			return null;
		}

		protected void onCancelled() {
			super.onCancelled();

		}

		/**
		 * Closes the spinner, then toasts the saved path and opens the file through OpenFile. A
		 * null result shows the network timeout message instead.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			closeProgressDialog();
			if (result != null) {
				File file = new File(directory, result);
				Log.i("tag", "Path=" + file.getAbsolutePath());
				if (!isExist) {
					Toast.makeText(
							context,
							context.getResources().getString(
									R.string.download_success)
									+ file.getAbsolutePath(),
							Toast.LENGTH_SHORT).show();
				}
				try {
					OpenFile op = new OpenFile();
					op.openFile(result, context);
				} catch (Exception ex) {
					Toast.makeText(
							context,
							context.getResources().getString(
									R.string.cant_open_suffix_file),
							Toast.LENGTH_SHORT).show();
				}

			} else {
				Toast.makeText(
						context,
						context.getResources().getString(
								R.string.update_networktimeout),
						Toast.LENGTH_SHORT).show();
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog();
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);

		}

	}

	/**
	 * Uploads one file: type 1 for images and 2 for voice, as the handlers pass them. Successes
	 * from several uploaders share NUM, h5token and imgDownloadHttp under a class-level lock. The
	 * last expected success posts 1002, and 1003 follows a second later.
	 */
	private class Uploader {
		private int fileType = 1;
		private String path;

		public Uploader(int fileType, String path) {
			this.fileType = fileType;
			this.path = path;
		}

		public void upload() {
			FileUploader fileupload = new FileUploader(new FileUploader.UploadListener() {

				@Override
				public void onTransferred(int num) {
					// Progress posts 1001, which titleNotic does not handle.
					titleNotic.sendEmptyMessageDelayed(1001, 0);
				}

				@Override
				public void onCancel() {
				}

				@Override
				public void onSuccess(String result) {
					synchronized (OaBrowserFragment.class) {
						NUM++;
						h5token.add(result);
						imgDownloadHttp.add(Const.imagedownload_url + "/?token=" + result
								+ "&type=1" + new_newUrlSuffix_down());
						// 全部上传完成后回调网页
						if (IMGSUPLOAD && NUM == h5filePath.size()) {
							titleNotic.sendEmptyMessageDelayed(1002, 0);
							titleNotic.sendEmptyMessageDelayed(1003, 1000);
						} else if (!IMGSUPLOAD && NUM == 1) {
							titleNotic.sendEmptyMessageDelayed(1002, 0);
							titleNotic.sendEmptyMessageDelayed(1003, 1000);
						}
					}
				}

				@Override
				public void onError() {
					titleNotic.sendEmptyMessageDelayed(1003, 0);
					Log.i("ln", "上传失败");
				}
			}, fileType, context);
			// A null or empty path, as when nothing was chosen, skips the upload, and no callback
			// follows.
			if (!TextUtils.isEmpty(path)) {
				fileupload.upload(null, path);
			}
		}
	}

	public LocationClient mLocationClient;
	public BDLocationListener myListener = new MyLocationListener();

	private void initLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 高精度定位模式
		option.setCoorType("bd09ll");// 设置定位结果坐标类型
		int span = 1000;
		option.setScanSpan(span);// 设置发起定位请求的间隔时间为1000ms
		option.setIsNeedAddress(true);
		option.setOpenGps(true);
		option.setLocationNotify(true);
		option.setIsNeedLocationDescribe(true);// 可选，设置是否需要地点描述
		option.setIsNeedLocationPoiList(true);// 可选，设置是否需要周边POI
		option.setIgnoreKillProcess(false);
		option.SetIgnoreCacheException(false);
		option.setEnableSimulateGps(false);

		// Options must be set before start(), which startLocationClient calls right after.
		mLocationClient.setLocOption(option);

	}

	/**
	 * Turns each fix into {location, longitude, latitude} and overwrites localResult. A put
	 * failure keeps the fields added before it.
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			JSONObject jobject = new JSONObject();
			
			try {
				jobject.put("location", location.getAddrStr());
				jobject.put("longitude", location.getLongitude());  
				jobject.put("latitude", location.getLatitude());
			}catch(JSONException e){
				e.printStackTrace();
			}

			localResult = jobject.toString();
		}

	}

	private static final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");// 设置日期格式

	public static String getCurrentSFMTime() {
		String currentime = sdf.format(Calendar.getInstance().getTime());
		return currentime;
	}

	/*
	 * H5群聊工具类
	 */

	class ChatGroupHandler extends Handler {
		private ProgressDialog progressDialog;
		private Context context;

		public ChatGroupHandler(ProgressDialog progressDialog, Context context) {
			this.progressDialog = progressDialog;
			this.context = context;
		}

		/**
		 * Always dismisses the dialog. arg1 0 opens the group chat. Any other value shows a create
		 * failure when what is 0, or an invite failure otherwise.
		 */
		public void handleMessage(Message msg) {
			progressDialog.dismiss();

			int what = msg.what;
			int result = msg.arg1;

			if (result != 0) {
				if (what == 0) {
					Toast.makeText(
							context,
							context.getResources().getString(
									R.string.create_group_chat_fail),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(
							context,
							context.getResources().getString(
									R.string.invate_contact_fail),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				startChatActivity(chatid, groupName, openurl);
			}
		}
	}

	/**
	 * Creates the group (type 0) or edits its members, then waits up to 35 seconds on notifier for
	 * the service result. If the result arrived before the wait, the isEmpty check skips waiting,
	 * and no result counts as failure code 1. The outcome goes to ChatGroupHandler with what =
	 * type and arg1 = result.
	 */
	private class ChatGroupThread extends Thread {
		private HashMap<Integer, String> users;
		private int type;
		private String groupName;
		private Vector<Integer> notifier = new Vector<Integer>();

		public ChatGroupThread(int type, HashMap<Integer, String> users,
				String groupName) {
			this.type = type;
			this.users = users;
			this.groupName = groupName;
		}

		public void run() {

			Integer userid;
			// The array is sized from the constructor map but filled from selectAllContacts; both
			// are the same map when started from link parsing.
			int[] userids = new int[users.size()];
			int index = 0;
			Iterator<Integer> iteratorTmp = selectAllContacts.keySet()
					.iterator();
			while (iteratorTmp.hasNext()) {
				userid = iteratorTmp.next();
				userids[index++] = userid;
			}

			if (type == 0) {

				try {
					iCommunicationService.createChatGroup(chatid, groupName,
							userids);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			} else {
				try {
					iCommunicationService.editChatGroupMember(chatid,
							0, userids);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}

			// Waiting under the same lock that notifyGroup takes means a result cannot slip in
			// between the emptiness check and the wait.
			synchronized (notifier) {
				try {
					if (notifier.isEmpty()) {
						notifier.wait(35000);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// 超时未收到回调时按失败处理
				if (notifier.isEmpty()) {
					Message msg = chatGroupHandler.obtainMessage();
					msg.what = type;
					msg.arg1 = 1;
					chatGroupHandler.sendMessage(msg);
				} else {
					int result = notifier.remove(0);
					Message msg = chatGroupHandler.obtainMessage();
					msg.what = type;
					msg.arg1 = result;
					chatGroupHandler.sendMessage(msg);
				}

			}

		}

		/**
		 * Called from the binder thread; it queues the result and wakes the worker if it is
		 * waiting.
		 */
		public void notifyGroup(int result) {
			synchronized (notifier) {
				notifier.add(result);
				notifier.notify();
			}
		}

	}

	/**
	 * Bridge script asset injected after every page load.
	 */
	private final static String AssetsPath = "WebViewJavascriptBridge.js";
	
	/**
	 * Set after a back step to keep the progress bar hidden until the next page finishes.
	 */
	private boolean isFlag;
	
	/**
	 * Started when a video goes fullscreen and stopped when it leaves.
	 */
	private ScreenSwitchUtils screenSwitchUtilsInstance;

}
