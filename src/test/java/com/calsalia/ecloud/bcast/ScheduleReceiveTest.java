package com.calsalia.ecloud.bcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import com.calsalia.ecloud.AppHost;
import com.calsalia.ecloud.Peer;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.communication.protocol.outgoing.Out0102;
import com.calsalia.ecloud.communication.protocol.outgoing.Out0109;
import com.calsalia.ecloud.model.ConstantModel;
import com.calsalia.ecloud.model.ScheduleModel;
import com.calsalia.ecloud.schedule.activity.ScheduleDetailActivity;
import com.calsalia.ecloud.schedule.activity.ScheduleListActivity;
import com.calsalia.ecloud.store.ScheduleDAO;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** By name: ScheduleDAO keeps the application of the first test, whose alarms AppHost fires. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScheduleReceiveTest {

	/** The list position of the schedule with this title (the list has a header row). */
	private static int row(ListView rows, String title) {
		for (int i = 1; i < rows.getAdapter().getCount(); i++) {
			if (title.equals(((ScheduleModel) rows.getAdapter().getItem(i)).getTitle())) {
				return i;
			}
		}
		return -1;
	}

	/** The schedule alarm that ScheduleDAO set for this schedule. */
	private static ShadowAlarmManager.ScheduledAlarm alarm(ShadowAlarmManager alarms, String id) {
		for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
			if (id.equals(shadowOf(a.operation).getSavedIntent().getStringExtra("schedule_id"))) {
				return a;
			}
		}
		return null;
	}

	@Test
	public void scheduleFromAPeerIsStoredAndItsReminderOpensItsDetail() throws Exception {
		AppHost host = new AppHost();
		host.launch();
		host.logIn("zhangwei", "zw123456");
		Peer lina = new Peer("lina", "ln123456");
		int start = (int) (System.currentTimeMillis() / 1000) + 86400 + 15;
		String id = ConstantModel.getGroupId(1002);
		// type 5: 提前一天, due in 15 s (of the wall clock, as the app sets its alarms)
		lina.send(new Out0102(1002, id, "季度总结", "带上报表", ConstantModel.getGroupId(1002), start, start + 3600, 5, 1,
				new int[] { 1002, 1001 }));
		ShadowAlarmManager alarms = shadowOf((AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE));
		// the service thread stores the schedule, then sets its alarm
		for (int i = 0; i < 100 && alarm(alarms, id) == null; i++) {
			host.run(100);
		}
		ScheduleModel stored = ScheduleDAO.getInstance().queryScheduleByID(id, 1001);
		assertNotNull(stored);
		assertEquals("带上报表", stored.getContent());
		assertEquals((start - 86400) * 1000L, alarm(alarms, id).triggerAtTime);
		NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);

		// 提醒 changed to 提前30分钟 on the detail screen before the alarm went: no notice, the alarm is set again
		ScheduleDAO.getInstance().updateScheduleType(id, 3, 1001);
		for (int i = 0; i < 100 && alarm(alarms, id).triggerAtTime != (start - 1800) * 1000L; i++) {
			host.run(1000);
		}
		assertEquals((start - 1800) * 1000L, alarm(alarms, id).triggerAtTime);
		assertNull(shadowOf(nm).getNotification(Long.valueOf(id).intValue()));

		// a schedule due in 30 minutes: its reminder goes in 3 s, and tapping it opens the schedule
		int soon = (int) (System.currentTimeMillis() / 1000) + 1800 + 3;
		String next = ConstantModel.getGroupId(1002);
		lina.send(new Out0102(1002, next, "项目周会", "", ConstantModel.getGroupId(1002), soon, soon + 3600, 3, 1,
				new int[] { 1002, 1001 }));
		for (int i = 0; i < 100 && shadowOf(nm).getNotification(Long.valueOf(next).intValue()) == null; i++) {
			host.run(1000);
		}
		shadowOf(nm).getNotification(Long.valueOf(next).intValue()).contentIntent.send();
		ScheduleDetailActivity detail = (ScheduleDetailActivity) host.next(5000);
		assertEquals("项目周会", ((TextView) detail.findViewById(R.id.title_text)).getText().toString());

		ScheduleListActivity list = Robolectric.buildActivity(ScheduleListActivity.class).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.lv_schedule);
		for (int i = 0; i < 100 && row(rows, "季度总结") < 0; i++) {
			host.run(100);
		}
		assertTrue(row(rows, "季度总结") > 0);
		assertEquals("新日程", ((TextView) list.findViewById(R.id.date_view)).getText().toString());

		lina.send(new Out0109(1002, id, stored.getChatid()));
		for (int i = 0; i < 100 && row(rows, "季度总结") > 0; i++) {
			host.run(100);
		}
		assertNull(ScheduleDAO.getInstance().queryScheduleByID(id, 1001));
		assertEquals(-1, row(rows, "季度总结"));
	}

	/** lina moves a schedule an hour later: its one reminder moves with it, none stays at the old time. */
	@Test
	public void theReminderOfAMovedScheduleMovesWithIt() throws Exception {
		AppHost host = new AppHost();
		host.launch();
		host.logIn("zhangwei", "zw123456");
		Peer lina = new Peer("lina", "ln123456");
		int start = (int) (System.currentTimeMillis() / 1000) + 86400;
		String id = ConstantModel.getGroupId(1002);
		// type 1: 准时提醒
		lina.send(new Out0102(1002, id, "项目周会", "", ConstantModel.getGroupId(1002), start, start + 3600, 1, 1,
				new int[] { 1002, 1001 }));
		// ScheduleDAO sets its alarms through the application of the first test of this JVM
		Field context = ScheduleDAO.class.getDeclaredField("context");
		context.setAccessible(true);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) ((Context) context.get(ScheduleDAO.getInstance()))
				.getSystemService(Context.ALARM_SERVICE));
		for (int i = 0; i < 100 && !reminders(alarms, id).contains(start * 1000L); i++) {
			host.run(100);
		}
		lina.send(new Out0102(1002, id, "项目周会", "", ConstantModel.getGroupId(1002), start + 3600, start + 7200, 1, 2,
				new int[] { 1002, 1001 }));
		for (int i = 0; i < 100 && !reminders(alarms, id).contains((start + 3600) * 1000L); i++) {
			host.run(100);
		}
		assertEquals(Arrays.asList((start + 3600) * 1000L), reminders(alarms, id));
	}

	/** The times of the schedule alarms set for this schedule. */
	private static List<Long> reminders(ShadowAlarmManager alarms, String id) {
		List<Long> times = new ArrayList<Long>();
		for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
			if (id.equals(shadowOf(a.operation).getSavedIntent().getStringExtra("schedule_id"))) {
				times.add(a.triggerAtTime);
			}
		}
		return times;
	}
}
