/*
 * Screen where the user picks which light apps sit in a top "my apps" grid and which stay in a
 * bottom grid of all remaining apps. onCreate builds the views, loads the user's apps from
 * LightAppDao into dbApps, and rebuilds the ordered top list spApps from an id string saved in the
 * settings preferences. A message on the handler then fills the top adapter with spApps and the
 * bottom adapter with dbApps minus those ids. The right-hand label's text doubles as the mode
 * flag: "edit" means browsing, "done" means apps can be added, removed or dragged. Done saves the
 * ids and posts EventRefreshAppLight, while Cancel reloads the saved list. A content observer on
 * AppModel.CONTENT_URI asks the controller to reload, and setWholeAppLightList re-filters the
 * bottom grid from controller.getApps().
 */
package com.calsalia.ecloud;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsalia.ecloud.component.guide.Guide;
import com.calsalia.ecloud.component.guide.GuideBuilder;
import com.calsalia.ecloud.component.guide.impl.CompileComponent;
import com.calsalia.ecloud.component.guide.impl.CompileComponent0;
import com.calsalia.ecloud.component.guide.impl.CompileComponent2;
import com.calsalia.ecloud.component.guide.impl.CompileComponent3;
import com.calsalia.ecloud.controller.AppLightEditController;
import com.calsalia.ecloud.dialog.RunningDialog;
import com.calsalia.ecloud.ec.brower.BrowserActivity;
import com.calsalia.ecloud.event.EventRefreshAppLight;
import com.calsalia.ecloud.im.activity.FileHelperActivity;
import com.calsalia.ecloud.im.activity.adapter.ADDRecycleAdapter;
import com.calsalia.ecloud.im.activity.adapter.DeleteRecycleAdapter;
import com.calsalia.ecloud.im.fragment.MainFragmentActivity;
import com.calsalia.ecloud.im.fragment.WorkPlatformFragment;
import com.calsalia.ecloud.model.AppModel;
import com.calsalia.ecloud.store.ChatDAO;
import com.calsalia.ecloud.store.LightAppDao;
import com.calsalia.ecloud.ui.AppLightEditScreen;
import com.calsalia.ecloud.utils.CommonUtils;
import com.calsalia.ecloud.utils.EventBusUtils;
import com.calsalia.ecloud.utils.SHA256;
import com.umeng.analytics.MobclickAgent;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 轻应用编辑activity
 */
