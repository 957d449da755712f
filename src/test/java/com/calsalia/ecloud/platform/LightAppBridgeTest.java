package com.calsalia.ecloud.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calsalia.ecloud.AppHost;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.ec.brower.BrowserActivity;
import com.calsalia.ecloud.im.activity.DeptSelectActivity;
import com.calsalia.ecloud.im.activity.FileHelperActivity;
import com.calsalia.ecloud.im.share.DocumentForwardActivity;
import com.calsalia.ecloud.live.watch.WatchActivity;
import com.calsalia.ecloud.share.QrScanTest;
import com.example.myzxingtest.QrMainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A light app's page calls a bridge handler of the app's browser and gets its answer. Robolectric's
 * WebView runs no script: the test fetches the page the browser loads from the stand-in server and
 * plays the page side of the bridge (BridgeUtil's script) for the call the page's script makes.
 */
@RunWith(RobolectricTestRunner.class)
public class LightAppBridgeTest {
	private static final String NOTICE = "http://127.0.0.1:8080/lightapp/notice.html";

	@Test
	public void theMembersPageAsksTheBrowserForTheGroupsMembers() throws Exception {
		AppHost host = new AppHost();
		host.launch();
		Activity main = host.logIn("zhangwei", "zw123456");
		((RadioGroup) main.findViewById(R.id.main_tab_group)).check(R.id.im_work_tab);
		host.run(200);
		RecyclerView apps = (RecyclerView) ((FragmentActivity) main).getSupportFragmentManager()
				.findFragmentByTag("WorkPlatformFragment").getView().findViewById(R.id.work_app_rv);
		View members = null;
		for (int t = 0; t < 100 && members == null; t++) {
			host.run(100);
			apps.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
			apps.layout(0, 0, 1080, 1920);
			for (int i = 0; i < apps.getChildCount(); i++) {
				View row = apps.getChildAt(i);
				if ("通知公告".equals(((TextView) row.findViewById(R.id.item_tv_app_name)).getText().toString())) {
					members = row;
				}
			}
		}
		members.findViewById(R.id.item_rl_root).performClick();
		Activity browser = host.next(5000);
		host.run(500);
		WebView web = (WebView) browser.findViewById(R.id.browser);
		ShadowWebView shadow = shadowOf(web);
		String url = shadow.getLastLoadedUrl();

		// The page as the server serves it: its script asks for the app's notification state, and its
		// switch sets it.
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, c.getResponseCode());
		Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A");
		String page = in.next();
		in.close();
		assertTrue(page.contains("callHandler('getAppNotificationState', JSON.stringify({app_id: appid})"));
		assertTrue(page.contains("callHandler('setAppNotificationState', JSON.stringify({app_id: appid, state: box.checked ? '1' : '0'})"));
		String appid = Uri.parse(url).getQueryParameter("appid");
		assertEquals("201", appid);

		WebViewClient client = shadow.getWebViewClient();
		client.onPageFinished(web, url);
		JSONObject state = call(client, web, "getAppNotificationState", new JSONObject().put("app_id", appid), "cb_1");
		assertEquals("1", state.getJSONObject("data").getString("state"));
		// The user turns the switch off.
		call(client, web, "setAppNotificationState", new JSONObject().put("app_id", appid).put("state", "0"), "cb_2");
		state = call(client, web, "getAppNotificationState", new JSONObject().put("app_id", appid), "cb_3");
		assertEquals("0", state.getJSONObject("data").getString("state"));
		// The service shows no notices of the light app whose state is not "1".
		assertEquals("0", browser.getSharedPreferences(browser.getString(R.string.packagename), 0).getString(appid, "1"));
	}

	/** The notice page's tools and attachment link reach the browser's handlers that jobs start from, with the page's data. */
	@Test
	public void theNoticePageHoldsAToolForEachHandlerThatStartsAJob() throws Exception {
		AppHost host = new AppHost();
		String page = openNotice(host);
		WebView web = (WebView) host.screen.findViewById(R.id.browser);
		WebViewClient client = shadowOf(web).getWebViewClient();

		Map<String, Class<?>> screens = new LinkedHashMap<String, Class<?>>();
		screens.put("selectGroup", DeptSelectActivity.class);
		screens.put("watchLive", WatchActivity.class);
		screens.put("scanQRCode", QrMainActivity.class);
		screens.put("shareToOther", DocumentForwardActivity.class);
		screens.put("getRecogniseTextResult", null);
		Matcher tool = Pattern.compile("<button data-handler=\"(\\w+)\" data-data='([^']*)'>").matcher(page);
		while (tool.find()) {
			// the user taps the tool: the page calls its handler with its data
			client.shouldOverrideUrlLoading(web, "yy://__QUEUE_MESSAGE__/");
			client.shouldOverrideUrlLoading(web, "yy://return/_fetchQueue/" + Uri.encode(new JSONArray().put(new JSONObject()
					.put("handlerName", tool.group(1)).put("data", tool.group(2)).put("callbackId", "cb_" + tool.start())).toString()));
			host.run(300);
			assertTrue(tool.group(1), screens.containsKey(tool.group(1)));
			Class<?> screen = screens.remove(tool.group(1));
			if (screen != null) {
				assertEquals(screen.getName(), shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
			} else {
				// speech input: the recogniser's dialog starts, and says there is no recogniser here
				assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("初始化失败"));
			}
		}
		assertTrue(screens.toString(), screens.isEmpty());
		Matcher files = Pattern.compile("<a href=\"([^\"]*type=files[^\"]*)\">").matcher(page);
		assertTrue(files.find());
		assertTrue(client.shouldOverrideUrlLoading(web, new URL(new URL(NOTICE), files.group(1)).toString()));
		assertEquals(FileHelperActivity.class.getName(), shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
	}

	/** The notice page takes what the app hands it: the file helper's file, the speech text, and the scan 扫一扫 asks for. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theNoticePageTakesTheFileTheSpeechTextAndTheScan() throws Exception {
		AppHost host = new AppHost();
		String page = openNotice(host);
		WebView web = (WebView) host.screen.findViewById(R.id.browser);
		WebViewClient client = shadowOf(web).getWebViewClient();
		// the file helper's file comes as javascript:backSelect(name, token) (FileHelperTest); the others through the bridge
		assertTrue(page.contains("function backSelect(name, token) {"));
		assertTrue(page.contains("bridge.registerHandler('setRecogniseResult', function (data) {"));
		assertTrue(page.contains("bridge.registerHandler('scanQRCodeHandler', function (data) {"));

		// 语音输入: Android's recogniser hears a sentence, and the app hands its text to the page
		ResolveInfo recogniser = new ResolveInfo();
		recogniser.serviceInfo = new ServiceInfo();
		recogniser.serviceInfo.packageName = "com.example.speech";
		recogniser.serviceInfo.name = "com.example.speech.Recogniser";
		shadowOf(host.app.getPackageManager()).addResolveInfoForIntent(new Intent(RecognitionService.SERVICE_INTERFACE), recogniser);
		tap(client, web, page, "语音输入");
		host.run(500);
		Bundle heard = new Bundle();
		heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<String>(Arrays.asList("好的我知道了。")));
		shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(heard);
		host.run(300);
		JSONObject speech = fromNative(web);
		assertEquals("setRecogniseResult", speech.getString("handlerName"));
		// without its closing full stop
		assertEquals("好的我知道了", new JSONObject(speech.getString("data")).getJSONObject("data").getString("result"));

		// 扫一扫: a code picked from the album goes to the page
		tap(client, web, page, "扫一扫");
		Activity scan = host.next(5000);
		scan.findViewById(R.id.function_text_button).performClick();
		Intent pick = shadowOf(host.app).getNextStartedActivity();
		final byte[] png = QrScanTest.qr("INV,12345678,88.50", 300);
		Uri picked = Uri.parse("content://media/external/images/media/9");
		shadowOf(scan.getContentResolver()).registerInputStreamSupplier(picked, new java.util.function.Supplier<InputStream>() {
			@Override
			public InputStream get() {
				return new ByteArrayInputStream(png);
			}
		});
		shadowOf(scan).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		for (long end = System.currentTimeMillis() + 20000; !scan.isFinishing() && System.currentTimeMillis() < end;) {
			host.run(100);
		}
		JSONObject scanned = fromNative(web);
		assertEquals("scanQRCodeHandler", scanned.getString("handlerName"));
		assertEquals("INV,12345678,88.50", new JSONObject(scanned.getString("data")).getString("scanresult"));
	}

	/** Logs zhangwei in and opens the notice page in the browser, as it loads; the page's text. */
	private static String openNotice(AppHost host) throws Exception {
		host.launch();
		host.logIn("zhangwei", "zw123456");
		String url = NOTICE + "?appid=201&token=" + host.app.getSharedPreferences(host.app.getString(R.string.packagename), 0).getString("token", "");
		host.screen.startActivity(new Intent(host.app, BrowserActivity.class).putExtra(BrowserActivity.EXTRA_URL, url));
		host.next(5000);
		host.run(500);
		WebView web = (WebView) host.screen.findViewById(R.id.browser);
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		Scanner in = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A");
		String page = in.next();
		in.close();
		return page;
	}

	/** The user taps the page's tool of this label: the page calls its handler with its data. */
	private static void tap(WebViewClient client, WebView web, String page, String label) throws Exception {
		Matcher tool = Pattern.compile("<button data-handler=\"(\\w+)\" data-data='([^']*)'>" + label + "<").matcher(page);
		assertTrue(label, tool.find());
		client.shouldOverrideUrlLoading(web, "yy://__QUEUE_MESSAGE__/");
		client.shouldOverrideUrlLoading(web, "yy://return/_fetchQueue/" + Uri.encode(new JSONArray().put(new JSONObject()
				.put("handlerName", tool.group(1)).put("data", tool.group(2)).put("callbackId", "cb_" + label)).toString()));
	}

	/** The message the app last handed the page's _handleMessageFromNative. */
	private static JSONObject fromNative(WebView web) throws Exception {
		String js = shadowOf(web).getLastEvaluatedJavascript();
		String prefix = "WebViewJavascriptBridge._handleMessageFromNative(";
		assertTrue(js, js.startsWith(prefix));
		return new JSONObject(new JSONArray("[" + js.substring(prefix.length(), js.length() - 2) + "]").getString(0));
	}

	/**
	 * The page side of the bridge: the page queues a call and pokes yy://__QUEUE_MESSAGE__/; the app
	 * fetches the queue, whose JSON comes back in a yy://return/_fetchQueue/ URL; the app hands the
	 * handler's answer to the page's _handleMessageFromNative.
	 */
	private static JSONObject call(WebViewClient client, WebView web, String handler, JSONObject data, String callbackId)
			throws Exception {
		ShadowWebView shadow = shadowOf(web);
		client.shouldOverrideUrlLoading(web, "yy://__QUEUE_MESSAGE__/");
		assertEquals("WebViewJavascriptBridge._fetchQueue();", shadow.getLastEvaluatedJavascript());
		JSONArray queue = new JSONArray().put(new JSONObject().put("handlerName", handler).put("data", data.toString())
				.put("callbackId", callbackId));
		client.shouldOverrideUrlLoading(web, "yy://return/_fetchQueue/" + Uri.encode(queue.toString()));
		JSONObject answer = fromNative(web);
		assertEquals(callbackId, answer.getString("responseId"));
		JSONObject result = new JSONObject(answer.getString("responseData"));
		assertEquals(0, result.getInt("status"));
		return result;
	}
}
