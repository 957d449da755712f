/*
 * Drives the search screen, the search-more pages and the chat pickers' filter pages in
 * Robolectric, through OrgUi or an AppHost that is launched and logged in. Each step acts on a
 * view, gives the host time with run() or waits for the next screen with next(), and then reads
 * what the lists show. Search is checked by pinyin, by name, by a partial pinyin, by digits that
 * the server matches against phone numbers, and by a group that another logged-in Peer creates.
 * The helpers people(), pick() and items() work on Robolectric's latest AlertDialog, or on the
 * picker's result tree, so each must run right after the click that opens that dialog or fills
 * that list.
 */
package com.calsalia.ecloud.org;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.calsalia.ecloud.AppHost;
import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.Peer;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.SearchActivity;
import com.calsalia.ecloud.SearchMoreActivity;
import com.calsalia.ecloud.communication.protocol.outgoing.Out0047;
import com.calsalia.ecloud.im.activity.DeptElement;
import com.calsalia.ecloud.im.activity.DeptSelectActivity;
import com.calsalia.ecloud.im.activity.RegionSelectActivity;
import com.calsalia.ecloud.model.ConstantModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class ContactSearchTest {
	@Test
	public void searchFindsEmployeesByPinyinAndByNameAndShowsMore() throws Exception {
		// Each test builds its own OrgUi and reaches the app through its main screen and host.
		OrgUi ui = new OrgUi();
		ui.main.findViewById(R.id.et_search).performClick();
		// next() waits up to 5000 ms for the screen the click starts.
		Activity search = ui.host.next(5000);
		assertTrue(search instanceof SearchActivity);
		View contacts = search.findViewById(R.id.layout_contact);
		RecyclerView found = (RecyclerView) contacts.findViewById(R.id.rv_contact_container);
		EditText query = (EditText) search.findViewById(R.id.et_search);
		query.setText("liuyang");
		// Typing alone shows nothing; run(1000) lets the search work finish before the result list
		// is read.
		ui.host.run(1000);
		assertEquals(View.VISIBLE, contacts.getVisibility());
		assertEquals(Arrays.asList("刘洋"), OrgUi.names(found));
		// a space typed before the term is left out of the search
		query.setText(" 王");
		ui.host.run(1000);
		assertEquals(Arrays.asList("王芳"), OrgUi.names(found));
		query.setText("王");
		ui.host.run(1000);
		assertEquals(Arrays.asList("王芳"), OrgUi.names(found));
		query.setText("ang");
		ui.host.run(1000);
		// All three names hold "ang" in their pinyin (zhangwei, wangfang, liuyang), so all three
		// match, in the order asserted here.
		assertEquals(Arrays.asList("张伟", "王芳", "刘洋"), OrgUi.names(found));
		// The 更多 link of the contact section opens SearchMoreActivity, which must list the same
		// three.
		contacts.findViewById(R.id.tv_more).performClick();
		Activity more = ui.host.next(5000);
		assertTrue(more instanceof SearchMoreActivity);
		ui.host.run(1000);
		assertEquals(Arrays.asList("张伟", "王芳", "刘洋"), OrgUi.names((RecyclerView) more.findViewById(R.id.rl_search_list)));

		// lina makes a group with zhangwei and 王芳; the groups' 查看更多 found by 王 tells who matched,
		// and then by the group's name shows no such tip
		Peer lina = new Peer("lina", "ln123456");
		// The group is created as user 1002 (李娜) with the id ConstantModel gives for her and the
		// server's current time cut to an int. Per the comment above, its members 1001 and 1003
		// are zhangwei and 王芳.
		lina.send(new Out0047(1002, ConstantModel.getGroupId(1002).trim(), "项目组", (int) ECloudApp.i().getServerCurrentTime(), new int[] { 1001, 1003 }));
		// The host runs for 3000 ms so the new group reaches this app before the peer disconnects.
		ui.host.run(3000);
		lina.close();
		// The groups' 查看更多 page is started directly, searchType 2 with the term 王, as the comment
		// above describes.
		more.startActivity(new Intent(more, SearchMoreActivity.class).putExtra("searchType", 2).putExtra("searchParam", "王"));
		Activity groups = ui.host.next(5000);
		RecyclerView list = (RecyclerView) groups.findViewById(R.id.rl_search_list);
		ui.host.run(1000);
		assertEquals(Arrays.asList("项目组"), OrgUi.names(list));
		// 项目组 matches 王 only through its member 王芳, so its row shows the tip.
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.tv_contact_tip).getVisibility());
		((EditText) groups.findViewById(R.id.et_search)).setText("项目");
		ui.host.run(1000);
		assertEquals(Arrays.asList("项目组"), OrgUi.names(list));
		// Here the term matches the group's own name, so the tip is GONE.
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.tv_contact_tip).getVisibility());
	}

	@Test
	public void digitsSearchThePhoneNumbersOnTheServer() throws Exception {
		OrgUi ui = new OrgUi();
		ui.main.findViewById(R.id.et_search).performClick();
		Activity search = ui.host.next(5000);
		RecyclerView found = (RecyclerView) search.findViewById(R.id.layout_contact).findViewById(R.id.rv_contact_container);
		((EditText) search.findViewById(R.id.et_search)).setText("01002");
		// Digits are searched on the server, so the loop polls for up to 50 × 100 ms until an
		// adapter with rows appears.
		for (int t = 0; t < 50 && (found.getAdapter() == null || OrgUi.names(found).isEmpty()); t++) {
			ui.host.run(100);
		}
		// 01002 lies inside 13800001002, and the row shows the number beside the name.
		assertEquals(Arrays.asList("李娜(13800001002)"), OrgUi.names(found));
	}

	/** The pickers' 筛选 opens the filter page: 发起聊天's with the server's ranks and 地区 for the region picker with its countries. */
	@Test
	public void thePickersFilterPageListsRanksAndOpensTheRegionPicker() throws Exception {
		AppHost host = new AppHost();
		host.launch();
		// logIn returns the main screen. Item 0 of the dialog from the function button opens the
		// picker, 发起聊天 in the description above.
		host.logIn("zhangwei", "zw123456").findViewById(R.id.function_button).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Activity select = host.next(5000);
		select.findViewById(R.id.filter_button).performClick();
		// 筛选 switches the picker's pager to page 1, the filter page.
		assertEquals(1, ((ViewPager) select.findViewById(R.id.viewpager)).getCurrentItem());
		select.findViewById(R.id.tv_rank).performClick();
		// The ranks appear in the order the server sent them.
		assertEquals(Arrays.asList("员工", "主管", "经理"), items());
		ViewGroup filters = (ViewGroup) select.findViewById(R.id.search_layout);
		// The last child of the filter layout is the 地区 row.
		filters.getChildAt(filters.getChildCount() - 1).performClick();
		Activity region = host.next(5000);
		assertTrue(region instanceof RegionSelectActivity);
		region.findViewById(R.id.tv_country).performClick();
		assertEquals(Arrays.asList("中国"), items());

		// the department picker that a light app opens (selectGroup) has the same 筛选
		Activity depts = Robolectric.buildActivity(DeptSelectActivity.class, new Intent(host.app, DeptSelectActivity.class)
				.putExtra("chattype", -1).putExtra("origin", 3).putExtra("value", "").putExtra("isOne", 0)).setup().get();
		depts.findViewById(R.id.filter_button).performClick();
		assertEquals(1, ((ViewPager) depts.findViewById(R.id.viewpager)).getCurrentItem());
	}

	/** 发起聊天's 筛选: the rank 经理 lists the data's managers; the region 中国/北京市/朝阳区 then keeps those there. */
	@Test
	public void theRankAndRegionFiltersListTheirUsers() throws Exception {
		AppHost host = new AppHost();
		host.launch();
		Activity main = host.logIn("zhangwei", "zw123456");
		// The host runs for 2000 ms so the work after log-in has run before the picker opens.
		host.run(2000);
		main.findViewById(R.id.function_button).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Activity select = host.next(5000);
		select.findViewById(R.id.filter_button).performClick();
		select.findViewById(R.id.tv_rank).performClick();
		// Index 2 of 员工, 主管, 经理 is 经理, confirmed with OK.
		pick(2, true);
		ViewGroup filters = (ViewGroup) select.findViewById(R.id.search_layout);
		// The result list sits beside the filter layout, under the same parent.
		ListView found = (ListView) ((View) filters.getParent()).findViewById(R.id.searchListView);
		// The loop polls until the rank filter has filled the list.
		for (int t = 0; t < 50 && found.getAdapter().getCount() == 0; t++) {
			host.run(100);
		}
		// Compared as a set because the order is not checked and people() unfolds departments as
		// it reads them.
		assertEquals(new HashSet<String>(Arrays.asList("张伟", "刘洋")), people(found));
		filters.getChildAt(filters.getChildCount() - 1).performClick();
		Activity region = host.next(5000);
		region.findViewById(R.id.tv_country).performClick();
		// Country index 0 is 中国, the only country offered.
		pick(0, false);
		region.findViewById(R.id.tv_state).performClick();
		// State index 0 is 北京市, the first of 北京市 and 上海市.
		pick(0, false);
		region.findViewById(R.id.tv_city).performClick();
		// City index 1, confirmed with OK, is the 朝阳区 of the description above.
		pick(1, true);
		((ViewGroup) region.findViewById(R.id.tv_city).getParent()).getChildAt(4).performClick();
		// The loop waits until the region filter has narrowed the list to a single person.
		for (int t = 0; t < 50 && people(found).size() != 1; t++) {
			host.run(100);
		}
		assertEquals(new HashSet<String>(Arrays.asList("刘洋")), people(found));
	}

	/** The people a result tree lists, its departments unfolded by taps. */
	private static Set<String> people(ListView list) {
		Set<String> people = new HashSet<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Element type 1 is a person. Any other element whose isFold() is false gets a click.
			// Because getCount() is read again on each pass, rows the click adds are also scanned.
			DeptElement e = (DeptElement) list.getAdapter().getItem(i);
			if (e.getElementType() == 1) {
				people.add(e.getTitle());
			} else if (!e.isFold()) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			}
		}
		return people;
	}

	/** Taps this item of the latest dialog, then its OK where it has one. */
	private static void pick(int item, boolean ok) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The item's index serves as both the position and the id, and the view comes from the
		// dialog's own adapter.
		dialog.getListView().performItemClick(dialog.getListView().getAdapter().getView(item, null, dialog.getListView()), item, item);
		// Only dialogs with an OK button take the positive click; single-tap lists pass false.
		if (ok) {
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		}
	}

	/** What the latest dialog lists. */
	private static List<String> items() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < dialog.getListView().getAdapter().getCount(); i++) {
			// Each row's text is the toString() of its adapter item.
			items.add(dialog.getListView().getAdapter().getItem(i).toString());
		}
		return items;
	}
}
