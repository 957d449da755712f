/*
 * Shows one grid cell per image folder on shared storage, with a sample image and an image count,
 * and acts as the first step of a two-screen picker. Tapping a folder opens
 * GalleryFolderListActivity for a result. The returned paths are compressed on a background task
 * into a directory built from the user code and chat id, and the compressed paths go back to this
 * activity's caller. onCreate fills listData before iniView creates the adapter, so the grid shows
 * the folders without a later data-change notification.
 */
package com.calsalia.ecloud.im.multimage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.calsalia.ecloud.BaseActivity;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.utils.FileHelper;
import com.calsalia.imagepicker.bean.ImageItem;

import java.util.ArrayList;
import java.util.List;

public class GalleryActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private GalleryFolderAdapter adapter;
	private List<GalleryFolderModel> listData = new ArrayList<GalleryFolderModel>();
	private GridView gridView;
	private ProgressDialog pd;
	private String TAG = "MultImage";
	/**
	 * Target directory for compressed copies: set in iniView and read on the background thread in
	 * ImageCompressTask.
	 */
	private String imageSavePath = "";

	private static final int REQUEST_CODE = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_folder_layout);
		loadImageFolder();
		iniView();
	}

	private void iniView() {
		initHeader();
		setTopTitle(getResources().getString(R.string.picture_select_label));
		hiddenFunctionButton();
		gridView = (GridView) findViewById(R.id.gallery_gridview);
		adapter = new GalleryFolderAdapter(GalleryActivity.this, listData,
				gridView);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		
		String chatid = getIntent().getStringExtra("chatid");
		// FileHelper.ECLOUD_IMAGE is used as a format string that takes the user code and the chat
		// id from the launching intent.
		imageSavePath = String.format(FileHelper.ECLOUD_IMAGE, usercode, chatid);
	}

	private void loadImageFolder() {
		// The last entry is a raw SQL aggregate with the alias imgcount, which is read later
		// through getColumnIndex("imgcount").
		String[] projection = { MediaStore.Images.Media._ID,
				MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
				MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA,
				"count(_display_name) as imgcount" };  
		// the selection closes the WHERE clause early to append a GROUP BY per folder
		Cursor cur = getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, // 系统表
				projection, // Which columns to return
				"1=1 ) "
				+ " group by ( "
				+ MediaStore.Images.Media.BUCKET_DISPLAY_NAME ,
				null,
				MediaStore.Images.Media.DATE_ADDED + " desc"); // Order-by
		cur.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
		int bucketNameColumn = cur
				.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
		int idColumn = cur.getColumnIndex(MediaStore.Images.Media._ID);
		int dataColumn = cur.getColumnIndex(MediaStore.Images.Media.DATA);
		int countColumn = cur.getColumnIndex("imgcount");

		// Each row is one folder group. Its _ID and DATA are whatever values SQLite returns for
		// that group, and they serve as the folder's cover image.
		while (cur.moveToNext()) {
			GalleryFolderModel model = new GalleryFolderModel();
			String name = cur.getString(bucketNameColumn);
			String data = cur.getString(dataColumn);
			String imgCount = String.valueOf(cur.getInt(countColumn));
			long imageid = cur.getLong(idColumn);

			model.setFolderName(name);
			model.setImgCount(imgCount);
			model.setImgPath(data);
			model.setImageid(imageid);
			// Keeps the first row for each folder name and drops any later row with the same name.
			if (contains(listData, model)) {
				continue;
			}
			listData.add(model);
		}
		cur.close();
	}

	/**
	 * Linear scan comparing folder names with equals, so building the list costs O(n) per row and
	 * O(n²) overall.
	 */
	private boolean contains(List<GalleryFolderModel> listData,
			GalleryFolderModel model) {
		boolean result = false;
		for (GalleryFolderModel m : listData) {
			if (m.getFolderName().equals(model.getFolderName())) {
				result = true;
				break;
			}
		}
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from the folder screen starts compression; a cancelled folder screen
		// leaves this screen open.
		if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
			ArrayList<String> paths = data.getStringArrayListExtra("paths");
			ImageCompressTask compressTask = new ImageCompressTask();
			compressTask.execute(paths);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int postion,
			long id) {
		// The next screen receives only the folder's display name, which its BUCKET_DISPLAY_NAME
		// query matches.
		String folderName = listData.get(postion).getFolderName();
		Intent intent = new Intent(this, GalleryFolderListActivity.class);
		intent.putExtra("folderName", folderName);
		startActivityForResult(intent, REQUEST_CODE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		adapter.onDestroy();
	}

	@Override
	protected String getTAG() {
		return TAG;
	}

	private class ImageCompressTask extends
			AsyncTask<List<String>, Void, List<String>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(GalleryActivity.this);
			pd.setMessage(getResources().getString(
					R.string.waiting_for_handling_pics));
			pd.show();
		}

		@Override
		protected List<String> doInBackground(List<String>... paths) {
			List<String> destPaths = new ArrayList<String>();
			List<String> srcPaths = paths[0];
			for (String path : srcPaths) {
				// Runs sequentially on the background thread, and each source path yields one
				// destination path in input order.
				String destPath = MuiltImageUtil.compressImageFile(path, imageSavePath, 3);
				destPaths.add(destPath);
			}
			return destPaths;
		}

		@Override
		protected void onPostExecute(List<String> destPaths) {
			super.onPostExecute(destPaths);
			// Dismisses the dialog opened in onPreExecute before finishing, so no showing window
			// outlives the activity.
			pd.dismiss();
			Intent intent = new Intent();
			intent.putStringArrayListExtra("paths", (ArrayList<String>) destPaths);
			ArrayList<ImageItem> items = new ArrayList<ImageItem>();
			for (String path : destPaths) {
				ImageItem item = new ImageItem();
				item.path = path;
				items.add(item);
			}
			// Returns the same compressed paths twice, as strings under "paths" and as ImageItem
			// objects under "extra_result_items", so a caller can read either key.
			intent.putExtra("extra_result_items", items);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}
}
