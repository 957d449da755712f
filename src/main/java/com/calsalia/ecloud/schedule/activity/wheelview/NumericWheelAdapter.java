/*
 * Turns an int range into wheel rows. The count comes from the bounds, and getItem builds or
 * reuses a centred TextView for each index. Out-of-range indexes and empty items give null, which
 * WheelView replaces with a blank view. The data never changes, so observers are ignored.
 */
package com.calsalia.ecloud.schedule.activity.wheelview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The numbers minValue..maxValue as wheel items, each written with the given format ("%02d" gives
 * 05) or as it is.
 */
public class NumericWheelAdapter implements WheelViewAdapter {

	private final Context context;
	private final int minValue;
	private final int maxValue;
	private final String format;

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		this(context, minValue, maxValue, null);
	}

	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
		this.context = context;
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	public int getItemsCount() {
		// Both ends count: 0..59 gives 60 items. If maxValue < minValue the count is zero or less,
		// and the wheel treats it as empty.
		return maxValue - minValue + 1;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// WheelView asks for indexes outside the range at the ends of a non-cyclic wheel; null
		// makes it fall back to a blank slot.
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		// A recycled TextView from the previous build is reused; anything else gets a fresh view.
		TextView view = convertView instanceof TextView ? (TextView) convertView : newItemView();
		// Index to value: with minValue 1, index 3 shows 4.
		int value = minValue + index;
		view.setText(format != null ? String.format(format, value) : Integer.toString(value));
		return view;
	}

	private TextView newItemView() {
		TextView view = new TextView(context);
		view.setGravity(Gravity.CENTER);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		view.setTextColor(0xFF333333);
		// 8 dp in pixels, e.g. 16 at density 2.0, as top and bottom padding; this padding sets the
		// row height WheelView measures.
		int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
		view.setPadding(0, padding, 0, padding);
		return view;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		// WheelView turns null into a plain empty View.
		return null;
	}

	/** The numbers never change, so there is nothing to tell an observer. */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	/**
	 * Nothing to remove, since nothing is registered.
	 */
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}
}
