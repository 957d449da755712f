package com.calsalia.ecloud.component;

import android.content.Context;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The swipe-back frame of every screen: dragging the page to the right opens the pane beneath,
 * and BaseSlidingActivity closes the page then. setSlidable(false) turns the swipe off.
 */
public class SuperSlidingPaneLayout extends SlidingPaneLayout {

	private boolean mSlidable = true;

	public SuperSlidingPaneLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSlidable(boolean slidable) {
		this.mSlidable = slidable;
	}

	public boolean isSlidable() {
		return mSlidable;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return mSlidable && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return mSlidable && super.onTouchEvent(ev);
	}
}
