/*
 * Runs the screen where a viewer watches a live room's video and switches between document, chat,
 * question and reward tabs. onCreate builds the views and gets a presenter from WatchModelImpl,
 * then asks the presenter for a network check. join() attaches the video view and, when the
 * presenter status is 1, starts an RtComp whose onInited callback joins the room through
 * simpleImpl. simpleImpl turns room events into numbered presenter messages, and the WatchView
 * methods such as onRoomJoin, onRoomLeave and onVideoStart update the screen or show dialogs that
 * close the activity. The four tabs share three parallel view lists indexed 0 to 3, and isShowEdit
 * decides whether the chat input bar is shown.
 */
package com.calsalia.ecloud.live.watch;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gensee.entity.ChatMsg;
import com.gensee.fastsdk.receiver.ConnectionReceiver;
import com.gensee.fastsdk.ui.holder.IdcHolder;
import com.gensee.fastsdk.util.ResManager;
import com.gensee.net.RtComp;
import com.gensee.room.RtSdk;
import com.gensee.room.RtSimpleImpl;
import com.gensee.routine.State;
import com.gensee.routine.UserInfo;
import com.gensee.taskret.OnTaskRet;
import com.gensee.utils.GenseeLog;
import com.gensee.view.ChatEditText;
import com.gensee.view.GSVideoView;
import com.calsalia.ecloud.BaseActivity;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.live.watch.adapter.GridViewAvatarAdapter;
import com.calsalia.ecloud.live.watch.bean.WatchConfig;
import com.calsalia.ecloud.live.watch.model.WatchModelImpl;
import com.calsalia.ecloud.live.watch.presenter.WatchPresenter;
import com.calsalia.ecloud.live.watch.view.WatchView;
import com.calsalia.ecloud.utils.NotifyUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Acts as the presenter's view, the click handler for tabs and input, and the RtComp callback. It
 * also receives emoji picks from the grid adapter.
 */
