/*
 * Gives the adapter typed access to the widgets of one voice message row, among them the duration
 * text, speaker icon, loading bar, unplayed marker and download-failure icon. Each getter searches
 * the inherited view by id once, caches the result in its field and returns that field on later
 * calls, so a recycled row pays for each lookup only on its first bind. The two container getters
 * read the same ChatItem_rl and ChatItem_ly ids as the video holder.
 */
package com.calsalia.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calsalia.ecloud.R;

/**
 * 语音消息ViewHolder
 */
public class ChatItemVoiceHolder extends ChatItemHolder {
    //checkbox
    private CheckBox checkBoxVoice;

    //语音时长
    private TextView tvVoiceSize;
    // 语音图标
    private ImageView ivVoiceIco;

    // 加载进度条
    private ProgressBar ivloadingBar;
    // 未播放提示标识
    private ImageView ivNewFlag;
    //下载失败
    private ImageView ivDownloadStatus;

    //消息声音图标主体框
    private FrameLayout voiceLayout;
    private RelativeLayout chatitem_rl;
    private LinearLayout  chatitem_ly;
    /**
     * Only hands the row view to the base class; every widget lookup waits for its getter.
     */
    public ChatItemVoiceHolder(View baseView) {
        super(baseView);
    }

    public CheckBox getCheckBoxVoice() {
        if (checkBoxVoice == null) {
            checkBoxVoice = (CheckBox) view.findViewById(R.id.checkbox_voice);
        }
        return checkBoxVoice;
    }

    public TextView getTvVoiceSize() {
        if (tvVoiceSize == null) {
            tvVoiceSize = (TextView) view.findViewById(R.id.tvVoiceSize);
        }
        return tvVoiceSize;
    }

    public ImageView getIvVoiceIco() {
        if (ivVoiceIco == null) {
            ivVoiceIco = (ImageView) view.findViewById(R.id.ivVoiceIco);
        }
        return ivVoiceIco;
    }

    public ProgressBar getIvloadingBar() {
        if (ivloadingBar == null) {
            ivloadingBar = (ProgressBar) view.findViewById(R.id.ivloadingBar);
        }
        return ivloadingBar;
    }

    /**
     * When the layout lacks ivNewFlag, findViewById returns null and the field stays null, so
     * every call repeats the search and returns null.
     */
    public ImageView getIvNewFlag() {
        if (ivNewFlag == null) {
            ivNewFlag = (ImageView) view.findViewById(R.id.ivNewFlag);
        }
        return ivNewFlag;
    }

    public ImageView getIvDownloadStatus() {
        if (ivDownloadStatus == null) {
            ivDownloadStatus = (ImageView) view.findViewById(R.id.ivDownloadStatus);
        }
        return ivDownloadStatus;
    }

    /**
     * Casts to FrameLayout; if voiceLayout names another widget type, the first call throws
     * ClassCastException.
     */
    public FrameLayout getVoiceLayout() {
        if (voiceLayout == null) {
            voiceLayout = (FrameLayout) view.findViewById(R.id.voiceLayout);
        }
        return voiceLayout;
    }

    public RelativeLayout getChatitemrl() {
        if (chatitem_rl == null) {
            chatitem_rl = (RelativeLayout)view.findViewById(R.id.ChatItem_rl);
        }
        return chatitem_rl;
    }


    public LinearLayout getChatitemly() {
        if (chatitem_ly == null) {
            chatitem_ly = (LinearLayout) view.findViewById(R.id.ChatItem_ly);
        }
        return chatitem_ly;
    }
}
