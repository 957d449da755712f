package com.calsalia.ecloud.im.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.RadioGroup;

import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.dialog.RunningDialog;
import com.calsalia.ecloud.event.EventResult;
import com.calsalia.ecloud.model.LoginInfo;
import com.calsalia.ecloud.service.CommunicationService;
import com.calsalia.ecloud.utils.EventBusUtils;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Main screen: the tabs chats, contacts, work platform, work circle and mine, switched by the
 * radio buttons at the bottom. Each tab fragment is created on first use, tagged with its class
 * name (the channel name of a QR scan), and then only hidden and shown.
 * <p>
 * Extras: "maintab" the id of the tab button to show; "isSetLanguage" after a language change,
 * with "userId", "userCode" and "companyId" of the login, shows the mine tab.
 */
public class MainFragmentActivity extends FragmentActivity implements RadioGroup.OnCheckedChangeListener {
    public static final String TAG = "MainFragmentActivity";
    /** Request codes of the approval (101) and mail (102) apps: their app ids, as for other apps. */
    public static final int DBSP_REQUESTCODE = 101;
    public static final int MAIL_REQUESTCODE = 102;

    private static final int[] TAB_IDS = { R.id.im_chat_tab, R.id.im_org_tab, R.id.im_work_tab,
            R.id.im_circle_tab, R.id.im_mine_tab };

    private RadioGroup tabGroup;
    private int currentTabId;
    private Fragment currentFragment;
    private RunningDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_fragment);
        // Logging out finishes every activity of this list.
        ECloudApp.activityList.addFirst(this);
        tabGroup = (RadioGroup) findViewById(R.id.main_tab_group);
        tabGroup.setOnCheckedChangeListener(this);
        EventBusUtils.register(this);
        selectTab(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        selectTab(intent);
    }

    private void selectTab(Intent intent) {
        int tab;
        if (intent.getBooleanExtra("isSetLanguage", false)) {
            LoginInfo info = ECloudApp.i().getLoginInfo();
            info.setUserid(intent.getIntExtra("userId", info.getUserid()));
            info.setUsercode(intent.getStringExtra("userCode"));
            info.setCompanyid(intent.getIntExtra("companyId", info.getCompanyid()));
            tab = R.id.im_mine_tab;
        } else if (intent.hasExtra("maintab")) {
            tab = intent.getIntExtra("maintab", R.id.im_chat_tab);
        } else {
            // "home" is the 1-based number of the first tab shown, 1 unless set otherwise.
            int home = ECloudApp.i().spLogin.getInt("home", 1);
            tab = TAB_IDS[home >= 1 && home <= TAB_IDS.length ? home - 1 : 0];
        }
        tabGroup.check(tab);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        showTab(checkedId);
    }

    /**
     * RadioGroup.check reports the change twice; the second report finds the tab already shown,
     * whose fragment the pending transaction has not added yet.
     */
    private void showTab(int tabId) {
        if (tabId == currentTabId) {
            return;
        }
        currentTabId = tabId;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        for (int id : TAB_IDS) {
            String tag = tabClass(id).getSimpleName();
            Fragment fragment = fm.findFragmentByTag(tag);
            if (id == tabId) {
                if (fragment == null) {
                    try {
                        fragment = (Fragment) tabClass(id).newInstance();
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                    ft.add(R.id.main_content, fragment, tag);
                } else {
                    ft.show(fragment);
                }
                currentFragment = fragment;
            } else if (fragment != null) {
                ft.hide(fragment);
            }
        }
        ft.commitAllowingStateLoss();
    }

    private static Class<?> tabClass(int tabId) {
        if (tabId == R.id.im_org_tab) {
            return OrganizationFragment.class;
        } else if (tabId == R.id.im_work_tab) {
            return WorkPlatformFragment.class;
        } else if (tabId == R.id.im_circle_tab) {
            return SettingsFragment.class;
        } else if (tabId == R.id.im_mine_tab) {
            return MineFragment.class;
        }
        return ConversationFragment.class;
    }

    /** A QR code scanned for one of the tabs goes to the tab that asked for it. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventResult event) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(event.channel);
        if (fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).dealQrCodeCommon(event);
        }
    }

    /** May be called from any thread. */
    public void showProgressDialog(final boolean cancelable) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                if (progressDialog == null) {
                    progressDialog = new RunningDialog(MainFragmentActivity.this, "", R.drawable.frameround);
                }
                progressDialog.setCancelable(cancelable);
                progressDialog.show();
            }
        });
    }

    /** May be called from any thread. */
    public void hideProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /** Back first climbs the department path of the contacts tab. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && currentFragment instanceof OrganizationFragment
                && ((OrganizationFragment) currentFragment).GetNaviLevel() > 0) {
            ((OrganizationFragment) currentFragment).NaviShrink();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /** As BaseActivity: while a screen of the app shows, the service runs in the background mode. */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        ECloudApp.activitys.add(TAG);
        Intent i = new Intent(getApplicationContext(), CommunicationService.class);
        i.setAction(CommunicationService.ACTION_BACKGROUND);
        startService(i);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ECloudApp.activitys.remove(TAG);
        if (ECloudApp.activitys.size() == 0) {
            Intent i = new Intent(getApplicationContext(), CommunicationService.class);
            i.setAction(CommunicationService.ACTION_FOREGROUND);
            startService(i);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusUtils.unregister(this);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        ECloudApp.activityList.remove(this);
        // Logging out finishes this screen with the logout flag set: the service's connection ends.
        if (ECloudApp.i().isLogout()) {
            Intent i = new Intent(getApplicationContext(), CommunicationService.class);
            i.setAction(CommunicationService.ACTION_STOP);
            startService(i);
        }
    }
}
