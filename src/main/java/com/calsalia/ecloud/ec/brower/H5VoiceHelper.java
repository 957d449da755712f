/*
 * Process-wide audio player built on one MediaPlayer. The holder class creates it the first time
 * getInstance is called. isPlaying tracks state, so a new play call stops the current sound first,
 * and the completion and error listeners clear the flag. A File plays after a blocking prepare,
 * and a URL after an asynchronous one.
 */
package com.calsalia.ecloud.ec.brower;

import android.media.MediaPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class H5VoiceHelper {

	private boolean isPlaying;
	private MediaPlayer mMediaPlayer = null;

	private H5VoiceHelper() {
		initMediaPlayer(false);
	}

	private void initMediaPlayer(boolean isLoop) {
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnCompletionListener(audioPlayCompletion);
		mMediaPlayer.setOnErrorListener(audioPlayError);
		mMediaPlayer.setLooping(isLoop);
	}

	private MediaPlayer.OnCompletionListener audioPlayCompletion = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {
			isPlaying = false;
		}
	};

	private MediaPlayer.OnErrorListener audioPlayError = new MediaPlayer.OnErrorListener() {

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			mMediaPlayer.reset();
			isPlaying = false;
			// Returning false makes MediaPlayer call the completion listener as well after an
			// error.
			return false;
		}
	};

	public static synchronized H5VoiceHelper getInstance() {
		// VoicePlayerHolder is loaded on the first call, and the JVM's class initialisation builds
		// INSTANCE exactly once.
		return VoicePlayerHolder.INSTANCE;
	}

	public void setMediaLoop(boolean isLoop) {
		mMediaPlayer.setLooping(isLoop);
	}

	public void play(File audioFile) {
		if (isPlaying) {
			stop();
		}

		FileInputStream fis = null;
		try {
			isPlaying = true;
			mMediaPlayer.reset();
			fis = new FileInputStream(audioFile);// 将录音加载到MediaPlayer中
			mMediaPlayer.setDataSource(fis.getFD());
			mMediaPlayer.prepare();
			mMediaPlayer.start();
			// MediaPlayer allows the descriptor to be closed once setDataSource has returned.
			fis.close();// 释放资源

		} catch (Exception e) {
			mMediaPlayer.reset();
			isPlaying = false;
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	public void play(String audioUrl) {
		if (isPlaying) {
			stop();
		}
		try {
			isPlaying = true;
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(audioUrl);
			mMediaPlayer.prepareAsync();// 异步准备
			mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					// Playback starts only when preparation ends, but isPlaying is already true
					// while the URL is loading.
					mp.start();
				}
			});
		} catch (Exception e) {
			mMediaPlayer.reset();
			isPlaying = false;
		}
	}

	public void pauseOrPlay() {
		if (isPlaying) {
			mMediaPlayer.pause();
			isPlaying = false;
		} else {
			mMediaPlayer.start();
			isPlaying = true;
		}
	}

	public void stop() {
		if (isPlaying) {
			try {
				isPlaying = false;
				mMediaPlayer.stop();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}

	public boolean isPlaying() {
		return isPlaying;
	}

	private static class VoicePlayerHolder {
		private static final H5VoiceHelper INSTANCE = new H5VoiceHelper();
	}
}
