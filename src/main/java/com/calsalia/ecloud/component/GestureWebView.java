/*
 * A bridge-enabled WebView that keeps enclosing views from taking its touch gestures. Every
 * dispatched and intercepted event asks the parent chain not to intercept. After
 * preventParentTouchEvent, move events of the next gesture are also claimed as handled until the
 * finger lifts or the gesture is cancelled, which clears the flag.
 */
package com.calsalia.ecloud.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.lzyzsd.jsbridge.BridgeWebView;

@SuppressLint("NewApi")
public class GestureWebView extends BridgeWebView 
{
	private float mDownXValue;
	private float mDownYValue;
	private long mDownTime;
	private GestureChangeListener mGestureChangeListener;
	private final int mMaxVelocity = 150;
	private boolean mHasMoved = false;	
	private float mLastTouchX;
	private float mLastTouchY;

	private boolean mPreventParentTouch;
	
	public GestureWebView(Context context) 
	{
		super(context);
	}

	public GestureWebView(Context context, AttributeSet attrs)
	{
		super(context, attrs);


	}

	public void setOnGestureListener(GestureChangeListener listener)
	{
		mGestureChangeListener = listener;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		// The WebView's own handling runs first; its result is overridden only for move events
		// while the flag is set.
		boolean ret = super.onTouchEvent(ev);

		if(mPreventParentTouch){
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_MOVE:
				requestDisallowInterceptTouchEvent(true);
				ret =  true;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Releasing the hold and clearing the flag here makes preventParentTouchEvent
				// apply to a single gesture.
				requestDisallowInterceptTouchEvent(false);
				mPreventParentTouch = false;
				break;
			}
		}

		return ret;
    }

	public void preventParentTouchEvent() {
		mPreventParentTouch = true;
	}

	/**
	 * True once mHasMoved is set or either axis is more than mMaxVelocity (150) pixels from the
	 * last recorded touch. For example, a 151-pixel horizontal shift counts as moved.
	 */
	private boolean moved(MotionEvent evt) {
		return (mHasMoved || Math.abs(evt.getX()
				- mLastTouchX) > mMaxVelocity
				|| Math.abs(evt.getY()
						- mLastTouchY) > mMaxVelocity);
	}

	@SuppressLint("ClickableViewAccessibility")
	public boolean dispatchTouchEvent(MotionEvent ev) 
	{	
		requestDisallowInterceptTouchEvent(true);
		boolean superDispatchTouchEvent = super.dispatchTouchEvent(ev);
		return superDispatchTouchEvent;
	}
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
    public boolean onInterceptTouchEvent(MotionEvent ev) 
	{
		requestDisallowInterceptTouchEvent(true);
        return super.onInterceptTouchEvent(ev);
    }
	
	public interface GestureChangeListener
	{
		public void onGestureChange();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onResume() {
		super.onResume();
	}
}
