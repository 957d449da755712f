/*
 * Tests forwarding from the chat screens. In one test a received text is forwarded from its chat
 * to a contact picked as a new chat. In the other, a voice message passed as a one-item batch goes
 * out as a voice message. Each forward ends at the second account's connection, where the received
 * message's type, text and sender are checked. pickWangFang, which ForwardRulesTest reuses, walks
 * the forward screen's new-chat path: open the picker, choose the contact by organization,
 * department and name, tap OK, then confirm the dialog.
 */
package com.calsalia.ecloud.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import com.calsalia.ecloud.AppHost;
import com.calsalia.ecloud.Peer;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.bcast.BroadcastSendTest;
import com.calsalia.ecloud.files.OtherSide;
import com.calsalia.ecloud.im.activity.ChatActivity;
import com.calsalia.ecloud.im.activity.ForwardActivity;
import com.calsalia.ecloud.im.fragment.MainFragmentActivity;
import com.calsalia.ecloud.model.ChatContentModel;
import com.calsalia.ecloud.model.ChatMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ForwardMessageTest {

	/** A text lina sent is forwarded from her chat to wangfang, chosen as a new chat. */
	@Test
	public void receivedMessageForwardedToAnotherChat() throws Exception {
		AppHost host = ShareIntoChatTest.loggedIn();
		Peer lina = new Peer("lina", "ln123456");
		Peer wangfang = new Peer("wangfang", "wf123456");
		ShareIntoChatTest.say(lina, 1002, 1001, "下午三点开会");
		host.run(1500);

		ListView conversations = (ListView) host.screen.findViewById(R.id.conversation_lv);
		conversations.performItemClick(conversations.getAdapter().getView(0, null, conversations), 0, 0);
		ChatActivity chat = (ChatActivity) host.next(5000);
		// chatid 1002 shows the tapped row is the conversation with the sender, whose id is 1002.
		assertEquals("1002", chat.getIntent().getStringExtra("chatid"));
		host.run(1500);
		// Calls the long-press action handler directly with the forwarding label and the index of
		// the newest message, without opening the pop-up menu.
		chat.onLongClick(chat.getString(R.string.forwarding), lastRow(chat));
		Activity forward = host.next(3000);
		assertTrue(forward instanceof ForwardActivity);
		host.run(1000);
		pickWangFang(host, forward);
		ChatActivity to = (ChatActivity) host.next(5000);
		// Type 0 is text here, and the sender is 1001, the forwarding user, not the message's
		// first author.
		ChatMessage got = ShareIntoChatTest.received(wangfang);
		assertEquals(0, got.getMessageType());
		assertEquals("下午三点开会", got.getMessage());
		assertEquals(1001, got.getSenderId());
		// the forward screen and lina's chat are cleared (CLEAR_TOP): Back returns to the main screen
		assertTrue(chat.isDestroyed());
		to.onBackPressed();
		host.run(300);
		// After Back, the host's current screen must be the main one, so neither the forward
		// screen nor the old chat sits in between.
		assertTrue(host.screen instanceof MainFragmentActivity);
		lina.close();
		wangfang.close();
	}

	/** A voice message in a batch of selected messages is forwarded as a voice message. */
	@Test
	public void voiceInABatchIsForwarded() throws Exception {
		AppHost host = OtherSide.logInWithStorage();
		Peer wangfang = new Peer("wangfang", "wf123456");
		File clip = new File(Environment.getExternalStorageDirectory(), "voice/clip.amr");
		clip.getParentFile().mkdirs();
		// The file starts with the AMR header line, so it reads as an AMR clip; the rest is
		// filler.
		Files.write(clip.toPath(), "#!AMR\n clip".getBytes("UTF-8"));
		ChatContentModel voice = new ChatContentModel();
		// Content type 2 is the voice type, matched by message type 2 at the receiver.
		voice.setContenttype(2);
		voice.setAttachment(clip.getPath());
		voice.setAttachmentSize(3);
		ArrayList<ChatContentModel> batch = new ArrayList<ChatContentModel>();
		batch.add(voice);
		host.screen.startActivity(new Intent(host.screen, ForwardActivity.class).putExtra("msgs_batch_forward", batch));
		Activity forward = host.next(5000);
		host.run(1000);
		pickWangFang(host, forward);
		host.next(5000);
		ChatMessage got = ShareIntoChatTest.received(wangfang);
		assertEquals(2, got.getMessageType());
		wangfang.close();
	}

	/** Picks 王芳 in the forward screen's new chat picker and confirms. */
	static void pickWangFang(AppHost host, Activity forward) throws Exception {
		forward.findViewById(R.id.new_chat_view).performClick();
		BroadcastSendTest.pick(host, "Example Technology", "Marketing", "Wang Fang");
		// btn_ok is looked up on the host's current screen, the picker, not on the forward screen.
		host.screen.findViewById(R.id.btn_ok).performClick();
		host.run(500);
		// The latest dialog is the forward confirmation, and tapping its ok button sends the
		// forward.
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
	}

	private static int lastRow(ChatActivity chat) throws Exception {
		// Reads the private chatListData list by reflection; its last index is the newest row, so
		// a single message gives 0.
		Field f = ChatActivity.class.getDeclaredField("chatListData");
		f.setAccessible(true);
		return ((List<?>) f.get(chat)).size() - 1;
	}
}
