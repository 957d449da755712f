package com.calsalia.ecloud.files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import com.calsalia.ecloud.AppHost;
import com.calsalia.ecloud.Const;
import com.calsalia.ecloud.Peer;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.ec.brower.BrowserActivity;
import com.calsalia.ecloud.im.activity.ChatActivity;
import com.calsalia.ecloud.im.activity.ForwardActivity;
import com.calsalia.ecloud.model.ChatContentModel;
import com.calsalia.ecloud.share.ShareIntoChatTest;
import com.calsalia.ecloud.utils.YunOperatorUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** 保存到云盘: files go to the user's cloud, the first time through the cloud's 授权 page and back. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-h1500dp")
public class CloudDriveTest {

	/** Two files lina sent: the first saved through 授权, the second at once; both in zhangwei's cloud. */
	@Test
	public void filesFromLinaAreSavedToTheCloudTheFirstThroughItsAuthorisation() throws Exception {
		AppHost host = OtherSide.logInWithStorage();
		ChatActivity chat = OtherSide.chatWithLina(host);
		Peer lina = new Peer("lina", "ln123456");
		byte[][] data = { "季度计划 plan\n".getBytes("UTF-8"), "预算 budget\n".getBytes("UTF-8") };
		OtherSide.send(lina, 4, "plan.txt", data[0]);
		OtherSide.send(lina, 4, "budget.txt", data[1]);
		ListView list = (ListView) chat.findViewById(R.id.listview);
		List<ChatContentModel> files = new ArrayList<ChatContentModel>();
		for (int t = 0; t < 100 && files.size() < 2; t++) {
			host.run(200);
			files.clear();
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				Object item = list.getAdapter().getItem(i);
				if (item instanceof ChatContentModel && ((ChatContentModel) item).getContenttype() == 4) {
					files.add((ChatContentModel) item);
				}
			}
		}
		for (int k = 0; k < 2; k++) {
			ChatContentModel file = files.get(k);
			int at = 0;
			while (list.getAdapter().getItem(at) != file) {
				at++;
			}
			View row = list.getChildAt(at - list.getFirstVisiblePosition());
			row.findViewById(R.id.chatContentCell).performLongClick();
			ListView menu = (ListView) shadowOf(host.app).getLatestPopupWindow().getContentView().findViewById(R.id.dialog_content_listview);
			for (int i = 0; i < menu.getAdapter().getCount(); i++) {
				if ("保存到云盘".equals(menu.getAdapter().getItem(i))) {
					menu.performItemClick(null, i, i);
				}
			}
			if (k == 0) {
				authorise(host);
			}
			saved(host, file.getAttachmentName());
			assertNull(shadowOf(host.app).getNextStartedActivity());
			assertArrayEquals(data[k], inCloud(host, file.getFileid(), file.getAttachmentName()));
		}
		lina.close();
	}

	/** Another app's VIEW of a document: its 保存到云盘 row uploads it to lina's cloud, through 授权. */
	@Test
	public void aFileOpenedFromAnotherAppIsUploadedToTheCloud() throws Exception {
		AppHost host = new AppHost();
		host.launch();
		host.logIn("lina", "ln123456");
		byte[] data = "周报 weekly report\n".getBytes("UTF-8");
		ForwardActivity forward = ShareIntoChatTest.viewed(host, "Download/report.txt", data, "text/plain");
		forward.findViewById(R.id.save_to_cloud).performClick();
		authorise(host);
		saved(host, "report.txt");
		// lina's first file
		assertArrayEquals(data, inCloud(host, 1, "report.txt"));
	}

	/**
	 * The browser the app opens at the cloud's 授权 page: the user taps 授权, the browser loads the link
	 * and the cloud sends it on to the app's redirect_uri, which the browser catches and closes.
	 */
	private static void authorise(AppHost host) throws Exception {
		Activity browser = host.next(10000);
		assertTrue(browser instanceof BrowserActivity);
		host.run(500);
		WebView web = (WebView) browser.findViewById(R.id.browser);
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.startsWith(Const.yun_url + "/oauth?"));
		Matcher link = Pattern.compile("<a href=\"([^\"]*)\">授权</a>").matcher(new String(OtherSide.http(url, null), "UTF-8"));
		assertTrue(link.find());
		String grant = new URL(new URL(url), link.group(1).replace("&amp;", "&")).toString();
		WebViewClient client = shadowOf(web).getWebViewClient();
		client.shouldOverrideUrlLoading(web, grant);
		HttpURLConnection c = (HttpURLConnection) new URL(grant).openConnection();
		c.setInstanceFollowRedirects(false);
		assertEquals(302, c.getResponseCode());
		assertTrue(client.shouldOverrideUrlLoading(web, c.getHeaderField("Location")));
		for (int t = 0; t < 50 && host.screen == browser; t++) {
			host.run(100);
		}
		assertTrue(host.screen != browser);
	}

	/** Waits for the dialog that tells the file is saved to the cloud. */
	private static void saved(AppHost host, String name) throws Exception {
		String message = null;
		for (int t = 0; t < 100 && !(name + "已保存到云盘").equals(message); t++) {
			host.run(200);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			message = dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
		}
		assertEquals(name + "已保存到云盘", message);
	}

	/** The file's bytes in the user's cloud, from the page its preview address shows. */
	private static byte[] inCloud(AppHost host, long fileId, String name) throws Exception {
		String url = new YunOperatorUtil(null).getPreviewYunUrl(host.app, fileId);
		String page = new String(OtherSide.http(url, null), "UTF-8");
		assertTrue(page, page.contains("<title>" + name + "</title>"));
		Matcher file = Pattern.compile("<iframe src=\"([^\"]*)\"").matcher(page);
		assertTrue(file.find());
		return OtherSide.http(new URL(new URL(url), file.group(1).replace("&amp;", "&")).toString(), null);
	}
}
