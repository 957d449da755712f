/*
 * Plays broadcast audio attachments through one shared MediaPlayer owned by a lazily created
 * singleton. play loads a file path from the content model and starts playback, stopping anything
 * already playing. The completion and error listeners report back through the single VoiceCallback
 * and clear isPlaying. isPlaySelf lets a list tell whether a given item is the one now playing.
 * setVoiceCallback must be called before play, since every outcome invokes the callback.
 */
package com.calsalia.ecloud.utils;

import android.media.MediaPlayer;
import android.util.Log;

import com.calsalia.ecloud.model.BroadcastContentModel;

import java.io.File;
import java.io.FileInputStream;

/**
 * 音频播放类
 * 
 */
public class BroadcastVoicePlayer {

    private MediaPlayer mMediaPlayer = null;
    public interface VoiceCallback {

        public void onPlayCompletion(BroadcastContentModel contentMode);
        public void onPlayError(BroadcastContentModel contentMode);

    }

    private boolean isPlaying;
    private VoiceCallback voiceCallback = null;
    private BroadcastContentModel contentMode;

    private BroadcastVoicePlayer() {
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnCompletionListener(audioPlayCompletion);
        mMediaPlayer.setOnErrorListener(audioPlayError);
    }

    /**
     * The holder class builds the instance on first access, when the JVM initializes that class.
     */
    public synchronized static BroadcastVoicePlayer getInstance() {
        return VoicePlayerHolder.INSTANCE;
    }
    private static class VoicePlayerHolder {
        private static final BroadcastVoicePlayer INSTANCE = new BroadcastVoicePlayer();
    }

    public void setVoiceCallback(VoiceCallback callbacl) {
        this.voiceCallback = callbacl;
    }

    /**
     * 音频播放完成监听
     */
    private MediaPlayer.OnCompletionListener audioPlayCompletion = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            voiceCallback.onPlayCompletion(contentMode);
            isPlaying = false;
        }
    };

    /**
     * 音频播放错误监听
     */
    private MediaPlayer.OnErrorListener audioPlayError = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // The player is reset so the next play starts again from the idle state.
            mMediaPlayer.reset();
            voiceCallback.onPlayError(contentMode);
            isPlaying = false;
            return false;
        }
    };

    /**
     * 播放音频文件
     */
    public void play(BroadcastContentModel contentMode) {
        // Starting a new item first stops the current one, so only one item plays at a time.
        if (isPlaying) {
            stop();
        }
        try {
            isPlaying = true;
            this.contentMode = contentMode;
            mMediaPlayer.reset();
            // getAttachment is treated as a local file path.
            File file = new File(contentMode.getAttachment());
            FileInputStream fis = new FileInputStream(file);
            try {
                // MediaPlayer allows the descriptor to be closed once setDataSource returns, so
                // fis is closed in finally after a synchronous prepare and start.
                mMediaPlayer.setDataSource(fis.getFD());
                mMediaPlayer.prepare();
                mMediaPlayer.start();
            } finally {
                fis.close();
            }
        } catch (Exception e) {
            // Any failure, such as a missing file or an unsupported format, resets the player and
            // reports onPlayError for the item just set.
            mMediaPlayer.reset();
            isPlaying = false;
            Log.e("VoicePlayer", "播放音频文件出错", e);
            voiceCallback.onPlayError(this.contentMode);
        }
    }

    /**
     * 停止音频播放器
     */
    public void stop() {
        if (isPlaying) {
            try {
                isPlaying = false;
                // MediaPlayer.stop throws IllegalStateException in states where stopping is not
                // allowed; the flag is cleared before the call, so it ends false either way.
                mMediaPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 判断是否正在播放该内容
     * 
     * @param contentMode
     * @return
     */
    public boolean isPlaySelf(BroadcastContentModel contentMode) {
        // True only while playing and when the given item equals the current one by
        // BroadcastContentModel.equals.
        return isPlaying && this.contentMode.equals(contentMode);
    }

    public boolean isPlaying() {
        return isPlaying;
    }

}
