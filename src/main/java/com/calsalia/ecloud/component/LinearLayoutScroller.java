package com.calsalia.ecloud.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * A LinearLayout whose content can be scrolled smoothly to a position, as the contact picker
 * folds its search conditions away.
 */
public class LinearLayoutScroller extends LinearLayout {

	private final Scroller mScroller;

	public LinearLayoutScroller(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
	}

	public void smoothScrollTo(int x, int y) {
		mScroller.forceFinished(true);
		mScroller.startScroll(getScrollX(), getScrollY(), x - getScrollX(), y - getScrollY());
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}
}
