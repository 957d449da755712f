/*
 * Opens the picture-selection screen with its header and title. It then queries the external image
 * store once for the number of images in each folder and prints each folder id with its count to
 * standard output. The grouped result depends on the selection text shown below. Both columns are
 * looked up by name, and the cursor is closed after the loop.
 */
package com.calsalia.ecloud.im.activity;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

import com.calsalia.ecloud.BaseActivity;
import com.calsalia.ecloud.R;

/**
 * 图片选择
 */
public class PictureSelectActivity extends BaseActivity{
	public static final String TAG = "PictureSelectActivity";
	
	@Override
	protected String getTAG() {
		return TAG;
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picture_select);
		initView();
		
		
		String [] proj={MediaStore.Images.Media.BUCKET_ID,"count(" +MediaStore.MediaColumns.DISPLAY_NAME +") as imgcount"};
		// the selection closes the WHERE clause early to append a GROUP BY per folder
		Cursor cursor=getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,proj, "1=1 )  group by ( "+MediaStore.Images.Media.BUCKET_ID,null,"");
		int columnFolderId = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
		// "imgcount" is the alias given to the count column in proj.
		int columnCount = cursor.getColumnIndex("imgcount");
		while (cursor.moveToNext()) {
			System.out.println(cursor.getString(columnFolderId)+":"+cursor.getInt(columnCount));
		}
		cursor.close();
		
	}
	
	private void initView(){
		initHeader();
		setTopTitle(R.string.picture_select_label);
		hiddenFunctionButton();
	}
}
