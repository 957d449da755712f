/*
 * A ListView that takes over a touch gesture once the finger has moved sideways farther than the
 * system touch slop. onInterceptTouchEvent keeps its state in mTouchState: ACTION_DOWN records the
 * starting x and resets the state, a later ACTION_MOVE past the slop switches it to scrolling, and
 * ACTION_UP or ACTION_CANCEL resets it again.
 */
package com.calsalia.ecloud.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

public class ScrollerListView extends ListView {

    private float xLast;
    private float yLast;  
    private float xDistance;
    private float yDistance;
    
    //touch事件时如果判断是否是可以滑动的事件
	private final int TOUCH_STATE_REST = 0;
	private final int TOUCH_STATE_SCROLLING = 1;
	private int mTouchState;
	/**
	 * Filled by init from ViewConfiguration in both constructors, so it is set before the first
	 * touch event arrives.
	 */
	private int mTouchSlop;
	private float mLastMotionX;

	public ScrollerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}
	public ScrollerListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
   }

	private void init(AttributeSet attrs) {
		ViewConfiguration vc = ViewConfiguration.get(getContext());
		mTouchSlop = vc.getScaledTouchSlop();
	}
	
	/**
	 * 横向移动超过touchSlop时拦截事件
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		// Once the gesture counts as scrolling, each further move is intercepted straight away
		// without measuring again.
		if ((action == MotionEvent.ACTION_MOVE)
				&& (mTouchState != TOUCH_STATE_REST)) {
			return true;
		}
		final float x = ev.getX();
		final float y = ev.getY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = x;
			mTouchState = TOUCH_STATE_REST;
			break;
		case MotionEvent.ACTION_MOVE: {
			// Only horizontal drift from the down point counts: with a slop of 16, moving from
			// x=100 to x=120 gives 20 and starts scrolling, while vertical movement is not
			// measured here.
			final int xDiff = (int) Math.abs(mLastMotionX - x);
			if (xDiff > mTouchSlop) {
				mTouchState = TOUCH_STATE_SCROLLING;
			}
			break;
		}
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			mTouchState = TOUCH_STATE_REST;
			break;
		}

		// Returning true sends the rest of the gesture to this view instead of its children.
		return mTouchState != TOUCH_STATE_REST;
	}
	
}
