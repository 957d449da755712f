/*
 * Base screen for the app: onCreate ends the activity early when the stored "invaliduser" flag is
 * set, otherwise registers it in ECloudApp.activityList and fixes the login ids. Each screen owns
 * a Volley queue, a header whose widgets forward clicks to the back(), call() and titleCall()
 * hooks, and toast and progress-dialog helpers. Resume and stop keep ECloudApp.activitys in step
 * and send CommunicationService a BACKGROUND action on resume, or a FOREGROUND action once no tag
 * is left. Starting and finishing store a transition pair in AnimationUtil, which onPause plays,
 * and update SlidingManager's last root layout, which the sliding parent shifts while the user
 * swipes.
 */
package com.calsalia.ecloud;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.calsalia.ecloud.dialog.RunningDialog;
import com.calsalia.ecloud.service.CommunicationService;
import com.calsalia.ecloud.ui.InfoToast;
import com.calsalia.ecloud.utils.AnimationUtil;
import com.calsalia.ecloud.utils.SlidingManager;
import com.umeng.analytics.MobclickAgent;

/**
 * Activity基类。
 * <p/>
 * 程序回到后台后，将为通信模块开启前台服务。
 */
public abstract class BaseActivity extends BaseSlidingActivity {
    /**
     * Made per activity in onCreate and stopped in onDestroy, so requests still queued when the
     * screen is destroyed are not dispatched.
     */
    protected RequestQueue mRequestQueue;

    protected ECloudApp app;
    protected TextView top_title_tv;
    protected Button back_button;
    protected ImageButton function_button;
    protected ImageView backimage;
    protected TextView funTextButton;
    /**
     * Set by startActivityForResult so the next startActivity does not record the root layout a
     * second time; startActivity always resets it to false.
     */
    private boolean lastLayoutAdded;

    /**
     * Only assigned by subclasses; showProgressDialog and hideProgressDialog do nothing while it
     * is null.
     */
    public RunningDialog progressDialog;

    /**
     * 当前登录用户ID
     */
    protected int userid = 0;

    /**
     * 当前登录用户code
     */
    protected String usercode = null;

    /**
     * 当前登录用户企业ID
     */
    protected int companyid = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        SharedPreferences etcSharedPreferences = getSharedPreferences(getResources().getString(R.string.packagename),
                MODE_PRIVATE);

        //设置请求
        mRequestQueue = Volley.newRequestQueue(this);

        // 非正常使用时，应用状态已经不一致了，应该退出即可
        boolean invaliduser = etcSharedPreferences.getBoolean("invaliduser", false);
        // Returning here skips the activityList registration and leaves app and the login ids
        // unset.
        if (invaliduser) {
            finish();
            return;
        }

        // addFirst keeps the newest screen at the head; onDestroy removes it again.
        ECloudApp.activityList.addFirst(this);

        app = (ECloudApp) getApplicationContext();

