/*
 * Checks that once OrgUi has set up the logged-in app, a ContactActivity built directly with
 * Robolectric shows its contacts list, and that the list's rows include the fixed group 全体员工.
 */
package com.calsalia.ecloud.org;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.calsalia.ecloud.R;
import com.calsalia.ecloud.im.activity.ContactActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class FixedGroupTest {
	@Test
	public void theFixedGroupShowsAmongTheContacts() throws Exception {
		// The OrgUi is built only for its setup and is not kept.
		new OrgUi();
		ListView list = (ListView) Robolectric.buildActivity(ContactActivity.class).setup().get()
				.findViewById(R.id.contacts_list_lv);
		assertEquals(View.VISIBLE, list.getVisibility());
		// The rows serve as the failure message, so a failed check shows what was listed.
		assertTrue(OrgUi.rows(list).toString(), OrgUi.rows(list).contains("全体员工"));
	}
}
