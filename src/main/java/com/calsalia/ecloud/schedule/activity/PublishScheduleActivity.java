/*
 * Lets the user create or edit a schedule: a title, a content text, start and end times picked on
 * two sets of five wheels (year, month, day, hour, minute), a reminder type and a grid of members.
 * In onCreate the views are bound, the start time is set to now and the end time to two hours
 * later, and then a PublishScheduleController is created and initialized. The controller fills the
 * shared listData and calls back through the PublishScheduleScreen methods. Wheel moves update
 * starttime and endtime in milliseconds. call() validates them and hands them to the controller in
 * seconds.
 */
package com.calsalia.ecloud.schedule.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calsalia.ecloud.BaseActivity;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.component.MemberGridView;
import com.calsalia.ecloud.controller.PublishScheduleController;
import com.calsalia.ecloud.im.activity.ContactSelectActivity;
import com.calsalia.ecloud.im.activity.ContactViewActivity;
import com.calsalia.ecloud.model.ChatMemberModel;
import com.calsalia.ecloud.model.ConstantModel;
import com.calsalia.ecloud.model.ScheduleModel;
import com.calsalia.ecloud.schedule.activity.adapter.ScheduleMemberListAdapter;
import com.calsalia.ecloud.schedule.activity.wheelview.NumericWheelAdapter;
import com.calsalia.ecloud.schedule.activity.wheelview.OnWheelChangedListener;
import com.calsalia.ecloud.schedule.activity.wheelview.OnWheelScrollListener;
import com.calsalia.ecloud.schedule.activity.wheelview.WheelView;
import com.calsalia.ecloud.store.OrganizationDAO;
import com.calsalia.ecloud.ui.PublishScheduleScreen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class PublishScheduleActivity extends BaseActivity implements
		PublishScheduleScreen, View.OnClickListener {
	public static final String TAG = "PublishScheduleActivity";
	/**
	 * Request codes for startActivityForResult; onActivityResult tells the three launched screens
	 * apart by these values.
	 */
	private static final int ADD_GROUP_MEMBER = 2;
	private static final int USER_IFON = 3;
	private static final int INPUT_CONTENT = 4;

	private EditText titleEditText;
	private TextView starttimeText, endtimeText, noticeText;
	private TextView contentText;

	private MemberGridView memberGridView;
	/**
	 * Member grid rows, shared with the controller through getListData(). Item type 1 opens
	 * contact selection, type 2 switches the grid into delete mode, type 3 is a blank filler cell,
	 * and any other type is treated as a member.
	 */
	private ArrayList<ChatMemberModel> listData = new ArrayList<ChatMemberModel>();
	private ScheduleMemberListAdapter memberListAdapter;
	/**
	 * True while the grid is in delete mode. While it is true, tapping a member removes it instead
	 * of opening its contact page.
	 */
	private boolean isDeleteStatus = false;

	private PublishScheduleController controller;
	private ChatMemberModel removeMember;
	private String chatid;
	private String scheduleId;

	private WheelView startyearView, startmounthView, startdayView,
			starthoursView, startminsView;
	private WheelView endyearView, endmounthView, enddayView, endhoursView,
			endminsView;
	private LinearLayout starttimeView, endtimeView;
	private RelativeLayout startDateText, endDateText, noticeTypeView;
	private FrameLayout contentLayout;
	/**
	 * Range of the year wheels. A year maps to wheel item year - START_YEAR, so 2024 is item 54.
	 */
	private static int START_YEAR = 1970, END_YEAR = 2100;
	private String[] typeItems;
	/**
	 * Shared by the start and end wheels. It is true while any wheel is being flung, so the
	 * per-step change listeners skip recomputing, and the scroll-finished callback recomputes
	 * once.
	 */
	private boolean timeScrolled = false;

	/**
	 * Month numbers, 1-based, that have 31 days; months_little holds the 30-day months. A month in
	 * neither list is February, whose length depends on the leap-year test.
	 */
	String months_big[] = { "1", "3", "5", "7", "8", "10", "12" };
	String months_little[] = { "4", "6", "9", "11" };

	final List<String> list_big = Arrays.asList(months_big);
	final List<String> list_little = Arrays.asList(months_little);

	/**
	 * startCalendar and endCalendar seed the wheels and the time texts. endCalendar is also what
	 * initEndTimeWheelView reads whenever the end picker is opened.
	 */
	private Calendar startCalendar = Calendar.getInstance();
	private Calendar endCalendar = Calendar.getInstance();
	/**
	 * Index into typeItems chosen in the reminder dialog or loaded from an existing schedule; it
	 * is sent with the publish call.
	 */
	private int schedule_type = 0;
	private long starttime = startCalendar.getTimeInMillis();
	private long endtime = endCalendar.getTimeInMillis();

	/**
	 * Zero means no schedule has been loaded; call() then uses the signed-in user's id.
	 */
	private int creatorId = 0;
	/**
	 * Taken from the "from_tag" extra and passed to the controller; the value 2 selects the edit
	 * title instead of the add title.
	 */
	private int fromTag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_publish_schedule1);
		// The "chatid" and "schedule_id" extras may be absent and arrive as null; both go
		// unchanged to the controller.
		chatid = getIntent().getStringExtra("chatid");
		scheduleId = getIntent().getStringExtra("schedule_id");
		fromTag = getIntent().getIntExtra("from_tag", 0);

		initTitleView();
		initView();
		initGridView();

		// The start time must be set before the texts and wheels are built, because initStartdate
		// and initStartTimeWheelView read startCalendar.
		startCalendar.setTimeInMillis(System.currentTimeMillis());
		starttime = startCalendar.getTimeInMillis();
		initStartdate();

		// The default end is start plus 2 * 3,600,000 ms, which is two hours. For example, a 14:30
		// start gives a 16:30 end, possibly on the next day.
		endCalendar.setTimeInMillis(startCalendar.getTimeInMillis() + 2
				* 3600000);
		endtime = endCalendar.getTimeInMillis();
		initEnddate();

		// The wheels are created only after both calendars are set, since their current items come
		// from those calendars.
		initStartTimeWheelView();
		initEndTimeWheelView();
		// The controller is created last, so any callback it makes finds the views, wheels and
		// adapter already in place.
		controller = new PublishScheduleController(this, this);
		controller.initialize(userid, chatid, scheduleId, fromTag);
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only RESULT_OK results are handled; a cancelled picker leaves the screen unchanged.
		if (resultCode == RESULT_OK) {
			if (requestCode == ADD_GROUP_MEMBER) {
				// The contact picker returns its selection as a single string extra, and the
				// controller parses it into members.
				String dataString = data.getStringExtra("data");
				controller.LoaderMember(dataString);
			} else if (requestCode == USER_IFON) {
				// When the contact page returns OK, this screen also closes and reports "finish" =
				// true to its caller.
				Intent i = new Intent();
				i.putExtra("finish", true);
				setResult(RESULT_OK, i);
				finish();
			} else if (requestCode == INPUT_CONTENT) {
				String content = data.getStringExtra("content");
				contentText.setText(content);
			}
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		controller.destroy();

	}

	private void initStartdate() {
		// Calendar.MONTH is 0-based, so one is added for display; for example, MONTH 0 is shown as
		// 1.
		int sYear = startCalendar.get(Calendar.YEAR);
		int sMonth = startCalendar.get(Calendar.MONTH);
		int sDay = startCalendar.get(Calendar.DAY_OF_MONTH);
		int sHour = startCalendar.get(Calendar.HOUR_OF_DAY);
		int sMins = startCalendar.get(Calendar.MINUTE);
		setStartTimeText(sYear, sMonth + 1, sDay, sHour, sMins);
	}

	private void initEnddate() {
		int eYear = endCalendar.get(Calendar.YEAR);
		int eMonth = endCalendar.get(Calendar.MONTH);
		int eDay = endCalendar.get(Calendar.DAY_OF_MONTH);
		int eHour = endCalendar.get(Calendar.HOUR_OF_DAY);
		int eMins = endCalendar.get(Calendar.MINUTE);
		setEndTimeText(eYear, eMonth + 1, eDay, eHour, eMins);
	}

	private void initTitleView() {
		initHeader();
		// Editing an existing schedule (from_tag 2) shows the edit title; every other value shows
		// the add title.
		if (fromTag == 2) {
			setTopTitle(getResources().getString(R.string.editSchedule));
		} else {
			setTopTitle(getResources().getString(R.string.addSchedule));
		}
		setTitleRightButtonSrc(R.drawable.btn_chack_n);
	}

	private void initView() {
		typeItems = getResources().getStringArray(R.array.schedule_type);
		titleEditText = (EditText) findViewById(R.id.reminder_title_et);
		contentText = (TextView) findViewById(R.id.content_text);
		contentText.setLines(2);
		contentLayout = (FrameLayout) findViewById(R.id.content_layout);
		starttimeText = (TextView) findViewById(R.id.starttime_tv);
		endtimeText = (TextView) findViewById(R.id.endtime_tv);
		startDateText = (RelativeLayout) findViewById(R.id.start_date_view);
		endDateText = (RelativeLayout) findViewById(R.id.end_date_view);
		starttimeView = (LinearLayout) findViewById(R.id.select_starttime_view);
		endtimeView = (LinearLayout) findViewById(R.id.select_endtime_view);
		noticeTypeView = (RelativeLayout) findViewById(R.id.notice_type_view);
		noticeText = (TextView) findViewById(R.id.notice_view);
		// The tag on each picker panel stores whether it is open. It has to be seeded with false
		// here because every later read casts getTag() to Boolean.
		starttimeView.setTag(false);
		endtimeView.setTag(false);

		startDateText.setOnClickListener(this);
		endDateText.setOnClickListener(this);
		noticeTypeView.setOnClickListener(this);
		contentLayout.setOnClickListener(this);
		titleEditText.setOnClickListener(this);
		titleEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The title grows from size 15 to 17 once it holds text and shrinks back when it
				// is emptied.
				if (s.length() > 0) {
					titleEditText.setTextSize(17);
				} else {
					titleEditText.setTextSize(15);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/* 初始化开始时间滚轮选择器 */
	private void initStartTimeWheelView() {
		int sYear = startCalendar.get(Calendar.YEAR);
		int sMonth = startCalendar.get(Calendar.MONTH);
		int sDay = startCalendar.get(Calendar.DAY_OF_MONTH);
		int sHour = startCalendar.get(Calendar.HOUR_OF_DAY);
		int sMins = startCalendar.get(Calendar.MINUTE);

		startyearView = (WheelView) findViewById(R.id.startyearView);
		startyearView.setViewAdapter(new NumericWheelAdapter(this, START_YEAR,
				END_YEAR));
		startyearView.setCyclic(true);
		// The current year's wheel index is its offset from 1970; for example, 2025 is item 55.
		startyearView.setCurrentItem(sYear - START_YEAR);

		startmounthView = (WheelView) findViewById(R.id.startmounthView);
		startmounthView.setViewAdapter(new NumericWheelAdapter(this, 1, 12));
		startmounthView.setCyclic(true);
		// The month wheel shows 1 to 12 but its item index is the 0-based Calendar month, so the
		// two are used interchangeably.
		startmounthView.setCurrentItem(sMonth);

		startdayView = (WheelView) findViewById(R.id.startdayView);

		/* 根据不同的年月设置日期文本 */
		if (list_big.contains(String.valueOf(sMonth + 1))) {
			startdayView.setViewAdapter(new NumericWheelAdapter(this, 1, 31));
		} else if (list_little.contains(String.valueOf(sMonth + 1))) {
			startdayView.setViewAdapter(new NumericWheelAdapter(this, 1, 30));
		} else {// 闰年
			// Gregorian leap-year rule: divisible by 4 and not by 100, or divisible by 400. So
			// 2024 and 2000 give 29 days, and 1900 and 2023 give 28.
			if ((sYear % 4 == 0) && (sYear % 100 != 0) || (sYear % 400 == 0)) {
				startdayView
						.setViewAdapter(new NumericWheelAdapter(this, 1, 29));
			} else {
				startdayView
						.setViewAdapter(new NumericWheelAdapter(this, 1, 28));
			}

		}
		startdayView.setCyclic(true);
		// Day items are 0-based, so day 15 is item 14.
		startdayView.setCurrentItem(sDay - 1);

		starthoursView = (WheelView) findViewById(R.id.starthoursView);
		starthoursView.setViewAdapter(new NumericWheelAdapter(this, 0, 23));
		starthoursView.setCyclic(true);

		startminsView = (WheelView) findViewById(R.id.startminsView);
		startminsView.setViewAdapter(new NumericWheelAdapter(this, 0, 59, "%02d"));
		startminsView.setCyclic(true);

		starthoursView.setCurrentItem(sHour);
		startminsView.setCurrentItem(sMins);

		// A year change can alter February's length, so the day wheel's adapter is rebuilt from
		// the current month and the new year before the start time is recomputed.
		OnWheelChangedListener yearWheelListener = new OnWheelChangedListener(){

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int year_num = newValue + START_YEAR;
				// 判断大小月及是否闰年,用来确定"日"的数据
				if (list_big.contains(String
						.valueOf(startmounthView.getCurrentItem() + 1))) {
					startdayView.setViewAdapter(new NumericWheelAdapter(
							PublishScheduleActivity.this, 1, 31));
				} else if (list_little.contains(String
						.valueOf(startmounthView.getCurrentItem() + 1))) {
					startdayView.setViewAdapter(new NumericWheelAdapter(
							PublishScheduleActivity.this, 1, 30));
				} else {
					if ((year_num % 4 == 0) && (year_num % 100 != 0)
							|| (year_num % 400 == 0)) {
						startdayView.setViewAdapter(new NumericWheelAdapter(
								PublishScheduleActivity.this, 1, 29));
					} else {
						startdayView.setViewAdapter(new NumericWheelAdapter(
								PublishScheduleActivity.this, 1, 28));
					}
				}
				// Skipped while a fling is in progress; onScrollingFinished makes a single call to
				// changeStartTime instead.
				if(!timeScrolled) {
					changeStartTime();
				}
			}
		};
		
		// A month change rebuilds the day range. newValue is the 0-based month, so item 1 is
		// February, whose length depends on the year wheel's current value.
		OnWheelChangedListener monthWheelListener = new OnWheelChangedListener(){

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int month_num = newValue + 1;
				// 判断大小月及是否闰年,用来确定"日"的数据
				if (list_big.contains(String.valueOf(month_num))) {
					startdayView.setViewAdapter(new NumericWheelAdapter(
							PublishScheduleActivity.this, 1, 31));
				} else if (list_little.contains(String.valueOf(month_num))) {
					startdayView.setViewAdapter(new NumericWheelAdapter(
							PublishScheduleActivity.this, 1, 30));
				} else {
					// 闰年
					if (((startyearView.getCurrentItem() + START_YEAR) % 4 == 0)
							&& (startyearView.getCurrentItem() + START_YEAR)
									% 100 != 0
							|| (startyearView.getCurrentItem() + START_YEAR)
									% 400 == 0) {
						startdayView.setViewAdapter(new NumericWheelAdapter(
								PublishScheduleActivity.this, 1, 29));
					} else {
						startdayView.setViewAdapter(new NumericWheelAdapter(
								PublishScheduleActivity.this, 1, 28));
					}
				}
				if(!timeScrolled) {
					changeStartTime();
				}
			}
		};
		
		// Day, hour and minute changes do not affect other wheels, so they only recompute the
		// start time.
		OnWheelChangedListener wheelListener = new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if(!timeScrolled) {
					changeStartTime();
				}
			}
		};

		startyearView.addChangingListener(yearWheelListener);
		startmounthView.addChangingListener(monthWheelListener);
		startdayView.addChangingListener(wheelListener);
		starthoursView.addChangingListener(wheelListener);
		startminsView.addChangingListener(wheelListener);

		// Brackets each fling: timeScrolled pauses the change listeners, and the finish callback
		// applies the wheels' final positions.
		OnWheelScrollListener scrollListener = new OnWheelScrollListener() {

			public void onScrollingStarted(WheelView wheel) {
				timeScrolled = true;
			}

			public void onScrollingFinished(WheelView wheel) {
				timeScrolled = false;
				changeStartTime();
			}

		};

		startyearView.addScrollingListener(scrollListener);
		startmounthView.addScrollingListener(scrollListener);
		startdayView.addScrollingListener(scrollListener);
		starthoursView.addScrollingListener(scrollListener);
		startminsView.addScrollingListener(scrollListener);
	}

	/**
	 * Turns the five start wheel positions back into a date: the year is the index plus 1970, the
	 * month index is used as is, and the day is the index plus 1.
	 */
	private void changeStartTime() {
		int mYear = startyearView.getCurrentItem() + START_YEAR;
		int mMonth = startmounthView.getCurrentItem();
		int mDay = startdayView.getCurrentItem() + 1;
		int mHour = starthoursView.getCurrentItem();
		int mMins = startminsView.getCurrentItem();
		setStartTimeText(mYear, mMonth + 1, mDay, mHour, mMins);
		// Calendar.set leaves seconds and milliseconds at the moment getInstance was called, so
		// starttime carries those leftovers too.
		Calendar startCalendar = Calendar.getInstance();
		startCalendar.set(mYear, mMonth, mDay, mHour, mMins);
		starttime = startCalendar.getTimeInMillis();
		// Every start change also moves the end to start plus two hours and redraws the end text.
		// The end wheels keep their positions until initEndTimeWheelView runs again when the end
		// picker is opened.
		endCalendar.setTimeInMillis(startCalendar.getTimeInMillis() + 2
				* 3600000);
		endtime = endCalendar.getTimeInMillis();
		initEnddate();
	}

	/**
	 * The counterpart of changeStartTime for the end wheels. It changes only endtime, endCalendar
	 * and the end text, and never moves the start.
	 */
	private void changeEndTime() {
		int mYear = endyearView.getCurrentItem() + START_YEAR;
		int mMonth = endmounthView.getCurrentItem();
		int mDay = enddayView.getCurrentItem() + 1;
		int mHour = endhoursView.getCurrentItem();
		int mMins = endminsView.getCurrentItem();
		setEndTimeText(mYear, mMonth + 1, mDay, mHour, mMins);
		Calendar endCalendar = Calendar.getInstance();
		endCalendar.set(mYear, mMonth, mDay, mHour, mMins);

		// Also updates the endCalendar field, so the next initEndTimeWheelView starts the wheels
		// from this choice.
		this.endCalendar.set(mYear, mMonth, mDay, mHour, mMins);
		endtime = endCalendar.getTimeInMillis();
	}

	/* 初始化结束时间滚轮选择器 */
	private void initEndTimeWheelView() {
		int eYear = endCalendar.get(Calendar.YEAR);
		int eMonth = endCalendar.get(Calendar.MONTH);
		int eDay = endCalendar.get(Calendar.DAY_OF_MONTH);
		int eHour = endCalendar.get(Calendar.HOUR_OF_DAY);
		int eMins = endCalendar.get(Calendar.MINUTE);

		endyearView = (WheelView) findViewById(R.id.endyearView);
		endyearView.setViewAdapter(new NumericWheelAdapter(this, START_YEAR,
				END_YEAR));
		endyearView.setCyclic(true);
		endyearView.setCurrentItem(eYear - START_YEAR);

		endmounthView = (WheelView) findViewById(R.id.endmounthView);
		endmounthView.setViewAdapter(new NumericWheelAdapter(this, 1, 12));
		endmounthView.setCyclic(true);
		endmounthView.setCurrentItem(eMonth);

		// The day range uses the same big, little and February rules as the start day wheel.
		enddayView = (WheelView) findViewById(R.id.enddayView);

		if (list_big.contains(String.valueOf(eMonth + 1))) {
			enddayView.setViewAdapter(new NumericWheelAdapter(this, 1, 31));
		} else if (list_little.contains(String.valueOf(eMonth + 1))) {
			enddayView.setViewAdapter(new NumericWheelAdapter(this, 1, 30));
		} else {
			if ((eYear % 4 == 0) && (eYear % 100 != 0) || (eYear % 400 == 0)) {
				enddayView.setViewAdapter(new NumericWheelAdapter(this, 1, 29));
			} else {
				enddayView.setViewAdapter(new NumericWheelAdapter(this, 1, 28));
			}
		}
		enddayView.setCyclic(true);
		enddayView.setCurrentItem(eDay - 1);

		endhoursView = (WheelView) findViewById(R.id.endhoursView);
		endhoursView.setViewAdapter(new NumericWheelAdapter(this, 0, 23));
		endhoursView.setCyclic(true);

		endminsView = (WheelView) findViewById(R.id.endminsView);
		endminsView.setViewAdapter(new NumericWheelAdapter(this, 0, 59, "%02d"));
		endminsView.setCyclic(true);

		endhoursView.setCurrentItem(eHour);
		endminsView.setCurrentItem(eMins);

		// These listeners mirror the start picker's but call changeEndTime, and they share the
		// same timeScrolled flag.
		OnWheelChangedListener yearWheelListener = new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int year_num = newValue + START_YEAR;
				// 判断大小月及是否闰年,用来确定"日"的数据
				if (list_big.contains(String.valueOf(endmounthView
						.getCurrentItem() + 1))) {
					enddayView.setViewAdapter(new NumericWheelAdapter(
							PublishScheduleActivity.this, 1, 31));
				} else if (list_little.contains(String.valueOf(endmounthView
						.getCurrentItem() + 1))) {
					enddayView.setViewAdapter(new NumericWheelAdapter(
							PublishScheduleActivity.this, 1, 30));
				} else {
					if ((year_num % 4 == 0) && (year_num % 100 != 0)
							|| (year_num % 400 == 0)) {
						enddayView.setViewAdapter(new NumericWheelAdapter(
								PublishScheduleActivity.this, 1, 29));
					} else {
						enddayView.setViewAdapter(new NumericWheelAdapter(
								PublishScheduleActivity.this, 1, 28));
					}
				}
				if (!timeScrolled) {
					changeEndTime();
				}
			}
		};

		OnWheelChangedListener monthWheelListener = new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int month_num = newValue + 1;
				// 判断大小月及是否闰年,用来确定"日"的数据
				if (list_big.contains(String.valueOf(month_num))) {
					enddayView.setViewAdapter(new NumericWheelAdapter(
							PublishScheduleActivity.this, 1, 31));
				} else if (list_little.contains(String.valueOf(month_num))) {
					enddayView.setViewAdapter(new NumericWheelAdapter(
							PublishScheduleActivity.this, 1, 30));
				} else {
					if (((endyearView.getCurrentItem() + START_YEAR) % 4 == 0)
							&& (endyearView.getCurrentItem() + START_YEAR) % 100 != 0
							|| (endyearView.getCurrentItem() + START_YEAR) % 400 == 0) {
						enddayView.setViewAdapter(new NumericWheelAdapter(
								PublishScheduleActivity.this, 1, 29));
					} else {
						enddayView.setViewAdapter(new NumericWheelAdapter(
								PublishScheduleActivity.this, 1, 28));
					}
				}
				if(!timeScrolled) {
					changeEndTime();
				}
			}
		};
		
		OnWheelChangedListener wheelListener = new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if(!timeScrolled) {
					changeEndTime();
				}
			}
		};

		endyearView.addChangingListener(yearWheelListener);
		endmounthView.addChangingListener(monthWheelListener);
		enddayView.addChangingListener(wheelListener);
		endhoursView.addChangingListener(wheelListener);
		endminsView.addChangingListener(wheelListener);

		// Same fling bracketing as the start picker, finishing with changeEndTime.
		OnWheelScrollListener scrollListener = new OnWheelScrollListener() {

			public void onScrollingStarted(WheelView wheel) {
				timeScrolled = true;
			}

			public void onScrollingFinished(WheelView wheel) {
				timeScrolled = false;
				changeEndTime();
			}

		};

		endyearView.addScrollingListener(scrollListener);
		endmounthView.addScrollingListener(scrollListener);
		enddayView.addScrollingListener(scrollListener);
		endhoursView.addScrollingListener(scrollListener);
		endminsView.addScrollingListener(scrollListener);
	}

	/**
	 * Binds the member grid to listData. The click handler branches on the tapped item's type to
	 * add members, enter or leave delete mode, remove a member, or open a contact page.
	 */
	private void initGridView() {
		memberGridView = (MemberGridView) findViewById(R.id.member_item_gv);
		memberListAdapter = new ScheduleMemberListAdapter(this, listData);
		memberGridView.setAdapter(memberListAdapter);
		memberGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// While a time picker is open, a tap on the grid only closes the pickers.
				boolean startOpened = (Boolean) starttimeView.getTag();
				boolean endOpened = (Boolean) endtimeView.getTag();
				if (startOpened || endOpened) {
					hideStarttimeView();
					hideEndtimeView();
					return;
				}

				ChatMemberModel memberModel = listData.get(position);
				// A type 1 item launches contact selection, passing the controller's current
				// selection as the "value" extra.
				if (memberModel.getItemtype() == 1) {
					// add member
					Intent intent = new Intent(PublishScheduleActivity.this,
							ContactSelectActivity.class);
					intent.putExtra("origin", 1);
					intent.putExtra("value", controller.getSelectedMember());
					startActivityForResult(intent, ADD_GROUP_MEMBER);
				} else if (memberModel.getItemtype() == 2) {
					// model delete button
					int count = listData.size() - 1;
					// Strips trailing add and delete items from the end. The loop stops at the
					// first other item and never examines index 0.
					for (int i = count; i > 0; i--) {
						if (listData.get(i).getItemtype() == 1
								|| listData.get(i).getItemtype() == 2) {
							listData.remove(i);
						} else {
							break;
						}
					}
					// Pads the grid to whole rows of four with filler items. For example, 5
					// members leave remainder 1 and get 3 fillers (8 cells); 4 members leave
					// remainder 0 and get a full row of 4 fillers.
					int mod = listData.size() % 4;
					int addCount = 4 - mod;
					memberModel = new ChatMemberModel();
					memberModel.setItemtype(3);
					for (int i = 0; i < addCount; i++) {
						listData.add(memberModel);
					}
					// The adapter is told about delete mode before the refresh, so the redraw
					// shows the grid in that mode.
					isDeleteStatus = true;
					memberListAdapter.setDeleteStatus(isDeleteStatus);
					memberListAdapter.notifyDataSetChanged();

				} else if (memberModel.getItemtype() == 3) {
					// Tapping a filler cell leaves delete mode.
					resetMemberView();
				} else if (isDeleteStatus == true) {
					// Deletion is refused once the controller reports fewer than two members, and
					// a toast explains why.
					if (controller.getMemberCount() < 2) {
						Toast.makeText(PublishScheduleActivity.this,
								"不能全部删除成员", Toast.LENGTH_SHORT).show();
						return;
					}
					// removeMember is stored first because removeMember() finds the row to drop
					// through this field after the controller is told.
					removeMember = memberModel;
					controller.deleteMember(memberModel.getChatid(),
							memberModel.getUserid());
					removeMember();
				} else {
					// A tap on a member opens the contact page only when the organization store
					// has short info for that user id; otherwise nothing happens.
					if (OrganizationDAO.getInstance()
							.getUserShortInfo(memberModel.getUserid()) == null) {
						return;
					}
					Intent intent = new Intent(PublishScheduleActivity.this,
							ContactViewActivity.class);
					intent.putExtra("userid", Integer.valueOf(memberModel.getUserid()));
					intent.putExtra("from_tag", "from_chat");
					startActivityForResult(intent, USER_IFON);
				}
			}

		});
	}

	/**
	 * Leaves delete mode: trailing filler cells are removed, then the add and delete items are
	 * appended again at the end.
	 */
	private void resetMemberView() {
		int count = listData.size() - 1;
		// As in the delete branch, index 0 is never examined, so a filler at position 0 would
		// stay.
		for (int i = count; i > 0; i--) {
			if (listData.get(i).getItemtype() == 3) {
				listData.remove(i);
			} else {
				break;
			}
		}
		ChatMemberModel memberModel = new ChatMemberModel();
		memberModel.setItemtype(1);
		listData.add(memberModel);
		memberModel = new ChatMemberModel();
		memberModel.setItemtype(2);
		listData.add(memberModel);
		isDeleteStatus = false;
		memberListAdapter.setDeleteStatus(isDeleteStatus);
		memberListAdapter.notifyDataSetChanged();
	}

	/**
	 * Drops the stored member from listData, rebuilds the filler padding and puts the remaining
	 * cell count in the title bar. If the member is not found in the list, nothing changes.
	 */
	public void removeMember() {
		if (listData.remove(removeMember)) {
			int count = listData.size() - 1;
			for (int i = count; i > 0; i--) {
				if (listData.get(i).getItemtype() == 3) {
					listData.remove(i);
				} else {
					break;
				}
			}
			// The count shown in the title is the list size after the fillers are trimmed and
			// before new ones are added. For example, 3 members plus the add and delete items show
			// (5).
			count = listData.size();
			setTopTitle(getResources().getString(R.string.chat_info_lable)
					+ String.format("(%d)", count));
			// Padding follows the rule from the delete branch: 5 cells give 3 fillers, and 8 cells
			// give 4.
			int mod = count % 4;
			int addCount = 4 - mod;
			ChatMemberModel memberModel = new ChatMemberModel();
			memberModel.setItemtype(3);
			for (int i = 0; i < addCount; i++) {
				listData.add(memberModel);
			}
			// The grid is hidden while the adapter refreshes and is then shown again.
			memberGridView.setVisibility(View.GONE);
			memberListAdapter.notifyDataSetChanged();
			memberGridView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Publishes the schedule after closing the pickers and the keyboard. Checks run in order
	 * (title, start time, end time), and the first failure shows a toast and stops.
	 */
	@Override
	protected void call() {
		hideStarttimeView();
		hideEndtimeView();
		hideSoftInput(titleEditText);
		
		String titile = titleEditText.getText().toString().trim();
		String content = contentText.getText().toString();
		// The title is trimmed, so a title made only of spaces counts as empty; the content may be
		// empty.
		if (TextUtils.isEmpty(titile)) {
			Toast.makeText(PublishScheduleActivity.this, "请输入标题...",
					Toast.LENGTH_SHORT).show();
			return;
		} 
		
		// The start must lie strictly in the future when the check mark is tapped. Because
		// onCreate sets the start to the current time, it has to be moved forward first.
		if(starttime <= System.currentTimeMillis()){
			Toast.makeText(PublishScheduleActivity.this, "开始时间须大于当前时间",
					Toast.LENGTH_SHORT).show();
			return;
		}
		
		// An end equal to the start is accepted; only an end earlier than the start is rejected.
		if(endtime < starttime){
			Toast.makeText(PublishScheduleActivity.this, "结束时间须大于开始时间",
					Toast.LENGTH_SHORT).show();
			return;
		}
		
		// A loaded schedule keeps its creator; a new one is credited to the current user.
		if (creatorId == 0) {
			creatorId = userid;
		}
		// Times are sent as whole seconds; for example, 1,700,000,000,123 ms becomes
		// 1,700,000,000.
		controller.publishSchedule(creatorId, scheduleId, titile, content,
				(int) (starttime / 1000), (int) (endtime / 1000), schedule_type,
				chatid);

	}

	@Override
	public Object getUiScreen() {
		return this;
	}

	@Override
	public ArrayList<ChatMemberModel> getListData() {
		return listData;
	}

	/**
	 * Called after the controller has changed listData; it leaves delete mode and redraws the
	 * grid.
	 */
	@Override
	public void updateGridView() {
		isDeleteStatus = false;
		memberListAdapter.setDeleteStatus(isDeleteStatus);
		memberGridView.setVisibility(View.GONE);
		memberListAdapter.notifyDataSetChanged();
		memberGridView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPublishComplete() {
	}

	/**
	 * A Boolean tag on each panel tracks whether it is open. Opening one picker closes the other,
	 * and the notice and content rows first only close any open picker.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.start_date_view) {
			hideSoftInput(titleEditText);
			boolean opened = (Boolean) starttimeView.getTag();
			if (opened) {
				hideStarttimeView();
			} else {
				starttimeView.setVisibility(View.VISIBLE);
				starttimeView.setTag(true);
				hideEndtimeView();
			}
		} else if (v.getId() == R.id.end_date_view) {
			// The end wheels are rebuilt from endCalendar on every tap, so they show the end that
			// the start wheels last derived.
			initEndTimeWheelView();
			hideSoftInput(titleEditText);

			boolean opened = (Boolean) endtimeView.getTag();
			if (opened) {
				hideEndtimeView();
			} else {
				endtimeView.setVisibility(View.VISIBLE);
				endtimeView.setTag(true);
				hideStarttimeView();
			}
		} else if (v.getId() == R.id.notice_type_view) {
			// The reminder dialog opens only when neither picker is open; otherwise the tap just
			// closes the pickers.
			boolean startOpened = (Boolean) starttimeView.getTag();
			boolean endOpened = (Boolean) endtimeView.getTag();
			if (startOpened || endOpened) {
				hideStarttimeView();
				hideEndtimeView();
				return;
			}
			creatNoticeDialog();
		} else if (v.getId() == R.id.content_layout) {
			boolean startOpened = (Boolean) starttimeView.getTag();
			boolean endOpened = (Boolean) endtimeView.getTag();
			if (startOpened || endOpened) {
				hideStarttimeView();
				hideEndtimeView();
				return;
			}
			Intent intent = new Intent(PublishScheduleActivity.this,
					EditContentActivity.class);
			intent.putExtra("content", contentText.getText().toString());
			startActivityForResult(intent, INPUT_CONTENT);
		} else {
			hideStarttimeView();
			hideEndtimeView();
		}
	}

	/**
	 * Hiding also resets the tag, so the open checks read false afterwards.
	 */
	private void hideStarttimeView() {
		starttimeView.setVisibility(View.GONE);
		starttimeView.setTag(false);
	}

	private void hideEndtimeView() {
		endtimeView.setVisibility(View.GONE);
		endtimeView.setTag(false);
	}

	/* 设置时间文本显示 */
	private void setStartTimeText(int mYear, int mMonth, int mDay, int mHour,
			int mMins) {
		String date = mYear + "年" + mMonth + "月" + mDay + "日  "
				+ format(mHour) + ":" + format(mMins);
		starttimeText.setText(date);
	}

	/* 设置时间文本显示 */
	private void setEndTimeText(int mYear, int mMonth, int mDay, int mHour,
			int mMins) {
		String date = mYear + "年" + mMonth + "月" + mDay + "日  "
				+ format(mHour) + ":" + format(mMins);
		endtimeText.setText(date);
	}

	/**
	 * Pads a number to at least two digits for display; for example, 7 becomes "07", 12 stays
	 * "12", and 0 becomes "00".
	 */
	private String format(int x) {
		String s = "" + x;
		if (s.length() == 1) {
			s = "0" + s;
		}
		return s;
	}

	@Override
	public void setScheduleId(String scheduleId) {
		this.scheduleId = scheduleId;
	}
	
	/**
	 * Fills the form from a loaded schedule. It posts to the UI thread so the view updates run
	 * there whatever thread the controller uses.
	 */
	@Override
	public void setScheduleParamValue(final ScheduleModel model) {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				creatorId = model.getCreatorId();
				
				chatid = model.getChatid();
				
				titleEditText.setText(model.getTitle());
				// setText has already fired the text watcher, which set size 17; size 18 is
				// applied afterwards, and the cursor is placed after the last character.
				if (!TextUtils.isEmpty(model.getTitle()) && model.getTitle().length() > 0) {
					titleEditText.setTextSize(18);
					titleEditText.setSelection(model.getTitle().length());
				} else {
					titleEditText.setTextSize(15);
				}
				contentText.setText(model.getContent());
				// Only the texts, starttime/endtime and the endCalendar field change here; the
				// wheels and the startCalendar field are not moved.
				Calendar calendar = Calendar.getInstance();
				// The model's times are in seconds; multiplying by 1000L in long arithmetic gives
				// milliseconds. For example, 1,700,000,000 becomes 1,700,000,000,000.
				calendar.setTimeInMillis(model.getStarttime() * 1000L);
				setStartTimeText(calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH) + 1,
						calendar.get(Calendar.DAY_OF_MONTH),
						calendar.get(Calendar.HOUR_OF_DAY),
						calendar.get(Calendar.MINUTE));
				starttime = calendar.getTimeInMillis();
				
				schedule_type = model.getType();
				// The reminder text is set from the type without the prefix that creatNoticeDialog
				// adds.
				String type = ConstantModel.getScheduleType(model.getType());
				noticeText.setText(type);
				calendar.setTimeInMillis(model.getEndtime() * 1000L);
				setEndTimeText(calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH) + 1,
						calendar.get(Calendar.DAY_OF_MONTH),
						calendar.get(Calendar.HOUR_OF_DAY),
						calendar.get(Calendar.MINUTE));
				endtime = calendar.getTimeInMillis();
				// endCalendar is synced so that opening the end picker starts the wheels at the
				// loaded end time.
				endCalendar.setTimeInMillis(endtime);
				
			}
		});
	}

	/**
	 * Back returns RESULT_OK without the "finish" extra, unlike the path after the contact page.
	 */
	@Override
	protected void back() {
		super.back();
		hideSoftInput(titleEditText);
		Intent i = new Intent();
		setResult(RESULT_OK, i);
		finish();
	}

	/**
	 * Closes the soft keyboard through the window token of the given view.
	 */
	private void hideSoftInput(View view) {
		InputMethodManager inputMethodManager = (InputMethodManager) this
				.getSystemService(INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Shows the schedule_type string array as a list. The tapped index becomes schedule_type, and
	 * the reminder row shows a prefix followed by the type text.
	 */
	public void creatNoticeDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(
				PublishScheduleActivity.this);
		dialog.setTitle(getResources().getString(R.string.hint));
		dialog.setItems(typeItems, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The list position is stored directly as the type, so the order of the string
				// array must match the codes that ConstantModel.getScheduleType expects.
				schedule_type = which;
				String type = "提醒  " + ConstantModel.getScheduleType(which);
				noticeText.setText(type);
				dialog.dismiss();
			}
		});
		dialog.setNegativeButton(getResources().getString(R.string.cancel), null);
		dialog.show();
	}

	@Override
	protected String getTAG() {
		return TAG;
	}

}
