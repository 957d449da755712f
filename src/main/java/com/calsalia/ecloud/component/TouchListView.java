package com.calsalia.ecloud.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A ListView that tells its listener when a finger comes down on it, so a screen can close its
 * search mask and keyboard.
 */
public class TouchListView extends ListView {

	private TouchEventListener touchEventListener;

	public TouchListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTouchEventListener(TouchEventListener listener) {
		this.touchEventListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN && touchEventListener != null) {
			touchEventListener.onListViewTouch();
		}
		return super.dispatchTouchEvent(ev);
	}

	public interface TouchEventListener {
		void onListViewTouch();
	}
}
