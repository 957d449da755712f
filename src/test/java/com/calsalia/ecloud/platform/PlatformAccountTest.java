/*
 * Follows one service account message from the server to the user and a reply back: the account
 * list opened from the contacts tab header, a message posted to the server for E1001, its row in
 * the conversation list, the account's chat list, the chat itself, and the user's reply read back
 * from the server. rows turns each adapter row into the texts of its views joined by "|", so
 * expected rows are written as "title|description". http sends a request with an optional JSON
 * body and returns the whole answer.
 */
package com.calsalia.ecloud.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calsalia.ecloud.AppHost;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.ec.activity.PlatformChatActivity;
import com.calsalia.ecloud.ec.activity.PlatformChatListActivity;
import com.calsalia.ecloud.ec.activity.ServiceCodeActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class PlatformAccountTest {
	private static final String SERVER = "http://127.0.0.1:10690";

	@Test
	public void anAccountsMessageArrivesShowsInItsChatAndTheUsersReplyReachesTheAccount() throws Exception {
		AppHost host = new AppHost();
		host.launch();
		FragmentActivity main = (FragmentActivity) host.logIn("zhangwei", "zw123456");
		RadioGroup tabs = (RadioGroup) main.findViewById(R.id.main_tab_group);
		tabs.check(R.id.im_org_tab);
		host.run(300);
		main.getSupportFragmentManager().findFragmentByTag("OrganizationFragment").getView()
				.findViewById(R.id.org_header_layout).performClick();
		Activity accounts = host.next(5000);
		assertTrue(accounts instanceof ServiceCodeActivity);
		ListView accountList = (ListView) accounts.findViewById(R.id.service_listview);
		// Waits up to 50 rounds of 100 ms for the two accounts to load.
		for (int t = 0; t < 50 && accountList.getAdapter().getCount() < 2; t++) {
			host.run(100);
		}
		assertEquals(2, accountList.getAdapter().getCount());
		assertEquals("人事服务|人事通知、制度与问答", rows(accountList).get(0));
		assertEquals("IT服务台|报修与系统公告", rows(accountList).get(1));
		accounts.finish();

		// The account 人事服务 (2001) sends the user a message through the server.
		assertEquals(0, new JSONObject(http("POST", "/platform/message?pid=2001&touser=E1001",
				"{\"MsgType\":\"text\",\"content\":\"请于周五前提交年假申请\"}")).getInt("errcode"));
		// After switching to the chat tab, the conversation list is polled until some row contains
		// "account:message"; if several match, the last index wins, and row stays -1 when none
		// does, which fails the next assertion.
		tabs.check(R.id.im_chat_tab);
		ListView chats = (ListView) main.getSupportFragmentManager().findFragmentByTag("ConversationFragment").getView()
				.findViewById(R.id.conversation_lv);
		int row = -1;
		for (int t = 0; t < 50 && row < 0; t++) {
			host.run(100);
			List<String> rows = rows(chats);
			for (int i = 0; i < rows.size(); i++) {
				if (rows.get(i).contains("人事服务:请于周五前提交年假申请")) {
					row = i;
				}
			}
		}
		assertTrue(row >= 0);
		// main is made the current screen again so the screen opened by the click can be picked
		// up.
		host.screen = main;
		chats.performItemClick(chats.getAdapter().getView(row, null, chats), row, row);
		Activity list = host.next(5000);
		assertTrue(list instanceof PlatformChatListActivity);
		ListView platformChats = (ListView) list.findViewById(R.id.service_chatlist_listview);
		host.run(300);
		assertEquals(1, platformChats.getAdapter().getCount());
		// The row must read title, message, any middle text, and an unread count of 1 as its last
		// field.
		assertTrue(rows(platformChats).get(0), rows(platformChats).get(0).matches("人事服务\\|请于周五前提交年假申请\\|.*\\|1"));
		platformChats.performItemClick(platformChats.getAdapter().getView(0, null, platformChats), 0, 0);
		Activity chat = host.next(5000);
		assertTrue(chat instanceof PlatformChatActivity);
		host.run(500);
		ListView messages = (ListView) chat.findViewById(R.id.listview);
		assertEquals(1, messages.getAdapter().getCount());
		assertTrue(rows(messages).get(0).endsWith("|请于周五前提交年假申请"));
		((EditText) chat.findViewById(R.id.etChatMsg)).setText("已提交");
		chat.findViewById(R.id.send_button).performClick();
		JSONArray replies = new JSONArray();
		// Polls the server's messages for account 2001 for up to 50 rounds until the reply
		// arrives; by then the chat must list both the received message and the sent one.
		for (int t = 0; t < 50 && replies.length() == 0; t++) {
			host.run(100);
			replies = new JSONArray(http("GET", "/platform/messages?pid=2001", null));
		}
		assertEquals(2, messages.getAdapter().getCount());
		assertTrue(rows(messages).get(1).endsWith("|已提交"));
		assertEquals(1, replies.length());
		assertEquals("E1001", replies.getJSONObject(0).getString("fromUser"));
		// The server keeps the reply's text under content.text, with the sender's code in
		// fromUser.
		assertEquals("已提交", replies.getJSONObject(0).getJSONObject("content").getString("text"));
	}

	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add(texts(list.getAdapter().getView(i, null, list)));
		}
		return rows;
	}

	/**
	 * Depth-first: a TextView gives its own text, and a ViewGroup joins its children's non-empty
	 * texts with "|" in child order; any other view gives "". For example, TextViews "a", "" and
	 * "b" in one group give "a|b".
	 */
	private static String texts(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		StringBuilder b = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				String t = texts(((ViewGroup) view).getChildAt(i));
				if (t.length() > 0) {
					b.append(b.length() > 0 ? "|" : "").append(t);
				}
			}
		}
		return b.toString();
	}

	/**
	 * The body is written only when it is non-null, and only then is output enabled; a response
	 * with an empty body makes Scanner.next throw NoSuchElementException.
	 */
	private static String http(String method, String path, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(SERVER + path).openConnection();
		c.setRequestMethod(method);
		if (body != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/json");
			OutputStream out = c.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
		}
		assertEquals(200, c.getResponseCode());
		Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A");
		String answer = in.next();
		in.close();
		return answer;
	}
}
