package com.calsalia.ecloud.schedule.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsalia.ecloud.R;

import java.util.Calendar;

/**
 * One day in the calendar grid. Taps and horizontal flings are passed to DayCellCallback.
 */
public class DateDayCell extends LinearLayout{
	private View view;
	private Context context;
	private TextView numView;
	private ImageView selectBgView;
	private TextView unreadView;
	private FrameLayout dateLayout;
	private GestureDetector mGestureDetector;
	private DayCellCallback callback;
	private boolean isSelected = false;
	private int mYear;
	private int mMonth;
	private int mDay;
	private int count = 0;
	
	public DateDayCell(Context context) {
        super(context);
        init(context, 0);
    }
	
	/**
	 * Only this constructor sets callback, which the tap and fling handlers call directly.
	 */
	public DateDayCell(Context context,int width,DayCellCallback callback) {
        super(context);
        this.callback = callback;
        init(context, width);
    }
	
	public DateDayCell(Context context, AttributeSet attrs){
        super(context, attrs);
        init(context, 0);
    }
	
	@SuppressLint("NewApi")
    public DateDayCell(Context context, AttributeSet attrs,
    				   int defStyle){
        super(context, attrs, defStyle);
        init(context, 0);
    }
	
	private void init(Context context,int width){
		this.context = context;
        LayoutInflater inflater= (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.date_cell,null);
        dateLayout = (FrameLayout) view.findViewById(R.id.date_view);
        numView = (TextView) view.findViewById(R.id.num_view);
        selectBgView = (ImageView) view.findViewById(R.id.select_bg_view);
        unreadView = (TextView) view.findViewById(R.id.unread_tv);
        // The other constructors pass 0, which leaves no minimum width.
        dateLayout.setMinimumWidth(width);
        initOnFlingEvent();
        addView(view);
    }
	
	/**
	 * Style order matters. The background and text colour are chosen first from today, nToday and
	 * the selected flag. A holiday then turns the text red, and a day outside the current month
	 * overrides that last with message_tag. With nToday set, a day outside the current month keeps
	 * its previous background.
	 */
	@SuppressLint("NewApi")
	public void setDateText(int year,int month,int day,
			boolean isToday,boolean isHoliday,boolean isCurrentMonth,boolean nToday){
		mYear = year;
		mMonth = month;
		mDay = day;
		numView.setText(String.valueOf(day));
		if(isToday){
			numView.setBackgroundResource(R.drawable.round_today_icon);
			numView.setTextColor(context.getResources().getColor(R.color.white));
		} else {
			if(nToday){
				if(isCurrentMonth){
					numView.setBackgroundResource(R.drawable.round_icon);
					numView.setTextColor(context.getResources().getColor(R.color.white));
				}
			} else {
				// Reads the flag stored by setSelected, which must be called before this method to
				// take effect.
				if(isSelected){
					numView.setBackgroundResource(R.drawable.round_icon);
					numView.setTextColor(context.getResources().getColor(R.color.white));
				} else{
					numView.setBackgroundResource(R.drawable.round_bg_item_normal);
					numView.setTextColor(context.getResources().getColor(R.color.black));
				}
			}
		}
		if(isHoliday){
			numView.setTextColor(context.getResources().getColor(R.color.red));
		}
		if(!isCurrentMonth){
			numView.setTextColor(context.getResources().getColor(R.color.message_tag));
		}
	}
	
	/**
	 * Does not update count, so getCount still returns the last dayCount given to setUnReadView.
	 */
	public void setCountView(int count){
		if(count > 0){
			unreadView.setVisibility(View.VISIBLE);
			unreadView.setBackgroundResource(R.drawable.read_bg);
			unreadView.setTextColor(context.getResources().getColor(R.color.black));
			unreadView.setText(String.valueOf(count));
		}else{
			unreadView.setVisibility(View.GONE);
		}
	}
	
	public int getCount(){
		return count;
	}
	
	/**
	 * Does not call super, so the View's own selected state is unchanged. Only the next
	 * setDateText reads the flag.
	 */
	@Override
	public void setSelected(boolean isSelected){
		this.isSelected = isSelected;
	}
	
	/**
	 * The unread count wins over the day count, but count always stores dayCount. For example, (2,
	 * 5) shows "2" on unread_bg, and getCount returns 5.
	 */
	public void setUnReadView(int unReadCount, int dayCount){
		count = dayCount;
		if(unReadCount > 0){
			unreadView.setVisibility(View.VISIBLE);
			unreadView.setBackgroundResource(R.drawable.unread_bg);
			unreadView.setTextColor(context.getResources().getColor(R.color.white));
			unreadView.setText(String.valueOf(unReadCount));
		}else if(dayCount > 0){
			unreadView.setVisibility(View.VISIBLE);
			unreadView.setBackgroundResource(R.drawable.read_bg);
			unreadView.setTextColor(context.getResources().getColor(R.color.black));
			unreadView.setText(String.valueOf(dayCount));
		}else {
			unreadView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * clear() zeroes the time fields first. mMonth goes straight into Calendar.MONTH, so
	 * setDateText expects a 0-based month.
	 */
	public Calendar getDate() {
		Calendar calDate = Calendar.getInstance();
		calDate.clear();
		calDate.set(Calendar.YEAR, mYear);
		calDate.set(Calendar.MONTH, mMonth);
		calDate.set(Calendar.DATE, mDay);
		return calDate;
	}
	
	/**
	 * Always returns true so the cell keeps receiving the gesture after ACTION_DOWN. The pressed
	 * image set on down is reset only on up; a cancel leaves it showing.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			selectBgView.setImageResource(R.drawable.round_icon);
			break;
		case MotionEvent.ACTION_UP:
			selectBgView.setImageResource(R.drawable.round_bg_item_normal);
			break;
		case MotionEvent.ACTION_CANCEL:
			break;
		default:
			break;
		}
        if (mGestureDetector != null) {
            mGestureDetector.onTouchEvent(event);
        }
        return true;
    }
	
	
	private void initOnFlingEvent() {
        mGestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
	        @Override
	        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
	            // A positive delta means the finger moved left. For example, x moving from 200 to
	            // 150 gives 50, which is more than 20, so next() is called.
	            double deltaX = e1.getX() - e2.getX();
	
	            // 向左滑
	            if (deltaX > 20) {
	            	callback.next();
	            // 向右滑
	            } else if (deltaX < -20) {
	            	callback.pre();
	            }
	            return true;
            }
	        
	        @Override
	        public boolean onSingleTapUp(MotionEvent e) {
	        	callback.onItemClick(DateDayCell.this);
	        	return true;
	        }
        });
    }
	
	public interface DayCellCallback {

		public void next();

		public void pre();
		
		public void onItemClick(DateDayCell view);
	}
}
