/*
 * Drives the work tab in one long test: after log-in it waits for the app list to fill, opens the
 * file helper and then a light app in the browser, answers the page's location prompt, edits the
 * list on the edit screen, and finally checks that Glide draws a saved logo. The helpers names and
 * row lay the RecyclerView out at a fixed 1080 by 1920 before reading its children, because a list
 * that has not been laid out has no child rows to read. get fetches a page over HTTP and requires
 * a 200 answer.
 */
package com.calsalia.ecloud.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calsalia.ecloud.AppHost;
import com.calsalia.ecloud.AppLightEditActivity;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.ec.brower.BrowserActivity;
import com.calsalia.ecloud.im.activity.FileHelperActivity;
import com.calsalia.ecloud.model.AppModel;
import com.calsalia.ecloud.store.LightAppDao;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class LightAppTest {

	@Test
	public void workTabListsTheServersAppsOpensOneAndTheEditScreenRemovesAndAddsOne() throws Exception {
		AppHost host = new AppHost();
		host.launch();
		Activity main = host.logIn("zhangwei", "zw123456");
		((RadioGroup) main.findViewById(R.id.main_tab_group)).check(R.id.im_work_tab);
		host.run(200);
		View work = ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("WorkPlatformFragment").getView();
		RecyclerView apps = (RecyclerView) work.findViewById(R.id.work_app_rv);
		// Polls for up to 100 rounds of 100 ms, stopping as soon as four rows are laid out; the
		// next line then checks their exact names and order.
		for (int t = 0; t < 100 && names(apps).size() < 4; t++) {
			host.run(100);
		}
		assertEquals(Arrays.asList("通知公告", "人事公告", "IT公告", "文件助手"), names(apps));
		row(apps, "文件助手").findViewById(R.id.item_rl_root).performClick();
		assertTrue(host.next(5000) instanceof FileHelperActivity);
		// The file helper is closed and main made the current screen again before the next app is
		// tapped from it.
		host.screen.finish();
		host.screen = main;

		row(apps, "通知公告").findViewById(R.id.item_rl_root).performClick();
		Activity browser = host.next(5000);
		assertTrue(browser instanceof BrowserActivity);
		host.run(500);
		// The token saved at log-in must be non-empty, and the loaded URL must carry it after
		// appid 201 and before usercode E1001.
		String token = main.getSharedPreferences(main.getString(R.string.packagename), 0).getString("token", "");
		assertTrue(token.length() > 0);
		String url = shadowOf((WebView) browser.findViewById(R.id.browser)).getLastLoadedUrl();
		assertEquals("http://127.0.0.1:10690/lightapp/notice.html?appid=201&token=" + token + "&usercode=E1001", url);
		// The page served at that URL must contain the handler name its script calls.
		assertTrue(get(url).contains("getAppNotificationState"));
		// the page asks for the location: nothing is granted before the user answers, and 取消 refuses it
		final List<String> answers = new ArrayList<String>();
		// The callback only records its arguments, so answers stays empty until the dialog is
		// answered; pressing the negative button must yield exactly one entry with the origin,
		// allow false and retain false.
		shadowOf((WebView) browser.findViewById(R.id.browser)).getWebChromeClient().onGeolocationPermissionsShowPrompt(
				"http://127.0.0.1:10690", new GeolocationPermissions.Callback() {
					@Override
					public void invoke(String origin, boolean allow, boolean retain) {
						answers.add(origin + " " + allow + " " + retain);
					}
				});
		assertEquals(0, answers.size());
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(browser.getString(R.string.permission_access_fine_location_hint), shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		host.run(100);
		assertEquals(Arrays.asList("http://127.0.0.1:10690 false false"), answers);
		browser.finish();

		host.screen = main;
		// The work tab's function button opens the edit screen; all four apps start in the "mine"
		// list and none in the other list.
		work.findViewById(R.id.function_button).performClick();
		Activity edit = host.next(5000);
		assertTrue(edit instanceof AppLightEditActivity);
		host.run(500);
		RecyclerView mine = (RecyclerView) edit.findViewById(R.id.myRecyView);
		RecyclerView others = (RecyclerView) edit.findViewById(R.id.rv_light_app);
		assertEquals(Arrays.asList("通知公告", "人事公告", "IT公告", "文件助手"), names(mine));
		assertEquals(0, names(others).size());
		// The right-hand button is clicked before and after each change, bracketing it, and
		// results are checked only after the second click and a 300 ms run.
		View editDone = edit.findViewById(R.id.function_text_button_right);
		editDone.performClick();
		row(mine, "人事公告").findViewById(R.id.deleteImageView).performClick();
		editDone.performClick();
		host.run(300);
		// The removed app moves to the other list, and the work tab's list drops it too, so the
		// work tab follows the edit.
		assertEquals(Arrays.asList("人事公告"), names(others));
		assertEquals(Arrays.asList("通知公告", "IT公告", "文件助手"), names(apps));

		editDone.performClick();
		row(others, "人事公告").findViewById(R.id.addImageView).performClick();
		editDone.performClick();
		host.run(300);
		assertEquals(0, names(others).size());
		// An app added back goes to the end of the work tab's list, not to its old place.
		assertEquals(Arrays.asList("通知公告", "IT公告", "文件助手", "人事公告"), names(apps));

		// back on the work tab, an app with a logo: Glide draws it in place of the placeholder
		edit.finish();
		// A 48 by 48 PNG is written to external storage, and its path becomes the logo URL of the
		// first saved app for user 1001.
		File logo = new File(Environment.getExternalStorageDirectory(), "logo.png");
		ImageIO.write(new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB), "png", logo);
		ArrayList<AppModel> listed = LightAppDao.getInstance().getlightApps(1001);
		listed.get(0).setAppLogoUrl(logo.getPath());
		LightAppDao.getInstance().saveLightApps(1001, listed);
		Drawable icon = null;
		// Polls up to 100 rounds; when Glide cross-fades, the view holds a TransitionDrawable, and
		// layer 1 is the image it fades to, so that layer is the one checked.
		for (int t = 0; t < 100 && !(icon instanceof GlideDrawable); t++) {
			host.run(100);
			icon = ((ImageView) row(apps, listed.get(0).getAppName()).findViewById(R.id.item_iv_app_icon)).getDrawable();
			if (icon instanceof TransitionDrawable) {
				icon = ((TransitionDrawable) icon).getDrawable(1);
			}
		}
		assertTrue(icon instanceof GlideDrawable);
	}

	/**
	 * Calls names only to lay the list out; returns the first child whose name matches, and fails
	 * with an AssertionError when no laid-out row has it.
	 */
	private static View row(RecyclerView list, String name) {
		names(list);
		for (int i = 0; i < list.getChildCount(); i++) {
			View child = list.getChildAt(i);
			if (name.equals(((TextView) child.findViewById(R.id.item_tv_app_name)).getText().toString())) {
				return child;
			}
		}
		throw new AssertionError(name + " not in the list");
	}

	/**
	 * The \A delimiter makes Scanner return the whole body as one token.
	 */
	private static String get(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, c.getResponseCode());
		Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A");
		String body = in.next();
		in.close();
		return body;
	}

	/**
	 * Only rows that fit within the 1080 by 1920 layout become children, so a list longer than one
	 * screen would be read only in part.
	 */
	private static List<String> names(RecyclerView list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 1920);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			names.add(((TextView) list.getChildAt(i).findViewById(R.id.item_tv_app_name)).getText().toString());
		}
		return names;
	}
}
