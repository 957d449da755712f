package com.calsalia.ecloud.org;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.calsalia.ecloud.R;
import com.calsalia.ecloud.im.activity.ContactViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class ContactCardTest {
	@Test
	public void anEmployeesCardShowsNamePositionAndPhone() throws Exception {
		OrgUi ui = new OrgUi();
		ui.tap("示例科技");
		ui.tap("研发部");
		ui.tap("李娜");
		Activity card = ui.host.next(5000);
		assertTrue(card instanceof ContactViewActivity);
		ui.host.run(2000);
		assertEquals("李娜", OrgUi.text(card, R.id.tv_contact_name));
		assertEquals("软件工程师", OrgUi.text(card, R.id.tv_contact_position));
		assertEquals("13800001002", OrgUi.text(card, R.id.tv_contact_phone));
		assertEquals("示例科技/研发部", OrgUi.text(card, R.id.tv_contact_dept));
		View medals = card.findViewById(R.id.mcv_user_medal);
		for (int t = 0; t < 50 && medals.getVisibility() != View.VISIBLE; t++) {
			ui.host.run(100);
		}
		assertEquals(View.VISIBLE, medals.getVisibility());
		assertEquals(2, ((ViewGroup) medals).getChildCount());
	}
}
