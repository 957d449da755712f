/*
 * Lists the chat files the logged-in user has already downloaded, lets the user filter them by
 * name and tick them, and returns the ticked ones to the calling screen. onCreate wires the views,
 * draws an empty bottom bar, then starts GetFilesTask, which loads every chat file through ChatDAO
 * and copies the downloaded ones into files_search, the list the adapter shows. Selection is a
 * flag on each ChatFileModel, so it survives re-filtering, but setBottomBar and the send button
 * count only files currently in files_search. The result carries "paths" entries shaped
 * "path&&name", plus "path1" with file URLs in single mode. call() opens FileSelectAllActivity
 * instead, and onActivityResult relays its "paths" result unchanged.
 */
package com.calsalia.ecloud.im.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calsalia.ecloud.BaseActivity;
import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.communication.NetworkUtil;
import com.calsalia.ecloud.model.ChatFileModel;
import com.calsalia.ecloud.model.ChatModel;
import com.calsalia.ecloud.store.ChatDAO;
import com.calsalia.ecloud.utils.FileHelper;
import com.calsalia.ecloud.utils.ImageUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FileSelectActivity extends BaseActivity {
	public static final String TAG = "FileSelectionActivity";
	/**
	 * Request code for the storage browser opened by call(); onActivityResult matches replies
	 * against it.
	 */
	private final int UPLOAD_FILE=1;
	private ListView listFile;
	private Button btnSend;
	private TextView tvSize,tvTitle;
	private EditText editSearch;
	/**
	 * Full result of the DAO query, assigned on the background thread; it stays null until
	 * GetFilesTask's background step has run.
	 */
	private List<ChatFileModel> files;
	/**
	 * The shown subset; the adapter keeps this same list instance, so filtering clears and refills
	 * it in place instead of replacing it.
	 */
	private List<ChatFileModel> files_search;
	private	FileAdapter adapter;
	private ProgressBar progressBar;
	private ChatDAO chatDAO;
	private Button btnBack;
	private ImageView backimage;
	private int userId;
	private ECloudApp app;
	private boolean isSingle = false;
	/**
	 * Totals recomputed by setBottomBar; fileAmount also gates sending when the network is not
	 * mobile.
	 */
	private long size;
	private int fileAmount;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_file_selection);
		init();
		setListener();
		setBottomBar();
		new GetFilesTask().execute();
	}
	private void init(){	
		app = (ECloudApp) getApplicationContext();
		chatDAO = ChatDAO.getInstance();
		userId = app.getLoginInfo().getUserid();
		files_search = new ArrayList<ChatFileModel>();
		initHeader();
		btnBack = (Button)findViewById(R.id.btn_back);
		backimage = (ImageView) findViewById(R.id.backimage);
		btnBack.setVisibility(View.GONE);
		backimage.setVisibility(View.VISIBLE);
		setFunctionText(getResources().getString(R.string.select_title));
		btnSend = (Button) findViewById(R.id.btn_send);
		tvTitle = (TextView) findViewById(R.id.top_title_tv);
		tvSize = (TextView) findViewById(R.id.tv_size);
		editSearch = (EditText) findViewById(R.id.et_search);
		listFile = (ListView) findViewById(R.id.list_file);
		progressBar = (ProgressBar)findViewById(R.id.progressBar);
		tvTitle.setText(R.string.file_selection);
		// "single" extra switches the row click handler to allow at most one ticked file.
		isSingle = getIntent().getBooleanExtra("single", false);
	}
	private void setListener(){
		btnBack.setOnClickListener(clickListener);
		btnSend.setOnClickListener(clickListener);
		editSearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// filter the downloaded files by name, ignoring case
				String searTxt = s.toString().toLowerCase();
				// adapter is created only in onPostExecute, and files is null before then, so
				// typing before loading finishes does nothing.
				if (adapter == null) {
					return;
				}
				// Rebuilds from the full list on each keystroke; an empty query matches every name
				// because contains("") is true, e.g. "PDF" becomes "pdf" and matches "Report.pdf".
				files_search.clear();
				for ( int i = 0; i < files.size(); i++) {
					
					ChatFileModel contentModel = files.get(i);
					if(contentModel.getFileName().toLowerCase().contains(searTxt)){
						// Keeps the same downloaded-only rule as the initial load.
						if(contentModel.isDownload()){
							files_search.add(contentModel);
						}
					}
				}	
				adapter.notifyDataSetChanged();
				setBottomBar();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	
	protected void call() {
		Intent intent = new Intent(this, FileSelectAllActivity.class);
		startActivityForResult(intent, UPLOAD_FILE);
	}
	
	/**
	 * Sums only ticked entries of the visible list; for example, two ticked files of 1024 and 2048
	 * bytes give fileAmount 2, size 3072 and a button label ending in "(2)".
	 */
	private void setBottomBar(){
		size = 0l;
		fileAmount = 0;
		for(int i=0;i<files_search.size();i++){
			ChatFileModel content = files_search.get(i);
			if(content.isSelect()){
				size += content.getFileSize();
				fileAmount++;
			}
		}
		btnSend.setText(getResources().getString(R.string.chat_lable_send)+"("+fileAmount+")");
		tvSize.setText(getResources().getString(R.string.already_selected)+"：" + FileHelper.getFormatSize(size));
		// With nothing ticked the send button takes the gray style.
		if(fileAmount == 0){
			btnSend.setBackgroundResource(R.drawable.buttonselect);
			btnSend.setTextColor(getResources().getColor(R.color.gray_dark));
		}else{
			btnSend.setBackgroundResource(R.drawable.button_select);
			btnSend.setTextColor(getResources().getColor(R.color.white));
		}
	} 
	/**
	 * Runs the DAO query off the main thread, then fills files_search and attaches the adapter on
	 * the main thread in onPostExecute.
	 */
	private class GetFilesTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			 files = chatDAO.loadChatFile(userId);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progressBar.setVisibility(View.GONE);
			 for(ChatFileModel file : files){
				 if(file.isDownload()){
					 files_search.add(file);
				 }
			 }
			 adapter = new FileAdapter(FileSelectActivity.this, files_search);
			 listFile.setAdapter(adapter);
		}
		
	}
	

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that no child view consumes reach the activity; a press there dismisses the
		// keyboard.
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			hideSoftInput();
		}
		return super.onTouchEvent(event);
	}
	private void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Nothing may hold focus, and hiding the keyboard needs a window token, so both are
		// checked first.
		if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null)
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
	}
	 @SuppressLint("ShowToast")
	private class FileAdapter extends BaseAdapter{

		private Context context;
		/**
		 * Refers to files_search, not the activity's full list, which this field shadows inside
		 * the adapter.
		 */
		private List<ChatFileModel> files;
		private SimpleDateFormat format = new SimpleDateFormat("MM/dd  HH:mm");
		public FileAdapter(Context context, List<ChatFileModel> files) {
			this.context = context;
			this.files = files;
		}

		@Override
		public int getCount() {
			return files.size();
		}

		@Override
		public Object getItem(int position) {
			return files.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a new row is inflated and its views cached in a ViewHolder tag
			// only when convertView is null.
			if(convertView == null){
				convertView = LayoutInflater.from(context).inflate(R.layout.im_chat_file, null, true);
				holder = new ViewHolder();
				holder.img_type = (ImageView) convertView.findViewById(R.id.img_type);
				holder.img_action = (ImageView) convertView.findViewById(R.id.img_action);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_size = (TextView) convertView.findViewById(R.id.tv_size);
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				holder.tv_from = (TextView) convertView.findViewById(R.id.tv_from);
				holder.cb_file = (CheckBox) convertView.findViewById(R.id.cb_file);	
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			ChatFileModel contentModel = files.get(position);		
			String filename = contentModel.getFileName();
			holder.img_type.setBackgroundResource(ImageUtil.getFileIcon(filename,app));
			if(contentModel.isDownload()){
				holder.img_action.setBackgroundResource(R.drawable.file_selection_open);
			}else{
				holder.img_action.setBackgroundResource(R.drawable.file_selection_download);
			}
			holder.tv_name.setText(filename);
			holder.tv_size.setText("文件大小"+"    "+FileHelper.getFormatSize(contentModel.getFileSize()));
			// getSenderTime is treated as seconds and scaled to the milliseconds Date expects.
			holder.tv_time.setText(format.format(new Date(1000l * contentModel.getSenderTime())));
			holder.cb_file.setChecked(contentModel.isSelect());
			// The box is display-only; the row click handler below owns toggling and keeps the box
			// in step with the model flag.
			holder.cb_file.setClickable(false);
			// Looks up the chat each time a row is bound; chattype 1 gets the group prefix, any
			// other type the plain one.
			ChatModel chatModel = chatDAO.getChatModel(contentModel.getChatid(),userId);
			if(chatModel.getChattype() == 1){
				holder.tv_from.setText("来自群组："+chatModel.getSubject());
			}else{
				holder.tv_from.setText("来自："+chatModel.getSubject());
			}
			
			convertView.setOnClickListener(new Button.OnClickListener() {
				
				@Override
				public void onClick(View v) {
	 				hideSoftInput();
					CheckBox checkBox = (CheckBox) v.findViewById(R.id.cb_file);
					boolean isSelect = checkBox.isChecked();
					// Counts ticked files in the visible list before deciding whether a new tick
					// is allowed.
					int count = 0;
					for(ChatFileModel model : files){
						if(model.isSelect()){
							count++;
						}
					}
					// in single mode only one file may be selected at a time
					if(count >= 1&&isSingle){
						// In single mode, tapping the already ticked row clears it; tapping any
						// other row leaves it unticked and shows a toast.
						checkBox.setChecked(false);
						if(files.get(position).isSelect()){
							files.get(position).setSelect(false);
						}else{
							Toast.makeText(context, "每次只能选取一个附件！", Toast.LENGTH_SHORT).show();
						}
						
					}else{
						// Outside the single-mode limit the tap simply flips both the box and the
						// model flag.
						checkBox.setChecked(!isSelect);
						files.get(position).setSelect(isSelect ? false : true);
					}
					setBottomBar();//对底部的内容进行一些设置
				}
			});
			holder.img_type.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					hideSoftInput();
				}
			});
			return convertView;
		}
		
		
		private class ViewHolder{
			ImageView img_type;
			ImageView img_action;
			TextView tv_name;
			TextView tv_size;
			TextView tv_time;
			TextView tv_from;
			CheckBox  cb_file;
		}
		
	}
	
	@Override
	protected String getTAG() {
		return TAG;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK replies are handled; if the browser is cancelled this screen stays open.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case UPLOAD_FILE:
					// Without data the screen finishes without setting a result.
					if (data != null) {
						List<String> paths = data.getStringArrayListExtra("paths");
						Intent intent = new Intent();
						if(paths!=null){
							intent.putStringArrayListExtra("paths", (ArrayList<String>) paths);
						}
						setResult(RESULT_OK, intent);
					}
					finish();
					break;
				default:
					break;
			}
		}
	}
	/**
	 * Shared by the back and send buttons, which setListener registers.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (v.getId() == R.id.btn_back||v.getId() == R.id.backimage) {
				finish();
			} else if (v.getId() == R.id.btn_send) {
				// On a mobile connection the user must confirm before the selection is returned.
				if(NetworkUtil.isNetworkAvailable().equals("mobile")) {
					
					AlertDialog.Builder builder = new AlertDialog.Builder(FileSelectActivity.this);
					
					builder.setMessage(getResources().getString(R.string.network_type_hint_upload));
					builder.setTitle(getResources().getString(R.string.hint));
					builder.setPositiveButton(getResources().getString(R.string.ok),new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Builds one "path&&name" entry and one URL per ticked visible file, in
						// list order.
						List<String> paths = new ArrayList<String>();
						List<String> fileUpload = new ArrayList<String>();
						for (int i = 0; i < files_search.size(); i++) {
							ChatFileModel content = files_search.get(i);
							if (content.isSelect()) {
			
								paths.add(content.getFilePath()+"&&"+content.getFileName());
								
								fileUpload.add(content.getFileUrl());
							}
						}
			
						Intent intent = new Intent();
						// The URL list is added only in single mode; "paths" is always added.
						if(isSingle){
							intent.putStringArrayListExtra("path1", (ArrayList<String>)fileUpload);
						}
						intent.putStringArrayListExtra("paths", (ArrayList<String>) paths);
				
						setResult(RESULT_OK, intent);
						finish();
			
					}});
					// Cancel just closes the dialog and leaves the selection as it is.
					builder.setNegativeButton(ECloudApp.i().getResources().getString(R.string.cancel), null);
					builder.show();
			
				}else {
			
					// On other networks the result is returned only when at least one file is
					// ticked.
					if(fileAmount > 0){
						// 点击确认
						List<String> paths = new ArrayList<String>();
						List<String> fileUpload = new ArrayList<String>();
						for (int i = 0; i < files_search.size(); i++) {
							ChatFileModel content = files_search.get(i);
							if (content.isSelect()) {
								paths.add(content.getFilePath()+"&&"+content.getFileName());
								
								fileUpload.add(content.getFileUrl());
							}
						}
			
						Intent intent = new Intent();
						if(isSingle){
							intent.putStringArrayListExtra("path1", (ArrayList<String>)fileUpload);
						}
						intent.putStringArrayListExtra("paths", (ArrayList<String>) paths);
				
						setResult(RESULT_OK, intent);
						finish();
					}
				}
			}
		}
	};
}
