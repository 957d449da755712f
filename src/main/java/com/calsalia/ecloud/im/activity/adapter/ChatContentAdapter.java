/*
 * Drives the chat ListView: getItemViewType sorts each ChatContentModel by side (fromToFlag 2 uses
 * the right-hand layouts, 1 the left-hand ones), content type and marker substrings into row types
 * 0 to 26, and getView inflates and binds the matching holder. Binding a pending outgoing
 * attachment starts an Uploader, and binding an incoming one that has a URL but no local file
 * queues it on ChatContentDownLoad. Upload and download results come back through UploaderHandler
 * and DownloaderHandler, which patch the visible row in place. Shared state covers the soft bitmap
 * cache, the multi-select map, the last touch point and the voice clip now playing.
 */
package com.calsalia.ecloud.im.activity.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.ImageViewActivity;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.api.BaseRequest;
import com.calsalia.ecloud.communication.NetworkUtil;
import com.calsalia.ecloud.ec.brower.BrowserActivity;
import com.calsalia.ecloud.im.activity.ChatActivity;
import com.calsalia.ecloud.im.activity.ChatReaderActivity;
import com.calsalia.ecloud.im.activity.ChatUpdataActivity;
import com.calsalia.ecloud.im.activity.ContactViewActivity;
import com.calsalia.ecloud.im.activity.adapter.holder.ChatItemAdvertorialHolder;
import com.calsalia.ecloud.im.activity.adapter.holder.ChatItemAttachHolder;
import com.calsalia.ecloud.im.activity.adapter.holder.ChatItemBirthdayHolder;
import com.calsalia.ecloud.im.activity.adapter.holder.ChatItemCardHolder;
import com.calsalia.ecloud.im.activity.adapter.holder.ChatItemHolder;
import com.calsalia.ecloud.im.activity.adapter.holder.ChatItemImageHolder;
import com.calsalia.ecloud.im.activity.adapter.holder.ChatItemLongLoveHolder;
import com.calsalia.ecloud.im.activity.adapter.holder.ChatItemNoticeHolder;
import com.calsalia.ecloud.im.activity.adapter.holder.ChatItemRedPackageHolder;
import com.calsalia.ecloud.im.activity.adapter.holder.ChatItemTextHolder;
import com.calsalia.ecloud.im.activity.adapter.holder.ChatItemVideoHolder;
import com.calsalia.ecloud.im.activity.adapter.holder.ChatItemVoiceHolder;
import com.calsalia.ecloud.im.video.TextureVideoView;
import com.calsalia.ecloud.im.video.VideoPlayerActivity;
import com.calsalia.ecloud.model.ChatAdvertorialItemModel;
import com.calsalia.ecloud.model.ChatCardInfoModel;
import com.calsalia.ecloud.model.ChatContentModel;
import com.calsalia.ecloud.model.ChatFileModel;
import com.calsalia.ecloud.model.ChatModel;
import com.calsalia.ecloud.model.ConstantModel;
import com.calsalia.ecloud.schedule.activity.ChatDeletePopupWindow;
import com.calsalia.ecloud.store.ChatDAO;
import com.calsalia.ecloud.store.OrganizationDAO;
import com.calsalia.ecloud.store.YhbyDAO;
import com.calsalia.ecloud.utils.ChatContentDownLoad;
import com.calsalia.ecloud.utils.CheckUser;
import com.calsalia.ecloud.utils.CommonUtils;
import com.calsalia.ecloud.utils.DBLog;
import com.calsalia.ecloud.utils.DensityUtil;
import com.calsalia.ecloud.utils.EmoticonRegexp;
import com.calsalia.ecloud.utils.FileHelper;
import com.calsalia.ecloud.utils.FileUploader;
import com.calsalia.ecloud.utils.GlideImageUtil;
import com.calsalia.ecloud.utils.ImageUtil;
import com.calsalia.ecloud.utils.NotifyUtil;
import com.calsalia.ecloud.utils.OpenErrorFileTip;
import com.calsalia.ecloud.utils.OpenFiles;
import com.calsalia.ecloud.utils.VoicePlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天消息列表的适配器
 */
public class ChatContentAdapter extends ArrayAdapter<ChatContentModel> implements ChatContentDownLoad.ContentDownloadListener {

    public static final String MESSAGE_TYPE_CARD = "card";

    /**
     * Marker that, together with MESSAGE_CENTER_CARD_INFO, makes getItemViewType show an incoming
     * card as a plain text row (type 20) instead of the card row (type 18). The combined check
     * runs before the card-only check, so the order of those branches decides the outcome.
     */
    public static final String MESSAGE_TYPE_WORD = "wordType";

    /**
     * 消息中心卡片
     */
    public static final String MESSAGE_CENTER_CARD_INFO = "8485655c-6770-11e7-907b-a6006ad3dba0";

    /**
     * 长币寄语卡片
     */
    public static final String MESSAGE_LONG_LOVE = "8485655c-6770-11e7-ksd3-ashdfad3esdq";

    /**
     * 红包消息
     */
    public static final String LONG_COIN_RED_PACKAGE = "de4bfdf2-5623-11e7-907b-a6006ad3dba0";

    /**
     * 生日祝福
     */
    public static final String MESSAGE_BIRTHDAY_INFO = "8485655c-6770-11e7-907b-a6006ad3esdq";

    /**
     * Marker substring searched for in text content (contenttype 0) to choose the advertorial
     * rows: type 17 for sent messages and type 22 for received ones.
     */
    public static final String MESSAGE_ADVERTORIAL_INFO = "ghbv655c-6770-11e7-907b-a6876ad3dba0";

    private static String receiptStr = "<br/><font color='red'>(%s要求发送已读回执)</font>";


    /**
     * When true, changeItemContainer points the selection at a separate insertion-ordered map, and
     * setItemCheckBoxState hides the checkbox on every row whose contenttype is not 0.
     */
    private boolean isAddToSchedule = false;//添加到日程模式下只能选择文本消息
    private Context mContext;
    /**
     * Used to find a model's row among the visible children so the handlers and voice methods can
     * update it without rebinding the whole list.
     */
    private final ListView listView;
    private LayoutInflater mInflater;

    private UploaderHandler uploaderHandler;
    private DownloaderHandler downloaderHandler;
    /**
     * Host callback that performs the actual sending, retrying, receipts, replies and long-press
     * menu actions. The adapter only decides when each one is called.
     */
    private IMessageSendCallBack messageSend;
    private OrganizationDAO dao;
    /**
     * Shared player instance. The constructor registers this adapter's completion and error
     * callback on it.
     */
    private VoicePlayer voicePlayer;
    /**
     * Switched to in-call or ringtone mode before a clip plays and back to normal mode when it
     * ends, fails or is stopped by a second tap.
     */
    private AudioManager am;
    /**
     * Soft references keyed either by a user id string (avatars from showUserAlbum) or by an
     * attachment file path (images and video first frames), so the same map serves both kinds of
     * key. Entries can be cleared by the garbage collector at any time, so every reader checks for
     * null and decodes again.
     */
    private HashMap<String, SoftReference<Bitmap>> imageCache;
    private ChatDAO chatDao;
    /**
     * Model of the voice clip that was started last. startVoicePlay and stopVoicePlay use it to
     * find that row and swap its icon between the animated and the static drawable.
     */
    private ChatContentModel voiceContentMode;
    private AnimationDrawable animationDrawable;
    private ECloudApp app;

    /**
     * Minutes within which a sent message still offers the revoke entry. ChatCellLongClickListener
     * compares with <=, while the voice and file menus compare with <, so a text message exactly 3
     * minutes old still shows revoke and a voice message of the same age does not.
     */
    private static final int REVOKE_TIME = 3;//消息3分钟内支持撤回

    /**
     * Link span pressed in the current gesture. LinkTouchMovementMethod sets and clears it, and it
     * is shared by every text view this adapter binds.
     */
    private MyURLSpan mPressedSpan;
    /**
     * Started in the constructor. onDestroy stops it and sets it to null, so downloadChatContent
     * must not run after onDestroy.
     */
    private ChatContentDownLoad contentDownLoad;
    private OnRedPackageItemClickListener redPackageItemClickListener;

    /**
     * Default selection map, keyed by row position as a string with the message id as value. Its
     * comparator sorts by descending string order, not by number: keys "2", "10" and "9" iterate
     * as "9", "2", "10".
     */
    private Map<String, String> itemAndMsgIdCopy;
    /**
     * Selection map currently in use. It points either at itemAndMsgIdCopy or at
     * addToScheduleMapCopy, depending on isAddToSchedule at the last setCheckBoxState call.
     */
    private Map<String, String> itemAndMsgId;

    /**
     * Created on first use by changeItemContainer. A LinkedHashMap, so in add-to-schedule mode
     * selections keep the order in which they were ticked.
     */
    private Map<String, String> addToScheduleMapCopy;


    /**
     * Raw screen coordinates of the last ACTION_DOWN, written by ContentTouchListener and read by
     * showContentPopupWindow to place the long-press menu at the finger.
     */
    private int touchX;
    private int touchY;

    /**
     * Values 1 and 2 show sender names and per-member read counts with a link to the reader list.
     * Any other value hides the name and shows a read or unread label, with the read time when one
     * is known.
     */
    private int chatType;// 会话类型

    /**
     * Player most recently started by showVideoMessage, kept so that onDestroy can stop it.
     */
    private TextureVideoView videoView;

    /**
     * 0 普通模式，1 多选模式
     */
    private int checkBoxState = 0;

    /**
     * Should be called before rows bind, because getView reads chatType on every bind to decide
     * name display and receipt text.
     */
    public void initChattype(int chatType) {
        this.chatType = chatType;
    }

    /**
     * Action bar of multi-select mode. setPopupWindowImageState enables it and colours it blue
     * only while the active selection map holds at least one entry.
     */
    private ChatDeletePopupWindow deletePopupWindow;

    /**
     * Sets up everything that getView and the callbacks rely on. The two Handlers are created here
     * with no explicit Looper, so they bind to the calling thread's looper and the adapter must be
     * built on the UI thread for their row updates to be legal.
     */
    public ChatContentAdapter(Context context, IMessageSendCallBack messageSend, List<ChatContentModel> chatList
            , ListView listView, ChatDeletePopupWindow deletePopupWindow) {

        super(context, 0, chatList);
        this.mContext = context;
        this.app = (ECloudApp) context.getApplicationContext();
        this.mInflater = LayoutInflater.from(context);
        this.deletePopupWindow = deletePopupWindow;
        // TreeMap with a reversed String comparator. The order is lexicographic, so the two-digit
        // key "10" sorts after the one-digit key "9".
        itemAndMsgIdCopy = new TreeMap<String, String>(new Comparator<String>() {
            @Override
            public int compare(String obj1, String obj2) {
                // 降序排序
                return obj2.compareTo(obj1);
            }
        });
        itemAndMsgId = itemAndMsgIdCopy;


        // Singleton DAOs used for reading and writing message state and for avatar update times.
        chatDao = ChatDAO.getInstance();
        dao = OrganizationDAO.getInstance();
        this.listView = listView;
        this.messageSend = messageSend;
        voicePlayer = VoicePlayer.getInstance();
        // The callback is registered before am is assigned further down. It only runs after a clip
        // has played, by which time am is set.
        voicePlayer.setVoiceCallback(new VoicePlayer.VoiceCallback() {
            @Override
            public void onPlayCompletion(ChatContentModel contentMode) {
                // Restores normal audio routing before resetting the row icon, whether playback
                // completed or failed.
                am.setMode(AudioManager.MODE_NORMAL);
                stopVoicePlay();
            }

            @Override
            public void onPlayError(ChatContentModel contentMode) {
                am.setMode(AudioManager.MODE_NORMAL);
                stopVoicePlay();
            }
        });
        am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        imageCache = new HashMap<String, SoftReference<Bitmap>>();

        // Written to static fields, so every adapter instance overwrites the same decode bounds
        // that the static DownloaderHandler reads.
        mDstWidth = context.getResources().getDimensionPixelSize(R.dimen.destination_width);
        mDstHeight = context.getResources().getDimensionPixelSize(R.dimen.destination_height);

        // Both handlers keep this adapter and the ListView so that background upload and download
        // callbacks can reach the visible row on the UI thread.
        uploaderHandler = new UploaderHandler(listView, this);
        downloaderHandler = new DownloaderHandler(listView, this);
        // The download queue is started at once with the current login info. This adapter receives
        // its onComplete, onTransferred and onError callbacks.
        contentDownLoad = new ChatContentDownLoad(context, ECloudApp.i().getLoginInfo());
        contentDownLoad.setDownloadListener(this);
        contentDownLoad.startDownload();
    }

