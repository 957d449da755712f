/*
 * Hosts an OaBrowserFragment web page and manages the Activity-side state around it. onStart reads
 * the launch extras, builds a cookie string from the login preferences, logs the cookie keys and
 * starts the fragment loading. Results from other activities, back presses and scan events from
 * EventBus are routed to the fragment or handled here. The fragment calls back through
 * h_showActivity and s_showActivity to switch between landscape fullscreen and normal portrait
 * mode. On finish, a cookie the fragment has marked as updated is written back to the login
 * preferences.
 */
package com.calsalia.ecloud.ec.brower;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.widget.Toast;

import com.calsalia.ecloud.BaseActivity;
import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.event.EventResult;
import com.calsalia.ecloud.im.activity.adapter.ChatContentAdapter;
import com.calsalia.ecloud.store.LightAppDao;
import com.calsalia.ecloud.utils.Encript;
import com.calsalia.ecloud.utils.EventBusUtils;
import com.calsalia.ecloud.utils.LogUtil;
import com.calsalia.ecloud.utils.ScanErrorTip;
import com.calsalia.ecloud.utils.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BrowserActivity extends BaseActivity implements OaBrowserFragment.iBrowerEvent{
    public static final String TAG = "BrowserActivity";

    /**
     * Extra key for the app id, read in onStart and passed to the fragment.
     */
    public static final String APP_ID = "";
    public static final String EXTRA_URL = "url";

    private Context context = null;
    private PowerManager.WakeLock wakeLock = null; //锁屏唤醒
    private OaBrowserFragment browserFragment = null;
    private WindowManager.LayoutParams attrs;
    private boolean is_hActivity = false;
    private SharedPreferences mPreferences;

    /**
     * Extra key for the header flag; toBrowserActivity stores "0" to hide the header and "1" to
     * show it.
     */
    public static final String IS_SHOWHEAD = "1";
    public static final String TITLE_NAME = "titlename";

    // cookie 类型常量
    public static final int COOKIE_TYPE_DEFAULT = 0;      // 默认类型

    public static final int COOKIE_TYPE_UPDATE = 1;       // 更新类型
    // cookie 缓存文件的名字
    public static final String SP_BROWSER_FILE_NAME = "browser_file";
    // cookie 缓存文件的 key
    public static final String SP_KEY_COOKIE = "cookie";
    public static final String EXTRA_CURRENT_RUL = "current_url";
    // intent extra 类型的 key  ,请不要删除
    public static final String EXTRA_COOKIE_UPDATE_TYPE = "cookie_update";
    /**
     * Public constant kept as a fixed opaque string.
     */
    public static final String KEY_LONG_BROWSER = "788dc519-3962-4acc-832e-1f30b60add0d";
    public static final String EXTRA_DATA = "extra_data";

    /**
     * The activity, listener and user id are set on the fragment in both branches: a new fragment
     * needs them, and a fragment the manager restored from state does not keep them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initAttr();
        setContentView(R.layout.activity_browser);
        if (savedInstanceState == null) {
            browserFragment = new OaBrowserFragment();
            browserFragment.setContenttActivity(this);
            browserFragment.setBrowerEvent(this);
            browserFragment.setUserId(userid);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, browserFragment)
                    .commit();

        } else {
            browserFragment = (OaBrowserFragment) getSupportFragmentManager().findFragmentById(R.id.container);
            browserFragment.setContenttActivity(this);
            browserFragment.setBrowerEvent(this);
            browserFragment.setUserId(userid);
        }

        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The returned value is not stored; the "fullScreen" flag is only written by the
        // full-screen switches below.
        mPreferences.getBoolean("fullScreen",false); // 得到当前屏幕状态

        // Window attributes are cached here so that h_showActivity and onBackPress can toggle
        // FLAG_FULLSCREEN on the same object and reapply it.
        attrs = getWindow().getAttributes();
        //EventBus 初始化绑定
        EventBusUtils.register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        scanErrorTip = null;
        EventBusUtils.unregister(this);
    }

    /**
     * Request code 1 is the web file chooser, handled here; codes 0, 110, 2, 102, 103 and 114 go
     * to the fragment; any other code is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == FILECHOOSER_RESULTCODE) {
            // The callback is cleared after each use, so a second result for the same request ends
            // here.
            if(null == mUploadMessage)
                return;
            Uri result = (intent == null || resultCode != RESULT_OK) ? null : intent.getData();
            Uri uri = result ;
            // If the user cancels with no intent, uri stays null. Only a RESULT_OK camera capture
            // whose file exists is turned into a file Uri.
            if (result == null && intent == null) { // 自行拍照
                if (resultCode == RESULT_OK) {
                    File mCameraFile = new File(mCameraFilePath);
                    if (mCameraFile.exists()) {
                        uri = Uri.fromFile(mCameraFile);
                        // 将图片保存到系统相册，否则相册中找不到图片
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        mediaScanIntent.setData(uri);
                        sendBroadcast(mediaScanIntent);
                    }
                }
            }
            //注意： 当获取到本地图片之后一定要调用一下方法，否则js中图片路径接收不到值
            mUploadMessage.onReceiveValue(uri);
            mUploadMessage = null;

        }else if(requestCode == 0){
            browserFragment.onActivityResult(requestCode, resultCode, intent);
        }else if (requestCode == 110) {
            browserFragment.onActivityResult(requestCode, resultCode, intent);
        }else if(requestCode == 2 || requestCode == 102 || requestCode == 103){
            browserFragment.onActivityResult(requestCode, resultCode, intent);
        }else if(requestCode == 114){
            browserFragment.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Resolves a picked image to its file path through the MediaStore DATA column of the first
     * row. It returns null and shows a toast if the query gives no cursor, and returns null if any
     * step throws.
     */
    private Uri afterChosePic(Intent intent) {
        Uri mUri = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor actualimagecursor = managedQuery(intent.getData(), proj, null,
                    null, null);
            if (actualimagecursor == null) {
                Toast.makeText(BrowserActivity.this, "上传的图片仅支持png或jpg格式",Toast.LENGTH_SHORT)
                        .show();
            } else {
                int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

                actualimagecursor.moveToFirst();
                String img_path = actualimagecursor.getString(actual_image_column_index);
                mUri = Uri.parse(img_path);

            }
        }catch(Exception e){

            e.printStackTrace();


        }

        return mUri;
    }

    /**
     * Deletes the two WebView databases and then the fragment's app cache directory; onStart calls
     * it once each time the "clear_cache" flag is set.
     */
    public void clearWebViewCache(){

        try {
            this.deleteDatabase("webview.db");
            this.deleteDatabase("webviewCache.db");
        } catch (Exception e) {
            e.printStackTrace();
        }

        File appCacheDir = new File(browserFragment.getAppCachePath());
        Log.e(TAG, "appCacheDir path="+appCacheDir.getAbsolutePath());

        if(appCacheDir.exists()){
            deleteFile(appCacheDir);
        }
    }

    /**
     * Walks depth first: the files inside a directory are deleted before the directory itself,
     * because a directory is only removed once it is empty.
     */
    public void deleteFile(File file){
        if(file.exists()){
            if(file.isFile()){
                file.delete();
            }else if(file.isDirectory()){
                File files[] = file.listFiles();
                for(int i=0;i<files.length;i++){
                    deleteFile(files[i]);
                }
            }
            file.delete();
        }else{
            Log.e(TAG, "delete file no exists " + file.getAbsolutePath());
        }
    }

    private ScanErrorTip scanErrorTip;
    /**
     * The lock is only created here; onResume acquires it and onPause releases it.
     */
    private void initAttr() {
        context = this;
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "My Lock");
    }


    @Override
    protected void onStart() {
        super.onStart();
        // 启动时根据标记清空一下webview的缓存
        SharedPreferences sp = getSharedPreferences("browser", Context.MODE_PRIVATE);
        if (sp.getBoolean("clear_cache", false)) {
            clearWebViewCache();
            // The flag is cleared at once, so the cache is wiped on only one start per time it is
            // set.
            sp.edit().putBoolean("clear_cache", false).commit();
        }

        Intent it = getIntent();
        String url = it.getStringExtra(EXTRA_URL);
        String showhead = it.getStringExtra(IS_SHOWHEAD);
        String appId = it.getStringExtra(APP_ID);
        String titlename = it.getStringExtra(TITLE_NAME);
        // Removing the URL means a later onStart with the same intent, such as returning from
        // another screen, sees null and does not reload the page.
        it.removeExtra(EXTRA_URL);

        if (url != null) {
            OaBrowserFragment.BrowserCookie cookie = null;
            String strCookie = getCookieString();

            cookie = new OaBrowserFragment.BrowserCookie(strCookie);
            // The log is appended under external storage, and missing parent directories are
            // created before the file.
            String errorLogPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "exampleOa" + File.separator + "browserLog";
            File log = new File(errorLogPath+File.separator+"log.txt");
            if(!log.exists()){
                log.getParentFile().mkdirs();
                try {
                    log.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            PrintWriter pw = null;
            try {
                FileOutputStream fos = new FileOutputStream(log, true);
                pw = new PrintWriter(fos);
                pw.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
                // 只记录cookie的键，不写入值
                for(String key:cookie.toMapValue().keySet()){
                    pw.println(key);
                }
                pw.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            if(pw != null){
                pw.close();
            }



            HashMap<String, String> mapCookies = cookie.toMapValue();
            for(String key:mapCookies.keySet()){
                String value = mapCookies.get(key);
            }

            browserFragment.setLoadUrl(StringUtils.repNull(url));
            browserFragment.setShowhead(showhead);
            browserFragment.setAppId(appId);
            browserFragment.setTitlename(titlename);
            browserFragment.setBrowserCookie(cookie);
            browserFragment.setExtraData(getIntent().getStringExtra(EXTRA_DATA));
            browserFragment.load();

            String senderid = it.getStringExtra("senderid");
            // A light-app unread tip of 1 for the sender is reset to "0" once its page is opened.
            int queryLightTip = LightAppDao.getInstance().queryLightTip(senderid);
            if(queryLightTip == 1){
                LightAppDao.getInstance().updateLightUnreadtip(senderid,"0");
            }
        }
    }

    /**
     * Saves requestTs and signature only when the cookie holds both as non-empty values. requestTs
     * is URL-decoded, stripped of quotes and trimmed, for example "%2212345%22" becomes "12345".
     * If decoding fails, neither value is saved.
     */
    private void updateCookie(OaBrowserFragment.BrowserCookie cookie) {
        HashMap<String, String> cookieMap = cookie.toMapValue();
        String signature = cookieMap.get("signature");
        String requestTs = cookieMap.get("requestTs");

        SharedPreferences.Editor editor = null;
        ECloudApp baseApp = null;
        baseApp = (ECloudApp) getApplication();
        editor = baseApp.spLogin.edit();

        if(requestTs != null && signature != null && !requestTs.equals("")&& !signature.equals("")){
            LogUtil.i("TAG", "*************");
            LogUtil.i("TAG", baseApp.spLogin.getString("requestTs", "").equals(requestTs)+"");
            LogUtil.i("TAG", baseApp.spLogin.getString("signature", "").equals(signature)+"");
            try {
                requestTs = URLDecoder.decode(requestTs, "UTF-8").replace("\"","").trim();
            } catch (UnsupportedEncodingException e) {
                requestTs = null;
                e.printStackTrace();
            }

            if(requestTs != null){
                editor.putString("requestTs", requestTs);
                editor.putString("signature", signature);
            }
        }
        // Commits even when nothing was put, which leaves the stored values unchanged.
        editor.commit();
    }

    /**
     * Builds "name=value;" pairs from the login preferences, URL-encoding each value and skipping
     * any key that is absent. Example: userId "u1" and vid "a b" give "userId=u1;vid=a+b;", and
     * the last ';' is cut off. With no stored keys the result is "". The stored deviceId is sent
     * under both "devid" and "deviceId".
     */
    private String getCookieString(){
        String authNum = null;
        StringBuffer sb = new StringBuffer();
        ECloudApp baseApp = null;
        baseApp = (ECloudApp) getApplication();
        authNum = baseApp.spLogin.getString("AuthUser_AuthNum", null);
        if (authNum != null) {
            try {
                sb.append("AuthUser_AuthNum=" + URLEncoder.encode(authNum, "UTF-8") + ";");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        String userId = baseApp.spLogin.getString("userId", null);
        if (userId != null) {
            try {
                sb.append("userId=" + URLEncoder.encode(userId, "UTF-8") + ";");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        String vid = baseApp.spLogin.getString("vid", null);
        if (vid != null) {
            try {
                sb.append("vid=" + URLEncoder.encode(vid, "UTF-8") + ";");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        String devid = baseApp.spLogin.getString("deviceId", null);
        if (devid != null) {
            try {
                sb.append("devid=" + URLEncoder.encode(devid, "UTF-8") + ";");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        String appVerion = baseApp.spLogin.getString("appVersion", null);
        if (appVerion != null) {
            try {
                sb.append("appVerion=" + URLEncoder.encode(appVerion, "UTF-8") + ";");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        String authMac = baseApp.spLogin.getString("AuthUser_AuthMAC", null);
        if (authMac != null) {
            try {
                sb.append("AuthUser_AuthMAC=" + URLEncoder.encode(authMac, "UTF-8") + ";");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        String appVersion = baseApp.spLogin.getString("appVersion",null);
        if(appVerion != null){
            try {
                sb.append("appVersion="+ URLEncoder.encode(appVersion, "UTF-8")+";");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        String requestTs = baseApp.spLogin.getString("requestTs", null);
        if(requestTs != null){
            try {
                sb.append("requestTs="+ URLEncoder.encode(requestTs, "UTF-8")+";");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        String signature = baseApp.spLogin.getString("signature", null);
        if(signature != null){
            try {
                sb.append("signature="+ URLEncoder.encode(signature, "UTF-8")+";");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        String deviceId = baseApp.spLogin.getString("deviceId", null);
        if(deviceId != null){
            try {
                sb.append("deviceId="+ URLEncoder.encode(deviceId, "UTF-8")+";");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        String appKey = baseApp.spLogin.getString("appKey", null);
        if(appKey != null){
            try {
                sb.append("appKey="+ URLEncoder.encode(appKey, "UTF-8")+";");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        String cookie = "";
        // Drops only the trailing separator; the length check keeps an empty buffer from
        // underflowing.
        if(sb.length()>0)
            cookie = sb.substring(0, sb.length() - 1);
        return cookie;
    }

    /**
     * Release pairs with the acquire in onResume; a reference-counted lock released more times
     * than it was acquired throws.
     */
    @Override
    public void onPause() {
        super.onPause();
        wakeLock.release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        wakeLock.acquire();
        wakeLock.setReferenceCounted(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Shows the close button and queues message 0 for five seconds later, when TimeHandler hides
     * it again.
     */
    @Deprecated
    private void showCloseBtn(){
        browserFragment.showCloseBtn();
        handler.sendEmptyMessageDelayed(0, 5 * 1000);
    }

    @Deprecated
    private void hideCloseBtn(){
        browserFragment.hideCloseBtn();
    }

    /**
     * Holds the activity only through a weak reference, so a delayed message does not keep a
     * finished activity reachable; if it is gone, the message does nothing.
     */
    private static class TimeHandler extends Handler {
        private WeakReference<BrowserActivity> mWref = null;

        public TimeHandler(BrowserActivity activity) {
            mWref = new WeakReference<BrowserActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BrowserActivity activity = mWref.get();
            if (activity != null)
                activity.hideCloseBtn();

        }
    }

    private TimeHandler handler = new TimeHandler(this);

    /**
     * Back always goes to onBackPress, which returns true, so the system never handles it; other
     * keys use the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean onKeyDown;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onKeyDown = onBackPress();
        }else{
            onKeyDown = super.onKeyDown(keyCode, event);

            System.out.println("webview==goBackHistory===>>onKeyDown:"+onKeyDown);
        }
        return onKeyDown;
    }

    /**
     * Checks three states in order: first it leaves the landscape full-screen mode set by
     * h_showActivity, then it closes a fullscreen custom view, then it leaves the page. Leaving
     * finishes the activity from the home page or a load-failure URL; otherwise it goes back one
     * step in history.
     */
    public boolean onBackPress(){

        if(is_hActivity){
            browserFragment.ShowrRelat_brower();
            if(getRequestedOrientation()!= ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attrs);
            // Clearing FLAG_LAYOUT_NO_LIMITS as well as FLAG_FULLSCREEN restores the normal layout
            // around system bars.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            mPreferences.edit().putBoolean("fullScreen", false).commit();
            is_hActivity = false;
        }else{
            if (browserFragment.isFullScreen()) {
                browserFragment.hideCustomView();
                if(getRequestedOrientation()!= ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }else{
                if (browserFragment.isBackToHistoryRefresh()) {
                    // A pending refresh request from the fragment becomes an app-wide reload flag
                    // and is cleared here, so it is only passed on once.
                    ECloudApp.i().isReloadWebView = true;
                    browserFragment.setBackToHistoryRefresh(false);
                }
                ECloudApp.i().isBack = true;
                if (browserFragment.isHomePage()) {
                    finishSelf();
                    browserFragment.pause();
                } else {
                    if(browserFragment.getCurrent_url().contains(OaBrowserFragment.URL_LOAD_FAILD)){
                        // 出异常了，直接关闭页面
                        finishSelf();
                        browserFragment.pause();
                    }else{
                        // 不是首页，则进入上一页
                        browserFragment.goBackHistory();
                        System.out.println("webview==goBackHistory===>>"+browserFragment.getLoadUrl());
                    }
                }
            }
        }
        return true;
    }

    /**
     * Writes the cookie back before finishing, but only when the fragment reports it as updated
     * and it has a string value.
     */
    public void finishSelf(){
            // cookie需要更新
            OaBrowserFragment.BrowserCookie cookie = browserFragment.getBrowserCookie();
            if(cookie != null && cookie.toStringVlaue() != null && browserFragment.isCookieUpdate()){
                // 更新cookie到sp
                updateCookie(browserFragment.getBrowserCookie());
            }
        super.finish();
    }

    /**
     * Every finish goes through finishSelf so the cookie is saved, and then pauses the fragment.
     */
    @Override
    public void finish() {
        finishSelf();
        browserFragment.pause();
    }

    @Override
    protected String getTAG() {
        return TAG;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Entered from the fragment: it forces landscape and fullscreen, and records the state so that
     * back and s_showActivity can undo it.
     */
    @Override
    public void h_showActivity() {
        is_hActivity = true;
        if(getRequestedOrientation()!= ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);
        mPreferences.edit().putBoolean("fullScreen", true).commit();
    }

    /**
     * Undoes h_showActivity in the same steps as the first branch of onBackPress; it does nothing
     * if that mode is not active.
     */
    @Override
    public void s_showActivity() {
        if(is_hActivity){
            browserFragment.ShowrRelat_brower();
            if(getRequestedOrientation()!= ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attrs);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            mPreferences.edit().putBoolean("fullScreen", false).commit();
            is_hActivity = false;
        }
    }

    /**
     * Request code for the single-Uri file chooser handled in onActivityResult.
     */
    public static final int FILECHOOSER_RESULTCODE = 1;
    public static final int REQUEST_SELECT_FILE = 10000;
    /**
     * Static, so the callback can be set outside this instance; onActivityResult calls it once and
     * then sets it to null.
     */
    public static ValueCallback<Uri> mUploadMessage;
    /**
     * Path where a camera capture is expected; onActivityResult only uses it when the result has
     * no intent.
     */
    public static String mCameraFilePath = null;
    public static ValueCallback<Uri[]> uploadMessage;

    /**
     * Handles only events whose channel equals the fragment's simple class name. Empty results and
     * other channels are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventResult event) {
        String result = "";
        if (event != null)
            result = event.qrResult;

        String channel = "";
        if (event != null)
            channel = event.channel;
        if (OaBrowserFragment.class.getSimpleName().equals(channel)) {
            if (!TextUtils.isEmpty(result)) {
                System.out.print("result========>>>>>>>>>>>>" + result);
                // Scanned web URLs always open in a new browser screen, and the method returns
                // without the fragment seeing them.
                if(result.startsWith("http://")||result.startsWith("https://")){
                    if (!(result.startsWith("http://approval.example:39649/") || result.startsWith("https://approval.example:39649/"))) {
		    // A verify-QR page on a recognised server gets a timestamp, the login name and the
		    // encoded password appended before it is opened. Every other URL goes through
		    // toBrowserActivity.
		    if(result.contains("por/lhdc_verify_qrcode.csp") && ChatContentAdapter.isServerUrl(result)){

		    	ECloudApp baseApp = ECloudApp.i();
                        String pwd = baseApp.getLoginInfo().getLoginPassword();
		    	String usercode = baseApp.getLoginInfo().getLoginName();
		    	long timestamp = System.currentTimeMillis();

		    	String key = "QRCODE_KEY_PLACEHOLDER";
		    	String encode=null;
		    	encode = Encript.encode(key, pwd);
                try {
                    // The encoded password is URL-encoded again so that characters such as '+' or
                    // '=' survive as one query parameter.
                    encode = URLEncoder.encode(encode, "UTF-8");
                    result+="&third_timestamp="+timestamp+"&third_name="+usercode+"&third_pwd="+encode;
                    Intent intent = new Intent(context, BrowserActivity.class);
                    intent.putExtra(BrowserActivity.IS_SHOWHEAD, "1");
                    intent.putExtra(BrowserActivity.EXTRA_URL, result);
                    startActivity(intent);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
		    }else{
                                toBrowserActivity(this, result, false);
		    }
                    } else {
                        toBrowserActivity(this, result, false);
                    }
		    return;
                }
                
                // A comma marks a scan result meant for the page, which the fragment handles with
                // the event's channel data.
                if (result.contains(",")) {// 处理h5的跳转扫描
                        browserFragment.handlerScanResult(result, event.channelData);
                } else {
                    // The tip is created on first use and reused afterwards; checkShowTip decides
                    // whether it is shown this time.
                    if (scanErrorTip == null) {
                        scanErrorTip = new ScanErrorTip(getString(R.string.scan_error_tip), event.channel, "", this);
                    }
                    if (scanErrorTip.checkShowTip()) {
                        scanErrorTip.showErrorTip();
                    }
                }
 
            }
        }

    }


    /**
     * Opens a URL in a new BrowserActivity and does nothing for a null or empty URL.
     */
    public static void toBrowserActivity(Context context, String url, boolean isLogin) {
        if (!TextUtils.isEmpty(url)) {
            // Makes sure a query string exists so the "&token=" parameters added below are well
            // formed; a URL with no '?' becomes "...?a&token=...".
            if(!url.contains("?")){
                url = url.concat("?a");
            }

            if (isLogin) {// 是否携带状态信息
                SharedPreferences sp = context.getSharedPreferences(context.getResources().getString(R.string.packagename), Context.MODE_PRIVATE);
                String token = sp.getString("token", "");
                url = url.concat("&token=").concat(token).concat("&usercode=").concat(ECloudApp.i().getLoginInfo().getLoginName());
            }

            Intent intent = new Intent(context, BrowserActivity.class);
            intent.putExtra(BrowserActivity.TITLE_NAME,"");
            // A URL carrying the VIEWSHOW_NOHEAD marker opens without the header.
            if (url.contains("VIEWSHOW_NOHEAD")) {
                intent.putExtra(BrowserActivity.IS_SHOWHEAD, "0");
            } else {
                intent.putExtra(BrowserActivity.IS_SHOWHEAD, "1");
            }
            intent.putExtra(BrowserActivity.EXTRA_URL, StringUtils.repNull(url));
            context.startActivity(intent);
        }
    }

}
