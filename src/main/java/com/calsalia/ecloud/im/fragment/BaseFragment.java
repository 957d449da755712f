/*
 * Base fragment shared by the app's screens. It restores the logged-in user's ids, owns a Volley
 * request queue and image loader, wires a standard header (title, back button, function button and
 * a progress tip) and routes scanned QR codes. initHeader must run after onCreate, because it uses
 * the context and app set there, and it registers the two receivers that onDestroy unregisters.
 * Header clicks and BasicHandle messages reach subclasses through the overridable hooks titleCall,
 * back, call and processMessage. A scan starts in toQrActivity and comes back to dealQrCodeCommon,
 * which opens either BrowserActivity or, through door and meeting requests run on the thread pool,
 * MeeTingActivity via setStartActivity.
 */
package com.calsalia.ecloud.im.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.example.myzxingtest.QrMainActivity;
import com.google.gson.Gson;
import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.Const;
import com.calsalia.ecloud.Net.NetInterface;
import com.calsalia.ecloud.Net.NetInterfaceCallBack;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.ec.brower.BrowserActivity;
import com.calsalia.ecloud.event.EventResult;
import com.calsalia.ecloud.im.activity.MeeTingActivity;
import com.calsalia.ecloud.im.activity.adapter.ChatContentAdapter;
import com.calsalia.ecloud.im.data.QrReqBean;
import com.calsalia.ecloud.json.ResJSONUtils;
import com.calsalia.ecloud.response.OpenMeetingRes;
import com.calsalia.ecloud.response.SelectOpenMeetingByRoomId;
import com.calsalia.ecloud.ui.PermissionListener;
import com.calsalia.ecloud.utils.AnimationUtil;
import com.calsalia.ecloud.utils.BitmapLruCache;
import com.calsalia.ecloud.utils.Encript;
import com.calsalia.ecloud.utils.LogUtil;
import com.calsalia.ecloud.utils.PermissionsUtil;
import com.calsalia.ecloud.utils.SHA256;
import com.calsalia.ecloud.utils.ScanErrorTip;
import com.calsalia.ecloud.utils.SlidingManager;
import com.calsalia.ecloud.utils.StringUtils;
import com.calsalia.threadpool.ThreadPoolManager;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 基本Fragment类
 */
public class BaseFragment extends Fragment {
    /**
     * Login ids of the current user. They are filled in onCreate and written to the saved state so
     * they survive re-creation.
     */
    protected int userid;
    protected String usercode;
    protected int companyid;
    /**
     * Created together with the fragment, so it is bound to the looper of the thread that builds
     * the fragment. Every message ends in processMessage.
     */
    protected Handler basicHandler = new BasicHandle();
    protected Context context;
    protected ECloudApp app;
    /**
     * Registered for the database-copied action in initHeader and unregistered in onDestroy.
     * Subclasses supply the instance.
     */
    protected BroadcastReceiver mDatabaseCopyed;
    /**
     * Header tip that takes the place of the title and function button while a download or copy
     * step is running.
     */
    private TextView downloadTip;
    protected TextView top_title_tv;

    protected ImageButton function_button;
    protected Button back_button;
    private View view;
    /**
     * Owned by this fragment: each onCreate builds a new queue, and onDestroy stops it.
     */
    protected RequestQueue mRequestQueue;
    protected ImageLoader mImageLoader;
    private static final int QR_OPENDOOR = 0;
    private static final int QR_METTING_OPEN = 1;
    private String m = "";
    private String t = "";
    private String s = "";
    private String tokenValue = "";
    /**
     * Built lazily on the first unrecognised scan and set back to null in onDestroy.
     */
    private ScanErrorTip scanErrorTip;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        // Stops a queue left by an earlier onCreate on this instance before it is replaced, so its
        // worker threads do not keep running beside the new one.
        if (mRequestQueue != null) {
            mRequestQueue.stop();
        }
        mRequestQueue = Volley.newRequestQueue(context);
        // Image requests made through this loader use the same queue as execute and are kept in
        // the BitmapLruCache memory cache.
        mImageLoader = new ImageLoader(mRequestQueue, new BitmapLruCache());
        app = (ECloudApp) context.getApplicationContext();
        // On a fresh start the ids come from the app's login info. On re-creation they come from
        // the bundle and are pushed back into the login info, so app state matches the restored
        // fragment.
        if (null == savedInstanceState) {
            userid = app.getLoginInfo().getUserid();
            usercode = app.getLoginInfo().getUsercode();
            companyid = app.getLoginInfo().getCompanyid();
        } else {
            userid = savedInstanceState.getInt("userid");
            usercode = savedInstanceState.getString("usercode");
            companyid = savedInstanceState.getInt("companyid");
            app.getLoginInfo().setUserid(userid);
            app.getLoginInfo().setUsercode(usercode);
            app.getLoginInfo().setCompanyid(companyid);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreate.
        outState.putInt("userid", userid);
        outState.putString("usercode", usercode);
        outState.putInt("companyid", companyid);
    }

