/*
 * Lists every image in one folder, chosen by display name, as a checkable grid and returns the
 * selected file paths to the caller. Selection lives on the PictureFolderItem objects in listData.
 * The adapter reports checks through onImageSelect, which updates the item's flag and the running
 * byte total in imageSize before refreshFunctionView redraws the send and preview controls. A
 * preview result copies selection flags back by image id and recomputes imageSize, and with type 1
 * it finishes at once with the selected paths. loadImage runs before initView because the header
 * title uses the folderName it sets.
 */
package com.calsalia.ecloud.im.multimage;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsalia.ecloud.BaseActivity;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.utils.DensityUtil;
import com.calsalia.ecloud.model.PictureFolderItem;

import java.util.ArrayList;
import java.util.List;

public class GalleryFolderListActivity extends BaseActivity implements
		GalleryFolderListAdapter.ImageSelectListener, AdapterView.OnItemClickListener, View.OnClickListener {

	private List<PictureFolderItem> listData = new ArrayList<PictureFolderItem>();
	private GalleryFolderListAdapter adapter;
	private GridView gridView;
	private String TAG = "MultImage";
	private String folderName;
	private CheckBox originCheckBox;
	private TextView previewButton;
	private TextView sendButton;
	/**
	 * Total of calculateImageSize over the selected items, kept in step by onImageSelect and
	 * rebuilt from scratch after a preview returns.
	 */
	private long imageSize = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_folder_list_layout);
		loadImage();
		initView();
	}

	private void initView() {
		initHeader();
		setTopTitle(folderName);
		hiddenFunctionButton();
		// The header action stays inactive until onImageSelect enables it.
		funTextButton.setClickable(false);
		originCheckBox = (CheckBox) findViewById(R.id.folder_list_item_check);
		previewButton = (TextView) findViewById(R.id.pic_preview);
		sendButton = (TextView) findViewById(R.id.pic_send);
		gridView = (GridView) findViewById(R.id.gallery_list_gridview);
		adapter = new GalleryFolderListAdapter(this, listData, gridView);
		gridView.setAdapter(adapter);
		adapter.setImageSelectListener(this);
		gridView.setOnItemClickListener(this);

		previewButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
	}

	@Override
	protected void call() {
		ArrayList<String> paths = MuiltImageUtil.getSelectedPath(listData);
		Intent intent = new Intent();
		intent.putStringArrayListExtra("paths", paths);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	private void loadImage() {
		folderName = getIntent().getStringExtra("folderName");
		// The folder name is bound as a selection argument, and the newest ids come first.
		Cursor cur = getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, // 系统表
				new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA },
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "=?",
				new String[] { folderName }, MediaStore.Images.Media._ID+" desc"); // Order-by
		while (cur.moveToNext()) {
			PictureFolderItem pictrue = new PictureFolderItem();
			pictrue.setImageid(cur.getLong(0));
			pictrue.setFilePath(cur.getString(1));
			listData.add(pictrue);
		}
		cur.close();

		// The total is capped at MAX_SELECT: a folder with more images than that shows MAX_SELECT
		// as its total, and a smaller folder shows its own size.
		int total = listData.size() > MuiltImageUtil.MAX_SELECT ? MuiltImageUtil.MAX_SELECT : listData.size();

		String ret = String.format("发送(%d/%d)",
				MuiltImageUtil.getSelectedCount(listData),
				total);
		setFunctionText(ret);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		adapter.clearCache();
	}

	@Override
	protected String getTAG() {
		return TAG;
	}

	private void refreshFunctionView() {
		int selectNum = MuiltImageUtil.getSelectedCount(listData);
		int num = listData.size();
		int total = 0;
		if (num > MuiltImageUtil.MAX_SELECT) {
			total = MuiltImageUtil.MAX_SELECT;
		} else {
			total = num;
		}
		String previewLabel = getResources().getString(R.string.img_preview);
		// With at least one item selected, the send button gets 8dp padding, the active background
		// and a count such as "(2/total)". With none selected, it gets the plain label, 16dp
		// horizontal padding and the gray background.
		if (selectNum > 0) {
			sendButton.setVisibility(View.VISIBLE);
			sendButton.setPadding(DensityUtil.dip2px(this, 8),
					DensityUtil.dip2px(this, 8),
					DensityUtil.dip2px(this, 8),
					DensityUtil.dip2px(this, 8));
			sendButton.setBackgroundResource(R.drawable.common_btn_bg);
			sendButton.setText(getResources().getString(R.string.chat_lable_send)
					+ String.format("(%d/%d)", selectNum,total));
			previewButton.setTextColor(ContextCompat.getColor(this, R.color.main_color_press));
		} else {
			sendButton.setPadding(DensityUtil.dip2px(this, 16),
					DensityUtil.dip2px(this, 8),
					DensityUtil.dip2px(this, 16),
					DensityUtil.dip2px(this, 8));
			sendButton.setText(getString(R.string.chat_lable_send));
			sendButton.setBackgroundResource(R.drawable.common_gray_btn_bg);
			previewButton.setTextColor(ContextCompat.getColor(this, R.color.color_cecece));
		}
		previewButton.setText(previewLabel);
		// The original-size checkbox label shows the formatted byte total of the current
		// selection.
		originCheckBox.setText(MuiltImageUtil.formatImageSize(imageSize));
	}

	@Override
	public void onImageSelect(boolean isChecked, int postion,
			CheckBox checkBox) {
		PictureFolderItem picture = listData.get(postion);
		// The count is taken before this item's flag changes, so it reflects the earlier
		// selection. A count above MAX_SELECT unchecks the box, clears the flag, redraws the grid
		// and shows a toast, and imageSize stays unchanged.
		int num = MuiltImageUtil.getSelectedCount(listData);
		if (num > MuiltImageUtil.MAX_SELECT) {
			checkBox.setChecked(false);
			picture.setSelected(false);
			adapter.notifyDataSetChanged();
			Toast.makeText(this, "最多只能选择9张略图", Toast.LENGTH_SHORT).show();
		} else {
			picture.setSelected(isChecked);
			if (isChecked) {
				// Adds or removes this file's size, so each check and uncheck must arrive exactly
				// once per change to keep the total correct.
				imageSize += MuiltImageUtil.calculateImageSize(picture
						.getFilePath());
			} else {
				imageSize -= MuiltImageUtil.calculateImageSize(picture
						.getFilePath());
			}
			funTextButton.setClickable(num == 0 ? false : true);
			refreshFunctionView();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only request code 0, used for the preview screen, is handled.
		if (requestCode != 0) {
			return;
		}

		if (resultCode == Activity.RESULT_OK) {
			int type = intent.getIntExtra("type", 0);
			List<PictureFolderItem> changeData = intent
					.getParcelableArrayListExtra("changeData");
			// Selection is matched back by image id because the preview returns parceled copies,
			// not the objects held in listData.
			if (changeData != null) {
				for (PictureFolderItem item1 : changeData) {
					for (PictureFolderItem item2 : listData) {
						if (item2.getImageid() == item1.getImageid()) {
							item2.setSelected(item1.isSelected());
						}
					}
				}
				adapter.notifyDataSetChanged();
				// Rebuilt from the merged flags rather than adjusted, since several items may have
				// changed during the preview.
				imageSize = 0;
				for (PictureFolderItem item : listData) {
					if (item.isSelected()) {
						imageSize += MuiltImageUtil.calculateImageSize(item.getFilePath());
					}
				}

				// Type 1 finishes with the selected paths, the same as call().
				if (type == 1) {
					ArrayList<String> paths = MuiltImageUtil
							.getSelectedPath(listData);
					Intent data = new Intent();
					data.putStringArrayListExtra("paths", paths);
					setResult(Activity.RESULT_OK, data);
					finish();
				}
				refreshFunctionView();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int postion,
			long id) {
		// Passes the whole folder list and the tapped position.
		Intent intent = new Intent(this, PicturePreviewActivity.class);
		intent.putExtra("index", postion);
		intent.putExtra("imageSize", imageSize);
		intent.putParcelableArrayListExtra("listData",
				(ArrayList<? extends Parcelable>) listData);
		startActivityForResult(intent, 0);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.pic_send) {
			call();
		} else {
			// Preview button: opens the preview with only the selected items and does nothing when
			// none are selected.
			List<PictureFolderItem> data = new ArrayList<PictureFolderItem>();
			for (PictureFolderItem item : listData) {
				if (item.isSelected()) {
					data.add(item);
				}
			}
			if (data.size() == 0) {
				return;
			}
			Intent intent = new Intent(this, PicturePreviewActivity.class);
			intent.putParcelableArrayListExtra("listData", (ArrayList<? extends Parcelable>) data);			
			intent.putExtra("imageSize", imageSize);
			startActivityForResult(intent, 0);

		}
	}

}
