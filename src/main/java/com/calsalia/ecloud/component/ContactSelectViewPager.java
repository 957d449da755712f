package com.calsalia.ecloud.component;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The pager of the contact picker. Its pages (the tree and the search) are switched by the
 * screen's buttons only, so a swipe does not turn them.
 */
public class ContactSelectViewPager extends ViewPager {

	public ContactSelectViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}
}
