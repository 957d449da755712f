/*
 * Records a short video while the user holds a shoot label, then returns the recorded file path as
 * the "videopath" result. Pressing down checks or requests the audio permission and starts the
 * recorder. Dragging upward cancels and deletes the file, and releasing either accepts the clip
 * through handler message 1 or discards one that is too short. The cancel button instead opens
 * VideoInfoListActivity for REPLY and passes its chosen "paths" back under the same "videopath"
 * key. The isFinish flag is true after onResume and false after onSaveInstanceState, and it gates
 * both finishing with a result and the back key.
 */
package com.calsalia.ecloud.im.video;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsalia.ecloud.BaseActivity;
import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.im.video.MovieRecorderView.OnRecordFinishListener;
import com.calsalia.ecloud.ui.PermissionListener;
import com.calsalia.ecloud.utils.PermissionsUtil;
import com.calsalia.ecloud.utils.PermissionsUtil.TipInfo;

import java.io.File;

public class VideoActivity extends BaseActivity {
	public static final String TAG = "VideoActivity";
	private MovieRecorderView mRecorderView;// 自定义的视频录制控件
	private Button mPostive;
	private Button mCancel;
	private TextView mShootTv;
	private Toast toast_press;// 录制小视频时的提示toast，在按下录制视频按钮时显示，松开时消失
	private Handler mHandler;
	private int screenWidth;
	protected static final int REPLY = 0;
	private float downY;
	private String videopath = "";
	private boolean isFinish = true;
	private boolean isplayering = false;
	private String videoFilePath = "";
	private ImageView video_back_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// 为横屏方向

			setContentView(R.layout.chat_video_item_land);
			video_back_view = (ImageView) findViewById(R.id.video_back_view);
			video_back_view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();

				}
			});
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

			setContentView(R.layout.chat_video_item);
		}
		// Passed to the recorder as the target for the new recording. If the extra is absent,
		// getStringExtra returns null and replaces the empty default.
		videoFilePath = getIntent().getStringExtra("videosFilePath");
		mRecorderView = (MovieRecorderView) findViewById(R.id.movieRecorderView);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mHandler = new Handler();

		screenWidth = dm.heightPixels;
		mShootTv = (TextView) findViewById(R.id.shoot_text);
		mShootTv.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// The tip is only shown to the user if the permission has to be requested.
						TipInfo tip = new TipInfo("注意:", "", "拒绝", "打开权限");
						if(PermissionsUtil.hasPermission(VideoActivity.this, Manifest.permission.RECORD_AUDIO)) {
							startRecorderVideo();
						}else {
							// 申请录音权限
							PermissionsUtil.requestPermission(VideoActivity.this, new PermissionListener() {
								@Override
								public void permissionGranted(@NonNull String[] permissions) {
									startRecorderVideo();
								}
								@Override
								public void permissionDenied(@NonNull String[] permissions) {
								}
							}, new String[] {Manifest.permission.RECORD_AUDIO}
									, false, tip);
						}
						break;
					case MotionEvent.ACTION_MOVE:
						// Event coordinates are relative to the label, so a Y below -30 means the
						// finger moved more than 30 px above its top edge. The toast check limits
						// this to an active recording. The hint toast is kept but relabelled, and
						// because the file is deleted here, the later release finds no file and
						// sends nothing.
						if (event.getY() < -30 && toast_press != null) {
							toast_press.setText("松开取消！");
							toast_press.setDuration(0);
							showUntilCancel();
							if (mRecorderView.getVecordFile() != null)
								new File(mRecorderView.getVecordFile()).delete();
							mRecorderView.stop();
						}
						break;

					// Any other action, including ACTION_UP and ACTION_CANCEL, ends the press, and
					// clearing toast_press also ends the showUntilCancel loop. A clip is accepted
					// only if its file still exists and getTimeCount exceeds 1. For example, a
					// count of 2 sends message 1, while a count of 1 deletes the file and shows
					// the too-short toast.
					default:
						if (toast_press != null) {
							toast_press.cancel();
							toast_press = null;

							if (new File(mRecorderView.getVecordFile()).exists()) {
								if (mRecorderView.getTimeCount() > 1)// 如果录制时间大于1s
									handler.sendEmptyMessage(1);
								else {
									if (mRecorderView.getVecordFile() != null)
										new File(mRecorderView.getVecordFile()).delete();
									mRecorderView.stop();
									Toast toast_short = Toast.makeText(ECloudApp.i(), "视频录制时间太短！", Toast.LENGTH_SHORT);
									toast_short.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
									toast_short.show();
								}
							}
						}
						break;
				}
				// Returning false leaves the event to the label's own touch handling.
				return false;
			}
		});
		mCancel = (Button) findViewById(R.id.cancel_button);
		mCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(VideoActivity.this,
						VideoInfoListActivity.class);
				startActivityForResult(intent, REPLY);
			}
		});
	}

	/**
	 * Shows the swipe-up hint and starts recording into videoFilePath. If the recorder finishes on
	 * its own, its callback sends message 1, which takes the same path as a long enough release.
	 */
	private void startRecorderVideo() {
		toast_press = Toast.makeText(ECloudApp.i(), "↑上移取消", Toast.LENGTH_LONG);
		toast_press.setGravity(Gravity.CENTER, 0, 200);
		showUntilCancel();
		mRecorderView.record(new OnRecordFinishListener() {
            @Override
            public void onRecordFinish() {
                handler.sendEmptyMessage(1);
            }
        }, videoFilePath);
	}

	/**
	 * Re-shows the hint every 1000 ms, since a single toast only stays up for a limited time. The
	 * loop ends the first time it runs after toast_press has been set to null by a release or by
	 * onPause.
	 */
	private void showUntilCancel() {
		if (toast_press != null) {
			toast_press.show();
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					showUntilCancel();
				}
			}, 1000);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		isFinish = true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Recording is stopped here too, so a state save both ends the recording and blocks any
		// result until onResume.
		isFinish = false;
		mRecorderView.stop();

	}

	@Override
	public void onPause() {
		super.onPause();
		isplayering = false;
		// Cancelling and nulling the hint stops the showUntilCancel loop, so the hint is not
		// re-shown after the screen is left.
		if (toast_press != null) {
			toast_press.cancel();
			toast_press = null;
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					finishActivity();
					break;
				default:
					break;

			}
		}
	};

	/**
	 * Stops the recorder, then returns its file path under "videopath". When isFinish is false,
	 * the message is simply dropped and not retried.
	 */
	private void finishActivity() {
		if (isFinish) {
			mRecorderView.stop();
			videopath = mRecorderView.getVecordFile();
			Intent intent = new Intent();
			intent.putExtra("videopath", videopath);
			setResult(RESULT_OK, intent);
			finish();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only a successful REPLY result is handled. "paths" is null when nothing was selected in
		// the list screen, and that null is passed on as the video path.
		if (resultCode == RESULT_OK && requestCode == REPLY) {
			mRecorderView.stop();
			String paths = intent.getStringExtra("paths");
			Intent _intent = new Intent();
			_intent.putExtra("videopath", paths);
			setResult(RESULT_OK, _intent);
			finish();
		}
	}

	@Override
	protected String getTAG() {
		return TAG;
	}

	public interface OnShootCompletionListener {
		public void OnShootSuccess(String string, int second);
		public void OnShootFailure();
	}

	@Override
	public void onBackPressed() {
		if (isFinish)
			finish();
	}
}
