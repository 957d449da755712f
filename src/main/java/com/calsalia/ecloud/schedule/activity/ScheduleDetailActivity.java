/*
 * Shows one schedule's details and its member grid, and lets the user edit, delete, start a chat
 * or change the reminder type. onCreate reads the schedule id from the intent and builds the
 * views. Each onResume asks ScheduleDetailController to query the schedule and its members, and
 * the controller calls back bindData and loadMember through the ScheduleDetailScreen interface.
 * The type field holds the current reminder type; back() returns it with the id as the activity
 * result. After each bind, ContentLine waits for layout and then decides whether the content can
 * be expanded.
 */
package com.calsalia.ecloud.schedule.activity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.calsalia.ecloud.BaseActivity;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.component.MemberGridView;
import com.calsalia.ecloud.controller.ScheduleDetailController;
import com.calsalia.ecloud.im.activity.ContactViewActivity;
import com.calsalia.ecloud.model.ChatMemberModel;
import com.calsalia.ecloud.model.ConstantModel;
import com.calsalia.ecloud.model.ScheduleModel;
import com.calsalia.ecloud.schedule.activity.adapter.ScheduleMemberListAdapter;
import com.calsalia.ecloud.store.OrganizationDAO;
import com.calsalia.ecloud.ui.ScheduleDetailScreen;

import java.util.ArrayList;
import java.util.Calendar;

public class ScheduleDetailActivity extends BaseActivity implements ScheduleDetailScreen, View.OnClickListener{
	
	private MemberGridView memberGridView;

	private ScheduleMemberListAdapter memberListAdapter;
	
	private ArrayList<ChatMemberModel> listData = new ArrayList<ChatMemberModel>();

	private TextView typeText, creatorText;	//通知类型，发布人
	
	private ScheduleDetailController controller;
	
	private TextView titleText, contentText,timeText;
	
	private ImageButton  editButton, deleteButton;
	
	private LinearLayout contentView;
	
	private ImageView chatView;
	
	private String scheduleId;
	
	private Calendar calendar = Calendar.getInstance();

	/**
	 * Request code for the contact screen; onActivityResult matches on it to finish this screen as
	 * well.
	 */
	private static final int  USER_IFON =3;
	
	private String[] typeItems;
	
	private FrameLayout clock_notice_fl;
	
	private NotificationManager mNotiManager;
	
	private ToggleButton moreBtn;
	
	/**
	 * True while the content shows all of its lines; both the more toggle and the content view
	 * keep it in step.
	 */
	private boolean isOpen = false;
	
	private int readtag = 1;
	