public class WatchActivity extends BaseActivity implements WatchView, View.OnClickListener,
        ConnectionReceiver.OnNetSwitchListener, RtComp.Callback, GridViewAvatarAdapter.SelectAvatarInterface {
    private final String TAG = "WatchActivity";
    private WatchPresenter presenter;
    /**
     * Set true by onVideoStart and false by onVideoFinish.
     */
    private boolean isPlaying;
    /**
     * Set only when onPause actually stopped video and speaker, so onResume restarts them only
     * after such a pause.
     */
    private boolean isLeave;
    /**
     * True only after onRoomJoin gets result 0. onRoomJoin clears it first on every call, and
     * releasePlayer clears it again.
     */
    private boolean bJoinSuccess;
    /**
     * User info from the most recent room-join callback in simpleImpl.
     */
    private UserInfo self;
    private ArrayList<IdcHolder.FastIdc> idcList;
    private GSVideoView mVideoView; // 直播视频控件
    private ImageView imgReady;   // 视频初始化显示图片
    private RelativeLayout rlWatchView;

    private LinearLayout llHeader;    // header layout
    private FrameLayout flContent;    // content layout
    private LinearLayout llEdittextSend;  // edittext 输入框和发送按钮的 layout
    private ImageView imgFull; // 切换到全屏状态的图片控件
    private ImageView imgFace; // 表情图标 button
    private Button btnSend;  // 发送 button
    private ChatEditText mChatEditText;  // 输入框编辑控件
    /**
     * TYPE_CHAT or TYPE_QUESTION, set by the chat and question tabs. It stays 0 until one of them
     * is chosen, and inputMethod ignores any other value.
     */
    private int inputType; // 当前是什么输入方式
    /**
     * Chat and question tabs set this true; the other tabs set it false. setLLEdittextShow turns
     * it into the input bar's visibility.
     */
    private boolean isShowEdit;   // 输入框和发送按钮是否显示
    private GridView mGridView; // 表情

    // 初始默认图片
    private int[] img_default_R = {R.drawable.ic_wj_normal, R.drawable.ic_lt_normal, R.drawable.ic_wd_normalmdpi, R.drawable.ic_ds_normal};
    // 选择后的图片
    private int[] img_select_R = {R.drawable.ic_wj_focused, R.drawable.ic_lt_focused, R.drawable.ic_wd_focused, R.drawable.ic_ds_focused};
    /**
     * ig_list, tv_list and v_list are filled in the same order in initView. Index 0 is document, 1
     * chat, 2 question and 3 reward, and setIMG and the tab indexes rely on this order.
     */
    private List<ImageView> ig_list = new ArrayList<>();  // ImageView 的集合
    private List<TextView> tv_list = new ArrayList<>();  // TextView 的集合
    private List<View> v_list = new ArrayList<>();  // View 的集合
    private LinearLayout llLiveTabs;  // 标签弹出层 layout
    private LinearLayout llWord;  // 文档弹出层
    private LinearLayout llChat;  // 聊天界面
    private LinearLayout llQuestion;  // 问答界面
    private LinearLayout llReward;  // 打赏界面
    private final int TYPE_CHAT = 1;   // 聊天
    private final int TYPE_QUESTION = 2;   // 问答

    private GridViewAvatarAdapter mGridViewAvatarAdapter;
    private android.media.AudioManager audioManager;
    private FragmentManager fragmentManager; // 碎片管理器
    /**
     * Created in join only when the presenter status is 1. Whether it is null decides if
     * releasePlayer tears down the room.
     */
    private RtComp action;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watch);

        initHeader();
        // 设置 Header 右侧布局图标
        setTitleRightButtonSrc(R.drawable.live_gd);
        setTopTitle(R.string.live_watch_title);

        // The presenter must exist before initView, because initView already calls
        // presenter.setTabSelection.
        presenter = new WatchModelImpl(this).getPresenter();

        initView();
        initData();
    }

    private void initData() {
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        // Set up before any ResManager.getStringId lookup used by the error and invite dialogs.
        ResManager.getIns().init(this);
        presenter.initHandler();
        presenter.joinCheckNetwork(this);

        // Passing this as the select interface routes emoji taps to selectAvatar.
        mGridViewAvatarAdapter = new GridViewAvatarAdapter(mGridView.getContext(), this);
        mGridView.setAdapter(mGridViewAvatarAdapter);

        // 点击输入框时，关闭表情布局等效果
        mChatEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 当表情布局是显示状态时隐藏
                if (mGridView.getVisibility() == View.VISIBLE) {
                    mGridView.setVisibility(View.GONE);
                }

                // Posting defers the cursor update until after the edit text handles the touch.
                // Returning false lets the edit text still take focus and open the keyboard.
                mChatEditText.post(new Runnable() {
                    @Override
                    public void run() {
                        presenter.setLastSelection();
                    }
                });
                return false;
            }
        });
    }

    /**
     * 视频初始化等待显示图片
     *
     * @param isShow true 显示，false 隐藏
     */
    private void setDefaultVideo(boolean isShow) {
        // Shown from initView until onVideoStart hides it.
        if (isShow) {
            imgReady.setVisibility(View.VISIBLE);
        } else {
            imgReady.setVisibility(View.GONE);
        }
    }

    private void initView() {
        rlWatchView = (RelativeLayout) findViewById(R.id.rl_watch_view);
        llHeader = (LinearLayout) findViewById(R.id.im_header);
        llLiveTabs = (LinearLayout) findViewById(R.id.ll_live_tabs);
        flContent = (FrameLayout) findViewById(R.id.fl_content);

        llEdittextSend = (LinearLayout) findViewById(R.id.ll_edittext_send);
        mGridView = (GridView) findViewById(R.id.chat_grid_view);
        imgFull = (ImageView) findViewById(R.id.img_full);
        imgFace = (ImageView) findViewById(R.id.img_face);
        imgFace.setOnClickListener(this);
        btnSend = (Button) findViewById(R.id.btn_send);
        btnSend.setOnClickListener(this);
        mChatEditText = (ChatEditText) findViewById(R.id.chat_edittext);

        imgReady = (ImageView) findViewById(R.id.img_ready);
        mVideoView = (GSVideoView) findViewById(R.id.gsVideoView);
        mVideoView.setRenderMode(GSVideoView.RenderMode.RM_FILL_CENTER_CROP);
        mVideoView.setBackgroundColor(Color.WHITE);
        mVideoView.renderDefault();

        llWord = (LinearLayout) findViewById(R.id.ll_word);
        llWord.setOnClickListener(this);
        ImageView imgWord = (ImageView) findViewById(R.id.img_word);
        TextView tvWord = (TextView) findViewById(R.id.tv_word);
        // Each tab adds its icon, label and underline view to the three lists at the same index.
        View v0 = findViewById(R.id.v_0);
        ig_list.add(imgWord);
        tv_list.add(tvWord);
        v_list.add(v0);

        llChat = (LinearLayout) findViewById(R.id.ll_chat);
        llChat.setOnClickListener(this);
        ImageView imgChat = (ImageView) findViewById(R.id.img_chat);
        TextView tvChat = (TextView) findViewById(R.id.tv_chat);
        View v1 = findViewById(R.id.v_1);
        ig_list.add(imgChat);
        tv_list.add(tvChat);
        v_list.add(v1);

        llQuestion = (LinearLayout) findViewById(R.id.ll_question);
        llQuestion.setOnClickListener(this);
        ImageView imgQuestion = (ImageView) findViewById(R.id.img_question);
        TextView tvQuestion = (TextView) findViewById(R.id.tv_question);
        View v2 = findViewById(R.id.v_2);
        ig_list.add(imgQuestion);
        tv_list.add(tvQuestion);
        v_list.add(v2);


        llReward = (LinearLayout) findViewById(R.id.ll_reward);
        llReward.setOnClickListener(this);
        ImageView imgReward = (ImageView) findViewById(R.id.img_reward);
        TextView tvReward = (TextView) findViewById(R.id.tv_reward);
        View v3 = findViewById(R.id.v_3);
        ig_list.add(imgReward);
        tv_list.add(tvReward);
        v_list.add(v3);

        // 获取碎片管理器
        fragmentManager = getSupportFragmentManager();
        // Starts on tab 0. isShowEdit defaults to false, so the input bar stays as the layout
        // defines it until the first click.
        presenter.setTabSelection(0, fragmentManager);

        imgFull.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any requested orientation other than landscape, including the initial
                // unspecified value, switches to landscape; landscape switches back to portrait.
                if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        });

        setDefaultVideo(true);
    }

    @Override
    protected String getTAG() {
        return TAG;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Portrait restores the fixed video height from dimen y446, shows the header, tabs and
        // content, and shows the input bar again only if isShowEdit is set.
        if (newConfig.orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT) {//竖屏
            setSystemUiShow();
            ViewGroup.LayoutParams layoutParams = rlWatchView.getLayoutParams();
            layoutParams.height = getResources().getDimensionPixelSize(R.dimen.y446);
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            rlWatchView.setLayoutParams(layoutParams);
            setLLEdittextShow();

            llHeader.setVisibility(View.VISIBLE);
            llLiveTabs.setVisibility(View.VISIBLE);
            flContent.setVisibility(View.VISIBLE);

        } else if (newConfig.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {//横屏
            setSystemUiHide();
            ViewGroup.LayoutParams layoutParams = rlWatchView.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            rlWatchView.setLayoutParams(layoutParams);
            setDefaultSendEdit();
            llHeader.setVisibility(View.GONE);
            llLiveTabs.setVisibility(View.GONE);
            flContent.setVisibility(View.GONE);
            llEdittextSend.setVisibility(View.GONE);
        }
    }

    /**
     * 隐藏系统UI
     */
    private void setSystemUiHide() {
        // Immersive sticky mode needs API 19. On older devices the system UI is left as it is, and
        // setSystemUiShow is skipped the same way.
        if (Build.VERSION.SDK_INT >= 19) {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN//全屏
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY//沉浸模式,(两次滑动出现)
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;//隐藏导航栏
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * 显示系统UI
     */
    private void setSystemUiShow() {
        if (Build.VERSION.SDK_INT >= 19) {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_VISIBLE;//visible状态
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * 处理点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_face:    // 表情图标点击事件
                // The keyboard is hidden before the grid appears, so the two are never shown
                // together.
                if (mGridView.getVisibility() == View.GONE) {  // 表情布局是隐藏状态，需要显示
                    HideSoftInput(mGridView.getWindowToken()); // 关闭输入软键盘
                    mGridView.setVisibility(View.VISIBLE); // 显示表情布局
                } else if (mGridView.getVisibility() == View.VISIBLE) {// 表情布局是显示状态，需要隐藏
                    mGridView.setVisibility(View.GONE);
                }
                // The cursor restore runs after the visibility change has been posted to the UI
                // queue.
                imgFace.post(new Runnable() {
                    @Override
                    public void run() {
                        presenter.setLastSelection();
                    }
                });
                break;
            case R.id.btn_send: // 发送事件
                // An empty message shows a toast and returns early, which also skips
                // setLLEdittextShow at the end.
                if (TextUtils.isEmpty(mChatEditText.getChatText().toString())) {
                    NotifyUtil.getInstance(this).showToast(R.string.live_seng_msg_empty);
                    return;
                }
                HideSoftInput(mChatEditText.getWindowToken()); // 关闭输入软键盘

                // 延迟发送
                btnSend.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        inputMethod(inputType);
                    }
                }, 75);
                break;
            case R.id.ll_word:  // 文档弹出事件
                // Every tab branch clears the input and closes the emoji grid, records whether the
                // input bar belongs to that tab, and tells the presenter which tab index to show.
                setDefaultSendEdit();
                isShowEdit = false;
                presenter.setTabSelection(0, fragmentManager);
                break;
            case R.id.ll_chat:  // 聊天流程事件
                inputType = TYPE_CHAT;
                setDefaultSendEdit();
                isShowEdit = true;
                presenter.setTabSelection(1, fragmentManager);
                break;
            case R.id.ll_question:  // 问答流程事件
                inputType = TYPE_QUESTION;
                setDefaultSendEdit();
                presenter.setTabSelection(2, fragmentManager);
                isShowEdit = true;
                break;
            case R.id.ll_reward:  // 打赏流程事件
                setDefaultSendEdit();
                isShowEdit = false;
                presenter.setTabSelection(3, fragmentManager);
                break;
            default:
                setDefaultSendEdit();
                isShowEdit = false;
                presenter.setTabSelection(0, fragmentManager);
                break;
        }
        // Applies isShowEdit after every branch except the early return for an empty send.
        setLLEdittextShow();
    }

    /**
     * 输入方式
     *
     * @param type 1：聊天 2：问答
     */
    private void inputMethod(int type) {
        // Chat sends plain and rich text under a fresh random UUID id. Questions send only the
        // plain text.
        switch (type) {
            case TYPE_CHAT: {
                String chatText = mChatEditText.getChatText();
                String richText = mChatEditText.getRichText();
                String msgId = UUID.randomUUID().toString();

                final ChatMsg msg = new ChatMsg();
                msg.setId(msgId);
                msg.setContent(chatText);
                msg.setRichText(richText);
                // When the send succeeds and the SDK has a self user, the presenter adds the
                // message and scrolls chat to the end. The text is cleared through a post so
                // setText runs on the view's thread. Any other result shows a network-error toast.
                getRtSdk().chatWithPublic(msg, new OnTaskRet() {
                    @Override
                    public void onTaskRet(boolean isSend, int i, String s) {
                        UserInfo self = getRtSdk().getSelfUserInfo();
                        if (self != null && isSend) {
                            presenter.setIsLastSelection(true);
                            presenter.onChatWithPublic(self, msg);
                            presenter.setChatLastPosition();

                            mChatEditText.post(new Runnable() {
                                @Override
                                public void run() {
                                    mChatEditText.setText("");
                                }
                            });

                        } else {
                            NotifyUtil.getInstance(WatchActivity.this).showToast(R.string.live_seng_net_error);
                        }
                    }
                });
            }
            break;
            case TYPE_QUESTION: {
                // The result is not checked and the input is not cleared after asking a question.
                getRtSdk().qaAddQuestion(mChatEditText.getChatText(), new OnTaskRet() {
                    @Override
                    public void onTaskRet(boolean b, int i, String s) {

                    }
                });
            }
            break;
        }
    }

    /**
     * Hides the keyboard, empties the input and closes the emoji grid, but leaves the bar's
     * visibility alone.
     */
    private void setDefaultSendEdit() {
        HideSoftInput(mChatEditText.getWindowToken());
        mChatEditText.setText("");
        if (mGridView.getVisibility() == View.VISIBLE) {
            mGridView.setVisibility(View.GONE);
        }
    }

    private void setLLEdittextShow() {
        if (isShowEdit) {
            llEdittextSend.setVisibility(View.VISIBLE);
        } else {
            llEdittextSend.setVisibility(View.GONE);
        }
    }

    /**
     * 获取 rtSDK
     *
     * @return rtSDK
     */
    @Override
    public RtSdk getRtSdk() {
        return simpleImpl.getRtSdk();
    }

    @Override
    public void setIMG(int pos) {
        // Resets all four tabs to grey icons, grey text and hidden underlines, then highlights
        // only pos. For example, setIMG(2) highlights the question tab. pos must be between 0 and
        // 3 or the list and array lookups throw.
        for (int i = 0; i < img_default_R.length; i++) {
            ig_list.get(i).setImageResource(img_default_R[i]);  // 初始图片
            tv_list.get(i).setTextColor(getResources().getColor(R.color.color_ABABAB)); // 初始字体颜色
            v_list.get(i).setVisibility(View.INVISIBLE);  // 初始字体底部View
        }
        ig_list.get(pos).setImageResource(img_select_R[pos]);
        tv_list.get(pos).setTextColor(getResources().getColor(R.color.color_58C1FF));
        v_list.get(pos).setVisibility(View.VISIBLE);
    }

    @Override
    public void closeMic(boolean isOpen) {
        micControl(isOpen);
    }

    @Override
    public void onSwitchMobile(int i) {
    }

    @Override
    public void join() {
        // The video view is attached on every call, but RtComp is created only when the presenter
        // status is 1. Its outcome arrives in onInited or onErr.
        setPlay(mVideoView);
        if (presenter.getStatus() == 1) {
            action = new RtComp(getApplicationContext(), this);
            action.setbAttendeeOnly(true);
            action.initWithGensee(WatchConfig.getInstance().getInitParam());
        }
    }

    @Override
    public void setPlay(GSVideoView gsVideoView) {
        // simpleImpl is null after releasePlayer, so in that case nothing is attached and no
        // libraries are loaded.
        if (simpleImpl != null) {
            simpleImpl.setVideoView(gsVideoView);
            // 加载 sdk
            getRtSdk().loadLibrarys();
        }
    }

    @Override
    public void onError(final int errorCode) {
        // Builds and shows the dialog on the UI thread. Error -108 gets its own string; every
        // other code is translated by the presenter. The dialog closes the activity.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String errStr = "";
                if (errorCode == -108) {
                    errStr = getString(ResManager.getStringId("gs_join_webcast_err_third_auth"));
                } else {
                    errStr = presenter.getErrStr(errorCode, WatchActivity.this);
                }
                showErrDialog(errStr, getString(ResManager.getStringId("gs_i_known")));
            }
        });
    }

    @Override
    public void onRoomJoin(final int result) {
        GenseeLog.e("onRoomJoin====" + result);
        bJoinSuccess = false;
        int resId;
        // Maps join results to string ids, using 0 to mean success and 1 to mean unknown. For
        // example, result 9 falls to default, resId becomes 1, and the dialog reads the "other
        // code" text, then 9, then the contact-admin text.
        switch (result) {
            case 0:
                resId = 0;
                break;
            case -2:
                resId = ResManager.getStringId("gs_join_webcast_err_lib_disable");
                break;
            case -1:
                resId = ResManager.getStringId("gs_join_webcast_err_getparam");
                break;
            case 7:
                resId = ResManager.getStringId("gs_join_webcast_err_ip");
                break;
            case 3:
                resId = ResManager.getStringId("gs_join_webcast_err_host");
                break;
            case 2:
                resId = ResManager.getStringId("gs_join_webcast_err_locked");
                break;
            case 6:
                resId = ResManager.getStringId("gs_join_webcast_timeout");
                break;
            case 4:
                resId = ResManager.getStringId("gs_join_webcast_err_license");
                break;
            case 5:
                resId = ResManager.getStringId("gs_join_webcast_err_codec");
                break;
            case 1:
                resId = ResManager.getStringId("gs_net_disconnect");
                break;
            case 8:
                // Result 8 also posts presenter message 8 with argument 0 before its dialog is
                // shown.
                presenter.sendMsg(8, 0);
                resId = ResManager.getStringId("gs_join_webcast_err_too_early");
                break;
            default:
                resId = 1;
                break;
        }
        if (resId == 0) { // 加入请求成功
            bJoinSuccess = true;
        } else if (resId == 1) { // 其他错误
            showErrDialog(getString(R.string.gs_join_webcast_err_other_code) + result
                    + getString(R.string.gs_join_webcast_err_contact_admin), getString(ResManager
                    .getStringId("gs_i_known")));
        } else {
            showErrDialog(getString(resId), getString(ResManager.getStringId("gs_i_known")));
        }
    }

    @Override
    public void onRoomLeave(int result) {
        // Result 0 is only logged. Results 1 and 3 show a dialog that finishes the activity, and
        // any other reason returns without a dialog.
        if (result == 0) { // 未结束，用户自行退出
            GenseeLog.e(TAG, "用户自行退出");
        } else {
            String sTip = getString(ResManager.getStringId("gs_i_known"));
            int resId;
            switch (result) {
                case 1: // 被踢出
                    resId = ResManager.getStringId("gs_leave_err_eject_tip");
                    break;
                case 3: // 直播关闭
                    // A closed broadcast also posts presenter message 8 with argument 2.
                    presenter.sendMsg(8, 2);
                    resId = ResManager.getStringId("gs_leave_err_close_tip");
                    break;
                default:
                    return;
            }
            showErrDialog(getString(resId), sTip);
        }
    }

    @Override
    public void showLoadingView(boolean isShow) {
    }

    @Override
    public void showReconnectText(int proganss) {
    }

    @Override
    public void showReconnectView(boolean isShow) {
    }

    @Override
    public void micControl(boolean isOpen) {
    }

    @Override
    public void acceptInvite(int type) {

        // The refuse text is used as the positive button and the open text as the negative button.
        // Each button dismisses the dialog and calls micControl with false or true.
        showDialog("", getString(ResManager.getStringId("gs_reminder_open_mic")), getString(ResManager
                        .getStringId("gs_accept_mic_refuse")),
                new DialogInterface.OnClickListener() { // 拒绝
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        micControl(false);
                    }
                }, getString(ResManager.getStringId("gs_accept_mic_open")), new DialogInterface
                        .OnClickListener() { // 开启
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        micControl(true);
                    }
                }, null, 1, false);
    }

    @Override
    public void onVideoStart() { // 视频开始
        setDefaultVideo(false);
        isPlaying = true;
    }

    @Override
    public void onVideoFinish() {   // 视频结束
        isPlaying = false;
    }

    @Override
    public void receiveState(int state) {

    }

    @Override
    public void adjustReceiverUI(float scale) {
    }

    @Override
    public void inviteAckPlayer(boolean accept) {
    }

    @Override
    public void updateTitle(String title) {
        setTopTitle(title);
    }

    @Override
    public void upAnswerView(String hand, String nickName) {
    }

    @Override
    public void showErrDialog(String msg, String negativeBtn) {
        // Has only one button, and the dialog cannot be cancelled, so pressing that button is the
        // only way out and it always finishes the activity.
        showDialog(null, msg, null, null, negativeBtn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                WatchActivity.this.finish();
            }
        }, null, 1, false);
    }

    private void showDialog(String title, String msg, String positiveBtn,
                            DialogInterface.OnClickListener clickListener, String negativeBtn,
                            DialogInterface.OnClickListener negativeClickListener, DialogInterface.OnCancelListener
                                    cancelListener, int colorMode, boolean isShowClose) {

        // Nothing is shown once the activity is finishing, so no dialog is attached to a closing
        // window.
        if (isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(msg);
        // A button is added only when its listener is given. A null listener leaves that button
        // out even if it has text.
        if (clickListener != null) {
            builder.setPositiveButton(positiveBtn, clickListener);
        }
        if (negativeClickListener != null) {
            builder.setNegativeButton(negativeBtn, negativeClickListener);
        }
        AlertDialog dialog = builder.create();
        // The dialog can't be dismissed by back or an outside touch, so the user must pick a
        // button.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();

    }

    private void releasePlayer() {
        try {
            // Teardown happens only when join created an RtComp. Its callback is cleared so it
            // stops calling this activity, then the room is left and simpleImpl is nulled.
            // Exceptions are printed and swallowed.
            if (action != null) {
                if (action != null) {
                    action.setCallback(null);
                    action = null;
                }
                simpleImpl.leave(false);
                simpleImpl = null;
                bJoinSuccess = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Pending code-8 messages are removed before the room is released, so they cannot fire
        // after the activity is gone.
        presenter.removeMsg(8);
        releasePlayer();
        super.onDestroy();
    }

    @Override
    public void onInited(String rtParam) {
        // RtComp has finished preparing, so its parameter string is passed to simpleImpl to join
        // the room.
        simpleImpl.joinWithParam("", rtParam);
    }

    @Override
    public void onErr(int errCode) {
        GenseeLog.e(TAG, "加入房间错误" + errCode);
        // The init error is forwarded to the presenter as message 1 with the error code.
        presenter.sendMsg(1, errCode);
    }

    private boolean HideSoftInput(IBinder token) {
        boolean bRet = false;
        // A null token, which a detached view gives, returns false without calling the input
        // manager.
        if (token != null) {
            InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            bRet = manager.hideSoftInputFromWindow(token, 0);
        }
        return bRet;
    }

    /**
     * 表情点击事件监听接口
     *
     * @param sAvatar   表情对应的文字
     * @param drawable1 表情图
     */
    @Override
    public void selectAvatar(String sAvatar, Drawable drawable1) {
        // Inserts the emoji's text form into the input at the current position.
        mChatEditText.insertAvatar(sAvatar, 0);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open emoji grid, then leaves landscape. The key reaches the default
        // handling only when neither applies.
        if (keyCode == KeyEvent.KEYCODE_BACK) { // 返回按钮
            if (mGridView.getVisibility() == View.VISIBLE) { // 表情布局显示状态，需要隐藏表情布局
                mGridView.setVisibility(View.GONE);
                return true;
            } else {  // 表情布局隐藏状态
                if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  // 由横屏变成竖屏
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // Video display and speaker are stopped only after a successful join. isLeave records this
        // so onResume undoes exactly this.
        if (bJoinSuccess) { // 当加入成功
            simpleImpl.unDisplayVideo();
            getRtSdk().audioCloseSpeaker(null);
            isLeave = true;
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isLeave is cleared before restarting video and speaker, so a later resume without a
        // pause does nothing.
        if (isLeave) {
            isLeave = false;
            simpleImpl.displayVideo();
            getRtSdk().audioOpenSpeaker(null);
        }
    }

    /**
     * Created with the activity, before onCreate runs. It turns room events into presenter
     * messages: 5 video start, 6 video end, 2 join result, 3 reconnecting, 10 leave, 8 publish
     * state and 7 room name.
     */
    private RtSimpleImpl simpleImpl = new RtSimpleImpl() {
        @Override
        protected void onVideoStart() {
            GenseeLog.e("WatchActivity", "开始视频");
            presenter.sendMsg(5, null);
        }

        @Override
        protected void onVideoEnd() {
            GenseeLog.e("WatchActivity", "结束视频");
            presenter.sendMsg(6, null);
        }

        @Override
        public void onJoin(boolean b) {
            GenseeLog.e("onJoin结束" + b);
        }

        @Override
        public Context onGetContext() {
            return getBaseContext();
        }

        //-----------------房间动作----------------------
        @Override
        public void onRoomJoin(int result, UserInfo self, boolean svrFailover) {
            super.onRoomJoin(result, self, svrFailover);
            // The user info is stored before the join result is posted to the presenter.
            WatchActivity.this.self = self;
            presenter.sendMsg(2, result);

        }

        @Override
        public void onRoomReconnecting() {
            super.onRoomReconnecting();
            GenseeLog.e("WatchActivity", "断线重连");
            presenter.sendMsg(3, null);
        }

        @Override
        public void onRoomLeave(int reason) {
            super.onRoomLeave(reason);
            GenseeLog.e("onRoomLeave离开=" + reason);
            // The presenter status is set to 5 before the leave reason is posted.
            presenter.setStatus(5);
            presenter.sendMsg(10, reason);
        }

        //------------------发布-----------------------------
        @Override
        public void onRoomPublish(State s) {
            super.onRoomPublish(s);
            // The speaker is opened before the publish state is forwarded as an int with message
            // 8.
            getRtSdk().audioOpenSpeaker(null);
            GenseeLog.e("onRoomPublish=" + (int) s.getValue() + "========");
            presenter.sendMsg(8, (int) s.getValue());
        }

        @Override
        public void onSettingSet(String key, String val) {
            // Only a non-empty value for this key is forwarded, as message 7.
            if ("training.class.name".equals(key) && !TextUtils.isEmpty(val)) { // 房间名称
                GenseeLog.e("房间名===" + val);
                presenter.sendMsg(7, val);
            }
        }
    };
}
