/*
 * Drives 一呼万应 broadcasts from zhangwei's app to Peer users and back. The helpers work the contact
 * picker by row title (titles, tap, pick), read private fields of received messages by reflection
 * (field), and wait for the chat to show a message as sent (sent). The tests cover a text and two
 * pictures sent to picked users, a broadcast to a user and a department whose reply is counted and
 * listed, a camera shot sent from a received broadcast's reply chat, and a talk press on a full
 * card. Each wait polls host.run up to 100 times and leaves any shortfall to the assertion or
 * receive after it.
 */
package com.calsalia.ecloud.bcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.calsalia.ecloud.AppHost;
import com.calsalia.ecloud.Peer;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.communication.protocol.incoming.In0071;
import com.calsalia.ecloud.communication.protocol.outgoing.Out0061;
import com.calsalia.ecloud.communication.protocol.outgoing.Out0069;
import com.calsalia.ecloud.files.OtherSide;
import com.calsalia.ecloud.files.SendFileTest;
import com.calsalia.ecloud.im.activity.BroadcastChatActivity;
import com.calsalia.ecloud.im.activity.BroadcastListActivity;
import com.calsalia.ecloud.im.activity.DeptElement;
import com.calsalia.ecloud.model.BroadcastContentModel;
import com.calsalia.ecloud.model.BroadcastReply;
import com.calsalia.ecloud.model.ChatContentModel;
import com.calsalia.ecloud.model.ChatMessage;
import com.calsalia.ecloud.model.ChatModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class BroadcastSendTest {

	private static Object field(Object o, String name) throws Exception {
		// getDeclaredField looks only at the object's own class, so a field declared in a
		// superclass throws NoSuchFieldException.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	private static String title(ListView rows, int position) {
		return ((DeptElement) rows.getAdapter().getItem(position)).getTitle();
	}

	/** Runs the app until the chat lists this many messages, the last one sent. */
	private static void sent(AppHost host, BroadcastChatActivity chat, int count) throws Exception {
		ListView rows = (ListView) chat.findViewById(R.id.broadcast_chat_lv);
		// Stops once the chat has count rows and row count-1 has send flag 0; after 100 rounds it
		// returns regardless, leaving a shortfall to the receive or assertion that follows.
		for (int i = 0; i < 100 && (rows.getAdapter().getCount() < count
				|| ((BroadcastContentModel) rows.getAdapter().getItem(count - 1)).getSendFlag() != 0); i++) {
			host.run(200);
		}
	}

	private static List<String> titles(ListView rows) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			titles.add(title(rows, i));
		}
		return titles;
	}

	/** Taps the row of the picker's list that shows this title. */
	public static void tap(ListView rows, String title) {
		List<String> titles = titles(rows);
		// The failure message lists every title on show, so a missing row reveals what the picker
		// held instead.
		assertTrue(title + " in " + titles, titles.contains(title));
		// indexOf takes the first row with that title, and the click passes no view and id 0.
		rows.performItemClick(null, titles.indexOf(title), 0);
	}

	/** Brings up the contact picker and taps the rows that show these titles, in turn. */
	public static ListView pick(AppHost host, String... titles) throws Exception {
		ListView rows = (ListView) host.next(5000).findViewById(R.id.lvContactView);
		// Titles are tapped in order, so each must be on the list the earlier taps leave: the
		// company, then the department, then its users.
		for (String title : titles) {
			tap(rows, title);
		}
		return rows;
	}

	/** From 消息's 一呼万应, the picker takes 王芳 and 刘洋; a text, a picture from 图片 on this English device and one from 拍照 reach both. */
	@Test
	public void thePickerTakesTwoReceiversWithinTheLoggedInLimitAndBothReceiveATextAndPictures() throws Exception {
		AppHost host = OtherSide.logInWithStorage();
		host.run(2000);
		Peer wangfang = new Peer("wangfang", "wf123456");
		Peer liuyang = new Peer("liuyang", "ly123456");
		File sd = Environment.getExternalStorageDirectory();
		// This writes a 40×30 PNG at the storage root; the host's media store rescans storage on
		// each query, so the picture picker lists it.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", new File(sd, "plan.png"));
		// 消息's top-right button offers 一呼万应, whose list's 新建广播 opens the picker
		host.screen.findViewById(R.id.function_button).performClick();
		ShadowAlertDialog offer = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(host.app.getString(R.string.yhwy_title), offer.getItems()[1]);
		offer.clickOnItem(1);
		host.next(5000).findViewById(R.id.new_broadcast_btn).performClick();
		pick(host, "Example Technology", "Marketing", "Wang Fang", "Liu Yang");
		host.screen.findViewById(R.id.btn_ok).performClick();
		BroadcastChatActivity chat = (BroadcastChatActivity) host.next(5000);
		host.run(500);
		((EditText) chat.findViewById(R.id.et_message)).setText("下午三点评审");
		chat.findViewById(R.id.send_button).performClick();
		for (Peer p : new Peer[] { wangfang, liuyang }) {
			// Each peer gets the text first, as function 71 with the message field holding it.
			assertEquals("下午三点评审", field(p.receive(71), "message"));
		}
		assertEquals("Pictures", ((GridView) chat.findViewById(R.id.menu_grid_view)).getAdapter().getItem(0));
		SendFileTest.pickFirstPicture(host, chat, sd);
		sent(host, chat, 2);
		for (Peer p : new Peer[] { wangfang, liuyang }) {
			In0071 picture = (In0071) p.receive(71);
			assertEquals(1, field(picture, "type"));
			assertEquals("plan.png", field(picture, "filename"));
		}
		// 拍照: the camera's shot (played by the host), 使用
		((GridView) chat.findViewById(R.id.menu_grid_view)).performItemClick(null, 1, 1);
		// host.next plays the capture intent on the way. The camera writes a 640×480 JPEG where
		// the app asked, or hands back a bitmap if it asked nowhere. host.next then brings up the
		// screen whose use_btn sends the shot.
		host.next(5000).findViewById(R.id.use_btn).performClick();
		sent(host, chat, 3);
		for (Peer p : new Peer[] { wangfang, liuyang }) {
			In0071 picture = (In0071) p.receive(71);
			assertEquals(1, field(picture, "type"));
			assertTrue(((String) field(picture, "filename")).endsWith(".jpg"));
		}
	}

	@Test
	public void broadcastReachesAUserAndADepartmentAndAReplyShows() throws Exception {
		AppHost host = new AppHost();
		host.launch();
		host.logIn("zhangwei", "zw123456");
		Peer lina = new Peer("lina", "ln123456");
		Peer liuyang = new Peer("liuyang", "ly123456");
		Peer wangfang = new Peer("wangfang", "wf123456");

		// 一呼万应: 新建, and 李娜 and the department 市场部 in the contact picker
		host.screen.startActivity(new Intent(host.screen, BroadcastListActivity.class));
		// host.next finds the main screen's own start of BroadcastListActivity and brings it up.
		host.next(5000).findViewById(R.id.new_broadcast_btn).performClick();
		ListView contacts = pick(host, "Example Technology", "Research and Development", "Li Na");
		Activity picker = host.screen;
		// Back in the picker must return to a list that shows Marketing, or indexOf gives -1 and
		// getView fails.
		picker.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		int marketing = titles(contacts).indexOf("Marketing");
		// The department's checkbox is clicked in a row view the adapter builds afresh, not in a
		// child of the list.
		contacts.getAdapter().getView(marketing, null, contacts).findViewById(R.id.chk).performClick();
		picker.findViewById(R.id.btn_ok).performClick();
		BroadcastChatActivity chat = (BroadcastChatActivity) host.next(5000);
		host.run(500);
		((EditText) chat.findViewById(R.id.et_message)).setText("明天九点开会");
		chat.findViewById(R.id.send_button).performClick();

		long broadcastId = 0;
		// Li Na, picked by name, and Liu Yang and Wang Fang, whom the first test reaches by way of
		// Marketing, must each get the broadcast.
		for (Peer p : new Peer[] { lina, liuyang, wangfang }) {
			In0071 in = (In0071) p.receive(71);
			assertEquals(1001, field(in, "senderid"));
			assertEquals(1, field(in, "callreply"));
			assertEquals("明天九点开会", field(in, "message"));
			// The loop keeps the id from the last peer, wangfang, and her reply below quotes it.
			broadcastId = (Long) field(in, "srcMessageId");
		}
		ListView rows = (ListView) chat.findViewById(R.id.broadcast_chat_lv);
		assertEquals(1, rows.getAdapter().getCount());
		BroadcastContentModel sent = (BroadcastContentModel) rows.getAdapter().getItem(0);
		for (int i = 0; i < 100 && sent.getSendFlag() != 0; i++) {
			host.run(100);
		}
		assertEquals(0, sent.getSendFlag());
		// Three receivers: one user and the department's two.
		assertEquals(3, sent.getReciverCount());

		// 王芳 answers in her 一呼万应 chat, as YhwyChatController sends a reply
		Out0061 reply = new Out0061(1003, 77001L, 0, "已收到", (int) (System.currentTimeMillis() / 1000), 0, 1, 2, broadcastId);
		reply.setReceiver(1001);
		wangfang.send(reply);
		// The row object read earlier is polled in place, so the wait ends when the chat updates
		// that same object's reply count.
		for (int i = 0; i < 100 && sent.getReplyCount() == 0; i++) {
			host.run(100);
		}
		assertEquals(1, sent.getReplyCount());

		// the row's 回复 opens the repliers: the picked users of a high rank (all of them here), 王芳, who replied, first
		rows.getChildAt(0).findViewById(R.id.reciver_div).performClick();
		GridView users = (GridView) host.next(5000).findViewById(R.id.user_grid_view);
		// The repliers' grid fills after the screen comes up; the wait is for all three picked
		// users.
		for (int i = 0; i < 100 && users.getAdapter().getCount() < 3; i++) {
			host.run(100);
		}
		assertEquals(3, users.getAdapter().getCount());
		assertEquals(1003, ((BroadcastReply) users.getAdapter().getItem(0)).getUserid());
	}

	/** lina's 一呼万应 opens from 消息 as its reply chat, where 拍照 and 使用 send her the shot. */
	@Test
	public void aShotTakenInTheReplyChatOfAReceivedYhwyReachesItsSender() throws Exception {
		AppHost host = OtherSide.logInWithStorage();
		Peer lina = new Peer("lina", "ln123456");
		host.run(1000);
		JSONArray to = new JSONArray().put(new JSONObject().put("id", 1001).put("type", 0));
		// Unlike BroadcastReceiveTest's broadcasts, this one passes 1 rather than 0 as its seventh
		// argument, and its message-list row below must be of chat type 7.
		lina.send(new Out0069(1002, to, 1, 88101L, (int) (System.currentTimeMillis() / 1000), 0, 1, 88101L, "请拍下会场"));
		ListView chats = (ListView) host.screen.findViewById(R.id.conversation_lv);
		for (int i = 0; i < 100 && chats.getAdapter().getCount() == 0; i++) {
			host.run(200);
		}
		assertEquals(7, ((ChatModel) chats.getAdapter().getItem(0)).getChattype());
		chats.performItemClick(null, 0, 0);
		Activity reply = host.next(5000);
		host.run(500);
		((GridView) reply.findViewById(R.id.menu_grid_view)).performItemClick(null, 1, 1);
		host.next(5000).findViewById(R.id.use_btn).performClick();
		ListView rows = (ListView) reply.findViewById(R.id.broadcast_chat_lv);
		// Row 0 is lina's broadcast and row 1 the shot; the wait ends once the shot's send flag is
		// 0.
		for (int i = 0; i < 100 && (rows.getAdapter().getCount() < 2 || ((ChatContentModel) rows.getAdapter().getItem(1)).getSendflag() != 0); i++) {
			host.run(200);
		}
		// lina gets the shot as function 63, not as the 71 that broadcasts arrive as in the other
		// tests.
		ChatMessage got = (ChatMessage) field(lina.receive(63), "chatMsg");
		assertEquals(1, got.getMessageType());
		assertTrue(got.getFilesize() > 0);
		// the id's high word: the term type 1 and the sender 1001
		assertEquals(0x400003E9L, got.getMessageId() >>> 32);
		lina.close();
	}

	/** Holding and releasing the talk button with too little room only says so. */
	@Test
	public void aTalkPressWithoutRoomSendsNothing() throws Exception {
		AppHost host = OtherSide.logInWithStorage();
		// This registers 1000 blocks with none free or available, so the storage reports no room.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 0, 0);
		host.screen.startActivity(new Intent(host.screen, BroadcastChatActivity.class).putExtra("chatid", "1"));
		BroadcastChatActivity chat = (BroadcastChatActivity) host.next(5000);
		host.run(500);
		chat.findViewById(R.id.iv_chat_type).performClick();
		View talk = chat.findViewById(R.id.chat_talk_layout);
		// A down at time 0 and an up at 100 ms, both at (10, 10), make one short press and
		// release.
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 10, 10, 0));
		// The latest toast must be the app's low-storage text.
		assertEquals("SD卡空间不足", ShadowToast.getTextOfLatestToast());
	}
}