    /**
     * Recycles every cached bitmap that is still reachable. Any ImageView still showing one of
     * them must not be drawn afterwards, so call this only when the list is going away.
     */
    public void onDestroy() {
        for (SoftReference<Bitmap> softReference : imageCache.values()) {
            Bitmap bitmap = softReference.get();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        System.gc();
        imageCache.clear();
        if (contentDownLoad != null)
            contentDownLoad.stopDownload();
        // Set to null after stopping, so a second onDestroy call skips the stop.
        contentDownLoad = null;
        if (voicePlayer != null)
            voicePlayer.stop();
        if (videoView != null)
            videoView.stop();
    }

    /**
     * Marker checks run before the plain content-type checks and in a fixed order, so content
     * holding several markers gets the first match. Plain text from the right side gives 1 and
     * from the left gives 2. Unknown side or content-type combinations return 0, which getView
     * shows as an empty row.
     */
    @Override
    public int getItemViewType(int position) {
        ChatContentModel model = getItem(position);
        // Right-hand side: birthday, advertorial and red-packet markers are only checked on text
        // content (contenttype 0).
        if (model.getFromToFlag() == 2) {

            if (model.getContenttype() == 0 && model.getContent().contains(MESSAGE_BIRTHDAY_INFO)) {//生日祝福
                return 23;
            } else if (model.getContenttype() == 0 && model.getContent().contains(MESSAGE_ADVERTORIAL_INFO)) {//广告软文
                return 17;
            } else if (model.getContenttype() == 0 && model.getContent().contains(LONG_COIN_RED_PACKAGE)) {//红包
                return 15;
            }

            // Content types map to rows as 0 text, 1 image, 2 voice, 4 file, 7 long text and 3
            // video. This is the same mapping used by the layouts in getView.
            if (model.getContenttype() == 0) {
                return 1;
            } else if (model.getContenttype() == 1) {
                return 3;
            } else if (model.getContenttype() == 2) {
                return 5;
            } else if (model.getContenttype() == 4) {
                return 7;
            } else if (model.getContenttype() == 7) {
                return 9;
            } else if (model.getContenttype() == 3) {
                return 13;
            }
        } else if (model.getFromToFlag() == 1) {
            // Left-hand side: the long-love marker is checked first, so it wins over every other
            // marker in the same content.
            if (model.getContenttype() == 0 && model.getContent().contains(MESSAGE_LONG_LOVE)) {//长币寄语
                return 26;
            } else if (model.getContenttype() == 0 && model.getContent().contains(MESSAGE_BIRTHDAY_INFO)) {//生日祝福
                return 24;
            } else if (model.getContenttype() == 0 && model.getContent().contains(MESSAGE_CENTER_CARD_INFO)
                    && model.getContent().contains(MESSAGE_TYPE_WORD)) {
                // The card marker combined with wordType is checked before the card-only branch
                // below. Reversing the two would send word-type messages to the card layout.
                return 20;//文本消息，按普通文本显示
            } else if (model.getContenttype() == 0 && model.getContent().contains(MESSAGE_ADVERTORIAL_INFO)) {//广告软文
                return 22;
            } else if (model.getContenttype() == 0 && model.getContent().contains(MESSAGE_CENTER_CARD_INFO)) {//消息中心卡片
                return 18;
            } else if (model.getContenttype() == 0 && model.getContent().contains(LONG_COIN_RED_PACKAGE)) {//红包
                return 16;
            }

            if (model.getContenttype() == 0) {
                return 2;
            } else if (model.getContenttype() == 1) {
                return 4;
            } else if (model.getContenttype() == 2) {
                return 6;
            } else if (model.getContenttype() == 4) {
                return 8;
            } else if (model.getContenttype() == 7) {
                return 10;
            } else if (model.getContenttype() == 100) {
                // Content type 100 only occurs on the left side in this mapping and becomes the
                // system notice row (type 11).
                return 11;
            } else if (model.getContenttype() == 3) {
                return 14;
            }

        }
        // Fallback type 0 inflates the empty-row layout, so unexpected data shows as a blank row
        // instead of failing.
        return 0;
    }

    /**
     * Must be greater than the largest value returned by getItemViewType (26). The adapter
     * contract requires every type to lie in the range 0 to count - 1.
     */
    @Override
    public int getViewTypeCount() {
        return 27;
    }

    /**
     * Binds one row in fixed phases: inflate or reuse by type, avatar, name and date, send status,
     * then a type-specific block, then the receipt footer. Each phase resets the visibility it
     * controls, because recycled rows keep whatever state the previous message left.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final int msgtype = getItemViewType(position);
        View rowView = convertView;
        // Type 0 inflates a fresh empty row every time and skips holder handling entirely.
        if (msgtype == 0) {
            rowView = mInflater.inflate(R.layout.im_chat_empty_row, null);
        } else {
            ChatItemHolder viewHolder = null;
            ChatItemCardHolder cargHolder = null;
            ChatItemNoticeHolder noticeHolder = null;
            ChatItemLongLoveHolder longLoveHolder = null;//长币寄语
            // With no convertView, the layout is chosen by type. The ListView only recycles a view
            // into the same type, so on reuse the stored tag already has the right holder class.
            if (rowView == null) {
                if (msgtype == 1) {
                    rowView = mInflater.inflate(R.layout.im_chat_item_right_text, null);
                } else if (msgtype == 3) {
                    rowView = mInflater.inflate(R.layout.im_chat_item_right_image, null);
                } else if (msgtype == 5) {
                    rowView = mInflater.inflate(R.layout.im_chat_item_right_voice, null);
                } else if (msgtype == 7) {
                    rowView = mInflater.inflate(R.layout.im_chat_item_right_attach, null);
                } else if (msgtype == 9) {
                    rowView = mInflater.inflate(R.layout.im_chat_item_right_longtext, null);
                } else if (msgtype == 11) {
                    rowView = mInflater.inflate(R.layout.im_chat_item_notice, null);
                } else if (msgtype == 13) {
                    rowView = mInflater.inflate(R.layout.im_chat_item_right_video, null);
                } else if (msgtype == 15) {
                    rowView = mInflater.inflate(R.layout.im_chat_item_right_red_package, null);
                } else if (msgtype == 17) {
                    rowView = mInflater.inflate(R.layout.im_chat_item_right_advertorial, null);
                } else if (msgtype == 23) {
                    rowView = mInflater.inflate(R.layout.im_chat_item_right_birthday, null);
                } else if (msgtype == 2) {
                    rowView = mInflater.inflate(R.layout.im_chat_item_left_text, null);
                } else if (msgtype == 4) {
                    rowView = mInflater.inflate(R.layout.im_chat_item_left_image, null);
                } else if (msgtype == 6) {
                    rowView = mInflater.inflate(R.layout.im_chat_item_left_voice, null);
                } else if (msgtype == 8) {
                    rowView = mInflater.inflate(R.layout.im_chat_item_left_attach, null);
                } else if (msgtype == 10) {
                    rowView = mInflater.inflate(R.layout.im_chat_item_left_longtext, null);
                } else if (msgtype == 14) {
                    rowView = mInflater.inflate(R.layout.im_chat_item_left_video, null);
                } else if (msgtype == 16) {
                    rowView = mInflater.inflate(R.layout.im_chat_item_left_red_package, null);
                } else if (msgtype == 18) {
                    rowView = mInflater.inflate(R.layout.im_chat_item_message_card, null);
                } else if (msgtype == 20) {
                    rowView = mInflater.inflate(R.layout.im_chat_item_left_text, null);
                } else if (msgtype == 22) {
                    rowView = mInflater.inflate(R.layout.im_chat_item_left_advertorial, null);
                } else if (msgtype == 24) {
                    rowView = mInflater.inflate(R.layout.im_chat_item_left_birthday, null);
                } else if (msgtype == 26) {
                    rowView = mInflater.inflate(R.layout.im_chat_item_long_love, null);
                }

                // Types 1, 2, 9, 10 and 20 all use ChatItemTextHolder, because long text and
                // word-type cards reuse the text layout's views.
                if (msgtype == 1 || msgtype == 2 || msgtype == 9 || msgtype == 10 || msgtype == 20) {
                    viewHolder = new ChatItemTextHolder(rowView);
                    rowView.setTag(viewHolder);
                } else if (msgtype == 3 || msgtype == 4) {
                    viewHolder = new ChatItemImageHolder(rowView);
                    rowView.setTag(viewHolder);
                } else if (msgtype == 5 || msgtype == 6) {
                    viewHolder = new ChatItemVoiceHolder(rowView);
                    rowView.setTag(viewHolder);
                } else if (msgtype == 7 || msgtype == 8) {
                    viewHolder = new ChatItemAttachHolder(rowView);
                    rowView.setTag(viewHolder);
                } else if (msgtype == 13 || msgtype == 14) {
                    viewHolder = new ChatItemVideoHolder(rowView);
                    rowView.setTag(viewHolder);
                } else if (msgtype == 15 || msgtype == 16) {
                    viewHolder = new ChatItemRedPackageHolder(rowView);
                    rowView.setTag(viewHolder);
                } else if (msgtype == 17 || msgtype == 22) {
                    viewHolder = new ChatItemAdvertorialHolder(rowView);
                    rowView.setTag(viewHolder);
                } else if (msgtype == 23 || msgtype == 24) {
                    viewHolder = new ChatItemBirthdayHolder(rowView);
                    rowView.setTag(viewHolder);
                } else if (msgtype == 18) {
                    cargHolder = new ChatItemCardHolder(rowView);
                    rowView.setTag(cargHolder);
                } else if (msgtype == 26) {
                    longLoveHolder = new ChatItemLongLoveHolder(rowView);
                    rowView.setTag(longLoveHolder);
                } else {
                    // Only type 11 reaches this branch, because every other non-zero type is
                    // listed above.
                    noticeHolder = new ChatItemNoticeHolder(rowView);
                    rowView.setTag(noticeHolder);
                }
            } else if (msgtype == 11) {
                // On reuse, type 11 reads its holder from the tag, while types 18 and 26 build a
                // new holder over the recycled view instead of reading the tag.
                noticeHolder = (ChatItemNoticeHolder) rowView.getTag();
            } else if (msgtype == 18) {
                cargHolder = new ChatItemCardHolder(rowView);
            } else if (msgtype == 26) {
                longLoveHolder = new ChatItemLongLoveHolder(rowView);
            } else {
                viewHolder = (ChatItemHolder) rowView.getTag();
            }
            final ChatContentModel contentModel = getItem(position);
            // Notice, card and long-love rows have no avatar, name or date column of their own.
            // Their date is set separately below.
            if (msgtype == 11 || msgtype == 18 || msgtype == 26) {
                //系统、卡片、长币寄语消息不需要显示用户头像
            } else {
                // The avatar's tag holds the user id, and albumOnClick reads that tag to open the
                // contact page.
                showUserAlbum(contentModel, viewHolder, msgtype);
                viewHolder.getIvUserAlbum().setTag(contentModel.getUserid());
                viewHolder.getIvUserAlbum().setOnClickListener(albumOnClick);

                // Sender names are shown only for chat types 1 and 2, and hidden otherwise.
                if (chatType == 1 || chatType == 2) {
                    viewHolder.getTvUserName().setText(contentModel.getUsername());
                } else {
                    viewHolder.getTvUserName().setVisibility(View.GONE);
                }

                //长按用户头像回复
                viewHolder.getIvUserAlbum().setOnLongClickListener(new AlbumOnLongClick(contentModel.getUsername()));
                //用户头像处日期时间
                if ("".equals(contentModel.getChatdate())) {
                    // An empty chatdate hides the date line, which lets the data layer drop
                    // repeated timestamps between close messages.
                    viewHolder.getTvChatDate().setVisibility(android.view.View.GONE);
                } else {
                    viewHolder.getTvChatDate().setVisibility(android.view.View.VISIBLE);
                }
                viewHolder.getTvChatDate().setText(contentModel.getChatdate());
            }
            // Same date rule for the three special rows, which keep their date view on their own
            // holder classes.
            if (msgtype == 11) {
                //显示日期
                if ("".equals(contentModel.getChatdate())) {
                    noticeHolder.getTvChatDate().setVisibility(android.view.View.GONE);
                } else {
                    noticeHolder.getTvChatDate().setVisibility(android.view.View.VISIBLE);
                }
                noticeHolder.getTvChatDate().setText(contentModel.getChatdate());
            } else if (msgtype == 18) {
                //显示日期
                if ("".equals(contentModel.getChatdate())) {
                    cargHolder.getTvChatDate().setVisibility(android.view.View.GONE);
                } else {
                    cargHolder.getTvChatDate().setVisibility(android.view.View.VISIBLE);
                }
                cargHolder.getTvChatDate().setText(contentModel.getChatdate());
            } else if (msgtype == 26) {
                //显示日期
                if ("".equals(contentModel.getChatdate())) {
                    longLoveHolder.getTvChatDate().setVisibility(android.view.View.GONE);
                } else {
                    longLoveHolder.getTvChatDate().setVisibility(android.view.View.VISIBLE);
                }
                longLoveHolder.getTvChatDate().setText(contentModel.getChatdate());
            }


            // Right-side types only. Send flag 1 (queued) or 4 (uploading) shows the spinner, and
            // flag 2 (failed) shows a retry icon that asks for confirmation first. Both views are
            // hidden first so that a recycled row does not keep a stale indicator.
            if (msgtype == 1
                    || msgtype == 3
                    || msgtype == 5
                    || msgtype == 7
                    || msgtype == 9
                    || msgtype == 13
                    || msgtype == 15
                    || msgtype == 17
                    || msgtype == 23) {

                viewHolder.getSendProgress().setVisibility(android.view.View.GONE);
                viewHolder.getIvSendStatus().setVisibility(android.view.View.GONE);
                if (contentModel.getSendflag() == 1
                        || contentModel.getSendflag() == 4) {
                    viewHolder.getSendProgress().setVisibility(android.view.View.VISIBLE);
                } else if (contentModel.getSendflag() == 2) {
                    viewHolder.getIvSendStatus().setVisibility(android.view.View.VISIBLE);
                    viewHolder.getIvSendStatus().setOnClickListener(new ResendMsgListener(contentModel));
                    // Red-packet and birthday rows are resent with no dialog each time they bind
                    // while still at send flag 2.
                    if (msgtype == 15 || msgtype == 23) {
                        this.messageSend.retrySendMessage(contentModel);//红包、生日祝福类型自动重发
                    }
                }
            }

            // Long-love card: the content is JSON parsed with Gson. Any exception, including a
            // missing field, is only logged, and the row keeps whatever its views held before.
            if (msgtype == 26) {
                try {
                    //解析消息内容
                    String contentString = contentModel.getContent();
                    Gson gson = new Gson();
                    ChatCardInfoModel chatCardInfoModel = gson.fromJson(contentString, ChatCardInfoModel.class);

                    longLoveHolder.getItemTvTitle().setText(chatCardInfoModel.getTopTitle());

                    //日期位置显示来自方
                    longLoveHolder.getItemTvWhen().setText(chatCardInfoModel.getFromName());

                    //头部图片
                    //计算屏幕的大小
                    float imageViewWith = (float) CommonUtils.getScreenSize(mContext)[0] - DensityUtil.dip2px(mContext, 32);
                    float width = imageViewWith;
                    // The image height is the available width times this ratio. For example, on a
                    // 1080px screen at density 3, 32dp is 96px, leaving 984px, and 984 × 0.5650794
                    // ≈ 556px.
                    float scale = 0.5650794f;//图片的比例
                    ViewGroup.LayoutParams layoutParams = longLoveHolder.getItemIvCardContentImage()
                            .getLayoutParams();
                    layoutParams.height = (int) (width * scale);

                    longLoveHolder.getItemIvCardContentImage().setLayoutParams(layoutParams);

                    GlideImageUtil.getInstance().loadImage(mContext, chatCardInfoModel.getCenterImg(), longLoveHolder.getItemIvCardContentImage(), R.drawable.default_banner);
                    longLoveHolder.getItemTvContent().setText(chatCardInfoModel.getCenterWords() + "");
                    // The URL is kept in the tag and read back in onClick, so the listener does
                    // not capture a particular model.
                    longLoveHolder.getItemLlRoot().setTag(chatCardInfoModel.getOpenUrl());
                    longLoveHolder.getItemLlRoot().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String detailUrl = (String) v.getTag();//详情页面的URL
                            goToChatDetail(detailUrl);
                        }
                    });
                } catch (Exception e) {
                    // A parse failure is logged with the raw content.
                    DBLog.writeLoseMesage("消息中心卡片解析出错\n" + contentModel.getContent());
                }

            }

            //加载的是带有【中心样式】的卡片
            if (msgtype == 18) {
                // Card row: the body and error views are reset to the success state first, so a
                // row recycled from a failed card shows correctly again.
                try {
                    cargHolder.getItemCdCardInfo().setVisibility(View.VISIBLE);
                    cargHolder.getItemTvErrorShow().setVisibility(View.GONE);

                    String contentString = contentModel.getContent();
                    Gson gson = new Gson();
                    ChatCardInfoModel chatCardInfoModel = gson.fromJson(contentString, ChatCardInfoModel.class);

                    cargHolder.getItemTvTitle().setText(chatCardInfoModel.getTopTitle());

                    cargHolder.getItemIvRightIcon().setVisibility(View.GONE);
                    cargHolder.getItemTvContent().setText(chatCardInfoModel.getCenterWords() + "");
                    // Builds HTML lines from "key,value" entries, with the key in grey and the
                    // value in dark text. For example, centerWords "Hi" and entries
                    // ["Room,101","Floor,3"] give "<br>Room: 101<br>Floor: 3". An entry with no
                    // comma throws, and the catch below then shows the error view.
                    String string = "";
                    List<String> keyValues = chatCardInfoModel.getCenterKeyvals();
                    for (int i = 0; i < keyValues.size(); i++) {
                        // The leading break is added only when there is body text above the first
                        // entry, so an empty body does not start with a blank line.
                        if (i == 0 && !TextUtils.isEmpty(chatCardInfoModel.getCenterWords())) {
                            string += "<br>";
                        }
                        String keyval = keyValues.get(i);
                        if (!TextUtils.isEmpty(keyval)) {
                            // Only the first two comma-separated parts are used, so any text after
                            // a second comma is dropped.
                            String[] strings = keyval.split(",");
                            string += "<font color='#9F9F9F' >" + strings[0] + ": </font>";
                            string += "<font color='#333333' >" + strings[1] + "</font>";
                            if (i < keyValues.size() - 1) {
                                string += "<br>";
                            }
                        }
                    }

                    //解析html标记后追加到内容
                    Spanned spanned = Html.fromHtml(string);
                    // Appended after the setText above, so the key/value lines follow centerWords.
                    // That earlier setText also clears the text left by any previous bind.
                    cargHolder.getItemTvContent().append(spanned);

                    //加载底部的图标
                    Glide.with(mContext).load(chatCardInfoModel.getFromIcon()).into(cargHolder.getItemFromIcon());
                    //加载消息来自
                    String fromName = chatCardInfoModel.getFromName();
                    // The "from" line is hidden when no sender name is given.
                    if (TextUtils.isEmpty(fromName)) {
                        cargHolder.getItemTvCardFrom().setVisibility(View.GONE);
                    } else {
                        cargHolder.getItemTvCardFrom().setVisibility(View.VISIBLE);
                        cargHolder.getItemTvCardFrom().setText(String.format(mContext.getString(R.string.card_from), chatCardInfoModel.getFromName()));
                    }


                    //详情
                    if (TextUtils.isEmpty(chatCardInfoModel.getOpenUrl())) {
                        // Without an openUrl, the detail hint is hidden and the click listener
                        // removed, so a recycled row does not open the previous card's page.
                        cargHolder.getItemTvDetail().setVisibility(View.GONE);
                        cargHolder.getItemLlRoot().setOnClickListener(null);
                    } else {
                        cargHolder.getItemTvDetail().setVisibility(View.VISIBLE);
                        cargHolder.getItemLlRoot().setTag(chatCardInfoModel.getOpenUrl());
                        cargHolder.getItemLlRoot().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String detailUrl = (String) v.getTag();//详情页面的URL
                                goToChatDetail(detailUrl);
                            }
                        });
                    }
                } catch (Exception e) {
                    // On any parse failure, the card body is replaced by the error text view.
                    DBLog.writeLoseMesage("消息中心卡片解析出错\n" + contentModel.getContent());
                    cargHolder.getItemCdCardInfo().setVisibility(View.GONE);
                    cargHolder.getItemTvErrorShow().setVisibility(View.VISIBLE);
                }
            }
            //生日祝福
            if (msgtype == 24 || msgtype == 23) {
                ChatItemBirthdayHolder chatItemBirthdayHolder = (ChatItemBirthdayHolder) viewHolder;
                String content = contentModel.getContent();
                try {
                    Gson gson = new Gson();
                    final ChatCardInfoModel chatCardInfoModel = gson.fromJson(content, ChatCardInfoModel.class);
                    chatItemBirthdayHolder.getBirthdayWord().setText(chatCardInfoModel.getCenterWords());
                    Glide.with(mContext).load(chatCardInfoModel.getCenterImg()).into(chatItemBirthdayHolder.getBirthdayGiftImage());
                    chatItemBirthdayHolder.getBirthdayRoot().setTag(chatCardInfoModel);
                    chatItemBirthdayHolder.getBirthdayRoot().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String url = chatCardInfoModel.getOpenUrl() + "?id=" + chatCardInfoModel.getFromName();
                            goToChatDetail(url);
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (msgtype == 15 || msgtype == 16) {
                // The cast is valid because types 15 and 16 were given ChatItemRedPackageHolder at
                // inflation.
                ChatItemRedPackageHolder chatItemRedPackageHolder = (ChatItemRedPackageHolder)viewHolder;

                // For users that CheckUser flags as belonging to another department, the row falls
                // back to the plain message cell.
                boolean chatItemVisibility = CheckUser.isOtherDeptUser(ECloudApp.i().getLoginInfo().getUserid());

                if(chatItemVisibility){  //隐藏红包视图，显示原文本消息视图
                    chatItemRedPackageHolder.getlLRedPackageRoot().setVisibility(View.GONE);
                    chatItemRedPackageHolder.getChatContentCell().setVisibility(View.VISIBLE);

                }else {  //显示红包视图，隐藏原文本消息视图

                    chatItemRedPackageHolder.getChatContentCell().setVisibility(View.GONE);
                    chatItemRedPackageHolder.getlLRedPackageRoot().setVisibility(View.VISIBLE);

                    String content = contentModel.getContent();

                    try {
                        // Red-packet content is JSON with "content" (the title) and "id". A
                        // missing key throws JSONException, which is only printed, so a recycled
                        // row keeps its previous title and listener.
                        final JSONObject jsonContent = new JSONObject(content);
                        final String packageTitle = "" + jsonContent.getString("content");
                        chatItemRedPackageHolder.getRedPackageTitle().setText(packageTitle);
                        // The click hands over the packet id, sender id, sender sex and title. It
                        // does nothing until setRedPackageItemClickListener has been called.
                        final String redId = jsonContent.getString("id");
                        chatItemRedPackageHolder.getlLRedPackageRoot().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(redPackageItemClickListener != null){
                                    redPackageItemClickListener.onRedPackageClick(redId, contentModel.getUserid(), contentModel.getUserSex(), packageTitle);
                                }
                            }
                        });

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

            // Advertorial row: parsed with Gson. Missing image or icon URLs hide the image or the
            // whole bottom bar.
            if (msgtype == 17 || msgtype == 22) {
                ChatItemAdvertorialHolder chatItemAdvertorialHolder = (ChatItemAdvertorialHolder)viewHolder;

                setItemCheckBoxState(chatItemAdvertorialHolder.getCheckBoxImage(), position);
                String content = contentModel.getContent();

                try {
                    //解析内容
                    Gson gson = new Gson();
                    ChatAdvertorialItemModel chatAdvertorialItemModel = gson.fromJson(content, ChatAdvertorialItemModel.class);

                    //加载软文标题
                    chatItemAdvertorialHolder.getAdvertorialTitle().setText(chatAdvertorialItemModel.getAdvertorialTitle());

                    //加载详情
                    chatItemAdvertorialHolder.getAdvertorialDetail().setText(chatAdvertorialItemModel.getAdvertorialContent());

                    //加载图片（从url中加载）
                    String advertorialImg = chatAdvertorialItemModel.getAdvertorialImg();
                    if(!TextUtils.isEmpty(advertorialImg)){
                        chatItemAdvertorialHolder.getAdvertorialImage().setVisibility(View.VISIBLE);
                        Glide.with(mContext).load(advertorialImg).into(chatItemAdvertorialHolder.getAdvertorialImage());
                    }else {
                        chatItemAdvertorialHolder.getAdvertorialImage().setVisibility(View.GONE);
                    }

                    //加载小图标（同样从url中加载）
                    String advertorialIcon = chatAdvertorialItemModel.getAdvertorialIcon();
                    if(!TextUtils.isEmpty(advertorialIcon)){
                        chatItemAdvertorialHolder.getAdvertorialBottom().setVisibility(View.VISIBLE);
                        Glide.with(mContext).load(advertorialIcon).into(chatItemAdvertorialHolder.getAdvertorialFromIcon());
                    }else {
                        chatItemAdvertorialHolder.getAdvertorialBottom().setVisibility(View.GONE);
                    }

                    //来自某某
                    chatItemAdvertorialHolder.getAdvertorialFromName().setText(chatAdvertorialItemModel.getAdvertorialName());


                    //点击事件
                    final String tempDetailUrl = chatAdvertorialItemModel.getAdvertorialOpenUrl();
                    // The URL travels in the view tag, and the click handler reads it back with
                    // getTag.
                    chatItemAdvertorialHolder.getAdvertorialRoot().setTag(tempDetailUrl);

                    // In normal mode a tap opens the detail page and a long press shows the
                    // reduced menu (delete, forward, more) for types 17 and 22. In multi-select
                    // mode, taps on the row or the checkbox toggle the selection instead.
                    if (checkBoxState == 0) {
                        chatItemAdvertorialHolder.getAdvertorialRoot().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String detailUrl = (String) v.getTag();
                                goToChatDetail(detailUrl);
                            }
                        });
                        chatItemAdvertorialHolder.getAdvertorialRoot().setOnTouchListener(new ContentTouchListener());
                        chatItemAdvertorialHolder.getAdvertorialRoot().setOnLongClickListener(new ChatCellLongClickListener(contentModel, position, msgtype));
                    } else if (checkBoxState == 1) {
                        chatItemAdvertorialHolder.getCheckBoxImage().setOnClickListener(new moreClickListener(contentModel, position));
                        chatItemAdvertorialHolder.getAdvertorialRoot().setOnClickListener(new moreClickListener(contentModel, position));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }


            // 文本消息=====================================================================================================
            if (msgtype == 1 || msgtype == 2 || msgtype == 20) {

                // Plain text and word-type rows. Long text is handled in the else-if branch below.
                ChatItemTextHolder chatItemTextHolder = (ChatItemTextHolder) viewHolder;
                setItemCheckBoxState(chatItemTextHolder.getmCheckBox(), position);

                boolean showReceipt = false;
                // Receipt footer for received text: receipt 1 offers "send receipt", receipt 2
                // shows "already sent", and msgType 1 replaces either with the R.string.yhby
                // label.
                if (msgtype == 2 || msgtype == 20) {
                    chatItemTextHolder.getIvReceipt().setVisibility(View.GONE);

                    if (contentModel.getReceipt() == 1) {
                        showReceipt = true;
                    } else {
                        showReceipt = false;
                    }
                    if (showReceipt) {
                        chatItemTextHolder.getYhbyView().setText(this.mContext.getResources().getString(R.string.click_send_receipt));
                        chatItemTextHolder.getYhbyView().setOnClickListener(new ReceiptClickListener(contentModel));
                    } else {
                        chatItemTextHolder.getYhbyView().setOnClickListener(null);
                        if (contentModel.getReceipt() == 2) {
                            chatItemTextHolder.getYhbyView().setText(this.mContext.getResources().getString(R.string.receipt_already_send));
                        }
                    }
                    if (contentModel.getMsgType() == 1) {
                        chatItemTextHolder.getYhbyView().setText(this.mContext.getResources().getString(R.string.yhby));
                    }
                }
                //系统撤回的提示消息的处理
                if (contentModel.getMsgType() == 50) {
                    // msgType 50 turns the row into a centered revoke notice by hiding the
                    // sender-side bubble container and showing the notice text.
                    if (contentModel.getFromToFlag() == 1) {//接收的时候的撤回消息
                        chatItemTextHolder.getChatitemly().setVisibility(View.GONE);
                        chatItemTextHolder.getTvChatRevoke().setText(contentModel.getContent());
                        chatItemTextHolder.getTvChatRevoke().setVisibility(View.VISIBLE);
                    } else if (contentModel.getFromToFlag() == 2) {//撤回的时候的消息
                        chatItemTextHolder.getChatitemrl().setVisibility(View.GONE);
                        chatItemTextHolder.getTvChatRevoke().setText(contentModel.getContent());
                        chatItemTextHolder.getTvChatRevoke().setVisibility(View.VISIBLE);
                    }
                } else {
                    // Restores views a recycled revoke row may have hidden. Null checks are needed
                    // because each side's layout only has one of the two containers.
                    if (chatItemTextHolder.getChatitemly() != null)
                        chatItemTextHolder.getChatitemly().setVisibility(View.VISIBLE);
                    if (chatItemTextHolder.getChatitemrl() != null)
                        chatItemTextHolder.getChatitemrl().setVisibility(View.VISIBLE);
                    chatItemTextHolder.getTvChatRevoke().setVisibility(View.GONE);
                    // The showReceipt value is passed on, but showTextMessage does not read it.
                    showTextMessage(contentModel, chatItemTextHolder.getTvChatContent(), showReceipt);
                    // Records the touch-down point on both the bubble and its text, because either
                    // may receive the gesture that becomes a long press.
                    chatItemTextHolder.getChatContentCell().setOnTouchListener(new ContentTouchListener());
                    chatItemTextHolder.getTvChatContent().setOnTouchListener(new ContentTouchListener());

                    if (checkBoxState == 0) {
                        chatItemTextHolder.getChatContentCell().setOnClickListener(new ChatCellClickListener(contentModel, position));
                        chatItemTextHolder.getChatContentCell().setOnLongClickListener(new ChatCellLongClickListener(contentModel, position));
                        chatItemTextHolder.getTvChatContent().setOnLongClickListener(new ChatCellLongClickListener(contentModel, position));
                    } else if (checkBoxState == 1) {
                        chatItemTextHolder.getmCheckBox().setOnClickListener(new moreClickListener(contentModel, position));
                        chatItemTextHolder.getChatContentCell().setOnClickListener(new moreClickListener(contentModel, position));
                        chatItemTextHolder.getTvChatContent().setOnClickListener(new moreClickListener(contentModel, position));
                    }


                }

            }
            //长文本消息================================================================================================
            else if (msgtype == 9 || msgtype == 10) {

                // Long-text row. The loading bar is hidden first and shown again below only if a
                // download is started.
                ChatItemTextHolder chatItemTextHolder = (ChatItemTextHolder) viewHolder;
                chatItemTextHolder.getIvloadingBar().setVisibility(View.GONE);
                setItemCheckBoxState(chatItemTextHolder.getmCheckBox(), position);

                boolean showReceipt = false;
                if (msgtype == 9) {
                    // A queued outgoing long text (send flag 1) with no URL is first marked 4 and
                    // then uploaded as fileType 2. Because the check is == 1, later binds do not
                    // start a second upload. If a URL already exists, only the message itself is
                    // sent.
                    if (contentModel.getSendflag() == 1) {
                        if (TextUtils.isEmpty(contentModel.getAttachmentUrl())) {
                            contentModel.setSendflag(4);
                            Uploader fileupload = new Uploader(contentModel, 2);
                            fileupload.upload();
                        } else {
                            messageSend.fileMessageSend(contentModel);
                        }
                    }

                } else {
                    chatItemTextHolder.getIvReceipt().setVisibility(View.GONE);
                    chatItemTextHolder.getIvDownloadStatus().setVisibility(View.GONE);

                    // Send flag 100 is set by onError after a failed download. It shows a retry
                    // icon whose listener queues the download again.
                    if (contentModel.getSendflag() == 100) {
                        chatItemTextHolder.getIvDownloadStatus().setVisibility(View.VISIBLE);
                        chatItemTextHolder.getIvDownloadStatus().setOnClickListener(new ReLoadMsgListener(contentModel));
                    }

                    if (contentModel.getReceipt() == 1) {
                        showReceipt = true;
                    } else {
                        showReceipt = false;
                    }
                    if (showReceipt) {
                        chatItemTextHolder.getYhbyView().setText(this.mContext.getResources().getString(R.string.click_send_receipt));
                        chatItemTextHolder.getYhbyView().setOnClickListener(new ReceiptClickListener(contentModel));
                    } else {
                        chatItemTextHolder.getYhbyView().setOnClickListener(null);
                        if (contentModel.getReceipt() == 2) {
                            chatItemTextHolder.getYhbyView().setText(this.mContext.getResources().getString(R.string.receipt_already_send));
                        }
                    }
                    if (contentModel.getMsgType() == 1) {
                        chatItemTextHolder.getYhbyView().setText(this.mContext.getResources().getString(R.string.yhby));
                    }
                }
                // A long text with a URL but no local file still shows its current content while
                // the full text downloads. The download is skipped after a failure (flag 100) so
                // that it does not loop on every bind.
                if (TextUtils.isEmpty(contentModel.getAttachment()) && !TextUtils.isEmpty(contentModel.getAttachmentUrl())) {
                    showLongTextMessage(contentModel, chatItemTextHolder.getTvChatContent(), showReceipt);
                    if (contentModel.getSendflag() != 100) {
                        chatItemTextHolder.getIvloadingBar().setVisibility(View.VISIBLE);
                        downloadChatContent(contentModel);
                    }
                } else {
                    showLongTextMessage(contentModel, chatItemTextHolder.getTvChatContent(), showReceipt);
                }
                // Touch listeners are attached in both modes so that the popup position is always
                // known.
                chatItemTextHolder.getChatContentCell().setOnTouchListener(new ContentTouchListener());
                chatItemTextHolder.getTvChatContent().setOnTouchListener(new ContentTouchListener());

                if (checkBoxState == 0) {
                    chatItemTextHolder.getChatContentCell().setOnClickListener(new ChatCellClickListener(contentModel, position));
                    chatItemTextHolder.getChatContentCell().setOnLongClickListener(new ChatCellLongClickListener(contentModel, position));
                    chatItemTextHolder.getTvChatContent().setOnLongClickListener(new ChatCellLongClickListener(contentModel, position));

                } else if (checkBoxState == 1) {
                    chatItemTextHolder.getmCheckBox().setOnClickListener(new moreClickListener(contentModel, position));
                    chatItemTextHolder.getChatContentCell().setOnClickListener(new moreClickListener(contentModel, position));
                    chatItemTextHolder.getTvChatContent().setOnClickListener(new moreClickListener(contentModel, position));

                }

            }
            //图片消息===================================================================================================
            else if (msgtype == 3 || msgtype == 4) {

                // Image row. The loading bar is hidden first and shown again below only if a
                // download is started.
                final ChatItemImageHolder imageHolder = (ChatItemImageHolder) viewHolder;
                imageHolder.getIvloadingBar().setVisibility(View.GONE);
                setItemCheckBoxState(imageHolder.getCheckBoxImage(), position);

                //系统撤回的提示消息的处理
                if (contentModel.getMsgType() == 50) {
                    // Same revoke handling as for text rows.
                    if (contentModel.getFromToFlag() == 1) {//接收的时候的撤回消息
                        imageHolder.getChatitemly().setVisibility(View.GONE);
                        imageHolder.getTvChatRevoke().setText(contentModel.getContent());
                        imageHolder.getTvChatRevoke().setVisibility(View.VISIBLE);
                    } else if (contentModel.getFromToFlag() == 2) {//撤回的时候的消息
                        imageHolder.getChatitemrl().setVisibility(View.GONE);
                        imageHolder.getTvChatRevoke().setText(contentModel.getContent());
                        imageHolder.getTvChatRevoke().setVisibility(View.VISIBLE);
                    }


                } else {
                    if (msgtype == 3) {
                        imageHolder.getIvImageTrans().setVisibility(View.GONE);
                        imageHolder.getTvImageProgress().setVisibility(View.GONE);
                        // Same queued-upload rule as long text, but with fileType 0.
                        if (contentModel.getSendflag() == 1) {
                            if (TextUtils.isEmpty(contentModel.getAttachmentUrl())) {
                                contentModel.setSendflag(4);
                                Uploader fileupload = new Uploader(contentModel, 0);
                                fileupload.upload();
                            } else {
                                messageSend.fileMessageSend(contentModel);
                            }
                        }

                    } else {
                        // Received image: retry icon and receipt footer follow the same rules as
                        // for text.
                        imageHolder.getIvDownloadStatus().setVisibility(View.GONE);
                        if (contentModel.getSendflag() == 100) {
                            imageHolder.getIvDownloadStatus().setVisibility(View.VISIBLE);
                            imageHolder.getIvDownloadStatus().setOnClickListener(new ReLoadMsgListener(contentModel));
                        }

                        boolean showReceipt;
                        if (contentModel.getReceipt() == 1) {
                            showReceipt = true;
                        } else {
                            showReceipt = false;
                        }
                        if (showReceipt) {
                            viewHolder.getYhbyView().setText(this.mContext.getResources().getString(R.string.click_send_receipt));
                            viewHolder.getYhbyView().setOnClickListener(new ReceiptClickListener(contentModel));
                        } else {
                            viewHolder.getYhbyView().setOnClickListener(null);
                            if (contentModel.getReceipt() == 2) {
                                viewHolder.getYhbyView().setText(this.mContext.getResources().getString(R.string.receipt_already_send));
                            }
                        }
                        if (contentModel.getMsgType() == 1) {
                            viewHolder.getYhbyView().setText(this.mContext.getResources().getString(R.string.yhby));
                        }
                    }
                    // Not downloaded yet: shows a 150dp square placeholder and marks the model as
                    // a thumbnail while the download runs.
                    if (TextUtils.isEmpty(contentModel.getAttachment()) && !TextUtils.isEmpty(contentModel.getAttachmentUrl())) {
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DensityUtil.dip2px(mContext, 150), DensityUtil.dip2px(mContext, 150));
                        imageHolder.getIvImageIco().setLayoutParams(params);
                        imageHolder.getIvImageIco().setImageResource(R.drawable.default_image_icon);
                        contentModel.setIsthumbnail(1);
                        if (contentModel.getSendflag() != 100) {
                            imageHolder.getIvloadingBar().setVisibility(View.VISIBLE);
                            downloadChatContent(contentModel);
                        }

                    } else {
                        // Downloaded: the size comes from the bitmap, so wrap_content replaces any
                        // fixed placeholder size left from a previous bind.
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                        imageHolder.getIvImageIco().setLayoutParams(params);
                        showImageMessage(contentModel, imageHolder);
                    }
                    // Only the bubble records touches here, because the image row has no separate
                    // text view.
                    imageHolder.getChatContentCell().setOnTouchListener(new ContentTouchListener());

                    // Image taps open the viewer through ChatCellClickListener. In multi-select
                    // mode the bubble and the checkbox toggle the selection.
                    if (checkBoxState == 0) {
                        imageHolder.getChatContentCell().setOnClickListener(new ChatCellClickListener(contentModel, position));
                        imageHolder.getChatContentCell().setOnLongClickListener(new ChatCellLongClickListener(contentModel, position));
                    } else if (checkBoxState == 1) {
                        imageHolder.getChatContentCell().setOnClickListener(new moreClickListener(contentModel, position));
                        imageHolder.getCheckBoxImage().setOnClickListener(new moreClickListener(contentModel, position));
                    }


                    //复用时恢复被撤回消息隐藏的视图
                    if (imageHolder.getChatitemly() != null)
                        imageHolder.getChatitemly().setVisibility(View.VISIBLE);
                    // The restore for revoke-hidden views runs after binding, unlike in the text
                    // branch, but has the same effect on recycled rows.
                    if (imageHolder.getChatitemrl() != null)
                        imageHolder.getChatitemrl().setVisibility(View.VISIBLE);
                    if (imageHolder.getTvChatRevoke() != null)
                        imageHolder.getTvChatRevoke().setVisibility(View.GONE);
                }

            }
            //语音消息===================================================================================================
            else if (msgtype == 5 || msgtype == 6) {

                // attachmentSize holds the clip length here, shown with a trailing double-quote
                // mark.
                ChatItemVoiceHolder voiceHolder = (ChatItemVoiceHolder) viewHolder;
                voiceHolder.getTvVoiceSize().setText(contentModel.getAttachmentSize() + "\"");

                setItemCheckBoxState(voiceHolder.getCheckBoxVoice(), position);
                //系统撤回的提示消息的处理
                if (contentModel.getMsgType() == 50) {
                    if (contentModel.getFromToFlag() == 1) {//接收的时候的撤回消息
                        voiceHolder.getChatitemly().setVisibility(View.GONE);
                        voiceHolder.getTvChatRevoke().setText(contentModel.getContent());
                        voiceHolder.getTvChatRevoke().setVisibility(View.VISIBLE);
                    } else if (contentModel.getFromToFlag() == 2) {//撤回的时候的消息
                        voiceHolder.getChatitemrl().setVisibility(View.GONE);
                        voiceHolder.getTvChatRevoke().setText(contentModel.getContent());
                        voiceHolder.getTvChatRevoke().setVisibility(View.VISIBLE);
                    }
                } else {
                    // The bubble widens with clip length by padding the duration label: length =
                    // seconds × destination_3, with destination_30 as the minimum. For example, if
                    // those are 9px and 90px, a 20-second clip pads 180px and a 5-second clip gets
                    // the 90px minimum.
                    TextView ivVoiceSize = voiceHolder.getTvVoiceSize();

                    if (msgtype == 5) {
                        int length = (int) (contentModel.getAttachmentSize() * getContext().getResources().getDimension(R.dimen.destination_3));
                        if (length > getContext().getResources().getDimension(R.dimen.destination_30)) {
                            // Sent clips pad on the right. The received branch below pads on the
                            // left instead.
                            ivVoiceSize.setPadding(ivVoiceSize.getPaddingLeft(), ivVoiceSize.getPaddingTop(), length, ivVoiceSize.getPaddingBottom());
                        } else {
                            ivVoiceSize.setPadding(ivVoiceSize.getPaddingLeft(), ivVoiceSize.getPaddingTop(), (int) getContext().getResources().getDimension(R.dimen.destination_30), ivVoiceSize.getPaddingBottom());
                        }


                        // Same queued-upload rule as the other outgoing attachments, using
                        // fileType 2.
                        if (contentModel.getSendflag() == 1) {
                            if (TextUtils.isEmpty(contentModel.getAttachmentUrl())) {
                                contentModel.setSendflag(4);
                                Uploader fileupload = new Uploader(contentModel, 2);
                                fileupload.upload();
                            } else {
                                messageSend.fileMessageSend(contentModel);
                            }
                        }

                    } else {
                        voiceHolder.getIvDownloadStatus().setVisibility(View.GONE);
                        voiceHolder.getIvloadingBar().setVisibility(View.GONE);
                        int length = (int) (contentModel.getAttachmentSize() * getContext().getResources().getDimension(R.dimen.destination_3));
                        if (length > getContext().getResources().getDimension(R.dimen.destination_30)) {
                            ivVoiceSize.setPadding(length, ivVoiceSize.getPaddingTop(), ivVoiceSize.getPaddingRight(), ivVoiceSize.getPaddingBottom());
                        } else {
                            ivVoiceSize.setPadding((int) getContext().getResources().getDimension(R.dimen.destination_30), ivVoiceSize.getPaddingTop(), ivVoiceSize.getPaddingRight(), ivVoiceSize.getPaddingBottom());
                        }

                        // After a failed download, the unplayed marker is hidden and only the
                        // retry icon shows.
                        if (contentModel.getSendflag() == 100) {
                            voiceHolder.getIvDownloadStatus().setVisibility(View.VISIBLE);
                            voiceHolder.getIvNewFlag().setVisibility(View.GONE);
                            voiceHolder.getIvDownloadStatus().setOnClickListener(new ReLoadMsgListener(contentModel));


                        } else {
                            // Listen flag 1 means the clip has been played. VoiceClick sets it in
                            // memory and in the database.
                            int listenflag = contentModel.getListenflag();
                            voiceHolder.getIvNewFlag().setVisibility(listenflag == 1 ? View.GONE : View.VISIBLE);
                        }
                        // Received clips download automatically on bind unless a previous attempt
                        // failed (flag 100).
                        if (contentModel.getSendflag() != 100 &&
                                TextUtils.isEmpty(contentModel.getAttachment()) && !TextUtils.isEmpty(contentModel.getAttachmentUrl())) {
                            voiceHolder.getIvloadingBar().setVisibility(View.VISIBLE);
                            downloadChatContent(contentModel);
                        }

                        boolean showReceipt;
                        if (contentModel.getReceipt() == 1) {
                            showReceipt = true;
                        } else {
                            showReceipt = false;
                        }
                        if (showReceipt) {
                            viewHolder.getYhbyView().setText(this.mContext.getResources().getString(R.string.click_send_receipt));
                            viewHolder.getYhbyView().setOnClickListener(new ReceiptClickListener(contentModel));
                        } else {
                            viewHolder.getYhbyView().setOnClickListener(null);
                            if (contentModel.getReceipt() == 2) {
                                viewHolder.getYhbyView().setText(this.mContext.getResources().getString(R.string.receipt_already_send));
                            }
                        }
                        if (contentModel.getMsgType() == 1) {
                            viewHolder.getYhbyView().setText(this.mContext.getResources().getString(R.string.yhby));
                        }
                    }

                    // A tap plays the clip only when a local file path exists. Otherwise any
                    // previous listener is removed, and DownloaderHandler adds one once the
                    // download finishes.
                    if (checkBoxState == 0) {
                        if (!TextUtils.isEmpty(contentModel.getAttachment())) {
                            voiceHolder.getVoiceLayout().setOnClickListener(new VoiceClick(contentModel));
                        } else {
                            voiceHolder.getVoiceLayout().setOnClickListener(null);
                        }
                    }

                    // In multi-select mode, the click listener set above is replaced so that taps
                    // toggle the selection instead of playing.
                    if (checkBoxState == 0) {
                        voiceHolder.getVoiceLayout().setOnLongClickListener(new ChatVoiceCellLongClickListener(contentModel, position));
                    } else if (checkBoxState == 1) {
                        voiceHolder.getVoiceLayout().setOnClickListener(new moreClickListener(contentModel, position));
                        voiceHolder.getCheckBoxVoice().setOnClickListener(new moreClickListener(contentModel, position));
                    }

                    //复用时恢复被撤回消息隐藏的视图
                    if (voiceHolder.getChatitemly() != null)
                        voiceHolder.getChatitemly().setVisibility(View.VISIBLE);
                    if (voiceHolder.getChatitemrl() != null)
                        voiceHolder.getChatitemrl().setVisibility(View.VISIBLE);
                    if (voiceHolder.getTvChatRevoke() != null)
                        voiceHolder.getTvChatRevoke().setVisibility(View.GONE);


                }


            }
            //文件消息===================================================================================================
            else if (msgtype == 7 || msgtype == 8) {


                // File row. Sizes and icons come from the attachment name and byte count.
                ChatItemAttachHolder attachHolder = (ChatItemAttachHolder) viewHolder;
                setItemCheckBoxState(attachHolder.getCheckBoxAttach(), position);
                //系统撤回的提示消息的处理
                if (contentModel.getMsgType() == 50) {
                    if (contentModel.getFromToFlag() == 1) {//接收的时候的撤回消息
                        attachHolder.getChatitemly().setVisibility(View.GONE);
                        attachHolder.getTvChatRevoke().setText(contentModel.getContent());
                        attachHolder.getTvChatRevoke().setVisibility(View.VISIBLE);
                    } else if (contentModel.getFromToFlag() == 2) {//撤回的时候的消息
                        attachHolder.getChatitemrl().setVisibility(View.GONE);
                        attachHolder.getTvChatRevoke().setText(contentModel.getContent());
                        attachHolder.getTvChatRevoke().setVisibility(View.VISIBLE);
                    }
                } else {
                    if (msgtype == 7) {

                        // Unlike the other outgoing types, a queued file uploads whenever the send
                        // flag is 1, even if a URL already exists.
                        if (contentModel.getSendflag() == 1) {
                            contentModel.setSendflag(4);
                            Uploader fileupload = new Uploader(contentModel, 2);
                            fileupload.upload();
                        }
                        attachHolder.getTvAttachmentProgress().setVisibility(View.GONE);

                    }
                    String filename = contentModel.getAttachmentName();
                    Log.i("ChatContentAdapter", "name=" + filename);
                    // The icon is chosen from the file name by ImageUtil.getFileIcon.
                    attachHolder.getIvAttachmentIco().setImageResource(ImageUtil.getFileIcon(filename, app));
                    // The pattern "#.00" drops the leading zero, which is why values below 1 get a
                    // "0" prefix. For example, 512 bytes is 0.5 KB, formatted ".50", shown
                    // "0.50KB", and 3,145,728 bytes is 3072 KB, shown "3.00MB".
                    DecimalFormat df = new DecimalFormat("#.00");
                    float size = Float.valueOf(contentModel.getAttachmentSize()) / 1024;
                    attachHolder.getTvAttachmentDesc().setText(filename);
                    if (size > 1024) {
                        attachHolder.getTvAttachmentSize().setText(df.format(size / 1024) + "MB");
                    } else if (size < 1) {
                        attachHolder.getTvAttachmentSize().setText("0" + df.format(size) + "KB");
                    } else {
                        attachHolder.getTvAttachmentSize().setText(df.format(size) + "KB");
                    }
                    // A local path means the file has been downloaded. The label switches between
                    // the downloaded and not-downloaded strings.
                    if (contentModel.getAttachment() != null && !TextUtils.isEmpty(contentModel.getAttachment())) {
                        attachHolder.getTvAttachmentProgress().setText(R.string.chat_content_file_down);
                    } else {
                        attachHolder.getTvAttachmentProgress().setText(R.string.chat_content_file_undown);
                    }
                    attachHolder.getChatContentCell().setOnTouchListener(new ContentTouchListener());

                    // A tap either downloads or opens the file through AttachmentClick. A long
                    // press uses the file-specific menu.
                    if (checkBoxState == 0) {
                        attachHolder.getChatContentCell().setOnClickListener(new AttachmentClick(contentModel, position));
                        attachHolder.getChatContentCell().setOnLongClickListener(new ChatFileCellLongClickListener(contentModel, position));
                    } else if (checkBoxState == 1) {
                        attachHolder.getChatContentCell().setOnClickListener(new moreClickListener(contentModel, position));
                        attachHolder.getCheckBoxAttach().setOnClickListener(new moreClickListener(contentModel, position));
                    }


                    //复用时恢复被撤回消息隐藏的视图
                    if (attachHolder.getChatitemly() != null)
                        attachHolder.getChatitemly().setVisibility(View.VISIBLE);
                    if (attachHolder.getChatitemrl() != null)
                        attachHolder.getChatitemrl().setVisibility(View.VISIBLE);
                    if (attachHolder.getTvChatRevoke() != null)
                        attachHolder.getTvChatRevoke().setVisibility(View.GONE);
                }

            }
            // 视频消息===================================================================================================
            else if (msgtype == 13 || msgtype == 14) {


                // Video row. The loading bar is hidden first and shown again below only if a
                // download is started.
                ChatItemVideoHolder videoHolder = (ChatItemVideoHolder) viewHolder;
                videoHolder.getIvloadingBar().setVisibility(View.GONE);
                Log.i("", "contentModel.getMsgType()==========>>>" + contentModel.getMsgType());
                Log.i("", "contentModel.getMsgType()　msgtype ==========>>>" + msgtype);

                setItemCheckBoxState(videoHolder.getCheckBoxVideo(), position);

                //系统撤回的提示消息的处理
                if (contentModel.getMsgType() == 50) {
                    if (contentModel.getFromToFlag() == 1) {//接收的时候的撤回消息
                        videoHolder.getChatitemly().setVisibility(View.GONE);
                        videoHolder.getTvChatRevoke().setText(contentModel.getContent());
                        videoHolder.getTvChatRevoke().setVisibility(View.VISIBLE);
                    } else if (contentModel.getFromToFlag() == 2) {//撤回的时候的消息
                        videoHolder.getChatitemrl().setVisibility(View.GONE);
                        videoHolder.getTvChatRevoke().setText(contentModel.getContent());
                        videoHolder.getTvChatRevoke().setVisibility(View.VISIBLE);
                    }

                } else {
                    //我发出去消息的处理

                    if (msgtype == 13) {

                        // The upload overlay is hidden on bind. UploaderHandler shows it again
                        // while progress arrives.
                        videoHolder.getIvImageTrans().setVisibility(View.GONE);
                        videoHolder.getTvImageProgress().setVisibility(View.GONE);
                        if (contentModel.getSendflag() == 1) {
                            if (TextUtils.isEmpty(contentModel.getAttachmentUrl())) {
                                contentModel.setSendflag(4);
                                Uploader fileupload = new Uploader(contentModel, 2);
                                fileupload.upload();
                            } else {
                                messageSend.fileMessageSend(contentModel);
                            }
                        }

                    }
                    //接受消息的处理
                    else if (msgtype == 14) {


                        videoHolder.getIvDownloadStatus().setVisibility(View.GONE);

                        // Same download-retry and receipt footer rules as the other received
                        // types.
                        if (contentModel.getSendflag() == 100) {
                            videoHolder.getIvDownloadStatus().setVisibility(View.VISIBLE);
                            videoHolder.getIvDownloadStatus().setOnClickListener(new ReLoadMsgListener(contentModel));
                        }

                        boolean showReceipt;
                        if (contentModel.getReceipt() == 1) {
                            showReceipt = true;
                        } else {
                            showReceipt = false;
                        }
                        if (showReceipt) {
                            viewHolder.getYhbyView().setText(this.mContext.getResources().getString(R.string.click_send_receipt));
                            viewHolder.getYhbyView().setOnClickListener(new ReceiptClickListener(contentModel));
                        } else {
                            viewHolder.getYhbyView().setOnClickListener(null);
                            if (contentModel.getReceipt() == 2) {
                                viewHolder.getYhbyView().setText(this.mContext.getResources().getString(R.string.receipt_already_send));
                            }
                        }
                        if (contentModel.getMsgType() == 1) {
                            viewHolder.getYhbyView().setText(this.mContext.getResources().getString(R.string.yhby));
                        }

                    }

                    // Not downloaded and not previously failed: queues the download. Once a local
                    // file exists, the first frame is shown as a thumbnail.
                    if (TextUtils.isEmpty(contentModel.getAttachment()) && !TextUtils.isEmpty(contentModel.getAttachmentUrl())) {
                        System.out.println("shipin------------" + contentModel.getAttachment());
                        System.out.println("shipin------------" + contentModel.getAttachmentUrl());
                        if (contentModel.getSendflag() != 100) {
                            videoHolder.getIvloadingBar().setVisibility(View.VISIBLE);
                            downloadChatContent(contentModel);
                        }
                    } else {
                        System.out.println("shipin------------" + contentModel.getAttachment());
                        showVideoImage(contentModel, videoHolder);
                    }
                    videoHolder.getChatContentCell().setOnTouchListener(new ContentTouchListener());

                    if (checkBoxState == 0) {
                        // Built with the holder constructor, so the listener's position stays 0.
                        // Its video branch does not use the position.
                        videoHolder.getChatContentCell().setOnClickListener(new ChatCellClickListener(contentModel, videoHolder));
                        videoHolder.getChatContentCell().setOnLongClickListener(new ChatCellLongClickListener(contentModel, position));
                    } else if (checkBoxState == 1) {
                        videoHolder.getChatContentCell().setOnClickListener(new moreClickListener(contentModel, position));
                        videoHolder.getCheckBoxVideo().setOnClickListener(new moreClickListener(contentModel, position));
                    }


                    //复用时恢复被撤回消息隐藏的视图
                    if (videoHolder.getChatitemly() != null)
                        videoHolder.getChatitemly().setVisibility(View.VISIBLE);
                    if (videoHolder.getChatitemrl() != null)
                        videoHolder.getChatitemrl().setVisibility(View.VISIBLE);
                    if (videoHolder.getTvChatRevoke() != null)
                        videoHolder.getTvChatRevoke().setVisibility(View.GONE);

                }

            }
            //系统通知消息===================================================================================================
            else if (msgtype == 11) {
                // System notice: decides whether to show the notice text and the rename shortcut,
                // using the stored chat record and ChatActivity.subject.
                int userid = ECloudApp.i().getLoginInfo().getUserid();
                // The notice text is shown only when it does not contain the sender's username.
                // The checks further down can show it again.
                if (!contentModel.getContent().contains(contentModel.getUsername())) {
                    noticeHolder.getTvChatNotice().setVisibility(View.VISIBLE);
                    noticeHolder.getTvChatNotice().setText(contentModel.getContent());
                    // The rename shortcut appears only on the notice whose time equals the chat's
                    // creation time, for the creator, and not on a rename notice itself.
                    final ChatModel chatModel = ChatDAO.getInstance().loadChat(userid, contentModel.getChatid());
                    //群创建者可修改群名称
                    if (chatModel != null && chatModel.getCreateTime() == contentModel.getChattime()
                            && chatModel.getCreatorid() == userid
                            && !contentModel.getContent().contains(mContext.getResources().getString(R.string.change_group_name))) {
                        noticeHolder.getRlChangeName().setVisibility(View.VISIBLE);
                        noticeHolder.getRlChangeName().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(mContext, ChatUpdataActivity.class);
                                intent.putExtra("groupid", contentModel.getChatid());
                                intent.putExtra("subject", chatModel.getSubject());
                                mContext.startActivity(intent);
                            }
                        });
                    }
                    try {
                        // It is hidden again once the chat has newer activity than this notice, or
                        // when the notice is a rename message.
                        if (chatModel != null && (chatModel.getChattime() > contentModel.getChattime()
                                || contentModel.getContent().contains(mContext.getResources().getString(R.string.change_group_name)))) {
                            noticeHolder.getRlChangeName().setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    noticeHolder.getTvChatNotice().setVisibility(View.GONE);
                }
                // Loaded a second time, outside the branch above, because the subject comparison
                // below runs for every notice row.
                ChatModel currentChat = ChatDAO.getInstance().loadChat(userid, contentModel.getChatid());
                String subject = ChatActivity.subject;
                if (subject == null) {
                    subject = "";
                }
                // Keeps the subject up to and including its last comma. "A,B,C" gives "A,B,",
                // while a subject with no comma gives "" and never hides the shortcut.
                String substring = subject.substring(0, subject.lastIndexOf(",") + 1);
                if (!substring.equals(currentChat.getSubject()) && !TextUtils.isEmpty(substring)) {
                    noticeHolder.getRlChangeName().setVisibility(View.GONE);
                }
                // Invitation notices are always shown, even if they contain the sender's name.
                if (contentModel.getContent().contains(mContext.getString(R.string.you_invite))) {
                    noticeHolder.getTvChatNotice().setVisibility(View.VISIBLE);
                    noticeHolder.getTvChatNotice().setText(contentModel.getContent());
                }
                // A rename notice is shown whenever the shortcut is hidden, so the row is not left
                // empty.
                if (contentModel.getContent().contains(mContext.getResources().getString(R.string.change_group_name))
                        && noticeHolder.getRlChangeName().getVisibility() == View.GONE) {
                    noticeHolder.getTvChatNotice().setVisibility(View.VISIBLE);
                    noticeHolder.getTvChatNotice().setText(contentModel.getContent());
                }
            }


            //已读回执与一呼百应状态
            if (contentModel.getMsgType() != 1 && contentModel.getReceipt() != 1) {
                // Footer for messages that are neither msgType 1 nor receipt 1. Since receipt 1 is
                // excluded, only receipt 2 makes it visible, and sent messages or receipt 0 hide
                // it.
                if (msgtype != 11 && msgtype != 18 && msgtype != 26 && viewHolder.getYhbyView() != null) {
                    if (contentModel.getReceipt() == 1 || contentModel.getReceipt() == 2) {
                        viewHolder.getYhbyView().setVisibility(View.VISIBLE);
                    }
                    if (contentModel.getFromToFlag() == 2 || contentModel.getReceipt() == 0) {
                        viewHolder.getYhbyView().setVisibility(View.GONE);
                    }
                }
            } else {
                // msgType 1 or receipt 1: the footer is always visible. For sent messages its text
                // depends on chat type.
                viewHolder.getYhbyView().setVisibility(View.VISIBLE);
                if (contentModel.getFromToFlag() == 2) {
                    if (chatType != 1 && chatType != 2) {
                        // Other chat types: a read time earns a second line from formatTime, while
                        // an unknown time (formatTime returns "") shows the read label alone.
                        if (contentModel.getYhbyReadTag() == 1) {

                            int readTime = contentModel.getReadtime();
                            String readDate = formatTime(readTime);
                            if (!TextUtils.isEmpty(readDate)) {
                                if (contentModel.getMsgType() == 1) {
                                    viewHolder.getYhbyView().setText(this.mContext.getResources().getString(R.string.read_yhby) + "\n" + readDate);
                                } else if (contentModel.getReceipt() == 1) {
                                    viewHolder.getYhbyView().setText(this.mContext.getResources().getString(R.string.read_receipt) + "\n" + readDate);
                                }
                            } else if (contentModel.getMsgType() == 1) {
                                viewHolder.getYhbyView().setText(this.mContext.getResources().getString(R.string.read_yhby));
                            } else if (contentModel.getReceipt() == 1) {
                                viewHolder.getYhbyView().setText(this.mContext.getResources().getString(R.string.read_receipt));
                            }

                        } else if (contentModel.getMsgType() == 1) {
                            viewHolder.getYhbyView().setText(this.mContext.getResources().getString(R.string.unread_yhby));
                        } else if (contentModel.getReceipt() == 1) {
                            viewHolder.getYhbyView().setText(this.mContext.getResources().getString(R.string.unread_receipt));
                        }
                    } else {
                        // Chat types 1 and 2: tapping opens the reader list. A receipt counts as
                        // read when YhbyDAO reports at least one reading member for this message.
                        viewHolder.getYhbyView().setOnClickListener(new YhbyListener(contentModel));

                        if (contentModel.getMsgType() == 1) {
                            viewHolder.getYhbyView().setText(this.mContext.getResources().getString(R.string.yhby) + "   " + contentModel.getYhbyCount());
                        } else if (contentModel.getReceipt() == 1) {
                            int readCountTemp = YhbyDAO.getInstance().getYhbyMemberByReadCount("" + contentModel.getMsgid(), 1);
                            if (readCountTemp > 0) {
                                viewHolder.getYhbyView().setText(this.mContext.getResources().getString(R.string.read_receipt) + "   " + contentModel.getYhbyCount());
                            } else {
                                viewHolder.getYhbyView().setText(this.mContext.getResources().getString(R.string.unread_receipt) + "   " + contentModel.getYhbyCount());
                            }
                        }
                    }
                }
            }
        }
        // The row returned for type 0 is newly inflated, and for every other type it is the reused
        // or newly inflated one.
        return rowView;
    }

    /**
     * Opens a URL in BrowserActivity with its header shown. For URLs whose scheme and host match a
     * server base URL, the stored token and the user's code are appended as query parameters.
     */
    private void goToChatDetail(String detailUrl) {
        if (TextUtils.isEmpty(detailUrl)) {
            return;
        }
        if (!TextUtils.isEmpty(detailUrl)) {
            // Ensures a query string exists, so the "&token=" added later joins a query. A URL
            // without "?" gets "?a" appended first.
            if (!detailUrl.contains("?")) {
                detailUrl += "?a";
            }
            ECloudApp app = ECloudApp.i();
            String usercode = ChatDAO.getInstance().getUserCodeForUserId("" + app.getLoginInfo().getUserid());
            // The token is read from the preferences file named by R.string.packagename, with ""
            // when absent.
            String token = app.getSharedPreferences(app.getResources().getString(R.string.packagename), Context.MODE_PRIVATE).getString("token", "");

            // Credentials are appended only for the app's own servers, as decided by isServerUrl,
            // and never for other hosts.
            if (isServerUrl(detailUrl)) {
                detailUrl += "&token=" + token + "&usercode=" + usercode;
            }
            Intent intent = new Intent(mContext, BrowserActivity.class);
            intent.putExtra("url", detailUrl);
            intent.putExtra(BrowserActivity.IS_SHOWHEAD, "1");
            mContext.startActivity(intent);
        }
    }

    /**
     * 获取第一帧图片
     */
    private Bitmap getFirstFrame(String videoPath) {
        // Returns the first frame of a local video file, or null when the file does not exist or
        // the path is rejected. The retriever is released in every case.
        Bitmap bitmap = null;
        File file = new File(videoPath);

        if (!file.exists()) {
            return null;
        } else {
            MediaMetadataRetriever media = new MediaMetadataRetriever();
            try {
                media.setDataSource(videoPath);// videoPath 本地视频的路径
                // getFrameAtTime with no argument lets the retriever choose a representative
                // frame.
                bitmap = media.getFrameAtTime();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } finally {
                try {
                    media.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return bitmap;
    }

    /**
     * Shows the static thumbnail with the play icon and hides the inline player. The frame comes
     * from the cache or is extracted once and cached under the file path.
     */
    private void showVideoImage(final ChatContentModel contentModel, final ChatItemVideoHolder videoHolder) {

        videoHolder.getChatPlayerView().setVisibility(View.GONE);
        Bitmap bitmap = null;
        if (imageCache.containsKey(contentModel.getAttachment())) {
            SoftReference<Bitmap> softReference = imageCache.get(contentModel.getAttachment());
            bitmap = softReference.get();
        }
        // A failed extraction still sets a null bitmap, which leaves the image view empty instead
        // of keeping the previous row's frame.
        if (bitmap == null) {
            try {
                bitmap = getFirstFrame(contentModel.getAttachment());
            } catch (Exception e) {
            }
            if (bitmap != null) {
                imageCache.put(contentModel.getAttachment(), new SoftReference<Bitmap>(bitmap));
            }
        }

        videoHolder.getIvImageIcoNomal().setImageBitmap(bitmap);
        videoHolder.getIvImageIcoNomal().setVisibility(View.VISIBLE);
        videoHolder.getVideoPlayerIcon().setVisibility(View.VISIBLE);
    }


    /**
     * Swaps the thumbnail for the inline player and plays the local file. When playback ends it
     * returns to the thumbnail through showVideoImage. videoView keeps this player so onDestroy
     * can stop it.
     */
    private void showVideoMessage(final ChatContentModel contentModel, final ChatItemVideoHolder videoHolder) {

        Uri.parse(contentModel.getAttachment());
        videoView = videoHolder.getChatPlayerView();
        videoView.setVisibility(View.VISIBLE);
        videoHolder.getIvImageIcoNomal().setVisibility(View.GONE);
        videoHolder.getVideoPlayerIcon().setVisibility(View.GONE);
        videoView.setDataSource(contentModel.getAttachment());
        videoView.play();

        videoView.setListener(new TextureVideoView.MediaPlayerListener() {
            @Override
            public void onVideoPrepared() {
            }

            @Override
            public void onVideoEnd() {
                //播放结束回调
                showVideoImage(contentModel, videoHolder);
            }
        });
    }


    /**
     * 更新指定位置Item中的数据
     *
     * @param position
     */
    public void notifyItemDataChanged(int position) {
        /**第一步，取得可见的第一个item的位置值*/
        int firstvisiblePosition = listView.getFirstVisiblePosition();
        /**第二步，计算出需要刷新item的值*/
        View view = listView.getChildAt(position - firstvisiblePosition + 1);
        // Refreshes one row's send status and receipt text without rebinding. The child index adds
        // one to the offset from the first visible position; for example, model 10 with first
        // visible 7 reads child 4.
        ChatContentModel model = this.getItem(position);
        // Only right-side rows that are on screen are patched. Other rows pick up the new state on
        // their next getView.
        if (model.getFromToFlag() == 2 && view != null) {
            ImageView ivSendStatus = (ImageView) view.findViewById(R.id.ivSendStatus);
            ProgressBar sendProgress = (ProgressBar) view.findViewById(R.id.sendProgress);
            ivSendStatus.setVisibility(View.GONE);
            sendProgress.setVisibility(View.GONE);

            // Failed sends get the resend icon and listener, and queued sends get the spinner.
            // Flag 4 shows neither here.
            if (model.getSendflag() == 2) {
                ivSendStatus.setVisibility(View.VISIBLE);
                ivSendStatus.setOnClickListener(new ResendMsgListener(model));
            } else if (model.getSendflag() == 1) {
                sendProgress.setVisibility(View.VISIBLE);
            }

            if (model.getMsgType() == 1 || model.getReceipt() == 1) {

                TextView yhbyView = (TextView) view.findViewById(R.id.yhby_view);
                if (yhbyView != null) {

                    // Chat type 0 shows the read or unread text with time, like the single-chat
                    // branch in getView. Any other chat type shows the count text.
                    if (chatType == 0) {

                        if (model.getYhbyReadTag() == 1) {

                            int readTime = model.getReadtime();
                            String readDate = formatTime(readTime);
                            if (!TextUtils.isEmpty(readDate)) {
                                if (model.getMsgType() == 1) {
                                    yhbyView.setText(this.mContext.getResources().getString(R.string.read_yhby) + "\n" + readDate);
                                } else {
                                    if (model.getReceipt() == 1) {
                                        yhbyView.setText(this.mContext.getResources().getString(R.string.read_receipt) + "\n" + readDate);
                                    }
                                }
                            } else {
                                if (model.getMsgType() == 1) {
                                    yhbyView.setText(this.mContext.getResources().getString(R.string.read_yhby));
                                } else {
                                    if (model.getReceipt() == 1) {
                                        yhbyView.setText(this.mContext.getResources().getString(R.string.read_receipt));
                                    }
                                }
                            }
                        } else {
                            if (model.getMsgType() == 1) {
                                yhbyView.setText(this.mContext.getResources().getString(R.string.unread_yhby));
                            } else {
                                if (model.getReceipt() == 1) {
                                    yhbyView.setText(this.mContext.getResources().getString(R.string.unread_receipt));
                                }
                            }
                        }
                    } else {
                        if (model.getMsgType() == 1) {
                            yhbyView.setText(this.mContext.getResources().getString(R.string.yhby) + "   " + model.getYhbyCount());
                        } else if (model.getReceipt() == 1) {
                            // Counts members with read status 1 for this message id. Any positive
                            // count selects the "read" label.
                            int readCountTemp = YhbyDAO.getInstance().getYhbyMemberByReadCount(model.getMsgid() + "", 1);
                            if (readCountTemp > 0) {
                                yhbyView.setText(this.mContext.getResources().getString(R.string.read_receipt) + "   " + model.getYhbyCount());
                            } else {
                                yhbyView.setText(this.mContext.getResources().getString(R.string.unread_receipt) + "   " + model.getYhbyCount());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The tag holds the user id set in getView. The contact page opens only when the organization
     * data knows that user.
     */
    private View.OnClickListener albumOnClick = new View.OnClickListener() {
        /**
         * 显示用户详情页面
         */
        @Override
        public void onClick(View v) {
            if (OrganizationDAO.getInstance().getUserShortInfo(Integer.valueOf(v.getTag().toString())) != null) {
                Intent it = new Intent(getContext(), ContactViewActivity.class);
                it.putExtra("userid", Integer.valueOf(v.getTag().toString()));
                getContext().startActivity(it);
            }
        }
    };

    /**
     * 表情图片
     */
    private Html.ImageGetter imageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            // Resolves an HTML image source by emoticon name through
            // ConstantModel.name_face_mapping, shrinking the drawable by 10px in each dimension.
            // Unknown names return null.
            Drawable drawable = null;
            if (ConstantModel.name_face_mapping.containsKey(source)) {
                int sourceId = ConstantModel.name_face_mapping.get(source);
                drawable = getContext().getResources().getDrawable(sourceId);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth() - 10, drawable.getIntrinsicHeight() - 10);
            }
            return drawable;
        }
    };

    /**
     * Chooses the avatar in three steps: default status icon, refreshed image, or cached image. It
     * then sets the presence badge for left-side rows.
     */
    private void showUserAlbum(ChatContentModel model, ChatItemHolder viewHolder, int msgtype) {
        String userid = String.valueOf(model.getUserid());
        int localalbumtime = dao.getAlbumUpdateTime(model.getUserid());
        int seralbumtime = dao.getSerAlbumUpdateTime(model.getUserid());
        int logintype = ECloudApp.i().getUserLogintype(model.getUserid());
        int onlinetype = ECloudApp.i().getUserOnLineType(model.getUserid());

        // No local update time and no stored album file: shows the status icon for the user and
        // sex, and asks ECloudApp for the user's info.
        if (localalbumtime == 0 && "".equals(FileHelper.getAlbum(model.getUserid()))) {
            // 如果本地时间为0，取默认头像
            int resid = ImageUtil.getUserStatusRes(model.getUserid(), model.getUserSex());
            viewHolder.getIvUserAlbum().setImageResource(resid);
            ECloudApp.i().getUserInfo(model.getUserid(), 0);
        } else {
            Bitmap bitmap = null;
            // The server image is newer than the local one: the cached bitmap is used at most once
            // and then dropped. A fallback read from file is rounded, not cached, and a refresh is
            // requested with the flag 1.
            if (seralbumtime > localalbumtime) {
                if (imageCache.containsKey(userid)) {
                    SoftReference<Bitmap> softReference = imageCache.get(userid);
                    bitmap = softReference.get();
                    if (bitmap != null) {
                        viewHolder.getIvUserAlbum().setImageBitmap(bitmap);
                    }
                    imageCache.remove(userid);
                }
                if (bitmap == null) {
                    bitmap = FileHelper.readUserAlbum(model.getUserid(), 90, 120, 1);
                }
                if (bitmap == null) {
                    int resid = ImageUtil.getUserStatusRes(model.getUserid(), model.getUserSex());
                    viewHolder.getIvUserAlbum().setImageResource(resid);
                } else {
                    bitmap = ImageUtil.toRoundCorner(bitmap, 10);
                    viewHolder.getIvUserAlbum().setImageBitmap(bitmap);
                }
                ECloudApp.i().getUserInfo(model.getUserid(), 1);
            } else {
                // Local copy is current: cache first, then the file, caching whatever was read
                // under the user id.
                if (imageCache.containsKey(userid)) {
                    SoftReference<Bitmap> softReference = imageCache.get(userid);
                    bitmap = softReference.get();
                    if (bitmap != null) {
                        viewHolder.getIvUserAlbum().setImageBitmap(bitmap);
                    }
                }
                if (bitmap == null) {
                    bitmap = FileHelper.readUserAlbum(model.getUserid(), 90, 120, 1);
                    if (bitmap != null) {
                        imageCache.put(userid, new SoftReference<Bitmap>(bitmap));
                    }
                }
                if (bitmap == null) {
                    int resid = ImageUtil.getUserStatusRes(model.getUserid(), model.getUserSex());
                    viewHolder.getIvUserAlbum().setImageResource(resid);
                } else {
                    viewHolder.getIvUserAlbum().setImageBitmap(bitmap);
                }
            }
        }
        // Presence badge only for left-side types 2, 4, 6, 8 and 10. Checked in order: logintype 0
        // offline, onlinetype 2 away, logintype 1 or 2 phone, and anything else desktop.
        if (msgtype == 2
                || msgtype == 4
                || msgtype == 6
                || msgtype == 8
                || msgtype == 10
                ) {
            //显示在线状态标志
            if (logintype == 0) {
                viewHolder.getIvLeaveIco().setVisibility(android.view.View.VISIBLE);
                viewHolder.getIvLeaveIco().setImageResource(R.drawable.state_offline);
            } else if (onlinetype == 2) {
                viewHolder.getIvLeaveIco().setVisibility(android.view.View.VISIBLE);
                viewHolder.getIvLeaveIco().setImageResource(R.drawable.state_leave);
            } else if (logintype == 1 || logintype == 2) {
                viewHolder.getIvLeaveIco().setVisibility(android.view.View.VISIBLE);
                viewHolder.getIvLeaveIco().setImageResource(R.drawable.state_phone);
            } else {
                viewHolder.getIvLeaveIco().setVisibility(android.view.View.VISIBLE);
                viewHolder.getIvLeaveIco().setImageResource(R.drawable.state_pc);
            }
        }

    }

    private void showTextMessage(final ChatContentModel contentModel, TextView view, boolean showReceipt) {
        // Escapes "&" first so that the entities added next are not escaped twice: "a<b" becomes
        // "a&lt;b" instead of "a&amp;lt;b". Spaces become &nbsp; to keep runs of spaces, and each
        // line-break style becomes <br> before emoticon lookup.
        String message = EmoticonRegexp.findEmoticon(contentModel.getContent().replace("&", "&amp;").replace(" ", "&nbsp;").replace("<", "&lt;").replace(">", "&gt;").replace("\r\n", "<br>").replace("\r", "<br>").replace("\n", "<br>"));
        //设置字体大小
        int size = app.getConfigInfo().getFontSize();
        // Font size settings 1 to 4 map to 17, 21, 25 and 29 sp. Zero or other values leave the
        // view's current size, which on a recycled row is whatever the last bind set.
        if (size > 0) {
            if (size == 1) {
                view.setTextSize(17);
            } else if (size == 2) {
                view.setTextSize(21);
            } else if (size == 3) {
                view.setTextSize(25);
            } else if (size == 4) {
                view.setTextSize(29);
            }
        }
        //设置字体
        int font = app.getConfigInfo().getFont();

        // Font setting 1 selects serif and 2 monospace. Every other value falls back to
        // sans-serif.
        Typeface tf = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
        if (font == 1) {
            tf = Typeface.create(Typeface.SERIF, Typeface.NORMAL);
        } else if (font == 2) {
            tf = Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL);
        }
        view.setTypeface(tf);
        //消息体内容
        view.setText(Html.fromHtml(message, imageGetter, null));
        //服务器地址的链接替换为可点击的链接
        if (contentModel.getContent().startsWith(BaseRequest.testURL) || contentModel.getContent().contains(BaseRequest.publishURL)) {
            // Only messages that start with the test server URL or contain the publish server URL
            // get clickable spans rebuilt with the custom movement method.
            view.setMovementMethod(new LinkTouchMovementMethod());
            CharSequence text = view.getText();
            if (text instanceof Spannable) {
                int end = text.length();
                Spannable sp = (Spannable) view.getText();
                URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
                // The copy is cleared and then each URLSpan is added back as a MyURLSpan over the
                // same range, so the pressed colour and token handling apply.
                SpannableStringBuilder style = new SpannableStringBuilder(text);
                style.clearSpans();// should clear old spans
                for (URLSpan url : urls) {
                    MyURLSpan myURLSpan = new MyURLSpan(url.getURL(), contentModel);
                    style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                view.setText(style);
            }
        }


    }

    /**
     * Long text is shown exactly like short text once its full content is in the model.
     */
    private void showLongTextMessage(final ChatContentModel contentModel, TextView view, boolean showReceipt) {
        showTextMessage(contentModel, view, showReceipt);
    }

    /**
     * Stores where the finger went down so the long-press popup can appear there.
     */
    class ContentTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                touchX = (int) event.getRawX();
                touchY = (int) event.getRawY();
            }
            // Returns false so that the click and long-click listeners on the same view still
            // receive the event.
            return false;
        }
    }


    /**
     * Converts dp to px, rounded to nearest by adding 0.5 before truncating. For example, 145dp at
     * density 1.5 is 217.5 + 0.5, which gives 218.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Places the popup at the last touch point, 16dp below it, or above it when the estimated
     * height (48dp per item) would pass the screen bottom.
     */
    private void showContentPopupWindow(View v, PopupWindow popupWindow, ArrayAdapter<String> adapter) {
        int x = touchX;
        int y = DensityUtil.dip2px(mContext, 16);

        int[] location = new int[2];
        v.getLocationOnScreen(location);
        int locationX = location[0];
        int locationY = location[1];
        // 得到该View的高度
        int height = v.getMeasuredHeight();

        int listViewHeight = adapter.getCount() * DensityUtil.dip2px(mContext, 48);
        int[] screenSize = CommonUtils.getScreenSize(mContext);
        // For example, at density 3 with four items, y = 48px and the list is 576px. A touch at
        // 1700 on a 1920px screen gives 2324 > 1920, so the popup opens at 1700 - 48 - 576 = 1076.
        if (touchY + y + listViewHeight > screenSize[1]) {//弹框超出屏幕底部时显示到触摸点上方
            popupWindow.showAtLocation(v, Gravity.LEFT | Gravity.TOP, x, touchY - y - listViewHeight);
        } else {
            popupWindow.showAtLocation(v, Gravity.LEFT | Gravity.TOP, x, touchY + y);
        }
    }

    /**
     * Case-sensitive suffix check against every entry of a resource array. It returns at the first
     * match and gives false for an empty array.
     */
    private boolean checkEndsWithInStringArray(String checkItsEnd, String[] fileEndings) {
        boolean result = false;
        for (String aEnd : fileEndings) {
            if (checkItsEnd.endsWith(aEnd)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Formats a read time given in epoch seconds. A value of zero or less returns "" and callers
     * then show the label without a time.
     */
    private String formatTime(int readTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy MM/dd HH:mm");
        String date2 = "";
        if (readTime > 0) {
            date2 = sdf.format(new Date(readTime * 1000L));
        }


        String resultTime = "";
        // The date is parsed back from the formatted string. The same day keeps only "HH:mm", the
        // same year keeps "MM/dd HH:mm", and other years keep the full string.
        if (!(date2.indexOf(" ") == -1) && !(date2.indexOf("/") == -1)) {
            Calendar instance = Calendar.getInstance();
            int tYear = instance.get(Calendar.YEAR);
            int tMonth = instance.get(Calendar.MONTH) + 1;
            int tDay = instance.get(Calendar.DAY_OF_MONTH);
            int year = Integer.valueOf(date2.substring(0, date2.indexOf(" ")));
            int month = Integer.valueOf(date2.substring(date2.indexOf(" ") + 1, date2.indexOf("/")));
            int day = Integer.valueOf(date2.substring(date2.indexOf("/") + 1, date2.lastIndexOf(" ")));

            if (tYear == year && tMonth == month && tDay == day) {
                resultTime = date2.substring(date2.lastIndexOf(" ") + 1);
            } else if (tYear == year) {
                resultTime = date2.substring(date2.indexOf(" ") + 1);
            } else {
                resultTime = date2;
            }
        }
        return resultTime;
    }


    /**
     * The selection map is switched before the mode changes and the list redraws, so rows bind
     * against the map that matches isAddToSchedule.
     */
    public void setCheckBoxState(int state) {
        changeItemContainer();
        checkBoxState = state;
        notifyDataSetChanged();

    }

    /**
     * Only switches which map is active. It never copies entries between the two maps.
     */
    private void changeItemContainer() {
        if (isAddToSchedule) {
            if (addToScheduleMapCopy == null) {
                addToScheduleMapCopy = new LinkedHashMap<String, String>();
            }
            itemAndMsgId = addToScheduleMapCopy;
        } else {
            itemAndMsgId = itemAndMsgIdCopy;
        }
    }

    /**
     * Clears only the active map. The other mode's map keeps its entries.
     */
    public void removeAllItemAndMsgIdData() {
        itemAndMsgId.clear();
    }


    /**
     * Shows or hides a row's checkbox and sets its checked state from the active selection map.
     * Outside multi-select mode the checkbox is always hidden.
     */
    public void setItemCheckBoxState(CheckBox cBox, int position) {
        if (checkBoxState == 1) {
            cBox.setVisibility(View.VISIBLE);
            int contentType = getItem(position).getContenttype();

            // In add-to-schedule mode only plain text (contenttype 0) can be selected.
            if (isAddToSchedule) {
                if (contentType != 0) {//添加日程时，消息不是文本的隐藏check
                    cBox.setVisibility(View.GONE);
                }
            }
            // Checks the box when a key equals this position. The containsKey test below unchecks
            // it otherwise, so a recycled checkbox never keeps the previous row's state.
            Set<Map.Entry<String, String>> set = itemAndMsgId.entrySet();
            Iterator<Map.Entry<String, String>> i = set.iterator();
            while (i.hasNext()) {
                Map.Entry<String, String> entry = i.next();
                String itemposition = entry.getKey();
                if (Integer.valueOf(itemposition) == (position)) {
                    cBox.setChecked(true);
                }
            }
            if (!itemAndMsgId.containsKey(String.valueOf(position))) {
                cBox.setChecked(false);
            }

        } else {
            cBox.setVisibility(View.GONE);
        }

    }

    public void setIsAddToSchedule(boolean isAddToSchedule) {
        this.isAddToSchedule = isAddToSchedule;
    }

    /**
     * Enables the action bar and colours it blue while anything is selected, and greys it out and
     * disables it otherwise.
     */
    public void setPopupWindowImageState() {
        if (itemAndMsgId.size() > 0) {
            deletePopupWindow.setTextColor(mContext.getResources().getColor(R.color.blue));
            deletePopupWindow.setCanClick(true);
        } else {
            deletePopupWindow.setTextColor(mContext.getResources().getColor(R.color.gray2));
            deletePopupWindow.setCanClick(false);
        }

    }

    public Map<String, String> getItemAndMsdId() {
        return itemAndMsgId;
    }

    /**
     * Returns the same map as getItemAndMsdId. It is sorted only while the descending TreeMap is
     * active.
     */
    public Map<String, String> getItemAndMsdIdSort() {
        return itemAndMsgId;
    }

    /**
     * Implemented by the host to open a red packet. Until one is set, red-packet taps do nothing.
     */
    public interface OnRedPackageItemClickListener{
        void onRedPackageClick(String redId, int userId, int sex, String packageTitle);
    }

    /**
     * Contract between the adapter and its host. The adapter never sends anything itself; it calls
     * these at the points where getView, the upload callbacks and the menus decide an action is
     * due.
     */
    public interface IMessageSendCallBack {
        void retrySendMessage(ChatContentModel model);

        /**
         * Receives the tapped menu label as displayed text plus the row position, so the host has
         * to compare it against the same string resources used to build the menus.
         */
        void onLongClick(String s, int currentposition);

        /**
         * Called once an attachment URL exists, either right after a successful upload or when a
         * queued row already has one.
         */
        void fileMessageSend(ChatContentModel model);

        void sendYhbyRead(ChatContentModel model);

        void sendReceipt(ChatContentModel model);

        /**
         * 长按头像回复
         *
         * @param s 用户名
         */
        void sendReply(String s);
    }

    /**
     * Static decode bounds shared by all adapter instances and by the static DownloaderHandler.
     * Each constructor refreshes them.
     */
    private static int mDstWidth;
    private static int mDstHeight;

    /**
     * Queues a download only when external storage is mounted, FileHelper reports at least 2 units
     * of free space, the model has no local path yet, and the queue is not already fetching it.
     */
    private void downloadChatContent(ChatContentModel model) {
        if (!FileHelper.isSDCardMounted()) {
            Toast.makeText(getContext(), "SD卡未装载", Toast.LENGTH_SHORT).show();
        } else {
            if (FileHelper.getSDFreeSize() < 2) {
                Toast.makeText(getContext(), "SD卡空间不足", Toast.LENGTH_SHORT).show();
            } else {
                if (TextUtils.isEmpty(model.getAttachment())) {
                    boolean isDownLoading = contentDownLoad.isDownLoading(model);
                    System.out.println("isDownLoading:" + isDownLoading);
                    if (!isDownLoading) {
                        contentDownLoad.addDownload(model);
                    }
                }
            }
        }
    }

    /**
     * Decodes within the target dimensions, rotates using the file path and caches under that
     * path. A very tall image (height/width > 3) goes to the alternate image view instead.
     */
    private void showImageMessage(ChatContentModel model, final ChatItemImageHolder holder) {
        Bitmap bitmap = null;
        if (imageCache.containsKey(model.getAttachment())) {
            SoftReference<Bitmap> softReference = imageCache.get(model.getAttachment());
            bitmap = softReference.get();
        }
        if (bitmap == null) {
            File imageFile = new File(model.getAttachment());
            bitmap = FileHelper.readImageFile(imageFile, mDstWidth, mDstHeight);
            if (bitmap != null) {
                bitmap = ImageUtil.rotateBitmap(bitmap, model.getAttachment());
                imageCache.put(model.getAttachment(), new SoftReference<Bitmap>(bitmap));
            }
        }
        if (bitmap != null) {
            double ratio = (double) bitmap.getHeight() / (double) bitmap.getWidth();
            Log.i("wk", ratio + "");
            // For example, a 300×1200 bitmap has ratio 4.0 and uses the alternate view, while a
            // 600×900 bitmap (1.5) uses the standard one.
            if (ratio > 3) {
                Log.i("wk", "biaozhun3");
                holder.getIvImageIco().setVisibility(View.GONE);
                holder.getIvImageIcoNomal().setVisibility(View.VISIBLE);
                holder.getIvImageIcoNomal().setImageBitmap(bitmap);
            } else {
                holder.getIvImageIcoNomal().setVisibility(View.GONE);
                holder.getIvImageIco().setVisibility(View.VISIBLE);
                holder.getIvImageIco().setImageBitmap(bitmap);
            }
        } else {
            // Unreadable files fall back to the default image icon. The visibility of the two
            // image views is left as it was.
            holder.getIvImageIco().setImageResource(R.drawable.default_image_icon);
        }
    }

    // ------------------------------------重发------------------------------------------------------

    private class ResendMsgListener implements View.OnClickListener {
        /**
         * Opens a confirmation dialog before resending. UploaderHandler also creates this listener
         * when an upload fails.
         */
        private ChatContentModel model;

        public ResendMsgListener(ChatContentModel model) {
            this.model = model;
        }

        @Override
        public void onClick(View v) {
            showResendDialog(model);
        }
    }

    /**
     * On confirm, hands the model back to the host's retrySendMessage. Cancel does nothing.
     */
    private void showResendDialog(final ChatContentModel model) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("重发");
        builder.setMessage("确认重发该信息？");
        builder.setPositiveButton(mContext.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                messageSend.retrySendMessage(model);
            }
        });
        builder.setNegativeButton(mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Applies upload progress and results to the visible row on the UI thread. what 0 carries the
     * percentage in arg1, what 1 means failure and what 2 means success.
     */
    static class UploaderHandler extends Handler {

        private ListView listView;
        private ChatContentAdapter adapter;
        /**
         * Overwritten by every message. It only holds the model from the most recent handleMessage
         * call.
         */
        private ChatContentModel model;

        UploaderHandler(ListView listView, ChatContentAdapter adapter) {
            this.listView = listView;
            this.adapter = adapter;
        }

        @Override
        public void handleMessage(Message msg) {
            model = (ChatContentModel) msg.obj;
            // Uses the same child-index offset as notifyItemDataChanged. A model no longer in the
            // list yields -1 and so no view.
            int position = adapter.getPosition(model);
            int contenttype = model.getContenttype();
            int what = msg.what;

            // 当前可显示的第一条记录
            int firstvisiblePosition = listView.getFirstVisiblePosition();
            //当前view
            View view = listView.getChildAt(position - firstvisiblePosition + 1);
            if (view != null) {
                // Only image and video rows have the progress overlay, so other types skip
                // straight to the failure handling.
                if (contenttype == 1
                        || contenttype == 3) {
                    ImageView imageTrans = (ImageView) view.findViewById(R.id.ivImageTrans);
                    TextView imageProgress = (TextView) view.findViewById(R.id.tvImageProgress);
                    if (imageProgress != null) {
                        if (what == 0) {//上传进度
                            imageTrans.setVisibility(View.VISIBLE);
                            imageProgress.setVisibility(View.VISIBLE);
                            imageProgress.setText(msg.arg1 + "%");
                        } else if (what == 1) {//上传失败
                            imageTrans.setVisibility(View.INVISIBLE);
                            imageProgress.setVisibility(View.INVISIBLE);
                        } else if (what == 2) {//上传成功
                            imageTrans.setVisibility(View.INVISIBLE);
                            imageProgress.setVisibility(View.INVISIBLE);
                        }
                    }
                }

                // On failure any row with a send-status icon gets the resend listener and loses
                // its spinner. This matches send flag 2, which onError writes.
                if (what == 1) {
                    ImageView sendStatus = (ImageView) view.findViewById(R.id.ivSendStatus);
                    if (sendStatus != null) {
                        sendStatus.setVisibility(View.VISIBLE);
                        sendStatus.setOnClickListener(adapter.new ResendMsgListener(model));
                    }

                    ProgressBar sendProgress = (ProgressBar) view.findViewById(R.id.sendProgress);
                    if (sendProgress != null) {
                        sendProgress.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * ContentUpload
     */
    private class Uploader {
        /**
         * Runs one FileUploader transfer for a model and turns its callbacks into writes to the
         * model and database plus messages to uploaderHandler.
         */
        private final ChatContentModel model;
        /**
         * Passed to FileUploader. Images pass 0 and all other attachments pass 2.
         */
        private int fileType = 1;

        public Uploader(ChatContentModel model, int fileType) {
            this.model = model;
            this.fileType = fileType;
        }

        public void upload() {
            // The callbacks touch no views. Every UI change goes through uploaderHandler, so they
            // can run on whatever thread FileUploader uses.
            FileUploader fileupload = new FileUploader(new FileUploader.UploadListener() {
                @Override
                public void onTransferred(int num) {
                    // Sends what 0 with the percentage in arg1, which UploaderHandler shows as
                    // "N%".
                    Message msg = uploaderHandler.obtainMessage(0, num, num);
                    msg.obj = model;
                    uploaderHandler.sendMessage(msg);
                }

                @Override
                public void onSuccess(String result) {
                    // The URL is stored in memory and in the database before the message is sent,
                    // so a retry later finds the URL and skips the upload.
                    model.setAttachmentUrl(result);
                    chatDao.updateAttachmentUrl(model.getId(), result);
                    messageSend.fileMessageSend(model);

                    Message msg = uploaderHandler.obtainMessage();
                    msg.obj = model;
                    msg.what = 2;
                    uploaderHandler.sendMessage(msg);

                    //长文本上传后删除临时文件
                    if (model.getContenttype() == 7) {
                        // Long text is uploaded from a temporary file, which is deleted once the
                        // upload succeeds.
                        File f = new File(model.getAttachment());
                        if (f.exists())
                            f.delete();
                    }
                }

                @Override
                public void onError() {
                    // Marks the message failed in memory and in the database, so later binds show
                    // the resend icon.
                    model.setSendflag(2);
                    chatDao.updateSendStatus(String.valueOf(model.getId()), 2);

                    Message msg = uploaderHandler.obtainMessage();
                    msg.obj = model;
                    msg.what = 1;
                    uploaderHandler.sendMessage(msg);
                }

                @Override
                public void onCancel() {
                }
            }, fileType, getContext());
            // A file message that already has a URL passes its type and URL as parameters. Every
            // other case uploads the local file with no parameters.
            if (model.getContenttype() == 4 && model.getAttachmentUrl() != null && model.getAttachmentUrl().length() > 0) {
                Map<String, String> param = new HashMap<String, String>();
                param.put("filetype", "" + model.getContenttype());
                param.put("url", model.getAttachmentUrl());
                fileupload.upload(param, model.getAttachment());
            } else {
                fileupload.upload(null, model.getAttachment());
            }
        }
    }

    // ------------------------------------下载------------------------------------------------------

    static class DownloaderHandler extends Handler {

        /**
         * Applies download results to the visible row on the UI thread. what 1 means complete, 2
         * progress (arg1) and 3 failure.
         */
        private ListView listView;
        private ChatContentAdapter adapter;
        /**
         * Holds the player view found in the last completed video download.
         */
        private TextureVideoView videoView;

        DownloaderHandler(ListView listView, ChatContentAdapter adapter) {
            this.listView = listView;
            this.adapter = adapter;
        }

        @Override
        public void handleMessage(Message msg) {
            ChatContentModel model = (ChatContentModel) msg.obj;
            int conenttype = model.getContenttype();
            int position = adapter.getPosition(model);
            int firstvisiblePosition = listView.getFirstVisiblePosition();
            // Same child-index offset as elsewhere. Rows scrolled off screen are skipped and get
            // their state on the next bind.
            View view = listView.getChildAt(position - firstvisiblePosition + 1);
            if (view != null) {
                int what = msg.what;
                // Completion: received rows lose the retry icon, then each content type refreshes
                // only the views it owns.
                if (what == 1) {//下载完成
                    if (model.getFromToFlag() == 1) {
                        ImageView downloadStatus = (ImageView) view.findViewById(R.id.ivDownloadStatus);
                        if (downloadStatus != null)
                            downloadStatus.setVisibility(View.GONE);
                    }
                    // Long text: onComplete has already loaded the full text into the model, so
                    // the row is simply shown again.
                    if (conenttype == 7) {
                        TextView tvText = (TextView) view.findViewById(R.id.tvChatContent);
                        ProgressBar ivloadingBar = (ProgressBar) view.findViewById(R.id.ivloadingBar);
                        ivloadingBar.setVisibility(View.GONE);
                        boolean showReceipt = false;
                        if (model.getReceipt() == 1) {
                            showReceipt = true;
                        } else {
                            showReceipt = false;
                        }
                        adapter.showLongTextMessage(model, tvText, showReceipt);

                    } else if (conenttype == 1) {
                        ProgressBar ivloadingBar = (ProgressBar) view.findViewById(R.id.ivloadingBar);
                        ivloadingBar.setVisibility(View.GONE);
                        ImageView imageIco = (ImageView) view.findViewById(R.id.ivImageIco);
                        File imageFile = new File(model.getAttachment());
                        // Decodes on the UI thread and caches under the file path, so the next
                        // getView finds the bitmap without reading the file again.
                        Bitmap bitmap = FileHelper.readImageFile(imageFile, ChatContentAdapter.mDstWidth, ChatContentAdapter.mDstHeight);
                        if (bitmap != null)
                            adapter.imageCache.put(model.getAttachment(), new SoftReference<Bitmap>(bitmap));
                        imageIco.setImageBitmap(bitmap);


                    }else if (conenttype == 3) {
                        ProgressBar ivloadingBar = (ProgressBar) view.findViewById(R.id.ivloadingBar);
                        ivloadingBar.setVisibility(View.GONE);

                        // Video: the inline player is hidden and the first frame is shown with the
                        // play icon.
                        videoView = (TextureVideoView) view.findViewById(R.id.movieVideoView);
                        videoView.setVisibility(View.GONE);


                        ImageView imageIco = (ImageView) view.findViewById(R.id.ivImageIco_nomal);
                        Bitmap bitmap = adapter.getFirstFrame(model.getAttachment());

                        if (bitmap != null)
                            adapter.imageCache.put(model.getAttachment(), new SoftReference<Bitmap>(bitmap));
                        imageIco.setImageBitmap(bitmap);
                        imageIco.setVisibility(View.VISIBLE);
                        ImageView videoPlayerIcon = (ImageView) view.findViewById(R.id.ivVideoPlayerIcon);
                        videoPlayerIcon.setVisibility(View.VISIBLE);

                    } else if (conenttype == 2) {

                        ProgressBar ivloadingBar = (ProgressBar) view.findViewById(R.id.ivloadingBar);
                        ivloadingBar.setVisibility(View.GONE);

                        // Voice: the unplayed marker is shown again, and a play listener is
                        // attached now that a local file exists.
                        if (model.getFromToFlag() == 1) {
                            ImageView newFlag = (ImageView) view.findViewById(R.id.ivNewFlag);
                            if (newFlag != null) {
                                int listenflag = model.getListenflag();
                                newFlag.setVisibility(listenflag == 1 ? View.GONE : View.VISIBLE);
                            }
                        }
                        FrameLayout voiceLayout = (FrameLayout) view.findViewById(R.id.voiceLayout);
                        voiceLayout.setOnClickListener(adapter.new VoiceClick(model));
                    } else if (conenttype == 4) {
                        // File: the label switches to downloaded, the progress bar is hidden and a
                        // completion toast names the file.
                        TextView progressTv = (TextView) view.findViewById(R.id.tvAttachmentProgress);
                        progressTv.setText(R.string.chat_content_file_down);
                        ProgressBar progressbar = (ProgressBar) view.findViewById(R.id.progressbar_chat_item_file);
                        progressbar.setVisibility(View.GONE);
                        Toast.makeText(ECloudApp.i(), model.getAttachmentName() + ECloudApp.i().getResources().getString(R.string.chat_content_file_down_scuess), Toast.LENGTH_SHORT).show();
                    }
                } else if (what == 2) {//下载进度

                    // Progress is drawn only for file rows. Other types rely on their loading
                    // spinner.
                    if (conenttype == 4) {
                        TextView tvText = (TextView) view.findViewById(R.id.tvAttachmentProgress);
                        tvText.setText(R.string.chat_content_file_downing);
                        ProgressBar progressbar = (ProgressBar) view.findViewById(R.id.progressbar_chat_item_file);
                        progressbar.setVisibility(View.VISIBLE);
                        progressbar.setProgress(msg.arg1);
                    }
                } else if (what == 3) {//下载失败
                    // File failures reset the label and bar and show a toast. The send flag is
                    // left unchanged, so the user can tap again to retry.
                    if (conenttype == 4) {
                        TextView tvText = (TextView) view.findViewById(R.id.tvAttachmentProgress);
                        tvText.setText(R.string.chat_content_file_undown);
                        ProgressBar progressbar = (ProgressBar) view.findViewById(R.id.progressbar_chat_item_file);
                        progressbar.setVisibility(View.GONE);
                        Toast.makeText(ECloudApp.i(), model.getAttachmentName() + ECloudApp.i().getResources().getString(R.string.chat_content_file_down_fail), Toast.LENGTH_SHORT).show();

                    } else {
                        // Other types hide the spinner. Received rows get a retry icon and lose
                        // the unplayed or receipt marks.
                        ProgressBar ivloadingBar = (ProgressBar) view.findViewById(R.id.ivloadingBar);
                        if (ivloadingBar != null) {
                            ivloadingBar.setVisibility(View.GONE);
                        }
                        if (model.getFromToFlag() == 1) {
                            ImageView downloadStatus = (ImageView) view.findViewById(R.id.ivDownloadStatus);
                            if (downloadStatus != null) {
                                downloadStatus.setVisibility(View.VISIBLE);
                                downloadStatus.setOnClickListener(adapter.new ReLoadMsgListener(model));
                            }
                            if (conenttype == 2) {
                                ImageView newFlag = (ImageView) view.findViewById(R.id.ivNewFlag);
                                if (newFlag != null) {
                                    newFlag.setVisibility(View.GONE);
                                }
                            }
                            if (conenttype == 7) {
                                ImageView receipt = (ImageView) view.findViewById(R.id.ivReceipt);
                                if (receipt != null) {
                                    receipt.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Download callback: persists the new state first, then posts a completion message so the row
     * is refreshed on the UI thread.
     */
    @Override
    public void onComplete(ChatContentModel model) {
        // Clears the failure flag (100) left by an earlier attempt, in memory and in the database.
        if (model.getFromToFlag() == 1 && model.getSendflag() == 100) {
            model.setSendflag(0);
            chatDao.updateSendStatus(String.valueOf(model.getId()), 0);
        }
        // Long text: the downloaded file is read line by line into the model's content with "\n"
        // after each line, saved to the database, and then the file is deleted.
        if (model.getContenttype() == 7) {
            File f = new File(model.getAttachment());
            FileReader reader = null;
            BufferedReader br = null;
            StringBuffer sb = new StringBuffer();
            try {
                reader = new FileReader(f);
                br = new BufferedReader(reader);
                String str = null;
                while ((str = br.readLine()) != null) {
                    sb.append(str);
                    sb.append("\n");
                }
                model.setContent(sb.toString());
                chatDao.updateLongContentAttachment(String.valueOf(model.getId()), model.getAttachment(), sb.toString());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (reader != null)
                        reader.close();
                    if (br != null)
                        br.close();
                    f.delete();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        } else if (model.getContenttype() == 1) {
            // Images are recorded with flag 1 and other attachments with flag 2.
            chatDao.updateAttachment(String.valueOf(model.getId()), model.getAttachment(), 1);
        } else {
            chatDao.updateAttachment(String.valueOf(model.getId()), model.getAttachment(), 2);
            if (model.getContenttype() == 4) {
                // Files are also recorded as downloaded for the logged-in user in the file list.
                ChatFileModel fileModel = model.toChatFileModel();
                fileModel.setDownload(true);
                fileModel.setOwnerid(app.getLoginInfo().getUserid());
                chatDao.updateChateFile(fileModel);
            }
        }

        Message msg = downloaderHandler.obtainMessage();
        msg.obj = model;
        msg.what = 1;
        downloaderHandler.sendMessage(msg);
    }

    /**
     * Progress callback: forwards the value in arg1 as what 2. Only file rows display it.
     */
    @Override
    public void onTransferred(int num, ChatContentModel model) {
        Message msg = downloaderHandler.obtainMessage();
        msg.obj = model;
        msg.arg1 = num;
        msg.what = 2;
        downloaderHandler.sendMessage(msg);
    }

    /**
     * Marks received non-file downloads as failed (100) so the next bind shows the retry icon
     * instead of starting again. Files keep their flag and are retried by tapping.
     */
    @Override
    public void onError(ChatContentModel model) {
        if (model.getFromToFlag() == 1 && model.getContenttype() != 4) {
            model.setSendflag(100);
            chatDao.updateSendStatus(String.valueOf(model.getId()), 100);
        }
        Message msg = downloaderHandler.obtainMessage();
        msg.obj = model;
        msg.what = 3;
        downloaderHandler.sendMessage(msg);
    }

    private class ReLoadMsgListener implements View.OnClickListener {

        private ChatContentModel contentModel;

        public ReLoadMsgListener(ChatContentModel contentModel) {
            this.contentModel = contentModel;
        }

        @Override
        public void onClick(View v) {
            // Retries only when the model still has a URL but no local file, and only when its row
            // is currently visible.
            if (TextUtils.isEmpty(contentModel.getAttachment()) && !TextUtils.isEmpty(contentModel.getAttachmentUrl())) {
                int position = ChatContentAdapter.this.getPosition(contentModel);

                int firstvisiblePosition = listView.getFirstVisiblePosition();
                //当前view
                View view = listView.getChildAt(position - firstvisiblePosition + 1);
                if (view != null) {
                    ProgressBar ivloadingBar = (ProgressBar) view.findViewById(R.id.ivloadingBar);
                    if (ivloadingBar != null) {
                        ivloadingBar.setVisibility(View.VISIBLE);
                    }
                    downloadChatContent(contentModel);
                }
            }
        }
    }

    // ------------------------------------语音播放------------------------------------------------------

    private void stopVoicePlay() {
        // Resets the animation and row icon of the clip that was started last. It does not stop
        // the player, so callers that need playback to end also call voicePlayer.stop().
        if (voiceContentMode != null) {
            if (animationDrawable != null && animationDrawable.isRunning()) {
                animationDrawable.stop();
            }
            // 当前可显示的第一条记录
            int firstvisiblePosition = listView.getFirstVisiblePosition();
            // Same child-index offset as elsewhere. If the row has scrolled away, only the
            // animation is stopped.
            int voicePosition = getPosition(voiceContentMode);
            View view = listView.getChildAt(voicePosition - firstvisiblePosition + 1);
            if (view != null) {
                ImageView voiceAnimationView = (ImageView) view.findViewById(R.id.ivVoiceIco);
                if (voiceContentMode.getFromToFlag() == 2) {
                    voiceAnimationView.setImageResource(R.drawable.chat_voice_right_playing);
                } else {
                    voiceAnimationView.setImageResource(R.drawable.chat_voice_left_playing);
                }
            }
        }
    }

    /**
     * 停止播放语音
     */
    public void stopVoicePlayWhenVoiceRecorder() {
        // Same reset as stopVoicePlay, followed by stopping the player. This is used before
        // opening attachments or other content.
        if (voiceContentMode != null) {
            if (animationDrawable != null && animationDrawable.isRunning()) {
                animationDrawable.stop();
            }
            // 当前可显示的第一条记录
            int firstvisiblePosition = listView.getFirstVisiblePosition();
            int voicePosition = getPosition(voiceContentMode);
            View view = listView.getChildAt(voicePosition - firstvisiblePosition + 1);
            if (view != null) {
                ImageView voiceAnimationView = (ImageView) view.findViewById(R.id.ivVoiceIco);
                if (voiceContentMode.getFromToFlag() == 2) {
                    voiceAnimationView.setImageResource(R.drawable.chat_voice_right_playing);
                } else {
                    voiceAnimationView.setImageResource(R.drawable.chat_voice_left_playing);
                }
            }
        }
        voicePlayer.stop();
    }


    /**
     * Gives the row of voiceContentMode the animated drawable for its side and starts it. For
     * received clips it also hides the unplayed marker right away.
     */
    private void startVoicePlay() {
        if (voiceContentMode != null) {
            // 当前可显示的第一条记录
            int firstvisiblePosition = listView.getFirstVisiblePosition();
            int voicePosition = getPosition(voiceContentMode);
            View view = listView.getChildAt(voicePosition - firstvisiblePosition + 1);
            ImageView voiceAnimationView = (ImageView) view.findViewById(R.id.ivVoiceIco);
            if (voiceContentMode.getFromToFlag() == 2) {
                voiceAnimationView.setImageResource(R.drawable.chat_voice_right_anim);
            } else {
                voiceAnimationView.setImageResource(R.drawable.chat_voice_left_anim);
                ((ImageView) view.findViewById(R.id.ivNewFlag)).setVisibility(View.GONE);
            }
            // The drawable set just above is an animation list, so getDrawable returns the
            // AnimationDrawable started here and stopped by stopVoicePlay.
            animationDrawable = (AnimationDrawable) voiceAnimationView.getDrawable();
            animationDrawable.start();
        }
    }

    /**
     * Opens the reader list for one message, passing the chat id, the local row id and the server
     * message id as a string.
     */
    private class YhbyListener implements View.OnClickListener {
        private ChatContentModel contentModel;

        public YhbyListener(ChatContentModel contentModel) {
            this.contentModel = contentModel;
        }

        @Override
        public void onClick(View v) {
            Intent i = new Intent(ChatContentAdapter.this.mContext, ChatReaderActivity.class);
            i.putExtra("chatid", contentModel.getChatid());
            i.putExtra("_id", contentModel.getId());
            i.putExtra("msgid", String.valueOf(contentModel.getMsgid()));
            ChatContentAdapter.this.mContext.startActivity(i);
        }
    }

    /**
     * Sends the read receipt through the host. The footer text changes on a later bind, once the
     * model's receipt state changes.
     */
    private class ReceiptClickListener implements View.OnClickListener {
        private ChatContentModel model;

        public ReceiptClickListener(ChatContentModel model) {
            this.model = model;
        }

        @Override
        public void onClick(View v) {
            messageSend.sendReceipt(model);
        }
    }

    /**
     * Long press on an avatar asks the host to start a reply to that user name.
     */
    private class AlbumOnLongClick implements View.OnLongClickListener {
        private String username;

        public AlbumOnLongClick(String username) {
            this.username = username;
        }

        @Override
        public boolean onLongClick(View v) {
            messageSend.sendReply(username);
            // Returns true to consume the long press, so albumOnClick does not also fire.
            return true;
        }
    }

    /**
     * Plays or stops a voice clip when its bubble is tapped.
     */
    private class VoiceClick implements View.OnClickListener {

        private ChatContentModel model;

        public VoiceClick(ChatContentModel model) {
            this.model = model;
        }

        @Override
        public void onClick(View v) {

            // In multi-select mode taps are ignored here, since selection has its own listener.
            if (checkBoxState == 1) {
            } else {
                if (!FileHelper.isSDCardMounted()) {
                    Toast.makeText(getContext(), "SD卡未装载", Toast.LENGTH_SHORT).show();
                } else {
                    File sdFile = new File(model.getAttachment());
                    // A missing or zero-length file shows a toast instead of playing.
                    if (!sdFile.exists() || sdFile.length() == 0) {
                        Toast.makeText(getContext(), "音频文件不存在", Toast.LENGTH_SHORT).show();
                    } else {

                        if (!TextUtils.isEmpty(model.getAttachment())) {
                            // Tapping the clip that is playing stops it and restores normal audio
                            // mode.
                            if (voicePlayer.isPlaySelf(model)) {
                                stopVoicePlay();
                                voicePlayer.stop();
                                am.setMode(AudioManager.MODE_NORMAL);
                            } else {
                                // Any other clip is stopped first, so only one plays at a time.
                                if (voicePlayer.isPlaying()) {
                                    stopVoicePlay();
                                    voicePlayer.stop();
                                }

                                // The "audioincall" preference chooses in-call mode, while the
                                // default is ringtone mode.
                                boolean audioIncall = getContext().getSharedPreferences(getContext().getResources().getString(R.string.packagename), Context.MODE_PRIVATE).getBoolean("audioincall", false);
                                if (audioIncall) {
                                    am.setMode(AudioManager.MODE_IN_CALL);
                                } else {
                                    am.setMode(AudioManager.MODE_RINGTONE);
                                }
                                // Marks the clip as listened in memory and in the database before
                                // playback, so the unplayed marker stays off after a rebind.
                                voiceContentMode = model;
                                chatDao.updateListenFlag(model.getId());
                                model.setListenflag(1);
                                startVoicePlay();
                                voicePlayer.play(model);
                                // For a received msgType 1 clip, playback sends the read notice
                                // once. Setting the tag to 1 prevents a second send.
                                if (model.getMsgType() == 1 && model.getFromToFlag() == 1) {
                                    if (model.getYhbyReadTag() == 0) {
                                        messageSend.sendYhbyRead(model);
                                        model.setYhbyReadTag(1);
                                    }
                                }
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * Downloads or opens a file attachment when its bubble is tapped.
     */
    private class AttachmentClick implements View.OnClickListener {
        private ChatContentModel model;
        private int position;


        public AttachmentClick(ChatContentModel model, int position) {
            this.model = model;
            this.position = position;
        }

        @Override
        public void onClick(View v) {

            if (checkBoxState == 1) {
            } else {
                // Any voice playback stops before opening or downloading.
                stopVoicePlayWhenVoiceRecorder();
                if (!FileHelper.isSDCardMounted()) {
                    Toast.makeText(getContext(), "SD卡未装载", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(model.getAttachment()) && !TextUtils.isEmpty(model.getAttachmentUrl())) {
                    // With no network a toast is shown. On a mobile network the user confirms
                    // first, naming the file. Any other connection downloads at once.
                    if (NetworkUtil.isNetworkAvailable().equals("none")) {
                    Toast.makeText(getContext(), "无法下载附件,请检查网络配置", Toast.LENGTH_SHORT).show();}

                    else if(NetworkUtil.isNetworkAvailable().equals("mobile")){
                        //移动网络下载前提示
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

                            builder.setMessage(String.format( mContext.getResources().getString(R.string.network_type_hint)+"%s",model.getAttachmentName()));


                        builder.setTitle(mContext.getResources().getString(R.string.hint));
                        builder.setPositiveButton(mContext.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                downloadChatContent(model);
                            }
                        });

                        builder.setNegativeButton(mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        builder.create().show();
                    } else {
                        downloadChatContent(model);
                    }


                } else if (!TextUtils.isEmpty(model.getAttachment())) {
                    // Downloaded files open by suffix group, checked in order: image viewer, web
                    // page, package, audio, video, text, PDF, Word, Excel, PowerPoint, CSV.
                    File currentPath = new File(model.getAttachment());
                    if (!currentPath.exists()) {
                        Toast.makeText(getContext(), "文件不存在", Toast.LENGTH_SHORT).show();
                    } else {
                        String fileName = currentPath.toString();
                        try {
                            if (checkEndsWithInStringArray(fileName, getContext().getResources().getStringArray(R.array.fileEndingImage))) {
                                toImageViewActivity(model, position);
                            } else if (checkEndsWithInStringArray(fileName, getContext().getResources().getStringArray(R.array.fileEndingWebText))) {
                                Intent intent = OpenFiles.getHtmlFileIntent(currentPath);
                                getContext().startActivity(intent);
                            } else if (checkEndsWithInStringArray(fileName, getContext().getResources().getStringArray(R.array.fileEndingPackage))) {
                                Intent intent = OpenFiles.getApkFileIntent(currentPath);
                                getContext().startActivity(intent);
                            } else if (checkEndsWithInStringArray(fileName, getContext().getResources().getStringArray(R.array.fileEndingAudio))) {
                                Intent intent = OpenFiles.getAudioFileIntent(currentPath);
                                getContext().startActivity(intent);
                            } else if (checkEndsWithInStringArray(fileName, getContext().getResources().getStringArray(R.array.fileEndingVideo))) {
                                Intent intent = OpenFiles.getVideoFileIntent(currentPath);
                                getContext().startActivity(intent);
                            } else if (checkEndsWithInStringArray(fileName, getContext().getResources().getStringArray(R.array.fileEndingText))) {
                                Intent intent = OpenFiles.getTextFileIntent(currentPath);
                                getContext().startActivity(intent);
                            } else if (checkEndsWithInStringArray(fileName, getContext().getResources().getStringArray(R.array.fileEndingPdf))) {
                                Intent intent = OpenFiles.getPdfFileIntent(currentPath);
                                getContext().startActivity(intent);
                            } else if (checkEndsWithInStringArray(fileName, getContext().getResources().getStringArray(R.array.fileEndingWord))) {
                                Intent intent = OpenFiles.getWordFileIntent(currentPath);
                                getContext().startActivity(intent);
                            } else if (checkEndsWithInStringArray(fileName, getContext().getResources().getStringArray(R.array.fileEndingExcel))) {
                                Intent intent = OpenFiles.getExcelFileIntent(currentPath);
                                getContext().startActivity(intent);
                            } else if (checkEndsWithInStringArray(fileName, getContext().getResources().getStringArray(R.array.fileEndingPPT))) {
                                Intent intent = OpenFiles.getPPTFileIntent(currentPath);
                                getContext().startActivity(intent);
                            } else if (checkEndsWithInStringArray(fileName, getContext().getResources().getStringArray(R.array.fileEndingCSV))) {
                                Intent intent = OpenFiles.getCSVFileIntent(currentPath);
                                getContext().startActivity(intent);
                            } else {
                                // Unmatched suffixes, and any exception while opening, fall back
                                // to OpenErrorFileTip with the absolute path.
                                OpenErrorFileTip.openhiapkBroser(getContext(), currentPath.getAbsolutePath());
                            }
                        } catch (Exception e) {
                            OpenErrorFileTip.openhiapkBroser(getContext(), currentPath.getAbsolutePath());
                        }
                    }
                }
            }
        }
    }

    // ------------------------------------气泡点击------------------------------------------------------

    class ChatVoiceCellLongClickListener implements View.OnLongClickListener {
        /**
         * Long-press menu for voice rows, shown as a centered dialog instead of a popup.
         */
        private ChatContentModel model;
        private int position;

        public ChatVoiceCellLongClickListener(ChatContentModel model, int position) {
            this.model = model;
            this.position = position;
        }

        @Override
        public boolean onLongClick(View v) {
            View viewDialog = View.inflate(mContext, R.layout.im_dialog_list, null);
            final Dialog dialog = new Dialog(mContext, R.style.white_dialog);
            dialog.setCancelable(true);
            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.addContentView(viewDialog, new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));

            // The dialog is shown only in normal mode, but the listener still returns true, so in
            // multi-select mode the long press is consumed with no menu.
            if (checkBoxState == 0) {
                dialog.show();
            }
            // 标题
            TextView title = (TextView) viewDialog.findViewById(R.id.dialog_title);
            // The dialog title is taken from ChatActivity.subject.
            title.setText(ChatActivity.subject);
            ListView listview = (ListView) viewDialog.findViewById(R.id.dialog_content_listview);


            // 列表项的内容
            final ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, R.layout.im_dialog_list_item, R.id.dialog_list_item_tv);
            // 绑定数据源
            adapter.add(mContext.getResources().getString(R.string.delete_lable));
            if (model.getFromToFlag() == 2) {
                // Revoke is offered only for sent clips that are less than REVOKE_TIME minutes
                // old.
                long beforeMinute = NotifyUtil.getBeforeMinute(model.getChattime());

                if (beforeMinute < REVOKE_TIME) {
                    adapter.add(mContext.getResources().getString(R.string.revoke));
                }
            }
            adapter.add(mContext.getResources().getString(R.string.dialog_more));
            listview.setAdapter(adapter); // 绑定数据源
            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int orderid, long id) {
                    String order = adapter.getItem(orderid);
                    // The chosen label and the row position are passed to the host, which performs
                    // the action.
                    messageSend.onLongClick(order, position);
                    dialog.dismiss();
                }
            });
            return true;
        }
    }

    /**
     * Long-press popup for text, long-text, image, video and advertorial rows. The entries depend
     * on content type, send flag, side and age.
     */
    class ChatCellLongClickListener implements View.OnLongClickListener {
        private ChatContentModel model;
        private int position;
        /**
         * The three-argument constructor is used only by advertorial rows (types 17 and 22). Any
         * other non-default value produces an empty menu.
         */
        private int msgType = -1;//-1 表示普通消息，否则为列表项类型

        public ChatCellLongClickListener(ChatContentModel model, int position) {
            this.model = model;
            this.position = position;
        }

        public ChatCellLongClickListener(ChatContentModel model, int position, int msgType) {
            this.model = model;
            this.position = position;
            this.msgType = msgType;
        }

        @Override
        public boolean onLongClick(View v) {
            final PopupWindow popupWindow = new PopupWindow(mContext);
            popupWindow.setAnimationStyle(R.style.poppup_anim_style);
            // The popup is 145dp wide, converted with this class's rounding dip2px.
            int width = dip2px(mContext, 145);
            popupWindow.setWidth(width);
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // The ARGB value 0xFF0000 has alpha 0, so the background is fully transparent.
            popupWindow.setBackgroundDrawable(new ColorDrawable(0xFF0000));
            popupWindow.setOutsideTouchable(false);
            popupWindow.setFocusable(true);

            View viewPopup = View.inflate(mContext, R.layout.im_popup_list, null);
            popupWindow.setContentView(viewPopup);

            ListView listview = (ListView) viewPopup.findViewById(R.id.dialog_content_listview);
            // 列表项的内容
            final ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, R.layout.im_dialog_list_item, R.id.dialog_list_item_tv);
            // 绑定数据源

            if (msgType == -1) {//msgType为-1的时候是默认的消息类型
                // "Add to schedule" is offered only for text and long text. Copy and forward are
                // also offered for image and video.
                if (model.getContenttype() == 0 || model.getContenttype() == 7) {
                    adapter.add(mContext.getResources().getString(R.string.add_to_schedule));
                }
                if (model.getContenttype() == 0
                        || model.getContenttype() == 7
                        || model.getContenttype() == 1
                        || model.getContenttype() == 3) {
                    adapter.add(mContext.getResources().getString(R.string.copy));
                }
                // Resend appears while a send is queued (flag 1) or failed (flag 2).
                if (model.getSendflag() == 2 || model.getSendflag() == 1) {
                    adapter.add(mContext.getResources().getString(R.string.resend_full));
                }
                adapter.add(mContext.getResources().getString(R.string.delete_lable));
                if (model.getContenttype() == 0
                        || model.getContenttype() == 7
                        || model.getContenttype() == 1
                        || model.getContenttype() == 3) {
                    adapter.add(mContext.getResources().getString(R.string.forwarding));
                }

                // Revoke is offered for sent messages of the four main types up to and including
                // REVOKE_TIME minutes old. The computed age is also written to the log.
                if (model.getFromToFlag() == 2 && (model.getContenttype() == 0
                        || model.getContenttype() == 7
                        || model.getContenttype() == 1
                        || model.getContenttype() == 3)) {
                    long beforeMinute = NotifyUtil.getBeforeMinute(model.getChattime());
                    DBLog.writeLoseMesage("beforeMinute===>>>" + beforeMinute);
                    if (beforeMinute <= REVOKE_TIME) {
                        adapter.add(mContext.getResources().getString(R.string.revoke));
                    }
                }
                adapter.add(mContext.getResources().getString(R.string.dialog_more));
            } else if (msgType == 17 || msgType == 22){
                // Advertorial rows offer only delete, forward and more.
                adapter.add(mContext.getResources().getString(R.string.delete_lable));
                adapter.add(mContext.getResources().getString(R.string.forwarding));
                adapter.add(mContext.getResources().getString(R.string.dialog_more));
            }

            listview.setAdapter(adapter); // 绑定数据源
            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int orderid, long id) {
                    String order = adapter.getItem(orderid);
                    messageSend.onLongClick(order, position);
                    popupWindow.dismiss();
                }
            });
            // Positioned with the last touch point recorded by ContentTouchListener.
            showContentPopupWindow(v, popupWindow, adapter);
            return true;
        }
    }

    /**
     * Long-press popup for file rows: delete, forward, revoke (sent and under 3 minutes), save
     * (only when fileid is 0) and more.
     */
    class ChatFileCellLongClickListener implements View.OnLongClickListener {
        private ChatContentModel model;
        private int position;

        public ChatFileCellLongClickListener(ChatContentModel model, int position) {
            this.model = model;
            this.position = position;
        }

        @Override
        public boolean onLongClick(View v) {

            final PopupWindow popupWindow = new PopupWindow(mContext);
            popupWindow.setAnimationStyle(R.style.poppup_anim_style);
            int width = dip2px(mContext, 145);
            popupWindow.setWidth(width);
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setBackgroundDrawable(new ColorDrawable(0xFF0000));
            popupWindow.setOutsideTouchable(false);
            popupWindow.setFocusable(true);

            View viewPopup = View.inflate(mContext, R.layout.im_popup_list, null);
            popupWindow.setContentView(viewPopup);

            ListView listview = (ListView) viewPopup.findViewById(R.id.dialog_content_listview);
            // 列表项的内容
            final ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, R.layout.im_dialog_list_item, R.id.dialog_list_item_tv);
            // 绑定数据源

            adapter.add(mContext.getResources().getString(R.string.delete_lable));
            adapter.add(mContext.getResources().getString(R.string.forwarding));

            if (model.getFromToFlag() == 2 && NotifyUtil.getBeforeMinute(model.getChattime()) < 3L) {
                adapter.add(mContext.getResources().getString(R.string.revoke));
            }
            if (0 == model.getFileid())
                adapter.add(mContext.getResources().getString(R.string.dialog_save));

            adapter.add(mContext.getResources().getString(R.string.dialog_more));
            listview.setAdapter(adapter); // 绑定数据源
            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int orderid, long id) {
                    String order = (String) adapter.getItem(orderid);
                    // An "open" label, if present, downloads or opens the file the same way
                    // AttachmentClick does. Every other label is passed to the host.
                    if (order.equals(mContext.getResources().getString(R.string.open))) {
                        if (!FileHelper.isSDCardMounted()) {
                            Toast.makeText(getContext(), "SD卡未装载", Toast.LENGTH_SHORT).show();
                            return;
                        } else if (TextUtils.isEmpty(model.getAttachment()) && !TextUtils.isEmpty(model.getAttachmentUrl())) {
                            if (NetworkUtil.isNetworkAvailable().equals("none")) {
                                Toast.makeText(getContext(), "无法下载附件,请检查网络配置", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            else if(NetworkUtil.isNetworkAvailable().equals("mobile")){
                                //移动网络下载前提示
                                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

                                builder.setMessage(String.format( mContext.getResources().getString(R.string.network_type_hint)+"%s",model.getAttachmentName()));


                                builder.setTitle(mContext.getResources().getString(R.string.hint));
                                builder.setPositiveButton(mContext.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        downloadChatContent(model);
                                    }
                                });

                                builder.setNegativeButton(mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });

                                builder.create().show();
                            } else {
                                downloadChatContent(model);
                            }

                        } else if (!TextUtils.isEmpty(model.getAttachment())) {
                            File currentPath = new File(model.getAttachment());
                            if (!currentPath.exists()) {
                                Toast.makeText(getContext(), "文件不存在", Toast.LENGTH_SHORT).show();
                                return;
                            } else {
                                String fileName = currentPath.toString();
                                Intent intent = null;
                                try {
                                    if (checkEndsWithInStringArray(fileName, getContext().getResources().getStringArray(R.array.fileEndingImage))) {
                                        toImageViewActivity(model, position);
                                    } else if (checkEndsWithInStringArray(fileName, getContext().getResources().getStringArray(R.array.fileEndingWebText))) {
                                        intent = OpenFiles.getHtmlFileIntent(currentPath);
                                        getContext().startActivity(intent);
                                    } else if (checkEndsWithInStringArray(fileName, getContext().getResources().getStringArray(R.array.fileEndingPackage))) {
                                        intent = OpenFiles.getApkFileIntent(currentPath);
                                        getContext().startActivity(intent);
                                    } else if (checkEndsWithInStringArray(fileName, getContext().getResources().getStringArray(R.array.fileEndingAudio))) {
                                        intent = OpenFiles.getAudioFileIntent(currentPath);
                                        getContext().startActivity(intent);
                                    } else if (checkEndsWithInStringArray(fileName, getContext().getResources().getStringArray(R.array.fileEndingVideo))) {
                                        intent = OpenFiles.getVideoFileIntent(currentPath);
                                        getContext().startActivity(intent);
                                    } else if (checkEndsWithInStringArray(fileName, getContext().getResources().getStringArray(R.array.fileEndingText))) {
                                        intent = OpenFiles.getTextFileIntent(currentPath);
                                        getContext().startActivity(intent);
                                    } else if (checkEndsWithInStringArray(fileName, getContext().getResources().getStringArray(R.array.fileEndingPdf))) {
                                        intent = OpenFiles.getPdfFileIntent(currentPath);
                                        getContext().startActivity(intent);
                                    } else if (checkEndsWithInStringArray(fileName, getContext().getResources().getStringArray(R.array.fileEndingWord))) {
                                        intent = OpenFiles.getWordFileIntent(currentPath);
                                        getContext().startActivity(intent);
                                    } else if (checkEndsWithInStringArray(fileName, getContext().getResources().getStringArray(R.array.fileEndingExcel))) {
                                        intent = OpenFiles.getExcelFileIntent(currentPath);
                                        getContext().startActivity(intent);
                                    } else if (checkEndsWithInStringArray(fileName, getContext().getResources().getStringArray(R.array.fileEndingPPT))) {
                                        intent = OpenFiles.getPPTFileIntent(currentPath);
                                        getContext().startActivity(intent);
                                    } else if (checkEndsWithInStringArray(fileName, getContext().getResources().getStringArray(R.array.fileEndingCSV))) {
                                        intent = OpenFiles.getCSVFileIntent(currentPath);
                                        getContext().startActivity(intent);
                                    } else {
                                        OpenErrorFileTip.openhiapkBroser(getContext(), currentPath.getAbsolutePath());
                                    }
                                } catch (Exception e) {
                                    OpenErrorFileTip.openhiapkBroser(getContext(), currentPath.getAbsolutePath());
                                }
                            }
                        }

                    } else {
                        messageSend.onLongClick(order, position);
                    }
                    // Dismissed after any label is handled. The early returns above for the "open"
                    // cases skip this dismiss.
                    popupWindow.dismiss();
                }
            });
            showContentPopupWindow(v, popupWindow, adapter);
            return true;
        }
    }

    /**
     * Tap handler for text, image and video bubbles: opens the image viewer for downloaded images
     * or the video player for videos.
     */
    class ChatCellClickListener implements View.OnClickListener {
        private ChatContentModel contentModel;
        private int position;
        /**
         * Set only by the video constructor, and not used by onClick.
         */
        private ChatItemVideoHolder holder;


        public ChatCellClickListener(ChatContentModel contentModel, int position) {
            this.contentModel = contentModel;
            this.position = position;
        }

        public ChatCellClickListener(ChatContentModel contentModel, ChatItemVideoHolder holder) {
            this.contentModel = contentModel;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            if (checkBoxState == 1) {
            } else {
                stopVoicePlayWhenVoiceRecorder();
                // When ChatActivity.isToOther is set, the tap only clears the flag and opens
                // nothing.
                if (ChatActivity.isToOther) {
                    ChatActivity.isToOther = false;
                } else {
                    // Images open only when a local file exists. Before that, the download started
                    // by getView has to finish.
                    if (contentModel.getContenttype() == 1
                            && !TextUtils.isEmpty(contentModel.getAttachment())) {
                        ChatContentAdapter.this.toImageViewActivity(contentModel, position);

                    }


                    if (contentModel.getContenttype() == 3) {
                        Intent intent = new Intent(mContext, VideoPlayerActivity.class);
                        intent.putExtra("videosrcpath",contentModel.getAttachment());

                        mContext.startActivity(intent);
                        // If the list was at its last row, it is pinned to the last item again
                        // after the player opens.
                        if (isListViewBottom(listView)) {
                            listView.setSelection(listView.getAdapter().getCount() - 1);
                        }


                    }
                }
            }
        }

    }

    /**
     * 监听点击事件，选中删除项
     */
    class moreClickListener implements View.OnClickListener {
        /**
         * Toggles one row in the active selection map, stored as position string to message id,
         * then refreshes the action bar and redraws so the checkbox follows.
         */
        private ChatContentModel contentModel;
        private int mPosition;

        public moreClickListener(ChatContentModel contentModel, int position) {
            this.contentModel = contentModel;
            this.mPosition = position;
        }

        @Override
        public void onClick(View v) {
            // Keys are positions, so selections refer to rows. Inserting or removing list items
            // would make them point at other rows.
            if (itemAndMsgId.containsKey(String.valueOf(mPosition))) {
                itemAndMsgId.remove(String.valueOf(mPosition));
            } else {
                itemAndMsgId.put(String.valueOf(mPosition), String.valueOf(contentModel.getMsgid()));
            }
            setPopupWindowImageState();
            notifyDataSetChanged();
        }
    }

    /**
     * Link span for server links: drawn blue, or grey while pressed, and underlined. A tap opens
     * BrowserActivity and adds the login token for the app's own servers.
     */
    class MyURLSpan extends ClickableSpan {
        /**
         * Set by LinkTouchMovementMethod. updateDrawState reads it to pick the colour.
         */
        private boolean mIsPressed;
        private String url;
        private ChatContentModel contentModel;
        private int mPressedTextColor;
        private int mNormalTextColor;
        private int mPressedBackgroundColor;

        MyURLSpan(String url, ChatContentModel contentModel) {
            this.url = url;
            this.contentModel = contentModel;
        }

        public void setPressed(boolean isSelected) {
            mIsPressed = isSelected;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(mIsPressed ? Color.GRAY : Color.BLUE);
            ds.setUnderlineText(true);
        }

        @Override
        public void onClick(View widget) {
            try {
                ECloudApp app = ChatContentAdapter.this.app;
                // The token is read from the same preferences file as goToChatDetail, with "" when
                // absent.
                String token = app.getSharedPreferences(app.getResources().getString(R.string.packagename), Context.MODE_PRIVATE).getString("token", "");
                Intent target = new Intent(mContext, BrowserActivity.class);
                target.putExtra("titlename", "");
                String content = url;
                //如果是超链接形式的分享消息，获取真正的url地址
                if (content.contains("分享")) {
                    String[] s = content.split("http://");
                    content = "http://" + s[1];
                }
                Log.i("", "token url==>" + content);
                // Only same-origin server URLs get "&token=" added. Unlike goToChatDetail, no "?a"
                // is ensured first and no usercode is added.
                if (isServerUrl(content)) {
                    target.putExtra("url", content + "&token=" + token);
                } else {
                    target.putExtra("url", content);
                }
                mContext.startActivity(target);
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
    }

    /**
     * Movement method that shows link press feedback and fires a link's click only if the finger
     * is still on the span pressed at ACTION_DOWN.
     */
    class LinkTouchMovementMethod extends LinkMovementMethod {

        @Override
        public boolean onTouchEvent(TextView textView, Spannable spannable, MotionEvent event) {

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Remembers the span under the finger and selects its text range, which highlights
                // it while pressed.
                mPressedSpan = getPressedSpan(textView, spannable, event);
                if (mPressedSpan != null) {
                    mPressedSpan.setPressed(true);
                    Selection.setSelection(spannable, spannable.getSpanStart(mPressedSpan), spannable.getSpanEnd(mPressedSpan));
                }
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // Moving off the pressed span cancels the press and clears the selection, so a
                // later UP opens nothing.
                MyURLSpan touchedSpan = getPressedSpan(textView, spannable, event);
                if (mPressedSpan != null && touchedSpan != mPressedSpan) {
                    mPressedSpan.setPressed(false);
                    mPressedSpan = null;
                    Selection.removeSelection(spannable);
                }
            } else {
                // On UP or CANCEL the base class runs only when a press is still active, so links
                // fire only for a press that stayed on one span.
                if (mPressedSpan != null) {
                    mPressedSpan.setPressed(false);
                    super.onTouchEvent(textView, spannable, event);
                }
                mPressedSpan = null;
                Selection.removeSelection(spannable);
            }
            // Always consumes the event, so the TextView itself gets no touch handling while this
            // method is installed.
            return true;
        }

        /**
         * Converts the touch point into a text offset and returns the first MyURLSpan covering it,
         * or null.
         */
        private MyURLSpan getPressedSpan(TextView textView, Spannable spannable, MotionEvent event) {

            int x = (int) event.getX();
            int y = (int) event.getY();

            // Padding is subtracted and scroll added, so the point is in the layout's own
            // coordinates before looking up the line.
            x -= textView.getTotalPaddingLeft();
            y -= textView.getTotalPaddingTop();

            x += textView.getScrollX();
            y += textView.getScrollY();

            Layout layout = textView.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // A zero-length range at the offset returns the spans that cover that character.
            MyURLSpan[] link = spannable.getSpans(off, off, MyURLSpan.class);
            MyURLSpan touchedSpan = null;
            if (link.length > 0) {
                touchedSpan = link[0];
            }
            return touchedSpan;
        }
    }

    //上下文菜单点击复制、转发、删除、更多前，停止语音播放
    public void stopAllVoicePlay(){
        // Any exception while stopping is printed and ignored, so callers can run this before
        // every menu action.
        try {
            stopVoicePlay();
            voicePlayer.stop();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 点击图片，进入图片查看模块
     */
    private void toImageViewActivity(ChatContentModel model, int position) {
        // Opens the image viewer on the local file, passing its row id and list position.
        final Intent intent = new Intent(mContext, ImageViewActivity.class);
        intent.putExtra(ImageViewActivity.IMAGE_SOURCE_TYPE, ImageViewActivity.IMAGE_SOURCE_FILE);
        intent.putExtra(ImageViewActivity.IMAGE_SOURCE_SOURCE, model.getAttachment());
        intent.putExtra(ImageViewActivity.IMAGE_SOURCE_ID, model.getId());
        intent.putExtra(ImageViewActivity.IMAGE_SOURCE_POSITION, position);
        mContext.startActivity(intent);
    }

    /**
     * True when the URL has the same scheme and authority as either server base URL. The path and
     * query are ignored.
     */
    public static boolean isServerUrl(String url) {
        return hasSameOrigin(url, BaseRequest.testURL) || hasSameOrigin(url, BaseRequest.publishURL);
    }

    /**
     * Scheme and authority are compared ignoring case. The authority includes the port, so a URL
     * that differs from the base only in port does not match. Empty input returns false.
     */
    private static boolean hasSameOrigin(String url, String base) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(base)) {
            return false;
        }
        // Both strings are trimmed before parsing, so stray spaces around a pasted URL do not
        // break the comparison.
        Uri target = Uri.parse(url.trim());
        Uri server = Uri.parse(base.trim());
        return target.getScheme() != null && target.getScheme().equalsIgnoreCase(server.getScheme())
                && target.getAuthority() != null && target.getAuthority().equalsIgnoreCase(server.getAuthority());
    }

    /**
     * True only when the last adapter item is visible and its bottom edge lies within the
     * ListView's height.
     */
    public boolean isListViewBottom(ListView listView) {
        boolean bRet = false;
        if (listView.getLastVisiblePosition() == (listView.getCount() - 1)) {
            // The last visible child's index is its position minus the first visible position.
            final View touchView = listView.getChildAt(listView.getLastVisiblePosition() - listView.getFirstVisiblePosition());
            if ((listView.getHeight() >= touchView.getBottom())) {
                bRet = true;
            } else {
                bRet = false;
            }
        }
        return bRet;
    }

    /**
     * Until this is called, red-packet taps do nothing.
     */
    public void setRedPackageItemClickListener(OnRedPackageItemClickListener redPackageItemClickListener) {
        this.redPackageItemClickListener = redPackageItemClickListener;
    }
}