        //用于规避后台回收logininfo
        if (savedInstanceState == null) {
            userid = app.getLoginInfo().getUserid();
            usercode = app.getLoginInfo().getUsercode();
            companyid = app.getLoginInfo().getCompanyid();
        } else {
            // Keys match those written in onSaveInstanceState; the values are pushed back into the
            // app's login info because that copy may have been rebuilt empty.
            userid = savedInstanceState.getInt("userid");
            usercode = savedInstanceState.getString("usercode");
            companyid = savedInstanceState.getInt("companyid");
            //还原
            app.getLoginInfo().setUserid(userid);
            app.getLoginInfo().setUsercode(usercode);
            app.getLoginInfo().setCompanyid(companyid);
        }
    }

    /**
     * Every call resets the configuration to defaults (for example font scale 1.0), so the user's
     * system font size does not change the layout, but keeps the language the app chose. This
     * also runs during onCreate.
     */
    @Override
    public Resources getResources() {
        //还原屏幕大小
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        config.locale = ECloudApp.i().getResources().getConfiguration().locale;
        // updateConfiguration changes the shared Resources object, so the defaults stay in force
        // after this call returns.
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys must stay in step with the reads in onCreate.
        outState.putInt("userid", userid);
        outState.putString("usercode", usercode);
        outState.putInt("companyid", companyid);
    }

    protected abstract String getTAG();

    public void execute(final Request request) {
        // Tagging with the activity lets all of this screen's requests be cancelled together by
        // tag.
        execute(request, this);
    }

    public void execute(final Request request, Object tag) {
        request.setTag(tag);
        // 10000 ms first timeout, one retry, multiplier 1.0: Volley grows the timeout by
        // timeout×multiplier, so the retry waits 20000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        mRequestQueue.add(request);
    }

    private TextView downloadTip;

    /**
     * 初始化表头控件
     */
    protected void initHeader() {
        // Must run after setContentView, since every widget is looked up in the inflated layout.
        downloadTip = (TextView) findViewById(R.id.top_tip_tv);
        top_title_tv = (TextView) findViewById(R.id.top_title_tv);
        back_button = (Button) findViewById(R.id.btn_back);
        function_button = (ImageButton) findViewById(R.id.function_button);
        funTextButton = (TextView) findViewById(R.id.function_text_button);
        backimage = (ImageView) findViewById(R.id.backimage);

        // back_button and backimage are used without null checks here, so the layout must contain
        // both; the text button is hidden and the image takes its place, and both call back().
        back_button.setVisibility(View.GONE);
        backimage.setVisibility(View.VISIBLE);

        backimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        if (top_title_tv != null) {
            top_title_tv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    titleCall();
                }

            });
        }

        if (back_button != null) {
            back_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    back();
                }
            });
        }
        if (function_button != null) {
            function_button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    call();
                }
            });
        }
        if (funTextButton != null) {
            funTextButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    call();
                }
            });
        }
    }

    /**
     * 点击标题
     */
    protected void titleCall() {
    }

    /**
     * 设置返回按钮名称
     *
     * @param text
     */
    protected void setBackButtonText(String text) {
        // No null check: needs initHeader first and a btn_back in the layout.
        back_button.setText(text);
    }

    /**
     * 隐藏功能按钮
     */
    protected void hiddenFunctionButton() {
        if (function_button != null) {
            // INVISIBLE keeps the button's space in the header, unlike hiddenFunctionText, which
            // uses GONE.
            function_button.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 显示功能按钮
     */
    protected void showFunctionButton() {
        if (function_button != null) {
            function_button.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏返回按钮
     */
    protected void hiddenBackButton() {
        if (back_button != null) {
            back_button.setVisibility(View.INVISIBLE);
        }
    }

    protected void back() {
        // Default back action; subclasses override it to set a result first, as
        // ChatBgSelectActivity does.
        finish();
    }

    /**
     * Empty hook run by both function_button and funTextButton.
     */
    protected void call() {

    }

    /**
     * 设置标题
     */
    protected void setTopTitle(String text) {
        if (top_title_tv != null) {
            top_title_tv.setText(text);
        }
    }

    /**
     * 设置标题
     */
    protected void setTopTitle(int resid) {
        if (top_title_tv != null) {
            top_title_tv.setText(resid);
        }
    }

    protected void setBackButtonSrc(int resid) {
        if (back_button != null) {
            back_button.setBackgroundResource(resid);
        }
    }

    protected void setTitleRightButtonSrc(int resid) {
        if (function_button != null) {
            function_button.setImageResource(resid);
        }
    }

    /**
     * 设置功能按钮文字
     *
     */
    protected void setFunctionText(String text) {
        if (funTextButton != null) {
            // Setting text also makes the text button visible again after hiddenFunctionText.
            funTextButton.setVisibility(View.VISIBLE);
            funTextButton.setText(text);
        }
    }

    protected void hiddenFunctionText() {
        if (funTextButton != null) {
            funTextButton.setVisibility(View.GONE);
        }
    }

    /**
     * 启动Activity
     *
     * @param pClass
     */
    protected void starteCloudActivity(Class<?> pClass) {
        Intent _Intent = new Intent(this, pClass);
        // Goes through the overridden startActivity, so the slide-in animation and the sliding
        // root layout are recorded.
        startActivity(_Intent);
    }

    /**
     * 启动Activity
     *
     * @param pClass
     */
    protected void starteCloudActivity(Class<?> pClass, Bundle pBundle) {
        Intent _Intent = new Intent(this, pClass);
        _Intent.putExtras(pBundle);
        startActivity(_Intent);
    }

    /**
     * 弹出Toast消息(短)
     *
     * @param pMsg
     */
    protected void displayToastShort(String pMsg) {
        Toast.makeText(this, pMsg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 弹出Toast消息(长)
     *
     * @param pMsg
     */
    protected void displayToastLong(String pMsg) {
        Toast.makeText(this, pMsg, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue made in onCreate and drops this screen from activityList.
        mRequestQueue.stop();
        ECloudApp.activityList.remove(this);
    }

    @Override
    public void finish() {
        // Stores the reverse pair (enter from left, exit to right); onPause plays it.
        AnimationUtil.setLayout(R.anim.in_from_left,R.anim.out_to_right);
        super.finish();
        ViewGroup lastRootLayout = SlidingManager.i().getLastRootLayout();
        if (lastRootLayout != null) {
            // onPanelSlide may have left the previous screen shifted; it is set back to 0 before
            // SlidingManager forgets it.
            ViewCompat.setTranslationX(lastRootLayout,0);
        }
        SlidingManager.i().removeLastRootLayout();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("SplashScreen"); // 统计页面
        MobclickAgent.onResume(this); // 统计时长


        // Each resume adds this screen's tag and sends CommunicationService the BACKGROUND action.
        ECloudApp.activitys.add(getTAG());
        if (ECloudApp.activitys.size() > 0) {
            Intent i = new Intent(getApplicationContext(), CommunicationService.class);
            i.setAction("com.wanda.ecloud.communication.BACKGROUND");
            startService(i);
        }

        /*
        获取广告页面
         */
        AdAlertActivity.showAd();
    }

    @Override
    protected void onPause() {
        // Plays the pair stored by startActivity or finish only when both ids are set, then clears
        // it so a later pause does not replay it.
        if (AnimationUtil.ANIM_IN != 0 && AnimationUtil.ANIM_OUT != 0) {
            super.overridePendingTransition(AnimationUtil.ANIM_IN,AnimationUtil.ANIM_OUT);
            AnimationUtil.clear();
        }
        super.onPause();
        MobclickAgent.onPageEnd("SplashScreen");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ECloudApp.activitys.remove(getTAG());
        // Once the last tag is removed, no screen is running, so the FOREGROUND action is sent.
        if (ECloudApp.activitys.size() == 0) {
            Intent i = new Intent(getApplicationContext(), CommunicationService.class);
            i.setAction("com.wanda.ecloud.communication.FOREGROUND");
            startService(i);
        }
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        AnimationUtil.setLayout(R.anim.in_from_right,R.anim.out_to_left);
        if (!lastLayoutAdded) {
            String action = intent.getAction();
            // An empty action or one without "android." counts as an in-app screen, so this
            // screen's root view (first child of android.R.id.content) is recorded for the
            // parallax; for example "android.intent.action.DIAL" is not recorded.
            if (TextUtils.isEmpty(action) || (action != null && !action.contains("android."))) {
                SlidingManager.i().setLastRootLayout((ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));
            }
        }
        lastLayoutAdded = false;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        AnimationUtil.setLayout(R.anim.in_from_right,R.anim.out_to_left);
        String action = intent.getAction();
        if (TextUtils.isEmpty(action) || (action != null && !action.contains("android."))) {
            SlidingManager.i().setLastRootLayout((ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));
        }
        // Tells the startActivity call that may follow not to record the layout again.
        lastLayoutAdded = true;
    }

    protected BroadcastReceiver mDatabaseCopyed1;

    protected void ShowCopyTip(int step) {

        // -1 and values outside -1..3 change nothing; 1 to 3 restore the header, 0 shows the
        // two-line download tip and hides the title and function button. Needs initHeader first.
        switch (step) {
            case -1:
                break;
            case 1:
            case 2:
            case 3:
                downloadTip.setVisibility(View.GONE);
                top_title_tv.setVisibility(View.VISIBLE);
                function_button.setVisibility(View.VISIBLE);
                break;
            case 0:
                downloadTip.setVisibility(View.VISIBLE);
                downloadTip.setText(getResources().getString(R.string.please_wait) + "\n" + getResources().getString(R.string.downloading_contacts));
                top_title_tv.setVisibility(View.INVISIBLE);
                function_button.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * @param msgResId   显示的内容
     * @param canCancel  对话框是否可以取消
     */
    public void showProgressDialog(int msgResId , boolean canCancel){
        // Returns while already showing, so a visible dialog keeps its old message and cancel
        // setting.
        if(progressDialog==null || progressDialog.isShowing()){
            return;
        }
        progressDialog.setCancelable(canCancel);
        progressDialog.setMessage(msgResId);
        progressDialog.show();
    }

    public void hideProgressDialog(){
        // Dismisses only a dialog that is showing; otherwise returns.
        if(progressDialog==null || !progressDialog.isShowing()){
            return;
        }
        progressDialog.dismiss();
    }

    /**
     * toast to Msg
     *
     * @param resId
     */
    public void toastToMessage(int resId) {
        // Shown centered with zero offsets, like the String overload.
        InfoToast.makeText(this, getString(resId), Gravity.CENTER, 0, 0, 0).show();
    }

    /**
     * toast to Msg
     *
     * @param s
     */
    public void toastToMessage(String s) {
        InfoToast.makeText(this, s, Gravity.CENTER, 0, 0, 0).show();
    }
}
