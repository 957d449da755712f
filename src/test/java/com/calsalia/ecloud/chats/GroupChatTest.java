/*
 * Exercises group chat through the UI and over the protocol. A group is created from the contact
 * picker, then the members receive the creation notice (49) and a message (63). A member is added
 * from the chat info screen, and another member leaves. A red package sent over HTTP to a fixed
 * group appears in that group's chat and is grabbed. Peer objects log the other users in, so the
 * test can read what the app sends them and send as them. The helpers at the bottom find picker
 * rows by title, open departments, tick checkboxes and read private fields by reflection.
 */
package com.calsalia.ecloud.chats;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.calsalia.ecloud.AppHost;
import com.calsalia.ecloud.GrabRedPackageActivity;
import com.calsalia.ecloud.Peer;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.communication.protocol.outgoing.Out0089;
import com.calsalia.ecloud.im.activity.ChatActivity;
import com.calsalia.ecloud.im.activity.ChatInfoActivity;
import com.calsalia.ecloud.im.activity.ContactSelectActivity;
import com.calsalia.ecloud.im.activity.DeptElement;
import com.calsalia.ecloud.im.fragment.MainFragmentActivity;
import com.calsalia.ecloud.model.ChatMemberModel;
import com.calsalia.ecloud.model.ChatMessage;
import com.calsalia.ecloud.model.ChatModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {

	@Test
	public void zhangweiMakesAGroupTalksInItAndSeesLinaLeave() throws Exception {
		AppHost host = new AppHost();
		host.launch();
		MainFragmentActivity main = (MainFragmentActivity) host.logIn("zhangwei", "zw123456");
		Peer lina = new Peer("lina", "ln123456");
		Peer wangfang = new Peer("wangfang", "wf123456");
		host.run(2000);

		// 发起聊天: pick 李娜 (研发部) and 王芳 (市场部), then 确定
		main.findViewById(R.id.function_button).performClick();
		// Picks the first entry of the dialog the function button opens; the test expects that
		// entry to start a new chat.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ContactSelectActivity select = (ContactSelectActivity) host.next(5000);
		ListView list = (ListView) select.findViewById(R.id.lvContactView);
		// The picker is a tree: the company node is opened, then a department, and a person in it
		// is ticked.
		open(list, "Example Technology");
		open(list, "Research and Development");
		tick(list, "Li Na");
		// Back in the picker goes up one level, so Marketing can be opened next without reopening
		// the company node.
		select.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		open(list, "Marketing");
		tick(list, "Wang Fang");
		select.findViewById(R.id.btn_ok).performClick();
		// Polls up to 100 × 100 ms for the picker to finish, so that host.next returns the chat
		// screen rather than the picker.
		for (int t = 0; t < 100 && !select.isFinishing(); t++) {
			host.run(100);
		}
		ChatActivity chat = (ChatActivity) host.next(5000);
		String groupid = chat.getIntent().getStringExtra("chatid");
		// The chat was opened with chattype 1, which the test expects for a group chat.
		assertEquals(1, chat.getIntent().getIntExtra("chattype", 0));

		// the members get the group
		for (Peer member : new Peer[] { lina, wangfang }) {
			// Each member waits for the creation notice; its private fields are read through
			// field.
			Object notice = member.receive(49);
			assertEquals(groupid, field(notice, "groupid"));
			assertEquals(1001, field(notice, "userid"));
			int[] users = (int[]) field(notice, "users");
			// The array is sorted so the member order on the wire doesn't matter: 1001 is the
			// creator, 1002 is lina and 1003 is wangfang.
			Arrays.sort(users);
			assertArrayEquals(new int[] { 1001, 1002, 1003 }, users);
		}

		// a group message reaches them
		host.run(500);
		((EditText) chat.findViewById(R.id.et_message)).setText("大家好");
		chat.findViewById(R.id.send_button).performClick();
		for (Peer member : new Peer[] { lina, wangfang }) {
			ChatMessage got = OneToOneChatTest.chatMessage(member.receive(63));
			assertEquals(groupid, got.getGroupId());
			assertEquals(1001, got.getSenderId());
			assertEquals("大家好", got.getMessage());
		}

		// 聊天信息 → 添加: 刘洋 picked in the picker joins the group, and the members shown take him in
		Peer liuyang = new Peer("liuyang", "ly123456");
		chat.findViewById(R.id.function_button).performClick();
		ChatInfoActivity info = (ChatInfoActivity) host.next(5000);
		host.run(1000);
		GridView members = (GridView) info.findViewById(R.id.member_item_gv);
		int add = 0;
		// Scans for the first member tile of itemtype 1, the add tile. The loop has no bound, so
		// if there is no such tile, get throws once add passes the end of the list.
		while (info.getListData().get(add).getItemtype() != 1) {
			add++;
		}
		members.performItemClick(null, add, add);
		select = (ContactSelectActivity) host.next(5000);
		list = (ListView) select.findViewById(R.id.lvContactView);
		open(list, "Example Technology");
		open(list, "Marketing");
		tick(list, "Liu Yang");
		select.findViewById(R.id.btn_ok).performClick();
		// 刘洋's connection gets command 59 carrying the group id.
		assertEquals(groupid, field(liuyang.receive(59), "groupid"));
		// Polls up to 10 s for user 1004 to show in the info screen's member data.
		for (int t = 0; t < 100 && !members(info).contains(1004); t++) {
			host.run(100);
		}
		assertTrue(members(info).contains(1004));
		info.finish();
		host.run(500);
		liuyang.close();

		// lina leaves: wangfang is told, and the open chat shows it
		lina.send(new Out0089(1002, groupid));
		assertEquals(1002, field(wangfang.receive(91), "userid"));
		host.run(2000);
		// The expected line is the display name followed directly by the localized
		// already_exit_group text.
		String left = "Li Na" + host.app.getString(R.string.already_exit_group);
		assertTrue(OneToOneChatTest.texts(chat.findViewById(R.id.listview)).contains(left));
		lina.close();
		wangfang.close();
	}

	/** lina's package on 全体员工's send page (chat type 2) shows in that group's chat under its name; zhangwei grabs it there. */
	@Test
	public void aRedPackageToTheFixedGroupShowsInItsChat() throws Exception {
		AppHost host = new AppHost();
		host.launch();
		MainFragmentActivity main = (MainFragmentActivity) host.logIn("zhangwei", "zw123456");
		Peer lina = new Peer("lina", "ln123456");
		// chatId 90000001 with chatType 2 addresses the fixed group.
		assertTrue(OneToOneChatTest.http("http://127.0.0.1:8080/redpackage/send", "token=" + lina.token + "&chatId=90000001"
				+ "&chatType=2&amount=5&count=2&content=" + URLEncoder.encode("团队加油", "UTF-8")).contains("红包已发出"));
		ListView conversations = (ListView) main.findViewById(R.id.conversation_lv);
		int i = -1;
		// Polls the conversation list up to 100 times. The inner loop keeps the index of the last
		// row whose chat id matches. If the row never appears, i stays -1 and getItem(-1) fails.
		for (int t = 0; t < 100 && i < 0; t++) {
			host.run(100);
			for (int k = 0; k < conversations.getAdapter().getCount(); k++) {
				i = "90000001".equals(((ChatModel) conversations.getAdapter().getItem(k)).getChatid()) ? k : i;
			}
		}
		assertEquals("全体员工", ((ChatModel) conversations.getAdapter().getItem(i)).getSubject());
		conversations.performItemClick(conversations.getAdapter().getView(i, null, conversations), i, i);
		ChatActivity chat = (ChatActivity) host.next(5000);
		host.run(1000);
		assertTrue(((TextView) chat.findViewById(R.id.top_title_tv)).getText().toString().startsWith("全体员工"));
		GrabRedPackageActivity grab = (GrabRedPackageActivity) OneToOneChatTest.tapRedPackage(host, chat, "团队加油");
		grab.findViewById(R.id.iv_grab).performClick();
		host.run(2000);
		// Each share of the package is drawn by the server, so only the decimal format of the
		// amount is checked.
		assertTrue(((TextView) grab.findViewById(R.id.tv_package_message)).getText().toString().matches("\\d+\\.\\d+"));
		lina.close();
	}

	/** The users the chat information screen shows as members. */
	private static List<Integer> members(ChatInfoActivity info) {
		List<Integer> users = new ArrayList<Integer>();
		for (ChatMemberModel m : info.getListData()) {
			users.add(m.getUserid());
		}
		return users;
	}

	/**
	 * Linear search by DeptElement title. A title that isn't listed fails with an AssertionError
	 * naming it.
	 */
	private static int row(ListView list, String title) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (title.equals(((DeptElement) list.getAdapter().getItem(i)).getTitle())) {
				return i;
			}
		}
		throw new AssertionError(title + " not listed");
	}

	private static void open(ListView list, String title) {
		int i = row(list, title);
		// Clicks the row itself with a freshly rendered view, which opens a department node.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
	}

	private static void tick(ListView list, String title) {
		int i = row(list, title);
		// Unlike open, this clicks the chk checkbox inside a newly built row view, not the row.
		list.getAdapter().getView(i, null, list).findViewById(R.id.chk).performClick();
	}

	/**
	 * getDeclaredField finds only fields declared on the object's own class, not inherited ones;
	 * any other name throws NoSuchFieldException.
	 */
	static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
