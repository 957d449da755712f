/*
 * Lists the device's image folders in a grid and passes the chosen picture paths back to the
 * caller. initView queries MediaStore grouped by bucket name for each folder's name and image
 * count. For each folder it gets the newest image id through getFirstImage and hands the list to
 * PictureFloderAdapter. Tapping a folder starts PictureFolderPreviewActivity for a result, with
 * the folder name and the incoming "paths" extra. An OK result's "paths" value is returned
 * straight back, and this activity finishes.
 */
package com.calsalia.ecloud.im.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.calsalia.ecloud.BaseActivity;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.im.activity.adapter.PictureFloderAdapter;
import com.calsalia.ecloud.model.PictureFolder;

import java.util.ArrayList;

public class PictureFolderActivity extends BaseActivity {
	
	/** 声明标记*/
	public static final String TAG = "PictureFolderActivity";

	/** 声明照片夹对象*/
	private ArrayList<PictureFolder> folderList;

	private GridView gvMedia;

	/** 声明后退按钮*/
	private Button backButton;
	
	/** 声明取消按钮*/
	private Button cancelButton;
	
	/** 声明展现标題*/
	private TextView tvTitle;
	
	private PictureFloderAdapter adapter;
	
	/**
	 * Paths already selected by the caller; they are forwarded unchanged to each folder preview.
	 */
	private String paths;

	@Override
	protected String getTAG() {
		return TAG;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picture_folder);

		// 获得选择的照片
		paths = getIntent().getStringExtra("paths");
		// 初始化view
		initView();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled preview leaves this grid open so another folder can be chosen.
		if (resultCode == RESULT_OK) {
			String paths = data.getStringExtra("paths");
			Intent intent = new Intent();
			// 把选择好的图片传递到聊天页面
			intent.putExtra("paths", paths);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The adapter is built in initView during onCreate, so it exists here.
		adapter.onDestroy();
	}

	// 初始化view
	private void initView() {
		//设置后退按钮，以及实现监听事件
		backButton = (Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});
		
		tvTitle = (TextView) findViewById(R.id.top_title_tv);
		tvTitle.setText(R.string.picture_select_label);
		
		cancelButton = (Button) findViewById(R.id.btn_cancel);
		cancelButton.setVisibility(View.GONE);

		folderList = new ArrayList<PictureFolder>();

		// The second column counts the images in each group and is read back under the alias
		// imgcount.
		String[] projection = {MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
				"count(" + MediaStore.Images.Media.DISPLAY_NAME
						+ ") as imgcount" };
		// 按文件夹分组
		String selection = "1=1 )  group by ( " + MediaStore.Images.Media.BUCKET_DISPLAY_NAME;

		// 列出所有的相片文件夹，比如：Camera、Screenshots、Gallery等
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
				selection, null, MediaStore.Images.Media.DATE_ADDED + " desc");
		int col_folder_count = cursor.getColumnIndex("imgcount");
		int col_folder_name = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);

		while (cursor.moveToNext()) {
			PictureFolder folder = new PictureFolder();
			folder.setName(cursor.getString(col_folder_name));
			folder.setCount(cursor.getInt(col_folder_count));

			// 获得每个文件夹的第一个图片
			folder.setImageid(getFirstImage(cursor.getString(col_folder_name)));
			folderList.add(folder);
		}
		cursor.close();

		gvMedia = (GridView) findViewById(R.id.media_gv);
		adapter = new PictureFloderAdapter(this, folderList, gvMedia);
		gvMedia.setAdapter(adapter);
		gvMedia.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				//执行点击照片夹操作
				Intent intent = new Intent(PictureFolderActivity.this, PictureFolderPreviewActivity.class);
				PictureFolder folder = folderList.get(position);
				intent.putExtra("folder", folder.getName());
				intent.putExtra("paths", paths);
				// Request code 0; onActivityResult reacts to any OK result whatever its code.
				startActivityForResult(intent, 0);
			}
		});
	}
	
	// 获取最新的照片作为文件夹的图片
	private long getFirstImage(String path) {
		// Rows are sorted by _ID descending, so the first row holds the highest id in the folder.
		// The loop reads only that row, and an empty folder returns 0.
		Cursor cimage = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID }, 
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "=?",	new String[] {path}, MediaStore.Images.Media._ID + " desc");
		long photoid = 0;
		while (cimage.moveToNext()) {
			photoid = cimage.getLong(0);
			break;
		}
		cimage.close();
		return photoid;
	}
}
