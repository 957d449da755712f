package com.calsalia.ecloud.org;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.calsalia.ecloud.R;
import com.calsalia.ecloud.SearchActivity;
import com.calsalia.ecloud.SearchMoreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class ContactSearchTest {
	@Test
	public void searchFindsEmployeesByPinyinAndByNameAndShowsMore() throws Exception {
		OrgUi ui = new OrgUi();
		ui.main.findViewById(R.id.et_search).performClick();
		Activity search = ui.host.next(5000);
		assertTrue(search instanceof SearchActivity);
		View contacts = search.findViewById(R.id.layout_contact);
		RecyclerView found = (RecyclerView) contacts.findViewById(R.id.rv_contact_container);
		EditText query = (EditText) search.findViewById(R.id.et_search);
		query.setText("liuyang");
		ui.host.run(1000);
		assertEquals(View.VISIBLE, contacts.getVisibility());
		assertEquals(Arrays.asList("刘洋"), OrgUi.names(found));
		query.setText("王");
		ui.host.run(1000);
		assertEquals(Arrays.asList("王芳"), OrgUi.names(found));
		query.setText("ang");
		ui.host.run(1000);
		assertEquals(Arrays.asList("张伟", "王芳", "刘洋"), OrgUi.names(found));
		contacts.findViewById(R.id.tv_more).performClick();
		Activity more = ui.host.next(5000);
		assertTrue(more instanceof SearchMoreActivity);
		ui.host.run(1000);
		assertEquals(Arrays.asList("张伟", "王芳", "刘洋"), OrgUi.names((RecyclerView) more.findViewById(R.id.rl_search_list)));
	}

	@Test
	public void digitsSearchThePhoneNumbersOnTheServer() throws Exception {
		OrgUi ui = new OrgUi();
		ui.main.findViewById(R.id.et_search).performClick();
		Activity search = ui.host.next(5000);
		RecyclerView found = (RecyclerView) search.findViewById(R.id.layout_contact).findViewById(R.id.rv_contact_container);
		((EditText) search.findViewById(R.id.et_search)).setText("01002");
		for (int t = 0; t < 50 && (found.getAdapter() == null || OrgUi.names(found).isEmpty()); t++) {
			ui.host.run(100);
		}
		assertEquals(Arrays.asList("李娜(13800001002)"), OrgUi.names(found));
	}
}
