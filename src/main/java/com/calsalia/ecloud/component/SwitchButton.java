/*
 * Draws its state itself and keeps it only in mChecked. A tap goes through performClick, which
 * flips the state before super runs any click listener, so the listener reads the new value.
 */
package com.calsalia.ecloud.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

/**
 * An on/off switch: a tap toggles it, setChecked sets it. Drawn as a rounded track with a round
 * knob, on the right and coloured when checked.
 */
public class SwitchButton extends View implements Checkable {

	private static final int COLOR_ON = 0xFF4CD964;
	private static final int COLOR_OFF = 0xFFDDDDDD;

	private boolean mChecked;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	@Override
	public boolean isChecked() {
		return mChecked;
	}

	@Override
	public void setChecked(boolean checked) {
		// Redraws only when the value really changes.
		if (mChecked != checked) {
			mChecked = checked;
			invalidate();
		}
	}

	@Override
	public void toggle() {
		setChecked(!mChecked);
	}

	@Override
	public boolean performClick() {
		toggle();
		return super.performClick();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// Asks for 50x30 dp, for example 100x60 px at density 2, unless the parent's spec fixes or
		// limits the size.
		setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
				resolveSize((int) (30 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight();
		float radius = h / 2f;
		mRect.set(0, 0, getWidth(), h);
		mPaint.setColor(mChecked ? COLOR_ON : COLOR_OFF);
		canvas.drawRoundRect(mRect, radius, radius, mPaint);
		// At a height of 60 the track radius is 30 and the knob radius is 30 - 4 = 26, leaving a 4
		// px rim. The knob centre sits one radius in from the chosen end.
		float inset = h / 15f;
		float cx = mChecked ? getWidth() - radius : radius;
		mPaint.setColor(0xFFFFFFFF);
		canvas.drawCircle(cx, radius, radius - inset, mPaint);
	}
}
