/*
 * Shows an H5 page's images in a ViewPager. The starting Intent gives the image paths under
 * H5IMGTAG and the image to open first under TAGCURRENT, and H5ImageViewAdapter draws the pages
 * with the shared progress bar.
 */
package com.calsalia.ecloud.ec.brower;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.ProgressBar;

import com.calsalia.ecloud.BaseActivity;
import com.calsalia.ecloud.R;

import java.util.ArrayList;
import java.util.List;

public class H5ImageViewActivity extends BaseActivity {
	private static final String TAG = "H5ImageViewActivity";
	public static String TAGCURRENT = "H5ImageViewActivityCURRENT";
	public static String H5IMGTAG = "H5TIMGPATHS";
	private List<String> imgPaths;
	private ViewPager mViewPager;
	private H5ImageViewAdapter mAdapter;
	private int current = 0;
	private ProgressBar progressBar;
	private String currentImg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.h5imageveiw_activity);
		init();
		progressBar = (ProgressBar) findViewById(R.id.progressBar_h5img);
		mViewPager = (ViewPager) findViewById(R.id.viewPager_h5);
		imgPaths = new ArrayList<String>();
		Intent i = getIntent();
		imgPaths = i.getStringArrayListExtra(H5IMGTAG);
		currentImg = i.getStringExtra(TAGCURRENT);
		// Keeps the last index whose path equals currentImg, and stays at 0 if none match. A
		// missing H5IMGTAG extra leaves imgPaths null, and this loop then throws.
		for (int j = 0; j < imgPaths.size(); j++) {
			if (imgPaths.get(j).equals(currentImg)) {
				current = j;
			}
		}
		mAdapter = new H5ImageViewAdapter(this, imgPaths,progressBar);
		mViewPager.setAdapter(mAdapter);
		// The adapter is set first so the pager knows its page count when the start page is
		// chosen.
		mViewPager.setCurrentItem(current);
	}

	@Override
	protected String getTAG() {
		return TAG;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private void init() {
		initHeader();
		setTopTitle(R.string.main_label_imageview);
		hiddenFunctionButton();
	}

	@Override
	protected void call() {
		super.call();
	}
}
