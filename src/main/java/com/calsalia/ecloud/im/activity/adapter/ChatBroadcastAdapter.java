/*
 * Renders broadcast messages in a chat list, picking a text, image or voice row layout from each
 * model's content type and showing the time, receiver and reply counts, send state and a new-reply
 * badge. Binding a row whose send flag is 1 also starts the attachment upload, or hands the model
 * straight to IMessageSendCallBack when it already has an attachment URL. Voice playback uses the
 * player from BroadcastVoicePlayer.getInstance(), whose completion and error callbacks return to
 * this adapter. The playing model is remembered in contentModel so its visible row can be found to
 * start or stop the icon animation. Upload failures are posted to UploaderHandler, which marks the
 * visible row as failed and offers a resend.
 */
package com.calsalia.ecloud.im.activity.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.im.activity.BroadcastReplyActivity;
import com.calsalia.ecloud.im.activity.adapter.holder.BroadcastChatItemHolder;
import com.calsalia.ecloud.im.activity.adapter.holder.BroadcastChatItemImageHolder;
import com.calsalia.ecloud.im.activity.adapter.holder.BroadcastChatItemTextHolder;
import com.calsalia.ecloud.im.activity.adapter.holder.BroadcastChatItemVoiceHolder;
import com.calsalia.ecloud.model.BroadcastContentModel;
import com.calsalia.ecloud.model.ConstantModel;
import com.calsalia.ecloud.store.BroadcastDAO;
import com.calsalia.ecloud.utils.BroadcastVoicePlayer;
import com.calsalia.ecloud.utils.EmoticonRegexp;
import com.calsalia.ecloud.utils.FileHelper;
import com.calsalia.ecloud.utils.FileUploader;

import java.io.File;
import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * 广播吧聊天自定义Adapter
 */
