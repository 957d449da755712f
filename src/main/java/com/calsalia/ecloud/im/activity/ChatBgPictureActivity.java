/*
 * Previews a photo given by path and, on confirmation, saves a compressed copy into the app album
 * and returns its path. initView decodes a downscaled bitmap, rotates it by its stored orientation
 * and falls back to a placeholder image. call compresses that bitmap next to the source, copies it
 * into FileHelper.ecloud_album, returns the album path in the "path" extra and deletes the
 * temporary file. The bitmap is recycled in onDestroy.
 */
package com.calsalia.ecloud.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.calsalia.ecloud.BaseActivity;
import com.calsalia.ecloud.ChatSettingActivity;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.component.SuperImageView;
import com.calsalia.ecloud.utils.FileHelper;
import com.calsalia.ecloud.utils.ImageUtil;

import java.io.File;

public class ChatBgPictureActivity extends BaseActivity {

	public static final String TAG = "PictureActivity";

    private SuperImageView pictureview;
	
	private Button   useBtn;
	
	private String   photopath;

	private Bitmap mBitmap;
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_picture_screen);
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
    
    private void initView() {

        super.initHeader();
        setTopTitle(R.string.main_label_imageview);
        hiddenFunctionButton();

        this.photopath = getIntent().getStringExtra("photo_path");
        
        this.pictureview = (SuperImageView) findViewById(R.id.pictureview);
		this.pictureview.setImageResource(R.drawable.default_image_icon);
		if(!TextUtils.isEmpty(photopath)){
			// A downscaled decode is used for the preview and is also what gets saved.
			mBitmap = ImageUtil.getSmallBitmap(photopath);
			int degree = ImageUtil.readPictureDegree(photopath);
			// Rotation applies only for a positive stored orientation.
			if(degree > 0){
			    mBitmap = ImageUtil.adjustPhotoRotation(mBitmap, degree);
			}
			if(mBitmap != null) {
			    this.pictureview.setImageBitmap(mBitmap);
			}else{
			    this.pictureview.setImageResource(R.drawable.default_image_icon);
			}
		}else{
		    this.pictureview.setImageResource(R.drawable.default_image_icon);
		}
		
		this.useBtn = (Button) findViewById(R.id.use_btn);
		this.useBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                call();
            }
        });
		
		
    }

    @Override
    protected void call()
    {
    	super.call();
    	
    	// Nothing is saved when decoding failed, and the screen stays open.
    	if(this.mBitmap == null)
    	{
    		return;
    	}
    	
    	File file = new File(this.photopath);
		String dir = file.getParent();
		// Named from the current time in milliseconds, so each save gets a new file name.
		String picName = System.currentTimeMillis() + ".jpg";
		
		// The compressed file is written in the source photo's directory first and then copied
		// into the album.
		String path = ImageUtil.compressImage(mBitmap, dir, picName);
		
		String newPath = FileHelper.ecloud_album + picName;
		
		File albumDir = new File(FileHelper.ecloud_album);
		if(!albumDir.exists())albumDir.mkdirs();

		FileHelper.copyFile(path, newPath); 
        
        Intent intent = new Intent(this, ChatSettingActivity.class);
        intent.putExtra("path", newPath);
        this.setResult(Activity.RESULT_OK, intent);
        
        //删除临时文件
		File tempFile = new File(path);
		// Only the temporary compressed file is removed; the album copy whose path was returned
		// stays.
		tempFile.delete();
        
        this.finish();
    }

    @Override
    protected void onDestroy()
    {
    	super.onDestroy();
    	
    	if(this.mBitmap != null)
    	{
    		
    		// Recycled only after the activity ends, since the preview view displays this bitmap.
    		this.mBitmap.recycle();
    	}
    }
    
	@Override
	protected String getTAG() {
		return TAG;
	}
}
