/*
 * Lists broadcast notices page by page through a BroadcastController built for the logged-in user,
 * and appends each new page when the list's bottom refresh asks for more. Tapping a row opens its
 * detail screen by id. A long press offers a single delete, and the options menu offers delete-all
 * behind a confirmation dialog. broadcastList is shared with the adapter, so every change to it is
 * followed by notifyDataSetChanged.
 */
package com.calsalia.ecloud.im.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.calsalia.ecloud.BaseActivity;
import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.component.BottomRefreshListView;
import com.calsalia.ecloud.controller.BroadcastController;
import com.calsalia.ecloud.im.activity.adapter.BroadcastAdapter;
import com.calsalia.ecloud.model.Broadcast;

import java.util.ArrayList;

/**
 * 描述：群发通知界面
 */
public class BroadcastActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, BottomRefreshListView.OnRefreshListener {

	public static final String TAG = "BroadcastActivity";
	private BottomRefreshListView broadcastView;
	private BroadcastAdapter adapter;
	private ArrayList<Broadcast> broadcastList;
	private BroadcastController controller;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.broadcast_layout);
		initHeaderView();
		initBroadcastListView();
		// The controller must exist before loadBroadcastList runs, because the background task
		// reads pages and paging state from it.
		int userid = app.getLoginInfo().getUserid();
		controller = new BroadcastController(this,userid);
		loadBroadcastList();
	}

	private void initHeaderView() {
		initHeader();
		setTopTitle(R.string.broadcast_lable);
		hiddenFunctionButton();
	}

	private void initBroadcastListView() {

		// The adapter keeps this same list instance, so rows are changed by mutating the list
		// rather than replacing it.
		broadcastList = new ArrayList<Broadcast>();
		broadcastView = (BottomRefreshListView) findViewById(R.id.lvBroadcast);
		adapter = new BroadcastAdapter(this, broadcastList);
		broadcastView.setListViewAdapter(adapter);
		broadcastView.setOnItemClickListener(this);
		registerForContextMenu(broadcastView);
		
		broadcastView.setonRefreshListener(this);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.add(0, 0, 0, getString(R.string.delete_lable));
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// The menu info is read only in the single-delete branch. Item id 0 is the entry added in
		// onCreateContextMenu, and info.position is the long-pressed row.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		int item_id = item.getItemId();
		if (item_id == R.id.menu_delete_all) {
			deleteBroadcast();
		} else if (item_id == 0) {
			// Deletes through the controller first, then drops the object from the in-memory list
			// so the row disappears without a reload.
			Broadcast broadcast = broadcastList.get(info.position);
			controller.deleteBroadcast(broadcast.Id);
			broadcastList.remove(broadcast);

		}
		adapter.notifyDataSetChanged();

		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.broadcast_menu, menu);
		return true;
	}

	/**
	 * Nothing is deleted until the positive button is pressed, and cancel just closes the dialog.
	 * On confirm the list is emptied on screen before the controller deletes everything.
	 */
	private void deleteBroadcast() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.hint));
		builder.setMessage(getResources().getString(R.string.delete_all_broadcast));
		builder.setPositiveButton(getResources().getString(R.string.ok),
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						broadcastList.clear();
						adapter.notifyDataSetChanged();
						controller.deleteBroadcasts();
					}
				});

		builder.setNegativeButton(getResources().getString(R.string.cancel),
				null);
		builder.show();

	}

	private void loadBroadcastList() {
		// Runs controller.loadBroadcas off the UI thread and appends the result, so each call adds
		// one page after the rows already shown. Both onCreate and onLoadMore use it.
		new AsyncTask<Void, Void, ArrayList<Broadcast>>() {
			@Override
			protected ArrayList<Broadcast> doInBackground(Void... params) {
				System.out.println("1111");
				return controller.loadBroadcas();
				
			}

			@Override
			protected void onPostExecute(
					ArrayList<Broadcast> result) {
				System.out.println("2222");
				broadcastList.addAll(result);
				broadcastView.setVisibility(View.GONE);
		    	adapter.notifyDataSetChanged();
		    	broadcastView.setVisibility(View.VISIBLE);
		    	broadcastView.onRefreshComplete();
		    	// The footer text is built from three string resources around two %d slots, filled
		    	// with the controller's current and total page, for example 2 and 5.
		    	broadcastView.setFootUpdatedText(String.format(ECloudApp.i().getResources()
		    			.getString(R.string.di)+"%d"+ECloudApp.i().getResources()
		    			.getString(R.string.page)+"/%d"+
		    			ECloudApp.i().getResources().getString(R.string.pages),
		    			controller.getCurrentPage(),controller.getTotalPage()));
		    	if(controller.isPageEnd()) {
		    		broadcastView.removeFootView();
		    	}
			}

		}.execute();

	}

	@Override
	protected String getTAG() {
		return TAG;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The broadcast's Id travels to BroadcastViewActivity under the key "broadcastid".
		Broadcast broadcast = broadcastList.get(position);
		Intent intent = new Intent(this,BroadcastViewActivity.class);
		intent.putExtra("broadcastid", broadcast.Id);
		startActivity(intent);
	}
	
	@Override
	public void onLoadMore() {
		loadBroadcastList();

	}
}
