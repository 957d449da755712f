/*
 * Lists the device's filesystem starting at the root directory. The user can browse folders, open
 * files with a viewer picked by file suffix, and hand one or several files to ForwardActivity. The
 * activity and its adapter share a single list of SDItem rows: folder taps and the back key clear
 * and refill that list in place, then refresh the adapter. The header function button toggles
 * batch mode by swapping in a new adapter over the same list, so selections kept in SDItem survive
 * the toggle but are lost whenever a folder is refilled. The field file remembers the folder that
 * the back key lists next.
 */
package com.calsalia.ecloud.im.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsalia.ecloud.BaseActivity;
import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.im.data.SDItem;
import com.calsalia.ecloud.utils.FileHelper;
import com.calsalia.ecloud.utils.FileUtil;
import com.calsalia.ecloud.utils.ImageUtil;
import com.calsalia.ecloud.utils.OpenFiles;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class FilePhoneActivity extends BaseActivity {
	private File[] files;
	/**
	 * Row model shared by reference with every adapter created here, so clearing and refilling it
	 * changes what the visible adapter shows.
	 */
	private List<SDItem> list;
	private ListView listView;
	private MyAdapter adapter;
	/**
	 * Holds the forward button, which is shown only while batch mode is on.
	 */
	private LinearLayout layoutButton;
	private TextView forwarding;
	private TextView empty_file;
	/**
	 * Folder the back key lists next; it stays null until a non-empty subfolder has been opened.
	 */
	private File file;
	public static final String ROOT_PATH = "/";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_phone);
		listView = (ListView) findViewById(R.id.phone_listview);
		layoutButton = (LinearLayout) findViewById(R.id.phone_layout_button);
		forwarding = (TextView) findViewById(R.id.phone_forward);
		empty_file = (TextView) findViewById(R.id.phone_empty_file);
		initHeader();
		setTopTitle(R.string.file_selection);
		setFunctionText(getString(R.string.batch));
		
		forwarding.setOnClickListener(new View.OnClickListener() {
			
			@Override
			@SuppressLint("NewApi")
			public void onClick(View v) {
				// Each selected row becomes a map with keys value (path), filesize (length
				// narrowed to int), name and an empty url; the list of maps goes to
				// ForwardActivity under batch_forward.
				ArrayList<HashMap<String, Object>> batch_files = new ArrayList<HashMap<String, Object>>();
				if (FilePhoneActivity.this.list != null){
					for (SDItem item : list){
						if (item.isSelected()){
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("value", item.getFile().getPath());
							map.put("filesize",(int) item.getFile().length());
							map.put("name", item.getFile().getName());
							map.put("url", "");
							batch_files.add(map);
						}
					}
					// With nothing selected the tap starts nothing.
					if(batch_files.size()>=1){
					Intent intent2 = new Intent(FilePhoneActivity.this, ForwardActivity.class);
					intent2.putExtra("contentType", 4);
					intent2.putExtra("batch_forward", batch_files);
					startActivity(intent2);
					}
				}
			}
		});

		// The first listing is the root directory, with every row unselected and batch mode off.
		files = getFiles();
		list = new ArrayList<SDItem>();
		for (int i = 0; i < files.length; i++) {
			list.add(new SDItem(files[i], files[i].getName(), false));
		}
		adapter = new MyAdapter(this, list, false);
		listView.setAdapter(adapter);
	}
	
	@Override
	protected void call() {
		super.call();
		// The button's current label decides the mode: while it reads the batch text, batch mode
		// turns on and the label becomes cancel; otherwise batch mode turns off. A fresh adapter
		// is built because isBatch is fixed per adapter, and both wrap the same list, so
		// selections carry over.
		if (getString(R.string.batch).equals(funTextButton.getText())) {
			layoutButton.setVisibility(View.VISIBLE);
			setFunctionText(getString(R.string.cancel));
			adapter = new MyAdapter(this, list, true);
			listView.setAdapter(adapter);
		} else {
			layoutButton.setVisibility(View.GONE);
			setFunctionText(getString(R.string.batch));
			adapter = new MyAdapter(this, list, false);
			listView.setAdapter(adapter);
		}
	}

	/**
	 * Lists ROOT_PATH and orders its entries with FileUtil.sort.
	 */
	private File[] getFiles() {
		File file = new File(ROOT_PATH);
		File[] files = FileUtil.sort(file.listFiles());
		return FileUtil.sort(files);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is handled here; other keys go to the base class.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		// With no remembered folder the activity closes; otherwise the remembered folder is listed
		// and file steps up to its parent, so each press climbs one level. Example: opening /a/b
		// while /a is shown sets file to /a; back then lists /a and sets file to /.
		if(file==null||file.getAbsolutePath()==null||file.getAbsolutePath()==ROOT_PATH){
			finish();
		}else{
			files = FileUtil.sort(file.listFiles());
			list.clear();
			for (int i = 0; i < files.length; i++) {
				list.add(new SDItem(files[i], files[i].getName(), false));
			}
			// The adapter sees the refill because it holds the same list object.
			adapter.notifyDataSetChanged();
			file = file.getParentFile();
		}
		return false;
	}

	/**
	 * isBatch decides whether rows show checkboxes or per-file forward buttons, and whether a file
	 * tap toggles its selection or opens it.
	 */
	class MyAdapter extends BaseAdapter {
		private Context context;
		private List<SDItem> items;
		private boolean isBatch;
		public MyAdapter(Context context, List<SDItem> items,boolean isBatch) {
			this.context = context;
			this.items = items;
			this.isBatch = isBatch;
		}

		/**
		 * Swaps the backing list without notifying, so the caller has to refresh the view.
		 */
		public void update(List<SDItem> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			return items == null ? null : items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		/**
		 * Shows month, day and 24-hour time, with no year.
		 */
		private SimpleDateFormat format = new SimpleDateFormat("MM/dd  HH:mm");
		@Override
		@SuppressLint("NewApi")
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated once and their child views cached in the tag; because views are
			// reused, every branch below sets visibility explicitly so no state leaks from an
			// earlier row.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_phone, null);
				holder.img = (ImageView) convertView.findViewById(R.id.item_phone_img);
				holder.fileName = (TextView) convertView.findViewById(R.id.item_phone_title);
				holder.fileSize = (TextView) convertView.findViewById(R.id.item_phone_size);
				holder.filetime=(TextView) convertView.findViewById(R.id.item_phone_time);
				holder.forward=(TextView) convertView.findViewById(R.id.item_phone_forward);
				holder.cb= (CheckBox) convertView.findViewById(R.id.item_phone_cb);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			final SDItem item = items.get(position);
			
			// Folders show only their icon and name.
			if (item.getFile().isDirectory()){
				holder.img.setBackgroundResource(R.drawable.folder_);
				holder.forward.setVisibility(View.GONE);
				holder.fileSize.setVisibility(View.GONE);
				holder.filetime.setVisibility(View.GONE);
			}else{
				holder.img.setBackgroundResource(ImageUtil.getFileIcon(item.getFile().getName(),context));
				holder.forward.setVisibility(View.VISIBLE);
				holder.fileSize.setVisibility(View.VISIBLE);
				holder.filetime.setVisibility(View.VISIBLE);
				holder.fileSize.setText(ECloudApp.i().getResources().getString(R.string.file_size)+"    "+FileHelper.getFormatSize(item.getFile().length()));
			    holder.filetime.setText(format.format(new Date(item.getFile().lastModified())));
			}
			holder.fileName.setText(item.getFile().getName());
			holder.cb.setChecked(item.isSelected());
		    // The checkbox takes no touches itself; the row click listener flips it and the item
		    // together.
		    holder.cb.setClickable(false);
			// In batch mode only files get a checkbox and the single-file forward button is
			// hidden; outside batch mode no checkbox shows.
			if (isBatch){
				if (item.getFile().isDirectory()){
					holder.cb.setVisibility(View.GONE);
					
				}else{
					holder.cb.setVisibility(View.VISIBLE);
				}
				holder.forward.setVisibility(View.GONE);
			}else{
				holder.cb.setVisibility(View.GONE);
			}
			holder.forward.setOnClickListener(new View.OnClickListener() {
				
				@Override
			 @SuppressLint("NewApi")
				public void onClick(View v) {
				 // Sends just this file to ForwardActivity with the same content type and keys as
				 // batch forwarding, but as separate extras.
				 if (item.getFile().isFile()){
				 
				 	Intent intent = new Intent(FilePhoneActivity.this, ForwardActivity.class);
					intent.putExtra("contentType", 4);
					intent.putExtra("value", item.getFile().getAbsolutePath());
					intent.putExtra("filesize",(int) item.getFile().length());
					intent.putExtra("name", item.getFile().getName());
					intent.putExtra("url", "");
					startActivity(intent);
				 }
				
				 
			 }
			});
			
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				@SuppressLint("NewApi")
				public void onClick(View v) {
					// When a folder with entries is opened, its parent is remembered so the key
					// handler knows which level to list when going back.
					File file_sub = items.get(position).getFile();
					// In batch mode a file tap toggles selection on both the checkbox and the
					// SDItem, while a readable folder is entered instead.
					if(isBatch){
						if (!file_sub.isDirectory()) {
						CheckBox cb = (CheckBox) v.findViewById(R.id.item_phone_cb);
						boolean select = cb.isChecked();
						cb.setChecked(!select);
						items.get(position).setSelected(select == true ? false : true);
						}
						if (file_sub.exists()
								&& file_sub.canRead()
								&& file_sub.isDirectory()) {
							File[] files = FileUtil.sort(file_sub.listFiles());
							// An empty folder is not entered and the refresh redraws the same
							// rows; entering a folder replaces all rows with fresh unselected
							// items, dropping earlier selections.
							if (files.length > 0){
								// The parent of the opened folder is the folder shown until now,
								// which back will list next.
								file = file_sub.getParentFile();
								items.clear();
								for (int i = 0; i < files.length; i++) {
									items.add(new SDItem(files[i], files[i].getName(), false));
								}
							}
							notifyDataSetChanged();
						}
					}else {
						// Outside batch mode readable folders are entered the same way, and
						// readable files are opened.
						if (file_sub.exists() && file_sub.canRead()) {
							if (file_sub.isDirectory()) {
								File[] files = FileUtil.sort(file_sub.listFiles());
								if (files.length > 0) {
									file = file_sub.getParentFile();
									items.clear();
									for (int i = 0; i < files.length; i++) {
										items.add(new SDItem(files[i], files[i].getName(), false));
									}
								}
								notifyDataSetChanged();
							} else {
								open(items.get(position));
							}
						}
					}
					
				}
			});
			return convertView;
		}
		
		class ViewHolder {
			ImageView img;
			TextView fileName;
			TextView fileSize;
			TextView filetime;
			TextView forward;
			CheckBox cb;
		}

		/**
		 * Picks a viewer intent from the first suffix group that matches, checked in the order
		 * image, web text, package, audio, video, text, PDF, Word, Excel, PPT. If no group
		 * matches, or any exception is thrown while building or starting the intent, the
		 * cannot-open toast is shown.
		 */
		private void open(SDItem item) {
			File currentPath = item.getFile();
			
			if (!currentPath.exists()){
				Toast.makeText(context, ECloudApp.i().getResources().getString(R.string.file_not_exist), Toast.LENGTH_SHORT).show();
				return;
			}
			// The full path is matched, but only its ending counts.
			String fileName = currentPath.toString();
			try{
			if (checkEndsWithInStringArray(fileName,
					context.getResources().getStringArray(R.array.fileEndingImage))) {
				Intent intent = OpenFiles.getImageFileIntent(currentPath);
				context.startActivity(intent);
			} else if (checkEndsWithInStringArray(fileName,
					context.getResources().getStringArray(R.array.fileEndingWebText))) {
				Intent intent = OpenFiles.getHtmlFileIntent(currentPath);
				context.startActivity(intent);
			} else if (checkEndsWithInStringArray(fileName,
					context.getResources().getStringArray(R.array.fileEndingPackage))) {
				Intent intent = OpenFiles.getApkFileIntent(currentPath);
				context.startActivity(intent);
			} else if (checkEndsWithInStringArray(fileName,
					context.getResources().getStringArray(R.array.fileEndingAudio))) {
				Intent intent = OpenFiles.getAudioFileIntent(currentPath);
				context.startActivity(intent);
			} else if (checkEndsWithInStringArray(fileName,
					context.getResources().getStringArray(R.array.fileEndingVideo))) {
				Intent intent = OpenFiles.getVideoFileIntent(currentPath);
				context.startActivity(intent);
			} else if (checkEndsWithInStringArray(fileName,
					context.getResources().getStringArray(R.array.fileEndingText))) {
				Intent intent = OpenFiles.getTextFileIntent(currentPath);
				context.startActivity(intent);
			} else if (checkEndsWithInStringArray(fileName,
					context.getResources().getStringArray(R.array.fileEndingPdf))) {
				Intent intent = OpenFiles.getPdfFileIntent(currentPath);
				context.startActivity(intent);
			} else if (checkEndsWithInStringArray(fileName,
					context.getResources().getStringArray(R.array.fileEndingWord))) {
				Intent intent = OpenFiles.getWordFileIntent(currentPath);
				context.startActivity(intent);
			} else if (checkEndsWithInStringArray(fileName,
					context.getResources().getStringArray(R.array.fileEndingExcel))) {
				Intent intent = OpenFiles.getExcelFileIntent(currentPath);
				context.startActivity(intent);
			} else if (checkEndsWithInStringArray(fileName,
					context.getResources().getStringArray(R.array.fileEndingPPT))) {
				Intent intent = OpenFiles.getPPTFileIntent(currentPath);
				context.startActivity(intent);
			} else {
				Toast.makeText(context, ECloudApp.i().getResources().getString(R.string.file_cannot_open), Toast.LENGTH_SHORT).show();
			}
			}catch(Exception e){
				Toast.makeText(context, ECloudApp.i().getResources().getString(R.string.file_cannot_open), Toast.LENGTH_SHORT).show();
			}
		}

		/**
		 * Case-sensitive suffix test: if the array held ".txt", "notes.txt" would match and
		 * "notes.TXT" would not. An empty array gives false.
		 */
		private boolean checkEndsWithInStringArray(String checkItsEnd,
				String[] fileEndings) {
			boolean flag = false;
			for (String aEnd : fileEndings) {
				if (checkItsEnd.endsWith(aEnd)) {
					flag = true;
					break;
				}
			}
			return flag;
		}
	}

	@Override
	protected String getTAG() {
		return null;
	}
}
