/*
 * Keeps the image in a matrix that starts as a centred fit and then changes with pinch scaling and
 * one-finger panning. After each change a bounds correction runs, so a zoomed image never shows a
 * gap at an edge. The fit is worked out again, dropping any zoom, whenever the drawable or the
 * view size changes.
 */
package com.calsalia.ecloud.component;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * A picture viewer: the image is fitted into the view and can be zoomed with two fingers (up to
 * four times the fitted size) and moved with one while zoomed.
 */
public class SuperImageView extends ImageView {

	private static final float MAX_ZOOM = 4f;

	private Matrix mMatrix;
	private ScaleGestureDetector mScaleDetector;
	/**
	 * The fitted scale. Zoom is clamped between this value and MAX_ZOOM times it.
	 */
	private float mBaseScale = 1f;
	private float mLastX, mLastY;

	public SuperImageView(Context context) {
		super(context);
		init(context);
	}

	public SuperImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mMatrix = new Matrix();
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = getScale();
				float factor = detector.getScaleFactor();
				// With a base of 0.54, scale 2.0 and factor 1.2, the wanted 2.4 is capped at 2.16,
				// so the matrix scales by 1.08.
				float target = Math.max(mBaseScale, Math.min(scale * factor, mBaseScale * MAX_ZOOM));
				// Scaling by the ratio around the fingers' focus keeps that point under the
				// fingers.
				mMatrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
				fixBounds();
				return true;
			}
		});
		fitImage();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImage();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	private void fitImage() {
		Drawable d = getDrawable();
		// mMatrix is still null if the ImageView constructor sets a drawable before init runs. A
		// zero size means the view is not laid out yet, and onSizeChanged will call this again.
		if (mMatrix == null || d == null || getWidth() == 0 || getHeight() == 0
				|| d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		int dw = d.getIntrinsicWidth();
		int dh = d.getIntrinsicHeight();
		// For a 1080x1920 view and a 2000x1000 image, min(0.54, 1.92) = 0.54. The image is drawn
		// at 1080x540 and moved down by (1920 - 540) / 2 = 690.
		mBaseScale = Math.min((float) getWidth() / dw, (float) getHeight() / dh);
		mMatrix.setScale(mBaseScale, mBaseScale);
		mMatrix.postTranslate((getWidth() - dw * mBaseScale) / 2f, (getHeight() - dh * mBaseScale) / 2f);
		setImageMatrix(mMatrix);
	}

	private float getScale() {
		float[] values = new float[9];
		mMatrix.getValues(values);
		// The matrix only ever gets uniform scales and translations, so its x scale is the zoom.
		return values[Matrix.MSCALE_X];
	}

	/** Keeps a zoomed image over the view's edges and a smaller one centred. */
	private void fixBounds() {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mMatrix.mapRect(r);
		mMatrix.postTranslate(fixOffset(r.left, r.right, getWidth()), fixOffset(r.top, r.bottom, getHeight()));
		setImageMatrix(mMatrix);
	}

	private static float fixOffset(float start, float end, int size) {
		// A side no larger than the view is centred. A larger side is pulled back to close a gap:
		// start 100, end 1500, size 1080 gives -100, and start -500, end 900 gives 180.
		if (end - start <= size) {
			return (size - (end - start)) / 2f - start;
		}
		if (start > 0) {
			return -start;
		}
		return end < size ? size - end : 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = event.getX();
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// When one of two fingers lifts, the other finger becomes the reference, so the next
			// move does not jump.
			int remaining = event.getActionIndex() == 0 ? 1 : 0;
			mLastX = event.getX(remaining);
			mLastY = event.getY(remaining);
			break;
		case MotionEvent.ACTION_MOVE:
			// Pans only with one finger, no pinch in progress and the image zoomed past the fit.
			// The last point is updated either way.
			if (event.getPointerCount() == 1 && !mScaleDetector.isInProgress() && getScale() > mBaseScale) {
				mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
				fixBounds();
			}
			mLastX = event.getX();
			mLastY = event.getY();
			break;
		}
		super.onTouchEvent(event);
		// Returning true keeps the rest of the gesture coming to this view.
		return true;
	}
}
