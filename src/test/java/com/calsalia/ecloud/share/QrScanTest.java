/*
 * Robolectric tests that log in, go through the contacts tab's scan screen, hand it a generated QR
 * picture as if picked from the photo album, and check which screen the decoded text leads to.
 * Each test starts its own AppHost and logs in before calling scanInContactsTab, which returns the
 * activity that follows once the scan screen has finished. qr turns text into PNG bytes with ZXing
 * and ImageIO. scanInContactsTab serves those bytes through Robolectric's content resolver under a
 * fixed media URI, so the app's album-pick path reads them. The cases are a page link (local host
 * or another host), a meeting room link, and comma-separated invoice text.
 */
package com.calsalia.ecloud.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.calsalia.ecloud.AppHost;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.ec.brower.BrowserActivity;
import com.calsalia.ecloud.im.activity.MeeTingActivity;
import com.example.myzxingtest.QrMainActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import javax.imageio.ImageIO;

/**
 * Native graphics mode lets bitmaps decoded from the picked PNG carry real pixels for the scanner
 * to read.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrScanTest {

	/** From the contacts tab: scan, pick a QR picture from the album; the page it names opens for this user. */
	@Test
	public void qrPickedFromTheAlbumOpensItsPageForTheTabThatAsked() throws Exception {
		AppHost host = new AppHost();
		host.launch();
		Activity main = host.logIn("zhangwei", "zw123456");
		Activity page = scanInContactsTab(host, main, "http://127.0.0.1:8080/lightapp/notice.html");
		assertTrue(page instanceof BrowserActivity);
		// The token is read from the preferences file named by the packagename string, and
		// defaults to "" when none is stored.
		String token = host.app.getSharedPreferences(host.app.getString(R.string.packagename), 0).getString("token", "");
		// For a link on the local host the app adds "?aa", then the user's token and user code;
		// with token t1 this gives ...notice.html?aa&token=t1&usercode=zhangwei.
		assertEquals("http://127.0.0.1:8080/lightapp/notice.html?aa&token=" + token + "&usercode=zhangwei",
				shadowOf((WebView) page.findViewById(R.id.browser)).getLastLoadedUrl());

		// a code for a page on another host opens it without his token or user code
		page = scanInContactsTab(host, main, "http://outside.example/page");
		// Only "?aa" is added here, so token and usercode are kept to the local host's pages.
		assertEquals("http://outside.example/page?aa", shadowOf((WebView) page.findViewById(R.id.browser)).getLastLoadedUrl());
	}

	/** A meeting room's QR code, scanned by the organiser of the meeting held there now: the room opens, and he starts it. */
	@Test
	public void meetingRoomQrOpensTheRoomForItsMeetingWhichTheOrganiserStarts() throws Exception {
		AppHost host = new AppHost();
		host.launch();
		Activity main = host.logIn("zhangwei", "zw123456");
		// The t parameter is the current time in milliseconds, so each run scans a link with a
		// fresh value.
		Activity room = scanInContactsTab(host, main,
				"http://127.0.0.1:8080/meeting/qr?m=md101&t=" + System.currentTimeMillis() + "&s=0&d=m&meetingRoomId=101");
		assertTrue(room instanceof MeeTingActivity);
		// Before the organiser acts, the room shows the opensuccess text and the title of the
		// meeting held there.
		assertEquals(room.getString(R.string.opensuccess), ((TextView) room.findViewById(R.id.mStateTextView)).getText().toString());
		assertEquals("经营分析会", ((TextView) room.findViewById(R.id.mStatename)).getText().toString());
		room.findViewById(R.id.mSelectButton).performClick();
		// The host runs for 2000 ms after the tap so the state text can change to meeting_yes.
		host.run(2000);
		assertEquals(room.getString(R.string.meeting_yes), ((TextView) room.findViewById(R.id.mStateTextView)).getText().toString());
	}

	/** An invoice's QR code (its fields split by commas) opens the invoice page, which shows them. */
	@Test
	public void invoiceQrOpensThePageOfItsFields() throws Exception {
		AppHost host = new AppHost();
		host.launch();
		Activity main = host.logIn("zhangwei", "zw123456");
		// The fields are separated by commas and end with a trailing comma; the page is expected
		// to show the code, number, amount and the date 20261201 written as 2026-12-01.
		Activity page = scanInContactsTab(host, main, "01,10,044032000111,12345678,88.50,20261201,12345678901234567890,A1B2,");
		String url = shadowOf((WebView) page.findViewById(R.id.browser)).getLastLoadedUrl();
		// The page's HTML is fetched straight from the loaded URL; the "\\A" delimiter makes
		// next() return the whole stream as one token.
		String html = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
		for (String field : new String[] { "增值税电子普通发票", "044032000111", "12345678", "88.50", "2026-12-01" }) {
			// Passing html as the message shows the whole page when a field is missing.
			assertTrue(html, html.contains("<td>" + field + "</td>"));
		}
	}

	/** From the contacts tab: scan, pick a picture of this QR code from the album; the screen the app opens for it. */
	private static Activity scanInContactsTab(AppHost host, Activity main, String text) throws Exception {
		((RadioButton) main.findViewById(R.id.im_org_tab)).performClick();
		// Half a second lets the tab switch settle, so the OrganizationFragment exists and has a
		// view before it is looked up.
		host.run(500);
		((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("OrganizationFragment").getView()
				.findViewById(R.id.function_button).performClick();
		// The scan screen must be the next activity the host reports, within 3000 ms.
		Activity scan = host.next(3000);
		assertTrue(scan instanceof QrMainActivity);

		scan.findViewById(R.id.function_text_button).performClick();
		// The album pick is started through the application, so its intent is taken from the
		// application's shadow rather than the activity's.
		Intent pick = shadowOf(host.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// A 300×300 picture gives the decoder plenty of pixels per module.
		final byte[] png = qr(text, 300);
		Uri picked = Uri.parse("content://media/external/images/media/9");
		// The supplier builds a new stream on each call, so every open of the URI reads the PNG
		// from its first byte.
		shadowOf(scan.getContentResolver()).registerInputStreamSupplier(picked,
				new java.util.function.Supplier<InputStream>() {
					@Override
					public InputStream get() {
						return new ByteArrayInputStream(png);
					}
				});
		// The scan screen gets RESULT_OK with the picked URI, just as the gallery would return it.
		shadowOf(scan).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		// Decoding and opening the target can take a while, hence the long 20000 ms wait.
		Activity next = host.next(20000);
		// The scan screen must close itself once it has handed off the decoded text.
		assertTrue(scan.isFinishing());
		return next;
	}

	/**
	 * Encodes text as a size×size QR matrix, paints set modules black (0) and the rest white
	 * (0xffffff), and returns the picture as PNG bytes.
	 */
	public static byte[] qr(String text, int size) throws Exception {
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
		BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < size; x++) {
			for (int y = 0; y < size; y++) {
				image.setRGB(x, y, m.get(x, y) ? 0 : 0xffffff);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
