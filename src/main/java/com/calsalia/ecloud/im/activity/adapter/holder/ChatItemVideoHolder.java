/*
 * Gives the adapter typed access to the child widgets of one video message row, from the selection
 * checkbox and loading indicators to the TextureVideoView that plays the clip. Each getter looks
 * up its widget by resource id in the inherited view on first use and stores it in the matching
 * field. Later calls return that stored reference, so repeated binds of a recycled row skip the
 * tree search. Nothing here changes widget state; callers fetch a widget and set it themselves.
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
import com.calsalia.ecloud.im.video.TextureVideoView;

/**
 * 视频消息ViewHolder
 */
public class ChatItemVideoHolder extends ChatItemHolder {

    //checkbox
    private CheckBox checkBoxVideo;
    //图标
    private ImageView ivImageIcoNomal;
    //加载进度条
    private ProgressBar ivloadingBar;
    //视频截图
    private ImageView ivImageTrans;
    //下载失败
    private ImageView ivDownloadStatus;
    //进度
    private TextView tvImageProgress;
    //消息图片主体框
    private FrameLayout chatContentCell;

    /**
     * Outer row containers returned by getChatitemrl and getChatitemly. The voice holder looks up
     * the same two ids, so both row layouts need them for these getters to return non-null.
     */
    private RelativeLayout chatitem_rl;
    private LinearLayout  chatitem_ly;
    //视频显示
    private TextureVideoView  mPlayerView;
    //视频播放
    private ImageView videoPlayerIcon;

    /**
     * Passes the inflated row straight to the base class and looks up no child here, so each
     * widget is found only when its getter first runs.
     */
    public ChatItemVideoHolder(View baseView) {
        super(baseView);
    }

    /**
     * If the row has no checkbox_video, findViewById returns null and the field stays null, so
     * every later call repeats the search and returns null again.
     */
    public CheckBox getCheckBoxVideo() {
        if (checkBoxVideo == null) {
            checkBoxVideo = (CheckBox) view.findViewById(R.id.checkbox_video);
        }
        return checkBoxVideo;
    }


    public ImageView getIvImageIcoNomal() {
        if (ivImageIcoNomal == null) {
            ivImageIcoNomal = (ImageView) view.findViewById(R.id.ivImageIco_nomal);
        }
        return ivImageIcoNomal;
    }

    public ProgressBar getIvloadingBar() {
        if (ivloadingBar == null) {
            ivloadingBar = (ProgressBar) view.findViewById(R.id.ivloadingBar);
        }
        return ivloadingBar;
    }

    public ImageView getIvImageTrans() {
        if (ivImageTrans == null) {
            ivImageTrans = (ImageView) view.findViewById(R.id.ivImageTrans);
        }
        return ivImageTrans;
    }

    public ImageView getIvDownloadStatus() {
        if (ivDownloadStatus == null) {
            ivDownloadStatus = (ImageView) view.findViewById(R.id.ivDownloadStatus);
        }
        return ivDownloadStatus;
    }

    public TextView getTvImageProgress() {
        if (tvImageProgress == null) {
            tvImageProgress = (TextView) view.findViewById(R.id.tvImageProgress);
        }
        return tvImageProgress;
    }

    public FrameLayout getChatContentCell() {
        if (chatContentCell == null) {
            chatContentCell = (FrameLayout) view.findViewById(R.id.chatContentCell);
        }
        return chatContentCell;
    }

    /**
     * Casts to the custom TextureVideoView. If movieVideoView names a widget of another type in
     * the layout, the first call throws ClassCastException.
     */
    public  TextureVideoView getChatPlayerView() {
        if (mPlayerView == null) {
            mPlayerView = (TextureVideoView) view.findViewById(R.id.movieVideoView);
        }
        return mPlayerView;
    }
    public ImageView getVideoPlayerIcon() {
        if (videoPlayerIcon == null) {
            videoPlayerIcon = (ImageView) view.findViewById(R.id.ivVideoPlayerIcon);
        }
        return videoPlayerIcon;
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
