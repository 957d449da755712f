/*
 * Shows the logged-in user's chat file attachments in a searchable list and lets the user open,
 * download, forward or delete them, or pick files to hand back to the caller. onCreate wires the
 * views, then GetFilesTask reads the files off the main thread and fills files and its filtered
 * copy files_search, which the adapters, the search watcher and the bottom buttons all share. The
 * title-bar function button swaps the adapter between plain mode, with a per-row open or download
 * button, and batch mode, with checkboxes that mark models as selected. Downloads report through
 * DownloadListener, which posts messages to DownloaderHandler so progress bars and the list change
 * on the main thread.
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
import com.calsalia.ecloud.utils.OpenErrorFileTip;
import com.calsalia.ecloud.utils.OpenFiles;
import com.calsalia.ecloud.utils.SearchView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 文件助手
 */
public class FileHelperActivity extends BaseActivity {
	public static final String TAG = "FileHelperActivity";
	private TextView tvTitle;
	private Button btnBack;
	private TextView tv_download;
	private TextView tv_forwarding;
	private TextView tv_delete;
	private LinearLayout layoutButton;
	private ListView listFile;
	private ProgressBar progressBar;
	/**
	 * Full result of the database load; it stays null until GetFilesTask finishes, which is why
	 * the search watcher and call() both check it first.
	 */
	private List<ChatFileModel> files;
	/**
	 * The list every FileAdapter shows and every bar button acts on: the files matching the
	 * current search text. Selection and expiry flags live on these same model objects, so they
	 * survive searching and mode switches.
	 */
	private List<ChatFileModel> files_search;
	private FileAdapter adapter;
	private ChatDAO chatDAO;
	private ECloudApp app;
	private int userId;
	/**
	 * Filled by getView with the row last bound to each message id; a message that has no bound
	 * row has no entry, and get then returns null.
	 */
	private Map<Long, View> views;
	private DownloaderHandler downloaderHandler;
	/**
	 * Read from the "single" intent extra. In this mode only the send button shows, checkboxes are
	 * on from the first load, and at most one file can be selected at a time.
	 */
	private boolean isSingle;
	private int num = 0;
	/**
	 * Passed along with num as the paging arguments of the one load GetFilesTask performs.
	 */
	private int pageSize = Integer.MAX_VALUE;
	private SearchView editSearch;
	private ImageView backimage2;
	private View titleView;
	private View titleView2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_helper);
		backimage2 = (ImageView) findViewById(R.id.backimage2);
		titleView = findViewById(R.id.titleView);
		titleView2 = findViewById(R.id.titleView2);
		// The second title bar replaces the first; its back image hides the keyboard before
		// finishing so the input method does not stay open over the previous screen.
		titleView.setVisibility(View.GONE);
		titleView2.setVisibility(View.VISIBLE);
		backimage2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideSoftInput();
				finish();
				
			}
		});
		// init must run before setListener because the listeners attach to views and the list that
		// init creates, and loadData comes last so its result finds the list view and files_search
		// ready.
		init();
		setListener();
		loadData();
	}

	private void init() {
		app = (ECloudApp) getApplicationContext();
		chatDAO = ChatDAO.getInstance();
		userId = app.getLoginInfo().getUserid();
		files_search = new ArrayList<ChatFileModel>();
		views = new HashMap<Long, View>();
		downloaderHandler = new DownloaderHandler();
		initHeader();
		setTopTitle(R.string.file_selection);
		setFunctionText(getString(R.string.batch));
		tv_download = (TextView) findViewById(R.id.tv_download);
		tv_forwarding = (TextView) findViewById(R.id.tv_forwarding);
		tv_delete = (TextView) findViewById(R.id.tv_delete);
		layoutButton = (LinearLayout) findViewById(R.id.layout_button);
		editSearch = (SearchView) findViewById(R.id.et_search);
		listFile = (ListView) findViewById(R.id.list_file);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// When picking for a caller, the delete button is relabelled as send and the bar is shown
		// at once, because the adapter is also built in batch mode in this case.
		isSingle = getIntent().getBooleanExtra("single", false);
		if (isSingle) {
			tv_forwarding.setVisibility(View.GONE);
			tv_delete.setText("发送");
			tv_download.setVisibility(View.GONE);
			hiddenFunctionText();
			layoutButton.setVisibility(View.VISIBLE);
		}
		
	}

	private void setListener() {
		tv_download.setOnClickListener(clickListener);
		tv_forwarding.setOnClickListener(clickListener);
		tv_delete.setOnClickListener(clickListener);
		// Each keystroke rebuilds files_search from the full files list, so narrowing and widening
		// the query both work without keeping earlier results.
		editSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Matching is a case-insensitive substring test. An empty query matches every
				// file, which restores the full list.
				// Before the load finishes there is nothing to filter yet.
				if (files == null || adapter == null) {
					return;
				}
				// Example: typing "Rep" becomes "rep" and keeps "Q3 Report.pdf" but drops
				// "notes.txt".
				String content = s.toString().toLowerCase();
				files_search.clear();
				for (int i = 0; i < files.size(); i++) {
					ChatFileModel fm = files.get(i);
					if (fm.getFileName().toLowerCase().contains(content))
						files_search.add(fm);
				}
				// The adapter holds files_search itself, so notifying it is enough and no new
				// adapter is needed.
				adapter.notifyDataSetChanged();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	protected String getTAG() {

		return TAG;
	}

	/**
	 * Runs when the title function button is pressed and does nothing until files holds at least
	 * one file. The button's current text picks the direction: "batch" switches to checkbox mode
	 * and shows the action bar, any other text returns to plain mode. A new adapter over the same
	 * files_search is set each time so every row is rebound with the new batch flag; selection
	 * flags are not cleared by the switch.
	 */
	@Override
	protected void call() {
		super.call();
		if (files == null || files.size() <= 0) {
			return;
		}
		if (getString(R.string.batch).equals(funTextButton.getText())) {
			layoutButton.setVisibility(View.VISIBLE);
			setFunctionText(getString(R.string.cancel));
			adapter = new FileAdapter(this, files_search, true);

			listFile.setAdapter(adapter);
		} else {
			layoutButton.setVisibility(View.GONE);
			setFunctionText(getString(R.string.batch));
			adapter = new FileAdapter(this, files_search, false);
			listFile.setAdapter(adapter);
		}

	}

	/**
	 * Hides the keyboard only when some view holds focus, since the window token comes from that
	 * view.
	 */
	private void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = getCurrentFocus();
		if (focus != null) {
			imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * A press that no child view consumes dismisses the keyboard; the event still goes on to the
	 * base class.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			hideSoftInput();
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Each bar action first checks that at least one listed file is selected and shows a toast if
	 * none is; an empty files_search skips that check and reaches the action with nothing to act
	 * on.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btn_back) {
				FileHelperActivity.this.finish();
			} else if (v.getId() == R.id.tv_download) {
				if (files_search != null && files_search.size() > 0) {
					boolean sFlag = false;
					for (int i = 0; i < files_search.size(); i++) {
						ChatFileModel model = files_search.get(i);
						if (model.isSelect() == true) {
							sFlag = true;
							break;
						}
					}
					if (sFlag == false) {
						Toast.makeText(FileHelperActivity.this, "请先选中要下载的文件!", Toast.LENGTH_SHORT).show();
						return;
					}
				}

				// sum counts every selected, not-yet-downloaded file. A file whose row is not
				// shown now downloads without a progress bar.
				int sum = 0;
				for (ChatFileModel model : files_search) {
					if (model.isSelect() && !model.isDownload()) {
						sum++;
						download(views.get(model.getMessageid()), model);
					}

				}
				// Because an empty selection returned above, a zero sum here means every selected
				// file was already downloaded; an empty list stays silent.
				if (sum == 0) {
					if (files_search.size() > 0) {
						Toast.makeText(FileHelperActivity.this,
								ECloudApp.i().getResources().getString(R.string.select_already_download),
								Toast.LENGTH_SHORT).show();
					}
				}
			} else if (v.getId() == R.id.tv_forwarding) {
				if (files_search != null && files_search.size() > 0) {
					boolean sFlag = false;
					for (int i = 0; i < files_search.size(); i++) {
						ChatFileModel model = files_search.get(i);
						if (model.isSelect() == true) {
							sFlag = true;
							break;
						}
					}
					if (sFlag == false) {
						Toast.makeText(FileHelperActivity.this, "请先选中要转发的文件!", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				// 将选中的文件推过去
				if (files_search.size() >= 1) {
					ArrayList<HashMap<String, Object>> batch_files = new ArrayList<HashMap<String, Object>>();
					for (ChatFileModel model : files_search) {
						if (model.isSelect()) {
							// One map per selected file carries its local path, size and name for
							// ForwardActivity.
							HashMap<String, Object> e = new HashMap<String, Object>();
							e.put("value", model.getFilePath());
							e.put("filesize", model.getFileSize());
							e.put("name", model.getFileName());
							// An unexpired file is forwarded by its server url, an expired one by
							// its local path; FileValidThread sets the flag to 1 when a newly
							// checked file fails the server check.
							if (model.getExpireFlag() == 0) { // 没有过期
								e.put("url", model.getFileUrl());
							} else {
								e.put("filepath", model.getFilePath());
							}
							batch_files.add(e);

						}
					}
					if (batch_files.size() >= 1) {
						Intent intent = new Intent(FileHelperActivity.this, ForwardActivity.class);
						intent.putExtra("contentType", 4);
						// The list travels as a serializable extra, which ArrayList and HashMap
						// both allow.
						intent.putExtra("batch_forward", batch_files);
						startActivity(intent);
					}

				}
			} else if (v.getId() == R.id.tv_delete) {
				// In single mode this button is send: the selected names and urls return to the
				// caller as two parallel lists in the same order, and an empty selection still
				// returns RESULT_OK with empty lists.
				if (isSingle) {
					List<String> paths = new ArrayList<String>();
					List<String> fileUpload = new ArrayList<String>();
					for (int i = 0; i < files_search.size(); i++) {
						ChatFileModel file = files_search.get(i);
						if (file.isSelect()) {
							paths.add(file.getFileName());
							fileUpload.add(file.getFileUrl());
						}
					}
					Intent intent = new Intent();
					intent.putStringArrayListExtra("paths", (ArrayList<String>) paths);
					intent.putStringArrayListExtra("path1", (ArrayList<String>) fileUpload);
					setResult(RESULT_OK, intent);
					finish();
				} else {

					if (files_search != null && files_search.size() > 0) {
						boolean sFlag = false;
						for (int i = 0; i < files_search.size(); i++) {
							ChatFileModel model = files_search.get(i);
							if (model.isSelect() == true) {
								sFlag = true;
								break;
							}
						}
						if (sFlag == false) {
							Toast.makeText(FileHelperActivity.this, "请先选中要删除的文件!", Toast.LENGTH_SHORT).show();
							return;
						}
					}
					// Deleting removes local files and database rows, so it waits for the user to
					// confirm in a dialog.
					AlertDialog.Builder builder = new AlertDialog.Builder(FileHelperActivity.this);
					builder.setTitle(ECloudApp.i().getResources().getString(R.string.hint));
					builder.setMessage(ECloudApp.i().getResources().getString(R.string.confirm_file_delete));
					builder.setPositiveButton(ECloudApp.i().getResources().getString(R.string.delete_lable),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									// Removing at i and stepping i back keeps the next item from
									// being skipped. Example: with selected items at 2 and 3,
									// removing 2 moves the old 3 down to 2, and i-- makes the loop
									// test index 2 again.
									for (int i = 0; i < files_search.size(); i++) {
										ChatFileModel model = files_search.get(i);
										if (model.isSelect()) {
											// The local copy is removed first, then the model
											// leaves the visible list, then its database row is
											// deleted by id.
											File file = new File(model.getFilePath());
											if (file != null) {
												file.delete();
											}
											files_search.remove(i);
											i--;
											chatDAO.deleteChatFile(model.getId());
										}
									}
									adapter.notifyDataSetChanged();
									// files is reloaded from the database so later searches filter
									// only the remaining files.
									files.clear();
									files = chatDAO.loadChatFile(userId);
								}
							});
					builder.setNegativeButton(ECloudApp.i().getResources().getString(R.string.cancel), null);
					builder.show();
				}

			}

		}
	};

	/**
	 * Each call builds its own downloader for a single file. The listener is tied to the row view
	 * passed in, which may be null for a batch item whose row is not bound.
	 */
	private void download(View convertView, ChatFileModel chatFileModel) {
		ChatContentDownLoad downloader = new ChatContentDownLoad(this, ECloudApp.i().getLoginInfo());
		downloader.startDownload();
		// The listener is set before addDownload so the queued file's callbacks reach it.
		DownloadListener downloadListener = new DownloadListener(convertView);
		downloader.setDownloadListener(downloadListener);
		downloader.addDownload(chatFileModel.toChatContentModel());
	}

	/**
	 * Loads the file list off the main thread, then builds the first adapter on the main thread.
	 */
	private class GetFilesTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Written in doInBackground and read in onPostExecute, which AsyncTask runs afterwards on
		 * the main thread.
		 */
		private List<ChatFileModel> loaded;

		@Override
		protected Void doInBackground(Void... params) {
			// Runs on a background thread and only reads the database.
			loaded = chatDAO.loadChatFile(userId, num, pageSize);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// files_search starts as a full copy of the loaded list.
			files = loaded;
			files_search.addAll(files);
			progressBar.setVisibility(View.GONE);
			// Single mode starts with checkboxes shown, since picking is the only action offered
			// there.
			if (isSingle) {
				adapter = new FileAdapter(FileHelperActivity.this, files_search, true);
			} else {
				adapter = new FileAdapter(FileHelperActivity.this, files_search, false);
			}
			listFile.setAdapter(adapter);
		}
	}

	/**
	 * Starts the one load; AsyncTask.execute must be called on the main thread, which onCreate
	 * runs on.
	 */
	private void loadData() {
		new GetFilesTask().execute();
	}

	private void loadMoreData() {
	}

	/**
	 * Binds ChatFileModel rows; the batch flag chooses between a checkbox that toggles selection
	 * and an open or download button. It holds the activity's files_search list itself, so search
	 * and delete changes show after notifyDataSetChanged.
	 */
	private class FileAdapter extends BaseAdapter {
		/**
		 * Shows month, day and 24-hour time, with no year.
		 */
		private SimpleDateFormat format = new SimpleDateFormat("MM/dd  HH:mm");
		private Context context;
		private List<ChatFileModel> files;
		private boolean batch;

		public FileAdapter(Context context, List<ChatFileModel> files, boolean batch) {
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
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder;
			// A recycled row keeps its holder in the view tag, so inflating and lookups happen
			// only for new rows.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.list_item_file_helper, null, true);
				holder = new ViewHolder();
				holder.img_type = (ImageView) convertView.findViewById(R.id.img_type);
				holder.img_action = (ImageView) convertView.findViewById(R.id.img_action);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_size = (TextView) convertView.findViewById(R.id.tv_size);
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				holder.tv_from = (TextView) convertView.findViewById(R.id.tv_from);
				holder.cb_file = (CheckBox) convertView.findViewById(R.id.cb_file);
				holder.btnOpen = (Button) convertView.findViewById(R.id.btn_open);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ChatFileModel fileModel = files.get(position);
			long messageId = fileModel.getMessageid();
			// Only the view currently bound to a message id is kept. Batch download looks rows up
			// here to find the progress bar to drive.
			views.values().remove(convertView);
			views.put(messageId, convertView);
			String filename = fileModel.getFileName();
			holder.img_type.setBackgroundResource(ImageUtil.getFileIcon(filename,app));
			holder.tv_name.setText(filename);

			holder.tv_size.setText(ECloudApp.i().getResources().getString(R.string.file_size) + "    "
					+ FileHelper.getFormatSize(fileModel.getFileSize()));

			// Multiplying by the long literal 1000L turns the seconds value into the milliseconds
			// Date expects, and keeps the product in long range.
			long time = fileModel.getSenderTime() * 1000L;
			String dateTime = format.format(new Date(time));
			holder.tv_time.setText(dateTime);
			holder.cb_file.setChecked(fileModel.isSelect());
			// The checkbox ignores taps itself; the row listener flips it and the model together,
			// so the two cannot drift apart.
			holder.cb_file.setClickable(false);
			if (batch) {
				holder.cb_file.setVisibility(View.VISIBLE);
				holder.btnOpen.setVisibility(View.GONE);
			} else {
				holder.cb_file.setVisibility(View.GONE);
				holder.btnOpen.setVisibility(View.VISIBLE);
			}
			// The owning chat is read from the database on every bind; chat type 1 gets the group
			// label, any other type the plain "from" label.
			ChatModel chatModel = chatDAO.getChatModel(fileModel.getChatid(), userId);
			if (chatModel.getChattype() == 1) {
				holder.tv_from.setText(ECloudApp.i().getResources().getString(R.string.file_from_group) + "："
						+ chatModel.getSubject());
			} else {
				holder.tv_from.setText(ECloudApp.i().getResources().getString(R.string.file_from) + "："
						+ chatModel.getSubject());
			}
			// The label tells the click handler what to do, so it must follow the model's download
			// flag on every bind.
			if (fileModel.isDownload()) {
				holder.btnOpen.setText(ECloudApp.i().getResources().getString(R.string.open));
			} else {
				holder.btnOpen.setText(ECloudApp.i().getResources().getString(R.string.down));
			}

			// At click time the label, not the model, decides the action. The row's holder is
			// found through the button's parent, so the button must be a direct child of the row
			// view that carries the tag.
			holder.btnOpen.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					View convertView = (View) v.getParent();
					ViewHolder holder = (ViewHolder) convertView.getTag();

					if (ECloudApp.i().getResources().getString(R.string.open).equals(holder.btnOpen.getText())) {

						open(files_search.get(position));
					} else {
						download(convertView, files_search.get(position));
					}

				}
			});
			// Row taps change selection only in batch mode; in either mode they also hide the
			// keyboard.
			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (batch) {
						CheckBox cb_file = (CheckBox) v.findViewById(R.id.cb_file);
						boolean isChecked = cb_file.isChecked();

						// 获取当前状态,当前为true即为选中,需要取反加入
						int count = 0;
						// In single mode, once any file is selected a tap can only clear the
						// tapped row, and only if it is the selected one. Example: with A
						// selected, tapping B shows the toast and keeps A; tapping A clears it.
						for (ChatFileModel model : files) {
							if (model.isSelect()) {
								count++;
							}
						}
						if (count >= 1 && isSingle) {
							cb_file.setChecked(false);
							if (files.get(position).isSelect()) {
								files.get(position).setSelect(false);
							} else {
								Toast.makeText(context, "每次只能选取一个附件！", Toast.LENGTH_SHORT).show();
							}
						} else {
							cb_file.setChecked(!isChecked);
							// 反选
							files.get(position).setSelect(isChecked ? false : true);
						}
						// When the row was unchecked before the tap, a background thread checks
						// the file on the server so forwarding can fall back to the local path.
						if (!isChecked) {
							FileValidThread fv = new FileValidThread(files.get(position));
							fv.start();
						}

					}
					hideSoftInput();
				}
			});
			return convertView;
		}

		/**
		 * Opens a downloaded file by its local path; a missing file gives a toast. Otherwise the
		 * name's ending is tested against the resource arrays in order and the first match picks
		 * the viewer: images open in the app's own viewer, other types get an intent from
		 * OpenFiles. No match, or any exception such as no activity to handle the intent, falls
		 * back to OpenErrorFileTip.
		 */
		private void open(ChatFileModel model) {

			File currentPath = new File(model.getFilePath());
			if (!currentPath.exists()) {
				Toast.makeText(context, ECloudApp.i().getResources().getString(R.string.file_not_exist),
						Toast.LENGTH_SHORT).show();
				return;
			} else {

				final String fileName = currentPath.toString();

				try {

					// When an ending appears in two arrays, the earlier check here wins.
					if (checkEndsWithInStringArray(fileName, context.getResources().getStringArray(R.array.fileEndingImage))) {
						Intent intent = new Intent(context, ImageViewActivity.class);
						intent.putExtra(ImageViewActivity.IMAGE_SOURCE_TYPE, ImageViewActivity.IMAGE_SOURCE_FILE);
						intent.putExtra(ImageViewActivity.IMAGE_SOURCE_SOURCE, model.getFilePath());
						intent.putExtra(ImageViewActivity.IMAGE_SOURCE_ID, model.getId());
						context.startActivity(intent);
					} else if (checkEndsWithInStringArray(fileName, context.getResources().getStringArray(R.array.fileEndingWebText))) {
						Intent intent = OpenFiles.getHtmlFileIntent(currentPath);
						context.startActivity(intent);
					} else if (checkEndsWithInStringArray(fileName, context.getResources().getStringArray(R.array.fileEndingPackage))) {
						Intent intent = OpenFiles.getApkFileIntent(currentPath);
						context.startActivity(intent);
					} else if (checkEndsWithInStringArray(fileName, context.getResources().getStringArray(R.array.fileEndingAudio))) {
						Intent intent = OpenFiles.getAudioFileIntent(currentPath);
						context.startActivity(intent);
					} else if (checkEndsWithInStringArray(fileName, context.getResources().getStringArray(R.array.fileEndingVideo))) {
						Intent intent = OpenFiles.getVideoFileIntent(currentPath);
						context.startActivity(intent);
					} else if (checkEndsWithInStringArray(fileName, context.getResources().getStringArray(R.array.fileEndingText))) {
						Intent intent = OpenFiles.getTextFileIntent(currentPath);
						context.startActivity(intent);
					} else if (checkEndsWithInStringArray(fileName, context.getResources().getStringArray(R.array.fileEndingPdf))) {
						Intent intent = OpenFiles.getPdfFileIntent(currentPath);
						context.startActivity(intent);
					} else if (checkEndsWithInStringArray(fileName, context.getResources().getStringArray(R.array.fileEndingWord))) {
						Intent intent = OpenFiles.getWordFileIntent(currentPath);
						context.startActivity(intent);
					} else if (checkEndsWithInStringArray(fileName, context.getResources().getStringArray(R.array.fileEndingExcel))) {
						Intent intent = OpenFiles.getExcelFileIntent(currentPath);
						context.startActivity(intent);
					} else if (checkEndsWithInStringArray(fileName, context.getResources().getStringArray(R.array.fileEndingPPT))) {
						Intent intent = OpenFiles.getPPTFileIntent(currentPath);
						context.startActivity(intent);
					} else if (checkEndsWithInStringArray(fileName, context.getResources().getStringArray(R.array.fileEndingCSV))) {
						Intent intent = OpenFiles.getCSVFileIntent(currentPath);
						context.startActivity(intent);
					} else {
						OpenErrorFileTip.openhiapkBroser(context, currentPath.getAbsolutePath());
					}
				} catch (Exception e) {
					OpenErrorFileTip.openhiapkBroser(context, currentPath.getAbsolutePath());
				}
			}

		}

		/**
		 * True when the name ends with any of the endings. The match is case-sensitive, so "A.PDF"
		 * misses an ending listed as ".pdf".
		 */
		private boolean checkEndsWithInStringArray(String checkItsEnd, String[] fileEndings) {

			boolean flag = false;
			for (String aEnd : fileEndings) {
				if (checkItsEnd.endsWith(aEnd)) {
					flag = true;
					break;
				}
			}
			return flag;
		}

		/**
		 * Caches the row's child views in the row tag so a recycled row skips findViewById.
		 */
		private class ViewHolder {
			ImageView img_type;
			// 添加的操作按键
			ImageView img_action;
			TextView tv_name;
			TextView tv_size;
			TextView tv_time;
			TextView tv_from;
			CheckBox cb_file;
			Button btnOpen;

		}
	}

	/**
	 * Asks isFileValidInServer about the file url on a background thread and marks the model
	 * expired if the answer is no; it never clears the flag.
	 */
	public static class FileValidThread extends Thread {
		private ChatFileModel model;

		public FileValidThread(ChatFileModel model) {
			this.model = model;
		}

		@Override
		public void run() {
			super.run();
			// 验证文件的有效性
			boolean isValid = ChatContentDownLoad.isFileValidInServer(model.getFileUrl());
			if (!isValid) {
				model.setExpireFlag(1);
			}
		}
	}

	/**
	 * Relays one download's callbacks, together with its row's progress bar, to DownloaderHandler
	 * as what codes 0 for complete, 1 for progress and 2 for error. The handler was created on the
	 * main thread, so the view changes happen there.
	 */
	private class DownloadListener implements ChatContentDownLoad.ContentDownloadListener {
		ProgressBar progressBar;
		View view;

		DownloadListener(View convertView) {
			this.view = convertView;
			// The row layout must contain this progress bar; it is shown as soon as the listener
			// is created. Without a row there is no bar.
			if (convertView != null) {
				progressBar = (ProgressBar) this.view.findViewById(R.id.progressbar_chat_item_file);
				progressBar.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * Besides signalling completion, saves the result: the attachment record is updated by url
		 * with the saved path, and the file model is marked downloaded at that path and written
		 * back.
		 */
		public void onComplete(ChatContentModel model) {
			Message msg = downloaderHandler.obtainMessage();
			msg.what = 0;
			msg.obj = progressBar;
			downloaderHandler.sendMessage(msg);
			chatDAO.updateAttachmentByUrl(model.getAttachmentUrl(), model.getAttachment(), 2);

			ChatFileModel fileModel = model.getFileModel();

			fileModel.setDownload(true);
			fileModel.setFilePath(model.getAttachment());
			chatDAO.updateChateFile(fileModel);
		}

		/**
		 * The percent travels in arg1 and sets the bar's progress.
		 */
		public void onTransferred(int percent, ChatContentModel model) {
			Message msg = downloaderHandler.obtainMessage();
			msg.what = 1;
			msg.arg1 = percent;
			msg.obj = progressBar;
			downloaderHandler.sendMessage(msg);
		}

		public void onError(ChatContentModel model) {
			Message msg = downloaderHandler.obtainMessage();
			msg.what = 2;
			msg.obj = progressBar;
			downloaderHandler.sendMessage(msg);
		}
	}

	/**
	 * msg.obj is null when the download had no bound row; progress and error then change nothing,
	 * while completion still refreshes the list.
	 */
	private class DownloaderHandler extends Handler {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ProgressBar progressBar = (ProgressBar) msg.obj;
			if (msg.what == 0) {
				if (progressBar != null) {
					progressBar.setVisibility(View.GONE);
				}
				// Refreshing rebinds the visible rows so each button label follows its model's
				// download flag.
				adapter.notifyDataSetChanged();
			} else if (msg.what == 1 && progressBar != null) {
				progressBar.setProgress(msg.arg1);
			} else if (msg.what == 2 && progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}
		}

	}
}
