package com.calsalia.ecloud.org;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.calsalia.ecloud.AppHost;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.im.activity.ContactViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URL;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class ContactCardTest {
	@Test
	public void anEmployeesCardShowsNamePositionAndPhone() throws Exception {
		OrgUi ui = new OrgUi();
		Activity card = linasCard(ui);
		assertTrue(card instanceof ContactViewActivity);
		assertEquals("李娜", OrgUi.text(card, R.id.tv_contact_name));
		assertEquals("软件工程师", OrgUi.text(card, R.id.tv_contact_position));
		assertEquals("13800001002", OrgUi.text(card, R.id.tv_contact_phone));
		assertEquals("示例科技/研发部", OrgUi.text(card, R.id.tv_contact_dept));
		View medals = card.findViewById(R.id.mcv_user_medal);
		for (int t = 0; t < 50 && medals.getVisibility() != View.VISIBLE; t++) {
			ui.host.run(100);
		}
		assertEquals(View.VISIBLE, medals.getVisibility());
		// 李娜's medals in the data, M1 and T2, once though the card reloads when fresh details arrive
		ui.host.run(2000);
		assertEquals(2, ((ViewGroup) medals).getChildCount());
		ImageView first = (ImageView) ((ViewGroup) medals).getChildAt(0);
		ImageView second = (ImageView) ((ViewGroup) medals).getChildAt(1);
		assertEquals(R.drawable.medal_m1, shadowOf(first.getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.medal_t2, shadowOf(second.getDrawable()).getCreatedFromResId());
	}

	/** The card's medal row opens the page of 李娜's medals with their descriptions. */
	@Test
	public void theMedalRowOpensThePageOfTheMedals() throws Exception {
		OrgUi ui = new OrgUi();
		View medals = linasCard(ui).findViewById(R.id.mcv_user_medal);
		for (int t = 0; t < 50 && medals.getVisibility() != View.VISIBLE; t++) {
			ui.host.run(100);
		}
		medals.performClick();
		Activity page = ui.host.next(5000);
		ui.host.run(500);
		String url = shadowOf((WebView) page.findViewById(R.id.browser)).getLastLoadedUrl();
		String html = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
		assertTrue(html, html.contains("李娜的勋章") && html.contains("年度优秀员工") && html.contains("技术之星"));
	}

	/** The card's icons: 拨打 and 短信 beside the mobile, 拨打 beside the office number. */
	@Test
	public void theCardsIconsCallAndMessageTheNumbers() throws Exception {
		OrgUi ui = new OrgUi();
		Activity card = linasCard(ui);
		assertEquals(Intent.ACTION_CALL + " tel:13800001002", pick(ui.host, card, R.id.call_button, 0));
		assertEquals(Intent.ACTION_SENDTO + " smsto:13800001002", pick(ui.host, card, R.id.sms_button, 1));
		assertEquals(Intent.ACTION_CALL + " tel:010-88880102", pick(ui.host, card, R.id.calltel_button, 0));
	}

	/** 示例科技 → 研发部 → 李娜: her card, a while after it opened. */
	private static Activity linasCard(OrgUi ui) throws Exception {
		ui.tap("示例科技");
		ui.tap("研发部");
		ui.tap("李娜");
		Activity card = ui.host.next(5000);
		ui.host.run(2000);
		return card;
	}

	/** Taps the icon, picks this item of the dialog it opens, and tells what that starts in another app, the card staying. */
	private static String pick(AppHost host, Activity card, int icon, int item) throws Exception {
		card.findViewById(icon).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		assertNull(host.next(1000));
		assertEquals(card, host.screen);
		Intent started = host.others.get(host.others.size() - 1);
		return started.getAction() + " " + started.getDataString();
	}
}
