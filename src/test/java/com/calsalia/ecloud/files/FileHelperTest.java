/*
 * Drives the file helper screen end to end against a peer who uploads and sends a text file. The
 * file arrives, shows as one row, is downloaded with its button and then opened through a view
 * intent. In a light-app page the helper instead acts as a picker, and its choice is handed back
 * to the page as a script call.
 */
package com.calsalia.ecloud.files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.calsalia.ecloud.AppHost;
import com.calsalia.ecloud.Const;
import com.calsalia.ecloud.Peer;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.ec.brower.BrowserActivity;
import com.calsalia.ecloud.im.activity.FileHelperActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** Job (d): the file helper lists a received file, downloads it and opens it by its type. */
@RunWith(RobolectricTestRunner.class)
public class FileHelperTest {

	@Test
	public void theFileHelperListsAReceivedFileAndOpensItOnceDownloaded() throws Exception {
		AppHost host = OtherSide.logInWithStorage();
		Peer lina = new Peer("lina", "ln123456");
		byte[] plan = "二季度计划 plan\n".getBytes("UTF-8");
		OtherSide.send(lina, 4, "plan.txt", plan);
		// Runs the app for three seconds so the peer's message is received before the helper
		// screen is opened.
		host.run(3000);

		host.screen.startActivity(new Intent(host.screen, FileHelperActivity.class));
		Activity helper = host.next(5000);
		host.run(500);
		ListView list = (ListView) helper.findViewById(R.id.list_file);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getChildAt(0);
		assertEquals("plan.txt", text(row, R.id.tv_name));
		// The sender line is the localized label, a full-width colon and the sender's display
		// name, not the account name.
		assertEquals(helper.getString(R.string.file_from) + "：李娜", text(row, R.id.tv_from));
		Button open = (Button) row.findViewById(R.id.btn_open);
		assertEquals(helper.getString(R.string.down), open.getText().toString());
		open.performClick();
		// The same button is pressed twice. After the first press its label changes from the
		// download text to the open text once the download finishes, and this loop waits up to 100
		// rounds of 200 ms for that.
		for (int t = 0; t < 100 && !helper.getString(R.string.open).equals(open.getText().toString()); t++) {
			host.run(200);
		}
		open.performClick();
		Intent view = shadowOf(helper).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("text/plain", view.getType());
		// The view intent's data path must point at a local file holding exactly the bytes the
		// peer uploaded.
		assertArrayEquals(plan, Files.readAllBytes(new File(view.getData().getPath()).toPath()));
		lina.close();
	}

	/** A light-app page's attachment link (type=files) opens the file helper as a picker; the chosen file reaches the page. */
	@Test
	public void thePageReceivesTheFileChosenInTheFileHelper() throws Exception {
		AppHost host = OtherSide.logInWithStorage();
		Peer lina = new Peer("lina", "ln123456");
		OtherSide.send(lina, 4, "plan.txt", "二季度计划 plan\n".getBytes("UTF-8"));
		host.run(3000);

		BrowserActivity.toBrowserActivity(host.screen, "http://" + Const.upload_host + "/lightapp/notice.html?appid=201", true);
		Activity browser = host.next(5000);
		host.run(500);
		WebView web = (WebView) browser.findViewById(R.id.browser);
		// Calling the page's WebViewClient with the loaded URL plus type=files acts as the page
		// following its attachment link, which opens the helper as a picker.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, shadowOf(web).getLastLoadedUrl() + "&type=files");
		Activity helper = host.next(5000);
		host.run(500);
		((ListView) helper.findViewById(R.id.list_file)).getChildAt(0).performClick();
		// Tapping the first row only selects it; the tv_delete view then confirms the choice and
		// finishes the helper with a result.
		helper.findViewById(R.id.tv_delete).performClick();
		host.run(500);
		String token = shadowOf(helper).getResultIntent().getStringArrayListExtra("path1").get(0);
		// The page is answered by loading a backSelect script call with the file name and the
		// token taken from the result's path1 list.
		assertEquals("javascript:backSelect('plan.txt', '" + token + "')", shadowOf(web).getLastLoadedUrl());
		lina.close();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
