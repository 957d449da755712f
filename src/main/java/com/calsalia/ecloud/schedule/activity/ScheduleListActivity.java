/*
 * Shows a pull-to-refresh list of schedule entries under a date label, with a popup month grid for
 * picking a day. ScheduleController fetches the data and calls back through the ScheduleScreen
 * methods (loadSchedule, notifyChanged, setReadTag), which post their view work with
 * runOnUiThread. The month grid is 42 DateDayCell views built once. updateStartDateForMonth moves
 * calStartDate back to the grid's first date, and updateCalendar then walks the cells one day at a
 * time, asking the controller for counts. The readTag field switches list modes, and the date
 * label's tag holds a start time in seconds that refresh reads.
 */
package com.calsalia.ecloud.schedule.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.calsalia.ecloud.BaseActivity;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.component.PullToRefreshListView;
import com.calsalia.ecloud.controller.ScheduleController;
import com.calsalia.ecloud.model.ScheduleModel;
import com.calsalia.ecloud.schedule.activity.adapter.ScheduleListAdapter;
import com.calsalia.ecloud.ui.ScheduleScreen;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 日程主界面
 */
public class ScheduleListActivity extends BaseActivity implements View.OnClickListener,DateDayCell.DayCellCallback,ScheduleScreen,PullToRefreshListView.OnRefreshListener{

	private FrameLayout calBar;

	private ToggleButton monthBtn;

	private TextView dateView;

	private PopupWindow calendarWindow;
	private ScheduleController controller;

	private View calendarView;
	private LinearLayout layContent;

	/**
	 * Flat row-major list of the 42 grid cells; cell i shows the date calStartDate plus i days.
	 */
	ArrayList<DateDayCell> days = new ArrayList<DateDayCell>();
	/**
	 * First date shown in the grid, normalized to midnight on the first weekday on or before the
	 * 1st of the month.
	 */
	private Calendar calStartDate;
	private Calendar calToday;
	/**
	 * Cursor that updateCalendar advances one day per cell, so calStartDate itself is not moved.
	 */
	private Calendar calCalendar;
	/**
	 * Day highlighted in the grid; a value of zero milliseconds is treated as "no selection".
	 */
	private Calendar calSelected;

	/**
	 * Month, year and day the grid is built around; the month is zero-based like Calendar.MONTH.
	 */
	private int iMonthViewCurrentMonth = 0;
	private int iMonthViewCurrentYear = 0;
	private int iMonthViewCurrentDay = 0;

	// 日历布局参数
	// 每格宽度
	private int dayCellWidth = 70;
	/**
	 * Set to 0 or 1 here; 0 is the initial list, where the label may read "新日程". It becomes 1 once
	 * the label is tapped or a day is picked, and gates refresh, scrolling and result handling.
	 */
	private int readTag = 0;
	/**
	 * True until the first loadSchedule callback; an empty first result then opens the calendar.
	 */
	private boolean isFrist = false;
	/** 日程列表 */
	private PullToRefreshListView scheduleView;
	/** 日程数据列表 **/
	private ArrayList<ScheduleModel> listData = new ArrayList<ScheduleModel>();
	private ScheduleListAdapter scheduleListAdapter;

	public static final String TAG="ScheduleListActivity";
	
	private static final int SCHEDULE_DETAIL = 2;

