/*
 * Drives a logged-in app instance under Robolectric while a Peer connection for user 1002 sends
 * protocol messages, then reads the chat store to check its rules. A message delivered twice is
 * stored once, and image and long-text messages keep their attachment fields. A recall rewrites
 * the first message and drops it from the unread count. The user's own message from another device
 * is stored once, on his side. A long typed text leaves as a text-file message. Each phase calls
 * host.run before reading, so the app's service has time to process the traffic.
 */
package com.calsalia.ecloud.chats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.calsalia.ecloud.AppHost;
import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.Peer;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.communication.protocol.outgoing.Out0061;
import com.calsalia.ecloud.im.activity.ChatActivity;
import com.calsalia.ecloud.model.ChatContentModel;
import com.calsalia.ecloud.model.ChatMessage;
import com.calsalia.ecloud.service.ReceiveChatMessage;
import com.calsalia.ecloud.store.ChatDAO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class ChatRulesTest {
	/**
	 * User id 1002 sits in the high 32 bits, and message ids OR a per-sender sequence into the low
	 * bits: msgid 1 gives (1002 << 32) | 1.
	 */
	private static final long LINA = (long) 1002 << 32;

	/**
	 * Builds a message from 1002 to 1001 whose id is LINA | msgid, with msgid reused as the int
	 * sequence argument. The eighth constructor argument is 3 for type 50, the recall type used
	 * below, and 0 otherwise. srcMsgid names the message a recall targets and is 0 for ordinary
	 * messages.
	 */
	private static Out0061 fromLina(long msgid, int type, String text, int time, long srcMsgid) {
		Out0061 out = new Out0061(1002, LINA | msgid, type, text, time, 0, (int) msgid, type == 50 ? 3 : 0, 0, srcMsgid);
		out.setReceiver(1001);
		return out;
	}

	@Test
	public void receivedMessagesAreStoredCountedAndRecalledByTheRules() throws Exception {
		AppHost host = new AppHost();
		host.launch();
		host.logIn("zhangwei", "zw123456");
		Peer lina = new Peer("lina", "ln123456");
		ChatDAO dao = ChatDAO.getInstance();
		// Times come from the app's server clock, and later messages add 1, 2, 3 and 4 seconds.
		// The row-index asserts below depend on this order.
		int now = (int) ECloudApp.i().getServerCurrentTime();

		// a message handed over twice is stored and counted once
		Out0061 hello = fromLina(1, 0, "在吗", now, 0);
		lina.send(hello);
		// The same object, with the same id, is sent a second time; the row and unread counts of 3
		// below show it was kept once.
		lina.send(hello);
		// an image and a long text, as the app sends them
		Out0061 image = fromLina(2, 1, "", now + 1, 0);
		image.setFilename("photo.jpg");
		image.setUrl("f00d01");
		image.setFilesize(2048);
		lina.send(image);
		Out0061 longText = fromLina(3, 7, "一二三四五六七八九十一二三四五", now + 2, 0);
		longText.setFilename("1797000000000.txt");
		longText.setUrl("f00d02");
		longText.setFilesize(900);
		lina.send(longText);
		// Gives the app time to receive and store all of lina's messages before the store is read.
		host.run(3000);
		ArrayList<ChatContentModel> rows = new ArrayList<ChatContentModel>();
		// Fills the passed list in place, which is why rows is cleared before the second load.
		dao.loadNewChatContent("1002", 1001, rows, 10, new HashSet<Integer>());
		assertEquals(3, rows.size());
		assertEquals(3, dao.getUnreadCount("1002", 1001));
		assertEquals("在吗", rows.get(0).getContent());
		assertEquals(1, rows.get(1).getContenttype());
		assertEquals("photo.jpg", rows.get(1).getAttachmentName());
		assertEquals("f00d01", rows.get(1).getAttachmentUrl());
		assertEquals(2048, rows.get(1).getAttachmentSize());
		assertEquals(7, rows.get(2).getContenttype());
		assertEquals("一二三四五六七八九十一二三四五", rows.get(2).getContent());
		assertEquals("1797000000000.txt", rows.get(2).getAttachmentName());
		assertEquals("f00d02", rows.get(2).getAttachmentUrl());

		// lina recalls her unread first message: its text is replaced and it no longer counts
		lina.send(fromLina(4, 50, "@\"recall msg\"", now + 3, LINA | 1));
		host.run(2000);
		// The count drops from 3 to 2 because the recalled message no longer counts as unread.
		assertEquals(2, dao.getUnreadCount("1002", 1001));
		// Reads the first row back by its stored id, so the result reflects the store after the
		// recall, not the earlier list.
		ChatContentModel recalled = dao.getChatContentModel(rows.get(0).getId());
		assertEquals(50, recalled.getContenttype());
		assertEquals("李娜撤回一条信息", recalled.getContent());

		// zhangwei's own message, sent from another device, goes to his chat with lina, on his side;
		// the same message again is not stored twice
		ChatMessage own = new ChatMessage();
		own.setSenderId(1001);
		own.setReceiverId(1002);
		own.setGroupId("");
		own.setMessage("电脑上发的");
		// Sender 1001 goes in the high word and sequence 9 in the low bits, the same scheme as
		// LINA.
		own.setMessageId(((long) 1001 << 32) | 9);
		own.setSendtime(now + 4);
		// Calls save2DB directly, bypassing the network. Two calls give 4 rows rather than 5, so
		// the second is dropped. The receiver 1002 puts the row into the chat with id "1002".
		new ReceiveChatMessage(host.service).save2DB(own);
		new ReceiveChatMessage(host.service).save2DB(own);
		rows.clear();
		dao.loadNewChatContent("1002", 1001, rows, 10, new HashSet<Integer>());
		assertEquals(4, rows.size());
		assertEquals("电脑上发的", rows.get(3).getContent());
		// 2 is the flag value expected for rows on the logged-in user's side.
		assertEquals(2, rows.get(3).getFromToFlag());

		// a text over 780 bytes leaves ChatActivity as a text file (content type 7) with its start
		host.screen.startActivity(new Intent(host.app, ChatActivity.class).putExtra("chatid", "1002").putExtra("chattype", 0));
		// host.next waits up to 5000 ms for the activity just started.
		ChatActivity chat = (ChatActivity) host.next(5000);
		host.run(500);
		StringBuilder text = new StringBuilder();
		// Builds 40 chunks of "周报内容第N段。". In UTF-8 each chunk is 22 or 23 bytes, about 890 in all.
		// The assert checks the 780-byte threshold holds under the default charset.
		for (int i = 0; i < 40; i++) {
			text.append("周报内容第").append(i).append("段。");
		}
		assertTrue(text.toString().getBytes().length > 780);
		((EditText) chat.findViewById(R.id.et_message)).setText(text);
		chat.findViewById(R.id.send_button).performClick();
		host.run(3000);
		// receive(63) waits for the chat-message command, and chatMessage pulls out its
		// ChatMessage.
		ChatMessage got = OneToOneChatTest.chatMessage(lina.receive(63));
		assertEquals(7, got.getMessageType());
		// Only the first 15 characters travel as the message text; the whole text is carried by
		// the .txt file at the returned URL.
		assertEquals(text.substring(0, 15), got.getMessage());
		assertTrue(got.getFilename().endsWith(".txt"));
		assertTrue(got.getUrl().length() > 0);
		lina.close();
	}
}
