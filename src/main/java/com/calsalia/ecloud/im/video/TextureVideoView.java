/*
 * mPlayRequested holds the wish to play, and a MediaPlayer is created only when a data source and
 * a surface both exist. Preparation is asynchronous, so onPrepared starts playback if play is
 * still requested by then. mPrepared guards every call into the player. Losing the surface
 * releases the player but keeps the request, so a new surface reopens it.
 */
package com.calsalia.ecloud.im.video;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import com.calsalia.ecloud.ECloudApp;

/**
 * Plays a video file through a MediaPlayer onto this TextureView. play() may come before the view
 * has its surface: playback then starts as soon as the surface is there.
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {

	private MediaPlayer mMediaPlayer;
	private Surface mSurface;
	private String mDataSource;
	private boolean mPrepared;
	/**
	 * True from play() until pause(), stop() or the end of a non-looping video.
	 */
	private boolean mPlayRequested;
	private boolean mLooping;
	private MediaPlayerListener mListener;

	public TextureVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSurfaceTextureListener(this);
	}

	public void setListener(MediaPlayerListener listener) {
		this.mListener = listener;
	}

	public void setDataSource(String path) {
		// Changing the source releases the current player and keeps mPlayRequested, so the new
		// source opens on the next play() or when a surface becomes available.
		release();
		this.mDataSource = path;
	}

	public void setLooping(boolean looping) {
		this.mLooping = looping;
		if (mMediaPlayer != null) {
			// Applied now if a player exists; otherwise openPlayer applies it when the player is
			// created.
			mMediaPlayer.setLooping(looping);
		}
	}

	public void play() {
		if (mDataSource == null) {
			return;
		}
		mPlayRequested = true;
		// Without a surface only the flag is set and onSurfaceTextureAvailable opens the player. A
		// player that is still preparing is started by onPrepared instead of here.
		if (mMediaPlayer == null) {
			if (mSurface != null) {
				openPlayer();
			}
		} else if (mPrepared && !mMediaPlayer.isPlaying()) {
			mMediaPlayer.start();
		}
	}

	public void pause() {
		mPlayRequested = false;
		// mPrepared is true only while a player exists, because release() clears both together.
		if (mPrepared && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
		}
	}

	public void stop() {
		mPlayRequested = false;
		release();
	}

	public boolean isPlaying() {
		return mPrepared && mMediaPlayer.isPlaying();
	}

	private void openPlayer() {
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mPrepared = true;
				if (mListener != null) {
					mListener.onVideoPrepared();
				}
				if (mPlayRequested) {
					mp.start();
				}
			}
		});
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (!mLooping) {
					mPlayRequested = false;
					if (mListener != null) {
						mListener.onVideoEnd();
					}
				}
			}
		});
		try {
			mMediaPlayer.setSurface(mSurface);
			mMediaPlayer.setLooping(mLooping);
			mMediaPlayer.setDataSource(mDataSource);
			mMediaPlayer.prepareAsync();
		} catch (Exception e) {
			Log.e(ECloudApp.LOG_TAG, "TextureVideoView cannot play " + mDataSource, e);
			// A failed open releases the player but keeps mPlayRequested, so a later play() with a
			// surface tries again.
			release();
		}
	}

	private void release() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		mPrepared = false;
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
		mSurface = new Surface(surfaceTexture);
		// This is the deferred start for a play() that came before the surface existed.
		if (mPlayRequested && mMediaPlayer == null) {
			openPlayer();
		}
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
		release();
		if (mSurface != null) {
			mSurface.release();
			mSurface = null;
		}
		// Returning true lets the TextureView release the SurfaceTexture, because the player and
		// the Surface built on it have already been released.
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
	}

	public interface MediaPlayerListener {
		void onVideoPrepared();

		void onVideoEnd();
	}
}
