/*
 * Drives the app through the language choice in settings and checks that tab labels, screen
 * titles, the stored lang_select_index preference, ECloudApp's current language and ChatDAO's date
 * text all follow it. Each test starts its own AppHost and logs in, then uses StoredChoicesTest's
 * helpers to open settings, tap list rows and read texts. chooseEnglish walks 设置 → 通用 → 语言 in that
 * order and waits for the main screen to be started again. The @Config qualifiers set the device
 * locale, so the first two tests begin in Chinese and the last checks the default picked on an
 * English device.
 */
package com.calsalia.ecloud.settings;

import static com.calsalia.ecloud.settings.StoredChoicesTest.find;
import static com.calsalia.ecloud.settings.StoredChoicesTest.openSettings;
import static com.calsalia.ecloud.settings.StoredChoicesTest.prefs;
import static com.calsalia.ecloud.settings.StoredChoicesTest.tapRow;
import static com.calsalia.ecloud.settings.StoredChoicesTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.widget.TextView;

import com.calsalia.ecloud.AppHost;
import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.LanguageSettingActivity;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.SettingActivityNew;
import com.calsalia.ecloud.im.fragment.MainFragmentActivity;
import com.calsalia.ecloud.store.ChatDAO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest {
	/** 2001-09-09 11:46 UTC: the same day in every time zone from UTC-11 to UTC+12. */
	private static final int LONG_AGO = 1000036000;

	/**
	 * In the language list, row 0 is Chinese and row 1 English, as the stored index before and
	 * after chooseEnglish shows.
	 */
	@Test
	@Config(qualifiers = "zh-rCN")
	public void languageSwitchesToEnglishAndTheMainScreenComesBackInIt() throws Exception {
		AppHost host = new AppHost();
		host.launch();
		host.logIn("zhangwei", "zw123456");
		assertEquals(0, prefs(host).getInt("lang_select_index", -1));
		assertEquals("通讯录", text(host.screen, R.id.im_org_tab));
		// Only the start of the date text is compared, so whatever the formatter puts after the
		// day does not matter.
		assertTrue(ChatDAO.getLastDate(0, LONG_AGO).startsWith("2001年9月9日"));

		chooseEnglish(host);
		assertEquals("Contacts", text(host.screen, R.id.im_org_tab));
		assertEquals("Messages", text(host.screen, R.id.im_chat_tab));
		assertEquals("Me", text(host.screen, R.id.im_mine_tab));
		// Settings is opened after the switch, so this shows that screens created later load
		// English too, not only the restarted main screen.
		assertNotNull(find(openSettings(host, host.screen).getWindow().getDecorView(), TextView.class, "Message alerts"));
		assertEquals(1, prefs(host).getInt("lang_select_index", -1));
		// Both the stored preference and ECloudApp's in-memory value are checked, since either
		// could be left behind if only the other were updated.
		assertEquals(1, ECloudApp.i().GetCurrnetLang());
		assertTrue(ChatDAO.getLastDate(0, LONG_AGO).startsWith("Sep 9, 2001"));
	}

	/** The screens built on BaseActivity follow the chosen language as well: English, then Chinese again. */
	@Test
	@Config(qualifiers = "zh-rCN")
	public void everyScreenFollowsTheChosenLanguageBothWays() throws Exception {
		AppHost host = new AppHost();
		host.launch();
		host.logIn("zhangwei", "zw123456");
		chooseEnglish(host);

		SettingActivityNew settings = openSettings(host, host.screen);
		assertEquals("Settings", text(settings, R.id.top_title_tv));
		settings.findViewById(R.id.common_layout).performClick();
		Activity common = host.next(5000);
		assertEquals("General", text(common, R.id.top_title_tv));
		// The font size label proves the 通用 screen's own texts switch, not just its title.
		assertEquals("Standard", text(common, R.id.font_size_set));
		common.findViewById(R.id.language_bg_layout).performClick();
		Activity language = host.next(5000);
		assertEquals("Language", text(language, R.id.top_title_tv));
		// Tapping row 0 then 确定 switches back to Chinese; the screen that comes up must again be a
		// MainFragmentActivity, now in Chinese.
		tapRow(language, R.id.lang_listview, 0).findViewById(R.id.function_text_button).performClick();
		Activity main = host.next(5000);
		assertTrue(main instanceof MainFragmentActivity);
		assertEquals("通讯录", text(main, R.id.im_org_tab));
		settings = openSettings(host, main);
		assertEquals("设置", text(settings, R.id.top_title_tv));
		// the old screens went with the old task: Back from settings, then from the new main screen, leaves the app
		settings.onBackPressed();
		host.run(300);
		main.onBackPressed();
		host.run(300);
		// The main screen is destroyed and is still the last screen the host recorded, so Back
		// found nothing left from before the switch to return to.
		assertTrue(main.isDestroyed());
		assertSame(main, host.screen);
	}

	/** 设置 → 通用 → 语言: English, 确定; the main screen comes back. */
	private static void chooseEnglish(AppHost host) throws Exception {
		openSettings(host, host.screen).findViewById(R.id.common_layout).performClick();
		// Each host.next(5000) takes the screen the previous tap brought up, so these taps must
		// follow the screens in this order.
		host.next(5000).findViewById(R.id.language_bg_layout).performClick();
		LanguageSettingActivity language = (LanguageSettingActivity) host.next(5000);
		tapRow(language, R.id.lang_listview, 1).findViewById(R.id.function_text_button).performClick();
		assertTrue(host.next(5000) instanceof MainFragmentActivity);
	}

	/** With no stored choice, ECloudApp follows the device: not Chinese gives English strings and dates. */
	@Test
	@Config(qualifiers = "en-rUS")
	public void theFirstStartFollowsTheDeviceLanguage() throws Exception {
		// No AppHost or log-in here: only what the application set up when it was created is read,
		// before any screen opens.
		Application app = RuntimeEnvironment.getApplication();
		assertEquals(1, app.getSharedPreferences(app.getString(R.string.packagename), 0).getInt("lang_select_index", -1));
		assertEquals("Contacts", app.getString(R.string.main_lable_dept));
		assertTrue(ChatDAO.getLastDate(0, LONG_AGO).startsWith("Sep 9, 2001"));
	}
}
