/*
 * Browses external storage one directory at a time, starting at its root, and returns a single
 * picked file to the caller. refreshFileList lists the directory in path and refills the shared
 * list of name/path/type maps that the adapter shows, folders first and files after. Navigation
 * sets path and posts DIR_BACK or DIR_NEXT to UIHandler, which updates the path label, reloads and
 * notifies the adapter. The label's text is what the back button and back key read to go up, and
 * at the root they close the screen. Picking a file finishes with a "paths" list holding one
 * "path&&name" entry.
 */
package com.calsalia.ecloud.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calsalia.ecloud.BaseActivity;
import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.im.activity.adapter.FileSelectAllAdapter;
import com.calsalia.ecloud.utils.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FileSelectAllActivity extends BaseActivity
implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Shared with the adapter and mutated in place, so notifyDataSetChanged is enough to show a
	 * new directory.
	 */
	ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String,Object>>();
	/**
	 * Starting directory, and the point at which going back closes the screen instead of moving
	 * up.
	 */
	public static final String sRoot= Environment.getExternalStorageDirectory().getAbsolutePath(); // root path of the external storage
	private Button btnBack;
	private TextView tvTitle;
	private ImageView backimage;
	private TextView nameTV,btnTV;
	private ListView lv;
	private String path;
	private FileSelectAllAdapter adapter;
	private static final int DIR_BACK=1,DIR_NEXT=2;
	/**
	 * Created with the activity on the main thread, so its messages are handled there.
	 */
	private UIHandler mUIHandler=new UIHandler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_im_file_select_all);
		btnBack = (Button)findViewById(R.id.btn_back);
		backimage = (ImageView) findViewById(R.id.backimage);
		btnBack.setVisibility(View.GONE);
		backimage.setVisibility(View.VISIBLE);
		backimage.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.top_title_tv);
		tvTitle.setText(getResources().getString(R.string.select_title));
		nameTV=(TextView)findViewById(R.id.app_im_file_select_path);
		nameTV.setText(FileSelectAllActivity.sRoot);
		btnTV =(TextView) findViewById(R.id.app_im_file_select_path_bak);
		lv=(ListView)findViewById(R.id.app_im_file_select_list);
		initListViews();
	}

	@Override
	protected String getTAG() {
		return null;
	}
		
	private void initListViews() {
		path=FileSelectAllActivity.sRoot;
		btnTV.setVisibility(View.GONE);
		refreshFileList();
		// The first listing is loaded before the adapter is built, so the list is populated when
		// first shown.
		adapter=new FileSelectAllAdapter(this, list);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
	}

	private void refreshFileList() {
		File [] files = null;
		try{
			// A failed listing is logged and leaves files null, which shows a read-error toast and
			// keeps the previous entries.
			files = FileUtil.listSortedFiles(new File(path));//list files under the folder
		}
		catch(Exception e){
			Log.e(ECloudApp.LOG_TAG, e.getMessage(), e);
		}
		if (files==null) {
			toastToMessage(R.string.sd_card_read_err);
		} else {
			ArrayList<HashMap<String, Object>> lfolders = new ArrayList<HashMap<String,Object>>();
			ArrayList<HashMap<String, Object>> lfiles = new ArrayList<HashMap<String,Object>>();
			for (File f:files) {
				// Directories whose contents cannot be listed are left out, as are entries that
				// are neither directories nor files.
				if ((f.isDirectory()) && (f.listFiles() != null)) {
					HashMap<String, Object>map=new HashMap<String, Object>();
					map.put("name", f.getName());
					map.put("path", f.getPath());
					map.put("type", FileSelectAllAdapter.FILE_TYPE.DIR);
					lfolders.add(map);
					
				} else if(f.isFile()){
					HashMap<String, Object>map=new HashMap<String, Object>();
					map.put("name", f.getName());
					map.put("path", f.getPath());
					map.put("type", FileSelectAllAdapter.FILE_TYPE.FILE);
					lfiles.add(map);					
				}
			}
			// The list is replaced only after a successful listing, with folders ahead of files
			// and each group kept in listSortedFiles order.
			list.clear();
			list.addAll(lfolders);
			list.addAll(lfiles);
		}
	}

	private class UIHandler extends Handler{
		
		@Override
		public void handleMessage(Message msg) {
		    // Both messages do the same work; path has already been set by the sender.
		    switch(msg.what)
		    {
			   case DIR_BACK :{
			    	nameTV.setText(path);
				    refreshFileList();
				    adapter.notifyDataSetChanged();
			    	break;
			    }
			    case DIR_NEXT :{
			    	nameTV.setText(path);
					refreshFileList();
					adapter.notifyDataSetChanged();
			    	break;
			    }
		    }
		    super.handleMessage(msg);
		}
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.app_im_file_select_path_bak ||v.getId() == R.id.btn_back||v.getId() == R.id.backimage){
			// Compares the displayed path to the root ignoring case; otherwise moves to its
			// parent, e.g. a label ".../Download" sets path to the folder above it.
			if (!nameTV.getText().toString().equalsIgnoreCase(FileSelectAllActivity.sRoot)) {
				File f = new File(nameTV.getText().toString());
				path=f.getParentFile().getAbsolutePath();
				mUIHandler.sendEmptyMessage(DIR_BACK);
			} else {
				finish();
			}			
		}		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Other keys return false so they are not consumed here.
		if (keyCode==KeyEvent.KEYCODE_BACK){
			// back event from key, to check if the root folder of the file selection or not, if yes, exit the view, others, move to the upper level of folder
			   if (!nameTV.getText().toString().equalsIgnoreCase(FileSelectAllActivity.sRoot)) {
				File f = new File(nameTV.getText().toString());
				path=f.getParentFile().getAbsolutePath();
				mUIHandler.sendEmptyMessage(DIR_BACK);
			   } else {
				finish();
			   }
		   }
		   else {
			   return false;
		   }
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Guards against a click position beyond the current list.
		if (list!=null&&list.size()>position)
			if (list.get(position).get("type")==FileSelectAllAdapter.FILE_TYPE.DIR) {
				path=(String) list.get(position).get("path");
				mUIHandler.sendEmptyMessage(DIR_NEXT);
			} else if(list.get(position).get("type")==FileSelectAllAdapter.FILE_TYPE.FILE) {
				List<String> paths = new ArrayList<String>();
				// This local path shadows the field, so the current directory is left untouched.
				String path = (String) list.get(position).get("path");
				String fileName = (String) list.get(position).get("name");
				paths.add(path+"&&"+fileName);
				Intent intent = new Intent();
				intent.putStringArrayListExtra("paths", (ArrayList<String>) paths);
				setResult(RESULT_OK, intent);
				finish();
			}
	}
}
