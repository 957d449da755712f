/*
 * Draws a countdown badge: a filled inner circle holding a caption above the remaining number,
 * inside a ring whose coloured arc starts at the top and covers the progress fraction clockwise.
 * draw reads progress and showNumber on each frame, and each setter calls invalidateSelf so that
 * an animator changing them repaints the view. The constructor's size sets the intrinsic width,
 * height and text size, while the circle geometry comes from the actual bounds.
 */
package com.calsalia.ecloud.utils;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * 倒计时圆环：内圆上写提示文字和剩余秒数，外环按progress(1到0)画出剩余部分。
 * progress、showNumber供属性动画设置。
 */
public class CountdownDrawable extends Drawable {

	private final int size;
	private final int ringColor;
	private final int ringBgColor;
	private final int innerColor;
	private final String text;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float progress = 1f;
	private int showNumber;

	public CountdownDrawable(int size, int ringColor, int ringBgColor, int innerColor, String text, int textColor) {
		this.size = size;
		this.ringColor = ringColor;
		this.ringBgColor = ringBgColor;
		this.innerColor = innerColor;
		this.text = text;
		textPaint.setTextAlign(Paint.Align.CENTER);
		// Text size is a quarter of size; for example, 200 px gives 50 px text. It follows size,
		// not the bounds used in draw.
		textPaint.setTextSize(size / 4f);
		textPaint.setColor(textColor);
	}

	public float getProgress() {
		return progress;
	}

	public void setProgress(float progress) {
		this.progress = progress;
		invalidateSelf();
	}

	public int getShowNumber() {
		return showNumber;
	}

	public void setShowNumber(int showNumber) {
		this.showNumber = showNumber;
		invalidateSelf();
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		float cx = bounds.exactCenterX();
		float cy = bounds.exactCenterY();
		// Radius comes from the shorter side and the stroke is an eighth of it: bounds of 200x160
		// give radius 80 and stroke 10.
		float radius = Math.min(bounds.width(), bounds.height()) / 2f;
		float stroke = radius / 8f;

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(innerColor);
		// The inner disk ends where the ring begins, at radius minus stroke, which is 70 in the
		// example above.
		canvas.drawCircle(cx, cy, radius - stroke, paint);

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(ringBgColor);
		// The arc rectangle is inset by half a stroke, because the stroke is centred on the path;
		// this keeps the whole ring inside the bounds.
		RectF ring = new RectF(cx - radius + stroke / 2, cy - radius + stroke / 2, cx + radius - stroke / 2,
				cy + radius - stroke / 2);
		canvas.drawArc(ring, 0, 360, false, paint);
		paint.setColor(ringColor);
		// Starts at the top (-90 degrees) and sweeps 360 * progress clockwise, so progress 0.25
		// draws a quarter ring over the full grey background.
		canvas.drawArc(ring, -90, 360 * progress, false, paint);

		float lineHeight = textPaint.getTextSize();
		// The caption baseline sits just above centre and the number's baseline 0.9 text heights
		// lower, so the two lines stack around the centre.
		canvas.drawText(text, cx, cy - lineHeight * 0.1f, textPaint);
		canvas.drawText(String.valueOf(showNumber), cx, cy + lineHeight * 0.9f, textPaint);
	}

	@Override
	public int getIntrinsicWidth() {
		return size;
	}

	@Override
	public int getIntrinsicHeight() {
		return size;
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
		textPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
		textPaint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		// Reported as translucent because the corners outside the circle are left undrawn.
		return PixelFormat.TRANSLUCENT;
	}
}
