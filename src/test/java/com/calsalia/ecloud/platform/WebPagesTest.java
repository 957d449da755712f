package com.calsalia.ecloud.platform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.calsalia.ecloud.AppHost;
import com.calsalia.ecloud.Const;
import com.calsalia.ecloud.GrabRedPackageActivity;
import com.calsalia.ecloud.Peer;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.api.BaseRequest;
import com.calsalia.ecloud.chats.OneToOneChatTest;
import com.calsalia.ecloud.files.OtherSide;
import com.calsalia.ecloud.im.activity.ChatActivity;
import com.calsalia.ecloud.im.share.ShareUtils;
import com.calsalia.ecloud.model.ChatContentModel;
import com.calsalia.ecloud.model.ChatModel;
import com.calsalia.ecloud.share.ShareIntoChatTest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The pages the app opens in its browser from a tap, as the stand-in server serves them for the
 * user: the tap, the address the browser loads, the page there, a form posted as the page posts it.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
	private static final String HOST = "http://127.0.0.1:8080";

	/** 工作圈: the posts zhangwei may see, newest first: everyone's and 研发部's, not 市场部's; an anonymous one without its poster. */
	@Test
	public void theWorkCircleTabListsThePostsTheUserMaySee() throws Exception {
		AppHost host = new AppHost();
		host.launch();
		FragmentActivity main = (FragmentActivity) host.logIn("zhangwei", "zw123456");
		byte[] picture = {(byte) 0xff, (byte) 0xd8, 1, 2, 3, (byte) 0xff, (byte) 0xd9};
		JSONObject image = soap("imagesReceive", "base64", Base64.encodeToString(picture, Base64.NO_WRAP)).getJSONObject("data");
		// posted as the users' apps post them (ShareToMomentsActivity)
		soap("addWorko", "json", ShareUtils.uploadImage("E1002", "新版本已提测", "0", "2024-05-06 09:00:00",
				Arrays.asList(new JSONObject().put("name", image.getString("name")).put("src", image.getString("path")).toString()), "研发部", 2));
		soap("addWorko", "json", ShareUtils.uploadImage("E1003", "市场部周会改到周五", "0", "2024-05-06 09:30:00",
				new ArrayList<String>(), "市场部", 3));
		soap("addWorko", "json", ShareUtils.info2JSon("E1004", "值得一读", "", HOST + "/article.html", "OUTER_SHARE", "", "季度总结",
				"", "1", "2024-05-06 10:00:00", "所有人可见", 0));

		main.findViewById(R.id.im_circle_tab).performClick();
		host.run(1000);
		WebView web = (WebView) main.getSupportFragmentManager().findFragmentByTag("SettingsFragment").getView().findViewById(R.id.browser);
		String url = shadowOf(web).getLastLoadedUrl();
		assertEquals(BaseRequest.moments + "&token=" + token(host) + "&usercode=E1001", url);
		String page = OneToOneChatTest.http(url, null);
		assertTrue(page.contains("<li>\n<p>匿名 2024-05-06 10:00:00</p>\n<p>值得一读</p>\n<p><a href=\"" + HOST + "/article.html\">季度总结</a></p>"));
		assertTrue(page.indexOf("值得一读") < page.indexOf("<p>李娜 2024-05-06 09:00:00</p>\n<p>新版本已提测</p>\n<img src=\"/worko/images/"));
		assertFalse(page.contains("市场部周会改到周五") || page.contains("刘洋"));
		Matcher img = Pattern.compile("新版本已提测</p>\n<img src=\"([^\"]+)\">").matcher(page);
		assertTrue(img.find());
		assertArrayEquals(picture, OtherSide.http(HOST + img.group(1), null));
	}

	/** 我的 → 我的动态: zhangwei's own posts only, though lina's is for everyone; the row sends his log-in name. */
	@Test
	public void myMomentsListOnlyTheUsersOwnPosts() throws Exception {
		AppHost host = new AppHost();
		host.launch();
		Activity main = host.logIn("zhangwei", "zw123456");
		soap("addWorko", "json", ShareUtils.uploadImage("E1001", "周报已提交", "0", "2024-05-07 18:00:00", new ArrayList<String>(), "所有人可见", 0));
		soap("addWorko", "json", ShareUtils.uploadImage("E1002", "明天团建", "0", "2024-05-07 18:30:00", new ArrayList<String>(), "所有人可见", 0));
		String url = mineRow(host, main, R.id.mWorkView);
		assertEquals(Const.my_moments + "&token=" + token(host) + "&usercode=zhangwei&isFirst=1", url);
		String page = OneToOneChatTest.http(url, null);
		assertTrue(page.contains("<p>张伟 2024-05-07 18:00:00</p>\n<p>周报已提交</p>"));
		assertFalse(page.contains("明天团建"));
	}

	/** 我的 → 我的长币: the package zhangwei took from lina (in), the one he sent her (out), and the balance of all his. */
	@Test
	public void myLongCoinsListWhatTheUserTookAndSent() throws Exception {
		AppHost host = new AppHost();
		host.launch();
		Activity main = host.logIn("zhangwei", "zw123456");
		Peer lina = new Peer("lina", "ln123456");
		assertTrue(OneToOneChatTest.http(HOST + "/redpackage/send", "token=" + lina.token + "&chatId=1001&chatType=0&amount=6.66&count=1&content="
				+ URLEncoder.encode("端午安康", "UTF-8")).contains("红包已发出"));
		host.run(3000);
		ChatActivity chat = openChat(host, main, "1002");
		GrabRedPackageActivity grab = (GrabRedPackageActivity) OneToOneChatTest.tapRedPackage(host, chat, "端午安康");
		grab.findViewById(R.id.iv_grab).performClick();
		host.run(2000);
		assertEquals("6.66", ((TextView) grab.findViewById(R.id.tv_package_message)).getText().toString());
		// his send page's form, posted as the page posts it
		assertTrue(OneToOneChatTest.http(HOST + "/redpackage/send", "token=" + token(host) + "&chatId=1002&chatType=0&amount=1.5&count=1&content="
				+ URLEncoder.encode("谢谢", "UTF-8")).contains("红包已发出"));
		grab.finish();
		chat.finish();
		host.run(500);

		String url = mineRow(host, main, R.id.mMymonyView);
		assertEquals(Const.my_long_coin + "?&token=" + token(host) + "&usercode=zhangwei", url);
		String page = OneToOneChatTest.http(url, null);
		assertTrue(page.indexOf("<li>支出 -1.50 发出红包：谢谢 ") < page.indexOf("<li>收入 +6.66 李娜的红包 "));
		int cents = 0;
		Matcher row = Pattern.compile("<li>\\S\\S ([+-])(\\d+)\\.(\\d\\d) ").matcher(page);
		while (row.find()) {
			cents += (row.group(1).equals("+") ? 1 : -1) * (Integer.parseInt(row.group(2)) * 100 + Integer.parseInt(row.group(3)));
		}
		assertTrue(page.contains(String.format("<p>余额：%s%d.%02d</p>", cents < 0 ? "-" : "", Math.abs(cents) / 100, Math.abs(cents) % 100)));
		lina.close();
	}

	/** 我的 → 意见反馈: an empty text is refused; a text is kept for zhangwei and listed on his page, not on lina's. */
	@Test
	public void feedbackIsKeptForTheUserAndAnEmptyOneRefused() throws Exception {
		AppHost host = new AppHost();
		host.launch();
		Activity main = host.logIn("zhangwei", "zw123456");
		String url = mineRow(host, main, R.id.mAdviceView);
		assertEquals(Const.advice_url + "?a&token=" + token(host) + "&usercode=zhangwei", url);
		String action = action(OneToOneChatTest.http(url, null));
		String token = "token=" + token(host) + "&content=";
		assertTrue(OneToOneChatTest.http(action, token + "+").contains("<p>请填写意见内容</p>"));
		assertTrue(OneToOneChatTest.http(action, token + URLEncoder.encode("希望增加夜间模式", "UTF-8")).contains("<p>已提交，谢谢您的意见</p>"));
		assertTrue(OneToOneChatTest.http(url, null).contains("希望增加夜间模式"));
		Peer lina = new Peer("lina", "ln123456");
		assertFalse(OneToOneChatTest.http(Const.advice_url + "?a&token=" + lina.token + "&usercode=lina", null).contains("希望增加夜间模式"));
		lina.close();
	}

	/**
	 * Chat → long-press → 添加到日程: the two texts chosen go to the schedule page's mopSchedule once it
	 * has loaded, which fills the form's content; an empty title is refused, a schedule is kept and listed.
	 */
	@Test
	@Config(shadows = Loads.class)
	public void addToScheduleHandsTheChosenTextsToTheSchedulePage() throws Exception {
		AppHost host = new AppHost();
		host.launch();
		Activity main = host.logIn("zhangwei", "zw123456");
		Peer lina = new Peer("lina", "ln123456");
		ShareIntoChatTest.say(lina, 1002, 1001, "周五下午评审");
		ShareIntoChatTest.say(lina, 1002, 1001, "会议室A301");
		host.run(3000);
		ChatActivity chat = openChat(host, main, "1002");
		ListView list = (ListView) chat.findViewById(R.id.listview);
		chat.onLongClick(chat.getString(R.string.add_to_schedule), list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() - 1);
		host.run(500);
		layOut(list);
		for (int i = 0; i < list.getChildCount(); i++) {
			Object row = list.getItemAtPosition(list.getFirstVisiblePosition() + i);
			if (row instanceof ChatContentModel && Arrays.asList("周五下午评审", "会议室A301").contains(((ChatContentModel) row).getContent())) {
				list.getChildAt(i).findViewById(R.id.checkbox_text).performClick();
			}
		}
		shadowOf(host.app).getLatestPopupWindow().getContentView().findViewById(R.id.popupwindow_forwarding_btn).performClick();
		String url = loaded(host);
		assertEquals(Const.add_schedule_url + "&token=" + token(host) + "&usercode=E1001&type=add&TARGET_NEW", url);
		WebView web = (WebView) host.screen.findViewById(R.id.browser);
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		assertTrue(Loads.urls.toString(), Loads.urls.contains("javascript:mopSchedule('周五下午评审,会议室A301')"));

		String page = OneToOneChatTest.http(url, null);
		assertTrue(page.contains("<textarea id=\"content\" name=\"content\">"));
		assertTrue(page.contains("function mopSchedule(text) {\n\tdocument.getElementById('content').value = text;\n}"));
		String form = "token=" + token(host) + "&time=2024-05-10T14%3A00&content=" + URLEncoder.encode("周五下午评审,会议室A301", "UTF-8") + "&title=";
		assertTrue(OneToOneChatTest.http(action(page), form).contains("<p>请填写日程标题</p>"));
		assertTrue(OneToOneChatTest.http(action(page), form + URLEncoder.encode("项目评审", "UTF-8")).contains("<p>日程已添加</p>"));
		assertTrue(OneToOneChatTest.http(url, null).contains("<li>项目评审 2024-05-10T14:00 周五下午评审,会议室A301</li>"));
		lina.close();
	}

	/** Records every address the browser loads, a script call too, which Robolectric keeps only the last of. */
	@Implements(WebView.class)
	public static class Loads extends ShadowWebView {
		static final List<String> urls = new ArrayList<String>();

		@Implementation
		@Override
		protected void loadUrl(String url) {
			urls.add(url);
			super.loadUrl(url);
		}
	}

	private static String token(AppHost host) {
		return host.app.getSharedPreferences(host.app.getString(R.string.packagename), 0).getString("token", "");
	}

	/** The address the browser screen that the tap brings up loads. */
	private static String loaded(AppHost host) throws Exception {
		Activity browser = host.next(5000);
		host.run(500);
		return shadowOf((WebView) browser.findViewById(R.id.browser)).getLastLoadedUrl();
	}

	/** Taps this row of 我的 and tells the address that the browser screen it brings up loads. */
	private static String mineRow(AppHost host, Activity main, int row) throws Exception {
		main.findViewById(R.id.im_mine_tab).performClick();
		host.run(500);
		main.findViewById(row).performClick();
		return loaded(host);
	}

	private static String action(String page) {
		Matcher action = Pattern.compile("<form method=\"post\" action=\"([^\"]+)\">").matcher(page);
		assertTrue(page, action.find());
		return HOST + action.group(1);
	}

	/** Taps the 消息 list's chat of this id and brings it up. */
	private static ChatActivity openChat(AppHost host, Activity main, String chatid) throws Exception {
		ListView conversations = (ListView) main.findViewById(R.id.conversation_lv);
		for (int i = 0; i < conversations.getAdapter().getCount(); i++) {
			if (chatid.equals(((ChatModel) conversations.getAdapter().getItem(i)).getChatid())) {
				conversations.performItemClick(conversations.getAdapter().getView(i, null, conversations), i, i);
			}
		}
		ChatActivity chat = (ChatActivity) host.next(5000);
		host.run(1000);
		layOut((ListView) chat.findViewById(R.id.listview));
		return chat;
	}

	/** Lays the chat's list out tall enough for all its rows to be children. */
	private static void layOut(ListView list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(50000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 50000);
	}

	/** A work-circle SOAP call as a user's app makes it; the JSON of its answer. */
	private static JSONObject soap(String method, String param, String value) throws Exception {
		String envelope = "<?xml version=\"1.0\" encoding=\"utf-8\"?><v:Envelope xmlns:v=\"http://schemas.xmlsoap.org/soap/envelope/\"><v:Body><n0:"
				+ method + " xmlns:n0=\"http://webservice.workcircle.example\"><" + param + ">"
				+ value.replace("&", "&amp;").replace("<", "&lt;") + "</" + param + "></n0:" + method + "></v:Body></v:Envelope>";
		String answer = new String(OtherSide.http(HOST + "/worko/services/WorkoService", envelope.getBytes("UTF-8")), "UTF-8");
		JSONObject o = new JSONObject(answer.replaceAll("(?s).*<return>(.*)</return>.*", "$1").replace("&lt;", "<").replace("&amp;", "&"));
		assertEquals("0", o.getString("status"));
		return o;
	}
}
