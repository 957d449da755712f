/*
 * Drives the app from the launcher through the log-in screen to the main screen, then checks the
 * logged-in user's id and the main screen's tab bar.
 */
package com.calsalia.ecloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.RadioGroup;

import com.calsalia.ecloud.im.fragment.MainFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {
	@Test
	public void launcherLeadsToLogInAndLogInToTheMainScreen() throws Exception {
		// A new host starts the stub servers, or finds them already serving, and first takes the
		// previous test's app offline.
		AppHost host = new AppHost();
		assertTrue(host.launch() instanceof LoginActivity);
		assertTrue(host.logIn("zhangwei", "zw123456") instanceof MainFragmentActivity);
		assertEquals(1001, ECloudApp.i().getLoginInfo().getUserid());
		RadioGroup tabs = (RadioGroup) host.screen.findViewById(R.id.main_tab_group);
		assertEquals(5, tabs.getChildCount());
		assertEquals(R.id.im_chat_tab, tabs.getCheckedRadioButtonId());
	}
}
