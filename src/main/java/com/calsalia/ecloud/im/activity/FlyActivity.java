/*
 * Shows the current user's saved records in a list and lets the user open, delete or add them.
 * Each time the screen resumes, LoadData reads the records from MmtfDAO on a background thread and
 * swaps them into listData, which backs the adapter. Tapping a record with status 3 opens
 * FlyUploadActivity in edit mode. A long press offers delete, which removes the record from the
 * database and the list. The call() hook opens the same upload screen with no record.
 */
package com.calsalia.ecloud.im.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.calsalia.ecloud.BaseActivity;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.im.activity.adapter.FlyAdapter;
import com.calsalia.ecloud.model.FlyModel;
import com.calsalia.ecloud.store.MmtfDAO;

import java.util.ArrayList;
import java.util.List;

/**
 * 每摩天峰列表
 * */
public class FlyActivity extends BaseActivity {
	
	public static final String TAG = "FlyActivity";

	private ListView flyView;

	private LinearLayout loadView;

	/**
	 * The same list object is handed to the adapter and is always changed in place (cleared,
	 * refilled, items removed) and then followed by notifyDataSetChanged, so the adapter and this
	 * field never drift apart.
	 */
	private List<FlyModel> listData = new ArrayList<FlyModel>();

	private FlyAdapter flyAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fly_view);
		
		initView();
		initHeaderView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//初始化数据
		new LoadData().execute();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		flyAdapter.destory();
	}
	
	private void initHeaderView() {
		initHeader();
		setTopTitle(getResources().getString(R.string.mmtf));
		// 设置右侧按钮的图片背景
		setTitleRightButtonSrc(R.drawable.add_schedule_icon);
	}
	
	private void initView() {
		loadView = (LinearLayout) findViewById(R.id.load_view);
		flyView = (ListView) findViewById(R.id.fly_view);
		flyAdapter = new FlyAdapter(FlyActivity.this,listData);
		flyView.setAdapter(flyAdapter);
		flyView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				FlyModel flyModel = listData.get(position);
				// Only records with status 3 react to a tap; every other status ignores it.
				if (flyModel.getStatus() == 3) {
					//状态为3时，跳转到编辑界面
					Intent intent = new Intent(FlyActivity.this,FlyUploadActivity.class);
					// FlyUploadActivity reads this "flymodel" extra to tell editing an existing
					// record from creating a new one.
					intent.putExtra("flymodel", flyModel);
					startActivity(intent);
				}
			}
		});
		
		// The loading view stays visible and the list hidden until LoadData's onPostExecute swaps
		// them.
		registerForContextMenu(flyView);
		loadView.setVisibility(View.VISIBLE);
		flyView.setVisibility(View.GONE);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.clear();
		menu.add(0, 0, 1, getString(R.string.delete_lable));
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// info.position is the row that was long-pressed and indexes listData directly.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		switch (item.getItemId()) {
		// 每摩天峰的删除
		case 0:
			// Item id 0 is the only entry added in onCreateContextMenu, so this case is the delete
			// action.
			FlyModel model = listData.get(info.position);
			if (model != null) {
				//删除本地数据库中对应的条目
				MmtfDAO.getInstance().deleteMmtf(model);
				//删除对应条目
				listData.remove(model);
				//刷新列表
				flyAdapter.notifyDataSetChanged();
			}
			break;

		default:
			break;
		}

		return super.onContextItemSelected(item);
	}
	
	@Override
	protected void call() {
		// No "flymodel" extra is set, so the upload screen starts empty in create mode.
		Intent intent = new Intent(FlyActivity.this,FlyUploadActivity.class);
		startActivity(intent);
	}

	@Override
	protected String getTAG() {
		return TAG;
	}
	
	private class LoadData extends AsyncTask<Void, Void, List<FlyModel>> {

		@Override
		protected List<FlyModel> doInBackground(Void... params) {
			// Runs off the UI thread; userid comes from BaseActivity.
			return MmtfDAO.getInstance().queryMmtf(userid);
		}
		
		@Override
		protected void onPostExecute(List<FlyModel> result) {
			super.onPostExecute(result);
			// A null result keeps whatever was listed before, but the loading view is still hidden
			// below.
			if (result != null) {
				listData.clear();
				listData.addAll(result);
				flyAdapter.notifyDataSetChanged();
			}
			loadView.setVisibility(View.GONE);
			flyView.setVisibility(View.VISIBLE);
		}
	}
}
