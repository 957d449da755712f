/*
 * Shows the chat files stored for the logged-in user in a searchable list, and lets them be
 * opened, downloaded, forwarded or deleted. A background task loads rows from ChatDAO into files
 * and copies them into files_search. files_search is the list the adapter shows and every action
 * reads, and typing in the search box rebuilds it from files. The function button toggles batch
 * mode by swapping in a new adapter with checkboxes and showing the action bar. Downloads report
 * through DownloadListener to DownloaderHandler, which updates the row's progress bar on the main
 * thread. FileValidThread marks a selected file expired when the server check fails, which changes
 * how forwarding describes it.
 */
package com.calsalia.ecloud.im.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calsalia.ecloud.BaseActivity;
import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.ImageViewActivity;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.model.ChatContentModel;
import com.calsalia.ecloud.model.ChatFileModel;
import com.calsalia.ecloud.model.ChatModel;
import com.calsalia.ecloud.store.ChatDAO;
import com.calsalia.ecloud.utils.ChatContentDownLoad;
import com.calsalia.ecloud.utils.FileHelper;
import com.calsalia.ecloud.utils.ImageUtil;
import com.calsalia.ecloud.utils.OpenFiles;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileHelperDetailActivity extends BaseActivity{
	public static final String TAG ="FileHelperActivity";
	
	private TextView tvTitle,tv_download,tv_forwarding,tv_delete;
	
	private EditText editSearch;
	
	private ListView listFile;
	
	private ProgressBar progressBar;
	
	private FileAdapter adapter;
	
	private ECloudApp app;
	
	private ChatDAO chatDAO;
	
	private int userId;
	
	/**
	 * files holds the full result of the last load and is what the search filter reads from;
	 * files_search is the visible subset, shared by reference with every FileAdapter, so adding to
	 * or clearing it changes what the list shows after notifyDataSetChanged.
	 */
	private List<ChatFileModel> files,files_search;
	
	

	private LinearLayout layoutButton;
	
	private Button btnBack;
	private int num = 0;  //从第几条开始查询
	/**
	 * With the offset at 0 and this size, one query asks for every row, so the whole list is
	 * loaded as a single page.
	 */
	private int pageSize = Integer.MAX_VALUE;  //一次查询多少条
	
	/**
	 * Maps a message id to the row view last bound for it; getView fills it and the download
	 * button reads it to find the progress bar of each selected file.
	 */
	private Map<Long,View> views;
	/**
	 * Created in init on the thread running onCreate, so messages sent from download callbacks are
	 * handled on that thread.
	 */
	private DownloaderHandler downloaderHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_helper);
		
		// init finds the views and creates the shared collections before setListener attaches to
		// them; loadData starts the async load last, and the list has no adapter until that load
		// finishes.
		init();
		setListener();
		loadData();
	}
	
	
	private void init(){
		app = (ECloudApp)getApplicationContext();
		chatDAO = ChatDAO.getInstance();
		// Read once here and passed to every load of the user's chat files.
		userId = app.getLoginInfo().getUserid();
		// Created empty here so the background load can append to it.
		files_search = new ArrayList<ChatFileModel>();
		views = new HashMap<Long, View>();
		downloaderHandler = new DownloaderHandler();

		initHeader();
		this.setTopTitle(R.string.file_selection);
		this.setFunctionText(getString(R.string.batch));
		tv_download = (TextView) findViewById(R.id.tv_download);
		tv_forwarding = (TextView) findViewById(R.id.tv_forwarding);
		tv_delete = (TextView) findViewById(R.id.tv_delete);
		layoutButton = (LinearLayout) findViewById(R.id.layout_button);
		editSearch = (EditText) findViewById(R.id.et_search);
		listFile = (ListView) findViewById(R.id.list_file);
		
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
	}
	
	private void setListener(){
		tv_download.setOnClickListener(clickListener);
		tv_forwarding.setOnClickListener(clickListener);
		tv_delete.setOnClickListener(clickListener);
		
		editSearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Matching is a case-insensitive substring test on the file name; an empty key
				// matches every file, so clearing the box restores the full list.
				String key = s.toString().toLowerCase();
				
				// Until the background load finishes, files and adapter are still null, so typing
				// then changes nothing.
				if(files==null||adapter==null){
					return;
				}
				files_search.clear();
				for(int i=0;i<files.size();i++){
					ChatFileModel m = files.get(i);
					
					if(m.getFileName().toLowerCase().contains(key)){
						files_search.add(m);
					}
					
				}
				
				adapter.notifyDataSetChanged();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}
	
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v.getId()==R.id.btn_back){
				finish();
				
			}else if(v.getId()==R.id.tv_download){
				// Each batch action first checks that at least one shown file is selected; with an
				// empty list this check is skipped and the action runs over nothing.
				if(files_search!=null&&files_search.size()>0){
					boolean flag = false;
					for(int i=0;i<files_search.size();i++){
						ChatFileModel m = files_search.get(i);
						if(m.isSelect()){
							flag = true;
							break;
						}
					}
					if(!flag){
						Toast.makeText(FileHelperDetailActivity.this, "请先选中要下载的文件!", Toast.LENGTH_SHORT).show();
						return;
					}
				}

				int sum = 0;
				for(ChatFileModel m : files_search){
					if(m.isSelect()&&!m.isDownload()){
						sum++;
						// Every selected file that is not yet downloaded counts toward sum. One
						// whose row is not shown now downloads without a progress bar.
						download(views.get(m.getMessageid()),m);
					}
				}
				
				// Reached only after the selection check passed, so for a non-empty list a zero
				// count means every selected file was already downloaded.
				if(sum==0&&files_search.size()>0){
					Toast.makeText(FileHelperDetailActivity.this, ECloudApp.i().getResources().getString(R.string.select_already_download), Toast.LENGTH_SHORT).show();
				}
				
			}else if(v.getId()==R.id.tv_forwarding){
				if(files_search!=null&&files_search.size()>0){
					boolean flag = false;
					for(int i=0;i<files_search.size();i++){
						ChatFileModel m = files_search.get(i);
						if(m.isSelect()){
							flag = true;
							break;
						}
					}
					if(!flag){
						Toast.makeText(FileHelperDetailActivity.this, "请先选中要转发的文件!", Toast.LENGTH_SHORT).show();
						return;
					}
				}
                
				// Each selected file becomes a map with its local path, size and name. A file
				// whose expire flag is still 0 also carries its server url, while one flagged by
				// FileValidThread carries its local file path instead of the url. That flag is set
				// asynchronously, so it is only present if the check finished before this tap.
				if(files_search.size() >= 1){
					ArrayList<HashMap<String, Object>> batch_files = new ArrayList<HashMap<String, Object>>();
					for(ChatFileModel m : files_search){
						
						if(m.isSelect()){
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("value", m.getFilePath());
							map.put("filesize", m.getFileSize());
							map.put("name", m.getFileName());
							if(m.getExpireFlag() == 0){
								map.put("url", m.getFileUrl());
							}else{
								map.put("filepath", m.getFilePath());
							}
							batch_files.add(map);
						}
						
					}
					if(batch_files.size() >=1){
						Intent intent = new Intent(FileHelperDetailActivity.this, ForwardActivity.class);
						intent.putExtra("contentType", 4);
						intent.putExtra("batch_forward", batch_files);
						startActivity(intent);
					}
				}
				
			}else if(v.getId()==R.id.tv_delete){
				if(files_search!=null&&files_search.size()>0){
					boolean flag = false;
					for(int i=0;i<files_search.size();i++){
						ChatFileModel m = files_search.get(i);
						if(m.isSelect()){
							flag = true;
							break;
						}
					}
					if(!flag){
						Toast.makeText(FileHelperDetailActivity.this, "请先选中要删除的文件!", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				
				// Nothing is deleted unless the positive button of this dialog is pressed.
				AlertDialog.Builder builder = new AlertDialog.Builder(FileHelperDetailActivity.this);
				
				builder.setTitle(ECloudApp.i().getResources().getString(R.string.hint));
				
				builder.setMessage(ECloudApp.i().getResources().getString(R.string.confirm_file_delete));
				
				builder.setPositiveButton(ECloudApp.i().getResources().getString(R.string.delete_lable), new android.content.DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Removing at i and then decrementing i keeps the loop on the element that
						// shifted into that slot; with files at 1 and 2 selected in a list of 4,
						// removing index 1 moves the old index 2 down to 1, which the next pass
						// checks.
						for(int i=0;i<files_search.size();i++){
							ChatFileModel m = files_search.get(i);
							if(m.isSelect()){
								
								// For each selected file, the local copy, its entry in
								// files_search and its database row are all removed.
								File file = new File(m.getFilePath());
								if(file!=null){
									file.delete();
								}
								files_search.remove(i);
								i--;
								chatDAO.deleteChatFile(m.getId());
								
							}
						}
						adapter.notifyDataSetChanged();
						// files is reloaded from the database so later searches no longer find the
						// deleted files; this call passes only the user id, without the offset and
						// size used by the first load.
						files.clear();
						files = chatDAO.loadChatFile(userId);
					}
				});
				
				builder.setNegativeButton(ECloudApp.i().getResources().getString(R.string.cancel), null);
				
				builder.show();
				
			}
		}
	};
	
	@Override
	protected String getTAG() {
		return TAG;
	}

	@Override
	protected void call() {
		super.call();
		if(files!=null&&files.size()>0){
			
			if(getString(R.string.batch).equals(funTextButton.getText())){
				layoutButton.setVisibility(View.VISIBLE);
				this.setFunctionText(getString(R.string.cancel));
				adapter = new FileAdapter(this,files_search,true);
				listFile.setAdapter(adapter);
			}else{
				layoutButton.setVisibility(View.GONE);
				this.setFunctionText(getString(R.string.batch));
				adapter = new FileAdapter(this,files_search,false);
				listFile.setAdapter(adapter);
			}
		}
		
	}

	private void hideSoftInput(){
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		View focus = getCurrentFocus();
		// Without a focused view there is no window token to pass, so the keyboard is left as is.
		if(focus==null){
			return;
		}
		imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that no view consumes reach the activity, so a press on empty space dismisses
		// the keyboard.
		if(event.getAction()==MotionEvent.ACTION_DOWN){
			hideSoftInput();
		}
		return super.onTouchEvent(event);
	}


	/**
	 * Each call builds its own downloader with the login info, starts it, attaches a listener
	 * bound to the given row view, then queues the file converted to a ChatContentModel. A null
	 * view gives a listener with no progress bar.
	 */
	private void download(View view,ChatFileModel contentModel){		
		
		ChatContentDownLoad contentDownLoad = new ChatContentDownLoad(this, ECloudApp.i().getLoginInfo());
		contentDownLoad.startDownload();
		
		DownloadListener downloadListener = new DownloadListener(view);
		
		contentDownLoad.setDownloadListener(downloadListener);
		
		contentDownLoad.addDownload(contentModel.toChatContentModel());
	}
	
	
	/**
	 * 加载数据
	 */
	private void loadData(){
		new GetFilesTask().execute();
	}
	
	
	private void loadMoreData(){
		
	}
	
	
	/**
	 * Binds a list of models held by reference; batch is fixed at construction, so switching mode
	 * needs a new adapter, as call does.
	 */
	private class FileAdapter extends BaseAdapter{
		private Context context;
		private List<ChatFileModel> files;
		private boolean batch;
		
		/**
		 * Shows month, day, hour and minute with no year, in the device's default time zone.
		 */
		private SimpleDateFormat format = new SimpleDateFormat("MM/dd  HH:mm");
		
		public FileAdapter(Context context,List<ChatFileModel> files,boolean batch){
			this.context = context;
			this.files = files;
			this.batch = batch;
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
			// The id is the position, not the message id.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if(convertView==null){
				convertView = LayoutInflater.from(context).inflate(R.layout.list_item_file_helper, null, true);
				
				holder = new ViewHolder();
				holder.img_type = (ImageView) convertView.findViewById(R.id.img_type);
				holder.img_action = (ImageView) convertView.findViewById(R.id.img_action);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_size = (TextView) convertView.findViewById(R.id.tv_size);
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				holder.tv_from = (TextView) convertView.findViewById(R.id.tv_from);
				holder.cb_file = (CheckBox) convertView.findViewById(R.id.cb_file);
				holder.btnOpen=(Button) convertView.findViewById(R.id.btn_open);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			ChatFileModel file = files.get(position);
			long msgId = file.getMessageid();
			// The latest view bound for a message id is kept, and a recycled view is dropped from
			// the id it showed before. The download button uses this map to find the row whose
			// progress bar it drives.
			views.values().remove(convertView);
			views.put(msgId, convertView);
			
			String filename = file.getFileName();
			holder.img_type.setBackgroundResource(ImageUtil.getFileIcon(filename,app));
			holder.tv_name.setText(filename);
			holder.tv_size.setText(ECloudApp.i().getResources().getString(R.string.file_size)+"    " + FileHelper.getFormatSize(file.getFileSize()));
			//把senderTime转换毫秒
			long time = file.getSenderTime() * 1000L;
			
			String dateTime = format.format(new Date(time));
			holder.tv_time.setText(dateTime);
			
			holder.cb_file.setChecked(file.isSelect());
			// The checkbox does not take the click itself, so taps reach the row listener, which
			// toggles both the box and the model.
			holder.cb_file.setClickable(false);
			
			if(this.batch){
				holder.cb_file.setVisibility(View.VISIBLE);
				holder.btnOpen.setVisibility(View.GONE);
			}else{
				holder.cb_file.setVisibility(View.GONE);
				holder.btnOpen.setVisibility(View.VISIBLE);
			}
			
			// The sender line is looked up from the file's chat on every bind; a chat type of 1
			// gets the group label, and any other type gets the plain from label.
			ChatModel chatModel = chatDAO.getChatModel(file.getChatid(),userid);
			if(chatModel.getChattype()== 1){  //群聊
				holder.tv_from.setText(ECloudApp.i().getResources().getString(R.string.file_from_group) + "："+chatModel.getSubject());
			}else{
				holder.tv_from.setText(ECloudApp.i().getResources().getString(R.string.file_from) + "："+chatModel.getSubject());
			}
			
			
			// The button label also serves as state: the click handler compares it with the open
			// text to choose between opening and downloading.
			if(file.isDownload()){
				holder.btnOpen.setText(ECloudApp.i().getResources().getString(R.string.open));
			}else{
				holder.btnOpen.setText(ECloudApp.i().getResources().getString(R.string.down));
			}
			holder.btnOpen.setOnClickListener( new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The button's parent is taken to be the row root, whose tag is the
					// ViewHolder. The handler reads files_search at the captured position, while
					// the row listener reads the adapter's own list; in this activity both are the
					// same list object.
					View view=(View)v.getParent();
					ViewHolder holder = (ViewHolder) view.getTag();
					
					if(ECloudApp.i().getResources().getString(R.string.open).equals(holder.btnOpen.getText())){
						open(files_search.get(position));
					}else{
						// The row view is passed so that this row's progress bar shows the
						// download.
						download(view,files_search.get(position));
					}
				}
			});
			

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Outside batch mode a tap only hides the keyboard.
					if(batch){
						CheckBox cb_file = (CheckBox) v.findViewById(R.id.cb_file);
						boolean select = cb_file.isChecked();
						cb_file.setChecked(!select);
						
						files.get(position).setSelect(!select);
						
						//如果选中，获取服务器端该文件是否过期
						if(!select){
							FileValidThread fileValidThread = new FileValidThread(files.get(position));
							fileValidThread.start();
						}
						
					}
					
				    hideSoftInput();
				}
			});
			
			return convertView;
		}

		private class ViewHolder{
			ImageView img_type,img_action;
			TextView tv_name,tv_size,tv_time,tv_from;
			CheckBox cb_file;
			Button btnOpen;
		}
		
		
		/**
		 * 打开文件
		 */
		private void open(ChatFileModel m){
			File currentPath = new File(m.getFilePath());
			if(!currentPath.exists()){
				Toast.makeText(context, ECloudApp.i().getResources().getString(R.string.file_not_exist), Toast.LENGTH_SHORT).show();
				return;
			}
			
			Intent intent=null;
			String fileName = currentPath.toString();
			try {
				if (checkEndsWithInStringArray(fileName,context.getResources().getStringArray(R.array.fileEndingImage))) {

					Intent intentImage = new Intent(context,
							ImageViewActivity.class);
					intentImage
							.putExtra(
									ImageViewActivity.IMAGE_SOURCE_TYPE,
									ImageViewActivity.IMAGE_SOURCE_FILE);
					intentImage.putExtra(ImageViewActivity.IMAGE_SOURCE_SOURCE,
							m.getFilePath());
					intentImage.putExtra(ImageViewActivity.IMAGE_SOURCE_ID,
							m.getId());
					context.startActivity(intentImage);

				}else if (checkEndsWithInStringArray(fileName, context
						.getResources().getStringArray(R.array.fileEndingWebText))) {

					intent = OpenFiles.getHtmlFileIntent(currentPath);
					context.startActivity(intent);

				} else if (checkEndsWithInStringArray(fileName, context
						.getResources().getStringArray(R.array.fileEndingPackage))) {

					intent = OpenFiles.getApkFileIntent(currentPath);
					context.startActivity(intent);

				} else if (checkEndsWithInStringArray(fileName,
						context.getResources().getStringArray(R.array.fileEndingAudio))) {

					intent = OpenFiles.getAudioFileIntent(currentPath);
					context.startActivity(intent);

				} else if (checkEndsWithInStringArray(fileName,
						context.getResources().getStringArray(R.array.fileEndingVideo))) {

					intent = OpenFiles.getVideoFileIntent(currentPath);
					context.startActivity(intent);

				} else if (checkEndsWithInStringArray(fileName,
						context.getResources().getStringArray(R.array.fileEndingText))) {

					intent = OpenFiles.getTextFileIntent(currentPath);
					context.startActivity(intent);

				} else if (checkEndsWithInStringArray(fileName,
						context.getResources().getStringArray(R.array.fileEndingPdf))) {

					intent = OpenFiles.getPdfFileIntent(currentPath);
					context.startActivity(intent);

				} else if (checkEndsWithInStringArray(fileName,
						context.getResources().getStringArray(R.array.fileEndingWord))) {

					intent = OpenFiles.getWordFileIntent(currentPath);
					context.startActivity(intent);

				} else if (checkEndsWithInStringArray(fileName,
						context.getResources().getStringArray(R.array.fileEndingExcel))) {

					intent = OpenFiles.getExcelFileIntent(currentPath);
					context.startActivity(intent);

				} else if (checkEndsWithInStringArray(fileName,
						context.getResources().getStringArray(R.array.fileEndingPPT))) {

					intent = OpenFiles.getPPTFileIntent(currentPath);
					context.startActivity(intent);

				} else {

					Toast.makeText(context, ECloudApp.i().getResources().getString(R.string.file_cannot_open), Toast.LENGTH_SHORT).show();

				}
			} catch (Exception e) {

				Toast.makeText(context, ECloudApp.i().getResources().getString(R.string.file_cannot_open), Toast.LENGTH_SHORT).show();

			}

		}
		
		/**
		 * Returns true at the first ending the name ends with, and false for an empty array. The
		 * test is case-sensitive, so "A.JPG" does not match ".jpg".
		 */
		private boolean checkEndsWithInStringArray(String checkItsEnd,
				String[] fileEndings) {
			boolean result = false;
			for (String aEnd : fileEndings) {
				if (checkItsEnd.endsWith(aEnd)) {
					result = true;
					break;
				}
			}
			return result;
		}
		
	}
	
	
	/**
	 * 加载聊天中的文件集合
	 *
	 */
	private class GetFilesTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			files = chatDAO.loadChatFile(userId,num,pageSize);
			files_search.addAll(files);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progressBar.setVisibility(View.GONE);
			
			adapter = new FileAdapter(FileHelperDetailActivity.this,files_search,false);
			listFile.setAdapter(adapter);
			
		}
		
	}
	
	
	/**
	 * 下载监听
	 *
	 */
	private class DownloadListener implements ChatContentDownLoad.ContentDownloadListener{
		View view;
		ProgressBar progressBar;
		
		DownloadListener(View view){
			this.view = view;
			// A null view leaves progressBar null; messages then carry null, and the handler skips
			// bar updates but still refreshes the list on completion.
			if(view!=null){
				progressBar = (ProgressBar) view.findViewById(R.id.progressbar_chat_item_file);
				progressBar.setVisibility(View.VISIBLE);
			}
		}
		
		@Override
		public void onComplete(ChatContentModel chatContent) {
			Message message = downloaderHandler.obtainMessage();
			message.what = 0;
			message.obj = progressBar;
			downloaderHandler.sendMessage(message);
			
			/**
			 * 更新本地消息数据库
			 */
			chatDAO.updateAttachmentByUrl(chatContent.getAttachmentUrl(), chatContent.getAttachment(), 2);
			
			ChatFileModel cfm = chatContent.getFileModel();
			cfm.setDownload(true);
			cfm.setFilePath(chatContent.getAttachment());
			chatDAO.updateChateFile(cfm);
			
		}
		
		@Override
		public void onTransferred(int num, ChatContentModel chatContent) {
			Message message = downloaderHandler.obtainMessage();
			message.what = 1;
			message.arg1 = num;
			message.obj = progressBar;
			downloaderHandler.sendMessage(message);
		}
		
		@Override
		public void onError(ChatContentModel chatContent) {
			Message message = downloaderHandler.obtainMessage();
			message.what = 2;
			message.obj = progressBar;
			downloaderHandler.sendMessage(message);
		}
		
	}
	
	
	private class DownloaderHandler extends Handler{
		
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ProgressBar pb = (ProgressBar) msg.obj;
			
			if(msg.what==0){
				if(pb!=null){
					pb.setVisibility(View.GONE);
				}
				adapter.notifyDataSetChanged();
			}else if(msg.what==1&&pb!=null){
				pb.setProgress(msg.arg1);
			}else if(msg.what==2&&pb!=null){
				pb.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * Static, so it holds no reference to the activity. It runs the server check on its own thread
	 * and only ever sets the expire flag to 1; a valid result leaves the flag as it was.
	 */
	public static class FileValidThread extends Thread{
		private  ChatFileModel model;
		public FileValidThread(ChatFileModel model){
			this.model = model;
			
		}
		@Override
		public void run() {
			super.run();
			boolean isValid = ChatContentDownLoad.isFileValidInServer(model.getFileUrl());
			if(!isValid){
				model.setExpireFlag(1);
			}
			
		}
	}

}
