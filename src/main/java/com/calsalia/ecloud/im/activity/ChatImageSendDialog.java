/*
 * Shows a preview of the image file whose path arrives in the "image" extra, decoded at a size
 * read from two dimension resources, and lets the user confirm or cancel sending it. Only the send
 * button sets RESULT_OK; cancel and any touch that reaches the activity finish it with the default
 * result, and no data intent is returned either way.
 */
package com.calsalia.ecloud.im.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.calsalia.ecloud.R;
import com.calsalia.ecloud.utils.FileHelper;

import java.io.File;

/**
 * 发送图片对话框
 */
public class ChatImageSendDialog extends Activity {

	private ImageView imagePreview;
	private Bitmap bitmap = null;
	private String imagePath;
	/**
	 * Static, so every instance shares them; onCreate overwrites them before showImage reads them.
	 */
	private static int mDstWidth;
	private static int mDstHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.im_chat_sendimg_dialog);
		imagePreview = (ImageView) findViewById(R.id.imagePreview);
		// 图标默认显示大小
		mDstWidth = getResources().getDimensionPixelSize(R.dimen.destination_width1);
		mDstHeight = getResources().getDimensionPixelSize(R.dimen.destination_height1);
		imagePath = getIntent().getStringExtra("image");
		showImage();
	}

	/**
	 * 显示图片
	 */
	private void showImage() {
		// A missing or empty path, or a null decode result, leaves the preview empty.
		if (!TextUtils.isEmpty(imagePath)) {
			File imageFile = new File(imagePath);
			this.bitmap = FileHelper.readImageFile(imageFile, mDstWidth, mDstHeight);
			if (bitmap != null) {
				imagePreview.setImageBitmap(bitmap);
			}
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (bitmap != null) {
			// The bitmap is recycled once, on destroy, after which it must not be drawn again.
			bitmap.recycle();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		this.finish();
		return true;
	}

	public void cancel_click(View v) {
		this.finish();
	}

	public void send_click(View v) {
		setResult(RESULT_OK);
		this.finish();
	}
}
