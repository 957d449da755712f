/*
 * Runs a broadcast chat screen. From it the user sends text, emoji codes, gallery or camera
 * pictures, pasted images and audio, and push-to-talk voice clips. The activity builds the input
 * bar, the bottom menu, the paged emoji panel and the message list, then hands sending and loading
 * to a BroadcastChatController. The controller and the ChatBroadcastAdapter share one listData
 * list, and the controller calls notifyChangeData to redraw it. Pictures and audio come back
 * through onActivityResult under the request codes declared below. Voice recording is driven by
 * touch events on the talk bar, a static timer handler and the isSentVoice flag, which together
 * make each clip end exactly once.
 */
package com.calsalia.ecloud.im.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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
import com.calsalia.ecloud.controller.BroadcastChatController;
import com.calsalia.ecloud.im.activity.adapter.ChatBroadcastAdapter;
import com.calsalia.ecloud.im.activity.adapter.ChatMenuAdapter;
import com.calsalia.ecloud.im.activity.adapter.FaceImageAdapter;
import com.calsalia.ecloud.im.activity.adapter.FacePagerAdapter;
import com.calsalia.ecloud.im.multimage.GalleryActivity;
import com.calsalia.ecloud.model.BroadcastContentModel;
import com.calsalia.ecloud.model.ConstantModel;
import com.calsalia.ecloud.model.EmoModel;
import com.calsalia.ecloud.ui.BroadcastChatScreen;
import com.calsalia.ecloud.utils.FileHelper;
import com.calsalia.ecloud.utils.VoiceRecorder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BroadcastChatActivity extends BaseActivity implements BroadcastChatScreen,
        ChatBroadcastAdapter.IMessageSendCallBack, View.OnClickListener, View.OnTouchListener,
        AdapterView.OnItemClickListener, ViewPager.OnPageChangeListener, ChatInputEditText.IPasteMimeFileSend {
    public static final String TAG = "BroadcastChatActivity";
    private InputHandler inputHandler = new InputHandler();
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; PASTE_IMAGE
     * and PASTE_AUDIO come back from the paste confirmation dialogs.
     */
    private final int UPLOAD_PICTURE = 2;
    private final int TAKE_PICTURE = 3;
    private final int TAKE_CONFIRM = 4;
    private final int PASTE_IMAGE = 5;
    private final int PASTE_AUDIO = 6;
    /**
     * Values of chatModel: CHAT_TEXT shows the edit box and send button, CHAT_VOICE shows the
     * hold-to-talk bar instead.
     */
    private final int CHAT_TEXT = 0;
    private final int CHAT_VOICE = 1;
    private ImageView chatTypeButton;
    private Button sendButton;
    private ChatInputEditText messageEdit;
    private LinearLayout chatTalkLayout;
    private ChatRelativeLayout chatRelativeLayout;
    private GridView menu_grid_view, nface_grid_view;
    private ImageView bottom_menu_option;
    private FrameLayout bottom_menu_layout;
    private PopupWindow talkWinPopup;
    private View talkWinView;
    private ImageView iv_talk, iv_delete_talk, iv_voicemask;
    private String chatid;
    private String reciverData;
    private ProgressBar contentLoadBar;
    private ListView broadcastChatView;
    private ImageView mImageView;  //小圆点图片
    private ViewGroup indicatorViewGroup; // 小圆点图片的容器
    private ViewGroup faceViewGroup;
    private ImageView[] mImageViews; //圆点图片数组
    private ArrayList<View> mPageViews;
    private ViewPager faceViewPager;
    private FrameLayout mFaceView;

    private AnimationDrawable animationDrawable;
    private VoiceRecorder voiceRecorder;
    private int chatModel = CHAT_TEXT;
    /**
     * Set while the finger is dragged above the talk bar; sendVoice then deletes the recording
     * instead of sending it.
     */
    private boolean cancelRecord = false;
    private long startRecordtime = 0, endRecordtime = 0;
    private File audioFile;
    private TextView timerText, tv_voicetime;
    private Vibrator vibrator;
    /**
     * True whenever no recording is in progress; startTalkTiming clears it and sendVoice sets it
     * again, so a clip is stopped and sent at most once.
     */
    private boolean isSentVoice = true;
    private String[] buttom_menus_array = null;
    private boolean isShowBottomMenu = false;
    private GridView face_GridView;
    /**
     * Page sizes for splitting the two emoji sets into ViewPager pages.
     */
    private static final int n_facePageSize = 8; //（牛表情每页个数）
    private static final int facePageSize = 25; //（普通表情每页个数）
    private String imageSavePath = "";
    private String voiceSavePath = "";
    /**
     * The same list object goes to both the adapter and the controller, so the controller's
     * changes show up after notifyChangeData.
     */
    private ArrayList<BroadcastContentModel> listData = new ArrayList<BroadcastContentModel>();
    private BroadcastChatController controller;
    private ChatBroadcastAdapter broadcastAdapter;
    private ChatRelativeLayout chatBottomLayout;
    /**
     * Shared by both ChatRelativeLayouts, so they also share one remembered height. That value is
     * the last non-zero oldh, not the new height. Trace: the first call with oldh 0 is ignored;
     * oldh 800 against height 0 posts message 0 and message 1 and stores 800; a later oldh 500
     * posts only message 0, because 500 is not greater than 800.
     */
    private ChatRelativeLayout.OnSizeChangedListener chatBottomLayoutOnSizeChanged = new ChatRelativeLayout.OnSizeChangedListener() {
        private int height = 0;

        @Override
        public void onSizeChanged(int w, int h, int oldw, int oldh) {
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
    private String pasteimagepath;
    private String pasteimageurl;

    /**
     * Every message scrolls the list to its last row; message 1 also closes the bottom menu if it
     * is open.
     */
    private class InputHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            broadcastChatView.setSelection(broadcastAdapter.getCount() - 1);
            if (what == 1) {
                if (isShowBottomMenu) {
                    hiddenBottomMen();
                }
            }
        }
    }

    /**
     * The views are built before the controller so that broadcastAdapter and broadcastChatView
     * exist before the controller can call notifyChangeData.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_broadcast_chat);
        reciverData = getIntent().getStringExtra("data");
        chatid = getIntent().getStringExtra("chatid");
        // With no chatid extra, the chat falls back to the group id derived from the logged-in
        // user.
        if (TextUtils.isEmpty(chatid)) {
            chatid = ConstantModel.getGroupId(userid).trim();
        }
        initHeaderView();
        initChatView();
        initFaceView();
        initChatListView();
        controller = new BroadcastChatController(this, this, listData);
        controller.initialize(userid, chatid, reciverData);
        // Per-user, per-chat folders for pictures and voice clips are created up front, because
        // the camera output and recorded files are written into them.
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
    }

    /**
     * Cancels the pending countdown tick. If a clip is still being recorded, it stops the recorder
     * and deletes the unfinished file instead of sending it.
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
        controller.onDestory();
    }

    private void initChatListView() {
        broadcastChatView = (ListView)this.findViewById(R.id.broadcast_chat_lv);
        broadcastChatView.setOnTouchListener(BroadcastChatActivity.this);
        broadcastAdapter = new ChatBroadcastAdapter(this, listData, broadcastChatView,this);
        broadcastChatView.setAdapter(broadcastAdapter);
        // Only rows whose content type is 1 and that have an attachment open the full-screen image
        // viewer, with the attachment passed as a file source.
        broadcastChatView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                BroadcastContentModel _BCModel =  listData.get(position);
                if (_BCModel.getContentType() == 1) {
                    if (!TextUtils.isEmpty(_BCModel.getAttachment())) {
                        Intent _Intent = new Intent(BroadcastChatActivity.this, ImageViewActivity.class);
                        _Intent.putExtra(ImageViewActivity.IMAGE_SOURCE_TYPE,ImageViewActivity.IMAGE_SOURCE_FILE);
                        _Intent.putExtra(ImageViewActivity.IMAGE_SOURCE_SOURCE, _BCModel.getAttachment());
                        _Intent.putExtra(ImageViewActivity.IMAGE_SOURCE_ID, 0);
                        startActivity(_Intent);
                    }

                }
            }

        });
        broadcastChatView.setBackgroundDrawable(ChatSettingActivity.getChatBackground());
    }

    private void initHeaderView() {
        initHeader();
        setTopTitle("一呼万应");
        hiddenFunctionButton();
    }

    /**
     * Only the first three entries of the menu string array are shown in the grid, but onItemClick
     * later looks up titles in the whole array by the clicked position.
     */
    private void initChatView() {
        voiceSavePath = String.format(FileHelper.ECLOUD_VOICE, usercode, chatid);
        buttom_menus_array = this.getResources().getStringArray(
                R.array.arrays_menu_chat);
        ArrayList<String> buttomMenus = new ArrayList<String>();

        for (int i = 0; i < 3; i++) {
            buttomMenus.add(buttom_menus_array[i]);
        }
        contentLoadBar = (ProgressBar) findViewById(R.id.chat_content_load_bar);

        chatRelativeLayout = (ChatRelativeLayout) findViewById(R.id.chatRelativeLayout);
        chatBottomLayout = (ChatRelativeLayout) findViewById(R.id.im_chat_bottom_layout);
        chatRelativeLayout.setOnSizeChangedListener(chatBottomLayoutOnSizeChanged);
        chatBottomLayout.setOnSizeChangedListener(chatBottomLayoutOnSizeChanged);
        chatTypeButton = (ImageView) findViewById(R.id.iv_chat_type);
        sendButton = (Button) findViewById(R.id.send_button);
        sendButton.setOnClickListener(this);

        messageEdit = (ChatInputEditText) findViewById(R.id.et_message);
        messageEdit.setPasteImageSend(this);
        chatTalkLayout = (LinearLayout) findViewById(R.id.chat_talk_layout);

        chatTypeButton.setOnClickListener(this);
        chatTalkLayout.setOnTouchListener(this);

        bottom_menu_option = (ImageView) findViewById(R.id.iv_bottom_menu_option);
        bottom_menu_layout = (FrameLayout) findViewById(R.id.bottom_menu_layout);
        menu_grid_view = (GridView) findViewById(R.id.menu_grid_view);

        bottom_menu_option.setOnClickListener(this);
        ChatMenuAdapter chatMenuAdapter = new ChatMenuAdapter(this,
                buttomMenus);
        menu_grid_view.setAdapter(chatMenuAdapter);
        menu_grid_view.setOnItemClickListener(this);
    }

    private ArrayList<EmoModel> chatemos = new ArrayList<EmoModel>();

    /**
     * Splits each emoji set into pages by rounding up the division. For example, 60 common faces
     * with 25 per page give 60/25 = 2 pages with a remainder of 10, so 3 pages: items 0 to 25, 25
     * to 50 and 50 to 60. The last page takes whatever is left. Common pages get type 0 and niu
     * pages type 1, always in that order. The pages are subList views over the temporary lists.
     */
    private void initChatEmoData() {
        chatemos.clear();
        ArrayList<Integer> emos_f = new ArrayList<Integer>();

        int i, j;
        for (i = 0; i < ConstantModel.common_face_array.length; i++) {

            emos_f.add(Integer.valueOf(ConstantModel.common_face_array[i]));
        }
        int n = emos_f.size() / facePageSize;
        int m = emos_f.size() % facePageSize;
        if (m > 0) {
            n = n + 1;
        }
        for (j = 0; j < n; j++) {
            List<Integer> f = null;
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

        ArrayList<Integer> emos_n = new ArrayList<Integer>();

        for (i = 0; i < ConstantModel.niu_face_array.length; i++) {
            emos_n.add(Integer.valueOf(ConstantModel.niu_face_array[i]));
        }
        int n1 = emos_n.size() / n_facePageSize;
        int m1 = emos_n.size() % n_facePageSize;
        if (m1 > 0) {
            n1 = n1 + 1;
        }
        for (j = 0; j < n1; j++) {
            List<Integer> f = null;
            if (j + 1 == n1) {
                f = emos_n.subList(j * n_facePageSize, emos_n.size());
            } else {
                f = emos_n.subList(j * n_facePageSize, (j + 1) * n_facePageSize);
            }
            EmoModel emoModel = new EmoModel();
            emoModel.setEmos(f);
            emoModel.setEmoType(1);
            chatemos.add(emoModel);
        }
    }

    /**
     * Builds one inflated page per EmoModel, using one grid layout for type 0 and another for type
     * 1, all wired to the same click listener. It also adds one indicator dot per page, with the
     * first dot starting out focused.
     */
    private void initFaceView() {
        initChatEmoData();
        mFaceView = (FrameLayout) findViewById(R.id.face_view);
        faceViewPager = (ViewPager) this.findViewById(R.id.myviewpager);
        indicatorViewGroup = (ViewGroup) this.findViewById(R.id.mybottomviewgroup);
        mPageViews = new ArrayList<View>();

        for (int i = 0; i < chatemos.size(); i++) {
            EmoModel model = chatemos.get(i);
            if (model.getEmoType() == 0) {

                View item0 = LayoutInflater.from(this.getApplicationContext()).inflate(R.layout.im_chat_face_c, null);
                mPageViews.add(item0);
                GridView faceView = (GridView) item0.findViewById(R.id.face_grid_view);
                FaceImageAdapter faceImageAdapter = new FaceImageAdapter(this.getApplicationContext(), model.getEmos());
                faceView.setAdapter(faceImageAdapter);
                faceView.setOnItemClickListener(faceGridOnclickListener);

            } else {
                View item1 = LayoutInflater.from(this.getApplicationContext()).inflate(R.layout.im_chat_face_n, null);
                mPageViews.add(item1);
                GridView nface_grid_view = (GridView) item1.findViewById(R.id.nface_grid_view);
                FaceImageAdapter faceImageAdapter = new FaceImageAdapter(this.getApplicationContext(), model.getEmos());
                nface_grid_view.setAdapter(faceImageAdapter);
                nface_grid_view.setOnItemClickListener(faceGridOnclickListener);
            }
        }
        // 将小圆点图片添加到底部图片容器中
        mImageViews = new ImageView[mPageViews.size()];
        for (int i = 0; i < mImageViews.length; i++) {
            mImageView = new ImageView(this.getApplicationContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = 5;
            params.rightMargin = 5;
            params.topMargin = 5;
            mImageView.setLayoutParams(params);
            if (i == 0) {
                mImageView
                        .setBackgroundResource(R.drawable.page_indicator_focused);
            } else {
                mImageView.setBackgroundResource(R.drawable.page_indicator);
            }
            mImageViews[i] = mImageView;
            indicatorViewGroup.addView(mImageViews[i]);
        }
        // 设置Adapter
        faceViewPager.setAdapter(new FacePagerAdapter(mPageViews));
        //设置监听，主要是设置点点的背景  
        faceViewPager.setOnPageChangeListener(this);
    }

    @Override
    protected void back() {
        super.back();
        hideSoftInput(messageEdit);
    }

    /**
     * 隐藏底部菜单栏
     */
    private void hiddenBottomMen() {
        bottom_menu_layout.setVisibility(View.GONE);
        isShowBottomMenu = false;
    }

    /**
     * 显示表情选择框
     */
    public void showFaceWindow() {
        mFaceView.setVisibility(View.VISIBLE);
        // Opening the emoji panel from voice mode switches the bar back to text input, so the
        // chosen emoji have an edit box to go into.
        if (chatModel == CHAT_VOICE) {
            chatTypeButton.setImageResource(R.drawable.im_chat_talk_button_selector);
            messageEdit.setVisibility(View.VISIBLE);
            sendButton.setVisibility(View.VISIBLE);
            chatTalkLayout.setVisibility(View.GONE);
            chatModel = CHAT_TEXT;
        }
    }

    /**
     * Also resets the pager to page 0, so the panel reopens on its first page.
     */
    public void dismissFaceWindow() {
        mFaceView.setVisibility(View.GONE);
        faceViewPager.setCurrentItem(0);
    }


    /**
     * 显示语音可发送提示
     */
    private void showTalkingWindow() {
        // The popup and the vibrator are made on first use; inintTalkingWindow sets up both of
        // them.
        if (talkWinPopup == null) {
            inintTalkingWindow();
        }
        long[] pattern = {100, 100};   // 等待 振动
        // Pattern of 100 ms wait then 100 ms vibration; -1 means it is not repeated.
        vibrator.vibrate(pattern, -1);
        talkWinPopup.showAtLocation(broadcastChatView, Gravity.CENTER, 0, 0);
    }

    private void dismissTalkingWindow() {
        if (talkWinPopup != null && talkWinPopup.isShowing()) {
            talkWinPopup.dismiss();
        }
    }

    /**
     * 语音窗口
     */
    private void inintTalkingWindow() {
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        talkWinView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.im_chat_talk_popup, null);
        talkWinView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        timerText = (TextView) talkWinView.findViewById(R.id.chat_timer_tv);
        iv_talk = (ImageView) talkWinView.findViewById(R.id.iv_talk);
        iv_delete_talk = (ImageView) talkWinView.findViewById(R.id.iv_delete_talk);
        iv_voicemask = (ImageView) talkWinView.findViewById(R.id.iv_voicemask);
        tv_voicetime = (TextView) talkWinView.findViewById(R.id.tv_voicetime);
        talkWinPopup = new PopupWindow(talkWinView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        talkWinPopup.setBackgroundDrawable(new BitmapDrawable());
        talkWinPopup.setFocusable(true);
        talkWinPopup.setOutsideTouchable(true);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Cancelled or failed results are ignored. Type 1 passed to sendMediaFile is used for
        // pictures and type 2 for audio throughout this class, and file lengths are narrowed to
        // int.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case UPLOAD_PICTURE:
                     List<String> getPaths = (List<String>) intent.getStringArrayListExtra("paths");
                    for (String path : getPaths) {

                        File photo_file = new File(path);
                        controller.sendMediaFile(path,  (int)photo_file.length(), photo_file.getName(), 1);
                    }
                    break;
                case TAKE_PICTURE:

                    // Rebuilds the same path that the camera intent in onItemClick was told to
                    // write to, then sends it to PictureActivity for confirmation, which reports
                    // back under TAKE_CONFIRM.
                    Uri uri_Camera = Uri.fromFile(new File(FileHelper.ecloud_root + "/" + usercode + "/" + chatid + "/images/" + "/mypicture.jpg"));
                    String photoPath = uri_Camera.getPath();
                    if (TextUtils.isEmpty(photoPath)) {
                        Toast.makeText(this, "图片解析失败", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent take_intent = new Intent(this, PictureActivity.class);
                        take_intent.putExtra("photo_path", photoPath);
                        this.startActivityForResult(take_intent, TAKE_CONFIRM);
                    }
                    break;
                case TAKE_CONFIRM:
                    String path = intent.getStringExtra("path");
                    File photo_file = new File(path);
                    controller.sendMediaFile(path, (int)photo_file.length(), photo_file.getName(), 1);
                   break;
                case PASTE_IMAGE:
                    // Uses the path stored by onPasteImage, because the dialog result itself is
                    // not read here.
                    File pasteimage = new File(pasteimagepath);
                    controller.sendMediaFile(pasteimagepath, (int)pasteimage.length(), pasteimage.getName(), 1);
                    break;
                case PASTE_AUDIO:
                    // The extra has the form "file;duration". The file is copied into this chat's
                    // voice folder and the second part is parsed as the duration; a non-numeric
                    // second part makes Integer.valueOf throw NumberFormatException.
                    String[] infos = intent.getStringExtra("audio").split(";");
                    File audioFile = new File(infos[0]);
                    String audioFilePath =  FileHelper.copyAudioFile(audioFile, voiceSavePath);
                    controller.sendMediaFile(audioFilePath, Integer.valueOf(infos[1]), audioFile.getName(), 2);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Back first closes an open bottom menu and only finishes the activity on the next press;
        // other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isShowBottomMenu) {
                hiddenBottomMen();
                result = true;
            } else {
                finish();
                result = true;
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        int viewid = v.getId();
        if (viewid == R.id.send_button) {
            // An empty box sends nothing. After a send it returns early, which skips hiding the
            // keyboard so the user can keep typing.
            if (messageEdit.length() > 0) {
                String msgContent = messageEdit.getText().toString();
                controller.sendTextMessage(msgContent);
                messageEdit.setText("");
                return;
            }
        } else if (viewid == R.id.iv_chat_type) {
            // Switching mode closes the emoji panel and the menu, then swaps the edit box and send
            // button for the talk bar or back again.
            dismissFaceWindow();
            hiddenBottomMen();
            if (chatModel == CHAT_TEXT) {
                chatTypeButton.setImageResource(R.drawable.im_chat_text_button_selector);
                messageEdit.setVisibility(View.GONE);
                sendButton.setVisibility(View.GONE);
                chatTalkLayout.setVisibility(View.VISIBLE);
                chatModel = CHAT_VOICE;
            } else {
                chatTypeButton.setImageResource(R.drawable.im_chat_talk_button_selector);
                messageEdit.setVisibility(View.VISIBLE);
                sendButton.setVisibility(View.VISIBLE);
                chatTalkLayout.setVisibility(View.GONE);
                chatModel = CHAT_TEXT;
            }
        } else if (viewid == R.id.iv_bottom_menu_option) {
            dismissFaceWindow();
            if (isShowBottomMenu) {
                bottom_menu_layout.setVisibility(View.GONE);
                isShowBottomMenu = false;
            } else {
                bottom_menu_layout.setVisibility(View.VISIBLE);
                isShowBottomMenu = true;
            }
        }

        hideSoftInput(messageEdit);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touching the list closes both panels. Any view not matched by id here is treated as the
        // hold-to-talk bar.
        if (v.getId() == R.id.broadcast_chat_lv) {
            hiddenBottomMen();
            dismissFaceWindow();
        } else if (v.getId() == R.id.et_message) {
            dismissFaceWindow();
        } else {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Recording needs mounted storage and a free size of at least 2 as reported by
                    // getSDFreeSize. On any exception the pressed look, popup and timer are rolled
                    // back and the flag is set back to idle.
                    if (!FileHelper.isSDCardMounted()) {
                        displayToastLong("SD卡未准备");
                    } else {
                        if (FileHelper.getSDFreeSize() >= 2) {
                            try {
                                chatTalkLayout.setBackgroundResource(R.drawable.talk_btn_pressed);
                                showTalkingWindow();
                                startAnimation();
                                File iRecAudioDir = new File(voiceSavePath);
                                if (!iRecAudioDir.exists()) {
                                    iRecAudioDir.mkdirs();
                                }
                                cancelRecord = false;
                                // Each press records into a new temp file named record*.amr in the
                                // voice folder.
                                audioFile = File.createTempFile("record", ".amr", iRecAudioDir);
                                voiceRecorder = new VoiceRecorder(audioFile.getAbsolutePath());
                                voiceRecorder.measureStart();
                                startRecordtime = System.currentTimeMillis();
                                startTalkTiming();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                chatTalkLayout.setBackgroundResource(R.drawable.talk_btn_normal);
                                dismissTalkingWindow();
                                timeHandler.removeCallbacks(talkRunnable);
                                isSentVoice = true;
                                displayToastShort("录音失败");
                            }
                        } else {
                            displayToastLong("SD卡空间不足");
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (FileHelper.isSDCardMounted()) {
                        endRecordtime = System.currentTimeMillis();
                        // Whole seconds, truncated: a 1.9 s hold gives 1 and a 0.8 s hold gives 0,
                        // which sendVoice rejects as too short.
                        int recordtime = (int) ((endRecordtime - startRecordtime) / 1000);
                        sendVoice(recordtime);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (FileHelper.isSDCardMounted() && !isSentVoice) {
                        // getY is relative to the talk bar, so a value below -30 means the finger
                        // is more than 30 pixels above its top edge. That arms cancelling; moving
                        // back down disarms it.
                        if (event.getY() < -30) {
                            timerText.setText(getResources().getString(R.string.slide_and_cancel));
                            iv_talk.setVisibility(View.GONE);
                            iv_delete_talk.setVisibility(View.VISIBLE);
                            cancelRecord = true;
                        } else {
                            timerText.setText("请开始说话");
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
        // Returning false does not consume the event, so the view's own touch handling still runs.
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        hiddenBottomMen();
        // The title is read from the full menu array by grid position and compared with the
        // literal emoji label first; entries 0 and 1 open the gallery and the camera.
        String title = buttom_menus_array[position];
        // Items are dispatched by their displayed title, matched against the menu array's entries.
        if (title.equals("表情")) {
            showFaceWindow();
        } else if (title.equals(buttom_menus_array[0])) {
            if (!FileHelper.isSDCardMounted()) {
                displayToastLong("SD卡未准备");
            } else {
                if (FileHelper.getSDFreeSize() >= 2) {
                    Intent intent = new Intent(this, GalleryActivity.class);
                    intent.putExtra("chatid", chatid);
                    this.startActivityForResult(intent, UPLOAD_PICTURE);
                } else {
                    displayToastLong("SD卡空间不足");
                }
            }
        } else if (title.equals(buttom_menus_array[1])) {
            if (!FileHelper.isSDCardMounted()) {
                displayToastLong("SD卡未准备");
            } else {
                if (FileHelper.getSDFreeSize() >= 2) {
                    //图片名生成
                    String imageFilePath = FileHelper.ecloud_root + "/" + usercode + "/" + chatid + "/images/" + "/mypicture.jpg";
                    File imageFile = new File(imageFilePath);
                    Uri imageFileUri = Uri.fromFile(imageFile);
                    Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    i.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);
                    i.putExtra("orientation", 0);
                    this.startActivityForResult(i, TAKE_PICTURE);
                } else {
                    displayToastLong("SD卡空间不足");
                }
            }
        }
    }


    /**
     * Maps the tapped item's drawable id to its face name through face_name_mapping and inserts it
     * at the cursor in the form [/name]; a name x becomes "[/x]".
     */
    private final AdapterView.OnItemClickListener faceGridOnclickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            FaceImageAdapter baseAdapter = (FaceImageAdapter)parent.getAdapter();
            int imagesrcid = Integer.valueOf(baseAdapter.getItem(position).toString()).intValue();
            String facename = ConstantModel.face_name_mapping.get(imagesrcid);
            int index = messageEdit.getSelectionStart();
            messageEdit.getText().insert(index, String.format("[/%s]", facename));
        }
    };

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }


    /**
     * Highlights only the dot matching the selected page and resets all the others.
     */
    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < mImageViews.length; i++) {
            if (i == position) {
                mImageViews[i]
                        .setBackgroundResource(R.drawable.page_indicator_focused);
            } else {
                mImageViews[i].setBackgroundResource(R.drawable.page_indicator);
            }
        }
    }

    /**
     * 隐藏软件盘
     *
     * @param view
     */
    private void hideSoftInput(View view) {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Static handlers outlive any single activity; onDestroy and sendVoice remove the talk timer's
     * callbacks from timeHandler.
     */
    private static final Handler handler = new Handler();
    private static final Handler timeHandler = new Handler();
    private int talktime = 0;

    /**
     * 停止按住说话图标的动画
     */
    private void stopAnimation() {
        if (animationDrawable != null && animationDrawable.isRunning()) {
            animationDrawable.stop();
        }
        iv_talk.setBackgroundResource(R.drawable.chat_talking);
    }

    /**
     * Starts the microphone animation 50 ms later, after the popup has been shown, by taking the
     * AnimationDrawable from iv_talk's new background.
     */
    private void startAnimation() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                iv_talk.setVisibility(View.VISIBLE);
                iv_delete_talk.setVisibility(View.GONE);
                iv_talk.setBackgroundResource(R.drawable.microphone_animation);
                animationDrawable = (AnimationDrawable) iv_talk
                        .getBackground();
                animationDrawable.start();
            }
        }, 50);
    }


    /**
     * Arms a recording: the first tick comes after 1 s, the countdown views are hidden, the
     * counter is reset and isSentVoice is cleared.
     */
    private void startTalkTiming() {
        timeHandler.postDelayed(talkRunnable, 1000);
        tv_voicetime.setVisibility(View.INVISIBLE);
        iv_voicemask.setVisibility(View.INVISIBLE);
        isSentVoice = false;
        talktime = 0;
    }

    /**
     * Reschedules itself first, then counts one second. From talktime 50 on it shows the seconds
     * left, and at 60 it ends the clip through sendVoice. The removeCallbacks in sendVoice cancels
     * the tick that was just posted.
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
                sendVoice(talktime);
            }
        }
    };

    /**
     * Both finger release and the 60 s limit reach here; the isSentVoice guard makes the second
     * caller do nothing. A cancelled clip or one under 1 s is deleted, and any other clip is sent
     * as type 2 with its length in seconds.
     */
    private synchronized void sendVoice(int recordtime) {
        if (!isSentVoice) {
            chatTalkLayout.setBackgroundResource(R.drawable.talk_btn_normal);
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
            timeHandler.removeCallbacks(talkRunnable);
            isSentVoice = true;
        }
    }

    @Override
    public void onPasteImage(String filePath) {
        Intent intent = new Intent(this, ChatImageSendDialog.class);
        intent.putExtra("image", filePath);
        startActivityForResult(intent, PASTE_IMAGE);
        pasteimagepath = filePath;
    }

    @Override
    public void onPasteAudio(String filePath) {
        // The pasted value is "file;duration"; the confirmation dialog opens only if the file part
        // exists, otherwise a toast is shown.
        String[] infos = filePath.split(";");
        File audioFile = new File(infos[0]);
        if(audioFile.exists() ){
        Intent intent = new Intent(this, ChatAudioSendDialog.class);
        intent.putExtra("audio", filePath);
        startActivityForResult(intent, PASTE_AUDIO);
        }
        else
            Toast.makeText(this, "语音源文件不存在", Toast.LENGTH_SHORT).show();
    }

    /**
     * 未连接时提示重复登录或断线
     */
    private void showNetWarn() {
        // Only warns when the app reports no connection, with a separate message when the cause is
        // a repeated login.
        if (!app.isConnect()) {
            if (app.isRepeatLogin()) {
                Toast.makeText(this, R.string.relogin_notify_title, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, R.string.disconnection_notify_title, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onPasteVideo(String filePath) {

    }

    @Override
    protected String getTAG() {
        return TAG;
    }

    @Override
    public Object getUiScreen() {
        return this;
    }

    @Override
    public void notifyChangeData() {
        // Runs on the UI thread so it can be called from any thread. It hides the load bar,
        // refreshes the adapter and scrolls to the last row when there is more than one item.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                contentLoadBar.setVisibility(View.GONE);
                broadcastChatView.setVisibility(View.GONE);
                broadcastAdapter.notifyDataSetChanged();
                broadcastChatView.setVisibility(View.VISIBLE);
                if (broadcastAdapter.getCount() > 1) {
                    broadcastChatView.setSelection(broadcastAdapter.getCount()
                            - 1);
                }
            }
        });
    }

    @Override
    public void fileMessageSend(BroadcastContentModel model) {
        controller.sendMediaMessage(model);
    }

    @Override
    public void retrySendMessage(BroadcastContentModel model) {
        controller.retrySend(model);
    }

}
