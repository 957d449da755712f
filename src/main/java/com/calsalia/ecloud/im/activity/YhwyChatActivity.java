/*
 * Runs the chat screen for one conversation. It supports text, face tokens, gallery and camera
 * images, hold-to-talk voice clips and clipboard copy and paste. onCreate resolves the chat id,
 * builds the header, input bar, face pager and message list, and only then creates
 * YhwyChatController over the same listData that the list adapter shows. The controller fills and
 * changes that list and calls back through the screen interface: notifyChangeData, onMessageSent
 * and getFirstChatTime. Image, camera and paste flows go out through startActivityForResult and
 * come back in onActivityResult keyed by the request-code constants. Voice recording spans
 * onTouch, a one-second talkRunnable tick and sendVoice, which share the isSentVoice, cancelRecord
 * and talktime fields.
 */
package com.calsalia.ecloud.im.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calsalia.ecloud.BaseActivity;
import com.calsalia.ecloud.ChatSettingActivity;
import com.calsalia.ecloud.ImageViewActivity;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.component.ChatInputEditText;
import com.calsalia.ecloud.component.ChatRelativeLayout;
import com.calsalia.ecloud.controller.YhwyChatController;
import com.calsalia.ecloud.im.activity.adapter.ChatMenuAdapter;
import com.calsalia.ecloud.im.activity.adapter.FaceImageAdapter;
import com.calsalia.ecloud.im.activity.adapter.FacePagerAdapter;
import com.calsalia.ecloud.im.activity.adapter.YhwyChatAdapter;
import com.calsalia.ecloud.im.multimage.GalleryActivity;
import com.calsalia.ecloud.model.ChatContentModel;
import com.calsalia.ecloud.model.ConstantModel;
import com.calsalia.ecloud.model.EmoModel;
import com.calsalia.ecloud.ui.YhwyChatScreen;
import com.calsalia.ecloud.utils.FileHelper;
import com.calsalia.ecloud.utils.VoiceRecorder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * <p/>
 * 聊天界面
 */
public class YhwyChatActivity extends BaseActivity implements YhwyChatScreen, YhwyChatAdapter.IMessageSendCallBack, View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener, ViewPager.OnPageChangeListener, ChatInputEditText.IPasteMimeFileSend {
    /**
     * 日志标签
     */
    public static final String TAG = "YhwyChatActivity";

    /**
     * 当前聊天id
     */
    private String chatid;

    /**
     * Receives messages from the size-change listener. Every message scrolls the list to its last
     * row, and what == 1 also closes the bottom menu.
     */
    private InputHandler inputHandler = new InputHandler();

    /**
     * 文件发送相关requestcode
     */
    private final int UPLOAD_PICTURE = 2;//本地上传图片
    /**
     * The camera writes to a fixed file under this chat's image folder. Its result is re-read from
     * that same path, passed to PictureActivity under TAKE_CONFIRM, and the confirmed path is then
     * sent.
     */
    private final int TAKE_PICTURE = 3;//基地拍照
    private final int TAKE_CONFIRM = 4;//拍照图片确认编辑
    /**
     * Request codes for the dialogs opened by the paste callbacks onPasteImage and onPasteAudio.
     */
    private final int PASTE_IMAGE = 5;//剪贴板发送图片
    private final int PASTE_AUDIO = 6;//剪贴板发送语音
    /**
     * 模式切换，切换文字和语音模式
     */
    private final int CHAT_TEXT = 0;
    /**
     * chatModel holds CHAT_TEXT or CHAT_VOICE. The type button toggles between them, and
     * showFaceWindow forces CHAT_TEXT because face tokens go into the text box.
     */
    private final int CHAT_VOICE = 1;

    /**
     * 每页表情数
     */
    private static final int facePageSize = 25;

    /**
     * 牛牛表情每页数量
     */
    private static final int n_facePageSize = 8;

    /**
     * 业务控制层
     */
    private YhwyChatController controller;
    /**
     * 群聊消息列表
     */
    private ListView yhwyChatView;
    /**
     * 输入部分整体
     */
    private ChatRelativeLayout chatRelativeLayout;
    /**
     * 底部输入部分
     */
    private ChatRelativeLayout chatBottomLayout;


    /**
     * 发送按钮
     */
    private Button sendButton;
    /**
     * 模式切换（语音，文字）
     */
    private ImageView chatTypeButton;
    /**
     * 输入框
     */
    private ChatInputEditText messageEdit;
    /**
     * 消息列表适配器
     */
    private YhwyChatAdapter yhwyAdapter;

    /**
     * face模块部分
     */
    private FrameLayout mFaceView;//表情窗口
    /**
     * Pages come from mPageViews, and onPageSelected moves the focused dot to match.
     */
    private ViewPager faceViewPager;
    private ViewGroup faceViewGroup;//面板的ViewGroup

    private ArrayList<View> mPageViews;

    /**
     * Holds one indicator dot per face page, added in initFaceView in the same order as
     * mImageViews.
     */
    private ViewGroup indicatorViewGroup;

    private GridView nface_grid_view;
    private GridView face_GridView;

    /**
     * Assigned only inside startAnimation's delayed runnable, so it stays null until that post has
     * run. stopAnimation therefore checks for null before stopping it.
     */
    private AnimationDrawable animationDrawable;

    /**
     * 底部menu模块
     */
    private ImageView bottom_menu_option;//底部菜单按扭
    /**
     * Its visibility is mirrored in isShowBottomMenu. Every place that shows or hides it also
     * updates that flag.
     */
    private FrameLayout bottom_menu_layout;//底部筐
    private GridView menu_grid_view;


    /**
     * 语音部分
     */
    private LinearLayout chatTalkLayout;//按住说话layout
    /**
     * During a recording these two swap visibility as the finger drags above or back onto the talk
     * button.
     */
    private ImageView iv_talk, iv_delete_talk;
    private TextView timerText;

