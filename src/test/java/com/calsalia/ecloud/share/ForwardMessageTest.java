package com.calsalia.ecloud.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.calsalia.ecloud.AppHost;
import com.calsalia.ecloud.Peer;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.im.activity.ChatActivity;
import com.calsalia.ecloud.im.activity.ForwardActivity;
import com.calsalia.ecloud.model.ChatMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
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

		Intent open = new Intent(host.app, ChatActivity.class).putExtra("chatid", "1002").putExtra("chattype", 0)
				.putExtra("subject", "李娜");
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
		host.run(1500);
		chat.onLongClick(chat.getString(R.string.forwarding), lastRow(chat));
		Activity forward = host.next(3000);
		assertTrue(forward instanceof ForwardActivity);
		host.run(1000);
		Intent picked = new Intent().putExtra("chattype", 0).putExtra("chatid", "1003").putExtra("subject", "王芳");
		forward.findViewById(R.id.new_chat_view).performClick();
		shadowOf(forward).receiveResult(shadowOf(forward).getNextStartedActivity(), Activity.RESULT_OK, picked);
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		assertTrue(host.next(5000) instanceof ChatActivity);

		ChatMessage got = ShareIntoChatTest.received(wangfang);
		assertEquals(0, got.getMessageType());
		assertEquals("下午三点开会", got.getMessage());
		assertEquals(1001, got.getSenderId());
		lina.close();
		wangfang.close();
	}

	private static int lastRow(ChatActivity chat) throws Exception {
		Field f = ChatActivity.class.getDeclaredField("chatListData");
		f.setAccessible(true);
		return ((List<?>) f.get(chat)).size() - 1;
	}
}
