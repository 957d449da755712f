/*
 * Checks that failed log-ins keep LoginActivity open, show a toast giving the reason and put the
 * focus on the field to correct. tryLogIn fills both fields, taps 登录 and runs the host until a
 * toast appears, returning its text. The first two attempts reach the server and are compared with
 * Result.ResultMessage texts; the empty-field attempts are compared with the app's own string
 * resources.
 */
package com.calsalia.ecloud.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.calsalia.ecloud.AppHost;
import com.calsalia.ecloud.LoginActivity;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.communication.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LogInFailureTest {

	/**
	 * A wrong password keeps the log-in screen and says why (In0022's failure result); so does an
	 * unknown user, with the name field to fix; empty fields are refused before the server is asked.
	 */
	@Test
	public void wrongPasswordKeepsTheLogInScreenAndSaysWhy() throws Exception {
		AppHost host = new AppHost();
		LoginActivity login = (LoginActivity) host.launch();
		// Result.ResultMessage maps each result code to the text shown, so the expectation follows
		// that table rather than a fixed string.
		assertEquals(Result.ResultMessage.get(Result.RESULT_INVALIDPASSWD), tryLogIn(host, login, "zhangwei", "zw000000"));
		assertTrue(login.findViewById(R.id.password_edit).isFocused());
		assertEquals(Result.ResultMessage.get(Result.RESULT_INVALIDUSER), tryLogIn(host, login, "nobody", "zw123456"));
		assertTrue(login.findViewById(R.id.username_edit).isFocused());
		assertFalse(login.isFinishing());
		// No activity was started after either failure, so neither attempt led on to the main
		// screen.
		assertNull(shadowOf(host.app).getNextStartedActivity());

		// Resetting the dialog shadow here means the final assertNull sees only dialogs from the
		// two empty-field attempts.
		ShadowDialog.reset();
		// A name of two spaces counts as empty, so the name is trimmed before the check.
		assertEquals(login.getString(R.string.login_username_empty), tryLogIn(host, login, "  ", "zw123456"));
		assertTrue(login.findViewById(R.id.username_edit).isFocused());
		assertEquals(login.getString(R.string.login_password_empty), tryLogIn(host, login, "zhangwei", ""));
		assertTrue(login.findViewById(R.id.password_edit).isFocused());
		assertNull(ShadowDialog.getLatestDialog());
	}

	/** Types the name and password, taps 登录 and runs until the screen says something. */
	private static String tryLogIn(AppHost host, LoginActivity login, String name, String password) throws Exception {
		// Cleared so the loop below waits for this attempt's toast instead of stopping on the
		// previous one.
		ShadowToast.reset();
		((EditText) login.findViewById(R.id.username_edit)).setText(name);
		EditText passwordEdit = (EditText) login.findViewById(R.id.password_edit);
		passwordEdit.setText(password);
		passwordEdit.requestFocus();
		// The shadow is told which view has focus; with focus set on the password first, focus on
		// the name field afterwards can only come from the activity.
		shadowOf(login).setCurrentFocus(passwordEdit);
		login.findViewById(R.id.signin_button).performClick();
		// At most 200 rounds of 100 ms of host time, 20 s, then the latest toast's text is read
		// whether or not one arrived.
		for (int t = 0; t < 200 && ShadowToast.getLatestToast() == null; t++) {
			host.run(100);
		}
		return ShadowToast.getTextOfLatestToast();
	}
}