    /**
     * talking popup window object
     */
    private View talkWinView;
    /**
     * Created lazily on the first press of the talk button and reused after that.
     */
    private PopupWindow talkWinPopup;

    /**
     * Assigned in inintTalkingWindow, so it is only set once showTalkingWindow has created the
     * popup.
     */
    private Vibrator vibrator;


    /**
     * 录音上下文类
     */
    private VoiceRecorder voiceRecorder;

    /**
     * 语音文件
     */
    private File audioFile;

    /**
     * 是否取消录音
     */
    private boolean cancelRecord = false;
    /**
     * 录音开始时间
     */
    private long startRecordtime = 0;
    /**
     * 录音结束时间
     */

    private long endRecordtime = 0;

    /**
     * 是否已经完成发送
     */
    private boolean isSentVoice = true;


    /**
     * 底部文字数组
     */
    private String[] buttom_menus_array = null; //用于存储从资源文件中读取的菜单


    /**
     * Read by the back key and by InputHandler to decide whether the bottom menu must be closed
     * first.
     */
    private boolean isShowBottomMenu = false;

    /****** 以下为数据部分 *******/
    private String imageSavePath = "";
    /**
     * Both paths are formatted from usercode and chatid in initChatView. The image folder is
     * created there, while the voice folder is created when a recording starts.
     */
    private String voiceSavePath = "";

    /**
     * 界面上的控件
     */
    private ProgressBar contentLoadBar;

    /**
     * 显示消息列表
     */
    private ArrayList<ChatContentModel> listData = new ArrayList<ChatContentModel>();

    /**
     * Countdown label and mask in the popup. talkRunnable shows them for the last ten seconds of
     * the sixty-second limit.
     */
    private TextView tv_voicetime;
    private ImageView iv_voicemask;

    /**
     * Drives talkRunnable once per second. onDestroy and sendVoice remove the runnable so it stops
     * ticking.
     */
    private static final Handler timeHandler = new Handler();

