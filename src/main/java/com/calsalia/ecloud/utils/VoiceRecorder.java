/*
 * Records microphone audio as AMR narrowband into a fixed file path. measureStart configures and
 * starts a new MediaRecorder, and measureStop stops and releases it. A failure while starting is
 * logged and the recorder released, so a later measureStop just returns.
 */
package com.calsalia.ecloud.utils;

import android.media.MediaRecorder;
import android.util.Log;

import com.calsalia.ecloud.ECloudApp;

/**
 * 用MediaRecorder从麦克风录AMR语音到给定文件
 */
public class VoiceRecorder {

	private final String path;
	private MediaRecorder recorder;

	public VoiceRecorder(String path) {
		this.path = path;
	}

	public void measureStart() {
		try {
			recorder = new MediaRecorder();
			// MediaRecorder needs this order: source, format, encoder, file, prepare, then start.
			// Calling these out of order throws IllegalStateException.
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(path);
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			Log.e(ECloudApp.LOG_TAG, "VoiceRecorder start: " + e.getMessage());
			release();
		}
	}

	public void measureStop() {
		if (recorder == null) {
			return;
		}
		try {
			// stop throws when no valid audio was captured, such as when stopping right after
			// start; the recorder is still released below.
			recorder.stop();
		} catch (Exception e) {
			Log.e(ECloudApp.LOG_TAG, "VoiceRecorder stop: " + e.getMessage());
		}
		release();
	}

	private void release() {
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
	}
}
