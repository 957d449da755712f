/*
 * Checks that a broadcast lina sends as an Out0069 to zhangwei reaches his app. The first test
 * looks for it as a row in the open message list. The second looks for it in the settings screen's
 * new-broadcast mark, the broadcast list and the broadcast's own screen, then checks that 全部删除
 * empties that list. Each wait polls host.run up to 100 times, and the assertion after it fails if
 * the state never came.
 */
package com.calsalia.ecloud.bcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calsalia.ecloud.AppHost;
import com.calsalia.ecloud.Peer;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.SettingActivityNew;
import com.calsalia.ecloud.chats.OneToOneChatTest;
import com.calsalia.ecloud.communication.protocol.outgoing.Out0069;
import com.calsalia.ecloud.im.activity.BroadcastActivity;
import com.calsalia.ecloud.im.activity.BroadcastViewActivity;
import com.calsalia.ecloud.model.Broadcast;
import com.calsalia.ecloud.model.ChatModel;
import com.calsalia.ecloud.store.ChatDAO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BroadcastReceiveTest {

	/** The 消息 list that is open shows a broadcast from lina as it comes. */
	@Test
	public void broadcastFromAPeerShowsInTheOpenMessageList() throws Exception {
		AppHost host = new AppHost();
		host.launch();
		host.logIn("zhangwei", "zw123456");
		Peer lina = new Peer("lina", "ln123456");
		host.run(1000);
		ListView chats = (ListView) host.screen.findViewById(R.id.conversation_lv);
		// The receiver is user 1001, the id LoginFlowTest asserts for zhangwei after his log-in.
		JSONArray to = new JSONArray().put(new JSONObject().put("id", 1001).put("type", 0));
		lina.send(new Out0069(1002, to, 1, 88002L, (int) (System.currentTimeMillis() / 1000), 0, 0, 88002L, "周五下午停电"));
		boolean shown = false;
		for (int i = 0; i < 100 && !shown; i++) {
			host.run(200);
			for (int r = 0; r < chats.getAdapter().getCount(); r++) {
				// A row of chat type 8 anywhere in the list is enough to end the wait.
				shown |= ((ChatModel) chats.getAdapter().getItem(r)).getChattype() == 8;
			}
		}
		assertTrue(shown);
	}

	@Test
	public void broadcastFromAPeerShowsInTheBroadcastScreens() throws Exception {
		AppHost host = new AppHost();
		host.launch();
		host.logIn("zhangwei", "zw123456");
		Peer lina = new Peer("lina", "ln123456");
		JSONArray to = new JSONArray().put(new JSONObject().put("id", 1001).put("type", 0));
		lina.send(new Out0069(1002, to, 1, 88001L, (int) (System.currentTimeMillis() / 1000), 0, 0, 88001L, "周五下午停电"));
		// This waits on the store's count of new broadcasts for user 1001, not on any screen.
		for (int i = 0; i < 100 && ChatDAO.getInstance().getNewBroadcastCount(1001) == 0; i++) {
			host.run(100);
		}

		// 设置 shows the new-broadcast mark; 广播 lists it, and a tap opens it
		SettingActivityNew settings = Robolectric.buildActivity(SettingActivityNew.class).setup().get();
		assertEquals(View.VISIBLE, settings.findViewById(R.id.tvNewbroadcast).getVisibility());
		// The settings screen is built by Robolectric outside the host, yet the start its click
		// makes is still picked up and brought up by host.next.
		settings.findViewById(R.id.broadcastLayout).performClick();
		BroadcastActivity broadcasts = (BroadcastActivity) host.next(5000);
		ListView rows = (ListView) broadcasts.findViewById(R.id.lvBroadcast);
		// Polls until position 0 holds a Broadcast, the row the tap below opens.
		for (int i = 0; i < 100 && !(rows.getAdapter().getItem(0) instanceof Broadcast); i++) {
			host.run(100);
		}
		assertEquals("李娜", ((Broadcast) rows.getAdapter().getItem(0)).SendUser);
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		BroadcastViewActivity view = (BroadcastViewActivity) host.next(5000);
		assertEquals("周五下午停电", ((TextView) view.findViewById(R.id.tv_broadcastcontent)).getText().toString());

		// back on 广播, the action bar's ⋮ → 全部删除 → 确定 empties the list
		view.finish();
		// run ends the finished view screen, so the broadcast list comes back on top and resumes
		// before its menu is used.
		host.run(500);
		OneToOneChatTest.overflow(host, broadcasts, host.app.getString(R.string.layout_delete_all));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.run(500);
		// Once emptied, the adapter counts only the list's footer rows.
		assertEquals(rows.getFooterViewsCount(), rows.getAdapter().getCount());
	}
}
