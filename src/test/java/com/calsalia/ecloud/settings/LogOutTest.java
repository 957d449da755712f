/*
 * Logs in, shows that a second launch goes straight to the main screen, then logs out through 设置's
 * quit button and its confirmation dialog. After that it checks that every screen ended, the
 * service stopped itself, a second user's connection sees user 1001 go to state 0, the started
 * flag is cleared and a new launch shows the log-in screen. waitForState reads In0025 notices from
 * that peer until the wanted state appears.
 */
package com.calsalia.ecloud.settings;

import static com.calsalia.ecloud.settings.StoredChoicesTest.field;
import static com.calsalia.ecloud.settings.StoredChoicesTest.openSettings;
import static com.calsalia.ecloud.settings.StoredChoicesTest.prefs;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.calsalia.ecloud.AppHost;
import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.LoginActivity;
import com.calsalia.ecloud.Peer;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.im.fragment.MainFragmentActivity;
import com.calsalia.ecloud.model.UserStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LogOutTest {

	@Test
	public void nextStartGoesToTheMainScreenUntilLogOutEndsTheConnection() throws Exception {
		AppHost host = new AppHost();
		host.launch();
		Activity main = host.logIn("zhangwei", "zw123456");
		// A launch while logged in skips LoginActivity; this is the behaviour log-out has to end.
		assertTrue(host.launch() instanceof MainFragmentActivity);
		Peer lina = new Peer("lina", "ln123456");

		openSettings(host, main).findViewById(R.id.quitButton).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.run(500);
		// every screen ended, and the last one's end stopped the service
		assertTrue(ECloudApp.activityList.isEmpty());
		assertTrue(shadowOf(host.service).isStoppedBySelf());
		waitForState(lina, 1001, 0);
		// The default is true, so a missing key fails the check; only a stored false passes.
		assertFalse(prefs(host).getBoolean("started", true));
		assertTrue(host.launch() instanceof LoginActivity);
		lina.close();
	}

	/** Reads the peer's status notices (In0025) until this user has this online state. */
	@SuppressWarnings("unchecked")
	static void waitForState(Peer peer, int userid, int state) throws Exception {
		// No count or time limit here; the loop ends only when the wanted state arrives or
		// peer.receive throws.
		while (true) {
			// Notices whose userState map lacks this user, or gives another state, are skipped.
			UserStatus status = ((Map<Integer, UserStatus>) field(peer.receive(25), "userState")).get(userid);
			if (status != null && status.getOnLinetype() == state) {
				return;
			}
		}
	}
}
