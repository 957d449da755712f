/*
 * Tests the rules ForwardActivity applies to what it forwards, checking the Intent it starts
 * ChatActivity with rather than a delivered message. A file shared before log-in sends the user to
 * log in, and once logged in it is forwarded once in place of the content the next forward was
 * opened with. A data URI pointing into the app's own storage is ignored in favour of the extras,
 * and a message batch wins over single content.
 */
package com.calsalia.ecloud.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.calsalia.ecloud.AppHost;
import com.calsalia.ecloud.LoginActivity;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.im.activity.ChatActivity;
import com.calsalia.ecloud.im.activity.ForwardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ForwardRulesTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The app's own preferences file, named by the packagename string; mode 0 is private.
	 */
	private final SharedPreferences settings = app.getSharedPreferences(app.getString(R.string.packagename), 0);

	/** A file opened with eCloud before log-in waits for it, then goes out once as a file (type 4) with its name and size. */
	@Test
	public void sharedFileWaitsForLogInThenGoesAsAFileOnce() throws Exception {
		// A 1234-byte file with a space in its name; the name and size are checked on the forward
		// below.
		File file = new File(Environment.getExternalStorageDirectory(), "Download/周 报.pdf");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), new byte[1234]);
		AppHost host = new AppHost();
		// Built directly, before the host has logged in, so the activity runs with no session.
		ForwardActivity early = Robolectric.buildActivity(ForwardActivity.class,
				new Intent(app, ForwardActivity.class).setData(Uri.fromFile(file))).setup().get();
		// With no session, the activity finishes at once and starts the login screen.
		assertTrue(early.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(early).getNextStartedActivity().getComponent().getClassName());

		host.launch();
		host.logIn("zhangwei", "zw123456");
		// The text extras here are not what gets sent: the pending file is.
		ForwardActivity later = forward(host, new Intent().putExtra("contentType", 0).putExtra("value", "hi"));
		// By the time this screen is up, no sharePath key is left, so the file cannot go out a
		// second time.
		assertFalse(settings.contains("sharePath"));
		// save_to_cloud is shown while the file is forwarded and hidden for plain text, as the
		// third forward checks.
		assertEquals(View.VISIBLE, later.findViewById(R.id.save_to_cloud).getVisibility());
		Intent sent = pickWangFang(host, later);
		// Type 4 is the file type; value carries the path, name and filesize describe the file,
		// and url is empty.
		assertEquals(4, sent.getIntExtra("contentType", -1));
		assertEquals(file.getPath(), sent.getStringExtra("value"));
		assertEquals("周 报.pdf", sent.getStringExtra("name"));
		assertEquals(1234, sent.getIntExtra("filesize", 0));
		assertEquals("", sent.getStringExtra("url"));

		ForwardActivity again = forward(host, new Intent().putExtra("contentType", 0).putExtra("value", "hi"));
		assertEquals(View.GONE, again.findViewById(R.id.save_to_cloud).getVisibility());
		assertEquals("hi", pickWangFang(host, again).getStringExtra("value"));
	}

	/** The app's own files are never forwarded from outside; a batch of messages goes before single content. */
	@Test
	public void ownDataFilesAreDroppedAndBatchesGoFirst() throws Exception {
		AppHost host = ShareIntoChatTest.loggedIn();
		// The path climbs out of the files directory with .. segments into the app's shared_prefs
		// folder.
		File own = new File(app.getFilesDir(), "../databases/../shared_prefs/secret.xml");
		// The data URI is dropped, and the image extras (type 1) are forwarded instead.
		ForwardActivity inside = forward(host, new Intent().setData(Uri.parse("file://" + own.getPath()))
				.putExtra("contentType", 1).putExtra("value", "/sdcard/a.jpg"));
		assertEquals(View.GONE, inside.findViewById(R.id.save_to_cloud).getVisibility());
		Intent sent = pickWangFang(host, inside);
		assertEquals(1, sent.getIntExtra("contentType", -1));
		assertEquals("/sdcard/a.jpg", sent.getStringExtra("value"));

		ArrayList<com.calsalia.ecloud.model.ChatContentModel> batch = new ArrayList<com.calsalia.ecloud.model.ChatContentModel>();
		batch.add(new com.calsalia.ecloud.model.ChatContentModel());
		// Both a batch and a value are given; only the batch is passed on.
		Intent batchSent = pickWangFang(host, forward(host, new Intent().putExtra("msgs_batch_forward", batch).putExtra("value", "x")));
		assertTrue(batchSent.hasExtra("msgs_batch_forward"));
		assertFalse(batchSent.hasExtra("value"));
	}

	private ForwardActivity forward(AppHost host, Intent intent) throws Exception {
		// setClass reuses the caller's intent, so its data and extras are kept.
		host.screen.startActivity(intent.setClass(app, ForwardActivity.class));
		return (ForwardActivity) host.next(5000);
	}

	/** Picks 王芳 as a new chat, confirms, and returns what ChatActivity is started with. */
	private static Intent pickWangFang(AppHost host, ForwardActivity forward) throws Exception {
		ForwardMessageTest.pickWangFang(host, forward);
		// The intent is taken from the application shadow's list of started activities, which is
		// consumed as it is read, so each call sees the forward just made.
		Intent sent = shadowOf(host.app).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), sent.getComponent().getClassName());
		// chatid 1003 is the picked contact's id.
		assertEquals("1003", sent.getStringExtra("chatid"));
		return sent;
	}
}
