package com.calsalia.ecloud.chats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calsalia.ecloud.AppHost;
import com.calsalia.ecloud.Peer;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.communication.protocol.incoming.In0063;
import com.calsalia.ecloud.communication.protocol.outgoing.Out0061;
import com.calsalia.ecloud.im.activity.ChatActivity;
import com.calsalia.ecloud.im.activity.ChatRecordActivity;
import com.calsalia.ecloud.im.activity.ContactViewActivity;
import com.calsalia.ecloud.im.fragment.MainFragmentActivity;
import com.calsalia.ecloud.model.ChatMessage;
import com.calsalia.ecloud.model.ChatModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OneToOneChatTest {

	@Test
	public void zhangweiAndLinaExchangeTexts() throws Exception {
		AppHost host = new AppHost();
		host.launch();
		MainFragmentActivity main = (MainFragmentActivity) host.logIn("zhangwei", "zw123456");
		Peer lina = new Peer("lina", "ln123456");

		// lina's card, 发消息, type and tap send
		host.screen.startActivity(new Intent(host.app, ContactViewActivity.class).putExtra("userid", 1002));
		host.next(5000).findViewById(R.id.send_msg_button).performClick();
		ChatActivity chat = (ChatActivity) host.next(5000);
		host.run(500);
		((EditText) chat.findViewById(R.id.et_message)).setText("你好，李娜");
		chat.findViewById(R.id.send_button).performClick();
		ChatMessage got = chatMessage(lina.receive(63));
		assertEquals(1001, got.getSenderId());
		assertEquals(1002, got.getReceiverId());
		assertEquals(0, got.getGroupFlag());
		assertEquals("你好，李娜", got.getMessage());
		host.run(1000);
		assertTrue(texts(chat.findViewById(R.id.listview)).contains("你好，李娜"));
		chat.finish();
		host.run(500);

		// lina answers as the app's service sends a text
		int now = (int) (System.currentTimeMillis() / 1000);
		Out0061 answer = new Out0061(1002, ((long) 1002 << 32) | 77, 0, "收到，谢谢", now, 0, 1, 0, 0, 0L);
		answer.setReceiver(1001);
		lina.send(answer);
		host.run(3000);
		ListView conversations = (ListView) main.findViewById(R.id.conversation_lv);
		ChatModel row = (ChatModel) conversations.getAdapter().getItem(0);
		assertEquals("1002", row.getChatid());
		assertEquals("李娜", row.getSubject());
		assertEquals(1, row.getUnReadCount());
		View rowView = conversations.getAdapter().getView(0, null, conversations);
		assertEquals(View.VISIBLE, rowView.findViewById(R.id.contact_unread_mrd).getVisibility());
		assertTrue(texts(rowView).contains("收到，谢谢"));

		conversations.performItemClick(rowView, 0, 0);
		chat = (ChatActivity) host.next(5000);
		host.run(1000);
		assertTrue(texts(chat.findViewById(R.id.listview)).contains("收到，谢谢"));
		lina.close();
	}

	/** 我的 → 设置 → 聊天记录: typing 李 leaves only the chat whose subject holds it. */
	@Test
	public void theChatRecordSearchListsOnlyMatchingChats() throws Exception {
		AppHost host = new AppHost();
		host.launch();
		MainFragmentActivity main = (MainFragmentActivity) host.logIn("zhangwei", "zw123456");
		Peer lina = new Peer("lina", "ln123456");
		Peer wangfang = new Peer("wangfang", "wf123456");
		lina.send(text(1002, "下午开会", 11));
		wangfang.send(text(1003, "报表已发", 12));
		host.run(3000);
		main.findViewById(R.id.im_mine_tab).performClick();
		host.run(500);
		main.findViewById(R.id.mSettingView).performClick();
		host.next(5000).findViewById(R.id.setting_chat_record).performClick();
		ChatRecordActivity records = (ChatRecordActivity) host.next(5000);
		host.run(1000);
		ListView list = (ListView) records.findViewById(R.id.lv_chat_record);
		assertTrue(subjects(list).containsAll(Arrays.asList("李娜", "王芳")));
		((EditText) records.findViewById(R.id.et_search)).setText("李");
		host.run(500);
		assertEquals(Arrays.asList("李娜"), subjects(list));
		lina.close();
		wangfang.close();
	}

	/** A text that merely holds "adv" is no advert: it is stored and shows in the chat. */
	@Test
	public void aTextHoldingAdvShowsInTheChat() throws Exception {
		AppHost host = new AppHost();
		host.launch();
		MainFragmentActivity main = (MainFragmentActivity) host.logIn("zhangwei", "zw123456");
		Peer lina = new Peer("lina", "ln123456");
		lina.send(text(1002, "他说\"adv\"是广告的缩写", 21));
		host.run(3000);
		ListView conversations = (ListView) main.findViewById(R.id.conversation_lv);
		for (int i = 0; i < conversations.getAdapter().getCount(); i++) {
			if ("1002".equals(((ChatModel) conversations.getAdapter().getItem(i)).getChatid())) {
				conversations.performItemClick(conversations.getAdapter().getView(i, null, conversations), i, i);
			}
		}
		ChatActivity chat = (ChatActivity) host.next(5000);
		host.run(1000);
		assertTrue(texts(chat.findViewById(R.id.listview)).contains("他说\"adv\"是广告的缩写"));
		lina.close();
	}

	/** A text to zhangwei (1001) as the sender's app sends one. */
	private static Out0061 text(int from, String text, int n) {
		Out0061 message = new Out0061(from, ((long) from << 32) | n, 0, text, (int) (System.currentTimeMillis() / 1000), 0, n, 0, 0, 0L);
		message.setReceiver(1001);
		return message;
	}

	private static List<String> subjects(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof ChatModel) {
				out.add(((ChatModel) list.getAdapter().getItem(i)).getSubject());
			}
		}
		return out;
	}

	static ChatMessage chatMessage(Object in0063) throws Exception {
		Field f = In0063.class.getDeclaredField("chatMsg");
		f.setAccessible(true);
		return (ChatMessage) f.get(in0063);
	}

	/** The texts a view shows; for a list, those of every row as its adapter renders it. */
	static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		if (view instanceof ListView) {
			ListAdapter adapter = ((ListView) view).getAdapter();
			for (int i = 0; i < adapter.getCount(); i++) {
				out.addAll(texts(adapter.getView(i, null, (ListView) view)));
			}
		} else if (view instanceof TextView) {
			out.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out;
	}
}
