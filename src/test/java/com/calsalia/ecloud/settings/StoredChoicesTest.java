/*
 * Exercises the settings screens end to end for a logged-in user whose id is 1001. Choices made on
 * the font size, font, chat background and reminder screens are checked in three places: shared
 * preferences, the config row loaded through OrganizationDAO, and the notifications posted for
 * incoming messages. They are then checked again in how the chat screen draws a received message.
 * Two further tests cover the about screen's upgrade download and the settings sync switch. The
 * static helpers, for example send, which ReconnectTest imports, are shared with other tests in
 * the package.
 */
package com.calsalia.ecloud.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.calsalia.ecloud.AppHost;
import com.calsalia.ecloud.ChatBgSelectActivity;
import com.calsalia.ecloud.ChatSettingActivity;
import com.calsalia.ecloud.CommonActivity;
import com.calsalia.ecloud.FontSettingActivity;
import com.calsalia.ecloud.FontSizeSettingActivity;
import com.calsalia.ecloud.MessageRemindActivity;
import com.calsalia.ecloud.Peer;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.SettingActivityNew;
import com.calsalia.ecloud.UpgradeActivity;
import com.calsalia.ecloud.communication.protocol.outgoing.Out0061;
import com.calsalia.ecloud.im.activity.ChatActivity;
import com.calsalia.ecloud.model.ConfigInfo;
import com.calsalia.ecloud.store.OrganizationDAO;
import com.calsalia.ecloud.utils.FileHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

/** Font size, font, chat background and message reminders: what the screens store, the chat uses. */
@RunWith(RobolectricTestRunner.class)
public class StoredChoicesTest {

