/*
 * Previews a photo from the "photo_path" extra and, on confirm, returns a recompressed copy in its
 * place. initView loads a reduced bitmap through ImageUtil, rotates it when the reported degree is
 * positive, and otherwise shows a default image. call writes the bitmap into the photo's own
 * directory under a name made of the current milliseconds plus ".jpg", returns that path as "path"
 * with RESULT_OK, deletes the original file and finishes. onDestroy recycles the bitmap.
 */
package com.calsalia.ecloud.im.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.calsalia.ecloud.BaseActivity;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.component.SuperImageView;
import com.calsalia.ecloud.utils.ImageUtil;

import java.io.File;

public class PictureActivity extends BaseActivity {
	
	/** 声明tag标志*/
	public static final String TAG = "PictureActivity";
	
	/** 声明图片控件 */
	private SuperImageView pictureview;
	
	/** 声明照片存放地址*/
	private String photopath;
	
	/** 声明使用标志*/
	private Button useBtn;
	
	/** 声明bitmap对象*/
	private Bitmap mBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_picture_screen);
		// 初始化View
		initView();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	// 初始化View
	private void initView() {
		//初始化头部控件
		initHeader();
		//设置头部标题
		setTopTitle(R.string.main_label_imageview);
		//隐藏功能按钮
		hiddenFunctionButton();
		//获取照片存放地址
		photopath = getIntent().getStringExtra("photo_path");
		//获取照片控件
		pictureview = (SuperImageView) findViewById(R.id.pictureview);
		//设置默认图片
		pictureview.setImageResource(R.drawable.default_image_icon);
		// With no path, mBitmap stays null and only the default image is shown.
		if(!TextUtils.isEmpty(photopath)){
			
			//把图片按适当的比例进行压缩
			mBitmap = ImageUtil.getSmallBitmap(photopath);
			int degree = ImageUtil.readPictureDegree(photopath);
			// Only a positive degree rotates; zero keeps the bitmap as loaded.
			if(degree > 0){
                mBitmap = ImageUtil.adjustPhotoRotation(mBitmap, degree);
			}

			if (mBitmap != null) {
				//在控件上面加载图片
				pictureview.setImageBitmap(mBitmap);
			} else {
				//加载默认图片
				pictureview.setImageResource(R.drawable.default_image_icon);
			}
		}else{
			//加载默认图片
			pictureview.setImageResource(R.drawable.default_image_icon);
		}
		
		useBtn = (Button) findViewById(R.id.use_btn);
		//为使用标志赋予监听事件
		useBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				call();
			}
		});
	}
	
	@Override
	protected void call() {
		super.call();
		File file = new File(photopath);
		String dir = file.getParent();
		String picName = System.currentTimeMillis() + ".jpg";
		String path = ImageUtil.compressImage(mBitmap, dir, picName);
		Intent i = new Intent(this, ChatActivity.class);
		i.putExtra("path", path);
		setResult(RESULT_OK, i);
		// 执行删除操作
		file.delete();
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Recycling frees the bitmap's pixels; it is skipped when loading left mBitmap null.
		if (mBitmap != null) {
			mBitmap.recycle();
		} 
	}
	
	@Override 
	protected String getTAG() {
		return TAG;
	}
}
