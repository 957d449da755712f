/*
 * Covers one-to-one chat and the screens around it: sending and receiving texts, chat-record
 * search and delete-all, toggling the pin, link handling in text bubbles, and a red package made
 * through the server's HTML form and grabbed. Most tests launch the app, log in as zhangwei (1001)
 * and open Peer connections for other users. They then exchange traffic, call host.run so the app
 * can process it, and inspect views or ChatDAO. The static helpers are shared with the other chat
 * tests. http talks to the local test server, chatMessage unwraps a received command 63, and texts
 * collects every string a view renders. tapRedPackage and overflow drive specific UI elements.
 */
package com.calsalia.ecloud.chats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ActionMenuView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calsalia.ecloud.AppHost;
import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.GrabRedPackageActivity;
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
import com.calsalia.ecloud.store.ChatDAO;
import com.calsalia.ecloud.utils.FileHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
		// the id's high word holds the term type, then the sender
		assertEquals(1001L, (got.getMessageId() >>> 32) & 0x3fffffff);
		host.run(1000);
		assertTrue(texts(chat.findViewById(R.id.listview)).contains("你好，李娜"));
		// The chat is closed before lina answers, so the answer is expected to arrive unread: the
		// count is 1 and the badge is visible.
		chat.finish();
		host.run(500);

		// lina answers as the app's service sends a text
		int now = (int) (System.currentTimeMillis() / 1000);
		// Id (1002 << 32) | 77, type 0 for text, time in seconds from the device clock.
		Out0061 answer = new Out0061(1002, ((long) 1002 << 32) | 77, 0, "收到，谢谢", now, 0, 1, 0, 0, 0L);
		answer.setReceiver(1001);
		lina.send(answer);
		host.run(3000);
		ListView conversations = (ListView) main.findViewById(R.id.conversation_lv);
		// Row 0 is expected to be the newest conversation, lina's.
		ChatModel row = (ChatModel) conversations.getAdapter().getItem(0);
		assertEquals("1002", row.getChatid());
		assertEquals("李娜", row.getSubject());
		assertEquals(1, row.getUnReadCount());
		// getView builds a fresh row, so the unread badge and preview text can be checked without
		// layout.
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
		// Each message gets its own n, so the ids (from << 32) | n differ.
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
		// containsAll checks that both chats are listed without fixing their order.
		assertTrue(subjects(list).containsAll(Arrays.asList("李娜", "王芳")));
		((EditText) records.findViewById(R.id.et_search)).setText("李");
		host.run(500);
		assertEquals(Arrays.asList("李娜"), subjects(list));

		// 李娜's record → ⋮ → 全部删除 → 确定: her messages and files go, 王芳's chat files stay
		String root = FileHelper.ecloud_root + "/" + ECloudApp.i().getLoginInfo().getUsercode() + "/";
		File hers = new File(root + "1002/images/a.jpg");
		File others = new File(root + "1003/images/b.jpg");
		// Creates empty files, so their removal or survival can be observed.
		for (File f : new File[] { hers, others }) {
			f.getParentFile().mkdirs();
			f.createNewFile();
		}
		// After filtering, row 0 is 李娜's record.
		list.performItemClick(null, 0, 0);
		Activity history = host.next(5000);
		host.run(500);
		overflow(host, history, host.app.getString(R.string.layout_delete_all));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Deletion may finish after the click, so this polls up to 50 × 100 ms.
		for (int t = 0; t < 50 && hers.exists(); t++) {
			host.run(100);
		}
		assertFalse(hers.exists());
		assertTrue(others.exists());
		// null means no message remains for chat 1002 of user 1001.
		assertNull(ChatDAO.getInstance().loadLastChatContent("1002", 1001));
		history.finish();
		host.run(500);

		// the action bar's ⋮ → 全部删除 → 确定 empties the records
		overflow(host, records, host.app.getString(R.string.layout_delete_all));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		((EditText) records.findViewById(R.id.et_search)).setText("");
		host.run(500);
		assertEquals(0, subjects(list).size());
		lina.close();
		wangfang.close();
	}

	/** Taps the screen's action bar overflow (⋮), then its item of this title. */
	public static void overflow(AppHost host, Activity screen, String title) throws Exception {
		// Takes the first ActionMenuView in the window and clicks its last child, which the test
		// expects to be the overflow button.
		ActionMenuView actions = actions(screen.getWindow().getDecorView());
		actions.getChildAt(actions.getChildCount() - 1).performClick();
		host.run(200);
		// Robolectric records the latest ListPopupWindow, the one the overflow opens; its rows are
		// MenuItems matched by title.
		ListView items = shadowOf(host.app).getLatestListPopupWindow().getListView();
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			if (title.equals(((MenuItem) items.getAdapter().getItem(i)).getTitle().toString())) {
				items.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no menu item " + title);
	}

	/**
	 * Depth-first search that returns the first ActionMenuView found, or null. For a view that
	 * isn't a ViewGroup, the loop condition fails at once.
	 */
	private static ActionMenuView actions(View view) {
		if (view instanceof ActionMenuView) {
			return (ActionMenuView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ActionMenuView found = actions(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** 聊天信息's 置顶聊天 switched on, then off in one visit: lina's chat is back under wangfang's newer one on 消息. */
	@Test
	public void pinningAChatOnThenOffInOneVisitLeavesItInTimeOrder() throws Exception {
		AppHost host = new AppHost();
		host.launch();
		MainFragmentActivity main = (MainFragmentActivity) host.logIn("zhangwei", "zw123456");
		Peer lina = new Peer("lina", "ln123456");
		Peer wangfang = new Peer("wangfang", "wf123456");
		// Dated 60 s in the past, so lina's chat is older than wangfang's and sorts below it.
		Out0061 older = new Out0061(1002, ((long) 1002 << 32) | 31, 0, "下午开会", (int) (System.currentTimeMillis() / 1000) - 60, 0, 31, 0, 0, 0L);
		older.setReceiver(1001);
		lina.send(older);
		wangfang.send(text(1003, "报表已发", 32));
		host.run(3000);
		ListView conversations = (ListView) main.findViewById(R.id.conversation_lv);
		// The list shows the newest chat first.
		assertEquals(Arrays.asList("王芳", "李娜"), subjects(conversations));
		conversations.performItemClick(null, 1, 1);
		ChatActivity chat = (ChatActivity) host.next(5000);
		chat.findViewById(R.id.function_button).performClick();
		Activity info = host.next(5000);
		// Two clicks in one visit switch the pin on and off again; the order is expected to return
		// to plain time order.
		info.findViewById(R.id.top_status_view).performClick();
		info.findViewById(R.id.top_status_view).performClick();
		info.finish();
		chat.finish();
		host.run(1500);
		assertEquals(Arrays.asList("王芳", "李娜"), subjects(conversations));
		lina.close();
		wangfang.close();
	}

	/** A text that merely holds "adv" is no advert: it is stored and shows in the chat. A server link in a text opens that link. */
	@Test
	public void aTextHoldingAdvShowsInTheChat() throws Exception {
		AppHost host = new AppHost();
		host.launch();
		MainFragmentActivity main = (MainFragmentActivity) host.logIn("zhangwei", "zw123456");
		Peer lina = new Peer("lina", "ln123456");
		lina.send(text(1002, "他说\"adv\"是广告的缩写", 21));
		host.run(3000);
		ListView conversations = (ListView) main.findViewById(R.id.conversation_lv);
		// Clicks the row whose chat id is 1002, wherever it sorts.
		for (int i = 0; i < conversations.getAdapter().getCount(); i++) {
			if ("1002".equals(((ChatModel) conversations.getAdapter().getItem(i)).getChatid())) {
				conversations.performItemClick(conversations.getAdapter().getView(i, null, conversations), i, i);
			}
		}
		ChatActivity chat = (ChatActivity) host.next(5000);
		host.run(1000);
		assertTrue(texts(chat.findViewById(R.id.listview)).contains("他说\"adv\"是广告的缩写"));

		// a server link in a text opens its own address, not the whole text, with the token
		lina.send(text(1002, "http://127.0.0.1:8080/lightapp/notice.html\n请看这个通知", 22));
		host.run(3000);
		ListView list = (ListView) chat.findViewById(R.id.listview);
		// The adapter's last row is the newest message, and its content TextView holds the link as
		// a ClickableSpan.
		TextView bubble = (TextView) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.tvChatContent);
		((Spanned) bubble.getText()).getSpans(0, bubble.length(), ClickableSpan.class)[0].onClick(bubble);
		// Reads the token from the preferences file named by the packagename string, with "" if
		// absent.
		String token = host.app.getSharedPreferences(host.app.getString(R.string.packagename), 0).getString("token", "");
		// The expected URL is the link alone with "&token=" appended directly; the following line
		// of text is not part of it.
		assertEquals("http://127.0.0.1:8080/lightapp/notice.html&token=" + token,
				shadowOf((WebView) host.next(5000).findViewById(R.id.browser)).getLastLoadedUrl());
		lina.close();
	}

	/** A text to zhangwei (1001) as the sender's app sends one. */
	private static Out0061 text(int from, String text, int n) {
		// Id (from << 32) | n, with n also used as the sequence argument and the time taken from
		// the device clock.
		Out0061 message = new Out0061(from, ((long) from << 32) | n, 0, text, (int) (System.currentTimeMillis() / 1000), 0, n, 0, 0, 0L);
		message.setReceiver(1001);
		return message;
	}

	/**
	 * Keeps adapter order and skips any item that isn't a ChatModel.
	 */
	private static List<String> subjects(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof ChatModel) {
				out.add(((ChatModel) list.getAdapter().getItem(i)).getSubject());
			}
		}
		return out;
	}

	/** lina sends zhangwei a red package through the send page's form; he grabs it once, and it is gone. */
	@Test
	public void aRedPackageMadeOnTheSendPageIsGrabbedOnce() throws Exception {
		AppHost host = new AppHost();
		host.launch();
		MainFragmentActivity main = (MainFragmentActivity) host.logIn("zhangwei", "zw123456");
		Peer lina = new Peer("lina", "ln123456");

		// lina's send page as her chat with zhangwei opens it (ChatActivity's red-package menu); she fills in its form
		String form = http("http://127.0.0.1:8080/redpackage/sendPersonal.html?otherusercode=E1001&token=" + lina.token
				+ "&usercode=lina&chatId=1001&chatType=0", null);
		StringBuilder fields = new StringBuilder();
		// Matches only input tags whose name attribute comes before a value attribute; any other
		// input is left out of the post.
		Matcher input = Pattern.compile("<input[^>]*name=\"(\\w+)\"[^>]*value=\"([^\"]*)\"").matcher(form);
		while (input.find()) {
			// Overrides amount with 8.88 and content with 新年快乐; every other matched field keeps
			// the page's value.
			String value = input.group(1).equals("amount") ? "8.88" : input.group(1).equals("content") ? "新年快乐" : input.group(2);
			// Builds the URL-encoded body, which ends with a trailing '&'.
			fields.append(input.group(1)).append('=').append(URLEncoder.encode(value, "UTF-8")).append('&');
		}
		// The form action is a path, which is prefixed with the server base before posting.
		Matcher action = Pattern.compile("<form method=\"post\" action=\"([^\"]+)\"").matcher(form);
		assertTrue(action.find());
		assertTrue(http("http://127.0.0.1:8080" + action.group(1), fields.toString()).contains("红包已发出"));
		// lina's own connection receives the package message as command 63, addressed to 1001.
		ChatMessage own = chatMessage(lina.receive(63));
		assertEquals(1001, own.getReceiverId());
		assertTrue(own.getMessage().contains("新年快乐"));
		host.run(3000);

		ListView conversations = (ListView) main.findViewById(R.id.conversation_lv);
		conversations.performItemClick(conversations.getAdapter().getView(0, null, conversations), 0, 0);
		ChatActivity chat = (ChatActivity) host.next(5000);
		host.run(1000);
		GrabRedPackageActivity grab = (GrabRedPackageActivity) tapRedPackage(host, chat, "新年快乐");
		grab.findViewById(R.id.iv_grab).performClick();
		host.run(2000);
		assertEquals("8.88", ((TextView) grab.findViewById(R.id.tv_package_message)).getText().toString());
		assertEquals("李娜", ((TextView) grab.findViewById(R.id.tv_package_user_name)).getText().toString());
		// isShown is true only if the view and all its ancestors are visible.
		assertTrue(grab.findViewById(R.id.tv_package_user_name).isShown() && grab.findViewById(R.id.civ_user_album).isShown());

		// Tapped again, the package shows what he took; lina's grab finds it all taken; the detail page lists him.
		grab = (GrabRedPackageActivity) tapRedPackage(host, chat, "新年快乐");
		assertEquals("8.88", ((TextView) grab.findViewById(R.id.tv_package_message)).getText().toString());
		// redId from the intent identifies the package to the server and is reused as issueId.
		int id = grab.getIntent().getIntExtra("redId", 0);
		JSONObject second = new JSONObject(http("http://127.0.0.1:8080/redpackage/grabRedPackage", "token=" + lina.token
				+ "&issueId=" + id + "&userInfo=" + URLEncoder.encode("{\"username\":\"lina\"}", "UTF-8")));
		// Because zhangwei took the whole package, lina's grab is expected to get status 666 and
		// the all-taken message.
		assertEquals(666, second.getInt("status"));
		assertEquals("手慢了，红包已领完", second.getString("message"));
		grab.findViewById(R.id.tv_package_detail).performClick();
		Activity detail = host.next(5000);
		// Downloads the URL the detail WebView loaded and checks the page lists 张伟 with 8.88.
		assertTrue(http(shadowOf((WebView) detail.findViewById(R.id.browser)).getLastLoadedUrl(), null).contains("张伟 8.88元"));
		lina.close();
	}

	/** Taps the chat's red-package bubble of this title, which shows in its row, and brings up the screen it leads to. */
	public static Activity tapRedPackage(AppHost host, ChatActivity chat, String title) throws Exception {
		ListView list = (ListView) chat.findViewById(R.id.listview);
		// Walks the list's laid-out children, not the adapter, so only rows currently on screen
		// are found; isShown is then asserted.
		for (int i = 0; i < list.getChildCount(); i++) {
			View bubble = list.getChildAt(i).findViewById(R.id.item_ll_red_package);
			if (bubble != null && texts(bubble).contains(title)) {
				assertTrue(bubble.isShown());
				bubble.performClick();
				return host.next(5000);
			}
		}
		throw new AssertionError("no red package " + title);
	}

	/** The page or answer at a URL; a form's fields (URL-encoded) are posted. */
	public static String http(String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// With a form, the request becomes a POST with a URL-encoded body; with null, it stays a
		// GET.
		if (form != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			c.getOutputStream().write(form.getBytes("UTF-8"));
		}
		// Any status other than 200 fails the test.
		assertEquals(200, c.getResponseCode());
		// The \A delimiter makes next return the whole stream as one token; an empty body would
		// throw NoSuchElementException.
		Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A");
		String page = in.next();
		in.close();
		return page;
	}

	/**
	 * Reads In0063's private chatMsg by reflection; an argument of another class makes get throw
	 * IllegalArgumentException.
	 */
	static ChatMessage chatMessage(Object in0063) throws Exception {
		Field f = In0063.class.getDeclaredField("chatMsg");
		f.setAccessible(true);
		return (ChatMessage) f.get(in0063);
	}

	/** The texts a view shows; for a list, those of every row as its adapter renders it. */
	static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		// ListView is handled before ViewGroup because its children are only the laid-out rows,
		// while the adapter renders every row.
		if (view instanceof ListView) {
			ListAdapter adapter = ((ListView) view).getAdapter();
			for (int i = 0; i < adapter.getCount(); i++) {
				out.addAll(texts(adapter.getView(i, null, (ListView) view)));
			}
		} else if (view instanceof TextView) {
			// TextView subclasses such as EditText and Button are read here too.
			out.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out;
	}
}
