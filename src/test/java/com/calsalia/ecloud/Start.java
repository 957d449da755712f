package com.calsalia.ecloud;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README): the stand-in servers and the app under Robolectric, its host, from the
 * launcher; with -Dlogin and -Dpassword it logs in on the log-in screen. It prints each screen.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		AppHost host = new AppHost();
		host.launch();
		String login = System.getProperty("login");
		if (login != null) {
			host.logIn(login, System.getProperty("password", ""));
		}
		host.run(2000);
	}
}
