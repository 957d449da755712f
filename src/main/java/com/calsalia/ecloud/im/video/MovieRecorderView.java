/*
 * The camera is opened when the surface is created and previews until the surface is destroyed.
 * record() reuses that camera: it unlocks the camera, hands it to a new MediaRecorder and starts a
 * one-second tick. stop() releases the recorder and locks the camera again, but keeps the camera,
 * so preview goes on and another record() can follow. surfaceDestroyed both stops recording and
 * releases the camera.
 */
package com.calsalia.ecloud.im.video;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.calsalia.ecloud.ECloudApp;

import java.io.File;

/**
 * Shows the camera and records a short video from it with sound into an .mp4 file. A recording
 * ends with stop(), or by itself after RECORD_MAX_TIME seconds, when the listener is told.
 */
public class MovieRecorderView extends SurfaceView implements SurfaceHolder.Callback {

	private static final int RECORD_MAX_TIME = 10;

	private Camera mCamera;
	private MediaRecorder mMediaRecorder;
	private String mVecordFile;
	private int mTimeCount;
	private OnRecordFinishListener mOnRecordFinishListener;
	/**
	 * Created on the thread that builds the view, normally the UI thread, so the ticks and the
	 * automatic stop run there.
	 */
	private final Handler mHandler = new Handler();

	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			// One tick per second: after the tenth tick the count reaches 10, recording stops and
			// the listener is told. An explicit stop() removes the tick and does not notify the
			// listener.
			mTimeCount++;
			if (mTimeCount >= RECORD_MAX_TIME) {
				stop();
				if (mOnRecordFinishListener != null) {
					mOnRecordFinishListener.onRecordFinish();
				}
			} else {
				mHandler.postDelayed(this, 1000);
			}
		}
	};

	public MovieRecorderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	/** Starts a new recording into a new file in dirPath. */
	public void record(OnRecordFinishListener listener, String dirPath) {
		// A recording still running is ended first, so two recorders never hold the camera at
		// once.
		stop();
		mOnRecordFinishListener = listener;
		File dir = new File(dirPath);
		dir.mkdirs();
		// The millisecond timestamp makes each call write a new file unless two calls land in the
		// same millisecond.
		mVecordFile = new File(dir, "VID_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
		mTimeCount = 0;
		try {
			// Reuses the camera that surfaceCreated opened, if there is one; otherwise it opens
			// the camera and starts the preview now.
			openCamera();
			mMediaRecorder = new MediaRecorder();
			if (mCamera != null) {
				mCamera.unlock();
				mMediaRecorder.setCamera(mCamera);
			}
			// MediaRecorder needs its setters in this order: sources, then output format, then
			// size, bit rate and encoders, then output file, and all of them before prepare and
			// start.
			mMediaRecorder.setPreviewDisplay(getHolder().getSurface());
			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mMediaRecorder.setVideoSize(640, 480);
			mMediaRecorder.setVideoEncodingBitRate(1024 * 1024);
			// 90 degrees in portrait, the same rotation openCamera gives the preview, so the saved
			// file plays upright.
			mMediaRecorder.setOrientationHint(isPortrait() ? 90 : 0);
			mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mMediaRecorder.setOutputFile(mVecordFile);
			mMediaRecorder.prepare();
			mMediaRecorder.start();
			mHandler.postDelayed(mTick, 1000);
		} catch (Exception e) {
			Log.e(ECloudApp.LOG_TAG, "MovieRecorderView cannot record", e);
			// stop() releases the half-built recorder and locks the camera again. mVecordFile
			// already names the new path, even though that file may never have been written.
			stop();
		}
	}

	/** Ends the recording, if one runs; the file stays. */
	public void stop() {
		mHandler.removeCallbacks(mTick);
		if (mMediaRecorder != null) {
			try {
				mMediaRecorder.stop();
			} catch (RuntimeException e) {
				// stop() throws when nothing was recorded yet.
				Log.e(ECloudApp.LOG_TAG, "MovieRecorderView stop", e);
			}
			mMediaRecorder.release();
			mMediaRecorder = null;
			if (mCamera != null) {
				// Locking takes the camera back from the released recorder, so this view controls
				// it again for preview.
				mCamera.lock();
			}
		}
	}

	/** The path of the last recording's file, null before the first. */
	public String getVecordFile() {
		// After a failed record() this still returns the path that was attempted.
		return mVecordFile;
	}

	/** Whole seconds recorded so far. */
	public int getTimeCount() {
		return mTimeCount;
	}

	private boolean isPortrait() {
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	private void openCamera() throws Exception {
		if (mCamera != null) {
			return;
		}
		mCamera = Camera.open();
		mCamera.setDisplayOrientation(isPortrait() ? 90 : 0);
		mCamera.setPreviewDisplay(getHolder());
		mCamera.startPreview();
	}

	private void releaseCamera() {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			openCamera();
		} catch (Exception e) {
			Log.e(ECloudApp.LOG_TAG, "MovieRecorderView cannot open the camera", e);
			releaseCamera();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The recorder is stopped before the camera is released because it is still using the
		// camera.
		stop();
		releaseCamera();
	}

	public interface OnRecordFinishListener {
		void onRecordFinish();
	}
}
