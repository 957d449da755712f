/*
 * Robolectric tests of content that other apps pass into eCloud: a picture sent with ACTION_SEND
 * to WelcomeActivity, and a document opened with ACTION_VIEW. Both reach ForwardActivity, where
 * the recent chat with id 1002 is picked. Beforehand, a Peer logged in as lina sends a message, so
 * that chat exists in zhangwei's recent list. Afterwards the test takes lina's type 63 message,
 * reads its ChatMessage by reflection, and downloads the file from the file server to compare it
 * byte for byte. viewed and say are public helpers; loggedIn, received, pick and readAll serve
 * these tests.
 */
package com.calsalia.ecloud.share;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ListView;

import com.calsalia.ecloud.AppHost;
import com.calsalia.ecloud.Const;
import com.calsalia.ecloud.Peer;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.WelcomeActivity;
import com.calsalia.ecloud.communication.protocol.incoming.In0063;
import com.calsalia.ecloud.communication.protocol.outgoing.Out0061;
import com.calsalia.ecloud.im.activity.ChatActivity;
import com.calsalia.ecloud.im.activity.ForwardActivity;
import com.calsalia.ecloud.im.fragment.MainFragmentActivity;
import com.calsalia.ecloud.model.ChatMessage;
import com.calsalia.ecloud.model.ChatModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ShareIntoChatTest {

	/** The gallery app sends a picture to eCloud; the user picks the chat with lina, who gets the picture. */
	@Test
	public void imageSharedFromAnotherAppReachesTheChosenChat() throws Exception {
		AppHost host = loggedIn();
		Peer lina = new Peer("lina", "ln123456");
		// lina (1002) writes to zhangwei (1001), so a recent chat with id 1002 exists for pick to
		// find; 1500 ms lets it arrive.
		say(lina, 1002, 1001, "给我发张图");
		host.run(1500);

		File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/shot.png");
		picture.getParentFile().mkdirs();
		// A 40×30 picture with one red pixel at (5, 5) keeps the PNG small but not blank.
		BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		image.setRGB(5, 5, 0xff0000);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		Files.write(picture.toPath(), png.toByteArray());
		// the picture as the media store lists it
		Cursor shared = host.app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + " = ?", new String[] { picture.getPath() }, null);
		// The picture is assumed to be the first row the media store returns for its path; column
		// 0 is its _ID, used to build the content URI.
		shared.moveToFirst();
		// The intent names WelcomeActivity explicitly and needs FLAG_ACTIVITY_NEW_TASK because it
		// is started from the application context, not from an activity.
		Intent send = new Intent(Intent.ACTION_SEND).setType("image/png")
				.putExtra(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shared.getLong(0)))
				.setClass(host.app, WelcomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		host.app.startActivity(send);

		// The share passes through the welcome screen, then the main screen, before
		// ForwardActivity comes up, and the order is checked screen by screen.
		assertTrue(host.next(5000) instanceof WelcomeActivity);
		assertTrue(host.next(5000) instanceof MainFragmentActivity);
		Activity forward = host.next(5000);
		assertTrue(forward instanceof ForwardActivity);
		host.run(1000);
		pick((ForwardActivity) forward, "1002");
		assertTrue(host.next(5000) instanceof ChatActivity);

		ChatMessage got = received(lina);
		// Type 1 and a size equal to the PNG's byte count show that lina got the picture itself.
		assertEquals(1, got.getMessageType());
		assertEquals(png.size(), got.getFilesize());
		// The download URL takes the message's url value as its token query parameter.
		InputStream in = new URL(Const.filedownload_url + "?token=" + got.getUrl()).openStream();
		assertArrayEquals(png.toByteArray(), readAll(in));
		lina.close();
	}

	/** Another app's VIEW of a document reaches ForwardActivity in the logged-in app; lina, picked, gets the file's bytes. */
	@Test
	public void documentViewedFromAnotherAppReachesTheChosenChat() throws Exception {
		AppHost host = loggedIn();
		Peer lina = new Peer("lina", "ln123456");
		say(lina, 1002, 1001, "把方案发我");
		host.run(1500);

		// A PDF header followed by UTF-8 text gives a document whose exact bytes can be compared
		// after upload.
		byte[] bytes = "%PDF-1.4 方案".getBytes("UTF-8");
		ForwardActivity forward = viewed(host, "Download/plan.pdf", bytes, "application/pdf");
		host.run(1000);
		pick(forward, "1002");
		assertTrue(host.next(5000) instanceof ChatActivity);

		ChatMessage got = received(lina);
		// The file name comes from the last segment of the viewed path.
		assertEquals("plan.pdf", got.getFilename());
		InputStream in = new URL(Const.filedownload_url + "?token=" + got.getUrl()).openStream();
		assertArrayEquals(bytes, readAll(in));
		lina.close();
	}

	/** Another app's VIEW of this document, written under the external storage: the ForwardActivity it brings up. */
	public static ForwardActivity viewed(AppHost host, String path, byte[] bytes, String type) throws Exception {
		File document = new File(Environment.getExternalStorageDirectory(), path);
		document.getParentFile().mkdirs();
		Files.write(document.toPath(), bytes);
		host.app.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(document), type)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		Activity forward = host.next(5000);
		assertTrue(forward instanceof ForwardActivity);
		return (ForwardActivity) forward;
	}

	static AppHost loggedIn() throws Exception {
		AppHost host = new AppHost();
		host.launch();
		// Login must land on MainFragmentActivity before a test goes on.
		assertTrue(host.logIn("zhangwei", "zw123456") instanceof MainFragmentActivity);
		return host;
	}

	public static void say(Peer from, int sender, int receiver, String text) throws Exception {
		// The second argument is System.nanoTime(), which differs between calls; the fifth is the
		// current time in whole seconds; the others are zero.
		Out0061 out = new Out0061(sender, System.nanoTime(), 0, text, (int) (System.currentTimeMillis() / 1000), 0, 0, 0,
				0, 0L);
		out.setReceiver(receiver);
		from.send(out);
	}

	static ChatMessage received(Peer peer) throws Exception {
		// Waits for lina's next message of type 63.
		In0063 in = (In0063) peer.receive(63);
		// chatMsg is private in In0063, so it is read through reflection.
		Field f = In0063.class.getDeclaredField("chatMsg");
		f.setAccessible(true);
		return (ChatMessage) f.get(in);
	}

	/** Taps the recent chat with this id, then 确定 in the dialog that asks. */
	private static void pick(ForwardActivity forward, String chatid) {
		ListView list = (ListView) forward.findViewById(R.id.forward_list_view);
		// Only ChatModel rows whose chat id equals chatid count; other rows in the list are
		// skipped.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof ChatModel && chatid.equals(((ChatModel) item).getChatid())) {
				// The row view is built from the adapter because performItemClick needs one, and
				// position and id are both passed as i.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				// Tapping a row asks for confirmation; the newest dialog is taken and its ok
				// button pressed.
				Dialog dialog = ShadowDialog.getLatestDialog();
				dialog.findViewById(R.id.ok).performClick();
				return;
			}
		}
		// Reaching this line means no recent chat had this id.
		throw new AssertionError("no recent chat " + chatid);
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// read returns -1 at end of stream, which ends the loop; the 4096-byte buffer never gives
		// a 0 count.
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
