/*
 * Shows a contact's album picture full size. init reads the contact id from the intent and
 * decodeImage shows the big picture when FileHelper has one. Otherwise decodeImage shows the small
 * one and reports the big one missing. In that case a background thread downloads it through
 * AlbumDownLoad and posts the result to LoadUserAlbumHandler. The handler hides the progress bar
 * and, on success, decodes again and deletes the small file.
 */
package com.calsalia.ecloud;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;

import com.calsalia.ecloud.component.SuperImageView;
import com.calsalia.ecloud.store.OrganizationDAO;
import com.calsalia.ecloud.utils.AlbumDownLoad;
import com.calsalia.ecloud.utils.FileHelper;

/**
 * 大图看相册
 */
public class AlbumViewActivity extends BaseActivity {
	public static final String TAG = "AlbumViewActivity";
	private SuperImageView albumView;
	private LoadUserAlbumHandler userAlbumHandler;
	private ProgressBar progressBar;
	/**
	 * Static; it holds the id from the most recently opened
	 * screen.
	 */
	private static int contactid;
	/**
	 * 联系人id
	 */
	public final static String CONTACTID = "contactid";
	/**
	 * 联系人姓名
	 */
	public final static String CONTACTNAME = "contactname";
	/**
	 * 相册名
	 */
	public final static String ALBUMNAME = "albumname";
	/**
	 * 相册路径
	 */
	public final static String ALBUM = "album";
	private Bitmap mBitmap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.album_view);
		init();

	}

	/**
	 * 初始化大图相册view
	 */
	private void init() {
		Intent intent = getIntent();
		contactid = intent.getIntExtra(CONTACTID, 0);
		intent.getStringExtra(ALBUMNAME);
		intent.getStringExtra(ALBUM);
		OrganizationDAO.getInstance();

		this.initHeader();
		this.hiddenFunctionButton();
		this.setTopTitle(intent.getStringExtra(CONTACTNAME));
		progressBar = (ProgressBar) findViewById(R.id.album_loading_bar);
		albumView = (SuperImageView) findViewById(R.id.albumView);

		// 本地没有大图时，下载大图
		if (decodeImage(contactid) == 1) {
			progressBar.setVisibility(View.VISIBLE);
			userAlbumHandler = new LoadUserAlbumHandler(this);
			// Copied into a final local so the thread downloads for the id of this request even if
			// the static field changes.
			final int albumContactId = contactid;

			Thread downloadthread = new Thread(new Runnable() {
				public void run() {

					AlbumDownLoad downloadUserAlbum = new AlbumDownLoad(
							AlbumViewActivity.this);
					int iLoginerId = ECloudApp.i().getLoginInfo().getUserid();
					boolean download = downloadUserAlbum.download(iLoginerId,
							albumContactId, 0);
					if (download) {
						Message msg = userAlbumHandler.obtainMessage();
						msg.what = 0;
						msg.obj = albumContactId;
						userAlbumHandler.sendMessage(msg);
					} else {
						userAlbumHandler.sendEmptyMessage(1);
					}
				}
			});
			downloadthread.start();
		}
	}

	/**
	 * 解析图片
	 * 
	 * @param id
	 *            用户id
	 * 
	 * @return 本地无大图时为1，否则为0
	 */
	private int decodeImage(int id) {
		// Starts at 1 (big picture missing) and becomes 0 only when getBigAlbum returns a
		// non-empty path.
		int flag = 1;
		BitmapFactory.Options bfOptions = new BitmapFactory.Options();
		bfOptions.inDither = false;
		bfOptions.inPurgeable = true;
		bfOptions.inInputShareable = true;
		bfOptions.inTempStorage = new byte[52 * 1024];
		// A sample size of 1 decodes at full resolution, using the 52 KB buffer above as scratch
		// space.
		bfOptions.inSampleSize = 1;
		String albumPath = FileHelper.getBigAlbum(id);
		if ("".equals(albumPath)) {
			mBitmap = BitmapFactory.decodeFile(FileHelper.ecloud_album + "small"
					+ id, bfOptions);
			// A missing or unreadable file decodes to null and leaves the view unchanged.
			if (mBitmap != null) {
				albumView.setImageBitmap(mBitmap);
			}

		} else {
			mBitmap = BitmapFactory.decodeFile(albumPath, bfOptions);
			if (mBitmap != null) {
				albumView.setImageBitmap(mBitmap);
			}
			flag = 0;
		}
		return flag;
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

	private static class LoadUserAlbumHandler extends Handler {

		AlbumViewActivity albumView;

		public LoadUserAlbumHandler(AlbumViewActivity albumView) {
			this.albumView = albumView;
		}

		@Override
		public void handleMessage(Message msg) {
			// Message 1 (download failed) only hides the bar, leaving the small picture on screen.
			albumView.progressBar.setVisibility(View.GONE);
			if (msg.what == 0) {
				// obj is the boxed contact id; after a successful download the big file exists, so
				// decodeImage shows it and the small copy is removed.
				albumView.decodeImage(Integer.parseInt(msg.obj.toString()));
				FileHelper.deleteUserAlbum("small" + msg.obj);
			}
		}
	}
}
