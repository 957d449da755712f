/*
 * Keeps one shared OrientationEventListener that, between start and stop, turns the device's tilt
 * into a requested screen orientation on the given activity. init builds the listener once on the
 * application context. start stores the activity and enables sensing; stop disables it and clears
 * the activity, so any callback arriving afterwards returns early.
 */
package com.calsalia.ecloud.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

/**
 * 全屏播放时随手机方向在横屏、竖屏间切换
 */
public class ScreenSwitchUtils {

	private static ScreenSwitchUtils instance;
	private final OrientationEventListener orientationListener;
	private Activity activity;

	private ScreenSwitchUtils(Context context) {
		orientationListener = new OrientationEventListener(context.getApplicationContext()) {
			@Override
			public void onOrientationChanged(int orientation) {
				if (activity == null || orientation == ORIENTATION_UNKNOWN) {
					return;
				}
				int requested;
				// For example, 90 degrees falls in (45, 135] and gives reverse landscape, 270
				// falls in (225, 315] and gives landscape, and values such as 10 or 180 give
				// portrait.
				if (orientation > 45 && orientation <= 135) {
					requested = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
				} else if (orientation > 225 && orientation <= 315) {
					requested = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				} else {
					requested = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				}
				// Setting the orientation only when it changes avoids re-requesting the same value
				// on every sensor event.
				if (activity.getRequestedOrientation() != requested) {
					activity.setRequestedOrientation(requested);
				}
			}
		};
	}

	public static synchronized ScreenSwitchUtils init(Context context) {
		if (instance == null) {
			instance = new ScreenSwitchUtils(context);
		}
		return instance;
	}

	public void start(Activity activity) {
		this.activity = activity;
		orientationListener.enable();
	}

	public void stop() {
		orientationListener.disable();
		activity = null;
	}
}
