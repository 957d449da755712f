/*
 * Checks broadcast and schedule rules under Robolectric by calling the singleton DAOs, the
 * broadcast controller, the sort utilities and the 71 decoder directly, with no host running. One
 * test seeds sent broadcasts, reply records and a send queue, then checks timeout, reply counts,
 * the chat summary and deletion. Another builds a recipient selection and checks how it is chunked
 * and queued. The rest check reply and contact sort order, hand-packed 71 frames read back by
 * reflection, and the order, day headers and counts of schedule lists. Tests that depend on time
 * first pin the app's server time and elapsed clock.
 */
package com.calsalia.ecloud.bcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.communication.protocol.incoming.In0071;
import com.calsalia.ecloud.controller.BroadcastChatController;
import com.calsalia.ecloud.im.activity.DeptElement;
import com.calsalia.ecloud.model.BroadcastChatModel;
import com.calsalia.ecloud.model.BroadcastContentModel;
import com.calsalia.ecloud.model.BroadcastReply;
import com.calsalia.ecloud.model.ScheduleModel;
import com.calsalia.ecloud.store.BroadcastDAO;
import com.calsalia.ecloud.store.ScheduleDAO;
import com.calsalia.ecloud.ui.BroadcastChatScreen;
import com.calsalia.ecloud.utils.BroadcastreplySortUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	/**
	 * Looks the field up only on the object's own class, so a field declared in a superclass would
	 * throw NoSuchFieldException.
	 */
	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/**
	 * Every broadcast built here is in chat c1, sent by user 1001 to two recipients, with its
	 * content ending in its id so the chat summary can be matched to one broadcast.
	 */
	private static BroadcastContentModel content(String id, int chattime, int sendFlag) {
		BroadcastContentModel m = new BroadcastContentModel();
		m.setChatid("c1");
		m.setBroadcast_id(id);
		m.setChattime(chattime);
		m.setContent("通知" + id);
		m.setSendFlag(sendFlag);
		m.setUserid(1001);
		m.setReciverCount(2);
		m.setRecivers("{}");
		return m;
	}

	@Test
	public void sentBroadcastsTimeOutAndCountRepliersAndUnreadReplies() {
		// Server time and the elapsed clock are pinned together, so the DAO sees broadcast 11 as
		// 120 s old and broadcast 12 as 10 s old.
		int now = (int) (System.currentTimeMillis() / 1000);
		ECloudApp.i().setServerCurrentTime(now);
		ECloudApp.i().setElapsedRealtime(SystemClock.elapsedRealtime());
		BroadcastDAO dao = BroadcastDAO.getInstance();
		dao.saveBroadcastContent(content("11", now - 120, 1));
		dao.saveBroadcastContent(content("12", now - 10, 1));
		dao.saveBroadcastSendQueue(12, 501, 1001, "{}");
		// Three reply records from two users, 1002 twice and 1003 once, give two distinct repliers
		// but three unread replies.
		dao.saveBroadcastReplyRecord(11, 1002, now - 100);
		dao.saveBroadcastReplyRecord(11, 1002, now - 90);
		dao.saveBroadcastReplyRecord(11, 1003, now - 80);

		ArrayList<BroadcastContentModel> list = dao.getBroadcastContentList("c1", 1001);
		assertEquals(2, list.get(0).getSendFlag()); // unanswered for over 60 s: failed
		assertEquals(1, list.get(1).getSendFlag());
		// The reply count counts users, not records, so the two records from 1002 count once: 1002
		// and 1003 give 2.
		assertEquals(2, list.get(0).getReplyCount());
		// Unread replies count every record, giving 3; resetting user 1002 clears its two and
		// leaves the one from 1003.
		assertEquals(3, dao.getNewBroadcastReply(11));
		dao.resetUnReadCount(11, 1002);
		assertEquals(1, dao.getNewBroadcastReply(11));

		ArrayList<BroadcastChatModel> chats = new ArrayList<BroadcastChatModel>();
		// Fills the passed list with one summary row per chat: the subject comes from the
		// recipient count of 2, and the content comes from broadcast 12, the later of the two.
		dao.loadBroadcastChat(1001, chats);
		assertEquals(1, chats.size());
		assertEquals("2位接收者", chats.get(0).getSubject());
		assertEquals("通知12", chats.get(0).getContent());
		assertEquals(1, chats.get(0).getReplyCount());

		// Deleting the chat also removes the reply records and send-queue rows of its broadcasts,
		// as the three checks below show.
		dao.deleteBroadcastList("c1");
		assertTrue(dao.getBroadcastContentList("c1", 1001).isEmpty());
		assertEquals(0, dao.getBroadcastReplyUser(11));
		assertEquals(0, dao.getBroadcastSendQueue(12, 1001));
	}

	@Test
	public void recipientsGoOutInChunksOfAHundredDepartmentsFirst() throws Exception {
		ECloudApp.i().setServerCurrentTime((int) (System.currentTimeMillis() / 1000));
		ECloudApp.i().setElapsedRealtime(SystemClock.elapsedRealtime());
		ArrayList<BroadcastContentModel> shown = new ArrayList<BroadcastContentModel>();
		// The screen stub does nothing on refresh and has no UI; shown is the list the controller
		// adds sent broadcasts to, and it is read again below.
		BroadcastChatController controller = new BroadcastChatController(ECloudApp.i(), new BroadcastChatScreen() {
			public void notifyChangeData() {
			}

			public Object getUiScreen() {
				return null;
			}
		}, shown);
		JSONArray users = new JSONArray();
		// 147 users plus 3 departments make the 150 recipients that the count states.
		for (int i = 0; i < 147; i++) {
			users.put(2000 + i);
		}
		JSONObject member = new JSONObject().put("deptid", new JSONArray("[2,3,4]")).put("userid", users);
		controller.initialize(1001, "c2", new JSONObject().put("count", 150).put("member", member).toString());
		assertEquals(150, controller.getMemberCount());
		// Recipients are cut into chunks of 100, so 150 gives 100 and 50. Departments come first
		// with type 1, so the first entry is department 2. The last entry of the second chunk,
		// index 49, is user 2000+146 = 2146. Each chunk carries its own msgid.
		JSONArray chunks = new JSONArray(controller.encodeReciver());
		assertEquals(2, chunks.length());
		assertEquals(100, chunks.getJSONObject(0).getJSONArray("arr").length());
		assertEquals(50, chunks.getJSONObject(1).getJSONArray("arr").length());
		JSONObject first = chunks.getJSONObject(0).getJSONArray("arr").getJSONObject(0);
		assertEquals(2, first.getInt("id"));
		assertEquals(1, first.getInt("type"));
		assertEquals(2146, chunks.getJSONObject(1).getJSONArray("arr").getJSONObject(49).getInt("id"));
		assertTrue(chunks.getJSONObject(0).getLong("msgid") != chunks.getJSONObject(1).getLong("msgid"));

		// sending queues every chunk (each goes out as its own Out0069); here no service is bound
		controller.sendTextMessage("全员注意");
		// The queue holds one row per chunk, here 2, keyed by the broadcast id the controller put
		// in shown.
		assertEquals(2, BroadcastDAO.getInstance().getBroadcastSendQueue(Long.valueOf(shown.get(0).getBroadcast_id()), 1001));

		// exactly a hundred stay in one chunk; an unreadable selection counts no one
		JSONArray hundred = new JSONArray();
		for (int i = 0; i < 100; i++) {
			hundred.put(2000 + i);
		}
		// The same member object is reused with no departments and exactly 100 users, which still
		// fits in one chunk.
		member.put("deptid", new JSONArray()).put("userid", hundred);
		controller.initialize(1001, "c2", new JSONObject().put("count", 100).put("member", member).toString());
		assertEquals(1, new JSONArray(controller.encodeReciver()).length());
		// The earlier 100-user selection does not survive a failed initialize: the count drops to
		// 0 and the encoding is an empty array.
		controller.initialize(1001, "c2", "?");
		assertEquals(0, controller.getMemberCount());
		assertEquals("[]", controller.encodeReciver());
	}

	/**
	 * Sets only the name and the total reply count.
	 */
	private static BroadcastReply reply(String name, int total) {
		BroadcastReply r = new BroadcastReply();
		r.setUsername(name);
		r.setReplyTotalCount(total);
		return r;
	}

	/**
	 * The fourth argument is always 1 and the last is null; the tests pass 1 as type for users and
	 * 0 for the department.
	 */
	private static DeptElement element(int id, String title, int type) {
		return new DeptElement(id, title, type, 1, null);
	}

	@Test
	public void repliersComeFirstEachGroupByName() {
		ArrayList<BroadcastReply> replies = new ArrayList<BroadcastReply>(Arrays.asList(
				reply("Wang", 0), reply("Chen", 0), reply("Zhou", 2), reply("Li", 1)));
		// Users who replied come first and are ordered by name, not by count, so Li (1) comes
		// before Zhou (2). Chen and Wang, with no replies, follow, also by name.
		BroadcastreplySortUtils.sortBroadcastReply(replies);
		String names = "";
		for (BroadcastReply r : replies) {
			names += r.getUsername() + " ";
		}
		assertEquals("Li Zhou Chen Wang ", names);

		// in the reply tree users sort the same way (by the unread count kept per user) and
		// departments stay after them
		ArrayList<DeptElement> elements = new ArrayList<DeptElement>(Arrays.asList(element(9, "Sales", 0),
				element(1, "Wang", 1), element(2, "Chen", 1), element(3, "Zhou", 1), element(4, "Li", 1)));
		// Id 1 has no entry and id 2 has 0, yet both fall into the no-reply group, so a missing
		// key sorts like zero.
		HashMap<Integer, Integer> unread = new HashMap<Integer, Integer>();
		unread.put(3, 2);
		unread.put(4, 1);
		unread.put(2, 0);
		BroadcastreplySortUtils.sortContact(elements, unread);
		names = "";
		for (DeptElement e : elements) {
			names += e.getTitle() + " ";
		}
		assertEquals("Li Zhou Chen Wang Sales ", names);
	}

	/**
	 * The frame is an 8-byte header (total length, command 71, an int 0) and a 332-byte fixed
	 * part: 4+4+8+4+1+1+8+300+2 covers sender 1002, receiver 1001, a long, a time, type,
	 * callreply, source id 6, a zero-padded 300-byte title and the declared body length, followed
	 * by the tail.
	 */
	private static In0071 decode(int type, int callreply, byte[] tail, int declaredLen) {
		ByteBuffer b = ByteBuffer.allocate(8 + 332 + tail.length);
		b.putShort((short) b.capacity()).putShort((short) 71).putInt(0);
		b.putInt(1002).putInt(1001).putLong(7L).putInt(1700000000).put((byte) type).put((byte) callreply).putLong(6L);
		// declaredLen is written apart from the real tail length, so a test can declare more body
		// than the frame holds.
		b.put(Arrays.copyOf("标题".getBytes(StandardCharsets.UTF_8), 300)).putShort((short) declaredLen).put(tail);
		In0071 in = new In0071();
		in.decode(b.array());
		return in;
	}

	/**
	 * Encodes s as UTF-8, then pads it with zeros or cuts it to exactly n bytes, like a
	 * fixed-width field.
	 */
	private static byte[] fixed(String s, int n) {
		return Arrays.copyOf(s.getBytes(StandardCharsets.UTF_8), n);
	}

	@Test
	public void broadcastNoticeDecodesTextLightAppAndFileBodies() throws Exception {
		// text whose stated length runs past the message: cut at its end
		In0071 text = decode(0, 1, "你好".getBytes(StandardCharsets.UTF_8), 500);
		// The text is 6 bytes (2 characters × 3 in UTF-8) against a stated 500, and decoding stops
		// at the end of the buffer.
		assertEquals("你好", field(text, "message"));
		assertEquals("标题", field(text, "title"));
		assertEquals(6L, field(text, "srcMessageId"));

		// callreply 3 (light app): total, url, title; the url becomes the message
		ByteBuffer app = ByteBuffer.allocate(404).putInt(1);
		app.put(fixed("http://oa.example/notice?id=3", 200)).put(fixed("公告", 200));
		assertEquals("http://oa.example/notice?id=3", field(decode(0, 3, app.array(), 404), "message"));

		// a file: size, 101-byte name, 7-byte url; type 7 (long text) adds 50 bytes of text
		ByteBuffer file = ByteBuffer.allocate(162).putInt(2048);
		file.put(fixed("a.txt", 101)).put(fixed("u12345", 7)).put(fixed("长文本开头", 50));
		In0071 longText = decode(7, 1, file.array(), 162);
		assertEquals(2048, field(longText, "filesize"));
		assertEquals("a.txt", field(longText, "filename"));
		assertEquals("u12345", field(longText, "url"));
		assertEquals("长文本开头", field(longText, "message"));
		// Cutting the tail to its first 112 bytes keeps size, name and url but drops the 50-byte
		// text, so type 3 yields a null message.
		In0071 voice = decode(3, 1, Arrays.copyOf(file.array(), 112), 112);
		assertEquals("u12345", field(voice, "url"));
		assertNull(field(voice, "message"));
	}

	/**
	 * Each schedule belongs to user 1001, is created by 1002, lasts one hour and has the chat id
	 * "g" followed by its id.
	 */
	private static void save(String id, long start, int type, int readFlag) {
		ScheduleModel m = new ScheduleModel();
		m.setScheduleId(id);
		m.setSelfId(1001);
		m.setCreatorId(1002);
		m.setTitle("日程" + id);
		m.setContent("");
		m.setChatid("g" + id);
		m.setStarttime(start);
		m.setEndtime(start + 3600);
		m.setType(type);
		m.setReadFlag(readFlag);
		ScheduleDAO.getInstance().saveSchedule(m);
	}

	@Test
	public void listsShowUnreadFirstAndADateOnTheFirstRowOfEachDay() {
		// Tomorrow at midnight in local time, used below in seconds.
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, 1);
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		long tomorrow = day.getTimeInMillis() / 1000;
		// Tomorrow at 10:00 (read) and 15:00 (unread), and the day after at 09:00 (unread, saved
		// twice).
		save("201", tomorrow + 10 * 3600, 0, 1);
		save("202", tomorrow + 15 * 3600, 0, 0);
		save("203", tomorrow + 86400 + 9 * 3600, 0, 0);
		save("203", tomorrow + 86400 + 9 * 3600, 0, 0); // saved again: still one row
		ScheduleDAO dao = ScheduleDAO.getInstance();

		// All three rows come back; the first row of each day gets a date starting with the month
		// number, and the second row of the same day gets "".
		ArrayList<ScheduleModel> list = dao.loadSchedule(tomorrow, 1, 0, 1001, new ArrayList<ScheduleModel>());
		assertEquals(3, list.size());
		assertTrue(list.get(0).getDate().startsWith((day.get(Calendar.MONTH) + 1) + ""));
		assertEquals("", list.get(1).getDate());
		assertTrue(list.get(2).getDate().length() > 0);

		// The two rows match the two unread schedules, with 202 first.
		list = dao.loadSchedule(0, 0, 0, 1001, list);
		assertEquals(2, list.size());
		assertEquals("202", list.get(0).getScheduleId());

		// The end is 23:59 tomorrow. Within that day the unread 202 comes before the read 201
		// though it starts later. The day has 1 unread and 2 in all, and the overall unread count
		// of 2 counts 203 once.
		long end = tomorrow + 86400 - 60;
		list = dao.loadSchedule(tomorrow, end, 1001);
		assertEquals("202", list.get(0).getScheduleId());
		assertEquals("201", list.get(1).getScheduleId());
		assertEquals(1, dao.getDayUnRead(tomorrow, end, 1001));
		assertEquals(2, dao.getScheduleCount(tomorrow, end, 1001));
		assertEquals(2, dao.getScheduleUnreadCount(1001));
	}
}