	private static final int PUBLISH_SCHEDULE = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedule_list_view);
		this.calStartDate = Calendar.getInstance();
		this.calToday = Calendar.getInstance();
		this.calCalendar = Calendar.getInstance();
		this.calSelected = Calendar.getInstance();
		// Scratch calendar for turning second-based start times into the label text.
		this.calScoller = Calendar.getInstance();
		isFrist = true;
		initTitleView();
		initView();
		initListView();
		// calStartDate is still "now" here, so the label shows today and its tag gets today's time
		// in seconds, the fallback onRefresh reads.
		UpdateCurrentMonthDisplay();
		
		// The controller must exist before initCalendarView, because updateCalendar asks it for
		// per-day counts.
		controller = new ScheduleController(this,this);
		controller.initialize(userid);
		initCalendarView();
	}
	
	
	private void initView () {
		calBar = (FrameLayout) findViewById(R.id.calBar);
		dateView = (TextView) findViewById(R.id.date_view);
		dateView.setOnClickListener(this);

		monthBtn = (ToggleButton) findViewById(R.id.month_btn);
		monthBtn.setOnClickListener(this);
		
	}

	private void initTitleView() {
		initHeader();
		setTopTitle(getResources().getString(R.string.scheduleHelp));
		setTitleRightButtonSrc(R.drawable.add_schedule_icon);
	}
	
	@Override
	protected void call() {
		Intent intent = new Intent(this,PublishScheduleActivity.class);
		intent.putExtra("from_tag", 1);
		startActivityForResult(intent, PUBLISH_SCHEDULE);
	}
	
	private void initListView () {
		scheduleView = (PullToRefreshListView) findViewById(R.id.lv_schedule);
	    scheduleListAdapter = new ScheduleListAdapter(this,listData,this);
	    scheduleView.setAdapter(scheduleListAdapter);
	    scheduleView.setonRefreshListener(this);
	    scheduleView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // The list position is offset by one from the listData index; for example,
                // position 1 opens listData.get(0).
                ScheduleModel model = listData.get(position-1);
                Intent intent = new Intent(ScheduleListActivity.this, ScheduleDetailActivity.class);
                intent.putExtra("schedule_id", model.getScheduleId());
                // The detail screen gets the current mode, and onActivityResult reacts differently
                // to its result depending on readTag.
                intent.putExtra("readtag", readTag);
                startActivityForResult(intent, SCHEDULE_DETAIL);
            }
        });
	}

	private void initCalendarView() {
		LayoutInflater layoutInflater = LayoutInflater
				.from(getApplicationContext());
		calendarView = layoutInflater.inflate(R.layout.calendar_window, null);
		layContent = (LinearLayout) calendarView
				.findViewById(R.id.calender_view);
		generateContentView();

		// getCalendarStartDate mutates and returns the same calStartDate object, so this
		// assignment changes no reference.
		calStartDate = getCalendarStartDate();
		updateCalendar();

	}

	/**
	 * Cell width is the screen width divided by 7, rounded up. For example, 1080 px gives 154
	 * remainder 2, so the width is 155, and the seven cells total 1085 px.
	 */
	private View generateContentView() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels;	// 获取屏幕宽度 
		int qiuyu = width % 7;
		dayCellWidth = width / 7;
		if (qiuyu > 0) {
			dayCellWidth += 1;
		}
		generateCalendar(layContent);
		return layContent;
	}


	private LinearLayout createLayout(int iOrientation) {
		LinearLayout lay = new LinearLayout(this);
		lay.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		lay.setOrientation(iOrientation);
		return lay;
	}

	/**
	 * Builds one weekday header row and 6 rows of 7 cells. days is cleared first so its 42 entries
	 * match the views just added.
	 */
	private void generateCalendar(LinearLayout layContent) {
		layContent.removeAllViews();
		layContent.addView(generateCalendarHeader());
		days.clear();
		for (int iRow = 0; iRow < 6; iRow++) {
			layContent.addView(generateCalendarRow());
		}
	}

	private View generateCalendarHeader() {

		LinearLayout layRow = createLayout(LinearLayout.HORIZONTAL);

		for (int iDay = 0; iDay < 7; iDay++) {
			DateWidgetDayHeader day = new DateWidgetDayHeader(this,dayCellWidth);
			int iWeekDay = DayStyle.getWeekDay(iDay, iFirstDayOfWeek);
			day.setData(iWeekDay);
			layRow.addView(day);
		}
		return layRow;
	}

	private View generateCalendarRow() {
		LinearLayout layRow = createLayout(LinearLayout.HORIZONTAL);
		for (int iDay = 0; iDay < 7; iDay++) {
			// Passing this as the callback routes cell taps to onItemClick.
			final DateDayCell dayCell = new DateDayCell(this,dayCellWidth,this);
			days.add(dayCell);
			layRow.addView(dayCell);
		}
		return layRow;
	}

	private int iFirstDayOfWeek = Calendar.SUNDAY;
	private Calendar calScoller;

	/**
	 * Refreshes calToday, then starts the grid from the selected day, or from now when calSelected
	 * holds zero.
	 */
	private Calendar getCalendarStartDate() {
		calToday.setTimeInMillis(System.currentTimeMillis());
		calToday.setFirstDayOfWeek(iFirstDayOfWeek);

		if (calSelected.getTimeInMillis() == 0) {
			calStartDate.setTimeInMillis(System.currentTimeMillis());
			calStartDate.setFirstDayOfWeek(iFirstDayOfWeek);
		} else {
			calStartDate.setTimeInMillis(calSelected.getTimeInMillis());
			calStartDate.setFirstDayOfWeek(iFirstDayOfWeek);
		}

		updateStartDateForMonth();

		return calStartDate;
	}

	/**
	 * Records the month being shown, moves to 00:00:00 on the 1st, then steps back to the week
	 * start. With a Sunday start, a 1st falling on Wednesday (DAY_OF_WEEK 4) gives iDay 3, so the
	 * grid begins on the Sunday before.
	 */
	private void updateStartDateForMonth() {
		iMonthViewCurrentMonth = calStartDate.get(Calendar.MONTH);
		iMonthViewCurrentYear = calStartDate.get(Calendar.YEAR);
		iMonthViewCurrentDay = calStartDate.get(Calendar.DAY_OF_MONTH);

		calStartDate.set(Calendar.DAY_OF_MONTH, 1);
		calStartDate.set(Calendar.HOUR_OF_DAY, 0);
		calStartDate.set(Calendar.MINUTE, 0);
		calStartDate.set(Calendar.SECOND, 0);

		int iDay = 0;
		int iStartDay = iFirstDayOfWeek;
		if (iStartDay == Calendar.MONDAY) {
			iDay = calStartDate.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY;
			// With a Monday start, a 1st on Sunday (DAY_OF_WEEK 1) gives -1, which becomes 6, so
			// the grid begins six days earlier.
			if (iDay < 0){
				iDay = 6;
			}
		}
		if (iStartDay == Calendar.SUNDAY) {
			iDay = calStartDate.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
			if (iDay < 0){
				iDay = 6;
			}
		}
		// A negative add rolls into the previous month when needed.
		calStartDate.add(Calendar.DAY_OF_WEEK, -iDay);
	}

	/**
	 * Fills each of the 42 cells with its date, its flags (today, weekend, in shown month,
	 * selected) and the controller's counts.
	 */
	private void updateCalendar() {
		calCalendar.setTimeInMillis(calStartDate.getTimeInMillis());

		boolean bHasSelection = false;
		if (calSelected.getTimeInMillis() != 0) {
			bHasSelection = true;
		}
		// 选中日期
		final int iSelectedYear = calSelected.get(Calendar.YEAR);
		final int iSelectedMonth = calSelected.get(Calendar.MONTH);
		final int iSelectedDay = calSelected.get(Calendar.DAY_OF_MONTH);

		for (int i = 0; i < days.size(); i++) {
			final int iYear = calCalendar.get(Calendar.YEAR);
			final int iMonth = calCalendar.get(Calendar.MONTH);
			final int iDay = calCalendar.get(Calendar.DAY_OF_MONTH);
			final int iDayOfWeek = calCalendar.get(Calendar.DAY_OF_WEEK);

			DateDayCell dayCell = days.get(i);
			boolean bToday = false;
			boolean nToday=false;
			if (calToday.get(Calendar.YEAR) == iYear) {
				if (calToday.get(Calendar.MONTH) == iMonth) {
					if (calToday.get(Calendar.DAY_OF_MONTH) == iDay) {
						bToday = true;
					}
				}
			}
			// Compares only the day number, so it is true for any cell with today's day number,
			// whatever its month.
			if(iDay==calToday.get(Calendar.DAY_OF_MONTH)){
				nToday=true;
			}
			
			boolean bHoliday = false;
			if ((iDayOfWeek == Calendar.SATURDAY)
					|| (iDayOfWeek == Calendar.SUNDAY)) {
				bHoliday = true;
			}
			
			boolean iIsSelected = false;

			boolean isCurrentMonth = false;
			// Compares only the month, so cells from the adjacent months show as outside the
			// current month.
			if (iMonth == iMonthViewCurrentMonth) {
				isCurrentMonth = true;
			}

			if (bHasSelection) {
				if (iSelectedYear == iYear) {
					if (iSelectedMonth == iMonth) {
						if (iSelectedDay == iDay) {
							iIsSelected = true;
						}
					}
				}
			}

			dayCell.setSelected(iIsSelected);
			// Each repaint makes two controller queries per cell, 84 in all.
			int unRead = controller.getUnReadCount(iYear,iMonth,iDay);
			int dayCount =  controller.getDayCount(iYear,iMonth,iDay);
			dayCell.setDateText(iYear,iMonth,iDay, bToday, bHoliday, isCurrentMonth,nToday);
			dayCell.setUnReadView(unRead,dayCount);
			calCalendar.add(Calendar.DATE, 1);
		}

		layContent.invalidate();
	}

	/**
	 * Steps back one month, wrapping January to December of the year before. The day is set to 1
	 * first so that getActualMaximum sees the target month; the day is then clamped, so day 31
	 * moving into April becomes 30. updateDate copies the clamped day back into
	 * iMonthViewCurrentDay before the label is built.
	 */
	private void setPrevMonthViewItem() {
		iMonthViewCurrentMonth--;
		if (iMonthViewCurrentMonth == -1) {
			iMonthViewCurrentMonth = 11;
			iMonthViewCurrentYear--;
		}
		calStartDate.set(Calendar.DAY_OF_MONTH, 1);
		calStartDate.set(Calendar.MONTH, iMonthViewCurrentMonth);
		calStartDate.set(Calendar.YEAR, iMonthViewCurrentYear);
		calStartDate.set(Calendar.DAY_OF_MONTH, Math.min(iMonthViewCurrentDay, calStartDate.getActualMaximum(Calendar.DAY_OF_MONTH)));
		
		updateDate();
		dateView.setText(iMonthViewCurrentYear + "年"
				+ format(iMonthViewCurrentMonth + 1) + "月" + format(iMonthViewCurrentDay)+"日");
	}

	/**
	 * Mirror of setPrevMonthViewItem: December wraps to January of the next year, with the same
	 * day-1-then-clamp sequence.
	 */
	private void setNextMonthViewItem() {
		iMonthViewCurrentMonth++;
		if (iMonthViewCurrentMonth == 12) {
			iMonthViewCurrentMonth = 0;
			iMonthViewCurrentYear++;
		}
		
		calStartDate.set(Calendar.DAY_OF_MONTH, 1);
		calStartDate.set(Calendar.MONTH, iMonthViewCurrentMonth);
		calStartDate.set(Calendar.YEAR, iMonthViewCurrentYear);
		calStartDate.set(Calendar.DAY_OF_MONTH, Math.min(iMonthViewCurrentDay, calStartDate.getActualMaximum(Calendar.DAY_OF_MONTH)));
		
		updateDate();
		dateView.setText(iMonthViewCurrentYear + "年"
				+ format(iMonthViewCurrentMonth + 1) + "月"
				+ format(iMonthViewCurrentDay)+"日");
	}
	
	/**
	 * Jumps the grid to calToday, which holds the time last read in getCalendarStartDate.
	 */
	private void setCurrentMonthViewItem() {
		iMonthViewCurrentMonth = calToday.get(Calendar.MONTH);
		iMonthViewCurrentYear = calToday.get(Calendar.YEAR);
		iMonthViewCurrentDay = calToday.get(Calendar.DAY_OF_MONTH);
		
		calStartDate.set(Calendar.DAY_OF_MONTH, iMonthViewCurrentDay);
		calStartDate.set(Calendar.MONTH, iMonthViewCurrentMonth);
		calStartDate.set(Calendar.YEAR, iMonthViewCurrentYear);
		
		updateDate();
		dateView.setText(iMonthViewCurrentYear + "年"
				+ format(iMonthViewCurrentMonth + 1) + "月"
				+ format(iMonthViewCurrentDay)+"日");
	}
	

	/**
	 * Normalizes calStartDate to the grid start before repainting; reversing the order would paint
	 * from a mid-month date.
	 */
	private void updateDate(){
		updateStartDateForMonth();
		updateCalendar();
	}
	private void UpdateCurrentMonthDisplay() {
		dateView.setText(calStartDate.get(Calendar.YEAR) + "年"
				+ format(calStartDate.get(Calendar.MONTH) + 1) + "月"
				+ format(calStartDate.get(Calendar.DAY_OF_MONTH))+"日");
		// The tag is a boxed Long in seconds; onRefresh casts it back.
		dateView.setTag(calStartDate.getTimeInMillis()/1000);
	}
	
	/**
	 * Takes seconds, not milliseconds.
	 */
	private void updateDateView(long time){
	    calScoller.setTimeInMillis(time*1000);
	    dateView.setText(calScoller.get(Calendar.YEAR) + "年"
                + format(calScoller.get(Calendar.MONTH) + 1) + "月"
                + format(calScoller.get(Calendar.DAY_OF_MONTH))+"日");
	}

	private void initCalendarWindow() {
		/**
		 * PopupWindow构造函数说明
		 * 
		 * PopupWindow( );
		 * 
		 * PopupWindow(int width, int height)
		 * 
		 * PopupWindow(View contentView)
		 * 
		 * PopupWindow(View contentView, int width, int height)
		 * 
		 * PopupWindow(View contentView, int width, int height, boolean focusable)
		 * 以上都是调用PopupWindow(View
		 * contentView,int width,int height,boolean focusable)函数 加载布局文件和设置大小
		 */
		calendarWindow =  new PopupWindow(calendarView, LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, false/* 指定是否可聚焦 */);
		//点击外部区域收回
		calendarWindow .setOutsideTouchable(true);
		
	}

	/**
	 * Creates the popup on first use and anchors it below calBar.
	 */
	public void showCalendarWindow() {

		if (calendarWindow == null) {
			initCalendarWindow();
		}
		calendarWindow.showAsDropDown(calBar);
		calendarWindow.update();
	}

	public void dismissCalendarWindow() {
		if (calendarWindow != null && calendarWindow.isShowing())
			calendarWindow.dismiss();
	}

	/**
	 * Pads to two digits: 5 becomes "05", 12 stays "12".
	 */
	private String format(int x) {
		String s = "" + x;
		if (s.length() == 1){
			s = "0" + s;
		}
		return s;
	}


	@Override
	public void onClick(View v) {
		if (R.id.month_btn == v.getId()) {
			// Toggle on saves the label text, then shows the grid at today. Toggle off restores
			// that text, closes the grid and selects the current moment.
			if (monthBtn.isChecked()) {
				dateTemp = dateView.getText().toString();
				setCurrentMonthViewItem();
				showCalendarWindow();
			} else {
				dateView.setText(dateTemp);
				dismissCalendarWindow();
				calSelected.setTimeInMillis(System.currentTimeMillis());
			}
		} else if(R.id.date_view == v.getId()){
		    if(readTag == 0){
		        readTag=1;
		        scheduleListAdapter.setUnreadTag(readTag);
		    }
		    if(monthBtn.isChecked()){
			    setCurrentMonthViewItem();
		    }else{
		        Calendar calendar = Calendar.getInstance();
		        calendar.setTimeInMillis(System.currentTimeMillis());
		        long starttime = controller.getStarttime(calendar);
		        controller.loadDaySchedule(starttime);
		    }
		    updateDateView(System.currentTimeMillis()/1000);
		}
	}

	private String dateTemp = "";

	/**
	 * setChecked does not fire the click listener, so this handler repeats the toggle-on steps
	 * itself: it saves the label text and shows the popup.
	 */
	private Handler showCalWinHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			monthBtn.setChecked(true);
			dateTemp = dateView.getText().toString();
			showCalendarWindow();
		}
		
	};

	@Override
	public void next() {
		setNextMonthViewItem();
	}

	@Override
	public void pre() {
		setPrevMonthViewItem();
	}
    /**
     * 日历点击回调
     */
	@Override
	public void onItemClick(DateDayCell dayCell) {
	    long starttime = controller.getStarttime(dayCell.getDate());
	    updateDateView(starttime);
        calSelected.setTimeInMillis(starttime*1000);
        updateCalendar();
        if(dayCell.getCount() != 0){
            controller.loadDaySchedule(starttime);
            dismissCalendarWindow();
            monthBtn.setChecked(false);
            if(readTag == 0){
                setReadTag(1);
            }
            dateView.setTag(starttime);
        }
	}


	@Override
	public Object getUiScreen() {
		return this;
	}

	@Override
	public void loadSchedule(final ArrayList<ScheduleModel> list) {
	    runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                listData.clear();
                listData.addAll(list);
                scheduleView.setVisibility(View.GONE);
                scheduleListAdapter.notifyDataSetChanged();
                scheduleView.onRefreshComplete();
                scheduleView.setVisibility(View.VISIBLE);
                if(list.size() == 0){
                    if(isFrist){
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        showCalWinHandler.sendEmptyMessage(0);
                    }
                }else{
                    if(listData.size() > 0){
                        updateDateView(listData.get(0).getStarttime());
                    }
                    if(readTag == 0){
                    	dateView.setText("新日程");
                    }
                }
                // Cleared after any first result, so only the initial load can open the calendar
                // automatically.
                isFrist = false;
            }
        });
	}


	@Override
	public void onRefresh() {
	    if(readTag == 1){
    	    if(listData.size() > 0){
    	        ScheduleModel model = listData.get(0);
    	        controller.reLoadSchedule(model.getStarttime());
    	    }else{
    	        long starttime=(Long) dateView.getTag();
    	        if(starttime == 0){
    	            starttime = controller.getTodayTime();
    	        }
    	        controller.reLoadSchedule(starttime);
    	    }
	    }else{
	        scheduleView.onRefreshComplete();
	    }
	}

    @Override
    public void onListViewTouch() {
    }	

	@Override
	public ArrayList<ScheduleModel> getScheduleModels() {
		return listData;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		controller.onDestroy();
		dismissCalendarWindow();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Extras are read only when the result is RESULT_OK.
		if (resultCode == RESULT_OK) {
			if (requestCode == SCHEDULE_DETAIL) {
				String scheduleId = data.getStringExtra("schedule_id");
				boolean delete = data.getBooleanExtra("delete", false);
				if(delete){	// 删除了日程，则重新加载当前的日程列表
				    loadFristSchedule();
				} else {	// 否则遍历 listData,找到对应的 scheduleId 将 readFlag置为 1
				    if(readTag == 0){
				    	int type = data.getIntExtra("type", 0);
	                    // In mode 0, only the returned entry is marked read and retyped locally;
	                    // no reload is done.
	                    for(ScheduleModel model : listData){
	                        if(model.getScheduleId().equals(scheduleId)){
	                            model.setReadFlag(1);
	                            model.setType(type);
	                        }
	                    }
	                    scheduleListAdapter.notifyDataSetChanged();
				    }else{
				        loadFristSchedule();
				    }
				}
			} else if (requestCode == PUBLISH_SCHEDULE) {
			    // A new entry reloads the full list in mode 0 and the current day in mode 1.
			    if(readTag == 0){
			        controller.loadSchedule();
			    } else {
					 loadFristSchedule();
			    }
			}
		}
	}
	/**
	 * 加载当前的日程列表
	 */
	private void loadFristSchedule(){
	    // Reloads from the first listed entry's day, or today when the list is empty. It closes
	    // the grid only when the controller reports entries for that start time.
	    long starttime;
	    if(listData.size() > 0){
            ScheduleModel model = listData.get(0);
            starttime=model.getStarttime();
	    } else {
	    	starttime = controller.getTodayTime();
	    }
	    controller.loadDaySchedule(starttime-1);
	    int count = controller.getDayCount(starttime);
	    if (count > 0) {
			dismissCalendarWindow();
			monthBtn.setChecked(false);
		}
	}
	
	@Override
	public void setReadTag(int readtag) {
		this.readTag = readtag;
		scheduleListAdapter.setUnreadTag(readtag);
	}


	@Override
	public void onScroll(AbsListView view, int firstVisiableItem,
			int visibleItemCount, int totalItemCount) {
	}
	
	/**
	 * 日程列表滚动状态回调，控制时间框时间更新
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	    if(readTag == 0 || listData.isEmpty()) return;
	    int fristPosion = view.getFirstVisiblePosition();
	    ScheduleModel model = null;
	    if (fristPosion == 0) {
			model = listData.get(fristPosion);
		}else{
			model = listData.get(fristPosion-1);
		}
	    if(model != null){
	        calScoller.setTimeInMillis(model.getStarttime()*1000);
	        dateView.setText(calScoller.get(Calendar.YEAR) + "年"
                    + format(calScoller.get(Calendar.MONTH) + 1) + "月"
                    + format(calScoller.get(Calendar.DAY_OF_MONTH))+"日");
	        dateView.setTag(model.getStarttime());
	    }
	}
	
	@Override
	public void startChat(ScheduleModel model) {
		controller.startChat(model);
	}
	
	@Override
	public void notifyChanged() {
		runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                scheduleListAdapter.notifyDataSetChanged(); 
            }
        });
	}

	@Override
	public int getReadTag() {
		return readTag;
	}

	@Override
	protected String getTAG() {
		return TAG;
	}
}
