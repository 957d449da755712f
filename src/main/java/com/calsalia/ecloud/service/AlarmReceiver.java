/*
 * Handles the schedule alarm broadcast by cancelling the matching alarm and loading the schedule
 * for the stored user. It then either posts a notification or sets the alarm again. onReceive
 * stores the context in a field that noticeSchedule reads, so noticeSchedule only works after
 * onReceive has run.
 */
package com.calsalia.ecloud.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;

import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.model.ScheduleModel;
import com.calsalia.ecloud.schedule.activity.ScheduleDetailActivity;
import com.calsalia.ecloud.store.ScheduleDAO;

public class AlarmReceiver extends BroadcastReceiver {
	private Context context;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
        synchronized(intent) { 
			if (intent.getAction().equals("schedule_notice")) {
				AlarmManager alarm = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
				Intent sintent = intent;
				// Builds a PendingIntent from the same intent with request code 0, so it can match
				// the one used to set the alarm and let cancel drop it.
				PendingIntent sender = PendingIntent.getBroadcast(context, 0, sintent, 0);
				alarm.cancel(sender);
				SharedPreferences sharedPreferences = context.getSharedPreferences(
						context.getResources().getString(R.string.packagename), Context.MODE_PRIVATE);
				// The user id comes from the preferences named after the package, and is 0 when
				// none is stored.
				int userid = sharedPreferences.getInt("userid", 0);
				String scheduleId = intent.getStringExtra("schedule_id");
				int type = intent.getIntExtra("notice_type",0);
				ScheduleModel model = ScheduleDAO.getInstance().queryScheduleByID(scheduleId,userid);
				if(model != null){
					// The notice type sent with the alarm must equal the schedule's current type.
					// If the type has changed since the alarm was set, the alarm is set again from
					// the current model and no notification is posted.
					if(type == model.getType()){
						noticeSchedule(model);
					}else{
						ScheduleDAO.getInstance().setAlarm(model);
					}
				}
			}
        }  
	}
	
	public void noticeSchedule(ScheduleModel model){
		String title = context.getResources().getString(R.string.schedule_hint);
		String content = model.getTitle();
		NotificationManager mNotiManager = 
				(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(ECloudApp.i());
		builder.setContentTitle(title)
		.setContentText(content)
		.setSmallIcon(R.drawable.icon);
		
		Intent intent = new Intent();
		intent.putExtra("schedule_id", model.getScheduleId());
		intent.setClass(ECloudApp.i(), ScheduleDetailActivity.class);
		// The action is the current time in milliseconds, so this intent does not compare equal to
		// an earlier one. This gives a separate PendingIntent instead of updating an existing
		// one's extras.
		intent.setAction(Long.toString(System.currentTimeMillis()));
		PendingIntent contextIntent = PendingIntent.getActivity(ECloudApp.i(), model.getId(),
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(contextIntent);
		Notification notification = builder.build();
		notification.defaults = Notification.DEFAULT_SOUND;
		notification.flags = Notification.FLAG_AUTO_CANCEL; 
		// The notification id is the schedule id parsed as a long and narrowed to int, so a later
		// notice for the same schedule replaces the earlier one.
		mNotiManager.notify(Long.valueOf(model.getScheduleId()).intValue(), notification);
	}
}
