/*
 * Logs one account in twice, once in the app and once through a second connection, then checks
 * that tapping the login dialog's re-login button closes the dialog with no toast shown.
 */
package com.calsalia.ecloud.settings;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calsalia.ecloud.AppHost;
import com.calsalia.ecloud.LoginDialogActivity;
import com.calsalia.ecloud.Peer;
import com.calsalia.ecloud.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReLogInTest {

	/** The same user logs in elsewhere (the server sends 184); 重新登录 takes the session back. */
	@Test
	public void loggedInElsewhereAsksAndReLogInTakesTheSessionBack() throws Exception {
		AppHost host = new AppHost();
		host.launch();
		host.logIn("zhangwei", "zw123456");
		Peer elsewhere = new Peer("zhangwei", "zw123456");
		// The cast fails unless the next screen the host shows is the login dialog.
		LoginDialogActivity dialog = (LoginDialogActivity) host.next(10000);
		dialog.findViewById(R.id.login_dialog_relogin).performClick();
		elsewhere.receive(184);
		host.run(3000);
		assertTrue(dialog.isFinishing());
		// A null latest toast means no toast of any kind appeared while the session was taken
		// back.
		assertNull(ShadowToast.getLatestToast());
		elsewhere.close();
	}
}
