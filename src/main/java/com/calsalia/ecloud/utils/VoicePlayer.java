/*
 * Plays one voice attachment at a time through a single shared MediaPlayer and reports completion
 * or failure to one registered callback. play stops any current clip, resets the player and loads
 * the file at the model's attachment path. The listeners set in the constructor report with the
 * model most recently passed to play. isPlaySelf uses isPlaying and contentMode to tell whether a
 * given message is the one playing. setVoiceCallback must be called before play, because every
 * report calls the callback directly.
 */
package com.calsalia.ecloud.utils;

import android.media.MediaPlayer;
import android.util.Log;

import com.calsalia.ecloud.model.ChatContentModel;

import java.io.File;
import java.io.FileInputStream;

public class VoicePlayer {
    /**
     * The holder class creates INSTANCE on the first getInstance call, and class initialization
     * guarantees there is exactly one.
     */
    private static class VoicePlayerHolder {
        private static final VoicePlayer INSTANCE = new VoicePlayer();
    }
    public interface VoiceCallback {
        void onPlayCompletion(ChatContentModel contentModel);
        void onPlayError(ChatContentModel contentModel);
    }
   
    private MediaPlayer mMediaPlayer = null;
    private VoiceCallback voiceCallback = null;
    private boolean isPlaying;
    
    private ChatContentModel contentMode;
    
    private VoicePlayer() {
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnCompletionListener(audioPlayCompletion);
        mMediaPlayer.setOnErrorListener(audioPlayError);
    }
    
    // 单例
    public static synchronized VoicePlayer getInstance() {
        return VoicePlayerHolder.INSTANCE;
    }

    public void setVoiceCallback(VoiceCallback callbacl){
        this.voiceCallback = callbacl;
    }
    
    public void play(ChatContentModel contentMode){
        if(isPlaying){
            stop();
        }
        try {
            // The flag and model are recorded before loading, so a failure reports the model that
            // failed.
            isPlaying = true;
            this.contentMode = contentMode;
            // reset returns the player to its idle state, which setDataSource requires after an
            // earlier clip.
            mMediaPlayer.reset();
            File file = new File(contentMode.getAttachment());
            FileInputStream fis = new FileInputStream(file);
            try {
                mMediaPlayer.setDataSource(fis.getFD());
                // prepare is synchronous and blocks the caller until the file is ready. The stream
                // is closed after start, whether start succeeds or fails.
                mMediaPlayer.prepare();
                mMediaPlayer.start();
            } finally {
                fis.close();
            }
        } catch (Exception e) {
            // Any failure, including a missing file, resets the player, clears the flag, logs the
            // error and reports onPlayError.
            mMediaPlayer.reset();
            isPlaying = false;
            Log.e("VoicePlayer", "播放音频文件出错", e);
            DBLog.writeLoseMesage("播放音频文件出错");
            voiceCallback.onPlayError(this.contentMode);
        } 
    }
    
    public void stop(){
        if(isPlaying){
            try {
                isPlaying = false;
                // This leaves the player stopped, and the next play resets it before reuse.
                mMediaPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }
    
    public boolean isPlaySelf(ChatContentModel contentMode){
        // contentMode is null until the first play, but a false isPlaying short-circuits before
        // equals is called.
        return isPlaying && this.contentMode.equals(contentMode);
    }
    
    public boolean isPlaying(){
        return isPlaying;
    }
    
    // 播放完成事件
    private MediaPlayer.OnCompletionListener audioPlayCompletion = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // The callback runs before the flag is cleared, so it still sees isPlaying as true.
            voiceCallback.onPlayCompletion(contentMode);
            isPlaying = false;
        }
    };
    
    // 播放错误事件
    private MediaPlayer.OnErrorListener audioPlayError = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            mMediaPlayer.reset();
            voiceCallback.onPlayError(contentMode);
            isPlaying = false;
            // Returning false marks the error as unhandled, and MediaPlayer then also calls the
            // completion listener.
            return false;
        }
    };
}