	/**
	 * Last reminder type, taken from bindData or the type dialog and sent back to the caller by
	 * back().
	 */
	private int type = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedule_detail);
		
		readtag = getIntent().getIntExtra("readtag", 1);
		
		scheduleId = getIntent().getStringExtra("schedule_id");
		mNotiManager=(NotificationManager)this.getSystemService(NOTIFICATION_SERVICE);
		// schedule_id must be a numeric string or Long.valueOf throws; the notification id is the
		// int value of that number.
		mNotiManager.cancel(Long.valueOf(scheduleId).intValue());
		
		initTitleView();
		
		initView();
		
		initMemberView();
		
		controller = new ScheduleDetailController(this, this);
		controller.initialize(userid);
	}
	
	 @Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not only in onCreate, so edits made in PublishScheduleActivity
		// show when the user returns.
		controller.queryScheduleModel(scheduleId);
		controller.loadMember(scheduleId);
	}
	
	private void initTitleView() {
		initHeader();
		setTopTitle(getResources().getString(R.string.scheduleDetail));
	}
	
	@Override
	protected void back() {
		Intent intent = new Intent();
		intent.putExtra("schedule_id", scheduleId);
		intent.putExtra("type", this.type);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		controller.onDestory();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// A successful return from the contact screen also closes this screen, with finish=true in
		// the result so the caller can react.
		if(resultCode == RESULT_OK &&  requestCode == USER_IFON ){
			Intent intent = new Intent();
			intent.putExtra("finish", true);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	private void initView() {
		typeItems = getResources().getStringArray(R.array.schedule_type);
		titleText = (TextView) findViewById(R.id.title_text);
		contentText = (TextView) findViewById(R.id.content_text);
		
		// setLines fixes both the minimum and maximum at 3; the next setMaxLines lifts only the
		// maximum, so at least 3 lines stay reserved.
		contentText.setLines(3);
		
		contentView = (LinearLayout) findViewById(R.id.content_view);
		contentView .setOnClickListener(this);
		
		contentText.setMaxLines(Integer.MAX_VALUE);
		typeText = (TextView) findViewById(R.id.type_text);
		creatorText = (TextView) findViewById(R.id.creator_text);
		clock_notice_fl = (FrameLayout)findViewById(R.id.clock_notice_fl);//点击弹出通知类型选择
		clock_notice_fl.setOnClickListener(this);
		
		moreBtn = (ToggleButton)findViewById(R.id.more_view);
		moreBtn.setOnClickListener(this);
		timeText = (TextView) findViewById(R.id.time_text);
		editButton = (ImageButton) findViewById(R.id.edit_button);
		editButton.setOnClickListener(this);
		deleteButton = (ImageButton) findViewById(R.id.delete_button);
		deleteButton.setOnClickListener(this);

		
		chatView = (ImageView) findViewById(R.id.in_chat_view);
		chatView.setOnClickListener(this);
		
	}

	private void initMemberView() {
		memberGridView = (MemberGridView) findViewById(R.id.member_item_gv);
		memberListAdapter = new ScheduleMemberListAdapter(this, listData);
		memberGridView.setAdapter(memberListAdapter);
		memberGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				ChatMemberModel memberModel = listData.get(position);
				// A contact opens only for members the organization store knows; other taps do
				// nothing.
				if(OrganizationDAO.getInstance().getUserShortInfo(memberModel.getUserid())!=null)
				{
					Intent _Intent =new Intent(ScheduleDetailActivity.this, ContactViewActivity.class);
					// The contact screen expects an Integer, so the string user id is parsed here
					// and must be numeric.
					_Intent.putExtra("userid", Integer.valueOf(memberModel.getUserid()));
					_Intent.putExtra("from_tag", "from_chat");
					startActivityForResult(_Intent, USER_IFON);
				}
			}
		});
	}

	

	@Override
	public Object getUiScreen() {
		return this;
	}

	@Override
	public void bindData(ScheduleModel model) {
		titleText.setText(model.getTitle());
		contentText.setText(model.getContent());
		String time = getTime(model.getStarttime(), model.getEndtime());
		timeText.setText(time);
		// Kept so back() can report the type even if the dialog is never used.
		this.type =model.getType();
		String type =  "提醒" + "  " + ConstantModel.getScheduleType(model.getType());
		typeText.setText(type);
		creatorText.setText(model.getCreatorName()+"  发起");
		
		// A new task is needed on each bind because an AsyncTask can run only once.
		ContentLine contentLine = new ContentLine();
		contentLine.execute();
	}
	
	/**
	 * Times arrive in seconds and are scaled to milliseconds. The shared calendar is reused for
	 * both ends, so each field is read before it is reset. Example: 5 March 09:30 to 11:00 the
	 * same day gives "03/05 09:30 - 11:00", and an end on 6 March at 08:00 gives "03/05 09:30 -
	 * 03/06 08:00". Years are not compared.
	 */
	private String getTime(long starttime , long endtime){
		calendar.setTimeInMillis(starttime*1000);
		// Calendar.MONTH is zero-based, hence the +1 when formatting.
		int sMonth = calendar.get(Calendar.MONTH);
		int sDay = calendar.get(Calendar.DAY_OF_MONTH);
		int sHour = calendar.get(Calendar.HOUR_OF_DAY);
		int sMins = calendar.get(Calendar.MINUTE);
		
		calendar.setTimeInMillis(endtime*1000);
		int eMonth = calendar.get(Calendar.MONTH);
		int eDay = calendar.get(Calendar.DAY_OF_MONTH);
		int eHour = calendar.get(Calendar.HOUR_OF_DAY);
		int eMins = calendar.get(Calendar.MINUTE);
		String times;
		if(sMonth == eMonth){
			if(sDay == eDay){
				times = format(sMonth+1) + "/" + format(sDay) + " " + format(sHour) + ":" + format(sMins) + " - " + format(eHour) + ":" + format(eMins);
			}else{
				times = format(sMonth+1) + "/" + format(sDay) + " " + format(sHour) + ":" + format(sMins) + " - " + format(eMonth+1) + "/" + format(eDay) + " " + format(eHour) + ":" + format(eMins);
			}
		}else{
			times = format(sMonth+1) + "/" + format(sDay) + " " + format(sHour) + ":" + format(sMins) + " - " + format(eMonth+1) + "/" + format(eDay) + " " + format(eHour) + ":" + format(eMins);
		}
		return times;
	}
	
	/**
	 * Pads one-digit numbers to two digits, so 7 becomes "07" and 12 stays "12".
	 */
	private String format(int x){
		String s = "" + x;
		if(s.length()==1)
			s =  "0" + s;
		return s;
	}

	@Override
	public void loadMember(ArrayList<ChatMemberModel> list) {
		// Refills the list in place because the adapter holds this same list instance.
		listData.clear();
		listData.addAll(list);
		memberListAdapter.notifyDataSetChanged();
		
	}

	@Override
	public void onClick(View v) {
		
		if(v.getId() == R.id.edit_button){
			Intent intent = new Intent(this, PublishScheduleActivity.class);
			intent.putExtra("schedule_id", scheduleId);
			intent.putExtra("from_tag", 2);
			startActivity(intent);
		}else if(v.getId() == R.id.delete_button){
			controller.deleteSchedule();
		}else if(v.getId() == R.id.in_chat_view){
			// A chat starts only when the schedule has more than one member.
			if(listData.size()>1){
				controller.startChat();
			}
		
		}else if(v.getId()==R.id.clock_notice_fl){
			creatDialog();
		}else if(v.getId()==R.id.more_view){
			// The toggle has already changed its own state, so its checked state chooses between
			// unlimited and 3 lines.
			if(moreBtn.isChecked()){
				contentText.setMaxLines(Integer.MAX_VALUE);
				isOpen = true;
			}else{
				contentText.setMaxLines(3);
				isOpen = false;
			}
		}else if( v.getId()== R.id.content_view){
			// Tapping the content toggles like the more button and updates its checked state to
			// match.
			if(!isOpen){
				contentText.setMaxLines(Integer.MAX_VALUE);
				isOpen = true;
				moreBtn.setChecked(true);
			}else{
				contentText.setMaxLines(3);
				isOpen = false;
				moreBtn.setChecked(false);
			}
		}
	}

	public void creatDialog(){
		 	AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		 	dialog.setTitle(getResources().getString(R.string.hint));
		 	dialog.setItems(typeItems, new DialogInterface.OnClickListener() {
		 		@Override
		 		public void onClick(DialogInterface dialog, int which) {
		 			// The tapped index into typeItems becomes the new type. The label is set here
		 			// directly, without waiting for a new query.
		 			ScheduleDetailActivity.this.type = which;
		 			controller.updateScheduleType(scheduleId, which);
		 			String type =  "提醒" + "  " + ConstantModel.getScheduleType(which);
					typeText.setText(type);
		 			dialog.dismiss();
		 		}
		 	});
		 	dialog.setNegativeButton(getResources().getString(R.string.cancel), null);
		 	dialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through back() so that the result with the id and type is always set before
		// finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	// 延时等待文本排版完成后，按内容行数决定是否显示展开按钮
	private class ContentLine extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		
		private void start() {
			execute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				Thread.sleep(700);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			int lineCount = contentText.getLineCount();
			// Only content longer than 8 lines gets the more button and a clickable content area.
			// Shorter content shows in full with at least 3 lines; 2 lines, for example, still
			// takes 3.
			if(lineCount > 8){
				moreBtn.setVisibility(View.VISIBLE);
				contentText.setLines(lineCount);
				contentView.setClickable(true);
			}else{
				if(lineCount < 3)
					lineCount = 3;
				moreBtn.setVisibility(View.GONE);
				contentView.setClickable(false);
				contentText.setLines(lineCount);
			}
			
		}
	}

	@Override
	protected String getTAG() {
		return TAG;
	}
	
	public static final String TAG = "ScheduleDetailActivity";
	
}