    /**
     * Tags the request with this fragment, so all requests of one screen share a single tag in the
     * queue.
     */
    protected void execute(Request request) {
        execute(request, this);
    }

    protected void execute(Request request, Object tag) {
        request.setTag(tag);
        // Uses a 10000 ms initial timeout, at most one retry, and a backoff multiplier of 1.0.
        // Volley grows the timeout by that multiple before retrying.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        mRequestQueue.add(request);

    }

    /**
     * 业务处理接口<br>
     * <br>
     * 说明:子类重写该方法对业务处理<br>
     */

    protected void processMessage(Message msg) {
    }

    /****************************
     * InitHeader
     ******************************************************************************************/
    protected void initHeader(View view) {
        // Call this with the inflated header layout, after onCreate. The click wiring below
        // tolerates missing header views, but ShowTip and ShowCopyTip expect the tip, the title
        // and the function button to be present.
        this.view = view;
        downloadTip = (TextView) view.findViewById(R.id.top_tip_tv);

        top_title_tv = (TextView) view.findViewById(R.id.top_title_tv);
        IntentFilter intentfilter = new IntentFilter("com.wanda.ecloud.im.download.step");
        // The receivers registered here are unregistered in onDestroy.
        context.registerReceiver(downloadStepBroadCast, intentfilter);

        IntentFilter intentfiltercopy = new IntentFilter("com.wanda.ecloud.im.database.copyed");
        context.registerReceiver(mDatabaseCopyed, intentfiltercopy);

        back_button = (Button) view.findViewById(R.id.btn_back);
        function_button = (ImageButton) view.findViewById(R.id.function_button);

        // The copy tip shows only while login is waiting and a copy step has been recorded.
        // ShowTip runs right after and sets the same three views, so its result wins: with
        // dbcopyStep 0 and download step 0, the tip ends up hidden.
        if (ECloudApp.i().isLoginAndWait && app.dbcopyStep >= 0) {
            ShowCopyTip(app.dbcopyStep);
        }

        ShowTip(app.GetOrgDownloadStep());
        // Each listener forwards to an overridable hook. The base titleCall and call do nothing,
        // while back closes the screen.
        if (null != top_title_tv) {
            top_title_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    titleCall();
                }
            });
        }

        if (null != back_button) {
            back_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    back();
                }
            });
        }
        if (null != function_button) {
            function_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    call();
                }
            });
        }
    }

    /**
     * Updates the header tip from the step extra of each download-step broadcast. A missing extra
     * reads as 0, which restores the normal header.
     */
    private BroadcastReceiver downloadStepBroadCast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (null != intent && intent.getAction().equals("com.wanda.ecloud.im.download.step")) {
                // Skips the update when initHeader found no tip view or no title view, since
                // ShowTip would touch both.
                if (downloadTip == null || top_title_tv == null) {
                    return;
                }
                int step = intent.getIntExtra("step", 0);
                ShowTip(step);
            }
        }
    };

    /********************
     * 各种业务处理
     *********************************************************************************************/
    protected void starteCloudActivity(Class<?> pClass) {
        // Launches an explicit intent through the overridden startActivity, so the launch gets the
        // slide animation and root-layout bookkeeping.
        Intent _Intent = new Intent(context, pClass);
        startActivity(_Intent);
    }

    protected void setTopTitle(int resid) {
        if (top_title_tv != null)
            top_title_tv.setText(resid);
    }

    protected void setTitleRightButtonSrc(int resid) {
        if (function_button != null) {
            function_button.setImageResource(resid);
        }
    }

    /**
     * INVISIBLE keeps the button's space in the layout, so the title does not shift.
     */
    protected void hiddenFunctionButton() {
        if (function_button != null) {
            function_button.setVisibility(View.INVISIBLE);
        }
    }

    protected void showFunctionButton() {
        if (function_button != null) {
            function_button.setVisibility(View.VISIBLE);
        }
    }

    protected void hiddenBackButton() {
        if (back_button != null) {
            back_button.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Clears all four compound drawables, not only the left one, so every icon around the text
     * disappears.
     */
    protected void hiddenBackButtonDrawLeft() {
        if (back_button != null) {
            back_button.setCompoundDrawables(null, null, null, null);
        }
    }

    protected void setBackButtonText(int resid) {
        if (back_button != null) {
            back_button.setText(resid);
        }
    }

    /**
     * Returns an empty string when the layout has no back button.
     */
    protected String getBackButtonText() {
        if (back_button != null) {
            return back_button.getText().toString();
        } else {
            return "";
        }
    }

    protected void back() {
        // Pops this activity's fragment back stack and then finishes the host activity, so the
        // whole screen closes, not just one fragment.
        getActivity().getSupportFragmentManager().popBackStack();
        getActivity().finish();
    }

    protected void call() {

    }

    protected void titleCall() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts analytics page timing. onPause closes it with onPageEnd under the same page name.
        MobclickAgent.onPageStart("SplashScreen"); //统计页面
    }

    @Override
    public void onPause() {
        // Applies the animation pair held by AnimationUtil only when both ids are non-zero, then
        // clears it so the pair is used once. startActivity stores a pair through setLayout right
        // after launching.
        if (AnimationUtil.ANIM_IN != 0 && AnimationUtil.ANIM_OUT != 0) {
            ((Activity) context).overridePendingTransition(AnimationUtil.ANIM_IN,
                    AnimationUtil.ANIM_OUT);
            AnimationUtil.clear();
        }
        super.onPause();
        MobclickAgent.onPageEnd("SplashScreen");
    }

    @Override
    public void startActivity(Intent intent) {
        // Launches first, then stores the slide-in-from-right pair for onPause to apply.
        super.startActivity(intent);
        AnimationUtil.setLayout(R.anim.in_from_right, R.anim.out_to_left);
        // If the previous launch went through startActivityForResult, the flag is true. This call
        // then skips recording the root layout once and resets the flag.
        if (!lastLayoutAdded) {
            String action = intent.getAction();
            // Records the current root view only for intents with no action, or with an action
            // lacking "android.". An explicit intent to BrowserActivity is recorded; one with
            // action android.intent.action.VIEW is not.
            if (TextUtils.isEmpty(action) || (null != action && !action.contains("android."))) {
                // Takes the first child of the content frame, which is the activity's own layout
                // root.
                ViewGroup contentView = (ViewGroup) ((ViewGroup) getActivity().findViewById(android.R.id.content)).getChildAt(0);
                SlidingManager.i().setLastRootLayout(contentView);
            }
        }
        lastLayoutAdded = false;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        AnimationUtil.setLayout(R.anim.in_from_right, R.anim.out_to_left);
        String action = intent.getAction();
        // Same action rule as startActivity, applied on every call here without checking the flag.
        if (TextUtils.isEmpty(action) || (null != action && !action.contains("android."))) {
            ViewGroup contentView = (ViewGroup) ((ViewGroup) getActivity().findViewById(android.R.id.content)).getChildAt(0);
            SlidingManager.i().setLastRootLayout(contentView);
        }
        // Tells the next startActivity call not to record the layout again.
        lastLayoutAdded = true;
    }

    /**
     * Set by startActivityForResult and cleared by startActivity.
     */
    private boolean lastLayoutAdded;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The catch absorbs failures, such as unregistering a receiver that initHeader never
        // registered, so destruction finishes. Once one step throws, the steps after it in this
        // block are skipped.
        try {
            scanErrorTip=null;
            mRequestQueue.stop();
            context.unregisterReceiver(downloadStepBroadCast);
            context.unregisterReceiver(mDatabaseCopyed);
            // Drops the host activity from the app's list of open activities.
            ECloudApp.activityList.remove(getActivity());
        } catch (Exception e) {
        }
    }

    /**************************************************** 基本Handler定义 ***********************************************************/
    /**
     * 基本Hanlde处理
     */
    class BasicHandle extends Handler {
        /**
         * Passes every message to processMessage, which subclasses override; the base version
         * ignores it.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            boolean isDispatch = false;
            if (!isDispatch) {
                processMessage(msg);
            }
        }
    }

    /**
     * Maps an org-download step to the header. Steps 1 to 3 show a numbered progress line, 4 shows
     * an update line, and 0 or any other value hides the tip and shows the title and function
     * button again. For step 2, the tip shows the please-wait text, a line break, "(2/3)" and the
     * downloading-contacts text.
     */
    protected void ShowTip(int step) {
        if (step == 0) {
            downloadTip.setVisibility(View.GONE);
            top_title_tv.setVisibility(View.VISIBLE);
            function_button.setVisibility(View.VISIBLE);
        } else if (step == 1) {
            downloadTip.setVisibility(View.VISIBLE);
            downloadTip.setText(context.getResources().getString(R.string.please_wait)
                    + "\n(1/3)" + context.getResources().getString(R.string.downloading_structure));
            top_title_tv.setVisibility(View.INVISIBLE);
            function_button.setVisibility(View.INVISIBLE);
        } else if (step == 2) {
            downloadTip.setVisibility(View.VISIBLE);
            downloadTip.setText(context.getResources().getString(R.string.please_wait) + "\n(2/3)"
                    + context.getResources().getString(R.string.downloading_contacts));
            top_title_tv.setVisibility(View.INVISIBLE);
            function_button.setVisibility(View.INVISIBLE);
        } else if (step == 3) {
            downloadTip.setVisibility(View.VISIBLE);
            downloadTip.setText(context.getResources().getString(R.string.please_wait) + "\n(3/3)"
                    + context.getResources().getString(R.string.storing_contacts));
            top_title_tv.setVisibility(View.INVISIBLE);
            function_button.setVisibility(View.INVISIBLE);
        } else if (step == 4) {
            downloadTip.setVisibility(View.VISIBLE);
            downloadTip.setText(context.getResources().getString(R.string.please_wait) + "\n"
                    + context.getResources().getString(R.string.updating_contacts));
            top_title_tv.setVisibility(View.INVISIBLE);
            function_button.setVisibility(View.INVISIBLE);
        } else {
            downloadTip.setVisibility(View.GONE);
            top_title_tv.setVisibility(View.VISIBLE);
            function_button.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示消息
     */
    protected void ShowCopyTip(int step) {
        // Negative steps leave the header untouched.
        if (step >= 0) {
            // Copy steps 1 to 3 restore the normal header and step 0 shows the wait tip. A step
            // above 3 changes nothing.
            if (step == 1 || step == 3 || step == 2) {
                downloadTip.setVisibility(View.GONE);
                top_title_tv.setVisibility(View.VISIBLE);
                function_button.setVisibility(View.VISIBLE);
            } else if (step == 0) {
                downloadTip.setVisibility(View.VISIBLE);
                downloadTip.setText(context.getResources().getString(R.string.please_wait) + "\n"
                        + context.getResources().getString(R.string.downloading_contacts));
                top_title_tv.setVisibility(View.INVISIBLE);
                function_button.setVisibility(View.INVISIBLE);
            }
        }
    }


    /**
     * 二维码
     * @param channel
     */

    protected void toQrActivity(String channel) {
        // If camera permission is already granted, the scanner opens at once. Otherwise it opens
        // from the grant callback, and a denial only shows a toast. Any exception is logged and
        // swallowed, so this method never throws.
        try {
            PermissionsUtil.TipInfo tip = new PermissionsUtil.TipInfo("注意:", "我就是想操作你的存储卡", "拒绝", "打开权限");
            if (PermissionsUtil.allPermissionGranted(getContext(), Manifest.permission.CAMERA)) {
                toQrMainActivity(channel);
            } else {
                PermissionsUtil.requestPermission(getActivity(), new PermissionListener() {
                    @Override
                    public void permissionGranted(@NonNull String[] permission) {

                        toQrMainActivity(channel);
                    }

                    @Override
                    public void permissionDenied(@NonNull String[] permission) {
                        Toast.makeText(getContext(), R.string.permission_camera_hint, Toast.LENGTH_SHORT).show();
                    }

                }, new String[]{Manifest.permission.CAMERA}, false, tip);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void toQrMainActivity(String channel) {
        // The channel extra is added only when non-empty. dealQrCodeCommon later handles a result
        // only when its channel names one of three fragment classes.
        Intent intent = new Intent(context, QrMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (!TextUtils.isEmpty(channel)) {
            intent.putExtra("channel", channel);
        }
        startActivity(intent);
    }

    /**
     * From a pool thread, sends the parsed m, t, s and d values plus the user code and token to
     * the door-open service. Reply code "0" opens MeeTingActivity with select "6"; any other code
     * opens it with "5"; an empty reply opens nothing.
     */
    private void dealQrOpenDoor(final MainFragmentActivity mainFragmentActivity, final QrReqBean qrReqBean) {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                mainFragmentActivity.showProgressDialog(false);
                final NetInterface netInterface = new NetInterface(getActivity());
                netInterface.getOpenDoor(new NetInterfaceCallBack() {
                    @Override
                    public void onNetResult(String interfaceAction, String str) {
                        if (!TextUtils.isEmpty(str)) {
                            Gson gson = new Gson();
                            OpenMeetingRes openMeetingRes = gson.fromJson(str.toString(), OpenMeetingRes.class);
                            if ("0".equals(openMeetingRes.getCode())) {
                                //开门成功
                                //修改界面
                                setStartActivity("6", "", "");

                            } else {
                                //修改界面(开门失败)
                                setStartActivity("5", "", "");

                            }
                        }
                        // Reached for empty replies too, so the dialog closes even when no screen
                        // opens. The error and finished callbacks hide it as well.
                        mainFragmentActivity.hideProgressDialog();
                    }

                    @Override
                    public void onNetError(String interfaceAction, Throwable ex, boolean isOnCallback) {
                        //处理网络异常
                        mainFragmentActivity.hideProgressDialog();
                    }

                    @Override
                    public void onNetFinished(String interfaceAction) {
                        mainFragmentActivity.hideProgressDialog();
                    }
                }, qrReqBean.m, qrReqBean.t, qrReqBean.s, qrReqBean.d, qrReqBean.userCode, qrReqBean.lxToken);
            }
        });
    }

    /**
     * Asks the meeting service to open the room from the QR values, then branches on the reply.
     * Code "0", and data "100005", each lead to a second lookup by meetingRoomId. Anything else
     * opens MeeTingActivity with select "5" and the server message. In the lookups, the returned
     * code and the optional mt object decide the select value passed to setStartActivity.
     */
    private void dealQrOpenMeting(final MainFragmentActivity mainFragmentActivity, final QrReqBean qrReqBean) {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                mainFragmentActivity.showProgressDialog(false);
                final NetInterface netInterface = new NetInterface(getActivity());
                netInterface.getOpenMeeting(new NetInterfaceCallBack() {
                    @Override
                    public void onNetResult(String interfaceAction, String str) {
                        if (!TextUtils.isEmpty(str)) {
                            Gson gson = new Gson();
                            OpenMeetingRes openMeetingRes = gson.fromJson(str.toString(), OpenMeetingRes.class);
                            if ("0".equals(openMeetingRes.getCode())) {
                                //预约成功
                                netInterface.getSelectOpenMeetingByRoomId(new NetInterfaceCallBack() {
                                    @Override
                                    public void onNetResult(String interfaceAction, String resultOBJ) {
                                        Log.e("resultOBJ2", "==========================" + resultOBJ);
                                        if (!TextUtils.isEmpty(resultOBJ)) {
                                            // A missing code key leaves code empty, which takes
                                            // the non-"1" branch below.
                                            JSONObject jsonRes = ResJSONUtils.getJsonObjectBystr(resultOBJ);
                                            try {
                                                String code = "";
                                                if (jsonRes.has("code")) {
                                                    code = jsonRes.getString("code");
                                                }
                                                String message = "";
                                                if (jsonRes.has("message")) {
                                                    message = jsonRes.getString("message");
                                                }
                                                // mt carries the meeting details. Without it, no
                                                // subject is available and an empty string is used
                                                // where a subject is passed.
                                                JSONObject json_object = ResJSONUtils.getJsonObjectBykey(jsonRes, "mt");
                                                SelectOpenMeetingByRoomId selectOpenMeetingByRoomId = null;
                                                if (json_object != null) {
                                                    Gson gson = new Gson();
                                                    selectOpenMeetingByRoomId = gson.fromJson(json_object.toString(), SelectOpenMeetingByRoomId.class);
                                                }

                                                if ("1".equals(code)) {
                                                    //本人预约会议
                                                    //修改界面
                                                    if (selectOpenMeetingByRoomId != null) {
                                                        // A null or empty subject is passed on as an empty
                                                        // string.
                                                        setStartActivity("1", TextUtils.isEmpty(selectOpenMeetingByRoomId.getSubject()) ? "" : selectOpenMeetingByRoomId.getSubject(), selectOpenMeetingByRoomId.getMeetingId());
                                                    }
                                                } else {
                                                    if (selectOpenMeetingByRoomId != null) {
                                                        //他人预约
                                                        setStartActivity("3", TextUtils.isEmpty(selectOpenMeetingByRoomId.getSubject()) ? "" : selectOpenMeetingByRoomId.getSubject(), qrReqBean.meetingRoomId);

                                                    } else {
                                                        setStartActivity("3", "", qrReqBean.meetingRoomId);
                                                    }
                                                }

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }


                                        }
                                        mainFragmentActivity.hideProgressDialog();
                                    }

                                    @Override
                                    public void onNetError(String interfaceAction, Throwable ex, boolean isOnCallback) {
                                        mainFragmentActivity.hideProgressDialog();
                                        Toast.makeText(getActivity(), getResources().getString(R.string.network_requests_fail), Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onNetFinished(String interfaceAction) {
                                        mainFragmentActivity.hideProgressDialog();
                                    }
                                }, qrReqBean.meetingRoomId, qrReqBean.lxToken, qrReqBean.userCode, qrReqBean.userCode);


                            } else if ("100005".equals(openMeetingRes.getData())) {
                                // Data "100005" on a failed open also triggers the room lookup.
                                // Here code "2" gives select "2" and any other code gives select
                                // "4", each with the room id, plus the subject when mt is present.
                                netInterface.getSelectOpenMeetingByRoomId(new NetInterfaceCallBack() {
                                    @Override
                                    public void onNetResult(String interfaceAction, String resultOBJ) {
                                        if (!TextUtils.isEmpty(resultOBJ)) {
                                            JSONObject jsonRes = ResJSONUtils.getJsonObjectBystr(resultOBJ);
                                            try {
                                                String code = "";
                                                if (jsonRes.has("code")) {
                                                    code = jsonRes.getString("code");
                                                }
                                                String message = "";
                                                if (jsonRes.has("message")) {
                                                    message = jsonRes.getString("message");
                                                }
                                                JSONObject json_object = ResJSONUtils.getJsonObjectBykey(jsonRes, "mt");
                                                if ("2".equals(code)) {
                                                    //会议未开始
                                                    if (json_object != null) {
                                                        Gson gson = new Gson();
                                                        SelectOpenMeetingByRoomId selectOpenMeetingByRoomId = gson.fromJson(json_object.toString(), SelectOpenMeetingByRoomId.class);
                                                        // If Gson returns null for mt, this branch opens no
                                                        // screen.
                                                        if (selectOpenMeetingByRoomId != null) {
                                                            setStartActivity("2", TextUtils.isEmpty(selectOpenMeetingByRoomId.getSubject()) ? "" : selectOpenMeetingByRoomId.getSubject(), qrReqBean.meetingRoomId);
                                                        }
                                                    } else {
                                                        setStartActivity("2", "", qrReqBean.meetingRoomId);
                                                    }
                                                } else {
                                                    //未预约开会
                                                    if (json_object != null) {
                                                        Gson gson = new Gson();
                                                        SelectOpenMeetingByRoomId selectOpenMeetingByRoomId = gson.fromJson(json_object.toString(), SelectOpenMeetingByRoomId.class);
                                                        if (selectOpenMeetingByRoomId != null) {
                                                            setStartActivity("4", TextUtils.isEmpty(selectOpenMeetingByRoomId.getSubject()) ? "" : selectOpenMeetingByRoomId.getSubject(), qrReqBean.meetingRoomId);
                                                        }
                                                    } else {
                                                        setStartActivity("4", "", qrReqBean.meetingRoomId);
                                                    }
                                                }

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }


                                        }
                                        mainFragmentActivity.hideProgressDialog();
                                    }

                                    @Override
                                    public void onNetError(String interfaceAction, Throwable ex, boolean isOnCallback) {
                                        mainFragmentActivity.hideProgressDialog();
                                        Toast.makeText(getActivity(), getResources().getString(R.string.network_requests_fail), Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onNetFinished(String interfaceAction) {
                                        mainFragmentActivity.hideProgressDialog();
                                    }
                                }, qrReqBean.meetingRoomId, qrReqBean.lxToken, qrReqBean.userCode, qrReqBean.userCode);
                            } else {
                                //会议预约失败
                                mainFragmentActivity.hideProgressDialog();
                                // The server's message becomes the result text, or an empty string
                                // when absent.
                                setStartActivity("5", TextUtils.isEmpty(openMeetingRes.getMessage()) ? "" : openMeetingRes.getMessage(), qrReqBean.meetingRoomId);
                            }
                        }

                    }

                    @Override
                    public void onNetError(String interfaceAction, Throwable ex, boolean isOnCallback) {
                        //处理网络异常
                        mainFragmentActivity.hideProgressDialog();
                        // Network errors on the open call show a toast as well as closing the
                        // dialog.
                        Toast.makeText(getActivity(), getResources().getString(R.string.network_requests_fail), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNetFinished(String interfaceAction) {
                        mainFragmentActivity.hideProgressDialog();
                    }
                }, qrReqBean.m, qrReqBean.t, qrReqBean.s, qrReqBean.d, qrReqBean.userCode, qrReqBean.lxToken);
            }
        });

    }
    /**
     * 处理扫描结果
     *
     * @param eventResult 二维码
     */
    public void dealQrCodeCommon(EventResult eventResult) {

        // Handles a scan only when eventResult is non-null and its channel is the simple name of
        // ConversationFragment, WorkPlatformFragment or OrganizationFragment; other channels are
        // ignored. The branches below are tried in order, and only the first match runs.
        if (eventResult != null) {
            String result = "";
            if (eventResult != null) {
                result = eventResult.qrResult;
            }
            String channel = "";
            if (eventResult != null) {
                channel = eventResult.channel;
            }
            if (ConversationFragment.class.getSimpleName().equals(channel)
                    || WorkPlatformFragment.class.getSimpleName().equals(channel)
                    || OrganizationFragment.class.getSimpleName().equals(channel)) {
                System.out.print("result========>>>>>>>>>>>>" + result);

                // Approval links get the stored login token appended. A link without "?" first
                // gets "?aa", so the token lands in a query string: ".../page" becomes
                // ".../page?aa&token=abc".
                if (result.startsWith("http://approval.example:39649/")) {
                    ECloudApp app = ECloudApp.i();
                    SharedPreferences sp = app
                            .getSharedPreferences(app.getResources().getString(R.string.packagename), 0);
                    // An absent token is appended as an empty value.
                    String token = sp.getString("token", "");
                    if (!result.contains("?")) {
                        result = result + "?aa";
                    }
                    String url = result + "&token=" + token;

                    Intent intent = new Intent(getActivity(), BrowserActivity.class);

                    intent.putExtra("titlename", "");
                    intent.putExtra("url", url);
                    System.out.print("url========>>>>>>>>>>>>" + result);

                    startActivity(intent);
                } else if (!result.startsWith("http://") && !result.startsWith("https://")) {
                    // Non-web text with a comma is treated as invoice data and opened through
                    // Const.invoiceurl. Text without a comma counts as an unrecognised scan.
                    if (result.contains(",")) {
                        try {
                            // Encoding keeps commas and other reserved characters inside the
                            // single scanresult parameter; for example "a,b" becomes "a%2Cb".
                            result = URLEncoder.encode(result, "UTF-8");
                            result = Const.invoiceurl
                                    + "&scanresult=" + result;
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        Intent intent = new Intent(getActivity(), BrowserActivity.class);

                        intent.putExtra("titlename", "");
                        // The header is hidden only when the final URL contains VIEWSHOW_NOHEAD.
                        if (result.contains("VIEWSHOW_NOHEAD")) {
                            intent.putExtra(BrowserActivity.IS_SHOWHEAD, "0");
                        } else {
                            intent.putExtra(BrowserActivity.IS_SHOWHEAD, "1");
                        }
                        intent.putExtra("url", StringUtils.repNull(result));
                        startActivity(intent);
                    } else {
                        // The error tip is built once per fragment and reused, and checkShowTip
                        // decides whether it appears for this scan.
                        if(scanErrorTip==null){
                            scanErrorTip = new ScanErrorTip(getString(R.string.scan_error_tip), eventResult.channel, eventResult.channelData, getContext());
                        }
                        if (scanErrorTip.checkShowTip()) {
                            scanErrorTip.showErrorTip();
                        }
                    }
                } else if (result.contains("por/lhdc_verify_qrcode.csp") && ChatContentAdapter.isServerUrl(result)) {
                    // Verification links on a recognised server get the login name, a millisecond
                    // timestamp and the password. The password is first encoded with Encript and
                    // then URL-encoded, so characters such as + or / survive in the query.
                    ECloudApp app = ECloudApp.i();

                    String password = app.getLoginInfo().getLoginPassword();
                    String userName = app.getLoginInfo().getLoginName();
                    long timeStamp = System.currentTimeMillis();
                    password = Encript.encode("YOUR_QR_ENCODE_KEY", password);
                    try {
                        password = URLEncoder.encode(password, "UTF-8");
                        result += "&third_timestamp=" + timeStamp + "&third_name=" + userName + "&third_pwd=" + password;

                        Intent intent = new Intent(context, BrowserActivity.class);
                        intent.putExtra(BrowserActivity.IS_SHOWHEAD, "1");
                        intent.putExtra("url", result);
                        startActivity(intent);

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                } else if (!result.contains("d=m") && !result.contains("d=d")) {
                    // Smart-box links are signed. The SHA-256 input is the link plus &ucode= and
                    // &key= with Const.KEY, while the opened link carries ucode and the resulting
                    // sign; the key itself is not added to it.
                    if (result.contains("smart-box")) {
                        String ucode = app.getLoginInfo().getLoginName();
                        String shaApp = result.concat("&ucode=").concat(ucode).concat("&key=").concat(Const.KEY);
                        String sign = SHA256.getSHA256StrJava(shaApp);
                        result = result.concat("&ucode=").concat(ucode).concat("&sign=").concat(sign);
                        Intent intent = new Intent(getActivity(), BrowserActivity.class);
                        intent.putExtra("titlename", "");
                        intent.putExtra(BrowserActivity.IS_SHOWHEAD, "1");
                        intent.putExtra("url", result);
                        startActivity(intent);
                    } else {
                        // Other web links get "?aa" when they have no query. The token and user
                        // code are added only when ChatContentAdapter.isServerUrl accepts the
                        // link; other hosts get the link unchanged apart from that possible "?aa".
                        ECloudApp app = ECloudApp.i();
                        SharedPreferences sp = app
                                .getSharedPreferences(app.getResources().getString(R.string.packagename), 0);
                        String token = sp.getString("token", "");

                        if (!result.contains("?")) {
                            result = result + "?aa";
                        }
                        if (ChatContentAdapter.isServerUrl(result)) {
                            result = result + "&token=" + token;
                            result = result + "&usercode=" + app.getLoginInfo().getLoginName();
                        }
                        Intent intent = new Intent(getActivity(), BrowserActivity.class);
                        intent.putExtra("titlename", "");
                        intent.putExtra(BrowserActivity.IS_SHOWHEAD, "1");
                        intent.putExtra("url", result);
                        startActivity(intent);
                    }
                } else {

                    // Links containing d=m or d=d are parsed as a query. The text after the first
                    // "?" is split on "&" and then on "=", keeping only pairs whose name and value
                    // are non-empty; a repeated name keeps its last value. For
                    // "...?d=m&meetingRoomId=12", d is "m" and the meeting flow runs.
                    String paramStr = "";
                    if(result.contains("?")){
                        paramStr= result.substring(result.indexOf("?") + "?".length());
                    }
                    String[] parArr=null;
                    if(!TextUtils.isEmpty(paramStr)){
                        parArr=paramStr.split("&");
                    }
                    // If there is no query, or the query is empty, nothing happens for this scan.
                    if(parArr!=null){
                        HashMap<String,String> valueMap = new HashMap<>();
                        for(int k=0;k<parArr.length;k++){
                            String[] parVArr=parArr[k].split("=");
                            // A part like "a=b=c" splits into three pieces and stores a as b. A
                            // part without "=" is dropped.
                            if (parVArr.length > 1 && !TextUtils.isEmpty(parVArr[0]) && !TextUtils.isEmpty(parVArr[1])) {
                                valueMap.put(parVArr[0], parVArr[1]);
                            }
                        }
                        ECloudApp app = ECloudApp.i();
                        final QrReqBean  qrReqBean = new QrReqBean();
                        qrReqBean.m = valueMap.get("m");
                        qrReqBean.t = valueMap.get("t");
                        qrReqBean.s = valueMap.get("s");
                        qrReqBean.d = valueMap.get("d");
                        qrReqBean.userCode = app.getLoginInfo().getLoginName();
                        qrReqBean.lxToken = app.getSharedPreferences(app.getResources().getString(R.string.packagename), 0).getString("token", "");
                        qrReqBean.meetingRoomId = valueMap.get("meetingRoomId");
                        // The host activity must be a MainFragmentActivity, otherwise this cast
                        // throws.
                        final MainFragmentActivity mainFragmentActivity = (MainFragmentActivity) getActivity();
                        // The plain-text test above also matches names that merely end in d, such
                        // as "id=m", so the parsed d is checked again here. Any value other than m
                        // or d opens the link in the browser.
                        if (qrReqBean != null && "m".equals(qrReqBean.d)) {
                            dealQrOpenMeting(mainFragmentActivity, qrReqBean);
                        } else if (qrReqBean != null && "d".equals(qrReqBean.d)) {
                            dealQrOpenDoor(mainFragmentActivity, qrReqBean);
                        }else{
                            Intent intent = new Intent(getActivity(), BrowserActivity.class);
                            intent.putExtra("titlename", "");
                            intent.putExtra("url", StringUtils.repNull(result));
                            startActivity(intent);
                        }
                    }
                }
            }

        }
    }

    /**
     * Opens MeeTingActivity with the outcome code as select, a subject or message as result, and a
     * meeting or room id. It goes through the overridden startActivity, so it gets the same
     * animation and layout bookkeeping.
     */
    private void setStartActivity(String index, String result, String meetingId) {
        Intent intent = new Intent(getActivity(), MeeTingActivity.class);
        intent.putExtra("select", index);
        intent.putExtra("result", result);
        intent.putExtra("meetingId", meetingId);
        startActivity(intent);
    }

    /**
     * Logs the value string carried in each message's data bundle, on the looper of the thread
     * that created the fragment.
     */
    Handler handler2 = new Handler() {//handler 接收返回的msg
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String val = msg.getData().getString("value");
            LogUtil.i("mylog", "请求结果为-->" + val);

        }
    };
}
