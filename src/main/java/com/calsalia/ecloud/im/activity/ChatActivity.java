/*
 * Drives one conversation screen: it reads the chat id and type from the launching intent and
 * builds the message list, the text, emoji, hold-to-talk and long-recording inputs and the
 * attachment grid. Sending and loading are handed to an IMChatController. Its ChatScreen callbacks
 * become Messages on RefreshViewHandler, which changes chatListData on the main thread and
 * notifies the adapter; the adapter, handler, context menus and bulk delete all share that one
 * list instance. The msgType and receipt flags ride along with every send. onCreate builds the
 * views before the controller and handler, and runs initChat before creating the long-voice
 * recorder, which needs the voice directory initChat sets.
 */
package com.calsalia.ecloud.im.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.calsalia.ecloud.BaseActivity;
import com.calsalia.ecloud.ChatSettingActivity;
import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.ImageViewActivity;
import com.calsalia.ecloud.Const;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.component.ChatInputEditText;
import com.calsalia.ecloud.component.ChatRelativeLayout;
import com.calsalia.ecloud.component.PullToRefreshListView;
import com.calsalia.ecloud.component.guide.Guide;
import com.calsalia.ecloud.component.guide.GuideBuilder;
import com.calsalia.ecloud.component.guide.impl.ChatComponent;
import com.calsalia.ecloud.controller.IMChatController;
import com.calsalia.ecloud.ec.brower.BrowserActivity;
import com.calsalia.ecloud.ec.brower.H5SpeechToTextHelper;
import com.calsalia.ecloud.event.EventRefreshChatImageStatus;
import com.calsalia.ecloud.im.activity.adapter.ChatContentAdapter;
import com.calsalia.ecloud.im.activity.adapter.ChatMenuAdapter;
import com.calsalia.ecloud.im.activity.adapter.FaceImageAdapter;
import com.calsalia.ecloud.im.activity.adapter.FacePagerAdapter;
import com.calsalia.ecloud.im.data.Contact;
import com.calsalia.ecloud.im.video.ChatVideoSendDialog;
import com.calsalia.ecloud.im.video.VideoActivity;
import com.calsalia.ecloud.model.ChatContentModel;
import com.calsalia.ecloud.model.ConstantModel;
import com.calsalia.ecloud.model.EmoModel;
import com.calsalia.ecloud.model.RobotUser;
import com.calsalia.ecloud.schedule.activity.ChatDeletePopupWindow;
import com.calsalia.ecloud.service.AlbumContentObserver;
import com.calsalia.ecloud.service.ChatRecordLongVoice;
import com.calsalia.ecloud.store.ChatDAO;
import com.calsalia.ecloud.store.OrganizationDAO;
import com.calsalia.ecloud.store.YhbyDAO;
import com.calsalia.ecloud.ui.ChatScreen;
import com.calsalia.ecloud.ui.PermissionListener;
import com.calsalia.ecloud.utils.Badger;
import com.calsalia.ecloud.utils.CheckUser;
import com.calsalia.ecloud.utils.DBLog;
import com.calsalia.ecloud.utils.EventBusUtils;
import com.calsalia.ecloud.utils.FileHelper;
import com.calsalia.ecloud.utils.PermissionUtils;
import com.calsalia.ecloud.utils.PermissionsUtil;
import com.calsalia.ecloud.utils.ProgressDialogUtils;
import com.calsalia.ecloud.utils.VoiceRecorder;
import com.calsalia.imagepicker.bean.ImageItem;
import com.calsalia.imageselect.ImagePickerConfig;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The activity is itself the click, touch, grid-item, pager and permission listener for many of
 * its views, so onClick and onTouch dispatch on the view id, while onItemClick and onItemLongClick
 * serve only the attachment grid.
 */
