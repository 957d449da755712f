/*
 * A Robolectric test of ChatDAO on a plain Application. It inserts the peer's user row, saves one
 * sent and one received message (the received one with an image), then saves the received one
 * again to check that duplicates are dropped. It then checks the recent chat list, the unread
 * counts and the loaded message rows, and finally marks the chat read. Every call goes through the
 * DatabaseHelper instance obtained first.
 */
package com.calsalia.ecloud.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;

import com.calsalia.ecloud.model.ChatContentModel;
import com.calsalia.ecloud.model.ChatModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * The plain Application replaces the app's own application class, so only the database layer runs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatDAOTest {

	/**
	 * SELF is the owner of the store and PEER the other party; the chat id of every message is
	 * PEER as a string.
	 */
	private static final int SELF = 1;
	private static final int PEER = 2;

	/**
	 * Builds one message of this chat; messages from SELF count as read (readflag 1) with
	 * fromToFlag 2, while messages from PEER are unread with fromToFlag 1.
	 */
	private ChatContentModel message(int sender, String content, long msgid, int chattime) {
		ChatContentModel model = new ChatContentModel();
		model.setChatid(String.valueOf(PEER));
		model.setSelfid(SELF);
		model.setUserid(sender);
		model.setContent(content);
		model.setMsgid(msgid);
		model.setChattime(chattime);
		model.setReadflag(sender == SELF ? 1 : 0);
		model.setFromToFlag(sender == SELF ? 2 : 1);
		return model;
	}

	@Test
	public void chatAndContentsAreStoredAndListed() {
		// The helper keeps the context of its first getInstance call, which ChatDAO makes with ECloudApp.i().
		DatabaseHelper helper = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
		ContentValues peer = new ContentValues();
		peer.put("user_id", PEER);
		peer.put("username", "Bob");
		peer.put("enterpriseid", 1);
		// The peer's row in im_user gives loadRecentChat and the message list the name Bob.
		helper.getWritableDatabase("").insert("im_user", null, peer);
		ChatDAO dao = ChatDAO.getInstance();
		int now = (int) (System.currentTimeMillis() / 1000);

		// sent as IMChatController.sendTextMessage does
		ChatContentModel sent = message(SELF, "hello", 1001L, now);
		sent.setSendflag(1);
		// Saving sets the row id on the model, which the next line needs.
		dao.saveChatContent(0, sent, false);
		assertTrue(sent.getId() > 0);
		// Setting the send status to 0 is what makes the first loaded row report sendflag 0.
		dao.updateSendStatus(String.valueOf(sent.getId()), 0);

		// received as ReceiveChatMessage.save2DB does: text with a second image
		ChatContentModel received = message(PEER, "hi", 2002L, now + 10);
		HashMap<String, String> images = new HashMap<String, String>();
		images.put("[#abc.png]", "abc.png");
		received.setImages(images);
		int[] ids = dao.saveChatContent(0, received, true);
		// The received text with one image yields a single id in the returned array.
		assertEquals(1, ids.length);
		ChatContentModel again = message(PEER, "hi", 2002L, now + 10);
		dao.saveChatContent(0, again, true);
		// A second save with the same msgid 2002 stores nothing and leaves the model's id at 0.
		assertEquals(0, again.getId());

		// the conversation list
		ArrayList<ChatModel> chats = new ArrayList<ChatModel>();
		dao.loadRecentChat(SELF, "", chats);
		assertEquals(1, chats.size());
		ChatModel chat = chats.get(0);
		assertEquals("2", chat.getChatid());
		assertEquals("Bob", chat.getSubject());
		assertEquals("hi", chat.getContent());
		// Two unread rows: the received text and its image.
		assertEquals(2, chat.getUnReadCount());
		assertEquals(2, dao.getUnreaderMessageCount(String.valueOf(SELF)));
		assertEquals(1, dao.getContactCountWithUnReadMsg(SELF));

		// the chat screen
		ArrayList<ChatContentModel> contents = new ArrayList<ChatContentModel>();
		dao.loadNewChatContent("2", SELF, contents, 20, new HashSet<Integer>());
		// Three rows in time order: the sent text, the received text, and the image stored as its
		// own row.
		assertEquals(3, contents.size());
		assertEquals("hello", contents.get(0).getContent());
		assertEquals(0, contents.get(0).getSendflag());
		// The first row carries a date, while the row 10 seconds later gets an empty one.
		assertTrue(contents.get(0).getChatdate().length() > 0);
		assertEquals("hi", contents.get(1).getContent());
		assertEquals("Bob", contents.get(1).getUsername());
		assertEquals("", contents.get(1).getChatdate());
		assertEquals(1, contents.get(2).getContenttype());
		// The image row has content type 1, and its attachment URL is the name "abc" without
		// ".png".
		assertEquals("abc", contents.get(2).getAttachmentUrl());

		dao.updateMessageRead("2", SELF);
		assertEquals(0, dao.getUnreadCount("2", SELF));
	}
}
