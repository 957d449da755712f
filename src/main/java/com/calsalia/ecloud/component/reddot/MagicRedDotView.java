/*
 * Draws a red badge whose size follows its text: setUnreadCount stores the count as text, and
 * onMeasure and onDraw both read it. An empty text gives a small dot, and any text gives a wider
 * pill that holds the number. Because setUnreadCount calls both requestLayout and invalidate, the
 * size and the drawing change together.
 */
package com.calsalia.ecloud.component.reddot;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A red badge: a plain dot, or the unread count in white once setUnreadCount gives one above 0.
 */
public class MagicRedDotView extends View {

	private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();
	private final float mDensity;
	private String mText = "";

	public MagicRedDotView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = getResources().getDisplayMetrics().density;
		mDotPaint.setColor(Color.RED);
		mTextPaint.setColor(Color.WHITE);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setUnreadCount(int count) {
		mText = count > 0 ? String.valueOf(count) : "";
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height is 8 dp for a bare dot and 16 dp with text. The width is the text width plus
		// 8 dp, but never less than the height. For example, at density 2 with no text: h = 16 px
		// and w = max(16, 0 + 16) = 16, so the badge is a circle.
		int h = (int) ((mText.length() == 0 ? 8 : 16) * mDensity);
		int w = Math.max(h, (int) (mTextPaint.measureText(mText) + 8 * mDensity));
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// A radius of half the shorter side rounds the ends fully, so a square bounds gives a
		// circle and a wider one a pill.
		float radius = Math.min(getWidth(), getHeight()) / 2f;
		mRect.set(0, 0, getWidth(), getHeight());
		canvas.drawRoundRect(mRect, radius, radius, mDotPaint);
		if (mText.length() > 0) {
			Paint.FontMetrics fm = mTextPaint.getFontMetrics();
			// Ascent is negative and descent positive, so subtracting their average moves the
			// baseline until the text's vertical middle sits at the view's centre.
			canvas.drawText(mText, getWidth() / 2f, getHeight() / 2f - (fm.ascent + fm.descent) / 2f, mTextPaint);
		}
	}
}
