package com.calsalia.ecloud.org;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calsalia.ecloud.AppHost;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.im.activity.DeptElement;
import com.calsalia.ecloud.im.activity.GroupElement;
import com.calsalia.ecloud.im.activity.adapter.SearchMoreRecycleAdapter;
import com.calsalia.ecloud.im.fragment.MainFragmentActivity;
import com.calsalia.ecloud.model.ContactSearchModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The app logged in as zhangwei (1001) against the stand-in server, on its contacts tab, and what
 * its lists show. One per test class: each class runs in a JVM of its own, so no session of an
 * earlier log-in is left reading.
 */
final class OrgUi {
	final AppHost host;
	final Activity main;
	final ListView depts;

	OrgUi() throws Exception {
		host = new AppHost();
		host.launch();
		main = host.logIn("zhangwei", "zw123456");
		assertTrue(main instanceof MainFragmentActivity);
		host.run(2000);
		main.findViewById(R.id.im_org_tab).performClick();
		host.run(500);
		depts = (ListView) main.findViewById(R.id.lv_deptview);
	}

	static List<String> rows(ListView list) {
		List<String> titles = new ArrayList<String>();
		ListAdapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			Object item = a.getItem(i);
			titles.add(item instanceof DeptElement ? ((DeptElement) item).getTitle() : ((GroupElement) item).getTitle());
		}
		return titles;
	}

	static View row(ListView list, String title) {
		int position = rows(list).indexOf(title);
		assertTrue(title + " in " + rows(list), position >= 0);
		return list.getAdapter().getView(position, null, list);
	}

	/** Taps the row of the contacts tab that shows this title. */
	void tap(String title) throws Exception {
		depts.performItemClick(row(depts, title), rows(depts).indexOf(title), 0);
		host.run(300);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The names a search list shows, without their highlighting. */
	static List<String> names(RecyclerView list) {
		List<String> names = new ArrayList<String>();
		for (ContactSearchModel m : ((SearchMoreRecycleAdapter) list.getAdapter()).getData()) {
			names.add(m.getContactName().replaceAll("<[^>]*>", ""));
		}
		return names;
	}

	/** The state icon of the employee's row in the contacts tab. */
	int stateIcon(String title) {
		ImageView icon = (ImageView) row(depts, title).findViewById(R.id.iv_leave_ico);
		return shadowOf(icon.getDrawable()).getCreatedFromResId();
	}
}
