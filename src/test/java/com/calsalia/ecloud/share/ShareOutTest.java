/*
 * A single Robolectric test that logs in, opens the chat of service account 2002 directly, and
 * sends one text. It then calls the context menu handler with a proxy MenuItem aimed at that
 * message and picks "QQ friend" from the share popup. Since QQ is missing, the popup must close, a
 * failure toast must show and the chat must stay open.
 */
package com.calsalia.ecloud.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.calsalia.ecloud.AppHost;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.ec.activity.PlatformChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
public class ShareOutTest {

	/** A message in a service account's chat is shared to QQ, which is not installed: the user is told. */
	@Test
	public void sharingToQqWithoutQqTellsTheUser() throws Exception {
		AppHost host = new AppHost();
		host.launch();
		host.logIn("zhangwei", "zw123456");
		Intent open = new Intent(host.app, PlatformChatActivity.class).putExtra("pid", 2002).putExtra("subject", "IT服务台");
		// The chat is built with Robolectric rather than started through the host; the run that
		// follows lets it load before the message is typed.
		final PlatformChatActivity chat = Robolectric.buildActivity(PlatformChatActivity.class, open).setup().get();
		host.run(1000);
		((EditText) chat.findViewById(R.id.etChatMsg)).setText("打印机坏了");
		chat.findViewById(R.id.send_button).performClick();
		host.run(1000);
		final ListView list = (ListView) chat.findViewById(R.id.listview);
		// Exactly one row confirms that the sent text is the row the menu will target.
		assertEquals(1, list.getAdapter().getCount());

		// A dynamic proxy stands in for the MenuItem, so only the calls the handler makes need
		// answers.
		chat.onMenuItemSelected(0, (MenuItem) Proxy.newProxyInstance(MenuItem.class.getClassLoader(),
				new Class<?>[] { MenuItem.class }, new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) {
						if (method.getName().equals("getItemId")) {
							// Item id 3 is the one whose handling brings up the share popup
							// checked below.
							return 3;
						}
						if (method.getName().equals("getMenuInfo")) {
							// The menu info points at the first child view, position 0, id 0,
							// which is the sent message.
							return new AdapterView.AdapterContextMenuInfo(list.getChildAt(0), 0, 0);
						}
						// Any other method returns false for boolean results and null otherwise; a
						// call to a method returning another primitive would fail on unboxing
						// null.
						return method.getReturnType() == boolean.class ? false : null;
					}
				}));
		// The popup is taken from the application's shadow as the latest one shown.
		PopupWindow window = shadowOf(host.app).getLatestPopupWindow();
		window.getContentView().findViewById(R.id.share_qq_friend).performClick();
		host.run(500);
		assertFalse(window.isShowing());
		assertEquals("分享失败!", ShadowToast.getTextOfLatestToast());
		assertFalse(chat.isFinishing());
	}
}
