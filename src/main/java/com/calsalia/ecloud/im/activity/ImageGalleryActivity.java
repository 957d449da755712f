/*
 * Shows the image gallery plugin layout and does nothing else; getTAG returns the class name
 * string.
 */
package com.calsalia.ecloud.im.activity;

import android.os.Bundle;

import com.calsalia.ecloud.BaseActivity;
import com.calsalia.ecloud.R;

public class ImageGalleryActivity extends BaseActivity 
{
	public static final String TAG="ImageGalleryActivity";

	@Override
	protected String getTAG() 
	{
		return TAG;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_gallery_plugin);
	}
}