	@Test
	public void fontBackgroundAndRemindChoicesAreWhatTheChatLaterUses() throws Exception {
		AppHost host = new AppHost();
		host.launch();
		Activity main = host.logIn("zhangwei", "zw123456");
		Peer lina = new Peer("lina", "ln123456");
		// nothing in the app opens these two screens: they are started directly
		host.screen.startActivity(new Intent(host.app, FontSizeSettingActivity.class));
		// Tapping row 3 of the size list and row 2 of the font list stores indexes 3 and 2, which
		// the common screen labels and the config row are checked against below.
		close(host, tapRow(host.next(5000), R.id.font_listview, 3));
		host.screen.startActivity(new Intent(host.app, FontSettingActivity.class));
		close(host, tapRow(host.next(5000), R.id.font_listview, 2));

		SettingActivityNew settings = openSettings(host, main);
		settings.findViewById(R.id.common_layout).performClick();
		CommonActivity common = (CommonActivity) host.next(5000);
		// The expected label is entry 3 of setting_font_size, so the row tapped above and this
		// index must stay in step.
		assertEquals(common.getResources().getStringArray(R.array.setting_font_size)[3], text(common, R.id.font_size_set));
		assertEquals(common.getResources().getStringArray(R.array.setting_font)[2], text(common, R.id.font_set));
		common.findViewById(R.id.chat_bg_layout).performClick();
		ChatSettingActivity chatSetting = (ChatSettingActivity) host.next(5000);
		chatSetting.findViewById(R.id.default_bg_layout).performClick();
		ChatBgSelectActivity select = (ChatBgSelectActivity) host.next(5000);
		// Picks the first default background and then taps backimage; the choice must be stored by
		// the time the three screens are closed, since the next checks read it.
		select.findViewById(R.id.default_chat_bg1).performClick();
		select.findViewById(R.id.backimage).performClick();
		close(host, select);
		close(host, chatSetting);
		close(host, common);
		// The background is stored per user: the key is the user id 1001 followed by chat_bg.
		assertEquals("chat_bg_default1", prefs(host).getString("1001chat_bg", null));
		// The same three choices are also kept in the config row for user 1001, read into a fresh
		// ConfigInfo.
		ConfigInfo stored = new ConfigInfo();
		OrganizationDAO.getInstance().loadConfigInfo(1001, stored);
		assertEquals(3, stored.getFontSize());
		assertEquals(2, stored.getFont());
		assertEquals("chat_bg_default1", stored.getBackground());

		settings.findViewById(R.id.message_layout).performClick();
		MessageRemindActivity remind = (MessageRemindActivity) host.next(5000);
		// Both toggles are tapped once to turn sound and vibration off, so the notice must have
		// the DEFAULT_SOUND bit clear and no vibrate pattern.
		remind.findViewById(R.id.tb_setting_phone_music).performClick();
		remind.findViewById(R.id.tb_setting_phone_shake).performClick();
		NotificationManager notices = (NotificationManager) host.service.getSystemService(Context.NOTIFICATION_SERVICE);
		send(lina, 1001, "字体和背景", 1);
		host.run(3000);
		// The notice is looked up under the id R.string.app_name, so it must be posted under that
		// id with no tag.
		Notification notice = shadowOf(notices).getNotification(R.string.app_name);
		assertNotNull(notice);
		assertEquals(0, notice.defaults & Notification.DEFAULT_SOUND);
		assertNull(notice.vibrate);
		remind.findViewById(R.id.tb_setting_conversation_remind).performClick();
		// Earlier notices are cancelled first, so a count of zero after the second message shows
		// that turning conversation reminders off stopped the new one.
		notices.cancelAll();
		send(lina, 1001, "不再提醒", 2);
		host.run(3000);
		assertEquals(0, shadowOf(notices).size());

		close(host, remind);
		close(host, settings);
		ListView conversations = (ListView) main.findViewById(R.id.conversation_lv);
		// Row 0 is the conversation with the sender, the only conversation this test creates.
		conversations.performItemClick(conversations.getAdapter().getView(0, null, conversations), 0, 0);
		ChatActivity chat = (ChatActivity) host.next(5000);
		host.run(1000);
		TextView shown = find(chat.findViewById(R.id.listview), "字体和背景");
		// getTextSize is in pixels; dividing by scaledDensity gives sp, which must be 25 for the
		// stored size index 3.
		assertEquals(25f, shown.getTextSize() / chat.getResources().getDisplayMetrics().scaledDensity, 0.01f);
		// Font index 2 must show as the normal-style monospace typeface.
		assertEquals(Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL), shown.getTypeface());
		// The chat background must be a bitmap decoded from the chat_bg_default1 drawable, checked
		// through the shadow's record of the resource it was created from.
		assertEquals(R.drawable.chat_bg_default1,
				shadowOf(((BitmapDrawable) chat.findViewById(R.id.chatRelativeLayout).getBackground()).getBitmap()).getCreatedFromResId());
		lina.close();
	}

	/** 关于 → 检查更新 offers the server's newer version, and 升级 downloads its package. */
	@Test
	public void aboutOffersTheNewerVersionAndItsPackageDownloads() throws Exception {
		AppHost host = new AppHost();
		host.launch();
		SettingActivityNew settings = openSettings(host, host.logIn("zhangwei", "zw123456"));
		settings.findViewById(R.id.about_layout).performClick();
		host.next(5000).findViewById(R.id.update_layout).performClick();
		UpgradeActivity upgrade = (UpgradeActivity) host.next(5000);
		// The shown version is the feixin string followed by the version the server offers.
		assertEquals(upgrade.getString(R.string.feixin) + "1.1.0", text(upgrade, R.id.upgrade_version_tv));
		upgrade.findViewById(R.id.upgrade_btn).performClick();
		// The reference bytes are the package the stub server serves, read from the project's
		// stubs folder.
		byte[] served = Files.readAllBytes(new File("stubs/stubserver/ecloud-1.1.0.apk").toPath());
		File apk = new File(FileHelper.ecloud_root + "ecloud.apk");
		// Polls in 100 ms steps for at most 100 rounds, stopping once the download is at least as
		// long as the served file; if it never is, the byte comparison fails instead of the test
		// hanging.
		for (int t = 0; t < 100 && apk.length() < served.length; t++) {
			host.run(100);
		}
		assertArrayEquals(served, Files.readAllBytes(apk.toPath()));
	}

	/** 设置's own 同步消息 switch gets the service's answer and stores the choice. */
	@Test
	public void theSettingsSyncSwitchIsAnswered() throws Exception {
		AppHost host = new AppHost();
		host.launch();
		SettingActivityNew settings = openSettings(host, host.logIn("zhangwei", "zw123456"));
		host.run(500);
		settings.findViewById(R.id.tb_setting_sync_msg).performClick();
		// The latest dialog right after the tap is the progress dialog the switch opens; it must
		// be gone once the service has answered.
		Dialog progress = ShadowDialog.getLatestDialog();
		host.run(3000);
		assertFalse(progress.isShowing());
		// The choice is stored under the user id 1001 followed by syncvalue, and the toggle must
		// stay checked.
		assertEquals(1, prefs(host).getInt("1001syncvalue", 0));
		assertTrue(((ToggleButton) settings.findViewById(R.id.tb_setting_sync_msg)).isChecked());
	}

	/** A text message (Out0061) from lina (1002) to this user, as the app's service sends one. */
	static void send(Peer from, int to, String text, int n) throws Exception {
		// The message id puts sender id 1002 in the high 32 bits and n in the low ones, so n=1
		// gives 1002·2^32+1 = 4303557230593 and each n yields a distinct id. The timestamp is
		// whole seconds since the epoch.
		Out0061 message = new Out0061(1002, ((long) 1002 << 32) | n, 0, text, (int) (System.currentTimeMillis() / 1000), 0, n, 0, 0, 0L);
		// The receiver is set apart from the constructor, to the id passed as to, which is 1001
		// for the logged-in user.
		message.setReceiver(to);
		from.send(message);
	}

	static Activity tapRow(Activity screen, int listId, int row) {
		ListView rows = (ListView) screen.findViewById(listId);
		// The row view comes from the adapter rather than the laid-out list, so any row can be
		// tapped; the row index is passed as both position and id.
		rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
		return screen;
	}

	/** 我的 → 设置 */
	static SettingActivityNew openSettings(AppHost host, Activity main) throws Exception {
		// The mine tab is selected and given time to build before the settings entry is looked up
		// on the same main screen.
		main.findViewById(R.id.im_mine_tab).performClick();
		host.run(500);
		main.findViewById(R.id.mSettingView).performClick();
		return (SettingActivityNew) host.next(5000);
	}

	/** Finishes a screen; the host runs the rest of its life. */
	static void close(AppHost host, Activity screen) throws Exception {
		screen.finish();
		host.run(200);
	}

	static SharedPreferences prefs(AppHost host) {
		// The preferences file is named by the packagename string, the same file ForwardRulesTest
		// reads; keys in it such as 1001chat_bg carry the user id.
		return host.app.getSharedPreferences(host.app.getString(R.string.packagename), Context.MODE_PRIVATE);
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static Object field(Object of, String name) throws Exception {
		Field f = of.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(of);
	}

	/** The first view of this type, or TextView showing this text, in a view tree (list rows as their adapter renders them). */
	static <T extends View> T find(View view, Class<T> type, String text) {
		// With text null, the first view of the type matches; otherwise the view's text must
		// contain the given text.
		if (type.isInstance(view) && (text == null || ((TextView) view).getText().toString().contains(text))) {
			return type.cast(view);
		}
		// A ListView is searched through fresh adapter views for every item, not its attached
		// children, so rows never laid out are still found. The search is depth first and returns
		// the first match.
		if (view instanceof ListView) {
			ListView list = (ListView) view;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				T found = find(list.getAdapter().getView(i, null, list), type, text);
				if (found != null) {
					return found;
				}
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type, text);
				if (found != null) {
					return found;
				}
			}
		}
		// Null means nothing in this subtree matched.
		return null;
	}

	private static TextView find(View view, String text) {
		return find(view, TextView.class, text);
	}
}