    /**
     * 聊天界面点击事件
     */
    private AdapterView.OnItemClickListener onChatViewItemClick = new AdapterView.OnItemClickListener() {

        // position indexes listData directly, because the adapter is built over that same list.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // 大图查看
            ChatContentModel model = listData.get(position);
            // Only image rows (content type 1) that have a local attachment path open the
            // full-size viewer. Other rows ignore taps.
            if (model.getContenttype() == 1 && !TextUtils.isEmpty(model.getAttachment())) {
                Intent intent = new Intent(YhwyChatActivity.this,
                        ImageViewActivity.class);
                intent.putExtra(ImageViewActivity.IMAGE_SOURCE_TYPE,
                        ImageViewActivity.IMAGE_SOURCE_FILE);
                intent.putExtra(ImageViewActivity.IMAGE_SOURCE_SOURCE, model.getAttachment());
                intent.putExtra(ImageViewActivity.IMAGE_SOURCE_ID, model.getId());
                startActivity(intent);
            }
        }
    };
    /**
     * 聊天界面相对layout大小改变事件回调
     */
    private ChatRelativeLayout.OnSizeChangedListener chatBottomLayoutOnSizeChanged = new ChatRelativeLayout.OnSizeChangedListener() {
        // Remembers the previous oldh seen from either layout, because one listener instance is
        // registered on both of them.
        private int height = 0;

        @Override
        public void onSizeChanged(int w, int h, int oldw, int oldh) {
            // The first layout pass, with oldh == 0, is skipped. For example, oldh 800 against a
            // stored height of 0 sends message 0 and message 1 and stores 800. A later oldh of 500
            // sends only message 0, because 500 is not greater than 800, and stores 500.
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

    /**
     * 表情数据
     */
    private ArrayList<EmoModel> chatemos = new ArrayList<EmoModel>();

    /**
     * Runs the base back handling and then hides the keyboard bound to the message box.
     */
    @Override
    protected void back() {
        super.back();
        hideSoftInput(messageEdit);
    }

    /**
     * The views are built before the controller exists. notifyChangeData and onMessageSent
     * dereference yhwyAdapter, yhwyChatView and contentLoadBar, which are set in these init steps.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_yhwy_chat);
        // With no "chatid" extra, the screen falls back to the group id for the current user, with
        // surrounding whitespace trimmed.
        chatid = getIntent().getStringExtra("chatid");
        if (TextUtils.isEmpty(chatid))
            chatid = ConstantModel.getGroupId(userid).trim();

        initHeaderView();
        initChatView();
        initFaceView();
        initChatListView();

        // The controller receives this activity both as a context and as the screen, plus the
        // shared listData that it fills.
        controller = new YhwyChatController(this, this, listData);
        controller.initialize(userid, chatid);


    }

    /**
     * Publishes the open chat id to the application object. onDestroy resets it to an empty
     * string.
     */
    @Override
    protected void onResume() {
        super.onResume();

        app.setChatid(chatid);

    }

    /**
     * If a recording is still running (isSentVoice false), it is stopped and its partial file
     * deleted. isSentVoice is set to true first, so a later sendVoice call finds nothing to send.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        timeHandler.removeCallbacks(talkRunnable);
        if (voiceRecorder != null && !isSentVoice) {
            isSentVoice = true;
            voiceRecorder.measureStop();
            audioFile.delete();
        }
        app.setChatid("");
        controller.onDestory();
    }

    @Override
    protected String getTAG() {
        return TAG;
    }

    /**
     * 初始化聊天内容列表
     */
    private void initChatListView() {
        // The list shares listData with the controller, hides the input panels on touch, and is
        // registered for the copy, delete and resend context menu.
        yhwyChatView = (ListView) findViewById(R.id.broadcast_chat_lv);
        yhwyChatView.setOnItemClickListener(onChatViewItemClick);
        yhwyChatView.setOnTouchListener(this);
        yhwyAdapter = new YhwyChatAdapter(this, this, listData,
                yhwyChatView);
        yhwyChatView.setAdapter(yhwyAdapter);// 设置list
        registerForContextMenu(yhwyChatView);
        yhwyChatView.setBackgroundDrawable(ChatSettingActivity.getChatBackground());//设置背景
    }

    /**
     * 初始化Title部分
     */
    private void initHeaderView() {
        // The title comes from the "subject" intent extra.
        initHeader();
        setTopTitle(getIntent().getStringExtra("subject"));

        hiddenFunctionButton();

    }

    /**
     * 初始化对话部分
     */
    private void initChatView() {
        // Voice and image folders are scoped per user code and chat id through FileHelper's format
        // patterns.
        voiceSavePath = String.format(FileHelper.ECLOUD_VOICE,
                usercode, chatid);
        // The image folder is made up front, as the camera's shot (拍照) is written into it.
        imageSavePath = String.format(FileHelper.ECLOUD_IMAGE, usercode, chatid);
        File file = new File(imageSavePath);
        if (!file.exists()) {
            file.mkdirs();
        }

        // Only the first three strings of the menu array become grid items, so the array must hold
        // at least three entries. Grid positions 0 to 2 then equal array indexes, which
        // onItemClick relies on.
        buttom_menus_array = getResources().getStringArray(
                R.array.arrays_menu_chat);
        ArrayList<String> buttomMenus = new ArrayList<String>();

        for (int i = 0; i < 3; i++) {  //设置菜单
            buttomMenus.add(buttom_menus_array[i]);
        }

        contentLoadBar = (ProgressBar) findViewById(R.id.chat_content_load_bar);
        chatRelativeLayout = (ChatRelativeLayout) findViewById(R.id.chatRelativeLayout);
        chatBottomLayout = (ChatRelativeLayout) findViewById(R.id.im_chat_bottom_layout);
        // Both layouts share one listener instance, and therefore its stored height.
        chatRelativeLayout.setOnSizeChangedListener(chatBottomLayoutOnSizeChanged);
        chatBottomLayout.setOnSizeChangedListener(chatBottomLayoutOnSizeChanged);

        chatTypeButton = (ImageView) findViewById(R.id.iv_chat_type);

        sendButton = (Button) findViewById(R.id.send_button);
        sendButton.setOnClickListener(this);

        messageEdit = (ChatInputEditText) findViewById(R.id.et_message);
        // Paste of images and audio in the input box is routed back to onPasteImage and
        // onPasteAudio below.
        messageEdit.setPasteImageSend(this);
        //按住说话
        chatTalkLayout = (LinearLayout) findViewById(R.id.chat_talk_layout);

        chatTypeButton.setOnClickListener(this);
        // Touches on the talk layout fall into the recording branch of onTouch, because its id
        // matches neither of the ids checked first.
        chatTalkLayout.setOnTouchListener(this);

        /**底部menu**/
        bottom_menu_option = (ImageView) findViewById(R.id.iv_bottom_menu_option);
        bottom_menu_layout = (FrameLayout) findViewById(R.id.bottom_menu_layout);
        menu_grid_view = (GridView) findViewById(R.id.menu_grid_view);

        // Toggles the bottom menu in onClick.
        bottom_menu_option.setOnClickListener(this);//设置底部菜单点击事件

        ChatMenuAdapter chatMenuAdapter = new ChatMenuAdapter(this, buttomMenus);
        menu_grid_view.setAdapter(chatMenuAdapter);
        // Grid taps arrive in this activity's onItemClick, which picks the gallery or the camera.
        menu_grid_view.setOnItemClickListener(this);
    }

    /**
     * Rebuilds chatemos as type-0 pages of 25 common faces, followed by type-1 pages of 8 niu
     * faces. Each page is a subList view of a local list that is not changed afterwards.
     */
    private void initChatEmoData() {
        chatemos.clear();
        List<Integer> page;
        EmoModel emoModel;
        ArrayList<Integer> emos_f = new ArrayList<Integer>();
        int i = 0;
        for (i = 0; i < ConstantModel.common_face_array.length; i++) {
            emos_f.add(ConstantModel.common_face_array[i]);
        }
        // This is ceiling division. With 60 common faces, n = 2 and m = 10, so n becomes 3 and the
        // pages cover 0–25, 25–50 and 50–60. An empty array gives no pages.
        int n = emos_f.size() / facePageSize;
        int m = emos_f.size() % facePageSize;
        if (m > 0) {
            n++;
        }

        for (int j = 0; j < n; j++) {
            // The last page runs to the end of the list, so it holds the remainder when the count
            // is not a multiple of the page size.
            if (j + 1 == n) {
                page = emos_f.subList(j * facePageSize, emos_f.size());
            } else {
                page = emos_f.subList(j * facePageSize, (j + 1) * facePageSize);
            }
            emoModel = new EmoModel();
            emoModel.setEmos(page);
            emoModel.setEmoType(0);//0为普通表情
            chatemos.add(emoModel);
        }

        ArrayList<Integer> emos_n = new ArrayList<Integer>();
        for (i = 0; i < ConstantModel.niu_face_array.length; i++) {
            emos_n.add(ConstantModel.niu_face_array[i]);
        }
        // Same ceiling division with 8 per page. For example, 20 niu faces give 2 full pages plus
        // one page of 4.
        int n1 = emos_n.size() / n_facePageSize;
        int m1 = emos_n.size() % n_facePageSize;
        if (m1 > 0) {
            n1++;
        }
        for (int j = 0; j < n1; j++) {
            if (j + 1 == n1) {
                page = emos_n.subList(j * n_facePageSize, emos_n.size());
            } else {
                page = emos_n.subList(j * n_facePageSize, (j + 1) * n_facePageSize);
            }
            emoModel = new EmoModel();
            emoModel.setEmos(page);
            emoModel.setEmoType(1);//1为牛牛表情
            chatemos.add(emoModel);
        }
    }

    /**
     * 初始化表情
     */
    private void initFaceView() {
        // Each EmoModel becomes one pager page, using a layout chosen by its type. All face grids
        // share faceGridOnclickListener, which reads the face id back from the clicked grid's own
        // adapter.
        initChatEmoData();
        mFaceView = (FrameLayout) findViewById(R.id.face_view);
        faceViewPager = (ViewPager) findViewById(R.id.myviewpager);
        indicatorViewGroup = (ViewGroup) findViewById(R.id.mybottomviewgroup);
        mPageViews = new ArrayList<View>();

        for (int i = 0; i < chatemos.size(); i++) {
            EmoModel model = chatemos.get(i);
            if (model.getEmoType() == 0) {
                View item = LayoutInflater.from(getApplicationContext()).inflate(R.layout.im_chat_face_c, null);
                mPageViews.add(item);
                GridView faceView = (GridView) item.findViewById(R.id.face_grid_view);
                FaceImageAdapter faceImageAdapter = new FaceImageAdapter(getApplicationContext(), model.getEmos());
                faceView.setAdapter(faceImageAdapter);
                faceView.setOnItemClickListener(faceGridOnclickListener);
            } else {
                View item = LayoutInflater.from(getApplicationContext()).inflate(R.layout.im_chat_face_n, null);
                mPageViews.add(item);

                GridView nface_grid_view = (GridView) item.findViewById(R.id.nface_grid_view);

                FaceImageAdapter faceImageAdapter = new FaceImageAdapter(getApplicationContext(), model.getEmos());
                nface_grid_view.setAdapter(faceImageAdapter);
                nface_grid_view.setOnItemClickListener(faceGridOnclickListener);
            }
        }

        // One dot per page, in page order, so onPageSelected can index it by page position.
        mImageViews = new ImageView[mPageViews.size()];

        for (int i = 0; i < mImageViews.length; i++) {
            mImageView = new ImageView(getApplicationContext());
            LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // These LayoutParams margins are in pixels.
            ll.leftMargin = 5;
            ll.rightMargin = 5;
            ll.topMargin = 5;
            mImageView.setLayoutParams(ll);

            // The first page is shown first, so its dot starts out focused.
            if (i == 0) {
                mImageView
                        .setBackgroundResource(R.drawable.page_indicator_focused);
            } else {
                mImageView
                        .setBackgroundResource(R.drawable.page_indicator);
            }

            mImageViews[i] = mImageView;
            indicatorViewGroup.addView(mImageViews[i]);

        }
        faceViewPager.setAdapter(new FacePagerAdapter(mPageViews));
        faceViewPager.setOnPageChangeListener(this);
    }

    /**
     * 表情监听事件
     */
    private final AdapterView.OnItemClickListener faceGridOnclickListener = new AdapterView.OnItemClickListener() {
        // The clicked item's toString is parsed as an int face id and mapped to its name. A token
        // in the form "[/name]" is then inserted at the cursor. A face named "smile", for example,
        // inserts "[/smile]".
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            FaceImageAdapter baseAdapter = (FaceImageAdapter) parent.getAdapter();
            int imagesrcid = Integer.valueOf(baseAdapter.getItem(position).toString());
            String facename = ConstantModel.face_name_mapping.get(imagesrcid);
            int index = messageEdit.getSelectionStart();
            messageEdit.getText().insert(index, String.format("[/%s]", facename));
        }
    };
    /**
     * 隐藏底部menu框
     */
    private void hiddenBottomMen() {
        // Hides the menu and clears its flag together so they stay in step.
        bottom_menu_layout.setVisibility(View.GONE);
        isShowBottomMenu = false;
    }

    /**
     * 显示表情框
     */
    public void showFaceWindow() {
        // Opening faces while in voice mode switches the input bar back to text, because the face
        // tokens are inserted into messageEdit.
        mFaceView.setVisibility(View.VISIBLE);

        if (chatModel == CHAT_VOICE) {
            chatTypeButton
                    .setImageResource(R.drawable.im_chat_talk_button_selector);
            messageEdit.setVisibility(View.VISIBLE);
            sendButton.setVisibility(View.VISIBLE);
            chatTalkLayout.setVisibility(View.GONE);
            chatModel = CHAT_TEXT;
        }
    }

    /**
     * Seconds elapsed in the current recording. startTalkTiming resets it and each talkRunnable
     * tick increments it.
     */
    private int talktime = 0;

    /**
     * 隐藏表情框
     */
    public void dismissFaceWindow() {
        // Resets the pager to its first page so the next opening starts there.
        mFaceView.setVisibility(View.GONE);
        faceViewPager.setCurrentItem(0);
    }

    /**
     * showTalkingWindow: 显示录音框
     */
    private void showTalkingWindow() {
        // Lazy creation also assigns vibrator, which the next line needs.
        if (talkWinPopup == null) {
            inintTalkingWindow();
        }
        long[] pattern = {100, 100}; // 等待100ms后振动100ms
        vibrator.vibrate(pattern, -1);//-1不重复，非-1为从pattern的指定下标开始重复

        // Shown centred over the message list.
        talkWinPopup.showAtLocation(yhwyChatView, Gravity.CENTER, 0, 0);
    }

    /**
     * dismissTalkingWindow: 隐藏录音框
     */
    private void dismissTalkingWindow() {
        // Safe to call before the popup has ever been created.
        if (talkWinPopup != null && talkWinPopup.isShowing()) {
            talkWinPopup.dismiss();
        }
    }

    /**
     * inintTalkingWindow: 初始化录音框
     */
    private void inintTalkingWindow() {
        // The vibrator is fetched here, alongside the popup views that the recording code uses.
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        talkWinView = LayoutInflater.from(getApplicationContext()).inflate(
                R.layout.im_chat_talk_popup, null);
        // Measures the view with unspecified specs so it has a size before the popup wraps it.
        talkWinView.measure(View.MeasureSpec.UNSPECIFIED,
                View.MeasureSpec.UNSPECIFIED);

        timerText = (TextView) talkWinView.findViewById(R.id.chat_timer_tv);
        iv_talk = (ImageView) talkWinView.findViewById(R.id.iv_talk);

        iv_delete_talk = (ImageView) talkWinView
                .findViewById(R.id.iv_delete_talk);

        iv_voicemask = (ImageView) talkWinView.findViewById(R.id.iv_voicemask);
        tv_voicetime = (TextView) talkWinView.findViewById(R.id.tv_voicetime);

        // Created non-focusable, then made focusable and outside-touchable. PopupWindow reacts to
        // touches outside its bounds only when a background drawable is set, which is why one is
        // assigned.
        talkWinPopup = new PopupWindow(talkWinView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, false);

        // 设置弹出框背景
        talkWinPopup.setBackgroundDrawable(new BitmapDrawable());
        // 设置PopupWindow可点击外部区域
        talkWinPopup.setFocusable(true);
        talkWinPopup.setOutsideTouchable(true);

    }

    /**
     * Non-OK results, such as a cancelled gallery or camera, are ignored.
     */
    @SuppressWarnings("null")
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent intent) {
        if (resultCode == RESULT_OK) {
            File photoFile;
            switch (requestCode) {
                // The gallery returns a "paths" list. Each file is sent as media type 1 with its
                // byte length cast to int.
                case UPLOAD_PICTURE://本地图片选择
                    List<String> paths = intent.getStringArrayListExtra("paths");
                    for (String path : paths) {
                        photoFile = new File(path);
                        controller.sendMediaFile(path, (int) photoFile.length(), photoFile.getName(), 1);
                    }
                    break;
                // Rebuilds exactly the path given as EXTRA_OUTPUT in onItemClick, including the
                // double slash. The two strings must match, and each shot overwrites the same
                // file.
                case TAKE_PICTURE:
                    Uri uri = Uri.fromFile(new File(FileHelper.ecloud_root
                            + "/" + usercode + "/" + chatid + "/images//mypicture.jpg"));
                    String picpath = uri.getPath();
                    if (TextUtils.isEmpty(picpath)) {
                        Toast.makeText(this, "图片解析失败", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent i = new Intent(this, PictureActivity.class);
                        i.putExtra("photo_path", picpath);
                        startActivityForResult(i, TAKE_CONFIRM);
                    }
                    break;
                // PictureActivity returns the path of the confirmed image in the "path" extra.
                // That file is sent as type 1.
                case TAKE_CONFIRM:
                    String sendpath = intent.getStringExtra("path");
                    photoFile = new File(sendpath);
                    controller.sendMediaFile(sendpath, (int) photoFile.length(), photoFile.getName(), 1);
                    break;
                case PASTE_IMAGE:
                    File file = new File(pasteimagepath);
                    break;
                // The "audio" extra has the form "path;number", as built by the copy action. The
                // file is copied into this chat's voice folder, and the second field is parsed as
                // an int for the send call with type 2.
                case PASTE_AUDIO:
                    String path = intent.getStringExtra("audio");
                    String infos[] = path.split(";");
                    File audioFile = new File(infos[0]);
                    path = FileHelper.copyAudioFile(audioFile, voiceSavePath);
                    controller.sendMediaFile(path, Integer.valueOf(infos[1]), audioFile.getName(), 2);
                    break;

            }
        }
    }


    /**
     * Back first closes an open bottom menu and otherwise finishes the screen. Both cases consume
     * the key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isShowBottomMenu) {
                hiddenBottomMen();
            } else {
                finish();
            }
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    /**
     * 当前聊天模式类型
     */
    private int chatModel = CHAT_TEXT;//默认为文字聊天

    /**
     * Sends only non-empty text. The early return skips hideSoftInput, so the keyboard stays open
     * after sending.
     */
    @Override
    public void onClick(View view) {

        int viewid = view.getId();
        if (viewid == R.id.send_button) {

            if (messageEdit.length() > 0) {
                String msgContent = messageEdit.getText().toString();
                controller.sendTextMessage(msgContent);
                messageEdit.setText("");
                return;
            }

        } else if (viewid == R.id.iv_chat_type) {
            // Switching mode closes the face panel and the bottom menu, then swaps the visibility
            // of the text box and send button against the talk layout.
            dismissFaceWindow();//隐藏表情框
            hiddenBottomMen();
            if (chatModel == CHAT_TEXT) {

                chatTypeButton
                        .setImageResource(R.drawable.im_chat_text_button_selector);
                messageEdit.setVisibility(View.GONE);
                sendButton.setVisibility(View.GONE);
                chatTalkLayout.setVisibility(View.VISIBLE);
                chatModel = CHAT_VOICE;
            } else {
                chatTypeButton
                        .setImageResource(R.drawable.im_chat_talk_button_selector);
                messageEdit.setVisibility(View.VISIBLE);
                sendButton.setVisibility(View.VISIBLE);
                chatTalkLayout.setVisibility(View.GONE);

                chatModel = CHAT_TEXT;
            }


        } else if (viewid == R.id.iv_bottom_menu_option) {
            //设置底部菜单

            dismissFaceWindow();//隐藏表情框

            if (isShowBottomMenu) {
                bottom_menu_layout.setVisibility(View.GONE);
                isShowBottomMenu = false;
            } else {
                bottom_menu_layout.setVisibility(View.VISIBLE);
                isShowBottomMenu = true;
            }


        }
        // Every other click path ends by hiding the keyboard.
        hideSoftInput(messageEdit);
    }


    /**
     * Returning false lets the touched view keep its normal handling, such as scrolling the list.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // 点击消息框时，隐藏表情框与右下角图片层
        if (v.getId() == R.id.broadcast_chat_lv) {
            hiddenBottomMen();
            dismissFaceWindow();
        } else if (v.getId() == R.id.et_message) {
            dismissFaceWindow();
        } else {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Recording starts only when the SD card is mounted and FileHelper reports at
                    // least 2 of free size.
                    if (!FileHelper.isSDCardMounted()) {
                        displayToastLong("SD卡未准备");
                    } else if (FileHelper.getSDFreeSize() < 2) {
                        displayToastLong("SD卡空间不足");
                    } else {
                        // Order of steps: show the popup, start the mic animation, create a
                        // temporary "record*.amr" file, start the recorder, note the start time,
                        // then start the timer. startTalkTiming clears isSentVoice, which is what
                        // arms sendVoice and the drag handling.
                        try {
                            chatTalkLayout
                                    .setBackgroundResource(R.drawable.talk_btn_pressed);
                            showTalkingWindow();
                            startAnimation(); // 开始动画
                            File audioDir = new File(voiceSavePath);
                            if (!audioDir.exists()) {
                                audioDir.mkdirs();
                            }
                            audioFile = File.createTempFile("record", ".amr",
                                    audioDir);
                            voiceRecorder = new VoiceRecorder(audioFile
                                    .getAbsolutePath());
                            voiceRecorder.measureStart();
                            startRecordtime = System.currentTimeMillis();
                            startTalkTiming();
                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.removeCallbacksAndMessages(null);
                            timeHandler.removeCallbacks(talkRunnable);
                            chatTalkLayout
                                    .setBackgroundResource(R.drawable.talk_btn_normal);
                            dismissTalkingWindow();
                            stopAnimation();
                            isSentVoice = true;
                        }
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    if (FileHelper.isSDCardMounted()) {
                        endRecordtime = System.currentTimeMillis();
                        // Duration is truncated to whole seconds. An 800 ms press gives 0, which
                        // sendVoice rejects as too short, and 2500 ms gives 2.
                        int recordtime = (int) ((endRecordtime - startRecordtime) / 1000);
                        sendVoice(recordtime);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (FileHelper.isSDCardMounted() && !isSentVoice) {
                        // getY is relative to the talk layout's top. Dragging more than 30 px
                        // above it marks the clip for cancellation, and dragging back clears the
                        // mark. This only applies while a recording is live.
                        if (event.getY() < -30) {
                            timerText.setText(getResources().getString(
                                    R.string.slide_and_cancel));
                            iv_talk.setVisibility(View.GONE);
                            iv_delete_talk.setVisibility(View.VISIBLE);
                            cancelRecord = true;
                        } else {
                            timerText.setText(getResources().getString(
                                    R.string.speak));
                            iv_talk.setVisibility(View.VISIBLE);
                            iv_delete_talk.setVisibility(View.GONE);
                            cancelRecord = false;
                        }
                    }
                    break;

                default:
                    break;
            }
        }
        return false;
    }

    /**
     * Menu item ids carry meaning: 0 is copy, 1 is delete and 2 is resend, matched in
     * onContextItemSelected. Copy appears for types 0, 7 and 1, and for type 2 only with an
     * attachment, so it is added at most once. Resend appears for send flags 1 and 2, and delete
     * always appears.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position;
        ChatContentModel model = listData.get(position);
        if (model.getContenttype() == 0
                || model.getContenttype() == 7
                || model.getContenttype() == 1)
            menu.add(0, 0, 0, getResources().getString(R.string.copy));
        if (model.getContenttype() == 2 &&
                !TextUtils.isEmpty(model.getAttachment()))
            menu.add(0, 0, 0, getResources().getString(R.string.copy));
        if (model.getSendflag() == 2 || model.getSendflag() == 1)
            menu.add(0, 2, 2, getResources().getString(R.string.resend_full));
        menu.add(0, 1, 1, getResources().getString(R.string.delete_lable));
    }

    @SuppressWarnings("deprecation")
    @Override
    @TargetApi(11)
    public boolean onContextItemSelected(MenuItem item) {
        // Without adapter context-menu info there is no row to act on, so the base class handles
        // the item.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();
        if (info == null) {
            return super.onContextItemSelected(item);
        }
        int position = info.position;
        ChatContentModel cm = listData.get(position);
        switch (item.getItemId()) {
            case 0:
                try {
                    // From Honeycomb onward, the ClipData label marks images and audio. Older
                    // platforms use the text prefixes "ecloud-copy-image:" and
                    // "ecloud-copy-audio:" instead. Audio is stored as "path;size", which
                    // onPasteAudio later splits on ';'.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        if (cm.getContenttype() == 1) {
                            //处理图片剪贴板
                            pasteimageurl = cm.getAttachmentUrl();
                            pasteimagepath = cm.getAttachment();
                            android.content.ClipData clip = android.content.ClipData
                                    .newPlainText("copy-image", cm.getAttachment());
                            clipboard.setPrimaryClip(clip);
                        } else if (cm.getContenttype() == 2) {
                            //音频
                            pasteimageurl = cm.getAttachmentUrl();
                            pasteimagepath = cm.getAttachment();
                            android.content.ClipData clip = android.content.ClipData
                                    .newPlainText("copy-audio", cm.getAttachment() + ";" + cm.getAttachmentSize());
                            clipboard.setPrimaryClip(clip);
                        } else {
                            android.content.ClipData clip = android.content.ClipData
                                    .newPlainText("Text", cm.getContent());
                            clipboard.setPrimaryClip(clip);
                        }

                    } else {
                        android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        if (cm.getContenttype() == 1) {
                            //处理图片剪贴板
                            pasteimageurl = cm.getAttachmentUrl();
                            pasteimagepath = cm.getAttachment();
                            clipboard.setText("ecloud-copy-image:"
                                    + cm.getAttachment());
                        } else if (cm.getContenttype() == 2) {
                            //音频
                            pasteimageurl = cm.getAttachmentUrl();
                            pasteimagepath = cm.getAttachment();
                            clipboard.setText("ecloud-copy-audio:"
                                    + cm.getAttachment() + ";" + cm.getAttachmentSize());
                        } else {
                            clipboard.setText(cm.getContent());
                        }
                    }
                } catch (Exception e) {
                }
                break;
            // When the deleted row carries a date and the next row has none, that date moves to
            // the next row. For example, deleting a row dated "10:05" whose next row has no date
            // gives that next row "10:05". The check position < size - 1 guarantees a next row
            // exists.
            case 1:
                controller.deleteChat(cm);
                if (!TextUtils.isEmpty(cm.getChatdate()) && position < listData.size() - 1) {
                    ChatContentModel nextMode = listData.get(position + 1);
                    if (TextUtils.isEmpty(nextMode.getChatdate())) {
                        nextMode.setChatdate(cm.getChatdate());
                    }
                }
                // The row is removed locally after the controller deletes it, then the adapter is
                // refreshed.
                listData.remove(position);
                yhwyAdapter.notifyDataSetChanged();
                break;
            // Shown only for rows with send flag 1 or 2. The row is handed back to the controller
            // to send again.
            case 2:   //重发
                controller.retrySend(cm);
                break;
        }
        // The base result is returned even after one of the cases above has handled the item.
        return super.onContextItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Any menu tap closes the menu before acting on it.
        hiddenBottomMen();

        // The grid holds only the first three menu strings, so positions index the same array.
        // Titles are matched against the array's own entries, in whatever language it is.
        String title = buttom_menus_array[position];
        // The first array entry opens the gallery and the second opens the camera, after the same
        // SD-card checks as recording.
        if (title.equals("表情")) {
            showFaceWindow();
        } else if (title.equals(buttom_menus_array[0])) {
            if (!FileHelper.isSDCardMounted()) {
                displayToastLong("SD卡未准备");
            } else if (FileHelper.getSDFreeSize() < 2) {
                displayToastLong("SD卡空间不足");
            } else {
                Intent intent = new Intent(this, GalleryActivity.class);
                intent.putExtra("chatid", chatid);
                startActivityForResult(intent, UPLOAD_PICTURE);
            }
        } else if (title.equals(buttom_menus_array[1])) {

            if (!FileHelper.isSDCardMounted()) {
                displayToastLong("SD卡未准备");
            } else if (FileHelper.getSDFreeSize() < 2) {
                displayToastLong("SD卡空间不足");
            } else {
                // Must stay identical to the path rebuilt in onActivityResult for TAKE_PICTURE.
                String imageFilePath = FileHelper.ecloud_root + "/" + usercode + "/" + chatid + "/images//mypicture.jpg";
                File imageFile = new File(imageFilePath);
                Uri imageFileUri = Uri.fromFile(imageFile);
                Intent i = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                i.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);
                startActivityForResult(i, TAKE_PICTURE);
            }

        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Only the dot at the selected page index gets the focused drawable, and all others are reset.
     */
    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < mImageViews.length; i++) {
            if (i == position) {
                mImageViews[i]
                        .setBackgroundResource(R.drawable.page_indicator_focused);
            } else {
                mImageViews[i]
                        .setBackgroundResource(R.drawable.page_indicator);
            }
        }
    }

    /**
     * 隐藏输入法
     *
     * @param view
     */
    private void hideSoftInput(View view) {
        // Hides the keyboard for the window that owns the given view.
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 面板相关
     */
    private ImageView mImageView;
    // 装小白点的ImageView数组
    private ImageView[] mImageViews;

    /**
     * Posts the delayed animation start. The recording failure path clears every pending message
     * on it.
     */
    private static final Handler handler = new Handler();

    // 停止动画
    private void stopAnimation() {
        // stopAnimation may run before the 50 ms post in startAnimation, hence the null and
        // running checks. The icon is reset to the static microphone either way.
        if (animationDrawable != null && animationDrawable.isRunning()) {
            animationDrawable.stop();
        }
        iv_talk.setBackgroundResource(R.drawable.chat_talking);
    }

    // 开始动画

    private void startAnimation() {
        // After 50 ms this shows the mic icon, swaps in the microphone animation drawable, reads
        // it back from the background and starts it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                iv_talk.setVisibility(View.VISIBLE);
                iv_delete_talk.setVisibility(View.GONE);
                iv_talk.setBackgroundResource(R.drawable.microphone_animation);
                animationDrawable = (AnimationDrawable) iv_talk.getBackground();
                animationDrawable.start();
            }
        }, 50);
    }

    /**
     * Reschedules itself first, so it keeps ticking every second until removed. timeleft = 60 -
     * talktime, so the countdown appears at the 50th second. At 60 the clip is sent automatically,
     * and sendVoice's removeCallbacks then cancels the tick just posted.
     */
    private Runnable talkRunnable = new Runnable() {
        @Override
        public void run() {
            timeHandler.postDelayed(talkRunnable, 1000);
            talktime++;
            int timeleft = 60 - talktime;
            if (timeleft <= 10) {
                tv_voicetime.setVisibility(View.VISIBLE);
                iv_voicemask.setVisibility(View.VISIBLE);
                tv_voicetime.setText(String.valueOf(timeleft));
            }
            if (timeleft == 0) {

                tv_voicetime.setVisibility(View.INVISIBLE);
                iv_voicemask.setVisibility(View.INVISIBLE);
                /**触发发送**/
                sendVoice(talktime);

            }
        }
    };

    /**
     * 按下计时
     */
    private void startTalkTiming() {
        // The first tick comes one second after the press. Resetting talktime and cancelRecord
        // here keeps each recording independent of the one before.
        timeHandler.postDelayed(talkRunnable, 1000);
        tv_voicetime.setVisibility(View.INVISIBLE);
        iv_voicemask.setVisibility(View.INVISIBLE);
        isSentVoice = false;
        cancelRecord = false;
        talktime = 0;
    }

    /**
     * sendVoice: 发送语音
     */
    private synchronized void sendVoice(int recordtime) {
        // The isSentVoice guard makes this run once per recording, whether the finger lift or the
        // sixty-second tick calls it first. Cancelled clips are deleted. Clips under one second
        // are deleted with a "too short" toast. Anything else is sent as type 2 with its length in
        // seconds.
        if (!isSentVoice) {
            chatTalkLayout
                    .setBackgroundResource(R.drawable.talk_btn_normal);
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
                    controller.sendMediaFile(audioFile.getAbsolutePath(), recordtime, audioFile.getName(), 2);
                }
            }
            // The timer is stopped and the recording is marked done, so later calls and drag
            // events are ignored.
            timeHandler.removeCallbacks(talkRunnable);
            isSentVoice = true;
        }
    }

    /**
     * 处理粘贴的图片
     */
    private String pasteimagepath;
    /**
     * Set by the copy action from the chosen row's attachment. pasteimagepath is also set when an
     * image is pasted.
     */
    private String pasteimageurl;

    /**
     * A pasted image opens ChatImageSendDialog under PASTE_IMAGE, and the path is kept in
     * pasteimagepath.
     */
    @Override
    public void onPasteImage(String filePath) { //发送剪贴板部分图片
        Intent intent = new Intent(this,
                ChatImageSendDialog.class);
        intent.putExtra("image", filePath);
        startActivityForResult(intent, PASTE_IMAGE);
        pasteimagepath = filePath;
    }

    @Override
    public void onPasteVideo(String filePath) { //发送剪贴板视频
    }

    /**
     * filePath has the form "path;number". The dialog opens only if the file at the first field
     * exists; otherwise a "source file missing" toast is shown.
     */
    @Override
    public void onPasteAudio(String filePath) { //发送剪贴板音频
        String infos[] = filePath.split(";");
        File audioFile = new File(infos[0]);
        if (audioFile.exists()) {
            Intent intent = new Intent(this,
                    ChatAudioSendDialog.class);
            intent.putExtra("audio", filePath);
            startActivityForResult(intent, PASTE_AUDIO);
        } else {
            Toast.makeText(this, "语音源文件不存在", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 网络状态提示
     */
    private void showNetWarn() {
        // Does nothing while connected. When disconnected, it shows the relogin notice if the app
        // reports a repeat login, and the disconnection notice otherwise.
        if (!app.isConnect()) {
            if (app.isRepeatLogin()) {
                Toast.makeText(this, R.string.relogin_notify_title, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, R.string.disconnection_notify_title, Toast.LENGTH_SHORT).show();
            }

        }
    }


    /**
     * Adapter callback that forwards a file row to the controller for sending.
     */
    @Override
    public void fileMessageSend(ChatContentModel cModel) {
        controller.sendMediaMessage(cModel);
    }

    @Override
    public void retrySendMessage(ChatContentModel msg) {

    }

    @Override
    public void sendReceipt(ChatContentModel chatContentModel) {

    }


    /**
     * Exposes this activity to the controller as its screen object.
     */
    @Override
    public Object getUiScreen() {
        return YhwyChatActivity.this;
    }

    /**
     * Refreshes the list, hides the load spinner and jumps to the last row.
     */
    @Override
    public void notifyChangeData() {
        yhwyAdapter.notifyDataSetChanged();
        contentLoadBar.setVisibility(View.GONE);
        // 跳转到底部
        yhwyChatView.setSelection(yhwyAdapter.getCount() - 1);

    }

    /**
     * Searches from the newest row, since a just-sent message sits near the end, and stops at the
     * first id match. Result 0 sets flag 0, result 9 sets flag 9 and any other result sets flag 2,
     * which enables resend in the context menu.
     */
    @Override
    public void onMessageSent(int result, int localmsgid) { //当前appsendmessage类独有回调
        int count = listData.size();
        ChatContentModel model;
        for (int i = count - 1; i >= 0; i--) {
            model = listData.get(i);
            if (model.getId() == localmsgid) {
                if (result == 0) {
                    model.setSendflag(0);  //成功
                } else if (result == 9) {
                    model.setSendflag(9); //失败，需要等待系统重发
                } else {
                    model.setSendflag(2); //失败，需要用户重发
                }
                // The row position is taken before posting, and the refresh goes through
                // runOnUiThread so it runs on the main thread whichever thread delivers this call.
                final int position = yhwyAdapter.getPosition(model);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        yhwyAdapter.notifyDataSetChanged();
                        yhwyAdapter.notifyItemDataChanged(position);
                    }
                });


                break;
            }
        }
    }

    /**
     * Returns the chat time of the first row in the list, or 0 when the list is empty.
     */
    @Override
    public int getFirstChatTime() {
        int chattime = 0;
        if (listData.size() != 0) {
            chattime = listData.get(0).getChattime();
        }
        return chattime;

    }

    /**
     * Handles the size-change messages. Every message scrolls to the last row, and what == 1 also
     * closes an open bottom menu.
     */
    private class InputHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            yhwyChatView.setSelection(yhwyAdapter.getCount() - 1);
            if (what == 1) {
                if (isShowBottomMenu) {
                    hiddenBottomMen();
                }
            }
        }
    }

}
