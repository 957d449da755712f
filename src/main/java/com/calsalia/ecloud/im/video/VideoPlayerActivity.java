/*
 * Plays one local video, taken from the "videosrcpath" extra, in a TextureVideoView sized to the
 * video's aspect ratio. onCreate reads a frame to get its width over height, closes the screen if
 * no frame can be read, and fits the view to the screen width. onConfigurationChanged refits the
 * view to the width in portrait or to the height in landscape. onStart starts looping playback
 * when the view is not already playing, onPause pauses it, and the landscape layout's back image
 * finishes the screen.
 */
package com.calsalia.ecloud.im.video;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.calsalia.ecloud.R;

import java.io.File;

/**
 * 小视频播放界面
 * 
 */
public class VideoPlayerActivity extends Activity implements OnClickListener {
	private TextureVideoView mPlayerView;
	MediaController mediaController;
	private float heightPixels;
	private float widthPixels;
	/**
	 * Frame width divided by frame height, set once in onCreate and reused for every later refit.
	 */
	private float videoScale;
	ImageView video_back_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// 为横屏方向

			setContentView(R.layout.movie_player_view_land);
			video_back_view = (ImageView) findViewById(R.id.video_back_view);
			video_back_view.setOnClickListener(this);
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

			setContentView(R.layout.movie_player_view);
		}

		String filePath = getIntent().getStringExtra("videosrcpath");

		mPlayerView = (TextureVideoView) findViewById(R.id.movieplayerView);
		mPlayerView.setDataSource(filePath);
		Bitmap bitmap = getFirstFrame(filePath);
		if (bitmap == null) {
			Toast.makeText(VideoPlayerActivity.this, "视频文件已损坏,无法播放!",
					Toast.LENGTH_SHORT).show();
			finish();
		} else {
			// Example: a 640x480 frame gives 1.333, so on a 1080 px wide screen the view is 1080
			// wide and 810 tall, centred.
			videoScale = bitmap.getWidth() * 1.0f / bitmap.getHeight();
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics outMetrics = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(outMetrics);
			widthPixels = outMetrics.widthPixels * 1.0f;
			heightPixels = outMetrics.heightPixels * 1.0f;
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (widthPixels / videoScale));
			lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			mPlayerView.setLayoutParams(lp);
		}
	}

	/**
	 * Returns null without creating a retriever when the file is missing. On an extraction
	 * exception it shows its own toast and calls finish, still returning null, so onCreate also
	 * takes its null branch. finish only ends the activity after the current callback returns.
	 */
	private Bitmap getFirstFrame(String path) {
		Bitmap bitmap = null;
		File file = new File(path);
		if (!file.exists()) {
			return null;
		}
		MediaMetadataRetriever media = null;
		try {
			media = new MediaMetadataRetriever();
			media.setDataSource(path);
			bitmap = media.getFrameAtTime();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(VideoPlayerActivity.this, "视频下载失败!",
					Toast.LENGTH_SHORT).show();
			finish();
		} finally {
			if (media != null) {
				try {
					media.release();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}

	/**
	 * Called only when the activity handles the change itself instead of being recreated. Playback
	 * is paused while the layout params change and resumed afterwards.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		mPlayerView.pause();
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		widthPixels = outMetrics.widthPixels * 1.0f;
		heightPixels = outMetrics.heightPixels * 1.0f;
		if (widthPixels < heightPixels) {// 竖直屏幕
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (widthPixels / videoScale));
			lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			mPlayerView.setLayoutParams(lp);
		} else {
			// Landscape fits the height: a 1080 px tall screen and a scale of 1.333 give a 1440 px
			// wide view.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) (heightPixels * videoScale), LayoutParams.MATCH_PARENT);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			mPlayerView.setLayoutParams(lp);
		}
		mPlayerView.play();
	}

	/**
	 * Runs after onCreate and on every return to the foreground, restarting the playback that
	 * onPause paused.
	 */
	@Override
	protected void onStart() {
		if (mPlayerView != null) {
			if (mPlayerView.isPlaying() == false) {
				mPlayerView.play();
				mPlayerView.setLooping(true);
			}

		}
		super.onStart();
	}

	@Override
	protected void onPause() {
		if (null != mPlayerView) {
			if (mPlayerView.isPlaying())
				mPlayerView.pause();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (null != mPlayerView) {
			if (mPlayerView.isPlaying() == false)
				mPlayerView.stop();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onClick(View v) {
		// The back image exists only in the landscape layout, so in portrait the field stays null
		// and clicks are ignored.
		if (video_back_view == null) {
			return;
		}
		if (v == video_back_view) {
			onBackPressed();
		}
	}
}
