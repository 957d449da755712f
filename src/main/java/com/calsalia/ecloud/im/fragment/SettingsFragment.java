/*
 * Hosts an OaBrowserFragment child that shows the moments page, and switches the host activity
 * between landscape fullscreen and portrait when the child asks. onActivityCreated either recovers
 * the child from saved state or creates it and adds it to R.id.more_main. On both paths it then
 * sets the URL (built from the stored token and the user code), the header flag, app id, title and
 * a cookie string read from the login preferences. onStart triggers the child's load once; the
 * isFirst flag stops later starts from repeating it. The child calls h_showActivity and
 * s_showActivity through iBrowerEvent, and each records the mode under "fullScreen" in the default
 * preferences.
 */
package com.calsalia.ecloud.im.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.api.BaseRequest;
import com.calsalia.ecloud.ec.brower.OaBrowserFragment;
import com.calsalia.ecloud.ui.MoreScreen;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SettingsFragment extends BaseFragment implements OaBrowserFragment.iBrowerEvent, MoreScreen, View.OnClickListener {
    /**
     * True from h_showActivity until s_showActivity; s_showActivity does nothing while it is
     * false.
     */
    private boolean is_hActivity = false;
    /**
     * Captured in onActivityCreated; both toggles edit this same LayoutParams object and reapply
     * it, so they need onActivityCreated to have run first.
     */
    private WindowManager.LayoutParams attrs;
    private SharedPreferences mPreferences;


    private OaBrowserFragment browserFragment = null;

    /**
     * Cleared by the first onStart after it loads, and also by onPause.
     */
    private boolean isFirst = true;

    public void dofind() {
        if (browserFragment != null) {
            browserFragment.dofind();
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The boolean tells whether onSaveInstanceState stored the child. getFragment returns the
        // instance the child manager already recreated, rather than adding a second copy.
        if (savedInstanceState != null) {
            boolean flag = savedInstanceState.getBoolean("browserFragment", false);
            if (flag) {
                browserFragment = (OaBrowserFragment) getChildFragmentManager().getFragment(
                        savedInstanceState, "browserFragment");
            }
        } else if (savedInstanceState == null) {

            browserFragment = new OaBrowserFragment();
            browserFragment.setContenttActivity(this.getActivity());
            browserFragment.setBrowerEvent(this);
            browserFragment.setUserId(userid);

            // The more_main container exists here because onCreateView runs before
            // onActivityCreated.
            getChildFragmentManager().beginTransaction().add(R.id.more_main, browserFragment).commit();

        }

        mPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        mPreferences.getBoolean("fullScreen", false);
        attrs = getActivity().getWindow().getAttributes();
        // This configuration runs on both the restored and the fresh path, before onStart calls
        // load.
        String strCookie = getCookieString();
        OaBrowserFragment.BrowserCookie cookie = new OaBrowserFragment.BrowserCookie(strCookie);
        String appUrl = BaseRequest.moments;
        ECloudApp app = ECloudApp.i();
        String usercode = app.getLoginInfo().getUsercode();
        SharedPreferences sp = app.getSharedPreferences(app.getResources().getString(R.string.packagename), Context.MODE_PRIVATE);

        String token = sp.getString("token", "");

        String url;
        // Base "a/b?x=1" gives "a/b?x=1&token=T&usercode=U"; base "a/b" gives
        // "a/b?&token=T&usercode=U".
        if (appUrl.contains("?")) {
            url = appUrl + "&token=" + token + "&usercode=" + usercode;
        } else {
            url = appUrl + "?&token=" + token + "&usercode=" + usercode;
        }

        browserFragment.setLoadUrl(url);
        browserFragment.setShowhead("0");
        browserFragment.setAppId("604");
        browserFragment.setTitlename("工作圈");
        browserFragment.setBrowserCookie(cookie);

    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The matching true flag tells onActivityCreated to look the child up again on recreation.
        if (browserFragment != null) {
            getChildFragmentManager().putFragment(outState, "browserFragment", browserFragment);
            outState.putBoolean("browserFragment", true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onPause() {
        super.onPause();
        isFirst = false;
    }


    @Override
    public void onStart() {
        super.onStart();


        // onActivityCreated has already configured the child by the time onStart runs, so load
        // uses the URL and cookie set there.
        if (isFirst) {
            browserFragment.load();
            isFirst = false;
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.im_more_main, container, false);
        return rootView;
    }


    /* 获取Cookies信息 */
    private String getCookieString() {
        // Each login preference that is present is appended as name=URL-encoded value plus ';', in
        // a fixed order; null keys are skipped. Some cookie names differ from their keys: deviceId
        // is written both as "devid" and as "deviceId". Example: AuthUser_AuthNum "a b" and userId
        // "7" alone give "AuthUser_AuthNum=a+b;userId=7". UTF-8 is always supported, so the catch
        // blocks do not run in practice.
        StringBuffer sb = new StringBuffer();
        ECloudApp app = (ECloudApp) getActivity().getApplication();

        {
            String _AuthUser_AuthNum = app.spLogin.getString("AuthUser_AuthNum", null);
            if (_AuthUser_AuthNum != null) {
                try {
                    sb.append("AuthUser_AuthNum=" + URLEncoder.encode(_AuthUser_AuthNum, "UTF-8") + ";");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        {
            String _userId = app.spLogin.getString("userId", null);
            if (_userId != null) {
                try {
                    sb.append("userId=" + URLEncoder.encode(_userId, "UTF-8") + ";");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        {
            String _vid = app.spLogin.getString("vid", null);
            if (_vid != null) {
                try {
                    sb.append("vid=" + URLEncoder.encode(_vid, "UTF-8") + ";");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        {
            String _deviceId = app.spLogin.getString("deviceId", null);
            if (_deviceId != null) {
                try {
                    sb.append("devid=" + URLEncoder.encode(_deviceId, "UTF-8") + ";");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        {
            String _appVersion = app.spLogin.getString("appVersion", null);
            if (_appVersion != null) {
                try {
                    sb.append("appVerion=" + URLEncoder.encode(_appVersion, "UTF-8") + ";");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

        }


        {
            String _AuthUser_AuthMAC = app.spLogin.getString("AuthUser_AuthMAC", null);
            if (_AuthUser_AuthMAC != null) {
                try {
                    sb.append("AuthUser_AuthMAC=" + URLEncoder.encode(_AuthUser_AuthMAC, "UTF-8") + ";");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        {
            String _appVersion = app.spLogin.getString("appVersion", null);
            if (_appVersion != null) {
                try {
                    sb.append("appVersion=" + URLEncoder.encode(_appVersion, "UTF-8") + ";");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

        }


        {
            String _requestTs = app.spLogin.getString("requestTs", null);
            if (_requestTs != null) {
                try {
                    sb.append("requestTs=" + URLEncoder.encode(_requestTs, "UTF-8") + ";");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

        }

        {
            String _signature = app.spLogin.getString("signature", null);
            if (_signature != null) {
                try {
                    sb.append("signature=" + URLEncoder.encode(_signature, "UTF-8") + ";");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

        }

        {
            String _deviceId = app.spLogin.getString("deviceId", null);
            if (_deviceId != null) {
                try {
                    sb.append("deviceId=" + URLEncoder.encode(_deviceId, "UTF-8") + ";");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

        }

        {

            String _appKey = app.spLogin.getString("appKey", null);
            if (_appKey != null) {
                try {
                    sb.append("appKey=" + URLEncoder.encode(_appKey, "UTF-8") + ";");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

        }

        // drop the trailing ';'
        String strCookies = "";
        // With no stored values the cookie string stays empty.
        if (sb.length() > 0) {
            strCookies = sb.substring(0, sb.length() - 1);
        }
        return strCookies;
    }

    @Override
    public Object getUiScreen() {
        return null;
    }


    @Override
    public void onClick(View view) {

    }


    // 展示!
    @Override
    public void h_showActivity() {
        // Switches to landscape only if not already there, then adds the fullscreen and
        // layout-no-limits window flags and commits "fullScreen"=true synchronously.
        is_hActivity = true;
        int cur = getActivity().getRequestedOrientation();
        if (cur != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;

        getActivity().getWindow().setAttributes(attrs);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        mPreferences.edit().putBoolean("fullScreen", true).commit();
    }

    // 回复!
    @Override
    public void s_showActivity() {
        // Calls ShowrRelat_brower on the child, returns to portrait, removes both window flags,
        // commits "fullScreen"=false and resets the mode flag.
        if (is_hActivity) {
            browserFragment.ShowrRelat_brower();
            int cur = getActivity().getRequestedOrientation();
            if (cur != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            // ANDing with the complement clears only the fullscreen bit and keeps every other
            // window flag.
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getActivity().getWindow().setAttributes(attrs);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            mPreferences.edit().putBoolean("fullScreen", false).commit();

            is_hActivity = false;
        }
    }

    @Override
    public void setMessageSyncMode(int result) {

    }

    /**
     * Forwards to the child browser if one exists.
     */
    public void reload() {
        if (browserFragment != null) {
            browserFragment.reload();
        }
    }
}
