/*
 * Runs schedule publishing end to end: a launched host logged in as the creator works the screens
 * while a second logged-in peer receives the notices the server forwards. The first test goes from
 * the list screen to the publish screen, picks a member, meets each validation toast in turn,
 * submits, then opens and deletes the schedule, checking the 104 and 111 notices the peer gets.
 * The second stores a schedule and its members directly, opens it for editing and submits it
 * unchanged. Screens update asynchronously, so each wait runs the host in 100 ms steps, at most
 * 100 times.
 */
package com.calsalia.ecloud.bcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.calsalia.ecloud.AppHost;
import com.calsalia.ecloud.Peer;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.communication.protocol.incoming.In0104;
import com.calsalia.ecloud.communication.protocol.incoming.In0111;
import com.calsalia.ecloud.model.ScheduleModel;
import com.calsalia.ecloud.schedule.activity.PublishScheduleActivity;
import com.calsalia.ecloud.schedule.activity.ScheduleDetailActivity;
import com.calsalia.ecloud.schedule.activity.ScheduleListActivity;
import com.calsalia.ecloud.schedule.activity.wheelview.WheelView;
import com.calsalia.ecloud.store.ScheduleDAO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class SchedulePublishTest {

	/**
	 * Looks the field up only on the object's own class.
	 */
	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** The list position of the schedule with this title (the list has a header row). */
	private static int row(ListView rows, String title) {
		// Returns -1 when no row has the title, which the waits after deletion rely on.
		for (int i = 1; i < rows.getAdapter().getCount(); i++) {
			if (title.equals(((ScheduleModel) rows.getAdapter().getItem(i)).getTitle())) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void scheduleIsPublishedToMembersShownAndDeleted() throws Exception {
		// The host user is the creator, id 1001 as the checks on the notice show; the peer stays
		// connected only to read what reaches it.
		AppHost host = new AppHost();
		host.launch();
		host.logIn("zhangwei", "zw123456");
		Peer lina = new Peer("lina", "ln123456");
		host.screen.startActivity(new Intent(host.app, ScheduleListActivity.class));
		Activity list = host.next(5000);
		host.run(500);
		list.findViewById(R.id.function_button).performClick();
		PublishScheduleActivity publish = (PublishScheduleActivity) host.next(5000);
		host.run(500);

		// 添加成员: the add tile, and 李娜 in the contact picker
		GridView members = (GridView) publish.findViewById(R.id.member_item_gv);
		// Two tiles to start with; position 1 is the add tile, which opens the contact picker, and
		// its OK button returns the selection.
		assertEquals(2, members.getAdapter().getCount());
		members.performItemClick(null, 1, 0);
		BroadcastSendTest.pick(host, "Example Technology", "Research and Development", "Li Na");
		host.screen.findViewById(R.id.btn_ok).performClick();
		host.run(500);
		View ok = publish.findViewById(R.id.function_button);
		// The title is still empty, so the first toast is about the title; checks go title, then
		// start time, then end time.
		ok.performClick();
		assertEquals("请输入标题...", ShadowToast.getTextOfLatestToast());
		((EditText) publish.findViewById(R.id.reminder_title_et)).setText("项目评审");
		// a content of more than a hundred characters goes out cut to its 301-byte field
		StringBuilder content = new StringBuilder();
		// Ten copies of a 17-character sentence give 170 characters, over 500 bytes in UTF-8, so
		// the peer's copy is compared only on its first 100 characters.
		for (int i = 0; i < 10; i++) {
			content.append("请各部门于周五前提交季度工作总结。");
		}
		((TextView) publish.findViewById(R.id.content_text)).setText(content);
		ok.performClick();
		// The start still defaults to a time not after now, so this submit fails on the start
		// time.
		assertEquals("开始时间须大于当前时间", ShadowToast.getTextOfLatestToast());
		// a year on: the start moves, and the end follows it two hours later
		WheelView year = (WheelView) publish.findViewById(R.id.startyearView);
		year.setCurrentItem(year.getCurrentItem() + 1);
		publish.findViewById(R.id.end_date_view).performClick();
		WheelView endYear = (WheelView) publish.findViewById(R.id.endyearView);
		endYear.setCurrentItem(endYear.getCurrentItem() - 1);
		ok.performClick();
		assertEquals("结束时间须大于开始时间", ShadowToast.getTextOfLatestToast());
		endYear.setCurrentItem(endYear.getCurrentItem() + 1);
		ok.performClick();

		In0104 notice = (In0104) lina.receive(104);
		ScheduleModel sent = (ScheduleModel) field(notice, "mScheduleModel");
		assertEquals("项目评审", sent.getTitle());
		assertEquals(content.substring(0, 100), sent.getContent().substring(0, 100));
		assertEquals(1001, sent.getCreatorId());
		// Two users: the creator and the picked member.
		assertEquals(2, sent.getUsers().length);
		assertEquals(7200, sent.getEndtime() - sent.getStarttime());
		// Waits for the publish screen to close, then for the new row to show in the list.
		for (int i = 0; i < 100 && !publish.isFinishing(); i++) {
			host.run(100);
		}
		ListView rows = (ListView) list.findViewById(R.id.lv_schedule);
		for (int i = 0; i < 100 && row(rows, "项目评审") < 0; i++) {
			host.run(100);
		}
		rows.performItemClick(null, row(rows, "项目评审"), 0);
		ScheduleDetailActivity detail = (ScheduleDetailActivity) host.next(5000);
		assertEquals("项目评审", ((TextView) detail.findViewById(R.id.title_text)).getText().toString());
		GridView shown = (GridView) detail.findViewById(R.id.member_item_gv);
		// The detail's member grid fills asynchronously, so it is polled until it has rows.
		for (int i = 0; i < 100 && shown.getAdapter().getCount() == 0; i++) {
			host.run(100);
		}
		assertEquals(2, shown.getAdapter().getCount());

		// Deleting sends the peer a 111 carrying the same schedule id, then removes the schedule
		// from the DAO and its row from the list.
		detail.findViewById(R.id.delete_button).performClick();
		In0111 deleted = (In0111) lina.receive(111);
		assertEquals(sent.getScheduleId(), field(deleted, "schedule_id"));
		for (int i = 0; i < 100 && !detail.isFinishing(); i++) {
			host.run(100);
		}
		assertNull(ScheduleDAO.getInstance().queryScheduleByID(sent.getScheduleId(), 1001));
		for (int i = 0; i < 100 && row(rows, "项目评审") > 0; i++) {
			host.run(100);
		}
		assertEquals(-1, row(rows, "项目评审"));
	}

	/** A schedule opened for editing and saved unchanged keeps its reminder type. */
	@Test
	public void anEditedScheduleKeepsItsReminderType() throws Exception {
		AppHost host = new AppHost();
		host.launch();
		host.logIn("zhangwei", "zw123456");
		Peer lina = new Peer("lina", "ln123456");
		// A start one day ahead keeps the stored schedule valid when it is submitted again.
		long start = System.currentTimeMillis() / 1000 + 86400;
		ScheduleModel m = new ScheduleModel();
		m.setScheduleId("s901");
		m.setSelfId(1001);
		m.setCreatorId(1001);
		m.setTitle("周会");
		m.setContent("");
		m.setChatid("g901");
		m.setStarttime(start);
		m.setEndtime(start + 3600);
		m.setType(2);
		m.setReadFlag(1);
		ScheduleDAO.getInstance().saveSchedule(m);
		ScheduleDAO.getInstance().saveScheduleMember("s901", 1001, "张伟");
		ScheduleDAO.getInstance().saveScheduleMember("s901", 1002, "李娜");
		// Opening with schedule_id and from_tag 2 loads the stored schedule, reminder type 2, for
		// editing.
		host.screen.startActivity(new Intent(host.app, PublishScheduleActivity.class)
				.putExtra("schedule_id", "s901").putExtra("from_tag", 2));
		PublishScheduleActivity publish = (PublishScheduleActivity) host.next(5000);
		host.run(500);
		publish.findViewById(R.id.function_button).performClick();
		In0104 notice = (In0104) lina.receive(104);
		assertEquals(2, ((ScheduleModel) field(notice, "mScheduleModel")).getType());
	}
}
