/*
 * Drives the organisation tab through OrgUi after the first log-in. Tapping the company shows its
 * departments, and a department lists its employees, higher rank first. The groups tab (index 2)
 * opens the fixed group's chat, and the favourites tab (index 1) opens the file assistant's card.
 * The ranks saved in the DAO and the region choices that RegionSelectActivity's dialogs offer are
 * also checked. choices() runs the action that opens a dialog and reads the latest dialog's rows.
 */
package com.calsalia.ecloud.org;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.design.widget.TabLayout;
import android.widget.ListView;

import com.calsalia.ecloud.R;
import com.calsalia.ecloud.im.activity.ChatActivity;
import com.calsalia.ecloud.im.activity.RegionSelectActivity;
import com.calsalia.ecloud.model.UserRank;
import com.calsalia.ecloud.store.OrganizationDAO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class OrgTabTest {
	@Test
	public void theFirstLogInLoadsTheDepartmentsAndADepartmentShowsItsEmployees() throws Exception {
		OrgUi ui = new OrgUi();
		// Before any tap, the tree shows the company as its only row.
		assertEquals(Arrays.asList("示例科技"), OrgUi.rows(ui.depts));
		ui.tap("示例科技");
		assertEquals(Arrays.asList("研发部", "市场部", "行政部"), OrgUi.rows(ui.depts));
		ui.tap("市场部");
		// the higher rank first: 刘洋 经理, 王芳 员工
		assertEquals(Arrays.asList("刘洋", "王芳"), OrgUi.rows(ui.depts));
	}

	@Test
	public void theGroupsTabOpensTheFixedGroupsChat() throws Exception {
		OrgUi ui = new OrgUi();
		((TabLayout) ui.main.findViewById(R.id.tl_tab)).getTabAt(2).select();
		ui.tap("全体员工");
		assertTrue(ui.host.next(5000) instanceof ChatActivity);
	}

	/** 常用联系人 lists the file assistant, the server's system account, and opens its card. */
	@Test
	public void theFavouritesTabListsTheFileAssistant() throws Exception {
		OrgUi ui = new OrgUi();
		((TabLayout) ui.main.findViewById(R.id.tl_tab)).getTabAt(1).select();
		ui.tap("文件助手");
		Activity card = ui.host.next(5000);
		ui.host.run(2000);
		assertEquals("文件助手", OrgUi.text(card, R.id.tv_contact_name));
	}

	/** The choices of the dialog a region row opens. */
	private static List<String> choices(Runnable open) {
		// The action must open a dialog, because the latest dialog is what is read.
		open.run();
		ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			names.add(list.getItemAtPosition(i).toString());
		}
		return names;
	}

	@Test
	public void theFirstLogInBringsTheRanksAndTheRegionsTheFilterPageOffers() throws Exception {
		new OrgUi();
		List<String> ranks = new ArrayList<String>();
		for (UserRank r : OrganizationDAO.getInstance().getRank(5)) {
			ranks.add(r.getRankname());
		}
		assertEquals(Arrays.asList("员工", "主管", "经理"), ranks);
		final RegionSelectActivity regions = Robolectric.buildActivity(RegionSelectActivity.class).setup().get();
		assertEquals(Arrays.asList("中国"), choices(new Runnable() {
			public void run() {
				regions.select_country(null);
			}
		}));
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
		assertEquals(Arrays.asList("北京市", "上海市"), choices(new Runnable() {
			public void run() {
				regions.select_state(null);
			}
		}));
	}
}
