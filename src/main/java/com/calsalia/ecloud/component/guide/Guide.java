/*
 * show builds a hole rectangle from the target's window position plus the builder's paddings. It
 * then lays a MaskView over the whole decor view, with one child per builder Component, and
 * dismiss removes the mask again. The MaskView darkens everything but the hole, places each
 * component against the hole and handles the touches that close the guide. mMaskView also serves
 * as the shown flag, so a repeated show or dismiss does nothing and the visibility listener hears
 * only of real changes.
 */
package com.calsalia.ecloud.component.guide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * A guide over a screen: a dark mask with a hole over the target view and the Components placed
 * beside the target by their anchor, fit and offsets (dp). A tap closes it.
 */
public class Guide {

	private final GuideBuilder mBuilder;
	private boolean mShouldCheckLocInWindow = true;
	private ViewGroup mParent;
	private MaskView mMaskView;

	Guide(GuideBuilder builder) {
		this.mBuilder = builder;
	}

	/** true shows the guide only when the target is laid out inside the window. */
	public void setShouldCheckLocInWindow(boolean check) {
		this.mShouldCheckLocInWindow = check;
	}

	public void show(Activity activity) {
		if (mMaskView != null) {
			return;
		}
		ViewGroup parent = (ViewGroup) activity.getWindow().getDecorView();
		float density = activity.getResources().getDisplayMetrics().density;
		View target = mBuilder.targetView;
		int[] loc = new int[2];
		target.getLocationInWindow(loc);
		// The target must have a size and lie wholly inside the decor view. Otherwise nothing is
		// shown and the listener is not called.
		if (mShouldCheckLocInWindow && (target.getWidth() == 0 || target.getHeight() == 0 || loc[0] < 0
				|| loc[1] < 0 || loc[0] + target.getWidth() > parent.getWidth()
				|| loc[1] + target.getHeight() > parent.getHeight())) {
			return;
		}
		// Paddings are in dp: at density 2, paddingLeft 5 widens the hole by 10 px to the left.
		Rect hole = new Rect(loc[0] - (int) (mBuilder.paddingLeft * density),
				loc[1] - (int) (mBuilder.paddingTop * density),
				loc[0] + target.getWidth() + (int) (mBuilder.paddingRight * density),
				loc[1] + target.getHeight() + (int) (mBuilder.paddingBottom * density));
		mMaskView = new MaskView(activity, hole, density);
		LayoutInflater inflater = LayoutInflater.from(activity);
		// Children are added in list order, and onLayout pairs child i with component i, so the
		// two must stay in step.
		for (Component component : mBuilder.components) {
			mMaskView.addView(component.getView(inflater));
		}
		mParent = parent;
		parent.addView(mMaskView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		if (mBuilder.visibilityChangedListener != null) {
			mBuilder.visibilityChangedListener.onShown();
		}
	}

	public void dismiss() {
		if (mMaskView == null) {
			return;
		}
		mParent.removeView(mMaskView);
		mMaskView = null;
		mParent = null;
		if (mBuilder.visibilityChangedListener != null) {
			mBuilder.visibilityChangedListener.onDismiss();
		}
	}

	private class MaskView extends ViewGroup {

		private final Rect mHole;
		private final float mDensity;
		private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Path mPath = new Path();

		MaskView(Context context, Rect hole, float density) {
			super(context);
			this.mHole = hole;
			this.mDensity = density;
			setWillNotDraw(false);
			mPaint.setColor(Color.argb(mBuilder.alpha, 0, 0, 0));
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int w = MeasureSpec.getSize(widthMeasureSpec);
			int h = MeasureSpec.getSize(heightMeasureSpec);
			setMeasuredDimension(w, h);
			// Each child may be as large as the mask but no larger, and the mask itself takes the
			// full size it is given.
			measureChildren(MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST),
					MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST));
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			List<Component> components = mBuilder.components;
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				Component c = components.get(i);
				int cw = child.getMeasuredWidth();
				int ch = child.getMeasuredHeight();
				int x;
				int y;
				switch (c.getAnchor()) {
				case Component.ANCHOR_LEFT:
					// A side anchor puts the component just outside the hole on that side and fits
					// it along the hole's other axis.
					x = mHole.left - cw;
					y = fit(c.getFitPosition(), mHole.top, mHole.bottom, ch);
					break;
				case Component.ANCHOR_RIGHT:
					x = mHole.right;
					y = fit(c.getFitPosition(), mHole.top, mHole.bottom, ch);
					break;
				case Component.ANCHOR_TOP:
					x = fit(c.getFitPosition(), mHole.left, mHole.right, cw);
					y = mHole.top - ch;
					break;
				case Component.ANCHOR_BOTTOM:
					x = fit(c.getFitPosition(), mHole.left, mHole.right, cw);
					y = mHole.bottom;
					break;
				default:
					// Any other anchor places the component inside the hole on both axes.
					x = fit(c.getFitPosition(), mHole.left, mHole.right, cw);
					y = fit(c.getFitPosition(), mHole.top, mHole.bottom, ch);
					break;
				}
				// Offsets are in dp, turned into px with the same density as the paddings.
				x += (int) (c.getXOffset() * mDensity);
				y += (int) (c.getYOffset() * mDensity);
				child.layout(x, y, x + cw, y + ch);
			}
		}

		/** Where a piece of the given size starts so that it sits at the start, centre or end of start..end. */
		private int fit(int fitPosition, int start, int end, int size) {
			if (fitPosition == Component.FIT_START) {
				return start;
			}
			if (fitPosition == Component.FIT_END) {
				return end - size;
			}
			// For the centre, start 100, end 300 and size 50 give 175, so the piece spans 175 to
			// 225.
			return (start + end - size) / 2;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			mPath.reset();
			// Even-odd fill leaves the area inside both shapes undrawn, so the hole stays clear.
			mPath.setFillType(Path.FillType.EVEN_ODD);
			mPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
			// When overlayTarget is true no hole is cut, and the target is darkened with the rest.
			if (!mBuilder.overlayTarget) {
				if (mBuilder.graphStyle == Component.CIRCLE) {
					mPath.addCircle(mHole.exactCenterX(), mHole.exactCenterY(),
							Math.max(mHole.width(), mHole.height()) / 2f, Path.Direction.CW);
				} else {
					float radius = mBuilder.corner * mDensity;
					mPath.addRoundRect(new RectF(mHole), radius, radius, Path.Direction.CW);
				}
			}
			canvas.drawPath(mPath, mPaint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// With outsideTouchable set, the guide closes at the first touch and does not consume
			// it.
			if (mBuilder.outsideTouchable) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					dismiss();
				}
				return false;
			}
			// Otherwise the mask takes every touch, so nothing beneath it responds, and the guide
			// closes when the finger lifts.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				dismiss();
			}
			return true;
		}
	}
}