public class ChatActivity extends BaseActivity implements ChatScreen,
        ChatContentAdapter.IMessageSendCallBack, OnClickListener, OnTouchListener, OnItemClickListener,
        OnItemLongClickListener, OnPageChangeListener, PullToRefreshListView.OnRefreshListener, ChatInputEditText.IPasteMimeFileSend, ChatRecordLongVoice.SendVoiceCallback,
        PermissionListener, ChatContentAdapter.OnRedPackageItemClickListener {

    /**
     * Besides the bundle entries, two preference keys are written here; onResume removes "ischat"
     * again and onDestroy removes both keys.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("chattype", chattype);
        outState.putString("chatid", chatid);
        // "ischat" stays true from here until onResume or onDestroy. The refresh handler reads it to decide
        // whether new messages also raise the launcher badge.
        mPrefs.edit().putBoolean("ischat", true).commit();
        mPrefs.edit().putString("chatid", chatid).commit();
    }

    /**
     * A grab request for a red-package message tapped in the list goes straight to the controller
     * with the sender's id, sex and message text.
     */
    @Override
    public void onRedPackageClick(String redId, int senderId, int sex, String message) {
        controller.grabRebPackage(redId, senderId, sex, message);
    }

    private WxChatListener wxChatListener;
    public static final String TAG = "ChatActivity";
    /**
     * Main-thread handler that every list update from the controller passes through; onCreate
     * gives it the same list, adapter and list view this activity uses.
     */
    private RefreshViewHandler refreshViewHandler;
    private TextView top_title_group_num;
    private TextView chatTalkText;
    private ChatDeletePopupWindow deletePopupWindow;
    /**
     * Receives 0 or 1 from the size listener below; every message scrolls to the newest row, and 1
     * also closes the attachment menu.
     */
    private InputHandler inputHandler = new InputHandler();
    //是否显示键盘
    private boolean isShowSoftInput = false;
    //是否显示顶部的操作内容
    private boolean isChatDeletePopupWindow = false;
    /**
     * Request codes for startActivityForResult; onActivityResult matches on them (CHAT_INFO_MENU
     * as the literal 1), so all values must stay distinct.
     */
    private final int CHAT_INFO_MENU = 1;
    private final int UPLOAD_PICTURE = 2;
    private final int TAKE_PICTURE = 3;
    private final int TAKE_CONFIRM = 4;
    private final int PASTE_IMAGE = 5;
    private final int PASTE_VIDEO = 10;
    private final int PASTE_AUDIO = 6;
    private final int REPLY = 7;
    private final int UPLOAD_FILE = 8;
    private final int TAKE_VIDEO = 9;
    /**
     * Emoji per page for the sets laid out by initChatEmoData and initChatEmoDatas; n_facePageSize
     * is the page size used by initChatEmoData2.
     */
    private static final int facePageSize = 25;
    private static final int n_facePageSize = 8;
    private FrameLayout mFaceView;
    private ViewPager faceViewPager;
    private ChatRelativeLayout chatRelativeLayout;
    /**
     * Static, so shared by every instance of this screen; handler runs the delayed microphone
     * animation and timeHandler runs talkRunnable, whose callbacks sendVoice and onDestroy remove.
     */
    private static final Handler handler = new Handler();
    private static final Handler timeHandler = new Handler();
    /**
     * Values of chatModel, telling whether the bottom bar shows the text box or the hold-to-talk
     * strip. They are separate from chattype, even though chattype starts at CHAT_TEXT (0), the
     * one-to-one value, until onCreate reads the intent.
     */
    private final int CHAT_TEXT = 0;
    private final int CHAT_VOICE = 1;
    private int chattype = CHAT_TEXT;
    private String msgContent = "";
    private ProgressBar contentLoadBar;
    /**
     * subject is static and overwritten from the intent on each onCreate. isToOther is a one-shot
     * flag: sendReply sets it, and the text watcher in reply() and onChatViewItemClick clear it
     * and skip their normal action when they find it true.
     */
    public static String subject = "";
    public static boolean isToOther = false;
    private IMChatController controller;
    private ChatContentAdapter chatListAdapter;
    private List<ChatContentModel> chatListData;
    private PullToRefreshListView chatListView;
    private ChatRelativeLayout chatBottomLayout;
    private TextView im_chat_dimission;
    private TextView title_textView;
    private Button sendButton;
    private ImageView faceButton;
    private ImageView chatTypeButton;
    private TextView newMessaeHide;
    private String chatid;
    private int unReadCount = 0;
    private LinearLayout chatTalkLayout;
    private LinearLayout ll_bottom_clear_send_layout;
    private TextView tv_bottom_clear;
    private TextView tv_bottom_send;
    /**
     * CHAT_TEXT or CHAT_VOICE; showFaceWindow, the menu button, the close button and the yhby
     * banner's touch all force it back to CHAT_TEXT.
     */
    private int chatModel = 0;
    private ChatInputEditText messageEdit;
    private PopupWindow mFacePopup;
    private ArrayList<View> mPageViews;
    private ImageView mImageView;
    private ImageView[] mImageViews;
    private ViewGroup indicatorViewGroup;
    private ImageView mImageViewexpression1;
    private ImageView mImageViewexpression2;
    private ImageView mImageViewexpression3;
    private ImageView mImageViewexpression4;
    /**
     * State of one hold-to-talk recording: cancelRecord is set by sliding the finger above the
     * strip, and the two times bracket the press so ACTION_UP can work out whole seconds.
     */
    private boolean cancelRecord = false;
    private long startRecordtime = 0;
    private long endRecordtime = 0;
    private ImageView topCallButton;
    private File audioFile;
    private TextView timerText;
    private View talkWinView;
    private PopupWindow talkWinPopup;
    private VoiceRecorder voiceRecorder;
    /**
     * Makes sure each recording is sent or discarded only once: startTalkTiming clears it, while
     * sendVoice and onDestroy set it, and ACTION_MOVE and ACTION_CANCEL ignore the gesture once it
     * is set.
     */
    private boolean isSentVoice = false;
    private AnimationDrawable animationDrawable;
    private ImageView iv_voice_input;
    private GridView menu_grid_view;
    private Vibrator vibrator;
    private boolean isShowFace = false;
    private MenuHandler menuHandler;
    private boolean haveText = false;
    /**
     * Labels of the attachment grid; onItemClick reads the entry at the clicked index, and its
     * branches give each index a fixed meaning.
     */
    private String[] buttom_menus_array = null;
    private FrameLayout bottom_menu_layout;
    private RelativeLayout bottom_voice_input_layout;
    private boolean isShowBottomMenu = false;
    private SharedPreferences mPrefs;
    private ImageView bottom_menu_option;
    private Guide guide;
    /**
     * Per-chat directories filled in by initChat; recordings, forwards and pasted audio are placed
     * or copied into them.
     */
    private String imageSavePath = "";
    private String voiceSavePath = "";
    /**
     * Mode flags attached to every send. Grid position 7 sets msgType to 1 and clears receipt;
     * position 4 sets receipt to 1 and clears msgType, so after either entry at most one of them
     * is 1. Both go back to 0 after a send made while yhbyView is shown.
     */
    private int msgType = 0;
    private int receipt = 0;
    private TextView yhbyView;
    private View voiceView;
    private FrameLayout bottomVoiceView;
    private ImageButton closeBtn;
    private ToggleButton voiceBtn;
    /**
     * Runs LongVoiceRunnable, which updates the long-recording seconds label once a second.
     */
    private Handler longVoiceTimeHandler = new Handler();
    private ImageView playingView;
    private TextView voiceTimeView;
    private boolean isRecording = false;
    private ChatRecordLongVoice recordLongVoice;
    /**
     * Forwarded content from the launching intent; sendForwardMessage consumes contentType,
     * batch_files or the single-file fields value, fileSize, name and url.
     */
    private int contentType = 0;
    private ArrayList<HashMap<String, Object>> batch_files = null;
    /**
     * Read by back(): with a restored draft and fewer than two sends, back closes the panels and
     * still finishes in the same call, rather than stopping after closing them.
     */
    private boolean hasDraft = false;
    private int sendTimes = 0;
    private String value;
    private int fileSize;
    private String url;
    private String name;
    /**
     * Set when the chat id matches a robot. The greeting row is then local, and RefreshViewHandler
     * skips its "load finished" toast while that greeting is the only row.
     */
    private boolean isRobot = false;
    private PopupWindow voicePopup;
    private AlbumContentObserver albumDownListener;
    /**
     * Starts at 1, and onLongClick raises it on each revoke, so sendForwardMessage forwards the
     * intent's content only while nothing has been revoked on this screen.
     */
    private int revokNum = 1;//转发和撤回功能共用
    /**
     * Count of messages that arrived while this screen was open; RefreshViewHandler raises it,
     * seetingNewMessageHide shows the unread banner from it, and a tap on the banner resets it to
     * 0.
     */
    private int newMessageNum = 0;
    private TextView cententtext;
    /**
     * True from onCreate until seetingNewMessageHide first takes its else branch, so the unread
     * banner can show on entry even when the newest row is visible.
     */
    private boolean isFirstComeIn = false;
    private long timer = 0L;
    private ArrayList<EmoModel> chatemos = new ArrayList<EmoModel>();

    /**
     * -1 until a save or preview request records the row it acted on; yunCodeBroadCast and
     * notifyCloudSaveSuccess later index chatListData with it, so it must point at a row by then.
     */
    private int positionCash = -1;//存储到云中记录position

    /**
     * Maps a list-view row to data with position - 1, so row 1 opens chatListData[0]. Only image
     * rows (content type 1) with a local attachment open the image viewer, passing the row's
     * database id.
     */
    private OnItemClickListener onChatViewItemClick = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A click that arrives while the mention flag is set is swallowed once instead of
            // opening anything.
            if (isToOther) {
                isToOther = false;
            } else {
                int index = position - 1;
                ChatContentModel model = chatListData.get(index);
                if (model.getContenttype() == 1 && !TextUtils.isEmpty(model.getAttachment())) {
                    Intent intent = new Intent(ChatActivity.this, ImageViewActivity.class);
                    intent.putExtra(ImageViewActivity.IMAGE_SOURCE_TYPE, ImageViewActivity.IMAGE_SOURCE_FILE);
                    intent.putExtra(ImageViewActivity.IMAGE_SOURCE_SOURCE, model.getAttachment());
                    intent.putExtra(ImageViewActivity.IMAGE_SOURCE_ID, model.getId());
                    startActivity(intent);
                }
            }
        }
    };

    /**
     * Shared by chatRelativeLayout and chatBottomLayout, so height keeps the last old height from
     * either one. A shrink (h < oldh) is taken as the keyboard opening. The first callback, with
     * oldh 0, only updates isShowSoftInput. Later callbacks send 0 when oldh differs from the
     * stored height, and also send 1 when oldh is greater. Example: stored 900 and oldh 1200 sends
     * 0 and 1, then stores 1200.
     */
    private ChatRelativeLayout.OnSizeChangedListener chatBottomLayoutOnSizeChanged = new ChatRelativeLayout.OnSizeChangedListener() {
        private int height = 0;

        @Override
        public void onSizeChanged(int w, int h, int oldw, int oldh) {
            Log.i(TAG, "h=" + h + "-----oldh=" + oldh);
            if (h < oldh) {
                isShowSoftInput = true;
            } else {
                isShowSoftInput = false;
            }
            if (oldh != 0) {
                if (oldh != height) {
                    inputHandler.sendEmptyMessage(0);
                }
                if (oldh > height) {
                    inputHandler.sendEmptyMessage(1);
                }
                height = oldh;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_chat);
        title_textView = (TextView) findViewById(R.id.top_title_tv);
        isFirstComeIn = true;
        // A userid of 0 closes the screen; finish() does not return from onCreate, so the setup
        // below still runs.
        if (userid == 0) {
            finish();
        }
        // Created before initChatView because the list adapter is constructed with it;
        // itemsOnClick handles its delete and forward buttons.
        deletePopupWindow = new ChatDeletePopupWindow(ChatActivity.this, itemsOnClick);
        // Preference file named by the packagename string; the same file holds "ischat", "chatid"
        // and the "token" read for web and cloud calls.
        mPrefs = getSharedPreferences(ECloudApp.i().getResources().getString(R.string.packagename), Context.MODE_PRIVATE);
        Intent intent = getIntent();
        chatid = intent.getStringExtra("chatid");
        chattype = intent.getIntExtra("chattype", 0);
        contentType = intent.getIntExtra("contentType", 0);
        subject = intent.getStringExtra("subject");
        lightappcontent = intent.getStringExtra("lightappcontent");
        // A batch forward carries a list of file maps. Otherwise the single-forward extras are
        // read, and any of them may be absent, giving null or 0.
        if (getIntent().hasExtra("batch_forward")) {
            batch_files = (ArrayList<HashMap<String, Object>>) getIntent().getSerializableExtra("batch_forward");
        } else {
            value = intent.getStringExtra("value");
            fileSize = intent.getIntExtra("filesize", 0);
            name = intent.getStringExtra("name");
            url = intent.getStringExtra("url");
        }
        // Order matters: initChatView creates chatListData, chatListAdapter and messageEdit,
        // initFaceView inserts into messageEdit, and the yhby banner's touch handler uses views
        // that initVoiceBottomView finds.
        initHeader();
        initChatView();
        initVoiceBottomView();
        initFaceView();
        initVoiceView();

        // The controller receives this activity twice, as context and as the ChatScreen it reports
        // back to.
        controller = new IMChatController(this, this);
        // The handler holds the same list and adapter instances, so the rows it changes are the
        // ones the list view draws.
        refreshViewHandler = new RefreshViewHandler();
        refreshViewHandler.setAdapter(chatListAdapter);
        refreshViewHandler.setListData(chatListData);
        refreshViewHandler.setProgressBar(contentLoadBar);
        refreshViewHandler.setListView(chatListView);
        refreshViewHandler.setController(controller);
        refreshViewHandler.setBottomBar(chatBottomLayout);

        // Must follow the handler setup, since initChat passes the unread count to
        // refreshViewHandler; it also sets voiceSavePath, which the long-voice recorder below is
        // created with.
        initChat();
        menuHandler = new MenuHandler();
        // A multi-message forward is kept in forwardList for sendMsgsForward; while it is
        // non-null, sendForwardMessage does nothing.
        if (getIntent().hasExtra("msgs_batch_forward")) {
            forwardList = (List<ChatContentModel>) getIntent().getSerializableExtra("msgs_batch_forward");
        }

        // Connection-state and cloud-operation broadcasts; both receivers are unregistered in
        // onDestroy.
        IntentFilter intentfilter = new IntentFilter("com.wanda.ecloud.im.online");
        intentfilter.addAction("com.wanda.ecloud.im.disconnect");
        intentfilter.addAction("com.wanda.ecloud.im.connect");
        registerReceiver(userStatusBroadCast, intentfilter);
        registerReceiver(yunCodeBroadCast, new IntentFilter("com.wanda.ecloud.im.yuncode"));
        recordLongVoice = new ChatRecordLongVoice(voiceSavePath, ChatActivity.this);
        // Album changes reach albumUpdateHandler, and revoke changes reach UnReadMsgHandler, which
        // reloads the whole conversation; onDestroy unregisters both observers.
        albumDownListener = new AlbumContentObserver(albumUpdateHandler);
        getContentResolver().registerContentObserver(Contact.Contacts.CONTENT_URI_ALBUM, true, albumDownListener);

        wxChatListener = new WxChatListener(UnReadMsgHandler);
        getContentResolver().registerContentObserver(Contact.Contacts.CONTENT_URI_REVOKE_ALBUM, true, wxChatListener);
        // Type 100 marks a deleted chat, so input is hidden and disabled; RefreshViewHandler can
        // restore it if the user shows up among the members again.
        if (chattype == 100) {
            disableForDeleted();
            Toast.makeText(ECloudApp.i(), ECloudApp.i().getResources().getString(R.string.chat_deleted), Toast.LENGTH_SHORT).show();
        }
        // For a one-to-one chat whose id matches a robot, a greeting row is appended to
        // chatListData here only; it is not passed to the controller.
        if (chattype == 0) {
            for (RobotUser robot : ECloudApp.i().robotList) {
                if (chatid.equals(robot.getUserId() + "")) {
                    ChatContentModel model = new ChatContentModel();
                    // Estimated server time in ms: the stored server time in seconds times 1000,
                    // plus the SystemClock time elapsed beyond app.getElapsedRealtime(). Example:
                    // 1,700 s and 2,500 ms give 1,702,500 ms, saved as chattime 1702.
                    long chatTime = app.getServerCurrentTime() * 1000L + (SystemClock.elapsedRealtime() - app.getElapsedRealtime());
                    model.setChatid(chatid);
                    model.setSelfid(userid);
                    model.setContenttype(0);
                    model.setReadflag(1);
                    model.setChattime((int) (chatTime / 1000L));
                    model.setChatdate("");
                    model.setUserid(robot.getUserId());
                    model.setFromToFlag(1);
                    model.setContent(robot.getGreetingStr());
                    model.setMsgType(0);
                    chatListData.add(model);
                    isRobot = true;
                    break;
                }
            }
        }

        // An unread count from the caller shows the unread banner on entry and is then set back to
        // 0, so new arrivals are counted from zero.
        if (intent.hasExtra("chatunread")) {
            newMessageNum = (intent.getIntExtra("chatunread", 0));
            if (newMessageNum > 0) {
                Log.e("pjz", "新消息数目:what == 0  " + newMessageNum);
                seetingNewMessageHide("" + newMessageNum, chatListView, chatListData);
                newMessageNum = 0;
            }
        }
    }

    /**
     * chattype is always replaced, but the controller and list are rebuilt only when the chat id
     * changes. The new intent must carry a chat id, since equals is called on it.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        chattype = intent.getIntExtra("chattype", 0);
        String mChatid = intent.getStringExtra("chatid");
        if (!mChatid.equals(chatid)) {
            controller.destroy();
            chatid = mChatid;
            chatListAdapter.initChattype(chattype);
            initChat();
        }
    }

    /**
     * The top-call control is refreshed and event-bus delivery is on only while the screen is
     * started; onStop unregisters.
     */
    @Override
    protected void onStart() {
        super.onStart();
        controller.initTopCall(); //初始化拨打电话的控件
        EventBusUtils.register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBusUtils.unregister(this);
    }

    /**
     * The event's position indexes chatListData directly, with no header offset. The row is marked
     * as no longer a thumbnail without notifying the adapter, so the change shows on the next
     * redraw.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventRefreshChatImageStatus event) {
        int position = event.getPosition();
        chatListData.get(position).setIsthumbnail(0);
    }

    /**
     * Marks this chat as the open one, removes the "ischat" flag set in onSaveInstanceState and
     * clears the controller's new-message count. The background is reapplied on every resume from
     * ChatSettingActivity's current choice, with chat_bg_default when none is set.
     */
    @Override
    protected void onResume() {
        super.onResume();
        app.setChatid(chatid);
        mPrefs.edit().remove("ischat").commit();
        controller.clearNewMessageCount();
        chatListAdapter.notifyDataSetChanged();
        Drawable tempDrawable = ChatSettingActivity.getChatBackground();
        if (tempDrawable == null) {
            tempDrawable = ECloudApp.i().getResources().getDrawable(
                    R.drawable.chat_bg_default);
        }
        chatRelativeLayout.setBackgroundDrawable(tempDrawable);
    }

    /**
     * The unsent text is kept in app.contentMap under chatid; initChat restores it as a draft.
     */
    @Override
    protected void onPause() {
        super.onPause();
        app.setChatid("");
        app.contentMap.put(chatid, messageEdit.getText().toString());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPrefs.edit().remove("ischat").commit();
        mPrefs.edit().remove("chatid").commit();
        ECloudApp.i().setChatid("");
        controller.destroy();
        chatListAdapter.onDestroy();
        unregisterReceiver(userStatusBroadCast);
        unregisterReceiver(yunCodeBroadCast);
        recordLongVoice.close();
        recordLongVoice.destory();
        longVoiceTimeHandler.removeCallbacks(LongVoiceRunnable);
        timeHandler.removeCallbacks(talkRunnable);
        // A hold-to-talk recording that is still open is stopped and its file deleted; isSentVoice
        // is set first, so sendVoice will not act on it afterwards.
        if (voiceRecorder != null && !isSentVoice) {
            isSentVoice = true;
            voiceRecorder.measureStop();
            audioFile.delete();
        }
        getContentResolver().unregisterContentObserver(albumDownListener);
        getContentResolver().unregisterContentObserver(wxChatListener);
    }

    /**
     * Chooses the title-bar right icon by chattype: contact for 0, the disabled group icon for
     * 100, the group icon otherwise. chatid must parse as a number, or Long.valueOf throws.
     */
    private void initHeaderView() {
        if (chattype == 0) {
            setTitleRightButtonSrc(R.drawable.title_btn_contact);
        } else {
            if (chattype == 100) {
                setTitleRightButtonSrc(R.drawable.title_btn_groupcontact_disable);
            } else {
                setTitleRightButtonSrc(R.drawable.title_btn_groupcontact);
            }
        }
        /**
         * 判断显示通讯录的合法性
         * 1、是否是系统人员
         * 2、是否是生日群
         */
        if (!CheckUser.isUser(Long.valueOf(chatid)) || CheckUser.isBirthdayUser(Long.valueOf(chatid))) {
            hiddenFunctionButton();
        }
    }

    private void initChatView() {
        // Ids that are not system users get the arrays_menu_chat2 labels; onItemClick reads either
        // array by the same positions.
        if (!CheckUser.isUser(Long.valueOf(chatid))) {
            buttom_menus_array = getResources().getStringArray(R.array.arrays_menu_chat2);
        } else {
            buttom_menus_array = getResources().getStringArray(R.array.arrays_menu_chat);
        }
        contentLoadBar = (ProgressBar) findViewById(R.id.chat_content_load_bar);
        chatRelativeLayout = (ChatRelativeLayout) findViewById(R.id.chatRelativeLayout);
        chatBottomLayout = (ChatRelativeLayout) findViewById(R.id.im_chat_bottom_layout);
        chatRelativeLayout.setOnSizeChangedListener(chatBottomLayoutOnSizeChanged);
        chatBottomLayout.setOnSizeChangedListener(chatBottomLayoutOnSizeChanged);

        im_chat_dimission = (TextView) findViewById(R.id.im_chat_dimission);
        top_title_group_num = (TextView) findViewById(R.id.top_title_group_num);
        // The visibility checks below run in order and the last match wins; the file-assistant
        // check comes last, so it shows the input bar even if an earlier rule hid it.
        if (chattype == 0) {//单聊为0
            if (ChatDAO.getInstance().getQuitPerson(Integer.valueOf(chatid))) {
                chatBottomLayout.setVisibility(View.GONE);
                im_chat_dimission.setVisibility(View.VISIBLE);
            } else {
                chatBottomLayout.setVisibility(View.VISIBLE);
                im_chat_dimission.setVisibility(View.GONE);
            }
        }
        if (!CheckUser.isUser(Long.valueOf(chatid)) || CheckUser.isBirthdayUser(Long.valueOf(chatid))) {
            chatBottomLayout.setVisibility(View.GONE);
        }
        //这些chatid不显示输入框
        if (Long.valueOf(chatid) == 97554 || Long.valueOf(chatid) == 528038 || Long.valueOf(chatid) == 97140) {
            chatBottomLayout.setVisibility(View.GONE);
        }
        //文件传输助手
        if (CheckUser.isFileAssistantUser(Long.valueOf(chatid))) {
            chatBottomLayout.setVisibility(View.VISIBLE);
        }
        newMessaeHide = (TextView) findViewById(R.id.new_message_hide);
        chatTypeButton = (ImageView) findViewById(R.id.iv_chat_type);
        faceButton = (ImageView) findViewById(R.id.iv_chat_face);
        sendButton = (Button) findViewById(R.id.send_button);
        sendButton.setOnClickListener(this);
        // Stays disabled until the controller calls setSendButtonEnable.
        sendButton.setEnabled(false);
        topCallButton = (ImageView) findViewById(R.id.top_call_button);
        topCallButton.setOnClickListener(this);
        messageEdit = (ChatInputEditText) findViewById(R.id.et_message);
        messageEdit.setPasteImageSend(this);
        messageEdit.setOnTouchListener(this);
        // The text watcher is installed before initChat restores a draft, so a restored draft
        // already shows the send button.
        reply();
        chatTalkLayout = (LinearLayout) findViewById(R.id.chat_talk_layout);
        chatTalkText = (TextView) findViewById(R.id.chat_talk_layout_text);

        chatTypeButton.setOnClickListener(this);
        faceButton.setOnClickListener(this);
        chatTalkLayout.setOnTouchListener(this);

        bottom_menu_option = (ImageView) findViewById(R.id.iv_bottom_menu_option);
        bottom_menu_layout = (FrameLayout) findViewById(R.id.bottom_menu_layout);
        bottom_voice_input_layout = (RelativeLayout) findViewById(R.id.bottom_voice_input_layout);
        iv_voice_input = (ImageView) findViewById(R.id.iv_voice_input);
        ll_bottom_clear_send_layout = (LinearLayout) findViewById(R.id.ll_bottom_clear_send_layout);
        tv_bottom_clear = (TextView) findViewById(R.id.tv_bottom_clear);
        tv_bottom_send = (TextView) findViewById(R.id.tv_bottom_send);
        menu_grid_view = (GridView) findViewById(R.id.menu_grid_view);
        cententtext = (TextView) findViewById(R.id.cententtext);

        bottom_menu_option.setOnClickListener(this);
        iv_voice_input.setOnClickListener(this);
        tv_bottom_clear.setOnClickListener(this);
        tv_bottom_send.setOnClickListener(this);
        bottom_voice_input_layout.setOnClickListener(this);
        // Copies the label array into a list for the grid adapter, so grid positions equal array
        // indexes.
        ArrayList<String> buttomMenus = new ArrayList<String>();
        for (int i = 0; i < buttom_menus_array.length; i++) {
            buttomMenus.add(buttom_menus_array[i]);
        }
        ChatMenuAdapter chatMenuAdapter = new ChatMenuAdapter(this, buttomMenus);
        menu_grid_view.setAdapter(chatMenuAdapter);
        menu_grid_view.setOnItemClickListener(this);
        menu_grid_view.setOnItemLongClickListener(this);
        // Created once: the adapter gets this instance here and RefreshViewHandler gets it in
        // onCreate, so the list is cleared and refilled but never reassigned.
        chatListData = new ArrayList<ChatContentModel>();
        chatListView = (PullToRefreshListView) findViewById(R.id.listview);//listview是聊天窗口listview
        chatListAdapter = new ChatContentAdapter(ChatActivity.this, this, chatListData, chatListView,
                deletePopupWindow);
        chatListAdapter.setRedPackageItemClickListener(this);
        chatListAdapter.initChattype(chattype);
        chatListView.setListViewAdapter(chatListAdapter);
        chatListView.setHeadUpdatedText(getResources().getString(R.string.load_latest_messages));
        chatListView.setonRefreshListener(this);
        chatListView.setScrollingCacheEnabled(false);
        chatListView.setAnimationCacheEnabled(false);

        Drawable tempDrawable = ChatSettingActivity.getChatBackground();
        if (tempDrawable == null) {
            tempDrawable = ECloudApp.i().getResources().getDrawable(
                    R.drawable.chat_bg_default);
        }
        chatRelativeLayout.setBackgroundDrawable(tempDrawable);
        yhbyView = (TextView) findViewById(R.id.yhby_view);
        yhbyView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Releasing a touch on the banner ends any long recording, resets its tick counter
                // to 1, clears both mode flags, tells the controller and brings back the text
                // input bar; returning true consumes the touch.
                final int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        chatListView.setFocusable(false);
                        break;
                    case MotionEvent.ACTION_UP:
                        chatListView.setFocusable(true);
                        isRecording = false;
                        recordLongVoice.stopRecodeVoice();
                        voiceBtn.setChecked(false);
                        stopRecordVoiceAnimation();
                        recordLongVoice.destory();
                        longVoiceTimes = 1;
                        longVoiceTimeHandler.removeCallbacks(LongVoiceRunnable);
                        voiceTimeView.setText("0''");
                        msgType = 0;
                        receipt = 0;
                        controller.updateChatMsgTypeStatus(msgType);
                        controller.initYhbyChangeBg(msgType);
                        bottomVoiceView.setVisibility(View.GONE);
                        chatBottomLayout.setVisibility(View.VISIBLE);
                        chatModel = CHAT_TEXT;
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Installs a watcher that swaps the send button and the menu button depending on whether the
     * trimmed text is non-empty, warns at 5000 trimmed characters, and in chat types 1 and 2 opens
     * the mention picker when "@" is typed.
     */
    private void reply() {
        messageEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence cs, int start, int before,
                                      int count) {

                if (cs.toString().trim().length() > 0) {
                    sendButton.setVisibility(View.VISIBLE);
                    bottom_menu_option.setVisibility(View.GONE);
                    haveText = true;
                    if (cs.toString().trim().length() >= 5000) {
                        Toast.makeText(ECloudApp.i(), ECloudApp.i().getResources().getString(R.string.max_input), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    haveText = false;
                    sendButton.setVisibility(View.GONE);
                    bottom_menu_option.setVisibility(View.VISIBLE);
                }

                // An insertion of at most two characters that starts with "@" opens
                // ChatReplyActivity when the text is a single character, or when the
                // second-to-last character is Chinese or a space. Example: "hi @" has " " there
                // and opens the picker; "abc@" has "c" and does not. The chosen name returns as
                // REPLY.
                if (count <= 2) {
                    if (chattype == 1 || chattype == 2) {
                        // A mention appended by sendReply sets isToOther, so that one change is
                        // not treated as typing.
                        if (isToOther) {
                            isToOther = false;
                        } else {
                            String c = cs.toString();
                            if (c.length() > 1) {
                                String s = c.substring(c.length() - 2, c.length() - 1);
                                if ((ConstantModel.isChinese(s) || s.equals(" ")) && c.startsWith("@", start)) {
                                    Intent intent = new Intent(ChatActivity.this, ChatReplyActivity.class);
                                    intent.putExtra("chattype", chattype);
                                    intent.putExtra("chatid", chatid);
                                    startActivityForResult(intent, REPLY);//REPLY为回复参数 7
                                }
                            } else if (c.startsWith("@", start)) {
                                Intent intent = new Intent(ChatActivity.this, ChatReplyActivity.class);
                                intent.putExtra("chattype", chattype);
                                intent.putExtra("chatid", chatid);
                                startActivityForResult(intent, REPLY);//REPLY为回复参数 7
                            }
                        }
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    /**
     * Pages the common emoji set 25 per page, rounding up. Example: 60 faces give n = 2 and m =
     * 10, so there are three pages of 25, 25 and 10, and the last page runs to emos_f.size(). An
     * empty array gives no pages. Each page is a subList view of emos_f.
     */
    private void initChatEmoData() {
        chatemos.clear();
        List<Integer> f;
        ArrayList<Integer> emos_f = new ArrayList<Integer>();
        for (int i = 0; i < ConstantModel.common_face_array.length; i++) {
            emos_f.add(ConstantModel.common_face_array[i]);
        }
        // 总共需要显示几页
        int n = emos_f.size() / facePageSize;
        int m = emos_f.size() % facePageSize;
        if (m > 0) {
            n += 1;
        }
        for (int j = 0; j < n; j++) {
            if (j + 1 == n) {
                f = emos_f.subList(j * facePageSize, emos_f.size());
            } else {
                f = emos_f.subList(j * facePageSize, (j + 1) * facePageSize);
            }
            EmoModel emoModel = new EmoModel();
            emoModel.setEmos(f);
            emoModel.setEmoType(0);
            chatemos.add(emoModel);
        }
    }

    /**
     * Same paging as initChatEmoData for any 25-per-page set, then rebuilds the pager pages, the
     * indicator dots and the pager adapter, so the new set starts on page 0.
     */
    private void initChatEmoDatas(int[] arrayList) {
        chatemos.clear();
        List<Integer> f;
        ArrayList<Integer> emos_f = new ArrayList<Integer>();
        for (int i = 0; i < arrayList.length; i++) {
            emos_f.add(arrayList[i]);
        }
        int n = emos_f.size() / facePageSize;
        int m = emos_f.size() % facePageSize;
        if (m > 0) {
            n += 1;
        }
        for (int j = 0; j < n; j++) {
            if (j + 1 == n) {
                f = emos_f.subList(j * facePageSize, emos_f.size());
            } else {
                f = emos_f.subList(j * facePageSize, (j + 1) * facePageSize);
            }
            EmoModel emoModel = new EmoModel();
            emoModel.setEmos(f);
            emoModel.setEmoType(0);
            chatemos.add(emoModel);
        }
        mPageViews = new ArrayList<View>();
        for (int i = 0; i < chatemos.size(); i++) {
            EmoModel model = chatemos.get(i);
            // Type 0 pages use the im_chat_face_c grid and type 1 pages the im_chat_face_n grid;
            // both insert through faceGridOnclickListener.
            if (model.getEmoType() == 0) {
                View item0 = LayoutInflater.from(getApplicationContext()).inflate(R.layout.im_chat_face_c, null);
                mPageViews.add(item0);
                GridView faceView = (GridView) item0.findViewById(R.id.face_grid_view);
                FaceImageAdapter faceImageAdapter = new FaceImageAdapter(getApplicationContext(), model.getEmos());
                faceView.setAdapter(faceImageAdapter);
                faceView.setOnItemClickListener(faceGridOnclickListener);
            } else {
                View item1 = LayoutInflater.from(getApplicationContext()).inflate(R.layout.im_chat_face_n, null);
                mPageViews.add(item1);
                GridView n_face_grid_view = (GridView) item1.findViewById(R.id.nface_grid_view);
                FaceImageAdapter faceImageAdapter = new FaceImageAdapter(getApplicationContext(), model.getEmos());
                n_face_grid_view.setAdapter(faceImageAdapter);
                n_face_grid_view.setOnItemClickListener(faceGridOnclickListener);
            }
        }
        mImageViews = new ImageView[mPageViews.size()];

        // The old dots are removed first, so there is one dot for each current page.
        indicatorViewGroup.removeAllViews();
        for (int i = 0; i < mImageViews.length; i++) {
            mImageView = new ImageView(getApplicationContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = 5;
            params.rightMargin = 5;
            params.topMargin = 5;
            mImageView.setLayoutParams(params);
            // The first dot starts highlighted because the new adapter opens on page 0;
            // onPageSelected moves the highlight after that.
            if (i == 0) {
                mImageView.setBackgroundResource(R.drawable.page_indicator_focused);
            } else {
                mImageView.setBackgroundResource(R.drawable.page_indicator);
            }
            mImageViews[i] = mImageView;
            indicatorViewGroup.addView(mImageViews[i]);
        }
        FacePagerAdapter pagerAdapter = new FacePagerAdapter(mPageViews);
        faceViewPager.setAdapter(pagerAdapter);
        faceViewPager.setOnPageChangeListener(this);
    }

    /**
     * Like initChatEmoDatas, but with n_facePageSize (8) per page and emoType 1, so the pages use
     * the other grid layout. Example: 20 faces give pages of 8, 8 and 4.
     */
    private void initChatEmoData2(int[] arraylist) {
        chatemos.clear();
        List<Integer> f1;
        ArrayList<Integer> emos_n = new ArrayList<Integer>();
        for (int i = 0; i < arraylist.length; i++) {
            emos_n.add(arraylist[i]);
        }
        int n1 = emos_n.size() / n_facePageSize;
        int m1 = emos_n.size() % n_facePageSize;
        if (m1 > 0) {
            n1 += 1;
        }
        for (int j = 0; j < n1; j++) {
            if (j + 1 == n1) {
                f1 = emos_n.subList(j * n_facePageSize, emos_n.size());
            } else {
                f1 = emos_n.subList(j * n_facePageSize, (j + 1) * n_facePageSize);
            }
            EmoModel emoModel = new EmoModel();
            emoModel.setEmos(f1);
            emoModel.setEmoType(1);
            chatemos.add(emoModel);
        }
        mPageViews = new ArrayList<View>();
        for (int i = 0; i < chatemos.size(); i++) {
            EmoModel model = chatemos.get(i);
            if (model.getEmoType() == 0) {
                View item0 = LayoutInflater.from(getApplicationContext()).inflate(R.layout.im_chat_face_c, null);
                mPageViews.add(item0);
                GridView faceView = (GridView) item0.findViewById(R.id.face_grid_view);
                FaceImageAdapter faceImageAdapter = new FaceImageAdapter(getApplicationContext(), model.getEmos());
                faceView.setAdapter(faceImageAdapter);
                faceView.setOnItemClickListener(faceGridOnclickListener);
            } else {
                View item1 = LayoutInflater.from(getApplicationContext()).inflate(R.layout.im_chat_face_n, null);
                mPageViews.add(item1);
                GridView n_face_grid_view = (GridView) item1.findViewById(R.id.nface_grid_view);
                FaceImageAdapter faceImageAdapter = new FaceImageAdapter(getApplicationContext(), model.getEmos());
                n_face_grid_view.setAdapter(faceImageAdapter);
                n_face_grid_view.setOnItemClickListener(faceGridOnclickListener);
            }
        }

        mImageViews = new ImageView[mPageViews.size()];

        indicatorViewGroup.removeAllViews();
        for (int i = 0; i < mImageViews.length; i++) {
            mImageView = new ImageView(getApplicationContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = 5;
            params.rightMargin = 5;
            params.topMargin = 5;
            mImageView.setLayoutParams(params);
            if (i == 0) {
                mImageView.setBackgroundResource(R.drawable.page_indicator_focused);
            } else {
                mImageView.setBackgroundResource(R.drawable.page_indicator);
            }
            mImageViews[i] = mImageView;
            indicatorViewGroup.addView(mImageViews[i]);
        }
        FacePagerAdapter pagerAdapter = new FacePagerAdapter(mPageViews);
        faceViewPager.setAdapter(pagerAdapter);
        faceViewPager.setOnPageChangeListener(this);
    }

    /**
     * Starts with the common set, then wires the four set tabs and the delete key. Tabs 1 and 4
     * lay out 25 faces per page and tabs 2 and 3 lay out 8 per page; each tab also highlights
     * itself through setColor.
     */
    private void initFaceView() {
        initChatEmoData();
        mFaceView = (FrameLayout) findViewById(R.id.face_view);
        faceViewPager = (ViewPager) findViewById(R.id.myviewpager);
        indicatorViewGroup = (ViewGroup) findViewById(R.id.mybottomviewgroup);
        mImageViewexpression1 = (ImageView) findViewById(R.id.mImageViewexpression1);
        mImageViewexpression2 = (ImageView) findViewById(R.id.mImageViewexpression2);
        mImageViewexpression3 = (ImageView) findViewById(R.id.mImageViewexpression3);
        mImageViewexpression4 = (ImageView) findViewById(R.id.mImageViewexpression4);
        ImageView deletImage = (ImageView) findViewById(R.id.deletImage);
        mPageViews = new ArrayList<View>();
        for (int i = 0; i < chatemos.size(); i++) {
            EmoModel model = chatemos.get(i);
            if (model.getEmoType() == 0) {
                View item0 = LayoutInflater.from(getApplicationContext()).inflate(R.layout.im_chat_face_c, null);
                mPageViews.add(item0);
                GridView faceView = (GridView) item0.findViewById(R.id.face_grid_view);
                FaceImageAdapter faceImageAdapter = new FaceImageAdapter(getApplicationContext(), model.getEmos());
                faceView.setAdapter(faceImageAdapter);
                faceView.setOnItemClickListener(faceGridOnclickListener);
            } else {
                View item1 = LayoutInflater.from(getApplicationContext()).inflate(R.layout.im_chat_face_n, null);
                mPageViews.add(item1);
                GridView n_face_grid_view = (GridView) item1.findViewById(R.id.nface_grid_view);
                FaceImageAdapter faceImageAdapter = new FaceImageAdapter(getApplicationContext(), model.getEmos());
                n_face_grid_view.setAdapter(faceImageAdapter);
                n_face_grid_view.setOnItemClickListener(faceGridOnclickListener);
            }
        }
        mImageViews = new ImageView[mPageViews.size()];
        indicatorViewGroup.removeAllViews();
        for (int i = 0; i < mImageViews.length; i++) {
            mImageView = new ImageView(getApplicationContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = 5;
            params.rightMargin = 5;
            params.topMargin = 5;

            mImageView.setLayoutParams(params);
            if (i == 0) {
                // Only this first build uses loendness_shape for the first dot; the rebuilds and
                // onPageSelected use page_indicator_focused.
                mImageView.setBackgroundResource(R.drawable.loendness_shape);
            } else {
                mImageView.setBackgroundResource(R.drawable.page_indicator);
            }
            mImageViews[i] = mImageView;
            indicatorViewGroup.addView(mImageViews[i]);
        }

        FacePagerAdapter pagerAdapter = new FacePagerAdapter(mPageViews);
        faceViewPager.setAdapter(pagerAdapter);
        faceViewPager.setOnPageChangeListener(this);
        mImageViewexpression1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setColor(1);
                initChatEmoDatas(ConstantModel.common_face_array);
            }
        });
        mImageViewexpression2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setColor(2);
                initChatEmoData2(ConstantModel.niu_face_array);
            }
        });
        mImageViewexpression3.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setColor(3);
                initChatEmoData2(ConstantModel.longtuarray);
            }
        });
        mImageViewexpression4.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setColor(4);
                initChatEmoDatas(ConstantModel.longxin_array);
            }
        });
        // 删除按钮事件.
        deletImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // If the text contains an emoji code "[/", everything from the last "[" to the end
                // is cut, wherever the cursor is, and the cursor moves to the end; e.g.
                // "ok[/smile]" becomes "ok". Otherwise deleteText removes the one character before
                // the cursor.
                if (!TextUtils.isEmpty(messageEdit.getText().toString())) {
                    String str = messageEdit.getText().toString();
                    boolean status = str.contains("[/");

                    if (status) {
                        String str1 = str.substring(0, str.lastIndexOf("["));
                        messageEdit.setText(str1);
                        messageEdit.setSelection(messageEdit.length());

                    } else {
                        deleteText(messageEdit);
                    }
                }
            }
        });
    }

    private int getEditTextCursorIndex(EditText mEditText) {
        return mEditText.getSelectionStart();
    }

    private void insertText(EditText mEditText, String mText) {
        mEditText.getText().insert(getEditTextCursorIndex(mEditText), mText);
    }

    /**
     * 删除光标前的一个字符
     */
    private void deleteText(EditText mEditText) {
        // Does nothing for empty text or a cursor at position 0, so the delete range never starts
        // below 0.
        if (!TextUtils.isEmpty(mEditText.getText().toString()) && getEditTextCursorIndex(mEditText) > 0) {
            mEditText.getText().delete(getEditTextCursorIndex(mEditText) - 1, getEditTextCursorIndex(mEditText));
        }
    }

    /**
     * Gives the selected tab (1 to 4) a light grey background and the other three white; any other
     * value changes nothing.
     */
    private void setColor(int i) {
        if (i == 1) {
            mImageViewexpression1.setBackgroundColor(Color.rgb(247, 247, 247));
            mImageViewexpression2.setBackgroundColor(Color.rgb(255, 255, 255));
            mImageViewexpression3.setBackgroundColor(Color.rgb(255, 255, 255));
            mImageViewexpression4.setBackgroundColor(Color.rgb(255, 255, 255));
        } else if (i == 2) {
            mImageViewexpression1.setBackgroundColor(Color.rgb(255, 255, 255));
            mImageViewexpression2.setBackgroundColor(Color.rgb(247, 247, 247));
            mImageViewexpression3.setBackgroundColor(Color.rgb(255, 255, 255));
            mImageViewexpression4.setBackgroundColor(Color.rgb(255, 255, 255));
        } else if (i == 3) {
            mImageViewexpression1.setBackgroundColor(Color.rgb(255, 255, 255));
            mImageViewexpression2.setBackgroundColor(Color.rgb(255, 255, 255));
            mImageViewexpression3.setBackgroundColor(Color.rgb(247, 247, 247));
            mImageViewexpression4.setBackgroundColor(Color.rgb(255, 255, 255));
        } else if (i == 4) {
            mImageViewexpression1.setBackgroundColor(Color.rgb(255, 255, 255));
            mImageViewexpression2.setBackgroundColor(Color.rgb(255, 255, 255));
            mImageViewexpression3.setBackgroundColor(Color.rgb(255, 255, 255));
            mImageViewexpression4.setBackgroundColor(Color.rgb(247, 247, 247));
        }
    }

    // 表情GridView点击事件，在光标处插入表情代码
    private final OnItemClickListener faceGridOnclickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Each grid item is an emoji drawable id; face_name_mapping turns it into a name,
            // which is inserted at the cursor as "[/name]", the form the delete key recognises.
            FaceImageAdapter baseAdapter = (FaceImageAdapter) parent.getAdapter();
            int imagesrcid = Integer.valueOf(baseAdapter.getItem(position).toString());
            String facename = ConstantModel.face_name_mapping.get(imagesrcid);
            int index = messageEdit.getSelectionStart();
            messageEdit.getText().insert(index, String.format("[/%s]", facename));
        }
    };

    /**
     * Creates the image and voice directories for this user and chat, restores any draft from
     * app.contentMap, then resets the list and reloads it through the controller.
     */
    private void initChat() {
        imageSavePath = String.format(FileHelper.ECLOUD_IMAGE, usercode, chatid);
        File file = new File(imageSavePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        voiceSavePath = String.format(FileHelper.ECLOUD_VOICE, usercode, chatid);
        File file1 = new File(voiceSavePath);
        if (!file1.exists()) {
            file1.mkdirs();
        }
        String content = ECloudApp.i().contentMap.get(chatid);
        if (!TextUtils.isEmpty(content)) {
            messageEdit.setText(content);
            messageEdit.setSelection(content.length());
            hasDraft = true;
        }
        initHeaderView();//初始化右上角按钮
        // The list is cleared before loading, so a chat switch from onNewIntent does not mix rows;
        // the unread count is handed to the handler before loadChatContent is called.
        chatListData.clear();
        controller.initialize(userid, chatid, chattype);
        controller.initChat();
        unReadCount = controller.getUnReadCount();
        refreshViewHandler.setNewCount(unReadCount);
        controller.loadChatContent(unReadCount);
    }

    /**
     * During a long recording, asks before finishing. Otherwise an open keyboard or emoji panel is
     * closed and back stops there, except that with a draft and fewer than two sends it closes
     * them and still finishes. In every case the app's status thread, when there is one, is
     * paused.
     */
    @Override
    protected void back() {
        if (isRecording) {
            showNoticeMsg("是否终止录音？", true);
        } else {
            if (hasDraft && sendTimes < 2) {
                dismissFaceWindow();
                hideSoftInput(messageEdit);
                isShowFace = false;
            } else if (isShowSoftInput) {
                dismissFaceWindow();
                hideSoftInput(messageEdit);
                isShowFace = false;
                return;
            } else if (isShowFace) {
                dismissFaceWindow();
                hideSoftInput(messageEdit);
                isShowFace = false;
                return;

            }
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (im != null) {
                im.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
            }
            finish();
        }

        if (app.GetStatusThread() != null)
            app.GetStatusThread().Pause();
    }

    @Override
    protected void titleCall() {
        super.titleCall();
        // Tapping the title jumps to the last row.
        chatListView.setSelection(chatListAdapter.getCount());
    }

    /**
     * The ChatScreen callbacks here only wrap their data in a Message for RefreshViewHandler, so
     * the work runs on the main thread. type becomes what unchanged, so it must not collide with 4
     * to 7, which the handler reads as status updates.
     */
    @Override
    public void refreshListView(int type, ArrayList<ChatContentModel> result) {
        Message message = refreshViewHandler.obtainMessage();
        message.what = type;
        message.obj = result;
        refreshViewHandler.sendMessage(message);
    }

    @Override
    public void messageSent(int id, int result) {
        Message message = refreshViewHandler.obtainMessage();
        message.what = 5;
        message.arg1 = id;
        message.arg2 = result;
        refreshViewHandler.sendMessage(message);
    }

    @Override
    public void onReadNotice(long msgid, String count) {
        Message message = refreshViewHandler.obtainMessage();
        message.what = 6;
        Bundle data = new Bundle();
        data.putLong("msgid", msgid);
        data.putString("count", count);
        message.setData(data);
        refreshViewHandler.sendMessage(message);
    }

    @Override
    public void onReadNoticeForSingle(long msgid) {
        Message message = refreshViewHandler.obtainMessage();
        message.what = 7;
        message.obj = msgid;
        refreshViewHandler.sendMessage(message);
    }

    /**
     * Applies list updates on the main thread, where onCreate created it. what 4 marks pending
     * sends failed, 5 applies a send result, 6 and 7 apply read notices, and any other value is a
     * batch of loaded rows. All setters must be called before the first message arrives.
     */
    public class RefreshViewHandler extends Handler {
        private ProgressBar loadingBar;
        private PullToRefreshListView listView;
        private ChatContentAdapter viewAdapter;
        private List<ChatContentModel> listdata;
        private int newcount;
        private IMChatController controller;
        private ChatRelativeLayout chatBottomLayout;

        public void setController(IMChatController controller) {
            this.controller = controller;

        }

        public void setBottomBar(ChatRelativeLayout bottom) {
            this.chatBottomLayout = bottom;
        }

        public void setListData(List<ChatContentModel> listData) {
            this.listdata = listData;
        }

        public void setProgressBar(ProgressBar contentLoadBar) {
            this.loadingBar = contentLoadBar;
        }

        public void setListView(PullToRefreshListView listView) {
            this.listView = listView;
        }

        public void setAdapter(ChatContentAdapter chatListAdapter) {
            this.viewAdapter = chatListAdapter;
        }

        public void setNewCount(int newcount) {
            this.newcount = newcount;
        }

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            Log.i(TAG, "type=" + what);
            // Rows with flag 1 become 2 in memory and in the database. index goes 0, 1, 2, and the
            // return happens on the third match, after that row is marked.
            if (what == 4) {
                int count = listdata.size();
                ChatContentModel model;
                int index = 0;
                for (int j = count - 1; j >= 0; j--) {//从后往前把发送中的消息标记为发送失败，最多三条
                    model = listdata.get(j);
                    if (model.getSendflag() == 1) {
                        model.setSendflag(2);
                        ChatDAO.getInstance().updateSendStatus(String.valueOf(model.getId()), 2);
                        int position = viewAdapter.getPosition(model);
                        viewAdapter.notifyItemDataChanged(position);
                        if (index > 1) {
                            return;
                        } else {
                            index++;
                        }
                    }
                }
            } else if (what == 5) {
                // Finds the row with the local id in arg1, newest first. Result 0 sets flag 0 and
                // 9 sets 9; any other value, 8 included, sets 2. Rows in msgType 1 or receipt mode
                // get their read tag reset and their read count fetched from the controller by
                // server msgid.
                int count = listdata.size();
                ChatContentModel model;
                int localmsgid = msg.arg1;
                int result = msg.arg2;
                for (int j = count - 1; j >= 0; j--) {
                    model = listdata.get(j);
                    if (model.getId() == localmsgid) {
                        if (result == 0) {
                            model.setSendflag(0);
                        } else if (result == 9) {
                            model.setSendflag(9);
                        } else if (result == 8) {
                            model.setSendflag(2);
                        } else {
                            model.setSendflag(2);
                        }
                        if (model.getMsgType() == 1 || model.getReceipt() == 1) {
                            model.setYhbyReadTag(0);
                            model.setYhbyCount(controller.getYhbyCount(String.valueOf(model.getMsgid())));
                        }
                        int position = viewAdapter.getPosition(model);
                        viewAdapter.notifyItemDataChanged(position);
                        break;
                    }
                }
            } else if (what == 6) {
                // Updates the read-count text on the row whose server msgid matches and sets its
                // flag to 0.
                int count = listdata.size();
                ChatContentModel model;
                Bundle data = msg.getData();
                long msgid = data.getLong("msgid");
                String yhbyCount = data.getString("count");
                for (int j = count - 1; j >= 0; j--) {
                    model = listdata.get(j);
                    if (model.getMsgid() == msgid) {
                        model.setYhbyCount(yhbyCount);
                        model.setSendflag(0);
                        int position = viewAdapter.getPosition(model);
                        viewAdapter.notifyItemDataChanged(position);
                        break;
                    }
                }
            } else if (what == 7) {
                // Marks one row read and loads its read time from YhbyDAO for that msgid and the
                // row's user.
                int count = listdata.size();
                ChatContentModel model;
                long msgid = (Long) msg.obj;
                for (int j = count - 1; j >= 0; j--) {
                    model = listdata.get(j);
                    if (model.getMsgid() == msgid) {
                        model.setYhbyReadTag(1);
                        model.setReadtime(YhbyDAO.getInstance().getYhbyReadTime(String.valueOf(msgid), model.getUserid()));
                        int position = viewAdapter.getPosition(model);
                        viewAdapter.notifyItemDataChanged(position);
                        break;
                    }
                }
            } else {
                List<ChatContentModel> result = (List<ChatContentModel>) msg.obj;
                for (int i = 0; i < result.size(); i++) {
                    ChatContentModel contentModel = result.get(i);
                    System.out.println("1111111=============>>>" + contentModel.getMsgType());
                    System.out.println("1111111==getContent()>>>" + contentModel.getContent());
                }
                Log.i(TAG, "result.size()=" + result.size());
                // what 1 (older history) is inserted at the front; every other load is appended.
                if (what == 1) {
                    listdata.addAll(0, result);
                } else {
                    listdata.addAll(result);
                }
                listView.onRefreshComplete();
                // The list view is hidden around notifyDataSetChanged and then shown again. When
                // nothing was loaded, the "load finished" toast appears only if the list has rows
                // other than a lone robot greeting.
                if (result.size() > 0) {
                    listView.setVisibility(View.GONE);
                    viewAdapter.notifyDataSetChanged();
                    listView.setVisibility(View.VISIBLE);
                    loadingBar.setVisibility(View.GONE);
                } else if (listdata.size() > 0 && !(isRobot && listdata.size() == 1)) {
                    Toast.makeText(ECloudApp.i(), ECloudApp.i().getResources().getString(R.string.message_load_finish), Toast.LENGTH_SHORT)
                            .show();
                }

                // what 0 adds one to newMessageNum.
                if (what == 0) {
                    int position = result.size() - newcount;
                    newMessageNum++;
                } else if (what == 1) {
                    // No older rows are left, so pull-to-refresh is turned off. Otherwise the view
                    // keeps its place: with 20 rows prepended, row 21 is placed 90 px below the
                    // top.
                    if (result.size() == 0) {
                        loadingBar.setVisibility(View.GONE);
                        listView.setRefreshable(false);
                    } else {
                        listView.setSelectionFromTop(result.size() + 1, 90);
                    }
                } else if (what == 2) {
                    // An incoming message. While "ischat" is set (after onSaveInstanceState,
                    // before onResume) the launcher badge shows Badger.totalCount plus
                    // newMessageNum; e.g. 3 and 2 give 5.
                    newMessageNum++;
                    boolean background = mPrefs.getBoolean("ischat", false);
                    if (background) {
                        Badger.updateBadgerCount(Badger.totalCount + newMessageNum);
                    }
                    Log.e("pjz", "新消息数目:what == 2   " + newMessageNum);
                    // A newest row of content type 100 does not update the unread banner.
                    ChatContentModel chatContentModel = listdata.get(listdata.size() - 1);
                    if (chatContentModel.getContenttype() != 100) {
                        seetingNewMessageHide(newMessageNum + "", listView, listdata);
                    }
                    if (chattype == 1 || chattype == 2) {
                        // In group types, a join or removal notice passes an empty title to the
                        // controller and deletes the stored album file named chatid.png.
                        if (chatContentModel.getContent().contains(getString(R.string.join_group_chat))
                                || chatContentModel.getContent().contains(getString(R.string.jia_ru_le))
                                || chatContentModel.getContent().contains(getString(R.string.yi_chu_qun_liao))) {
                            controller.setChatTitle("");
                            FileHelper.deleteUserAlbum(chatid + ".png");
                        }
                    }
                } else if (what == 3) {
                    Log.i(TAG, "chatListData.size()=" + listdata.size());
                    // what 3 scrolls to the last data row.
                    listView.setSelection(listdata.size() - 1);
                }
                // After any load, a newest row of type 100 starts a membership check. If the
                // signed-in user is among the chat's members, chattype is reloaded from the
                // database and input is enabled; otherwise input is disabled and hidden.
                if (listdata.size() > 0 && listdata.get(listdata.size() - 1).getContenttype() == 100) {
                    ArrayList<Integer> userList = new ArrayList<Integer>();
                    ChatDAO.getInstance().loadChatMemberID(listdata.get(listdata.size() - 1).getChatid(), userList);
                    if (userList.contains(ECloudApp.i().getLoginInfo().getUserid())) {
                        chattype = ChatDAO.getInstance().loadChat(ECloudApp.i().getLoginInfo().getUserid(), chatid).getChattype();
                        controller.updateChatType(chattype);
                        chatBottomLayout.setVisibility(View.VISIBLE);
                        chatBottomLayout.setEnabled(true);
                    } else {
                        chatBottomLayout.setEnabled(false);
                        chatBottomLayout.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Shows the unread banner when the newest row is not fully visible and num is not "0", but
     * only once the list has more than 8 rows and there are at least 5 new messages. A tap jumps
     * to row size + 1 - num (30 rows and 6 new give 25), hides the banner and resets the count. In
     * the else branch the banner hides and the count resets, except on the first call after entry.
     * num must parse as an integer.
     */
    private void seetingNewMessageHide(final String num, final PullToRefreshListView listView,
                                       final List<ChatContentModel> listdata) {

        if (!isLastItemVisible() && !"0".equals(num)) {
            if (listdata.size() > 8 && newMessageNum >= 5) {
                newMessaeHide.setVisibility(View.VISIBLE);
            }
            newMessaeHide.setText(String.format(getString(R.string.chat_unread_count), "" + num));
            newMessaeHide.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listView.setSelection(listdata.size() - 1 - Integer.valueOf(num) + 2);
                    newMessaeHide.setVisibility(View.GONE);
                    newMessageNum = 0;
                }
            });
        } else {
            if (!isFirstComeIn) {
                newMessaeHide.setVisibility(View.GONE);
                newMessageNum = 0;
            } else {
                if ((listdata.size() > 8 || isFirstComeIn) && newMessageNum >= 5) {
                    newMessaeHide.setVisibility(View.VISIBLE);
                }
                newMessaeHide.setText(String.format(getString(R.string.chat_unread_count), "" + num));
                newMessaeHide.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listView.setSelection(listdata.size() - 1 - Integer.valueOf(num) + 2);
                        newMessaeHide.setVisibility(View.GONE);
                        newMessageNum = 0;
                    }
                });
            }
            isFirstComeIn = false;
        }

    }

    /**
     * An adapter that is missing or empty counts as visible. Otherwise the last visible position
     * must be at least the last item minus one, and that child's bottom must not pass the list
     * view's bottom. Example: 20 items give lastItemPosition 19, so a last visible position of 18
     * or 19 goes on to the bottom check; anything lower returns false.
     */
    protected boolean isLastItemVisible() {
        if (chatListAdapter == null || chatListAdapter.isEmpty()) {
            return true;
        } else {
            int lastItemPosition = chatListAdapter.getCount() - 1;
            final int lastVisiblePosition = chatListView.getLastVisiblePosition();
            if (lastVisiblePosition >= lastItemPosition - 1) {
                final int childIndex = lastVisiblePosition - chatListView.getFirstVisiblePosition();
                final int childCount = chatListView.getChildCount();
                final int index = Math.min(childIndex, childCount - 1);
                final View lastVisibleChild = chatListView.getChildAt(index);
                if (lastVisibleChild != null) {
                    return lastVisibleChild.getBottom() <= chatListView.getBottom();
                }
            }
        }
        return false;
    }

    private void hiddenBottomMen() {
        bottom_menu_layout.setVisibility(View.GONE);
        bottom_voice_input_layout.setVisibility(View.GONE);
        isShowBottomMenu = false;
    }

    /**
     * Opening the emoji panel from voice mode switches the bar back to text input.
     */
    public void showFaceWindow() {
        mFaceView.setVisibility(View.VISIBLE);
        faceButton.setImageResource(R.drawable.im_chat_face_open);
        if (chatModel == CHAT_VOICE) {
            chatTypeButton.setImageResource(R.drawable.im_chat_talk_button_selector);
            messageEdit.setVisibility(View.VISIBLE);
            faceButton.setVisibility(View.VISIBLE);
            chatTalkLayout.setVisibility(View.GONE);
            chatModel = CHAT_TEXT;
        }
    }

    /**
     * Resets the pager to page 0, so the panel reopens on its first page.
     */
    public void dismissFaceWindow() {
        faceButton.setImageResource(R.drawable.im_chat_face_normal);
        mFaceView.setVisibility(View.GONE);
        faceViewPager.setCurrentItem(0);
        isShowFace = false;
    }

    /**
     * Builds a fresh popup on each press, vibrates once (100 ms wait, then 100 ms on) and centres
     * the popup over the list.
     */
    private void showTalkingWindow() {
        inintTalkingWindow();
        long[] pattern = {100, 100};
        vibrator.vibrate(pattern, -1);// -1：不重复
        talkWinPopup.showAtLocation(chatListView, Gravity.CENTER, 0, 0);
    }

    private void dismissTalkingWindow() {
        if (talkWinPopup != null && talkWinPopup.isShowing()) {
            talkWinPopup.dismiss();
        }
    }

    /**
     * Fills iv_talk, iv_delete_talk, iv_voicemask, tv_voicetime and timetext, which startAnimation
     * and talkRunnable use, so it must run before them. measure(0, 0) sizes the view before it is
     * shown.
     */
    private void inintTalkingWindow() {
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        talkWinView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.im_chat_talk_popup, null);
        talkWinView.measure(0, 0);
        timerText = (TextView) talkWinView.findViewById(R.id.chat_timer_tv);
        iv_talk = (ImageView) talkWinView.findViewById(R.id.iv_talk);
        iv_delete_talk = (ImageView) talkWinView.findViewById(R.id.iv_delete_talk);
        iv_voicemask = (ImageView) talkWinView.findViewById(R.id.iv_voicemask);
        tv_voicetime = (TextView) talkWinView.findViewById(R.id.tv_voicetime);
        timetext = (TextView) talkWinView.findViewById(R.id.timetext);
        timetext.setText("0秒");
        talkWinPopup = new PopupWindow(talkWinView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, false);
        talkWinPopup.setBackgroundDrawable(new BitmapDrawable());
        talkWinPopup.setFocusable(true);
        talkWinPopup.setOutsideTouchable(true);
    }

    // 实现长按时所出现的menu-------------------------------------------------------
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Data index is the row position minus one, with row 0 left at 0. Item ids: 0 copy, 1
        // delete, 2 resend, 3 forward. Copy is offered for types 0, 7 and 1, and for type 2 with
        // an attachment; resend is offered for rows that are sending (1) or failed (2).
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position;
        if (position > 0) {
            position--;
        }
        ChatContentModel model = chatListData.get(position);
        if (model.getContenttype() == 0 || model.getContenttype() == 7
                || model.getContenttype() == 1) {
            menu.add(0, 0, 0, getResources().getString(R.string.copy));
        }

        if (model.getContenttype() == 2) {
            if (!TextUtils.isEmpty(model.getAttachment())) {
                menu.add(0, 0, 0, getResources().getString(R.string.copy));
            }
        }
        if (model.getSendflag() == 2 || model.getSendflag() == 1) {
            menu.add(0, 2, 2, getResources().getString(R.string.resend_full));
        }
        menu.add(0, 1, 1, getResources().getString(R.string.delete_lable));

        if (model.getContenttype() == 0
                || model.getContenttype() == 7
                || model.getContenttype() == 1) {
            menu.add(0, 3, 3, getResources().getString(R.string.forwarding));
        }
    }

    /**
     * Handles the ids added in onCreateContextMenu, with the same position shift. Copy also stores
     * the attachment path and url in pasteimagepath and pasteimageurl; from API 11 it uses a
     * labelled ClipData, on older systems prefixed plain text.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        if (info == null) {
            return super.onContextItemSelected(item);
        }
        int position = info.position;
        if (position > 0) {
            position--;
        }
        final ChatContentModel model = chatListData.get(position);
        switch (item.getItemId()) {

            case 0:
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        ClipboardManager cm = (ClipboardManager) getSystemService(
                                Context.CLIPBOARD_SERVICE);
                        if (model.getContenttype() == 1) {
                            pasteimageurl = model.getAttachmentUrl();
                            pasteimagepath = model.getAttachment();
                            cm.setPrimaryClip(ClipData.newPlainText("copy-image", model.getAttachment()));
                        } else if (model.getContenttype() == 2) {
                            pasteimageurl = model.getAttachmentUrl();
                            pasteimagepath = model.getAttachment();
                            cm.setPrimaryClip(ClipData.newPlainText("copy-audio", model.getAttachment() + ";" + model.getAttachmentSize()));
                        } else {
                            cm.setPrimaryClip(ClipData.newPlainText("Text", model.getContent()));
                        }
                    } else {
                        android.text.ClipboardManager cm = (android.text.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        if (model.getContenttype() == 1) {
                            pasteimageurl = model.getAttachmentUrl();
                            pasteimagepath = model.getAttachment();
                            cm.setText("ecloud-copy-image:" + model.getAttachment());
                        } else if (model.getContenttype() == 2) {
                            pasteimageurl = model.getAttachmentUrl();
                            pasteimagepath = model.getAttachment();
                            cm.setText("ecloud-copy-audio:" + model.getAttachment() + ";" + model.getAttachmentSize());
                        } else {
                            cm.setText(model.getContent());
                        }
                    }
                } catch (Exception e1) {
                }
                break;
            case 2:
                controller.retrySend(model);
                break;
            // Before a dated row is removed, its date moves to the next row if that row has none,
            // so the date separator is kept. Example: row 4 dated and row 5 undated means row 5
            // takes the date, then row 4 is removed.
            case 1:
                controller.deleteChat(model);
                if (!TextUtils.isEmpty(model.getChatdate())
                        && position < chatListData.size() - 1) {
                    ChatContentModel nextMode = chatListData.get(position + 1);
                    if (TextUtils.isEmpty(nextMode.getChatdate())) {
                        nextMode.setChatdate(model.getChatdate());
                    }
                }
                chatListData.remove(position);
                updateListView();
                break;
            case 3:
                // 如果是缩略图则显示大图像
                if (model.getContenttype() == 1
                        && model.getIsthumbnail() == 1) {
                    Intent intent = new Intent(this, ImageViewActivity.class);
                    intent.putExtra(ImageViewActivity.IMAGE_SOURCE_TYPE,
                            ImageViewActivity.IMAGE_SOURCE_FILE);
                    intent.putExtra(ImageViewActivity.IMAGE_SOURCE_SOURCE, model.getAttachment());
                    intent.putExtra(ImageViewActivity.IMAGE_SOURCE_ID, model.getId());
                    intent.putExtra(ImageViewActivity.IMAGE_SOURCE_TAG, 1);
                    intent.putExtra(ImageViewActivity.IMAGE_SOURCE_POSITION, position);
                    startActivity(intent);
                } else {
                    // Non-text types forward their attachment path and size; text types 0 and 7
                    // forward the content.
                    Intent intent = new Intent(this, ForwardActivity.class);
                    intent.putExtra("contentType", model.getContenttype());
                    if (model.getContenttype() != 0 && model.getContenttype() != 7) {
                        intent.putExtra("value", model.getAttachment());
                        intent.putExtra("filesize", model.getAttachmentSize());
                    } else {
                        intent.putExtra("value", model.getContent());
                    }
                    startActivity(intent);
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Ignores any result that is not RESULT_OK. Media sends pass a type code (1 image, 2 audio, 3
     * video, 4 file) with the current msgType and receipt, then post 333 so albumUpdateHandler
     * clears a one-shot mode.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Result of the chat info screen (CHAT_INFO_MENU): close when it asks to,
                // otherwise apply the new title and empty the list if the controller reports no
                // content left.
                case 1:
                    boolean isFinish = intent.getBooleanExtra("finish", false);
                    if (isFinish) {
                        System.out.println("finish:" + isFinish);
                        finish();
                    } else {
                        String chatTitle = intent.getStringExtra("subject");
                        controller.setChatTitle(chatTitle);
                        int chatcontentcount = controller.getChatContentCount();
                        if (chatcontentcount == 0) {
                            chatListData.clear();
                            chatListAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case UPLOAD_PICTURE:
                    if (intent != null) {
                        // Each picked image is sent separately, with its current byte length as
                        // the size.
                        ArrayList<ImageItem> images = (ArrayList<ImageItem>) intent.getSerializableExtra("extra_result_items");
                        for (ImageItem path : images) {
                            final File photo_file = new File(path.path);
                            controller.sendMediaFile(path.path, (int) photo_file.length(),
                                    photo_file.getName(), 1, msgType, receipt, null);
                        }
                        albumUpdateHandler.sendEmptyMessage(333);
                    } else {
                        Toast.makeText(ChatActivity.this, "没有数据", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case TAKE_PICTURE:
                    // The camera wrote to the fixed path given in onItemClick; that file goes to
                    // PictureActivity for confirmation, whose result comes back as TAKE_CONFIRM.
                    String photoPath = Uri.fromFile(
                            new File(FileHelper.ecloud_root + "/" + usercode
                                    + "/" + chatid + "/images//mypicture.jpg")).getPath();

                    if (!TextUtils.isEmpty(photoPath)) {
                        Intent take_intent = new Intent(ChatActivity.this,
                                PictureActivity.class);
                        take_intent.putExtra("photo_path", photoPath);
                        startActivityForResult(take_intent, TAKE_CONFIRM);
                    } else {
                        Toast.makeText(ChatActivity.this,
                                ECloudApp.i().getResources().getString(R.string.picture_analysize_fail), Toast.LENGTH_SHORT)
                                .show();
                    }
                    break;
                case TAKE_CONFIRM:
                    final String path = intent.getStringExtra("path");
                    final File photo_file = new File(path);
                    controller.sendMediaFile(path, (int) photo_file.length(),
                            photo_file.getName(), 1, msgType, receipt, "");
                    albumUpdateHandler.sendEmptyMessage(333);
                    break;
                case PASTE_IMAGE:
                    // pasteimagepath was stored by onPasteImage when the dialog opened.
                    final File pasteimage = new File(pasteimagepath);
                    controller.sendPasteImage(pasteimagepath, (int) pasteimage.length(),
                            pasteimage.getName(), 1, pasteimageurl, msgType, receipt);
                    albumUpdateHandler.sendEmptyMessage(333);
                    break;

                case PASTE_VIDEO:
                    final File pastevideo = new File(pasteimagepath);
                    controller.sendMediaFile(pasteimagepath, (int) pastevideo.length(),
                            pastevideo.getName(), 3, msgType, receipt, null);
                    albumUpdateHandler.sendEmptyMessage(333);
                    break;

                case PASTE_AUDIO:
                    // The audio extra has the form "path;size". The file is copied into this
                    // chat's voice directory, and the second field is parsed as the size.
                    String fileInfo = intent.getStringExtra("audio");
                    String[] infos = fileInfo.split(";");
                    final File audioFile = new File(infos[0]);
                    String audioFilePath = FileHelper.copyAudioFile(audioFile, voiceSavePath);
                    controller.sendMediaFile(audioFilePath, Integer.valueOf(infos[1]),
                            audioFile.getName(), 2, msgType, receipt, "");
                    albumUpdateHandler.sendEmptyMessage(333);
                    break;

                case REPLY:
                    String username = intent.getStringExtra("username");
                    // The mention picker returns the chosen name, which is appended with a
                    // trailing space.
                    messageEdit.append(username + " ");
                    showSoftInput();
                    break;
                case UPLOAD_FILE:
                    // Each entry has the form "path&&name"; the name after "&&" is sent, not the
                    // file's own name.
                    ArrayList<String> paths = intent.getStringArrayListExtra("paths");
                    for (String mpaths : paths) {
                        String path1 = mpaths.split("&&")[0];
                        String name = mpaths.split("&&")[1];
                        final File photo_file1 = new File(path1);
                        controller.sendMediaFile(path1,
                                (int) photo_file1.length(), name,
                                4, msgType, receipt, null);
                    }
                    albumUpdateHandler.sendEmptyMessage(333);
                    break;
                case TAKE_VIDEO:
                    String saveVideoPath = intent.getStringExtra("videopath");
                    // An empty path sends nothing.
                    if (!saveVideoPath.equals("")) {
                        final File video_file = new File(saveVideoPath);
                        controller.sendMediaFile(saveVideoPath,
                                (int) video_file.length(), video_file.getName(),
                                3, msgType, receipt, null);
                        albumUpdateHandler.sendEmptyMessage(333);
                    }
                    break;
            }
        }
    }

    @Override
    protected void call() {
        // Stops voice playback first. During a long recording, the confirm dialog stops it and
        // then opens the chat info screen.
        chatListAdapter.stopVoicePlayWhenVoiceRecorder();
        if (isRecording) {
            showNoticeMsg("是否终止录音？", false);
        } else {
            controller.openChatInfoActivity();
        }
        dismissFaceWindow();
    }

    @Override
    public Object getUiScreen() {
        return this;
    }

    @Override
    public void updateListView() {
        chatListAdapter.notifyDataSetChanged();
    }

    @Override
    public void fileMessageSend(ChatContentModel model) {
        controller.sendMediaMessage(model);
    }

    @Override
    public void retrySendMessage(ChatContentModel model) {
        controller.retrySend(model);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the selection popup (and the schedule popup) first, then the attachment
        // menu, and otherwise finishes; it always returns true.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isChatDeletePopupWindow) {
                isChatDeletePopupWindow = false;
                deletePopupWindow.dismiss();
                if (confirmAddToSchedulsPopupWindow != null) {
                    confirmAddToSchedulsPopupWindow.dismiss();
                    chatListAdapter.setIsAddToSchedule(false);
                }
                chatListAdapter.removeAllItemAndMsgIdData();
                chatListAdapter.setCheckBoxState(0);
            } else if (isShowBottomMenu) {
                hiddenBottomMen();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        int viewid = v.getId();
        if (viewid == R.id.send_button) {//点击发送按钮，发送文本消息
            if (messageEdit.length() > 0) {
                msgContent = messageEdit.getText().toString();
                // Text that is an existing file path under /storage/ with an image extension
                // (checked in lower case) goes through the paste-image dialog instead of being
                // sent; a path that does not exist is sent as text.
                if (msgContent.startsWith("/storage/") &&
                        (msgContent.toLowerCase().endsWith(".png")
                                || msgContent.toLowerCase().endsWith(".jpg")
                                || msgContent.toLowerCase().endsWith(".jpeg")
                                || msgContent.toLowerCase().endsWith(".bmp")
                                || msgContent.toLowerCase().endsWith(".gif"))) {
                    DBLog.writeLoseMesage( "onClick 0");
                    DBLog.writeLoseMesage("test:"+Environment.getExternalStorageDirectory().getAbsolutePath()+"/CTX/");
                    DBLog.writeLoseMesage("msgContent:"+msgContent);
                    File f = new File(msgContent);
                    if (f.exists()) {
                        DBLog.writeLoseMesage( "onClick 1");
                        onPasteImage(msgContent);
                        messageEdit.setText("");
                        return;
                    }
                } else if (msgContent.startsWith("/storage/") && msgContent.toLowerCase().endsWith(".mp4")) {
                    // An existing .mp4 path goes through the paste-video dialog in the same way.
                    File f = new File(msgContent);
                    if (f.exists()) {
                        messageEdit.setText("");
                        onPasteVideo(msgContent);
                        messageEdit.setText("");
                        return;
                    }
                }

                controller.sendTextMessage(msgContent, msgType, receipt);
                messageEdit.setText("");
                // sendTimes is read by back(). When the mode banner is shown, the mode applies to
                // one send only and is reset here.
                sendTimes++;
                if (yhbyView.isShown()) {
                    msgType = 0;
                    receipt = 0;
                    controller.updateChatMsgTypeStatus(msgType);
                    controller.initYhbyChangeBg(msgType);
                }
            }
        } else if (viewid == R.id.iv_chat_type) {
            hiddenBottomMen();
            dismissFaceWindow();
            // Switching from text to voice asks for the recording permission first;
            // toggleToVoiceModel runs at once or after the grant.
            if (chatModel == CHAT_TEXT) {
                // 获取音频权限
                requestRecordPermission();
            } else if (chatModel == CHAT_VOICE) {
                chatTypeButton
                        .setImageResource(R.drawable.im_chat_talk_button_selector);
                messageEdit.setVisibility(View.VISIBLE);
                messageEdit.requestFocus();
                showSoftInput();
                if (haveText) {
                    sendButton.setVisibility(View.VISIBLE);
                    bottom_menu_option.setVisibility(View.GONE);
                } else {
                    sendButton.setVisibility(View.GONE);
                    bottom_menu_option.setVisibility(View.VISIBLE);
                }
                faceButton.setVisibility(View.VISIBLE);
                chatTalkLayout.setVisibility(View.GONE);
                chatModel = CHAT_TEXT;
            }
        } else if (viewid == R.id.iv_bottom_menu_option) {
            hideSoftInput(messageEdit);
            // Toggles the attachment menu; closing it reopens the keyboard, and from voice mode
            // the bar returns to text input.
            if (isShowBottomMenu) {
                bottom_menu_layout.setVisibility(View.GONE);
                bottom_voice_input_layout.setVisibility(View.GONE);
                showSoftInput();
                isShowBottomMenu = false;
            } else {
                bottom_menu_layout.setVisibility(View.VISIBLE);
                isShowBottomMenu = true;
            }
            if (isShowFace) {
                dismissFaceWindow();
                isShowFace = false;
            }
            if (chatModel == CHAT_VOICE) {
                chatTypeButton.setImageResource(R.drawable.im_chat_talk_button_selector);
                messageEdit.setVisibility(View.VISIBLE);
                messageEdit.requestFocus();
                if (haveText) {
                    sendButton.setVisibility(View.VISIBLE);
                    bottom_menu_option.setVisibility(View.GONE);
                } else {
                    sendButton.setVisibility(View.GONE);
                    bottom_menu_option.setVisibility(View.VISIBLE);
                }
                faceButton.setVisibility(View.VISIBLE);
                chatTalkLayout.setVisibility(View.GONE);
                chatModel = CHAT_TEXT;
            }
        } else if (viewid == R.id.voice_short_tv) {
            // Chosen in the voice popup: switch to hold-to-talk.
            chatTypeButton.setImageResource(R.drawable.im_chat_text_button_selector);
            messageEdit.setVisibility(View.GONE);
            sendButton.setVisibility(View.GONE);
            bottom_menu_option.setVisibility(View.VISIBLE);
            chatTalkLayout.setVisibility(View.VISIBLE);
            chatTalkLayout.setBackgroundResource(R.drawable.holdtotalk_shape);
            chatTalkText.setText(getResources().getString(R.string.press_and_speak));
            chatTalkText.setTextColor(Color.rgb(158, 197, 212));
            chatModel = CHAT_VOICE;
            dismissVoicePopup();
            hideSoftInput(messageEdit);
        } else if (viewid == R.id.voice_long_tv) {
            // Chosen in the voice popup: the long-recording panel replaces the input bar.
            bottomVoiceView.setVisibility(View.VISIBLE);
            chatBottomLayout.setVisibility(View.GONE);
            chatModel = CHAT_VOICE;
            dismissVoicePopup();
        } else if (viewid == R.id.voice_btn) {
            // Checking the toggle starts a long recording after the storage checks, with the
            // seconds label ticking once a second; unchecking stops it and resets the tick counter
            // to 1.
            if (voiceBtn.isChecked()) {
                if (!FileHelper.isSDCardMounted()) {
                    displayToastLong("SD卡未准备");
                } else if (FileHelper.getSDFreeSize() < 2) {
                    displayToastLong("SD卡空间不足");
                } else {
                    isRecording = true;
                    longVoiceTimeHandler.postDelayed(LongVoiceRunnable, 1000);
                    recordLongVoice.startRecordVoice();
                    startRecordVoiceAnimation();
                    voiceTimeView.setText("0''");
                }
            } else {
                isRecording = false;
                recordLongVoice.stopRecodeVoice();
                stopRecordVoiceAnimation();
                recordLongVoice.destory();
                longVoiceTimes = 1;
                longVoiceTimeHandler.removeCallbacks(LongVoiceRunnable);
            }
        } else if (viewid == R.id.close_btn) {
            // Closing the long-recording panel stops any recording and returns to text input.
            bottomVoiceView.setVisibility(View.GONE);
            chatBottomLayout.setVisibility(View.VISIBLE);
            chatModel = CHAT_TEXT;
            voiceBtn.setChecked(false);
            recordLongVoice.stopRecodeVoice();
            stopRecordVoiceAnimation();
            recordLongVoice.destory();
            longVoiceTimes = 1;
            longVoiceTimeHandler.removeCallbacks(LongVoiceRunnable);
            voiceTimeView.setText("0''");
            isRecording = false;
        } else if (viewid == R.id.top_call_button) {
            requestCallPhonePermission();
        } else if (viewid == R.id.iv_chat_face) {
            // The emoji button swaps the panel with the keyboard and always closes the attachment
            // menu.
            if (isShowFace) {
                dismissFaceWindow();
                showSoftInput();
                isShowFace = false;
            } else {
                hideSoftInput(messageEdit);
                showFaceWindow();
                isShowFace = true;
            }

            if (isShowBottomMenu) {
                bottom_voice_input_layout.setVisibility(View.GONE);
                bottom_menu_layout.setVisibility(View.GONE);
                isShowBottomMenu = false;
            }
        } else if (viewid == R.id.iv_voice_input) {
            ll_bottom_clear_send_layout.setVisibility(View.GONE);
            // Speech recognition appends its result to the current text and shows the clear/send
            // row; the clear button reads "clear" when there is text and "cancel" otherwise.
            H5SpeechToTextHelper instance = new H5SpeechToTextHelper();
            instance.initRecognizer(this, null);
            instance.setRecognizerFinishListener(new H5SpeechToTextHelper.RecognizerFinishListener() {
                @Override
                public void onRecognizerFinish(String result) {
                    String s = ChatActivity.this.messageEdit.getText().toString() + result;
                    ChatActivity.this.messageEdit.setText(s);
                    ll_bottom_clear_send_layout.setVisibility(View.VISIBLE);
                    if (!"".equals(s)) {
                        tv_bottom_clear.setText(R.string.chat_lable_clear);
                    } else {
                        tv_bottom_clear.setText(R.string.cancel);
                    }
                }
            });
            instance.startSpeech();

        } else if (viewid == R.id.tv_bottom_clear) {
            // The label decides the action: "clear" empties the text and becomes "cancel", and
            // "cancel" empties it and closes the voice-input panel.
            if (tv_bottom_clear.getText().toString().equals(getString(R.string.chat_lable_clear))) {
                messageEdit.setText("");
                tv_bottom_clear.setText(R.string.cancel);
            } else {
                messageEdit.setText("");
                bottom_voice_input_layout.setVisibility(View.GONE);
            }

        } else if (viewid == R.id.tv_bottom_send) {
            msgContent = messageEdit.getText().toString();
            // Sends the recognised text like the send button, but without the file-path checks.
            if (!"".equals(msgContent)) {
                controller.sendTextMessage(msgContent, msgType, receipt);
                messageEdit.setText("");
                sendTimes++;
                if (yhbyView.isShown()) {
                    msgType = 0;
                    receipt = 0;
                    controller.updateChatMsgTypeStatus(msgType);
                    controller.initYhbyChangeBg(msgType);
                }
                ll_bottom_clear_send_layout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows a guide overlay around the message box using a ChatComponent, without checking its
     * location in the window.
     */
    public void showGuideView() {
        GuideBuilder builder = new GuideBuilder();
        builder.setTargetView(findViewById(R.id.et_message)).setAlpha(150)
                .setHighTargetCorner(0).setHighTargetPadding(0)
                .setOverlayTarget(false)
                .setOutsideTouchable(false);
        builder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
            @Override
            public void onShown() {
                Toast.makeText(ChatActivity.this, "show", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onDismiss() {
            }
        });
        builder.addComponent(new ChatComponent());
        guide = builder.createGuide();
        guide.setShouldCheckLocInWindow(false);
        guide.show(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Touching the message box closes the emoji panel and the attachment menu and returns
        // false, so the EditText still handles the touch. Any other view that reaches the switch
        // is the hold-to-talk strip.
        if (v.getId() == R.id.et_message) {
            if (isShowFace) {
                dismissFaceWindow();
                isShowFace = false;
            }

            if (isShowBottomMenu) {
                hiddenBottomMen();
                isShowBottomMenu = false;
            }
            return false;
        }

        switch (event.getAction()) {
            //语音按住说话按钮
            case MotionEvent.ACTION_DOWN:
                // Press: stop playback, check storage, show the talking popup and animation,
                // create a temp record*.amr file in the voice directory, then start recording and
                // the countdown. Any failure closes the popup and restores the strip.
                chatListAdapter.stopAllVoicePlay();

                if (!FileHelper.isSDCardMounted()) {
                    displayToastLong("SD卡未准备");
                } else if (FileHelper.getSDFreeSize() < 2) {
                    displayToastLong("SD卡空间不足");
                } else {
                    try {
                        chatListAdapter.stopVoicePlayWhenVoiceRecorder();
                        chatTalkLayout.setBackgroundResource(R.drawable.loosentheend_shapa);
                        chatTalkText.setText(getResources().getString(R.string.release_to_finish));
                        chatTalkText.setTextColor(Color.rgb(255, 255, 255));
                        showTalkingWindow();
                        startAnimation();

                        File iRecAudioDir = new File(voiceSavePath);
                        if (!iRecAudioDir.exists()) {
                            iRecAudioDir.mkdirs();
                        }

                        audioFile = File.createTempFile("record", ".amr", iRecAudioDir);
                        voiceRecorder = new VoiceRecorder(audioFile.getAbsolutePath());
                        voiceRecorder.measureStart();

                        startRecordtime = System.currentTimeMillis();
                        startTalkTiming();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        dismissTalkingWindow();
                        chatTalkLayout.setBackgroundResource(R.drawable.holdtotalk_shape);
                        chatTalkText.setTextColor(Color.rgb(158, 197, 212));
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                chatTalkText.setText(getResources().getString(R.string.press_and_speak));

                // Seconds are truncated: 2,700 ms gives 2, and 800 ms gives 0, which sendVoice
                // rejects as too short.
                endRecordtime = System.currentTimeMillis();
                if (0 != startRecordtime) {
                    int recordtime = (int) ((endRecordtime - startRecordtime) / 1000);
                    sendVoice(recordtime);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (FileHelper.isSDCardMounted() && !isSentVoice) {
                    // Dragging more than 30 px above the strip's top switches to cancel mode;
                    // moving back down undoes it.
                    if (event.getY() < -30) {
                        timerText.setText(getResources().getString(R.string.slide_and_cancel));
                        iv_talk.setVisibility(View.GONE);
                        iv_delete_talk.setVisibility(View.VISIBLE);
                        cancelRecord = true;
                    } else {
                        timerText.setText(getResources().getString(R.string.speak));
                        iv_talk.setVisibility(View.VISIBLE);
                        iv_delete_talk.setVisibility(View.GONE);
                        cancelRecord = false;
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (FileHelper.isSDCardMounted() && !isSentVoice) {
                    chatTalkText.setText(getResources().getString(R.string.press_and_speak));
                    endRecordtime = System.currentTimeMillis();
                    // cancelRecord is set before sendVoice runs, so sendVoice takes its delete
                    // branch and a cancelled gesture discards the recording.
                    if (!cancelRecord) {
                        int recordtime = (int) ((endRecordtime - startRecordtime) / 1000);
                        cancelRecord = true;
                        sendVoice(recordtime);
                    }
                }
                break;
        }
        return false;
    }

    /*===============================================权限管理开始============================================================*/

    private void requestRecordPermission() {
        // The three request methods act at once when the permission is held; otherwise the grant
        // arrives in permissionGranted below, with this activity as the listener.
        PermissionsUtil.TipInfo tip = new PermissionsUtil.TipInfo("注意:", "", "拒绝", "打开权限");
        if (PermissionsUtil.hasPermission(this, Manifest.permission.RECORD_AUDIO)) {
            toggleToVoiceModel();
        } else {
            PermissionsUtil.requestPermission(this, this, new String[]{Manifest.permission.RECORD_AUDIO}, false, tip);
        }
    }

    private void requestTakeVideoPermission() {
        PermissionsUtil.TipInfo tip = new PermissionsUtil.TipInfo("注意:", "", "拒绝", "打开权限");
        if (PermissionsUtil.hasPermission(this, Manifest.permission.CAMERA)) {
            takeVideo();
        } else {
            PermissionsUtil.requestPermission(this, this, new String[]{Manifest.permission.CAMERA}, false, tip);
        }
    }

    private void requestCallPhonePermission() {
        PermissionsUtil.TipInfo tip = new PermissionsUtil.TipInfo("注意:", "", "拒绝", "打开权限");
        if (PermissionsUtil.hasPermission(this, Manifest.permission.CALL_PHONE)) {
            controller.startTopCall(topCallButton);
        } else {
            PermissionsUtil.requestPermission(this, this, new String[]{Manifest.permission.CALL_PHONE}, false, tip);
        }
    }

    /**
     * Only permissions[0] is checked. It is mapped to a code, and the matching action runs: voice
     * mode, video capture or the top call.
     */
    @Override
    public void permissionGranted(@NonNull String[] permissions) {
        int chatId;
        switch (permissions[0]) {
            case Manifest.permission.RECORD_AUDIO:
                chatId = 0;
                break;
            case Manifest.permission.CAMERA:
                chatId = 1;
                break;
            case Manifest.permission.CALL_PHONE:
                chatId = 2;
                break;
            default:
                chatId = -1;
        }

        switch (chatId) {
            case 0:
                toggleToVoiceModel();
                break;
            case 1:
                takeVideo();
                break;
            case 2:
                controller.startTopCall(topCallButton);
                break;

        }

    }

    @Override
    public void permissionDenied(@NonNull String[] permissions) {

        // Each denial shows the matching hint toast.
        switch (permissions[0]) {
            case Manifest.permission.RECORD_AUDIO:
                Toast.makeText(this, R.string.permission_recode_audio_hint, Toast.LENGTH_SHORT).show();
                break;
            case Manifest.permission.CAMERA:
                Toast.makeText(this, R.string.permission_camera_hint, Toast.LENGTH_SHORT).show();
                break;
            case Manifest.permission.CALL_PHONE:
                Toast.makeText(this, R.string.permission_call_phone_hint, Toast.LENGTH_SHORT).show();
                break;
        }
    }


    /*===============================================权限管理结束============================================================*/

    private void toggleToVoiceModel() {
        // Plain mode goes straight to hold-to-talk; with msgType 1 or receipt 1 set, the popup
        // offering short and long recording is shown instead.
        if (msgType != 1 && receipt != 1) {
            System.out.println("转入语音模式");
            chatTypeButton.setImageResource(R.drawable.im_chat_text_button_selector);
            messageEdit.setVisibility(View.GONE);
            sendButton.setVisibility(View.GONE);
            bottom_menu_option.setVisibility(View.VISIBLE);
            chatTalkLayout.setVisibility(View.VISIBLE);
            chatTalkLayout.setBackgroundResource(R.drawable.holdtotalk_shape);
            chatTalkText.setText(getResources().getString(R.string.press_and_speak));
            chatTalkText.setTextColor(Color.rgb(158, 197, 212));
            chatModel = CHAT_VOICE;
            hideSoftInput(messageEdit);
        } else {
            showVoicePopup();
        }
    }

    /**
     * position is the grid position, and each position has a fixed meaning. The order of the menu
     * string array must match these branches.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Each branch closes the menu or checks storage as needed, so the order of the label array
        // has to follow these position numbers.
        String s1 = buttom_menus_array[position];
        if (position == 0) {
            //照片按钮
            hiddenBottomMen();
            if (!FileHelper.isSDCardMounted()) {
                displayToastLong("SD卡未准备");
            } else if (FileHelper.getSDFreeSize() < 2) {
                displayToastLong("SD卡空间不足");
            } else {
                ImagePickerConfig.getInstall().imagePickerConfig(ChatActivity.this, 9, false, 2);
            }
        } else if (position == 1) {
            //拍照上传
            hiddenBottomMen();
            if (!FileHelper.isSDCardMounted()) {
                displayToastLong("SD卡未准备");
            } else if (FileHelper.getSDFreeSize() < 2) {
                displayToastLong("SD卡空间不足");
            } else {
                //需要动态获取摄像头权限
                PermissionsUtil.TipInfo tip = new PermissionsUtil.TipInfo("注意:", "", "拒绝", "打开权限");
                // With the camera permission, the capture intent writes to the fixed mypicture.jpg
                // path in this chat's image directory, which the TAKE_PICTURE branch reads back;
                // without it, the same intent starts after the grant.
                if (PermissionsUtil.hasPermission(this, Manifest.permission.CAMERA)) {
                    String imageFilePath = FileHelper.ecloud_root + "/"
                            + usercode + "/" + chatid
                            + "/images//mypicture.jpg";

                    final File imageFile = new File(imageFilePath);
                    Uri imageFileUri = Uri.fromFile(imageFile);
                    Intent i = new Intent(
                            "android.media.action.IMAGE_CAPTURE");

                    i.putExtra("output",
                            imageFileUri);
                    startActivityForResult(i, TAKE_PICTURE);
                } else {
                    PermissionsUtil.requestPermission(this, new PermissionListener() {
                        @Override
                        public void permissionGranted(@NonNull String[] permissions) {
                            String imageFilePath = FileHelper.ecloud_root + "/"
                                    + usercode + "/" + chatid
                                    + "/images//mypicture.jpg";

                            final File imageFile = new File(imageFilePath);
                            Uri imageFileUri = Uri.fromFile(imageFile);
                            Intent i = new Intent(
                                    "android.media.action.IMAGE_CAPTURE");

                            i.putExtra("output",
                                    imageFileUri);
                            startActivityForResult(i, TAKE_PICTURE);
                        }

                        @Override
                        public void permissionDenied(@NonNull String[] permissions) {
                            Toast.makeText(ChatActivity.this, R.string.permission_camera_hint, Toast.LENGTH_SHORT).show();
                        }
                    }, new String[]{Manifest.permission.CAMERA}, false, tip);
                }

            }
        } else if (position == 2) {
            //拍摄视频
            requestTakeVideoPermission();
        } else if (position == 3) {
            // Playback is stopped before leaving for the file picker, whose result returns as
            // UPLOAD_FILE.
            chatListAdapter.stopVoicePlayWhenVoiceRecorder();
            //文件发送
            hiddenBottomMen();
            Intent intent = new Intent(this, FileSelectActivity.class);
            startActivityForResult(intent, UPLOAD_FILE);
        } else if (position == 4) {
            // Turns on receipt mode and turns off msgType 1; the banner text switches to the
            // receipt hint.
            if (msgType == 1) {
                msgType = 0;
            }
            receipt = 1;
            yhbyView.setText(getResources().getString(R.string.touch_switch_receipt));
            yhbyView.setVisibility(View.VISIBLE);
            controller.initYhbyChangeBg(receipt);
        } else if (position == 5) {
            PermissionsUtil.TipInfo tip = new PermissionsUtil.TipInfo("注意:", "", "拒绝", "打开权限");
            // Opens the speech-input panel, with its clear/send row hidden until a result arrives.
            if (PermissionsUtil.hasPermission(this, Manifest.permission.RECORD_AUDIO)) {
                bottom_voice_input_layout.setVisibility(View.VISIBLE);
                ll_bottom_clear_send_layout.setVisibility(View.GONE);
            } else {
                PermissionsUtil.requestPermission(this, new PermissionListener() {
                    @Override
                    public void permissionGranted(@NonNull String[] permissions) {
                        bottom_voice_input_layout.setVisibility(View.VISIBLE);
                        ll_bottom_clear_send_layout.setVisibility(View.GONE);
                    }

                    @Override
                    public void permissionDenied(@NonNull String[] permissions) {
                        Toast.makeText(ChatActivity.this, R.string.permission_recode_audio_hint, Toast.LENGTH_SHORT).show();
                    }
                }, new String[]{Manifest.permission.RECORD_AUDIO}, false, tip);
            }
        } else if (position == 6) {
            // Builds the package page URL; for one-to-one chats the personal page carries the
            // other user's code. "?aa" is appended when there is no query yet, so the "&"
            // parameters that follow form a query. The login name is URL-encoded as UTF-8.
            String longUrl = Const.send_package_team;
            if (chattype == 0) {
                String userCode = OrganizationDAO.getInstance().getUserCode(Integer.valueOf(chatid));
                longUrl = Const.send_package_personal + "?otherusercode=" + userCode;
            }
            ECloudApp app = ECloudApp.i();
            SharedPreferences prefs = app.getSharedPreferences(app.getResources().getString(R.string.packagename),
                    Context.MODE_PRIVATE);

            String token = prefs.getString("token", "");

            if (!longUrl.contains("?")) {
                longUrl += "?aa";
            }

            try {
                longUrl += "&token=" + token + "&usercode=" + URLEncoder.encode(app.getLoginInfo().getLoginName(), "UTF-8");
                longUrl += "&chatId=" + chatid + "&chatType=" + chattype;

                Intent intent = new Intent(this, BrowserActivity.class);
                intent.putExtra(BrowserActivity.IS_SHOWHEAD, "1");
                intent.putExtra("url", longUrl);
                startActivity(intent);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else if (position == 7) {
            // Turns on msgType 1, turns off receipt mode and tells the controller.
            if (receipt == 1) {
                receipt = 0;
            }
            msgType = 1;
            yhbyView.setText(getResources().getString(R.string.touch_switch));
            yhbyView.setVisibility(View.VISIBLE);
            controller.updateChatMsgTypeStatus(msgType);
            controller.initYhbyChangeBg(msgType);
        }

    }

    /**
     * Video is stored in this chat's videos directory; VideoActivity returns its path as
     * TAKE_VIDEO.
     */
    private void takeVideo() {
        chatListAdapter.stopVoicePlayWhenVoiceRecorder();
        String videoFilePath = FileHelper.ecloud_root + "/"
                + usercode + "/" + chatid
                + "/videos/";
        hiddenBottomMen();
        Intent intent = new Intent(this, VideoActivity.class);
        intent.putExtra("videosFilePath", videoFilePath);
        startActivityForResult(intent, TAKE_VIDEO);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int index) {
        // Highlights only the dot of the selected page.
        for (int i = 0; i < mImageViews.length; i++) {
            if (i == index) {
                mImageViews[i].setBackgroundResource(R.drawable.page_indicator_focused);
            } else {
                mImageViews[i].setBackgroundResource(R.drawable.page_indicator);
            }
        }
    }

    @Override
    public void sendReply(String username) {
        if (chattype == 1) {
            // The flag is set before appending, so the text watcher consumes it instead of opening
            // the picker for this "@". It is cleared afterwards in case the watcher did not take it.
            isToOther = true;
            messageEdit.append("@" + username + " ");
            isToOther = false;
            showSoftInput();
        }
    }

    @Override
    public void onRefresh() {
        // listview 下拉刷新
        controller.loadChatContent(0);
    }

    @Override
    public void onListViewTouch() {
        dismissFaceWindow();
        hiddenBottomMen();
        hideSoftInput(messageEdit);
    }

    private Handler mHandler = new Handler();

    @Override
    public void setSubject(final String subject) {
        // Runs on the UI thread. For group types, the text from the last "(" onward becomes the
        // count label: "Team(12)" shows "Team" and "(12)", and "A(b)(3)" shows "A(b)" and "(3)".
        // With no "(" the label is hidden; one-to-one chats show the subject unchanged.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (chattype == 0) {
                    setTopTitle(subject);
                } else {
                    int lastIndexOf = subject.lastIndexOf("(");
                    if (lastIndexOf != -1) {
                        String titleString = subject.substring(0, lastIndexOf);
                        String numString = subject.substring(lastIndexOf, subject.length());
                        setTopTitle(titleString);
                        top_title_group_num.setVisibility(View.VISIBLE);
                        top_title_group_num.setText(numString);
                    } else {
                        setTopTitle(subject);
                        top_title_group_num.setVisibility(View.GONE);
                    }
                }
            }
        });

    }

    private void hideSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        isShowSoftInput = false;
    }

    private void showSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggles the keyboard, then shows it explicitly for messageEdit and focuses it.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        imm.showSoftInput(messageEdit, 0);
        messageEdit.requestFocus();
        isShowSoftInput = true;
    }

    /**
     * Views of the talking popup, filled in again by inintTalkingWindow each time it opens.
     */
    private ImageView iv_talk;
    private ImageView iv_delete_talk;
    private ImageView iv_voicemask;
    private TextView tv_voicetime;
    private TextView timetext;

    /**
     * Restores the still microphone image once the animation ends.
     */
    private void stopAnimation() {
        if (animationDrawable != null && animationDrawable.isRunning()) {
            animationDrawable.stop();
        }
        iv_talk.setBackgroundResource(R.drawable.chat_talking);
    }

    private void startAnimation() {
        // Runs 50 ms later on the static handler; the image views must already have been set by
        // inintTalkingWindow.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                iv_talk.setVisibility(View.VISIBLE);
                iv_delete_talk.setVisibility(View.GONE);
                iv_talk.setBackgroundResource(R.drawable.microphone_animation);
                // 获得ImageView中图片的AnimationDrawable
                animationDrawable = (AnimationDrawable) iv_talk.getBackground();
                animationDrawable.start();
            }
        }, 50);

    }

    private int talktime = 0;
    /**
     * Re-posts itself each second before doing its work. A recording is capped at 60 s: with 10 s
     * or less left the countdown shows (talktime 50 shows 10), and at talktime 60 the voice is
     * sent; sendVoice then removes the re-posted callback.
     */
    private Runnable talkRunnable = new Runnable() {
        //倒计时
        @Override
        public void run() {
            timeHandler.postDelayed(talkRunnable, 1000);
            ChatActivity.this.talktime++;
            final int timeleft = 60 - ChatActivity.this.talktime;
            Log.d("talkTime", "==============================" + talktime);
            timetext.setText(talktime + "秒");
            if (timeleft <= 10) {
                tv_voicetime.setVisibility(View.VISIBLE);
                iv_voicemask.setVisibility(View.VISIBLE);
                tv_voicetime.setText(String.valueOf(timeleft));
            }
            if (timeleft == 0) {
                tv_voicetime.setVisibility(View.INVISIBLE);
                iv_voicemask.setVisibility(View.INVISIBLE);
                sendVoice(talktime);
            }
        }
    };

    /**
     * Resets the state of one recording; the first tick runs one second after the press.
     */
    private void startTalkTiming() {

        timeHandler.postDelayed(talkRunnable, 1000);
        tv_voicetime.setVisibility(View.INVISIBLE);
        iv_voicemask.setVisibility(View.INVISIBLE);
        isSentVoice = false;
        cancelRecord = false;
        talktime = 0;
    }


    /**
     * synchronized plus the isSentVoice guard let ACTION_UP, ACTION_CANCEL and the 60 s timer call
     * it in any order, while only the first call acts. A cancelled recording, or one under 1
     * second, is deleted; otherwise it is sent as type 2 with the seconds as its size.
     */
    private synchronized void sendVoice(int recordtime) {
        if (!isSentVoice) {

            chatTalkLayout.setBackgroundResource(R.drawable.holdtotalk_shape);
            chatTalkText.setTextColor(Color.rgb(158, 197, 212));
            dismissTalkingWindow();
            voiceRecorder.measureStop();
            stopAnimation();

            if (cancelRecord) {
                audioFile.delete();
            } else {
                if (recordtime < 1) {
                    audioFile.delete();
                    displayToastShort("录音过短");
                } else {
                    controller.sendMediaFile(audioFile.getAbsolutePath(), recordtime,
                            audioFile.getName(), 2, msgType, receipt, "");
                }
            }
            timeHandler.removeCallbacks(talkRunnable);
            albumUpdateHandler.sendEmptyMessage(333);
            isSentVoice = true;
        }

    }

    @Override
    public void setBackButtonTitle(String title) {
        setBackButtonText(title);
    }

    @Override
    public void sendReceipt(ChatContentModel model) {
        // A read receipt is sent only for receipt messages, but the yhby send tag is recorded for
        // every message.
        if (model.getReceipt() == 1) {
            controller.sendReceipt(model);
            Toast.makeText(this, "已读回执已发送", Toast.LENGTH_SHORT).show();
        }
        controller.updateYhbySendTag(String.valueOf(model.getMsgid()));
    }

    @Override
    public void setSendButtonEnable() {
        sendButton.setEnabled(true);
    }

    @Override
    public void setFunctionButtonStatus(final boolean enableflag) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (!enableflag) {
                    setTitleRightButtonSrc(R.drawable.title_btn_groupcontact_disable);
                } else {
                    setTitleRightButtonSrc(R.drawable.title_btn_groupcontact);
                }
            }
        });
    }

    /**
     * Path and url of the last copied or pasted media; onActivityResult reads the path for
     * PASTE_IMAGE and PASTE_VIDEO.
     */
    private String pasteimagepath;
    private String pasteimageurl;

    /**
     * Opens a confirmation dialog first; the path is kept for the PASTE_IMAGE result.
     */
    @Override
    public void onPasteImage(final String filePath) {
        Intent intent = new Intent(this, ChatImageSendDialog.class);
        intent.putExtra("image", filePath);
        startActivityForResult(intent, PASTE_IMAGE);
        pasteimagepath = filePath;
    }

    @Override
    public void onPasteVideo(final String filePath) {
        Intent intent = new Intent(this, ChatVideoSendDialog.class);
        intent.putExtra("video", filePath);
        startActivityForResult(intent, PASTE_VIDEO);
        pasteimagepath = filePath;
    }

    @Override
    public void onPasteAudio(String fileInfo) {
        // fileInfo has the form "path;size"; a missing file shows a toast instead of the dialog.
        String[] infos = fileInfo.split(";");
        File audioFile = new File(infos[0]);
        if (audioFile.exists()) {
            Intent intent = new Intent(this, ChatAudioSendDialog.class);
            intent.putExtra("audio", fileInfo);
            startActivityForResult(intent, PASTE_AUDIO);
        } else {
            Toast.makeText(this, "语音源文件不存在", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Any of the three connection actions refreshes the rows and warns when disconnected.
     */
    private BroadcastReceiver userStatusBroadCast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (intent.getAction().equals("com.wanda.ecloud.im.disconnect") || intent.getAction().equals("com.wanda.ecloud.im.online")
                        || intent.getAction().equals("com.wanda.ecloud.im.connect")) {
                    chatListAdapter.notifyDataSetChanged();
                    showNetWarn();
                }
            }
        }
    };

    /**
     * 333 is posted after each media or voice send to clear a one-shot msgType or receipt mode
     * while the banner shows; any other what value only refreshes the rows.
     */
    private Handler albumUpdateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 333) {
                if (yhbyView.isShown()) {
                    msgType = 0;
                    receipt = 0;
                    controller.updateChatMsgTypeStatus(msgType);
                    controller.initYhbyChangeBg(msgType);
                }
            } else {
                chatListAdapter.notifyDataSetChanged();
            }
        }

    };

    private BroadcastReceiver yunCodeBroadCast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (intent.getAction().equals("com.wanda.ecloud.im.yuncode")) {
                    // Repeats the cloud operation, with type 2, on the row saved in positionCash.
                    ChatContentModel model = chatListData.get(positionCash);
                    controller.yunOperator("", 2, model);
                }
            }
        }
    };

    /**
     * Warns only when disconnected, with a different text for a repeat login.
     */
    private void showNetWarn() {
        if (!app.isConnect()) {
            if (app.isRepeatLogin()) {// 重复登录
                Toast.makeText(ChatActivity.this, R.string.relogin_notify_title, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(ChatActivity.this, R.string.disconnection_notify_title, Toast.LENGTH_SHORT).show();
            }

        }

    }

    /**
     * Chat time of the oldest loaded row, or 0 when the list is empty.
     */
    @Override
    public int getFirstChatTime() {
        int chattime = 0;
        if (chatListData.size() != 0) {
            chattime = chatListData.get(0).getChattime();
        }
        return chattime;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        //listview中item的开始位置
        int firstVisiblePosition = chatListView.getFirstVisiblePosition();
        //listview中item的结束位置
        int lastVisiblePosition = chatListView.getLastVisiblePosition();
        // Reaching the first new message's row calls seetingNewMessageHide("0") to hide the
        // banner: 30 rows and 6 new give position 25. Reaching either of the end positions hides
        // it directly.
        if (firstVisiblePosition == chatListData.size() - 1 - newMessageNum + 2) {
            seetingNewMessageHide("0", chatListView, chatListData);
        }
        if (firstVisiblePosition == chatListData.size() - newMessageNum || lastVisiblePosition == chatListData.size()) {
            newMessaeHide.setVisibility(View.GONE);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void YhbyChangedBg(int msgtype) {
        // Hides the banner for any type other than 1.
        if (msgtype == 1 || msgtype == 1) {
        } else {
            yhbyView.setVisibility(View.GONE);
        }

    }

    @Override
    public void setYhbyView(int msgtype) {
        // Shows the banner with the msgType 1 text, or the receipt text when only receipt is set,
        // then stores the given type in msgType.
        if (msgtype == 1 || receipt == 1) {
            yhbyView.setVisibility(View.VISIBLE);
            if (msgtype == 1) {
                yhbyView.setText(R.string.touch_switch);
            } else {
                yhbyView.setText(R.string.touch_switch_receipt);
            }
        } else {
            yhbyView.setVisibility(View.GONE);
        }
        msgType = msgtype;
    }

    @Override
    public void sendYhbyRead(ChatContentModel model) {
        //发送已邦阅通知
        controller.sendYhbyReadNotice(model);
        // After the notice, the message's yhby send tag is recorded.
        controller.updateYhbySendTag(String.valueOf(model.getMsgid()));
    }

    @Override
    protected String getTAG() {
        return TAG;
    }

    @Override
    public void sendForwardMessage() {

        // Acts only when no multi-message forward is pending. Light-app content is sent once as
        // plain text and then cleared; nothing else is forwarded into a deleted chat (100) or
        // after a revoke.
        if (forwardList == null) {
            if (lightappcontent != null && lightappcontent.length() > 0) {
                controller.sendTextMessage(lightappcontent, 0, 0);
                lightappcontent = null;
            }
            if (chattype != 100) {
                // File forwards: batch entries with a url are forwarded by reference, and others
                // are uploaded from their filepath; the batch is then cleared so a later call does
                // not resend it. A single file with no local path is forwarded by url, otherwise
                // it is uploaded.
                if (contentType == 4 && revokNum < 2) {
                    //转发是批量转发文件
                    if (batch_files != null) {
                        for (HashMap<String, Object> map : batch_files) {
                            if (map.containsKey("url")) {
                                controller.forwardFile(chattype, contentType, (String) map.get("value"), (Integer) map.get("filesize"),
                                        (String) map.get("name"), (String) map.get("url"));
                            } else {
                                controller.sendMediaFile((String) map.get("filepath"), (Integer) map.get("filesize"),
                                        (String) map.get("name"), 4, msgType, receipt, null);
                            }
                        }
                        batch_files = null;
                    } else {
                        if (value == null || value.length() == 0) {
                            controller.forwardFile(chattype, contentType, value, fileSize, name, url);
                        } else {
                            controller.sendMediaFile(value, fileSize, name,
                                    4, msgType, receipt, url);
                        }

                    }

                } else {
                    if (!TextUtils.isEmpty(value) && revokNum < 2) {
                        // Audio and image files are copied into this chat's own directories before
                        // forwarding, and value is replaced by the copy's path.
                        if (contentType == 2) {
                            File file = new File(value);
                            String filePath = FileHelper.copyAudioFile(file, voiceSavePath);
                            value = filePath;
                        } else if (contentType == 1) {
                            File file = new File(value);
                            String filePath = FileHelper.copyImageFile(file, imageSavePath);
                            value = filePath;
                        }
                        controller.forwardMessage(chattype, contentType, value, fileSize);//这句是单条转发
                    }

                }
            }

        }
    }


    private void initVoiceBottomView() {
        voiceTimeView = (TextView) findViewById(R.id.long_voice_time_tv);
        bottomVoiceView = (FrameLayout) findViewById(R.id.bottom_voice_layout);
        voiceBtn = (ToggleButton) findViewById(R.id.voice_btn);
        playingView = (ImageView) findViewById(R.id.playing_view);
        closeBtn = (ImageButton) findViewById(R.id.close_btn);

        voiceBtn.setOnClickListener(this);
        closeBtn.setOnClickListener(this);
    }

    /**
     * Inflated once; showVoicePopup wraps it, and its two entries dispatch to onClick.
     */
    private void initVoiceView() {
        voiceView = LayoutInflater.from(getApplicationContext())
                .inflate(R.layout.recode_voice_item, null);
        TextView shortVoiceView = (TextView) voiceView.findViewById(R.id.voice_short_tv);
        TextView longVoiceView = (TextView) voiceView.findViewById(R.id.voice_long_tv);

        shortVoiceView.setOnClickListener(this);
        longVoiceView.setOnClickListener(this);
    }

    private void showVoicePopup() {
        // Created on first use and reused; it is focusable and shown 80 px up from the
        // bottom-left.
        if (voicePopup == null) {
            voicePopup = new PopupWindow(voiceView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            voicePopup.setBackgroundDrawable(new BitmapDrawable());
            voicePopup.setOutsideTouchable(false);
        }
        voicePopup.showAtLocation(
                (View) findViewById(R.id.iv_chat_type), Gravity.BOTTOM | Gravity.LEFT, 0, 80);
        voicePopup.update();
    }

    private void dismissVoicePopup() {
        if (voicePopup != null && voicePopup.isShowing()) {
            voicePopup.dismiss();
        }
    }

    /**
     * Shares animationDrawable with the hold-to-talk animation.
     */
    private void startRecordVoiceAnimation() {
        playingView.setImageResource(R.drawable.record_voice_anim);
        animationDrawable = (AnimationDrawable) playingView.getDrawable();
        animationDrawable.start();
    }

    private void stopRecordVoiceAnimation() {
        if (animationDrawable != null && animationDrawable.isRunning()) {
            animationDrawable.stop();
        }
        // 设置播放前的界面
        playingView.setImageResource(R.drawable.recording_icon);

    }

    private int longVoiceTimes = 1;
    /**
     * longVoiceTimes starts at 1, so the first tick, one second after starting, shows 1'' and then
     * the counter becomes 2.
     */
    private Runnable LongVoiceRunnable = new Runnable() {
        //长语音录音计时
        @Override
        public void run() {
            voiceTimeView.setText(String.valueOf(longVoiceTimes) + "''");
            longVoiceTimes++;
            longVoiceTimeHandler.postDelayed(LongVoiceRunnable, 1000);
        }
    };

    @Override
    public void sendVoice(String filePath, int fileSize, String fileName) {
        // Callback from the long recorder; it always sends with message type 1 rather than the
        // current msgType, along with the current receipt flag.
        controller.sendMediaFile(filePath, fileSize, fileName,
                2, 1, receipt, "");
        albumUpdateHandler.sendEmptyMessage(333);
    }

    /**
     * isFinish true stops the recording and closes the screen; false resets the long-recording
     * panel and opens the chat info screen. Cancel only closes the dialog.
     */
    public void showNoticeMsg(final String msg, final boolean isFinish) {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getResources().getString(R.string.custom_hint));
        dialog.setMessage(msg);
        dialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (isFinish) {
                    recordLongVoice.stopRecodeVoice();
                    finish();
                    dialog.dismiss();
                } else {
                    bottomVoiceView.setVisibility(View.GONE);
                    chatBottomLayout.setVisibility(View.VISIBLE);
                    chatModel = CHAT_TEXT;
                    voiceBtn.setChecked(false);
                    recordLongVoice.stopRecodeVoice();
                    stopRecordVoiceAnimation();
                    recordLongVoice.destory();
                    longVoiceTimes = 1;
                    longVoiceTimeHandler.removeCallbacks(LongVoiceRunnable);
                    voiceTimeView.setText("0''");
                    isRecording = false;
                    controller.openChatInfoActivity();
                    dialog.dismiss();
                }
            }
        });
        dialog.setNegativeButton(getResources().getString(R.string.cancel), null);
        dialog.show();
    }

    @Override
    public void setTopCallValid(boolean valid) {
        if (valid) {
            topCallButton.setVisibility(View.VISIBLE);
        } else {
            topCallButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void notifyUserStatus(Map users) {
        // One-to-one chats refresh when the map contains this chat's id. Groups scan only the
        // newest 10 rows for a listed sender (25 rows check indexes 15 to 24) and refresh once.
        if (chattype == 0) {
            if (users.containsKey(chatid)) {
                albumUpdateHandler.sendEmptyMessage(0);//更新在线状态
            }
        } else {
            int count = chatListData.size();
            int begin = 0;
            if (count > 10) {
                begin = count - 10;
            } else {
                begin = 0;
            }
            for (int i = begin; i < count; i++) {
                ChatContentModel chat = chatListData.get(i);
                if (users.containsKey(chat.getUserid())) {
                    albumUpdateHandler.sendEmptyMessage(0);//更新在线状态
                    break;
                }
            }

        }
    }

    @Override
    public void sendMsgsForward() {
        // Forwards each message kept from the intent, except into a deleted chat: files by
        // reference, audio and images after copying them into this chat's directories, video by
        // its own path, and text types 0 and 7 as content. The shared value field is reused for
        // each media path.
        if (chattype != 100) {
            if (forwardList != null && controller != null) {
                for (ChatContentModel model : forwardList) {
                    if (model.getContenttype() == 4) {
                        controller.forwardFile(chattype, model.getContenttype(), model.getAttachment(),
                                model.getAttachmentSize(), model.getAttachmentName(), model.getAttachmentUrl());
                    } else {
                        String filePath;
                        if (model.getContenttype() == 2 || model.getContenttype() == 3 || model.getContenttype() == 1) {
                            if (model.getContenttype() == 2) {
                                File file = new File(model.getAttachment());
                                String filePath001 = FileHelper.copyAudioFile(file, voiceSavePath);
                                value = filePath001;
                            } else if (model.getContenttype() == 3) {
                                value = model.getAttachment();
                            } else {
                                File file = new File(model.getAttachment());
                                filePath = FileHelper.copyImageFile(file, imageSavePath);
                                value = filePath;
                            }
                            controller.forwardMessage(chattype, model.getContenttype(), value, model.getAttachmentSize());
                        } else if (model.getContenttype() == 0
                                || model.getContenttype() == 7) {
                            Log.i("ln", "多消息转发的文本发送方法执行了==》》》" + model.toString());
                            controller.forwardMessage(chattype, model.getContenttype(), model.getContent(), fileSize);
                        }
                    }
                }
            }
        }
    }

    //冒泡排序
    public static void sortList(List list, String operation) {
        // Bubble sort in place on the values' integer strings: ">" sorts ascending and any other
        // operation descending. Example with "<": [3, 7, 5] becomes [7, 5, 3]. Elements are
        // written back as Integer objects.
        for (int i = 0; i < list.size(); i++) {
            for (int j = 0; j < list.size() - i - 1; j++) {
                int a = Integer.parseInt(list.get(j).toString());
                int b = Integer.parseInt(list.get(j + 1).toString());
                if (">".equals(operation)) {
                    if (a > b) {
                        list.set(j, b);
                        list.set(j + 1, a);
                    }
                } else {
                    if (a < b) {
                        list.set(j, b);
                        list.set(j + 1, a);
                    }
                }
            }
        }
    }

    /**
     * Light-app text from the intent, sent once by sendForwardMessage.
     */
    private String lightappcontent = null;

    @Override
    public void onLongClick(String title, final int position) {
        ChatContentModel model;
        // title is a label from the adapter's long-press menu, compared against string resources.
        // position indexes chatListData directly and is ignored when it is past the end.
        if (chatListData != null && position >= chatListData.size()) {
            return;
        } else {
            model = chatListData.get(position);
        }
        // More: enter multi-select with an empty selection and show the delete/forward popup.
        if (getResources().getString(R.string.dialog_more).equals(title)) {
            //更多
            isShowBottomMenu = false;
            chatListAdapter.stopVoicePlayWhenVoiceRecorder();
            isShowBottomMenu = true;
            isChatDeletePopupWindow = true;
            chatListAdapter.removeAllItemAndMsgIdData();
            chatListAdapter.setCheckBoxState(1);
            deletePopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            deletePopupWindow.showAtLocation((View) findViewById(R.id.chatRelativeLayout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } else if (getResources().getString(R.string.copy).equals(title)) {
            //复制消息
            try {
                // Same copy rules as the context menu, plus video (type 3).
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    android.content.ClipboardManager cm = (android.content.ClipboardManager) getSystemService(
                            Context.CLIPBOARD_SERVICE);
                    if (model.getContenttype() == 1) {
                        pasteimageurl = model.getAttachmentUrl();
                        pasteimagepath = model.getAttachment();
                        cm.setPrimaryClip(ClipData.newPlainText("copy-image", model.getAttachment()));
                    } else if (model.getContenttype() == 3) {
                        pasteimageurl = model.getAttachmentUrl();
                        pasteimagepath = model.getAttachment();
                        cm.setPrimaryClip(ClipData.newPlainText("copy-video", model.getAttachment()));
                    } else if (model.getContenttype() == 2) {
                        pasteimageurl = model.getAttachmentUrl();
                        pasteimagepath = model.getAttachment();
                        cm.setPrimaryClip(ClipData.newPlainText("copy-audio", model.getAttachment() + ";" + model.getAttachmentSize()));
                    } else {
                        cm.setPrimaryClip(ClipData.newPlainText("Text", model.getContent()));
                    }
                } else {
                    android.text.ClipboardManager cm = (android.text.ClipboardManager) ChatActivity.this.getSystemService(CLIPBOARD_SERVICE);
                    if (model.getContenttype() == 1) {
                        pasteimageurl = model.getAttachmentUrl();
                        pasteimagepath = model.getAttachment();
                        cm.setText("ecloud-copy-image:" + model.getAttachment());
                    } else if (model.getContenttype() == 3) {
                        pasteimageurl = model.getAttachmentUrl();
                        pasteimagepath = model.getAttachment();
                        cm.setText("ecloud-copy-video:" + model.getAttachment());
                    } else if (model.getContenttype() == 2) {
                        pasteimageurl = model.getAttachmentUrl();
                        pasteimagepath = model.getAttachment();
                        cm.setText("ecloud-copy-audio:" + model.getAttachment() + ";" + model.getAttachmentSize());
                    } else {
                        cm.setText(model.getContent());
                    }
                }
            } catch (Exception e1) {
            }

        } else if (getResources().getString(R.string.resend_full).equals(title)) {
            //重发
            controller.retrySend(model);

        } else if (getResources().getString(R.string.revoke).equals(title)) {
            //撤回
            revokNum++;
            // A revoke also stops later intent forwards through revokNum, then removes the row
            // locally with the same date handover as delete.
            controller.revokeSend(model);//发送撤回
            if (!TextUtils.isEmpty(model.getChatdate())
                    && position < chatListData.size() - 1) {
                ChatContentModel nextMode = chatListData.get(position + 1);
                if (TextUtils.isEmpty(nextMode.getChatdate())) {
                    nextMode.setChatdate(model.getChatdate());
                }
            }
            chatListData.remove(position);
            updateListView();
        } else if (getResources().getString(R.string.delete_lable).equals(title)) {
            //删除
            controller.deleteChat(model);
            if (!TextUtils.isEmpty(model.getChatdate())
                    && position < chatListData.size() - 1) {
                ChatContentModel nextMode = chatListData.get(position + 1);
                if (TextUtils.isEmpty(nextMode.getChatdate())) {
                    nextMode.setChatdate(model.getChatdate());
                }
            }
            chatListData.remove(position);
            updateListView();
        } else if (getResources().getString(R.string.forwarding).equals(title)) {
            //转发
            if (model.getContenttype() == 1
                    && model.getIsthumbnail() == 1) {
                Intent intent = new Intent(this, ImageViewActivity.class);
                intent.putExtra(ImageViewActivity.IMAGE_SOURCE_TYPE,
                        ImageViewActivity.IMAGE_SOURCE_FILE);
                intent.putExtra(ImageViewActivity.IMAGE_SOURCE_SOURCE, model.getAttachment());//本地存储路径
                intent.putExtra(ImageViewActivity.IMAGE_SOURCE_ID, model.getId());//存入数据库的Id
                intent.putExtra(ImageViewActivity.IMAGE_SOURCE_TAG, 1);
                intent.putExtra(ImageViewActivity.IMAGE_SOURCE_POSITION, position);//在聊天框里的位置
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, ForwardActivity.class);
                intent.putExtra("contentType", model.getContenttype());
                if (model.getContenttype() != 0 && model.getContenttype() != 7) {
                    if (model.getAttachment() != null && model.getAttachment().length() != 0) {
                        intent.putExtra("value", model.getAttachment());//文件绝对路径
                        intent.putExtra("filesize", model.getAttachmentSize());
                        intent.putExtra("name", model.getAttachmentName());
                        intent.putExtra("url", model.getAttachmentUrl());
                    } else {
                        intent.putExtra("value", model.getAttachment());
                        intent.putExtra("filesize", model.getAttachmentSize());
                        intent.putExtra("name", model.getAttachmentName());
                        intent.putExtra("url", model.getAttachmentUrl());
                    }
                } else {
                    intent.putExtra("value", model.getContent());
                }
                startActivity(intent);
            }
        } else if (title.equals(getResources().getString(R.string.dialog_save))) {
            // Saving needs a remote url and a stored token; it shows a progress dialog and
            // remembers the row in positionCash for the result.
            if (TextUtils.isEmpty(model.getAttachmentUrl())) {
                Toast.makeText(this, "该文件已失效!", Toast.LENGTH_SHORT).show();
            } else {
                SharedPreferences preference = app.getSharedPreferences(app.getResources().getString(R.string.packagename),
                        Context.MODE_PRIVATE);
                String oaToken = preference.getString("token", "");
                if (TextUtils.isEmpty(oaToken)) {
                    Toast.makeText(this, "对不起!您没有云盘权限!", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "保存到云盘!", Toast.LENGTH_SHORT).show();
                    progressDialog = ProgressDialog.show(this, null, getResources().getString(R.string.uploading), true, false);
                    positionCash = position;
                    app.setBackName("ChatActivity");
                    controller.yunOperator("", 0, model);
                }
            }
        } else if (title.equals(getResources().getString(R.string.dialog_preview))) {
            // Preview uses cloud operation type 1 on the same positionCash row.
            Toast.makeText(this, "预览!", Toast.LENGTH_SHORT).show();
            progressDialog = ProgressDialog.show(this, null, getResources().getString(R.string.generating_preview), true, false);
            positionCash = position;
            controller.yunOperator("", 1, model);
        } else if (title.equals(getResources().getString(R.string.add_to_schedule))) {
            //添加至工作日程
            if (confirmAddToSchedulsPopupWindow == null) {
                // The schedule popup is created once. Its confirm button joins the selected rows'
                // content with commas in the map's iteration order (",x,y" becomes "x,y") and
                // opens the schedule page; with nothing selected it returns and leaves the popup
                // open. Any other button falls through to leave selection mode.
                confirmAddToSchedulsPopupWindow = new ChatDeletePopupWindow(ChatActivity.this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.popupwindow_forwarding_btn:
                                if (chatListAdapter.getItemAndMsdId().size() != 0) {
                                    StringBuilder sb = new StringBuilder();
                                    Map<String, String> map = chatListAdapter.getItemAndMsdId();
                                    List<Integer> list = new ArrayList<Integer>();
                                    for (Map.Entry<String, String> entry : map.entrySet()) {
                                        list.add(Integer.valueOf(entry.getKey()));
                                    }
                                    for (int position : list) {
                                        ChatContentModel fromListentity = chatListData.get(position);
                                        sb.append(",").append(fromListentity.getContent());
                                    }
                                    String result = sb.toString().replaceFirst(",", "");
                                    SharedPreferences mPrefs = getSharedPreferences(getResources().
                                            getString(R.string.packagename), Context.MODE_PRIVATE);
                                    String token = mPrefs.getString("token", "");
                                    String userCode = ECloudApp.i().getLoginInfo().getUsercode();
                                    String url = Const.add_schedule_url + "&token=" + token + "&usercode=" + userCode + "&type=add&TARGET_NEW";
                                    Intent intent = new Intent(ChatActivity.this, BrowserActivity.class);
                                    intent.putExtra("url", url);
                                    intent.putExtra("extra_data", result);
                                    intent.putExtra(BrowserActivity.IS_SHOWHEAD, "1");
                                    startActivity(intent);
                                } else {
                                    return;
                                }
                                break;
                        }
                        isChatDeletePopupWindow = false;
                        chatListAdapter.removeAllItemAndMsgIdData();
                        chatListAdapter.setIsAddToSchedule(false);
                        chatListAdapter.setCheckBoxState(0);
                        confirmAddToSchedulsPopupWindow.dismiss();
                    }
                });
                confirmAddToSchedulsPopupWindow.setCanClick(true);
                confirmAddToSchedulsPopupWindow.setTextColor(getResources().getColor(R.color.blue));
                confirmAddToSchedulsPopupWindow.setButtonText(R.string.cancel, R.string.ok);
            }
            // Enters schedule selection mode with an empty selection.
            chatListAdapter.setIsAddToSchedule(true);
            chatListAdapter.removeAllItemAndMsgIdData();
            chatListAdapter.setCheckBoxState(1);
            confirmAddToSchedulsPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            confirmAddToSchedulsPopupWindow.showAtLocation((View) findViewById(R.id.chatRelativeLayout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            isChatDeletePopupWindow = true;
        }
    }

    /**
     * Shared by save and preview; notifyCloudSaveSuccess dismisses it.
     */
    private ProgressDialog progressDialog;

    /**
     * file_id 0 means failure. fileName "3" marks the preview path, so only the save path sets the
     * row's fileid and shows a result dialog. Runs on the UI thread and dismisses the progress
     * dialog opened by onLongClick.
     */
    @Override
    public void notifyCloudSaveSuccess(final String fileName, final long file_id) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (0L == file_id) {
                    if (fileName.equals("3")) {
                        progressDialog.dismiss();
                        Toast.makeText(getApplicationContext(), getResources().getString(
                                R.string.create_preview_failed), Toast.LENGTH_SHORT).show();
                    } else {
                        progressDialog.dismiss();
                        showDialogMsg(fileName + getResources().getString(R.string.save_cloud_failed));
                    }

                } else {
                    if (fileName.equals("3")) {
                        progressDialog.dismiss();
                    } else {

                        chatListData.get(positionCash).setFileid(file_id);
                        updateListView();
                        progressDialog.dismiss();
                        showDialogMsg(fileName + getResources().getString(R.string.save_cloud_success));
                    }
                }
            }
        });
    }

    private void showDialogMsg(String msg) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getResources().getString(R.string.custom_hint_notice));
        dialog.setMessage(msg);
        dialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    // 消息撤回后重新加载聊天记录
    private Handler UnReadMsgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Repeats initChat's reset and reload, without the directory and draft steps.
            chatListData.clear();
            controller.initialize(userid, chatid, chattype);
            controller.initChat();
            unReadCount = controller.getUnReadCount();
            refreshViewHandler.setNewCount(unReadCount);
            controller.loadChatContent(unReadCount);
            updateListView();
        }

    };

    /**
     * onChange runs on the given handler's thread and posts message 1, whose value
     * UnReadMsgHandler does not read.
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

    /**
     * Delete and forward buttons of the multi-select popup; an empty selection does nothing.
     */
    private OnClickListener itemsOnClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.popupwindow_delete_btn:
                    Map<String, String> map = new HashMap<String, String>();
                    map = chatListAdapter.getItemAndMsdId();
                    if (map.size() == 0 || map.isEmpty()) {
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ChatActivity.this);
                        builder.setTitle(getResources().getString(R.string.hint));
                        builder.setMessage("是否删除选中的" + map.size() + "项？");
                        builder.setNegativeButton(getResources().getString(R.string.cancel), null);
                        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            @SuppressLint("ResourceAsColor")
                            public void onClick(DialogInterface dialogInterface, int i) {
                                final ProgressDialog progressDialog = ProgressDialogUtils.showProgressDialog(ChatActivity.this, "正在删除，速度很快，稍安勿躁...");
                                try {
                                    isShowBottomMenu = false;
                                    isChatDeletePopupWindow = true;
                                    deletePopupWindow.setTextColor(R.color.gray2);
                                    progressDialog.show();
                                    Map<String, String> map = new HashMap<String, String>();
                                    map = chatListAdapter.getItemAndMsdId();
                                    List<Integer> list = new ArrayList<Integer>();
                                    for (Map.Entry<String, String> entry : map.entrySet()) {
                                        // Selection keys are row indexes in chatListData.
                                        list.add(Integer.valueOf(Integer.valueOf(entry.getKey())));
                                    }
                                    // 从大到小删除，避免下标错位
                                    sortList(list, "<");
                                    // Each removal moves the date header forward just like a
                                    // single delete.
                                    for (int position : list) {
                                        ChatContentModel model = chatListData.get(position);
                                        controller.deleteChat(model);
                                        if (!TextUtils.isEmpty(model.getChatdate())
                                                && position < chatListData.size() - 1) {
                                            ChatContentModel nextMode = chatListData.get(position + 1);
                                            if (TextUtils.isEmpty(nextMode.getChatdate())) {
                                                nextMode.setChatdate(model.getChatdate());
                                            }
                                        }
                                        chatListData.remove(position);
                                        updateListView();
                                    }
                                    progressDialog.dismiss();
                                    chatListAdapter.removeAllItemAndMsgIdData();
                                    isChatDeletePopupWindow = false;
                                    deletePopupWindow.dismiss();
                                    chatListAdapter.setCheckBoxState(0);

                                } catch (Exception e) {
                                    // On failure, selection mode ends with a toast; rows already
                                    // removed stay removed.
                                    e.printStackTrace();
                                    progressDialog.dismiss();
                                    Toast.makeText(ChatActivity.this, "删除失败哟", Toast.LENGTH_SHORT).show();
                                    isChatDeletePopupWindow = false;
                                    deletePopupWindow.dismiss();
                                    chatListAdapter.setCheckBoxState(0);
                                }

                            }
                        });
                        builder.show();
                    }
                    break;
                case R.id.popupwindow_forwarding_btn:
                    isChatDeletePopupWindow = true;
                    Map<String, String> forward = new HashMap<String, String>();
                    forward = chatListAdapter.getItemAndMsdId();
                    if (forward.size() == 0 || forward.isEmpty()) {
                    } else {
                        ArrayList<ChatContentModel> forwardData = new ArrayList<ChatContentModel>();
                        // A selected image that is still a thumbnail (isthumbnail 1) stops the
                        // forward and clears the selection.
                        boolean hasThumbnail = false;
                        for (Map.Entry<String, String> entry : forward.entrySet()) {
                            ChatContentModel modelTemp = new ChatContentModel();
                            modelTemp = chatListData.get(Integer.valueOf(entry.getKey()));
                            if (modelTemp.getContenttype() == 1
                                    && modelTemp.getIsthumbnail() == 1) {
                                Toast.makeText(ChatActivity.this, "选中中包含了没有下载的图片，请重新选择", Toast.LENGTH_SHORT).show();
                                chatListAdapter.removeAllItemAndMsgIdData();
                                hasThumbnail = true;
                                break;
                            }
                            forwardData.add(modelTemp);
                        }
                        if (!hasThumbnail) {
                            isChatDeletePopupWindow = false;
                            deletePopupWindow.dismiss();
                            chatListAdapter.removeAllItemAndMsgIdData();
                            chatListAdapter.setCheckBoxState(0);
                            // Any earlier intent forward list is cleared before ForwardActivity
                            // opens with the selection.
                            if (forwardList != null) {
                                forwardList.clear();
                            }
                            Intent intent = new Intent(ChatActivity.this, ForwardActivity.class);
                            intent.putExtra("msgs_batch_forward", forwardData);
                            startActivity(intent);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Hides and disables the input bar.
     */
    private void disableForDeleted() {
        chatBottomLayout.setEnabled(false);
        chatBottomLayout.setVisibility(View.GONE);
    }

    private void cancelDisable() {
        chatBottomLayout.setEnabled(true);
        chatBottomLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Messages from the intent's multi-forward extra; the popup's forward button clears it.
     */
    private List<ChatContentModel> forwardList = null;
    private ChatDeletePopupWindow confirmAddToSchedulsPopupWindow;

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {
        // Long-pressing the first grid entry sends today's yyyy-MM-dd-log.txt and
        // yyyy-MM-dd-bug.log from the root folder as files (type 4), skipping any that do not
        // exist.
        if (position == 0) {
            //长按照片按钮发送当天的日志文件
            hiddenBottomMen();
            if (!FileHelper.isSDCardMounted()) {
                displayToastLong("SD卡未准备");
            } else if (FileHelper.getSDFreeSize() < 2) {
                displayToastLong("SD卡空间不足");
            } else {
                List<String> paths = new ArrayList<String>();
                String logFilePath = FileHelper.ecloud_root + "/" + sdf1.format(Calendar.getInstance().getTime()) + "-log.txt";
                paths.add(logFilePath);

                logFilePath = FileHelper.ecloud_root + "/" + sdf1.format(Calendar.getInstance().getTime()) + "-bug.log";
                paths.add(logFilePath);
                for (String path : paths) {
                    final File photo_file = new File(path);
                    if (photo_file.exists()) {
                        controller.sendMediaFile(path, (int) photo_file.length(),
                                photo_file.getName(), 4, msgType, receipt, null);
                    }
                }
            }
        }
        return false;
    }

    /**
     * Day format for the log file names in onItemLongClick.
     */
    private final static SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Grants reported by PermissionUtils are ignored; onRequestPermissionsResult only hands the
     * result on to it.
     */
    private PermissionUtils.PermissionGrant mPermissionGrant = new PermissionUtils.PermissionGrant() {
        @Override
        public void onPermissionGranted(int requestCode) {
            switch (requestCode) {
                default:
                    return;
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionUtils.requestPermissionsResult(this, requestCode, permissions, grantResults, mPermissionGrant);
    }

    /**
     * Rounds dp to pixels: density 1.5 and 15 dp give 22.5 + 0.5 = 23 px.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Always scrolls to the newest row; message 1 (an old height larger than the stored one) also
     * closes the attachment menu.
     */
    private class InputHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            chatListView.setSelection(chatListData.size() - 1);
            if (what == 1 && isShowBottomMenu) {
                hiddenBottomMen();
            }

        }
    }

    /**
     * Shows the attachment menu for any message.
     */
    private class MenuHandler extends Handler {
        public MenuHandler() {
            super();
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            bottom_menu_layout.setVisibility(View.VISIBLE);
        }
    }

}