public class ChatBroadcastAdapter extends ArrayAdapter<BroadcastContentModel>
        implements BroadcastVoicePlayer.VoiceCallback {
    private Calendar calendar = Calendar.getInstance();
    /**
     * showTime formats with this pattern and formatTime parses the result back by the positions of
     * the dashes and the space, so the two must keep the same shape.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm");

    /**
     * Keyed by the attachment file path. A soft reference may be cleared under memory pressure, in
     * which case showImageView reads the file again.
     */
    private HashMap<String, SoftReference<Bitmap>> imageCache;

    private LayoutInflater mInflater;

    private BroadcastVoicePlayer voicePlayer;
    private AudioManager am;
    /**
     * The voice model most recently started from a tap. It is set in VoiceClick and read by
     * startVoicePlay and stopVoicePlay to find that model's row, and it is not cleared after
     * playback ends.
     */
    private BroadcastContentModel contentModel;
    private AnimationDrawable animationDrawable;

    private ListView listView;

    /**
     * These are static, so every new adapter overwrites the values for all instances. They are the
     * target size passed to FileHelper.readImageFile.
     */
    private static int mDstWidth;
    private static int mDstHeight;
    private BroadcastDAO broadcastDAO;

    private IMessageSendCallBack messageSend;

    private Context mContext;

    private UploaderHandler uploaderHandler;

    public ChatBroadcastAdapter(Context context,
                                ArrayList<BroadcastContentModel> objects, ListView listView,
                                IMessageSendCallBack messageSend) {
        // The resource id is 0 because getView inflates its own layouts and never uses
        // ArrayAdapter's default row.
        super(context, 0, objects);
        this.listView = listView;
        this.messageSend = messageSend;
        // Handler's no-argument constructor binds to the Looper of the thread running this
        // constructor, so upload-failure messages are handled on that thread.
        uploaderHandler = new UploaderHandler(listView, this);

        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageCache = new HashMap<String, SoftReference<Bitmap>>();
        mDstWidth = context.getResources()
                .getDimensionPixelSize(R.dimen.destination_320);
        mDstHeight = context.getResources()
                .getDimensionPixelSize(R.dimen.destination_128);

        voicePlayer = BroadcastVoicePlayer.getInstance();
        // Registers this adapter so that playback completion and errors arrive in onPlayCompletion
        // and onPlayError.
        voicePlayer.setVoiceCallback(this);
        am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        broadcastDAO = BroadcastDAO.getInstance();
        this.mContext = context;
    }

    /**
     * Maps content type 0 to view type 1 (text), 1 to 2 (image), 2 to 3 (voice) and 7 to 4 (text
     * layout that also uploads an attachment). Any other content type gives 0, which getView
     * leaves unbound.
     */
    @Override
    public int getItemViewType(int position) {
        BroadcastContentModel model = this.getItem(position);
        return model.getContentType() == 0 ? 1
                : model.getContentType() == 1 ? 2
                : model.getContentType() == 2 ? 3
                : model.getContentType() == 7 ? 4 : 0;
    }

    /**
     * Must cover view types 0 to 4 from getItemViewType. The list recycles a convertView only into
     * rows of the same type, so the holder cast in getView matches the layout.
     */
    @Override
    public int getViewTypeCount() {
        return 5;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // This is the adapter view type (0 to 4), not the model's raw content type.
        final int contentType = getItemViewType(position);
        if (contentType != 0) {
            BroadcastChatItemHolder chatItemHolder = null;
            if (convertView == null) {
                if (contentType == 1 || contentType == 4) {
                    convertView = mInflater.inflate(R.layout.broadcast_text_item,
                            null);
                    chatItemHolder = new BroadcastChatItemTextHolder(convertView);
                    convertView.setTag(chatItemHolder);
                } else if (contentType == 2) {
                    convertView = mInflater.inflate(R.layout.broadcast_image_item,
                            null);
                    chatItemHolder = new BroadcastChatItemImageHolder(convertView);
                    convertView.setTag(chatItemHolder);
                } else if (contentType == 3) {
                    convertView = mInflater.inflate(R.layout.broadcast_voice_item,
                            null);
                    chatItemHolder = new BroadcastChatItemVoiceHolder(convertView);
                    convertView.setTag(chatItemHolder);
                }
            } else {
                chatItemHolder = (BroadcastChatItemHolder) convertView.getTag();
            }

            final BroadcastContentModel model = this.getItem(position);
            showTime(model.getChattime(), chatItemHolder.getChatdateText());

            // For example, 5 receivers and 2 replies give "5位接收者,2位已回复".
            chatItemHolder.getReciverText().setText(String.format("%d位接收者,%d位已回复", model.getReciverCount(), model.getReplyCount()));
            // 发送动画和发送图标显示
            chatItemHolder.getPbSending().setVisibility(View.GONE);
            // Both indicators are hidden first because a recycled row may still show the state of
            // the message it held before.
            chatItemHolder.getIvMsgSendFail().setVisibility(View.GONE);
            // Flags 1 and 4 mean sending or uploading and show the progress bar. Flag 2 means
            // failed and shows a tappable icon that opens the resend dialog. Any other flag shows
            // neither.
            if (model.getSendFlag() == 1
                    || model.getSendFlag() == 4) {
                chatItemHolder.getPbSending().setVisibility(View.VISIBLE);
            } else if (model.getSendFlag() == 2) {
                chatItemHolder.getIvMsgSendFail().setVisibility(View.VISIBLE);
                // The model travels in the view's tag, so the click reads whichever message the
                // row holds at the time of the tap.
                chatItemHolder.getIvMsgSendFail().setTag(model);
                chatItemHolder.getIvMsgSendFail().setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                BroadcastContentModel item = (BroadcastContentModel) v
                                        .getTag();
                                showResendDialog(item);
                            }
                        });
            }

            if (contentType == 1) {
                BroadcastChatItemTextHolder textHolder = (BroadcastChatItemTextHolder) chatItemHolder;
                showTextMessage(model.getContent(), textHolder.getContentText());
            } else if (contentType == 2) {
                showImageView(((BroadcastChatItemImageHolder) chatItemHolder).getContentView(), model.getAttachment());
                // Flag 1 with an empty attachment URL means the file has not been uploaded. The
                // flag becomes 4 before the upload starts, so a later redraw of this row does not
                // upload again. If a URL already exists, the message is sent directly.
                if (model.getSendFlag() == 1) {
                    if (TextUtils.isEmpty(model.getAttachmentUrl())) {
                        model.setSendFlag(4);
                        Uploader task = new Uploader(model, 0);
                        task.upload();
                    } else {
                        this.messageSend.fileMessageSend(model);
                    }
                }
            } else if (contentType == 3) {
                BroadcastChatItemVoiceHolder voiceHolder = (BroadcastChatItemVoiceHolder) chatItemHolder;
                // Shows the length followed by a quote mark. The right padding grows with the
                // length, so a length of 12 gives "12\"" and 12*5-10 = 50 px of padding.
                voiceHolder.getVoiceSizeText().setText(model.getAttachmentSize() + "\"");
                voiceHolder.getVoiceSizeText().setPadding(voiceHolder.getVoiceSizeText().getPaddingLeft(),
                        voiceHolder.getVoiceSizeText().getPaddingTop(), model.getAttachmentSize() * 5 - 10,
                        voiceHolder.getVoiceSizeText().getPaddingBottom());
                // A new listener is attached on each bind so that it holds this row's current
                // model.
                VoiceClick voiceClick = new VoiceClick(model);
                voiceHolder.getVoiceLayout().setOnClickListener(voiceClick);
                if (model.getSendFlag() == 1) {
                    if (TextUtils.isEmpty(model.getAttachmentUrl())) {
                        model.setSendFlag(4);
                        Uploader task = new Uploader(model, 2);
                        task.upload();
                    } else {
                        this.messageSend.fileMessageSend(model);
                    }
                }
            } else if (contentType == 4) {
                BroadcastChatItemTextHolder textHolder = (BroadcastChatItemTextHolder) chatItemHolder;
                showTextMessage(model.getContent(), textHolder.getContentText());
                // Type 7 rows display their content as text, but their attachment follows the same
                // upload-or-send path as a voice row and also uses upload type code 2.
                if (model.getSendFlag() == 1) {
                    if (TextUtils.isEmpty(model.getAttachmentUrl())) {
                        model.setSendFlag(4);
                        Uploader task = new Uploader(model, 2);
                        task.upload();
                    } else {
                        this.messageSend.fileMessageSend(model);
                    }
                }
            }

            chatItemHolder.getReciverLayout().setTag(model);
            // Tapping the receiver area opens BroadcastReplyActivity for this message, passing its
            // chatid and broadcastid. The model is read from the tag set just above.
            chatItemHolder.getReciverLayout().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), BroadcastReplyActivity.class);
                    BroadcastContentModel model = (BroadcastContentModel) v.getTag();
                    intent.putExtra("chatid", model.getChatid());
                    intent.putExtra("broadcastid", model.getBroadcast_id());
                    getContext().startActivity(intent);
                }
            });
            // The badge is hidden first for recycled rows and is shown only when the database
            // reports more than zero new replies. This query runs on every bind of the row.
            chatItemHolder.getNewReplyCount().setVisibility(View.GONE);
            int newMessageCount = this.broadcastDAO.getNewBroadcastReply(Long.valueOf(model.getBroadcast_id()));
            if (newMessageCount > 0) {
                chatItemHolder.getNewReplyCount().setVisibility(View.VISIBLE);
                chatItemHolder.getNewReplyCount().setText(String.valueOf(newMessageCount));
            }
        }
        return convertView;
    }

    // 内容为字符型
    private void showTextMessage(String content, TextView view) {
        content = content.replace("&", "&amp;");
        content = content.replace("<", "&lt;");
        content = content.replace(">", "&gt;");
        // Carriage return and newline are each replaced separately, so "a\r\nb" becomes
        // "a<br/><br/>b".
        content = content.replace("\r", "<br/>");
        content = content.replace("\n", "<br/>");
        // Ampersands and angle brackets are escaped before the line breaks are inserted and before
        // spaces become &nbsp;, so the entities added next are not turned into &amp;nbsp;. Each
        // space becomes two, so "a b" becomes "a&nbsp;&nbsp;b".
        content = content.replace(" ", "&nbsp;&nbsp;");
        // Any img tags in the final HTML are resolved by imageGetter when Html.fromHtml builds the
        // styled text.
        content = EmoticonRegexp.findEmoticon(content);
        view.setText(Html.fromHtml(content, imageGetter, null));
    }

    // 显示图片对象
    private void showImageView(ImageView imageView, String attachment) {
        Bitmap bitmap = null;
        // A cached entry whose bitmap has been reclaimed returns null and falls through to the
        // disk read.
        if (imageCache.containsKey(attachment)) {
            SoftReference<Bitmap> softReference = imageCache.get(attachment);
            bitmap = softReference.get();
        }
        if (bitmap == null) {
            File imageFile = new File(attachment);
            bitmap = FileHelper.readImageFile(imageFile, mDstWidth, mDstHeight);

            // Only successful reads are cached. A missing or unreadable file is retried on every
            // bind and shows the default image icon meanwhile.
            if (bitmap != null) {
                imageCache.put(attachment, new SoftReference<Bitmap>(bitmap));
            }
        }

        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageResource(R.drawable.default_image_icon);
        }
    }

    // 显示时间
    private void showTime(int time, TextView text) {
        // time is in seconds. Multiplying by 1000L makes the product a long, because a value such
        // as 1,500,000,000 times 1000 would overflow int arithmetic.
        String date = sdf.format(new Date(time * 1000L));
        date = formatTime(date);
        // 设置显示时间
        text.setText(date);
    }

    /**
     * Resolves img sources through ConstantModel.name_face_mapping and returns null for names not
     * in the map.
     */
    private Html.ImageGetter imageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            Drawable d = null;
            if (ConstantModel.name_face_mapping.containsKey(source)) {
                int sourceid = ConstantModel.name_face_mapping.get(source);
                d = getContext().getResources().getDrawable(sourceid);
                // The left and top of 5 shift the face image and shrink its box by 5 pixels each
                // way. For example, a 40x40 drawable is drawn within a 35x35 area.
                d.setBounds(5, 5, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            }
            return d;
        }
    };

    @Override
    public void onPlayCompletion(BroadcastContentModel contentModel) {
        // Returns the audio mode set in VoiceClick (in-call or ringtone) to normal before the row
        // icon is reset.
        am.setMode(AudioManager.MODE_NORMAL);
        stopVoicePlay();
    }

    @Override
    public void onPlayError(BroadcastContentModel contentModel) {
        am.setMode(AudioManager.MODE_NORMAL);
        stopVoicePlay();
    }

    /**
     * Stops the animation and restores the static icon on the playing model's row. The child index
     * is the adapter position minus the first visible position, so position 12 with 9 first
     * visible gives child 3. If the row is off screen, getChildAt returns null and only the
     * animation is stopped.
     */
    private void stopVoicePlay() {
        if (contentModel != null) {
            if (animationDrawable != null && animationDrawable.isRunning()) {
                animationDrawable.stop();
            }

            int firstvisiblePosition = listView.getFirstVisiblePosition();
            int p = getPosition(contentModel);

            View view = listView.getChildAt(p - firstvisiblePosition);
            if (view != null) {
                ImageView voiceAnimationView = (ImageView) view
                        .findViewById(R.id.ivVoiceIco);
                voiceAnimationView
                        .setImageResource(R.drawable.chat_voice_left_playing);
            }
        }
    }

    /**
     * Needs contentModel to be set first. It swaps the icon to chat_voice_left_anim and casts that
     * drawable to AnimationDrawable, and keeps it in animationDrawable so stopVoicePlay can stop
     * it later.
     */
    private void startVoicePlay() {
        if (contentModel != null) {
            int firstvisiblePosition = listView.getFirstVisiblePosition();
            int p = getPosition(contentModel);

            View view = listView.getChildAt(p - firstvisiblePosition);
            if (view != null) {
                ImageView voiceAnimationView = (ImageView) view
                        .findViewById(R.id.ivVoiceIco);
                voiceAnimationView
                        .setImageResource(R.drawable.chat_voice_left_anim);
                animationDrawable = (AnimationDrawable) voiceAnimationView
                        .getDrawable();
                animationDrawable.start();
            }
        }
    }

    /**
     * A tap toggles playback. Tapping the message that is playing stops it, and tapping another
     * message stops any current playback and then plays this one.
     */
    private class VoiceClick implements View.OnClickListener {
        private BroadcastContentModel model;

        public VoiceClick(BroadcastContentModel contentModel) {
            this.model = contentModel;
        }

        @Override
        public void onClick(View v) {
            // Checks run in order: storage is mounted, the file exists and is not empty, and the
            // path is not empty. Each failure shows a toast and plays nothing.
            if (!FileHelper.isSDCardMounted()) {
                Toast.makeText(getContext(), "SD卡未装载", Toast.LENGTH_SHORT)
                        .show();
            } else {
                File file = new File(this.model.getAttachment());
                if (!file.exists() || file.length() == 0) {// 音频文件不存在
                    Toast.makeText(getContext(), "音频文件不存在", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    if (!TextUtils.isEmpty(this.model.getAttachment())) {
                        // 如果当前音频正在播放
                        if (voicePlayer.isPlaySelf(this.model)) {
                            stopVoicePlay();
                            voicePlayer.stop();
                            am.setMode(AudioManager.MODE_NORMAL);
                        } else {
                            // 播放其他音频
                            if (voicePlayer.isPlaying()) {
                                stopVoicePlay();
                                voicePlayer.stop();
                            }
                            // The audioincall flag in the preferences file named by
                            // R.string.packagename chooses MODE_IN_CALL when true and
                            // MODE_RINGTONE otherwise.
                            boolean audioincall = getContext()
                                    .getSharedPreferences(
                                            getContext()
                                                    .getResources()
                                                    .getString(
                                                            R.string.packagename),
                                            0).getBoolean("audioincall", false);
                            if (audioincall) {
                                am.setMode(AudioManager.MODE_IN_CALL);
                            } else {
                                am.setMode(AudioManager.MODE_RINGTONE);
                            }
                            // This is assigned before startVoicePlay because that method finds the
                            // row from contentModel.
                            contentModel = this.model;
                            startVoicePlay();
                            voicePlayer.play(this.model);
                        }
                    }
                }
            }
        }
    }

    /**
     * Uploads one model's attachment. getView passes type code 0 for image rows and 2 for voice
     * and type 7 rows, which replaces the initial value of 1.
     */
    private class Uploader {
        private final BroadcastContentModel model;
        private int fileType = 1;

        public Uploader(BroadcastContentModel model, int fileType) {
            this.model = model;
            this.fileType = fileType;
        }

        public void upload() {
            FileUploader fileupload = new FileUploader(new FileUploader.UploadListener(){
                @Override
                public void onTransferred(int num) {
                }

                @Override
                public void onSuccess(String result) {
                    // The URL is stored in the model and the database before the message is handed
                    // on. The flag stays 4, so a redraw neither uploads nor sends again.
                    model.setAttachmentUrl(result);
                    // 更新到数据库
                    BroadcastDAO.getInstance().updateAttachmentUrl(model.get_id(), result);
                    messageSend.fileMessageSend(model);
                }

                @Override
                public void onError() {
                    // The failed state is written to the model and the database, so any later bind
                    // shows the failure icon through getView. The row that is visible now is
                    // updated through the handler.
                    model.setSendFlag(2);
                    BroadcastDAO.getInstance().updateSendStatus(
                            String.valueOf(model.get_id()),
                            2);
                    Message message = uploaderHandler.obtainMessage();
                    message.obj = Uploader.this.model;
                    message.what = 1;
                    uploaderHandler.sendMessage(message);

                }

                @Override
                public void onCancel() {
                }
            }, fileType, getContext());

            fileupload.upload(null, model.getAttachment());

        }
    }

    /**
     * 将"yyyy-MM-dd HH:mm"格式的时间转换为显示用的文字
     */
    private String formatTime(String s) {
        // Returns an empty string for input without a dash or a space.
        String str = "";
        if (s.indexOf("-") == -1 || s.indexOf(" ") == -1) {
            return str;
        }
        // 当前时间的年月日
        Calendar instance = Calendar.getInstance();
        int tyear = instance.get(Calendar.YEAR);// 当前年份
        int tmonth = instance.get(Calendar.MONTH) + 1;// 当前月份
        int tday = instance.get(Calendar.DAY_OF_MONTH);// 月份中的某一天
        // Today's fields are read first. The same Calendar then moves back one day for the
        // yesterday test, so Calendar arithmetic handles month and year boundaries.
        instance.add(Calendar.DAY_OF_MONTH, -1);

        // 需要装换的时间的年月日
        int year = Integer.valueOf(s.substring(0, s.indexOf("-")));// 年
        // Integer.valueOf drops leading zeros, so "07" becomes 7 and matches Calendar.MONTH + 1.
        int month = Integer.valueOf(s.substring(s.indexOf("-") + 1,
                s.lastIndexOf("-")));// 月
        int day = Integer.valueOf(s.substring(s.lastIndexOf("-") + 1,
                s.indexOf(" ")));// 日
        String time = s.substring(s.indexOf(" ") + 1);// 时间

        if (tyear == year && tmonth == month && tday == day) {// 当前日期=传进来的日期
            str = "今天  " + time;// 返回当前日期前面加上今天
        } else if (instance.get(Calendar.YEAR) == year
                && instance.get(Calendar.MONTH) + 1 == month
                && instance.get(Calendar.DAY_OF_MONTH) == day) {// 判断是不是昨天
            str = ECloudApp.i().getResources().getString(R.string.yesterday) + time;// 是的话则返回昨天 18:00
        } else if (tyear == year) {// 如果不是今天或者昨天 判断是不是同年 是的话就返回月日
            str = s.substring(s.indexOf("-") + 1);// 7-10 10:55
        } else {
            str = s;
        }
        return str;
    }

    /**
     * Shows a centered, cancelable confirmation dialog. OK asks the host to retry the send through
     * retrySendMessage, and cancel only closes the dialog.
     */
    private void showResendDialog(final BroadcastContentModel model) {
        View viewDialog = View.inflate(getContext(), R.layout.im_dialog, null);
        final Dialog dialog = new Dialog(getContext(), R.style.my_dialog);
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);

        dialog.addContentView(viewDialog, new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT));

        dialog.show();

        TextView title = (TextView) viewDialog.findViewById(R.id.dialog_title);
        TextView content = (TextView) viewDialog
                .findViewById(R.id.dialog_content);
        title.setText(mContext.getResources().getString(R.string.resend));
        content.setText(mContext.getResources().getString(R.string.resendmsg));

        Button cancel = (Button) viewDialog.findViewById(R.id.cancel_btn);
        Button ok = (Button) viewDialog.findViewById(R.id.ok_btn);

        cancel.setText(mContext.getResources().getString(R.string.cancel));
        ok.setText(mContext.getResources().getString(R.string.ok));

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageSend.retrySendMessage(model);
                dialog.dismiss();
            }
        });
    }

    /**
     * Handles upload failures posted by Uploader.onError. Only what == 1 is acted on. The row is
     * found in the same way as in stopVoicePlay, and if it is not visible nothing changes here
     * because the stored flag 2 takes effect on the next bind.
     */
    static class UploaderHandler extends Handler {
        private ListView listView;
        private ChatBroadcastAdapter adapter;
        private BroadcastContentModel model;

        UploaderHandler(ListView listView, ChatBroadcastAdapter adapter) {
            this.listView = listView;
            this.adapter = adapter;
        }

        @Override
        public void handleMessage(Message msg) {
            this.model = (BroadcastContentModel) msg.obj;
            int position = adapter.getPosition(model);
            int what = msg.what;
            int firstvisiblePosition = listView.getFirstVisiblePosition();
            View view = listView.getChildAt(position - firstvisiblePosition);
            if (view != null) {
                switch (what) {
                    case 1:// 上传失败
                        final ImageView ivMsgSendFail = (ImageView) view
                                .findViewById(R.id.ivMsgSendFail);
                        // Switches the row from progress to the failure icon and makes the icon
                        // open the resend dialog.
                        ivMsgSendFail.setVisibility(View.VISIBLE);
                        ProgressBar pb = (ProgressBar) view
                                .findViewById(R.id.pb_sending);
                        pb.setVisibility(View.GONE);
                        ivMsgSendFail.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                adapter.showResendDialog(model);
                            }
                        });
                        break;
                }
            }
        }
    }

    /**
     * Implemented by the host screen. retrySendMessage is called from the resend dialog, and
     * fileMessageSend is called once an attachment URL is known, either from the model or from a
     * completed upload.
     */
    public interface IMessageSendCallBack {
        void retrySendMessage(BroadcastContentModel contentModel);

        void fileMessageSend(BroadcastContentModel contentModel);
    }
}
