/*
 * Checks that a connectivity broadcast while logged in leads to a fresh log-in. After the
 * broadcast, a second account sends a message, and the conversation list must show exactly one
 * row.
 */
package com.calsalia.ecloud.settings;

import static com.calsalia.ecloud.settings.LogOutTest.waitForState;
import static com.calsalia.ecloud.settings.StoredChoicesTest.send;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;

import com.calsalia.ecloud.AppHost;
import com.calsalia.ecloud.Peer;
import com.calsalia.ecloud.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReconnectTest {

	/** A network change while logged in: the service drops the link and ScheduleReconnect logs in again at once. */
	@Test
	public void aNetworkChangeReconnectsAndLogsInAgain() throws Exception {
		AppHost host = new AppHost();
		host.launch();
		Activity main = host.logIn("zhangwei", "zw123456");
		Peer lina = new Peer("lina", "ln123456");
		// The broadcast is sent through the application, so any receiver registered for
		// CONNECTIVITY_ACTION in the app gets it.
		host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		host.run(500);
		waitForState(lina, 1001, 0);
		host.run(5000);
		// The message is sent only after the broadcast has been handled, so a row can appear only
		// if the app is connected again.
		send(lina, 1001, "重连了吗", 1);
		host.run(5000);
		assertEquals(1, ((ListView) main.findViewById(R.id.conversation_lv)).getAdapter().getCount());
		lina.close();
	}
}
