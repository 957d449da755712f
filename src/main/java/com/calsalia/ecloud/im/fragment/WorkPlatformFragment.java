package com.calsalia.ecloud.im.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calsalia.ecloud.AppLightEditActivity;
import com.calsalia.ecloud.Const;
import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.api.AppLightRequest;
import com.calsalia.ecloud.controller.AppLightEditController;
import com.calsalia.ecloud.ec.brower.BrowserActivity;
import com.calsalia.ecloud.event.EventRefreshAppLight;
import com.calsalia.ecloud.im.activity.FileHelperActivity;
import com.calsalia.ecloud.im.activity.adapter.holder.AppLightEditRecycleAdapter;
import com.calsalia.ecloud.model.AppModel;
import com.calsalia.ecloud.store.LightAppDao;
import com.calsalia.ecloud.ui.AppLightEditScreen;
import com.calsalia.ecloud.utils.CommonUtils;
import com.calsalia.ecloud.utils.EventBusUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;

/**
 * Work platform tab: the light apps the user keeps on it, opened in BrowserActivity. The apps come
 * from the server (AppLightRequest) into LightAppDao; AppLightEditActivity chooses and orders the
 * ones shown here.
 */
public class WorkPlatformFragment extends BaseFragment implements AppLightEditScreen {
    /**
     * Key in the packagename preferences: the ids of the apps on the platform in their order, as
     * ArrayList.toString(), for example "[101, 779]".
     */
    public static final String KEY_APP_LIGHT_ID = "app_light_ids";
    /** at most this many apps are on the platform */
    private static final int MAX_APPS = 11;
    private static final int MSG_APPS = 1;

    private AppLightEditController controller;
    private AppLightEditRecycleAdapter adapter;
    private ArrayList<AppModel> apps = new ArrayList<AppModel>();
    private SharedPreferences settings;
    private ContentObserver appObserver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = context.getSharedPreferences(getResources().getString(R.string.packagename), Context.MODE_PRIVATE);
        mDatabaseCopyed = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ShowCopyTip(intent.getIntExtra("databasecopyed", 0));
                controller.initData();
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.im_work_platform, container, false);
        initHeader(view);
        setTopTitle(R.string.main_tab_work);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.work_app_rv);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        adapter = new AppLightEditRecycleAdapter(getActivity());
        adapter.setOnItemClickListener(new AppLightEditRecycleAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                openApp(apps.get(position));
            }
        });
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        controller = new AppLightEditController(context, this);
        appObserver = new ContentObserver(basicHandler) {
            @Override
            public void onChange(boolean selfChange) {
                controller.initData();
            }
        };
        context.getContentResolver().registerContentObserver(AppModel.CONTENT_URI, true, appObserver);
        EventBusUtils.register(this);
        controller.initData();
        execute(AppLightRequest.newInstance(userid, new Response.Listener<ArrayList<AppModel>>() {
            @Override
            public void onResponse(ArrayList<AppModel> response) {
                LightAppDao.getInstance().saveLightApps(userid, response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(ECloudApp.LOG_TAG, "light apps: " + error);
            }
        }));
    }

    @Override
    public void onDestroy() {
        EventBusUtils.unregister(this);
        if (appObserver != null) {
            context.getContentResolver().unregisterContentObserver(appObserver);
        }
        super.onDestroy();
    }

    /** AppLightEditActivity saved a new choice of apps. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventRefreshAppLight event) {
        notifyChangeData();
    }

    /** Editing the apps on the platform. */
    @Override
    protected void call() {
        starteCloudActivity(AppLightEditActivity.class);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Unread counts and tips may have changed while an app was open.
        controller.initData();
    }

    @Override
    public Object getUiScreen() {
        return getActivity();
    }

    /** Called on a pool thread by the controller. */
    @Override
    public void setWholeAppLightList(ArrayList<AppModel> mAppLight) {
        basicHandler.sendEmptyMessage(MSG_APPS);
    }

    @Override
    protected void processMessage(Message msg) {
        if (msg.what == MSG_APPS) {
            notifyChangeData();
        }
    }

    /**
     * Shows the saved choice of apps in its order. Without a saved choice the first apps of the
     * user are shown and saved as the choice.
     */
    public void notifyChangeData() {
        ArrayList<AppModel> all = controller.getApps();
        if (all == null) {
            return;
        }
        ArrayList<AppModel> shown = new ArrayList<AppModel>();
        String saved = settings.getString(KEY_APP_LIGHT_ID, "");
        if (TextUtils.isEmpty(saved)) {
            ArrayList<String> ids = new ArrayList<String>();
            for (int i = 0; i < all.size() && i < MAX_APPS; i++) {
                shown.add(all.get(i));
                ids.add(all.get(i).getAppid());
            }
            if (ids.size() > 0) {
                settings.edit().putString(KEY_APP_LIGHT_ID, ids.toString()).commit();
            }
        } else {
            for (String id : saved.replace("[", "").replace("]", "").split(",")) {
                id = id.trim();
                for (AppModel app : all) {
                    if (app.getAppid().equals(id)) {
                        shown.add(app);
                        break;
                    }
                }
            }
        }
        apps = shown;
        adapter.setApps(apps);
    }

    /**
     * Opens the app in the browser with the login token and user code; the file helper (103) has
     * its own screen and the mail app (102) its own address.
     */
    private void openApp(AppModel model) {
        String appid = model.getAppid();
        LightAppDao dao = LightAppDao.getInstance();
        if (dao.queryLightTip(appid) == 1) {
            dao.updateLightUnreadtip(appid, "0");
        }
        if (Const.FILE_HELPER_ID.equals(appid)) {
            starteCloudActivity(FileHelperActivity.class);
            return;
        }
        Intent intent = new Intent(getActivity(), BrowserActivity.class);
        intent.putExtra(BrowserActivity.APP_ID, appid);
        if (Const.MAIL_ID.equals(appid)) {
            Const.MAIL_STR = model.getAppName();
            intent.putExtra(BrowserActivity.TITLE_NAME, model.getAppName());
            intent.putExtra(BrowserActivity.EXTRA_URL, CommonUtils.getMailUrl(model.getAppUrl()));
            intent.putExtra(BrowserActivity.IS_SHOWHEAD, "1");
            startActivityForResult(intent, MainFragmentActivity.MAIL_REQUESTCODE);
            return;
        }
        String appUrl = model.getAppUrl();
        if (!CommonUtils.checkUrl(appUrl)) {
            return;
        }
        String token = settings.getString("token", "");
        String url = appUrl + (appUrl.contains("?") ? "&" : "?&") + "token=" + token + "&usercode=" + usercode;
        intent.putExtra(BrowserActivity.TITLE_NAME, "");
        intent.putExtra(BrowserActivity.EXTRA_URL, url);
        intent.putExtra(BrowserActivity.IS_SHOWHEAD, url.contains("VIEWSHOW_NOHEAD") ? "0" : "1");
        try {
            // The request code is the app id; 101 is the approval app (DBSP_REQUESTCODE).
            startActivityForResult(intent, Integer.parseInt(appid));
        } catch (IllegalArgumentException e) {
            // not a number, or beyond the 16 bits a fragment's request code may use
            startActivity(intent);
        }
    }
}
