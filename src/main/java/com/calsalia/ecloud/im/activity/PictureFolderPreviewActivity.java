/*
 * Shows the images in one media-store folder as a grid so the user can tick up to five of them,
 * then returns the ticked file paths to the caller. The caller passes the folder name in "folder"
 * and earlier picks as a JSON array string in "paths". initView marks the images that match those
 * picks. The adapter reports each tick through selectedPicture, which keeps selectMap and the
 * button label "(n/5)" in step. The confirm button sends selectMap's keys back with RESULT_OK, as
 * a JSON array string in "paths".
 */
package com.calsalia.ecloud.im.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.calsalia.ecloud.BaseActivity;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.im.activity.adapter.PictureFloderPreviewAdapter;
import com.calsalia.ecloud.model.PictureFolderItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 图片预览 
 */
public class PictureFolderPreviewActivity extends BaseActivity implements PictureFloderPreviewAdapter.PictureCallback{
	public static final String TAG = "PictureFolderPreviewActivity";
	
	private String folder;
	private GridView gvPreview;
	private Button backButton;
	private Button cancelButton;
	private TextView tvTitle;
	private ArrayList<PictureFolderItem> pictrueList;
	private PictureFloderPreviewAdapter adapter;
	private String selectPaths;
	/**
	 * Keys are the chosen file paths and only the key set is used, so a duplicate path counts
	 * once; its size is the number shown on the button and capped at five.
	 */
	private Map<String, Boolean> selectMap = new HashMap<String,Boolean>();
	
	@Override
	protected String getTAG() {
		return TAG;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pictrue_folder_preview);
		initView();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		adapter.onDestroy();
	}
	
	
	private void initView(){
		backButton = (Button)findViewById(R.id.btn_back);
		backButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvTitle = (TextView)findViewById(R.id.top_title_tv);
		cancelButton = (Button)findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With nothing ticked the activity closes without calling setResult, so the caller
				// receives RESULT_CANCELED.
				if(selectMap.size()>0){
					JSONArray paths = new JSONArray();
					for(Map.Entry<String, Boolean> entry:selectMap.entrySet()){
						paths.put(entry.getKey());
					}
					Intent intent= new Intent();
					intent.putExtra("paths", paths.toString());
					setResult(RESULT_OK,intent);
					finish();
				}else{
					finish();
				}
			}
		});
		
		Intent intent = getIntent();
		folder = intent.getStringExtra("folder");
		tvTitle.setText(folder);
		selectPaths = intent.getStringExtra("paths");
		// A JSONException is only logged, which leaves tempMap empty so no image starts ticked.
		Map<String,Boolean> tempMap = new HashMap<String, Boolean>();
		try { 
			JSONArray selectJsonArray = new JSONArray(selectPaths);
			for(int i=0; i<selectJsonArray.length(); i++){
				tempMap.put(selectJsonArray.getString(i), true);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		pictrueList = new ArrayList<PictureFolderItem>();
		// Selects images whose bucket display name equals the folder, newest _ID first; column 0
		// is the id and column 1 is the file path.
		Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID,MediaStore.Images.Media.DATA}, 
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME+"=?", new String[]{folder}, MediaStore.Images.Media._ID +" desc");
		while(c.moveToNext()){
			PictureFolderItem pictrue = new PictureFolderItem();
			pictrue.setImageid(c.getLong(0));
			pictrue.setFilePath(c.getString(1));
			// Only paths found in this folder enter selectMap, so an earlier pick that is not in
			// this folder is left out of the returned list.
			if(tempMap.containsKey(pictrue.getFilePath())){
				pictrue.setSelected(true);
				selectMap.put(pictrue.getFilePath(), true);
			}
			pictrueList.add(pictrue);
		}
		c.close();
		
		cancelButton.setText(getResources().getString(R.string.ok)+"("+selectMap.size()+"/5)");
		
		gvPreview = (GridView)findViewById(R.id.picture_in_folder_gv);
		adapter = new PictureFloderPreviewAdapter(this, pictrueList, gvPreview);
		adapter.setCallback(this);
		gvPreview.setAdapter(adapter);
	}

	@Override
	public void selectedPicture(boolean selected,String path, CheckBox checkBox) {
		if(selected){
			selectMap.put(path, selected);
		}else{
			selectMap.remove(path);
		}
		// Caps the count at five. With five ticked, a sixth tick raises the size to 6, so that
		// path is removed again and its box unchecked, and the label stays "(5/5)". Unticking only
		// shrinks the map, so it never reaches this branch.
		if(selectMap.size()>5){
			selectMap.remove(path);
			checkBox.setChecked(false);
		}
		cancelButton.setText(getResources().getString(R.string.ok)+"("+selectMap.size()+"/5)");
	}

	@Override
	public int getSelectCount() {
		return selectMap.size();
	}
}
