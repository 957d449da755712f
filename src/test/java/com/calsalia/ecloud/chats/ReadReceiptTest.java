/*
 * Checks read receipts in a group. lina creates a group with zhangwei and wangfang, and zhangwei
 * sends a message with the receipt option chosen from the chat's bottom menu. After lina
 * acknowledges it, the reader screen is expected to list her as read and wangfang as unread. The
 * zh-rCN qualifier makes resource strings such as the 回执 menu label resolve to the Chinese texts
 * the asserts compare against.
 */
package com.calsalia.ecloud.chats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.calsalia.ecloud.AppHost;
import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.Peer;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.communication.protocol.outgoing.Out0047;
import com.calsalia.ecloud.communication.protocol.outgoing.Out0073;
import com.calsalia.ecloud.im.activity.ChatActivity;
import com.calsalia.ecloud.im.activity.ChatReaderActivity;
import com.calsalia.ecloud.im.fragment.MainFragmentActivity;
import com.calsalia.ecloud.model.ChatContentModel;
import com.calsalia.ecloud.model.ChatMemberModel;
import com.calsalia.ecloud.model.ChatMessage;
import com.calsalia.ecloud.model.ChatModel;
import com.calsalia.ecloud.model.ConstantModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class ReadReceiptTest {

	@Test
	public void aReceiptMessageInLinasGroupShowsWhoReadIt() throws Exception {
		AppHost host = new AppHost();
		host.launch();
		MainFragmentActivity main = (MainFragmentActivity) host.logIn("zhangwei", "zw123456");
		Peer lina = new Peer("lina", "ln123456");
		Peer wangfang = new Peer("wangfang", "wf123456");

		// lina makes a group with zhangwei and wangfang; it shows in zhangwei's chats
		String groupid = ConstantModel.getGroupId(1002).trim();
		int now = (int) ECloudApp.i().getServerCurrentTime();
		lina.send(new Out0047(1002, groupid, "项目组", now, new int[] { 1001, 1003 }));
		// Blocks until wangfang receives the creation notice (49).
		wangfang.receive(49);
		host.run(3000);
		ListView conversations = (ListView) main.findViewById(R.id.conversation_lv);
		// Row 0 is expected to be the new group, the newest conversation.
		ChatModel row = (ChatModel) conversations.getAdapter().getItem(0);
		assertEquals(groupid, row.getChatid());
		assertEquals("项目组", row.getSubject());
		conversations.performItemClick(null, 0, 0);
		ChatActivity chat = (ChatActivity) host.next(5000);
		host.run(500);

		// + , 回执, type and send
		chat.findViewById(R.id.iv_bottom_menu_option).performClick();
		GridView menu = (GridView) chat.findViewById(R.id.menu_grid_view);
		// The fifth menu entry is expected to be 回执; clicking it marks the next message for a
		// receipt.
		assertEquals("回执", menu.getAdapter().getItem(4));
		menu.performItemClick(null, 4, 4);
		((EditText) chat.findViewById(R.id.et_message)).setText("周五交周报");
		chat.findViewById(R.id.send_button).performClick();
		ChatMessage got = null;
		// Both members must receive it with receipt 1; got ends as wangfang's copy, whose message
		// id is used for lina's receipt.
		for (Peer member : Arrays.asList(lina, wangfang)) {
			got = OneToOneChatTest.chatMessage(member.receive(63));
			assertEquals(1, got.getReceipt());
			assertEquals("周五交周报", got.getMessage());
		}

		// lina sends her receipt as the app does when its row is tapped
		lina.send(new Out0073(1002, 1001, got.getMessageId(), now + 5, 0));
		host.run(2000);
		ListView list = (ListView) chat.findViewById(R.id.listview);
		// The last row is expected to be the receipt message.
		int i = list.getCount() - 1;
		assertEquals("周五交周报", ((ChatContentModel) list.getAdapter().getItem(i)).getContent());
		View receipt = list.getAdapter().getView(i, null, list).findViewById(R.id.yhby_view);
		// The first text in the message's receipt area starts with the read_receipt string;
		// tapping that area opens the reader screen.
		assertTrue(OneToOneChatTest.texts(receipt).get(0).startsWith(host.app.getString(R.string.read_receipt)));
		receipt.performClick();
		ChatReaderActivity readers = (ChatReaderActivity) host.next(5000);
		host.run(1000);
		assertEquals(Arrays.asList("李娜"), names(readers.findViewById(R.id.reader_pager), R.id.im_chat_read_list_lv));
		assertEquals(Arrays.asList("王芳"), names(readers.findViewById(R.id.reader_pager), R.id.im_chat_no_read_list_lv));
		lina.close();
		wangfang.close();
	}

	/**
	 * Looks up the list by id inside the pager and returns the usernames of its rows in adapter
	 * order.
	 */
	private static List<String> names(View pager, int listId) {
		ListView list = (ListView) pager.findViewById(listId);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((ChatMemberModel) list.getAdapter().getItem(i)).getUsername());
		}
		return names;
	}
}
