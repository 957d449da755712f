/*
 * A LinearLayout that inflates date_header_cell once, adds it as its only child and shows a
 * weekday name in its text view. Every constructor goes through init, and only the (Context, int)
 * one passes a real minimum width; the others pass 0.
 */
package com.calsalia.ecloud.schedule.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsalia.ecloud.R;

public class DateWidgetDayHeader extends LinearLayout{
	private View view;
	private Context context;
	private TextView dateView;
	
	public DateWidgetDayHeader(Context context, int width){
		super(context);
		init(context, width);
	}

	public DateWidgetDayHeader(Context context,AttributeSet attrs)
	{
		super(context, attrs);
		init(context, 0);
	}

	@SuppressLint("NewApi")
	public DateWidgetDayHeader(Context context,AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		init(context, 0);
	}

	/**
	 * 构造
	 */
	public DateWidgetDayHeader(Context context){
		super(context);
		init(context, 0);
	}
	
	private void init(Context context, int width) {
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, then attached with addView below.
		view = inflater.inflate(R.layout.date_header_cell, null);
		dateView = (TextView) view.findViewById(R.id.date_header);
		view.setMinimumWidth(width);
		addView(view);
	}
	
	/**
	 * week must be a Calendar weekday constant (1 to 7). Values 0, 8 and 9 hit unfilled slots in
	 * DayStyle's table and display "null", while values below 0 or above 9 throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public void setData(int week){
		String weekName = DayStyle.getWeekDayName(week);
		dateView.setText(String.valueOf(weekName));
	}
}
