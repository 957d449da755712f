/*
 * Drives live-room watching from a light app page and checks the room's chat rules. A browser
 * screen is built on a local page, and the test plays the page's script through the JsBridge web
 * view by sending a watchLive request. The app must then open WatchActivity and join the room as
 * the logged-in user. It must also show sent chat, a question and a reward in the chat and
 * question lists. A second test feeds ChatManager directly to pin down which messages a censor
 * removes. Private fields and fragments are reached through the field and fragment helpers.
 */
package com.calsalia.ecloud.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.calsalia.ecloud.AppHost;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.ec.brower.BrowserActivity;
import com.calsalia.ecloud.ec.brower.OaBrowserFragment;
import com.calsalia.ecloud.live.watch.WatchActivity;
import com.calsalia.ecloud.live.watch.fragment.ChatFragment;
import com.calsalia.ecloud.live.watch.fragment.QuestionFragment;
import com.calsalia.ecloud.live.watch.bean.AbsChatMessage;
import com.calsalia.ecloud.live.watch.bean.PublicChatMessage;
import com.calsalia.ecloud.live.watch.manager.ChatManager;
import com.github.lzyzsd.jsbridge.BridgeWebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LiveWatchTest {

	/** A light app's page asks the bridge to watch a live room; the user chats, asks a question and gives a reward there. */
	@Test
	public void watchLiveFromTheBridgeJoinsTheRoomChatsAsksAndRewards() throws Exception {
		AppHost host = new AppHost();
		host.launch();
		host.logIn("zhangwei", "zw123456");
		ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Reports an active, connected Wi-Fi network, so any connectivity check in the app sees
		// the device online.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

		Intent open = new Intent(host.app, BrowserActivity.class).putExtra(BrowserActivity.EXTRA_URL,
				"http://127.0.0.1:8080/live/index.html").putExtra(BrowserActivity.IS_SHOWHEAD, "1");
		// The browser is built straight from the intent with Robolectric, not through the host;
		// IS_SHOWHEAD is passed as the string 1.
		BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, open).setup().get();
		// The request is wrapped twice: this object goes under json, and that wrapper is sent to
		// the handler as a string.
		JSONObject json = new JSONObject().put("code", "0").put("number", "31415926").put("attendeeToken", "2718")
				.put("attendeeAShortJoinUrl", "http://live.example.com/training/site/s/31415926");
		page(browser, "watchLive", new JSONObject().put("json", json).toString());

		// The watch screen is taken from the host, so the bridge handler must start it within the
		// host's app.
		Activity screen = host.next(5000);
		assertTrue(screen instanceof WatchActivity);
		WatchActivity watch = (WatchActivity) screen;
		host.run(500);
		assertFalse(watch.isFinishing());
		// bJoinSuccess is private and read by reflection; the self user's name shows the room was
		// joined with the logged-in account's name.
		assertTrue((Boolean) field(watch, "bJoinSuccess"));
		assertEquals("zhangwei", watch.getRtSdk().getSelfUserInfo().getName());

		watch.findViewById(R.id.ll_chat).performClick();
		// Tapping the chat tab shows the input row, which the question tab below uses as well.
		assertEquals(View.VISIBLE, watch.findViewById(R.id.ll_edittext_send).getVisibility());
		((EditText) watch.findViewById(R.id.chat_edittext)).setText("大家好 <b>");
		watch.findViewById(R.id.btn_send).performClick();
		host.run(500);
		ListView chat = (ListView) fragment(watch, ChatFragment.class).getView().findViewById(R.id.chat_context_listview);
		assertEquals(1, chat.getAdapter().getCount());
		View row = chat.getAdapter().getView(0, null, chat);
		assertEquals("zhangwei", ((TextView) row.findViewById(R.id.chatnametext)).getText().toString());
		// The markup in the text is shown as literal characters, and the input box is cleared
		// after sending.
		assertEquals("大家好 <b>", ((TextView) row.findViewById(R.id.chatcontexttextview)).getText().toString());
		assertEquals("", ((EditText) watch.findViewById(R.id.chat_edittext)).getText().toString());
		((ChatFragment) fragment(watch, ChatFragment.class)).onChatCensor(watch.getRtSdk().getSelfUserInfo().getId(), "");
		host.run(200);
		assertEquals(0, chat.getAdapter().getCount());

		watch.findViewById(R.id.ll_question).performClick();
		((EditText) watch.findViewById(R.id.chat_edittext)).setText("何时开始？");
		watch.findViewById(R.id.btn_send).performClick();
		host.run(500);
		ListView questions = (ListView) fragment(watch, QuestionFragment.class).getView().findViewById(R.id.question_listview);
		assertEquals(1, questions.getAdapter().getCount());
		View q = questions.getAdapter().getView(0, null, questions);
		assertEquals("何时开始？", ((TextView) q.findViewById(R.id.chatcontexttextview)).getText().toString());

		// a reward shows in the room's chat at once
		watch.findViewById(R.id.ll_reward).performClick();
		host.run(200);
		GridView amounts = (GridView) watch.findViewById(R.id.reward_gridview);
		// Clicks the third amount (position 2) with no view. The reward then appears as the chat
		// list's only row, since the earlier message was censored.
		amounts.performItemClick(null, 2, 2);
		host.run(500);
		assertEquals(1, chat.getAdapter().getCount());
		View reward = chat.getAdapter().getView(0, null, chat);
		assertEquals("打赏了5元", ((TextView) reward.findViewById(R.id.chatcontexttextview)).getText().toString());
	}

	/** The room's chat rules: a censor names a sender (all of whose messages go) or else one message by id. */
	@Test
	public void chatManagerRemovesBySenderFirstThenByFirstMatchingId() {
		ChatManager chat = new ChatManager();
		chat.addMsg(message(7, "m1"));
		chat.addMsg(message(7, "m2"));
		chat.addMsg(message(8, "m1"));
		chat.addMsg(message(8, "m3"));
		// With sender 0, only the first message with id m1 goes, the one from sender 7; sender 8's
		// m1 stays.
		chat.remove(0, "m1");
		assertEquals("[7 m2, 8 m1, 8 m3]", ids(chat));
		// With sender 0, an empty or null id removes nothing.
		chat.remove(0, "");
		chat.remove(0, null);
		assertEquals("[7 m2, 8 m1, 8 m3]", ids(chat));
		// A nonzero sender takes precedence over the id: both messages from 8 go, while 7's m2,
		// whose id matches, stays.
		chat.remove(8, "m2");
		assertEquals("[7 m2]", ids(chat));
	}

	private static PublicChatMessage message(long sender, String id) {
		PublicChatMessage m = new PublicChatMessage();
		m.setSendUserId(sender);
		m.setId(id);
		return m;
	}

	private static String ids(ChatManager chat) {
		// Builds sender and id pairs in list order, so the assertions check order as well as
		// contents.
		List<String> ids = new ArrayList<String>();
		for (AbsChatMessage m : chat.getMsgList()) {
			ids.add(m.getSendUserId() + " " + m.getId());
		}
		return ids.toString();
	}

	/** What the page does: queues a message for a handler, which the bridge fetches on the page's signal. */
	private static void page(BrowserActivity browser, String handler, String data) throws Exception {
		OaBrowserFragment fragment = (OaBrowserFragment) fragment(browser, OaBrowserFragment.class);
		// The fragment's private webView field is the BridgeWebView the page runs in.
		BridgeWebView web = (BridgeWebView) field(fragment, "webView");
		web.flushMessageQueue();
		web.handlerReturnData("yy://return/_fetchQueue/"
				+ new JSONArray().put(new JSONObject().put("handlerName", handler).put("data", data)));
	}

	private static Fragment fragment(FragmentActivity activity, Class<?> type) {
		// Returns the first fragment of the type among those the support manager holds; if none is
		// found, the error names the missing type.
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return f;
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	private static Object field(Object o, String name) throws Exception {
		// getDeclaredField searches only the object's own class, so a field declared in a
		// superclass is not found and the lookup throws.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
