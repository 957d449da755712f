/*
 * Shows a video file as a preview before sending and closes on every exit path. onCreate reads the
 * path from the "video" extra and starts playback at once. A touch or the cancel handler stops
 * playback and finishes without setting a result. The send handler stops playback and finishes
 * with RESULT_OK and no data.
 */
package com.calsalia.ecloud.im.video;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.MediaController;
import android.widget.VideoView;

import com.calsalia.ecloud.R;

public class ChatVideoSendDialog extends Activity {

    private VideoView videoPreview;
    private String imagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 不显示程序的标题栏
        this.setContentView(R.layout.im_chat_sendvid_dialog);

        videoPreview = (VideoView) this.findViewById(R.id.videoPreview);
        imagePath = this.getIntent().getStringExtra("video");
        showVideo();
    }

    private void showVideo() {
        MediaController mc = new MediaController(this);
        // The controller is attached but kept invisible, so playback runs with no visible
        // controls.
        mc.setVisibility(View.INVISIBLE);
        mc.setAnchorView(videoPreview);
        videoPreview.setMediaController(mc);
        videoPreview.setVideoPath(imagePath);
        videoPreview.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (videoPreview != null) {
            videoPreview.stopPlayback();
        }
        finish();
        // Returning true consumes the touch, so the first touch of any kind ends the preview
        // without sending.
        return true;
    }

    public void cancel_click(View v) {
        if (videoPreview != null) {
            videoPreview.stopPlayback();
        }
        finish();
    }

    public void send_click(View v) {
        if (videoPreview != null) {
            videoPreview.stopPlayback();
        }
        setResult(RESULT_OK);
        finish();
    }
}