public class AppLightEditActivity extends BaseActivity implements AppLightEditScreen, View.OnClickListener {
    private ImageView backimage ;
    private RecyclerView bottomRecyView ;
    private RecyclerView topRecyView ;
    /**
     * List shown by the bottom adapter; filter replaces it with a new list, and the add and remove
     * listeners edit it in place, so it must always be the list the bottom adapter was last given.
     */
    private ArrayList<AppModel> bottomApp;
    private int resultCode = 0 ;
    private AppLightEditController controller ;
    private Context mcontext ;
    /**
     * Message code that pushes spApps and the filtered dbApps into both grids and closes the
     * loading dialog.
     */
    private static final int CODE_TOP_DATA = 100 ;
    /**
     * Message code that refills only the bottom grid from the controller's app list.
     */
    private static final int CODE_BOTTOM_DATA = 101 ;
    private ImageButton function_button ;
    private Button btn_back ;
    private TextView textss ;
    private TextView canceltext;
    private TextView function_text_button_right ;
    private DeleteRecycleAdapter topAdapter ;
    /**
     * Ordered top apps; their order is what gets saved, and dragging, adding and removing all act
     * on this list.
     */
    private ArrayList<AppModel> spApps = new ArrayList<>();
    private WxChatListener wxChatListener ;
    /**
     * Snapshot of the user's apps read once in initAppLightView; it supplies names and URLs for
     * saved ids and the full set for the bottom grid.
     */
    private ArrayList<AppModel> dbApps = new ArrayList<>();
    protected RunningDialog runningDialog;
    private ADDRecycleAdapter bottomRecycleAdapter ;
    /**
     * Recomputed on every long-press check from the label text; it is not kept between calls.
     */
    private boolean isChed=false;
    private TextView texthint;
    /**
     * Preferences file that only holds the flag for whether the guide has been shown.
     */
    private SharedPreferences sp;
    /**
     * Package-named preferences holding the saved top-app ids under
     * WorkPlatformFragment.KEY_APP_LIGHT_ID.
     */
    private SharedPreferences settings;
    private Guide guide;
    FileInputStream fileInputStream;
    FileOutputStream fileOutputStream;
    ObjectInputStream objectInputStream;
    ObjectOutputStream objectOutputStream;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_light_edit);
        settings = getSharedPreferences(getResources().getString(R.string.packagename), Context.MODE_PRIVATE);
        mcontext = this ;
        function_button = (ImageButton) findViewById(R.id.function_button) ;
        textss= (TextView) findViewById(R.id.textss);
        backimage = (ImageView) findViewById(R.id.backimage);
        btn_back = (Button) findViewById(R.id.btn_back) ;
        function_text_button_right= (TextView) findViewById(R.id.function_text_button_right);
        canceltext = (TextView) findViewById(R.id.canceltext) ;
        texthint= (TextView) findViewById(R.id.texthint);

        // The header uses the image back button, so the text back button is hidden.
        btn_back.setVisibility(View.GONE);
        backimage.setVisibility(View.VISIBLE);
        function_text_button_right.setVisibility(View.VISIBLE);
        // The label starts as "edit"; onClick and the drag callback compare its text with this
        // string to tell which mode is active.
        function_text_button_right.setText(R.string.edit);
        function_text_button_right.setTextColor(Color.rgb(27, 132, 212));
        backimage.setOnClickListener(this);
        function_text_button_right.setOnClickListener(this);
        canceltext.setOnClickListener(this);

        // initView runs before the controller exists. This is safe because the CODE_TOP_DATA it
        // posts does not touch the controller.
        initView();
        controller = new AppLightEditController(this,this);
        wxChatListener = new WxChatListener(UnReadMsgHandler);
        // The observer also fires for descendant URIs (second argument true) and posts to
        // UnReadMsgHandler, which reloads the controller.
        getContentResolver().registerContentObserver(AppModel.CONTENT_URI,
                true, wxChatListener);
        sp = mcontext.getSharedPreferences("longxinapp",
                Context.MODE_PRIVATE);
        boolean f = sp.getBoolean("compile", false);
        // The guide is shown until it has been dismissed once, because dismissal stores
        // compile=true.
        if (!sp.getBoolean("compile",false)){
            showGuideView();
        }
    }

    public void   showGuideView(){
        // Highlights function_button with a dim overlay (alpha 150). Touches outside the highlight
        // are not passed through.
        GuideBuilder builder = new GuideBuilder();
        builder.setTargetView(function_button)
                .setAlpha(150)
                .setHighTargetGraphStyle(1)
                .setHighTargetCorner(0)
                .setHighTargetPadding(0)
                .setOverlayTarget(false)
                .setOutsideTouchable(false);
        builder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
            @Override
            public void onShown() {

            }
            @Override
            public void onDismiss() {
                // commit writes synchronously, so the flag is stored before the guide disappears.
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("compile", true);
                editor.commit();

            }
        });
        //获得屏幕的分辨率
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int w_screen = dm.widthPixels;
        int heightPixels = dm.heightPixels;
        // Converts the screen width to dp for the guide components. For example, 1080 px at
        // density 3.0 gives 360, so the first two components get 350 and 330.
        int num=px2dip(mcontext,w_screen);

        builder.addComponent(new CompileComponent0(num -10 ));
        builder.addComponent(new CompileComponent(num-30 ));
        builder.addComponent(new CompileComponent2());
        builder.addComponent(new CompileComponent3());

        guide = builder.createGuide();
        // The guide does not check the target's location in the window before showing.
        guide.setShouldCheckLocInWindow(false);
        guide.show(this);
    }
    //根据手机的分辨率从 px(像素) 的单位 转成为 dp
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest dp: 1080 / 3.0 = 360.0, then + 0.5 = 360.5, which
        // truncates to 360.
        return (int) (pxValue / scale + 0.5f);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Leaves without saving; any unsaved edits are lost.
            case R.id.backimage:
                finish();
                break;
            // Leaves edit mode and discards unsaved changes by reloading spApps from the saved
            // ids. The CODE_TOP_DATA that follows resets both grids.
            case R.id.canceltext:
                texthint.setVisibility(View.GONE);
                backimage.setVisibility(View.VISIBLE);
                canceltext.setVisibility(View.GONE);
                function_text_button_right.setText(R.string.edit);
                function_text_button_right.setTextColor(Color.rgb(27, 132, 212));
                bottomRecycleAdapter.setADDMode(false);
                topAdapter.setDeleteMode(false);
                refreshAppLightData();
                break;

            case R.id.function_text_button_right:
                // The label's current text decides whether this tap enters edit mode or finishes
                // it.
                if (getResources().getString(R.string.edit).equals(function_text_button_right.getText())) {
                    texthint.setVisibility(View.VISIBLE);
                    function_text_button_right.setText(R.string.button_done);
                    function_text_button_right.setTextColor(Color.rgb(27, 132, 212));
                    backimage.setVisibility(View.GONE);
                    canceltext.setVisibility(View.VISIBLE);
                    bottomRecycleAdapter.setADDMode(true);
                    bottomRecycleAdapter.notifyDataSetChanged();
                    topAdapter.setDeleteMode(true);
                    topAdapter.notifyDataSetChanged();
                } else if (getResources().getString(R.string.button_done).equals(function_text_button_right.getText())) {
                    texthint.setVisibility(View.GONE);
                    function_text_button_right.setText(R.string.edit);
                    backimage.setVisibility(View.VISIBLE);
                    canceltext.setVisibility(View.GONE);
                    // Saves before the modes are reset, then posts the event so other screens
                    // rebuild their light-app lists from the new ids.
                    saveAppIdsToSharedPreferences();
                    bottomRecycleAdapter.setADDMode(false);
                    bottomRecycleAdapter.notifyDataSetChanged();
                    topAdapter.setDeleteMode(false);
                    topAdapter.notifyDataSetChanged();
                    EventBusUtils.post(new EventRefreshAppLight());
                }
                break;
        }
    }
    private void initView() {
        initHeadView();
        initAppLightView();
    }

    private void saveAppIdsToSharedPreferences() {
        ArrayList<String> ids = new ArrayList<String>();

        for (int i = 0; i < spApps.size(); i++) {
            AppModel model = spApps.get(i);
            ids.add(model.appid);
        }
        // List.toString produces "[12, 7]"-style text; refreshAppLightData parses this exact
        // format by stripping the brackets and spaces. commit writes synchronously.
        settings.edit().putString(WorkPlatformFragment.KEY_APP_LIGHT_ID, ids.toString()).commit();
    }

    private void initAppLightView() {
        // 初始化轻应用
        bottomRecyView = (RecyclerView) findViewById(R.id.rv_light_app);
        topRecyView = (RecyclerView) findViewById(R.id.myRecyView);
        // Both grids use four columns.
        GridLayoutManager lightLayoutManager = new GridLayoutManager(this, 4);
        GridLayoutManager myLayoutManager = new GridLayoutManager(this, 4);
        bottomRecyView.setLayoutManager(lightLayoutManager);
        bottomRecyView.setNestedScrollingEnabled(false);
        topRecyView.setLayoutManager(myLayoutManager);
        bottomRecycleAdapter = new ADDRecycleAdapter(this);
        bottomRecyView.setAdapter(bottomRecycleAdapter);
        // Loaded before loadAppData because refreshAppLightData looks up each saved id in dbApps.
        dbApps = LightAppDao.getInstance().getlightApps(userid);

        // Runs before topAdapter exists. That works because refreshAppLightData only posts a
        // message, which the handler processes after this method returns.
        loadAppData();
        topAdapter = new DeleteRecycleAdapter(this,new ArrayList<AppModel>());
        topRecyView.setAdapter(topAdapter);
        initMyMenuView() ;

        // Drag-to-reorder applies only to the top grid; it is attached below.
        ItemTouchHelper touchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

                //上下左右的移动
                int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                //不支持侧滑
                int swipeFlags = 0;
                return makeMovementFlags(dragFlags, swipeFlags);
            }


            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {


                // Moves the model in spApps before notifying the adapter so the data and the view
                // stay in step. For example, dragging position 0 to 2 turns [A,B,C] into [B,C] and
                // then [B,C,A].
                AppModel remove = spApps.remove(viewHolder.getAdapterPosition());
                spApps.add(target.getAdapterPosition(), remove);
                topAdapter.notifyItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());

                return true;
            }


            @Override
            public boolean isLongPressDragEnabled() {
                //仅在编辑状态下支持长按拖动

                if (getResources().getString(R.string.edit).equals(function_text_button_right.getText())) {
                    isChed = false;
                } else {
                    isChed = true;
                }
                return isChed;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                //不支持侧滑，无需处理
            }


            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {

                //拖动开始时高亮被拖动的条目
                if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                    viewHolder.itemView.setBackgroundColor(Color.LTGRAY);
                }
                super.onSelectedChanged(viewHolder, actionState);
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                // Resets the background to 0 (transparent) and rebinds every item once the drag
                // ends.
                viewHolder.itemView.setBackgroundColor(0);
                topAdapter.notifyDataSetChanged();
            }
        });

        touchHelper.attachToRecyclerView(topRecyView);

    }



    private void loadAppData() {

        //添加加载框

        runningDialog = new RunningDialog(this, "",
                R.drawable.frameround);
        runningDialog.show();
        refreshAppLightData();
    }

    /**
     * Rebuilds spApps from the saved id string and fills each entry from dbApps.
     */
    private void refreshAppLightData() {
        String appLightIds = settings.getString(WorkPlatformFragment.KEY_APP_LIGHT_ID, "");
        // With no saved ids, spApps keeps whatever it already held.
        if(!TextUtils.isEmpty(appLightIds)){
            // For example, "[12, 7]" becomes "12" and " 7"; spaces are removed per id below, and
            // empty pieces are skipped.
            String[] ids = appLightIds.replace("[", "").replace("]", "").split(",");
            spApps.clear();
            for (int i = 0; i < ids.length; i++) {
                AppModel appModel = new AppModel();
                String id = ids[i].replace(" ", "");
                if (!TextUtils.isEmpty(id)) {
                    appModel.setAppid(id);
                    // Ids with no match in dbApps keep an empty name and are dropped by the next
                    // check, so apps the user no longer has vanish from the top list.
                    fillModelInfo(appModel);
                    if (!TextUtils.isEmpty(appModel.getAppName())) {
                        spApps.add(appModel);
                    }
                }
            }
        }
        // Posted even when nothing was saved, so the grids fill and the loading dialog closes in
        // every case.
        handler.sendEmptyMessage(CODE_TOP_DATA);

    }

    private void fillModelInfo(AppModel appModel) {
        // Scans the whole list without stopping, so if an id appears twice the last match wins. If
        // nothing matches, the model is left untouched.
        int indexOf = -1;
        for (int j = 0; j < dbApps.size(); j++) {
            AppModel model = dbApps.get(j);
            if(appModel.getAppid().equals(model.getAppid())){
                indexOf = j ;
            }
        }
        if(indexOf != -1){
            AppModel model = dbApps.get(indexOf);
            appModel.setUnReadCount(model.getUnReadCount());
            appModel.setAppName(model.appName);
            appModel.setAppUrl(model.appUrl);
            appModel.setAppLogoUrl(model.appLogoUrl);
            appModel.setAppTip(model.appTip);
            appModel.setUserId(model.userId);
        }
    }

    private void initMyMenuView() {

        // The delete tap on a top item refuses to remove the last remaining app. Otherwise it
        // copies the app to the front of the bottom list and removes it from spApps.
        topAdapter.setOnItemClickListener2(new DeleteRecycleAdapter.OnItemClickListener2() {

            @Override
            public void onItemClick(int position) {
                if (spApps.size() <= 1) {
                    Toast.makeText(mcontext, R.string.hint_text, Toast.LENGTH_SHORT).show();
                } else {
                    AppModel appModel = new AppModel();
                    AppModel model = spApps.get(position);
                    copyApp(appModel, model);
                    bottomApp.add(0, appModel);
                    bottomRecycleAdapter.setApps(bottomApp);
                    spApps.remove(position);
                    topAdapter.setApps(spApps);
                }
            }
        });

        // Outside edit mode, tapping a bottom item opens that app.
        bottomRecycleAdapter.setOnItemClickListener(new ADDRecycleAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                onAppItemClick(position, bottomApp);
            }
        });
        // The add tap refuses once the top list holds 11 apps. Otherwise it appends a copy to the
        // end of spApps and removes the app from the bottom list.
        bottomRecycleAdapter.setOnItemClickListener2(new ADDRecycleAdapter.OnItemClickListener2() {
            @Override
            public void onItemClick(int position) {
                //TODO 结构体复制
                if (spApps.size() >= 11) {
                    Toast.makeText(mcontext, R.string.hint_texts, Toast.LENGTH_SHORT).show();
                } else {
                    AppModel appModel = new AppModel();
                    AppModel model = bottomApp.get(position);
                    copyApp(appModel, model);
                    spApps.add(spApps.size(), appModel);
                    topAdapter.setApps(spApps);
                    bottomApp.remove(position);
                    bottomRecycleAdapter.setApps(bottomApp);
                }
            }
        });

        this.topAdapter.setOnItemClickListener(new DeleteRecycleAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                onAppItemClick(position, spApps);
            }
        });
    }

    /**
     * Copies the fields one by one so the moved entry is a separate AppModel from the one in the
     * source list.
     */
    private void copyApp(AppModel appModel, AppModel model) {
        appModel.setUnReadCount(model.getUnReadCount());
        appModel.setAppid(model.appid);
        appModel.setAppAuthtype(model.appAuthtype);
        appModel.setAppName(model.appName);
        appModel.setAppUrl(model.appUrl);
        appModel.setAppLogoUrl(model.appLogoUrl);
        appModel.setAppOrder(model.appOrder);
        appModel.setAppUpdateTime(model.appUpdateTime);
        appModel.setAppTip(model.appTip);
        appModel.setTotal(model.total);
        appModel.setUserId(model.userId);
    }

    private void onAppItemClick(int position,List<AppModel> appModels) {
        AppModel appModel = appModels.get(position);
        // Records an analytics event named after the app id, or "0" when the id is empty.
        MobclickAgent.onEvent(this,
                TextUtils.isEmpty(appModel.appid)?"0":appModel.appid);
        int queryLightTip = LightAppDao.getInstance()
                .queryLightTip(appModel.getAppid());
        // A tip value of 1 means an unread marker is set; opening the app clears it to "0".
        if (queryLightTip == 1) {
            LightAppDao.getInstance().updateLightUnreadtip(
                    appModel.getAppid(), "0");
        }
        ECloudApp app = ECloudApp.i();
        String usercode = ChatDAO.getInstance().getUserCodeForUserId(
                app.getLoginInfo().getUserid() + "");
        SharedPreferences mySharedPreferences = app.getSharedPreferences(app
                .getResources().getString(R.string.packagename), Context.MODE_PRIVATE);

        String token = mySharedPreferences.getString("token", "");
        String appUrl = LightAppDao.getInstance().getLightAppUrl(
                appModel.getAppid());
        String url = null;
        // Appends token and usercode to the URL from LightAppDao. For example, "a/list" becomes
        // "a/list?&token=T&usercode=U", while "a?x=1" becomes "a?x=1&token=T&usercode=U".
        if (appUrl.contains("?")) {
            url = appUrl + "&token=" + token + "&usercode=" + usercode;

        } else {
            url = appUrl + "?&token=" + token + "&usercode=" + usercode;

        }
        // This branch does not use the token URL. It signs appUrl plus ucode and Const.KEY with
        // SHA-256, and the final URL carries the signature in place of the key.
        if (appModel.getAppid().equals(Const.SMART_BOX)) {
            String ucode = app.getLoginInfo().getLoginName();
            String source_sha_url = appUrl.concat("?ucode=").concat(ucode)
                    .concat("&key=").concat(Const.KEY);

            String sign = SHA256.getSHA256StrJava(source_sha_url);
            String result = appUrl.concat("?ucode=").concat(ucode)
                    .concat("&sign=").concat(sign);
            Intent itn779 = new Intent(mcontext,
                    BrowserActivity.class);
            itn779.putExtra("titlename", "");
            itn779.putExtra(BrowserActivity.IS_SHOWHEAD, "1");
            itn779.putExtra("url", result);
            startActivity(itn779);

        } else if (appModel.getAppid().equals(Const.DBSP_ID)) {
            Intent itndb = new Intent(
                    mcontext, BrowserActivity.class);
            itndb.putExtra("titlename", "");
            // replaceAll swaps every "list" in the URL, including inside the token or usercode
            // values, for "list_2".
            url = url.replaceAll("list", "list_2");
            itndb.putExtra("url", url);
            itndb.putExtra(BrowserActivity.APP_ID, appModel.getAppid());
            // A URL containing VIEWSHOW_NOHEAD opens without the browser header; otherwise the
            // header is shown.
            if (url.contains("VIEWSHOW_NOHEAD")) {
                itndb.putExtra(BrowserActivity.IS_SHOWHEAD, "0");
            } else {
                itndb.putExtra(BrowserActivity.IS_SHOWHEAD, "1");
            }
            startActivityForResult(itndb, MainFragmentActivity.DBSP_REQUESTCODE);
        } else if (appModel.getAppid().equals(Const.MAIL_ID)) {
            String mailUrl = CommonUtils
                    .getMailUrl(appModel.getAppUrl());
            Intent itnMail = new Intent(mcontext,
                    BrowserActivity.class);

            itnMail.putExtra("titlename", appModel.getAppName());
            // Also stores the app name in the shared Const.MAIL_STR field.
            Const.MAIL_STR = appModel.getAppName();
            itnMail.putExtra("url", mailUrl);
            itnMail.putExtra(BrowserActivity.IS_SHOWHEAD, "1");
            itnMail.putExtra(BrowserActivity.APP_ID, appModel.getAppid());
            startActivityForResult(itnMail, MainFragmentActivity.MAIL_REQUESTCODE);
        } else if (appModel.getAppid().equals(Const.FILE_HELPER_ID)) {
            // Opens the file helper with the application context rather than the activity.
            Intent intent = new Intent(mcontext.getApplicationContext(), FileHelperActivity.class);
            startActivity(intent);
        } else if (appModel.getAppid().equals(Const.CSMS_ID)) {
            try {
                Intent itnOA = new Intent(
                        mcontext, BrowserActivity.class);
                itnOA.putExtra("titlename", "");
                itnOA.putExtra("url", url);
                itnOA.putExtra(BrowserActivity.IS_SHOWHEAD, "0");
                itnOA.putExtra(BrowserActivity.APP_ID, appModel.getAppid());
                // The request code is the numeric app id; a non-numeric id makes Integer.valueOf
                // throw, which is caught here, so nothing opens.
                startActivityForResult(itnOA, Integer.valueOf(appModel.getAppid()));
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (appModel.getAppid().equals("611")) {
        } else {
            // Apps whose URL fails CommonUtils.checkUrl are not opened.
            if (CommonUtils.checkUrl(appModel.getAppUrl())) {
                try {
                    Intent itnList = new Intent(
                            mcontext, BrowserActivity.class);
                    itnList.putExtra("titlename", "");
                    itnList.putExtra("url", url);
                    itnList.putExtra(BrowserActivity.APP_ID, appModel.getAppid());
                    if (url.contains("VIEWSHOW_NOHEAD")) {
                        itnList.putExtra(BrowserActivity.IS_SHOWHEAD, "0");
                    } else {
                        itnList.putExtra(BrowserActivity.IS_SHOWHEAD, "1");
                    }
                    startActivityForResult(itnList, Integer.valueOf(appModel.getAppid()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    private void initHeadView() {
        initHeader();
        setTopTitle(R.string.app_light_more);
    }

    @Override
    protected String getTAG() {
        return AppLightEditActivity.class.getSimpleName();
    }

    @Override
    public Object getUiScreen() {
        return null;
    }

    @Override
    public void setWholeAppLightList(ArrayList<AppModel> apps) {
        // The apps argument is ignored; the handler reads controller.getApps() instead and does
        // the work on the main thread.
        handler.sendEmptyMessage(CODE_BOTTOM_DATA);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case CODE_TOP_DATA:
                    topAdapter.setApps(spApps);
                    // The bottom grid gets every dbApps entry whose id is not in spApps. The
                    // dialog is dismissed each time, including after Cancel, when it is already
                    // closed.
                    bottomRecycleAdapter.setApps(filter(dbApps, spApps));
                    runningDialog.dismiss();
                    break;
                case CODE_BOTTOM_DATA:
                    bottomRecycleAdapter.setApps(filter(controller.getApps(),spApps));
                    break;
            }
        }

    };
    /**
     * Returns the apps in allApps whose id matches no entry in topApps, and stores the result in
     * bottomApp so the click listeners edit the list being shown. For example, all {1,2,3} with
     * top {2} gives [1,3]. Null top entries are skipped.
     */
    private ArrayList<AppModel> filter(ArrayList<AppModel> allApps, ArrayList<AppModel> topApps) {
        bottomApp = new ArrayList<AppModel>();
        for (AppModel allApp : allApps) {
            boolean needFilter = true;
            for (AppModel topApp : topApps) {
                if(topApp == null){
                    continue;
                    
                }
                if (topApp.getAppid().equals(allApp.getAppid())) { 
                    needFilter = false;
                    break;
                }
            } 
            if (needFilter) { 
                bottomApp.add(allApp);
            }
        }
        return bottomApp;
    }


    /**
     * Forwards every change under the observed URI as message 1 to the handler it was built with;
     * selfChange is ignored.
     */
    private final class WxChatListener extends ContentObserver {
        private Handler handler;

        public WxChatListener(Handler handler) {
            super(handler);
            this.handler = handler;
        }

        @Override
        public void onChange(boolean selfChange) {
            handler.sendEmptyMessage(1);
        }
    }

    private final Handler UnReadMsgHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:

                    // Asks the controller to reload after the observed data changes.
                    controller.initData();

                    break;

            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Clears both adapters' modes before finishing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            topAdapter.setDeleteMode(false);
            topAdapter.notifyDataSetChanged();

            bottomRecycleAdapter.setADDMode(false);
            bottomRecycleAdapter.notifyDataSetChanged();
            finish() ;
            return true;
        }
        // Back is consumed; it resets both adapters' modes and finishes without saving.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Unregisters the observer so it stops posting reloads once the activity is gone.
        getContentResolver().unregisterContentObserver(wxChatListener);
        super.onDestroy();
    }
}
