package com.calsalia.ecloud.platform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.webkit.WebView;

import com.calsalia.ecloud.AppHost;
import com.calsalia.ecloud.Const;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.api.BaseRequest;
import com.calsalia.ecloud.chats.OneToOneChatTest;
import com.calsalia.ecloud.files.OtherSide;
import com.calsalia.ecloud.im.share.ShareUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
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
		main.findViewById(R.id.im_mine_tab).performClick();
		host.run(500);
		main.findViewById(R.id.mWorkView).performClick();
		String url = loaded(host);
		assertEquals(Const.my_moments + "&token=" + token(host) + "&usercode=zhangwei&isFirst=1", url);
		String page = OneToOneChatTest.http(url, null);
		assertTrue(page.contains("<p>张伟 2024-05-07 18:00:00</p>\n<p>周报已提交</p>"));
		assertFalse(page.contains("明天团建"));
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
