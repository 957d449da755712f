/*
 * Shows one chat image full screen, lets the user swipe to neighbouring images of the same chat,
 * and saves the shown bitmap to the media store. init reads the intent extras, decodes the local
 * file and looks up the chat record in ChatDAO. If the stored copy is a thumbnail, downloa starts
 * an ImageDownload whose listener turns callbacks into handler messages: what 0 for progress, 1
 * for failure, 2 for completion with the path. The handler then updates the progress bar, decodes
 * and shows the full image, and may forward it. Swipes load the next record and call reinit;
 * saving runs in an AsyncTask.
 */
package com.calsalia.ecloud;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.calsalia.ecloud.component.SuperImageView;
import com.calsalia.ecloud.event.EventRefreshChatImageStatus;
import com.calsalia.ecloud.im.activity.ForwardActivity;
import com.calsalia.ecloud.model.ChatContentModel;
import com.calsalia.ecloud.store.ChatDAO;
import com.calsalia.ecloud.utils.EventBusUtils;
import com.calsalia.ecloud.utils.FileHelper;
import com.calsalia.ecloud.utils.ImageDownload;
import com.calsalia.ecloud.utils.ImageUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ImageViewActivity extends BaseActivity implements ViewSwitcher.ViewFactory,View.OnTouchListener,View.OnLongClickListener {
	public static final String TAG = "ImageViewActivity";
	public static String IMAGE_SOURCE_BITMAP = "bitmap";
	public static String IMAGE_SOURCE_FILE = "file";
	public static String IMAGE_SOURCE_URL = "url";
	public static String IMAGE_SOURCE_SOURCE = "source";
	public static String IMAGE_SOURCE_TYPE = "type";
	public static String IMAGE_SOURCE_ID = "_id";
	public static String IMAGE_SOURCE_TAG = "tag";
	public static String IMAGE_SOURCE_POSITION = "position";
	
	public static final int FORWARD = 1;
	private ProgressDialog progressDialog;

	private ImageSwitcher mZoomView;
	private Bitmap mBitmap;
	private ProgressBar progressBar;

	private ImageView downloadimage;
	private ChatContentModel model;
	private ChatDAO chatDao;
	private String path;
	private int position = 0;
	private ImageDownload imageDownload;
	private ImageDownLoadhandler imageDownLoadhandler;
	private String chat_id;
	private int _id;
	private String type;
	private int forwardTag = 0;
	private String saveTitle = "";

	private float downX;
	private int screenWidth;// 屏幕的宽度

	/**
	 * Runs on the main thread and is the only place download callbacks touch views. As a
	 * non-static inner class, its bare references to position, forwardTag, model, startActivity
	 * and finish resolve to the enclosing activity, which is the same instance held in
	 * imageViewActivity.
	 */
	private class ImageDownLoadhandler extends Handler {
		private ImageViewActivity imageViewActivity;

		public ImageDownLoadhandler(ImageViewActivity imageViewActivity) {
			this.imageViewActivity = imageViewActivity;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int arg1 = msg.arg1;
			String path = (String) msg.obj;
			switch (msg.what) {
			case 0:
				// 表示回传的是下载进度
				imageViewActivity.progressBar.setProgress(arg1);
				break;// 表示回传的是下载错误
			case 1:
				imageViewActivity.progressBar.setVisibility(View.GONE);
				Toast.makeText(imageViewActivity,
						imageViewActivity.model.getAttachmentName()
								+ getString(R.string.download_fail), Toast.LENGTH_SHORT).show();
				break;// 表示回传的是下载成功 Object(String):path
			case 2:
				imageViewActivity.progressBar.setVisibility(View.GONE);
				imageViewActivity.mBitmap = imageViewActivity.decodeImage(path);
				// -1 is the default set in init when the caller passed no list position, so no
				// refresh event is posted for it.
				if (position != -1) {
					EventBusUtils.post(new EventRefreshChatImageStatus(position));
				}

				if (imageViewActivity.mBitmap != null) {
					imageViewActivity.mZoomView
							.setImageDrawable(new BitmapDrawable(
									ImageViewActivity.this.mBitmap));
				}

				// When opened with tag FORWARD, the finished local file is handed to
				// ForwardActivity and this screen closes, so the viewer is never left open in that
				// mode.
				if (forwardTag == FORWARD) {
					Intent intent = new Intent(imageViewActivity,
							ForwardActivity.class);
					intent.putExtra("contentType", model.getContenttype());
					intent.putExtra("value", path);
					intent.putExtra("filesize", model.getAttachmentSize());
					startActivity(intent);
					finish();
				}
				break;
			}
		}
	}

	private ImageDownload.DownloadListener downloadListener = new ImageDownload.DownloadListener() {

		@Override
		public void onComplete(String path, int _id) {
			// UI callbacks for any id other than the current model are dropped, so a download still
			// running after a swipe cannot overwrite the shown image. UI work always goes through
			// the handler, never directly.
			chatDao.updateAttachment(String.valueOf(_id), path,
					0);
			if (model != null && _id == model.getId()) {
				Message message = imageDownLoadhandler.obtainMessage(2, path);
				imageDownLoadhandler.sendMessage(message);
			}
		}

		@Override
		public void onTransferred(int num, int _id) {
			if (model != null && _id == model.getId()) {
				// The count goes in arg1, which is what the handler reads; arg2 is unused there.
				Message message = imageDownLoadhandler.obtainMessage(0, num,
						num);
				imageDownLoadhandler.sendMessage(message);
			}
		}

		@Override
		public void onError(int _id) {
			if (model != null && _id == model.getId()) {
				Message message = imageDownLoadhandler.obtainMessage(1);
				imageDownLoadhandler.sendMessage(message);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_view);
		downloadimage = (ImageView) findViewById(R.id.downloadimage);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		imageDownLoadhandler = new ImageDownLoadhandler(this);
		init();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mBitmap != null) {
			mBitmap.recycle();
		}
	}

	@Override
	protected String getTAG() {
		return TAG;
	}

	private void init() {
		initHeader();
		setTopTitle(R.string.main_label_imageview);
		hiddenFunctionButton();

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Defaults: tag 0 means no forwarding, and position -1 means no list row to refresh.
		forwardTag = bundle.getInt(IMAGE_SOURCE_TAG, 0);
		type = bundle.getString(IMAGE_SOURCE_TYPE);
		path = bundle.getString(IMAGE_SOURCE_SOURCE);
		position = bundle.getInt(IMAGE_SOURCE_POSITION, -1);

		// Only the file source type decodes the path and sets up the switcher; reinit and the
		// handler later reuse mZoomView.
		if (type.equals(IMAGE_SOURCE_FILE)) {
			mBitmap = decodeImage(path);
			mZoomView = (ImageSwitcher) findViewById(R.id.zoomview);
			mZoomView.setFactory(this);

			if (mBitmap != null) {
				// Rotation is applied only here, on first open; reinit shows swiped images without
				// it.
				mBitmap = ImageUtil.rotateBitmap(mBitmap, path);
				mZoomView.setImageDrawable(new BitmapDrawable(mBitmap));
			} else {
				mZoomView.setImageResource(R.drawable.default_image_icon);
			}
			File imgFile = new File(path);
			saveTitle = imgFile.getName();
		}

		progressBar = (ProgressBar) findViewById(R.id.progress_view);
		progressBar.setMax(100);

		// 本地只有缩略图时，需要从网络下载原图
		chatDao = ChatDAO.getInstance();
		_id = bundle.getInt(IMAGE_SOURCE_ID, 0);
		model = chatDao.getChatContentModel(_id);
		chat_id = model != null ? model.getChatid() : null;
		if (model != null) {
			saveTitle = model.getAttachmentName();
			// A thumbnail triggers the full download. Otherwise, in forward mode, onComplete is
			// called directly with the local path, so the same handler message performs the
			// forward without any download.
			if (model.getIsthumbnail() == 1) {
				downloa();
			} else {
				if (forwardTag != 0) {
					downloadListener.onComplete(path, _id);
				}
			}
		}
	}

	/**
	 * Called after a swipe has replaced model. A null model, meaning no further image, or an empty
	 * attachment path leaves the current image and ids untouched. Otherwise it switches _id,
	 * chat_id and path to the new record, so the next swipe starts from it.
	 */
	private void reinit() {
		if (model != null) {
			if (model.getAttachment() != null) {
				if (model.getAttachment().length() != 0) {
					_id = model.getId();
					chat_id = model.getChatid();
					path = model.getAttachment();
					mBitmap = decodeImage(path);
					if (mBitmap != null) {
						mZoomView.setImageDrawable(new BitmapDrawable(mBitmap));
					} else {
						mZoomView
								.setImageResource(R.drawable.default_image_icon);
					}

					saveTitle = model.getAttachmentName();
					if (model.getIsthumbnail() == 1) {
						downloa();
					}
				}
			}
		}
	}

	// 保存图片
	private void saveImage() {
		// Checks for mounted storage and a minimum free size before the dialog appears, so
		// failures only show a toast.
		if (!FileHelper.isSDCardMounted()) {
			Toast.makeText(ImageViewActivity.this, R.string.no_insert_sdcard,
					Toast.LENGTH_SHORT).show();
			return;
		} else if (FileHelper.getSDFreeSize() < 2) {
			Toast.makeText(ImageViewActivity.this, R.string.no_enough_space,
					Toast.LENGTH_SHORT).show();
			return;
		}
		// The dialog cannot be cancelled and stays up until onPostExecute dismisses it.
		progressDialog = ProgressDialog.show(ImageViewActivity.this, null,
				getString(R.string.saving_photos), false, false);

		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				ContentResolver cr = getContentResolver();
				// Returns a content URI string, or null when the insert fails. The null result
				// drives the failure toast below.
				String url = MediaStore.Images.Media.insertImage(cr,
						mBitmap,saveTitle, "");
				if (url != null) {
					Intent scanIntent = new Intent(
							Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					scanIntent.setData(Uri.parse(url));
					sendBroadcast(scanIntent);
				}
				return url;
			}

			// Runs on the main thread, so the dialog and toasts are touched there and not in
			// doInBackground.
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (null != progressDialog && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				if (!TextUtils.isEmpty(result)) {
					Toast toast = Toast.makeText(ImageViewActivity.this,
							R.string.saved_photos, Toast.LENGTH_SHORT);
					toast.show();
				} else {
					Toast toast = Toast.makeText(ImageViewActivity.this,
							R.string.saved_photos_fail, Toast.LENGTH_SHORT);
					toast.show();
				}
			}
		}.execute();
	}

	private void downloa() {
		if (!FileHelper.isSDCardMounted()) {
			Toast.makeText(ImageViewActivity.this, R.string.no_insert_sdcard,
					Toast.LENGTH_SHORT).show();
			return;
		} else if (FileHelper.getSDFreeSize() < 2) {
			Toast.makeText(ImageViewActivity.this, R.string.no_enough_space,
					Toast.LENGTH_SHORT).show();
			return;
		}
		// The in-memory record is marked full-size before the download starts.
		model.setIsthumbnail(0);
		progressBar.setVisibility(View.VISIBLE);
		imageDownload = new ImageDownload(this);
		imageDownload.downLoadImage(model, downloadListener);
	}

	/**
	 * Returns null when the file cannot be opened or decoded; callers then show the default icon.
	 * A missing file gives length 0, so it is decoded at full sampling and fails to open.
	 */
	private Bitmap decodeImage(String path) {
		final long SIZE = 512000;
		Bitmap bm = null;
		File file = new File(path);
		long fileSize = file.length();
		FileInputStream fs = null;
		try {
			fs = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		BitmapFactory.Options bfOptions = new BitmapFactory.Options();
		bfOptions.inDither = false;
		bfOptions.inPurgeable = true; // Tell to gc that whether it needs free
										// memory, the Bitmap can be cleared
		bfOptions.inInputShareable = true; // Which kind of reference will be
											// used to recover the Bitmap data
											// after being clear, when it will
											// be used in the future
		bfOptions.inTempStorage = new byte[32 * 1024];
		// Files of 512000 bytes or more are decoded at half width and height.
		if (fileSize >= SIZE) {
			bfOptions.inSampleSize = 2;
		} else {
			bfOptions.inSampleSize = 1;
		}
		try {
			if (fs != null) {
				bm = BitmapFactory.decodeFileDescriptor(fs.getFD(), null,
						bfOptions);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fs != null) {
					fs.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// 循环缩小到合适的大小
		if (bm != null) {
			int width = bm.getWidth(), height = bm.getHeight();
			float rate = (float) width / height;
			// The first loop shrinks width in steps of 10 and keeps the aspect ratio; the second
			// then shrinks height in steps of 100. For example, 3000x1000 with a rate of 3.0 ends
			// at width 2040 and height 680, both within 2048.
			while (width > 2048) {
				width -= 10;
				height = (int) ((float) width / rate);
			}
			while (height > 2048) {
				height -= 100;
				width = (int) ((float) height * rate);
			}
			bm = Bitmap.createScaledBitmap(bm, width, height, true);
		}
		return bm;
	}

	@Override
	protected void call() {
		super.call();
		
			saveImage();
		
	}

	@Override
	public View makeView() {
		SuperImageView img = new SuperImageView(this);
		img.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		img.setLongClickable(true);
		img.setOnLongClickListener(this);
		downloadimage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				saveImage();
			}
		});
		img.setOnTouchListener(this);
		return img;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			float lastX = event.getX();
			// screenWidth / 2 is integer division. On a 1080 px screen, going from x 100 down to x
			// 700 up is 600 > 540, so it counts as a rightward swipe and asks the DAO with false;
			// a leftward swipe asks with true.
			if (lastX - downX > screenWidth / 2) {
				model = chatDao.getChatContentModelNextImage(
						_id, chat_id, ECloudApp.i().getLoginInfo()
								.getUserid(), false);
				mZoomView.setInAnimation(this, R.anim.in_from_left);
				mZoomView.setOutAnimation(this, R.anim.out_to_right);
				reinit();
			}
			if (downX - lastX > screenWidth / 2) {
				mZoomView.setInAnimation(this, R.anim.in_from_right);
				mZoomView.setOutAnimation(this, R.anim.out_to_left);
				model = chatDao.getChatContentModelNextImage(
						_id, chat_id, ECloudApp.i().getLoginInfo()
								.getUserid(), true);
				reinit();
			}
			break;
		}
		// Returning false lets the image view's own touch handling and long-press detection run
		// after this listener.
		return false;
	}

	@Override
	public boolean onLongClick(final View v) {
		View viewDialog = View.inflate(v.getContext(),
				R.layout.im_dialog_list, null);
		final Dialog dialog = new Dialog(v.getContext(), R.style.white_dialog);
		dialog.setCancelable(true);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.addContentView(viewDialog, 
				new Gallery.LayoutParams(Gallery.LayoutParams.WRAP_CONTENT, Gallery.LayoutParams.WRAP_CONTENT));
		dialog.show();
		TextView title = (TextView) viewDialog.findViewById(R.id.dialog_title);
		title.setText("保存图片");
		ListView listview = (ListView) viewDialog.findViewById(R.id.dialog_content_listview);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(v.getContext(), 
				R.layout.im_dialog_list_item,R.id.dialog_list_item_tv);
		adapter.add("保存");
		adapter.add(v.getContext().getResources().getString(R.string.cancel));
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(position == 0){
					saveImage();
				}
				dialog.dismiss();
			}
		});
		return false;
	}

}
