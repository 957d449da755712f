/*
 * Full-screen pager preview of the picture items passed in the launching Intent, opened at the
 * given index. Each image has a select checkbox, an "original" checkbox labelled with the running
 * selected size, and a send button. index and imageSize are shared state: the page listener moves
 * index, the select checkbox adjusts imageSize, and both feed setOriginalText. Items whose
 * selection actually flips are collected in changeData, which goes back in the result. Taps from
 * other views slide the header and bottom bar out or back in.
 */
package com.calsalia.ecloud.im.multimage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calsalia.ecloud.BaseActivity;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.model.PictureFolderItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片预览页面
 */
public class PicturePreviewActivity extends BaseActivity implements android.view.View.OnClickListener{

	private static final String TAG = "PicturePreviewActivity";
	
	/**
	 * Replaced by the list from the Intent in initData; selection changes mutate these item
	 * objects.
	 */
	private List<PictureFolderItem> listData = new ArrayList<PictureFolderItem>();
	
	/**
	 * An item is added each time its flag flips, so toggling one item twice adds it twice.
	 */
	private List<PictureFolderItem> changeData = new ArrayList<PictureFolderItem>();
	
	private ViewPager pager;
	
	private int index;
	
	/*原始图片大小*/
	private long imageSize;
	
	/*单选是否选择*/
	private CheckBox selectCB;
	
	private TextView sendButton;
	
	private ImagePagerAdapter adapter;
	
	private RelativeLayout bottomView;
	
	private ViewGroup headView;
	
	/*是否显示头部文件*/
	private boolean isShowTitle = true;

	/*原始图片是否选中*/
	private CheckBox originalCB;
	
	public static final int SEND_IMGS = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picture_preview);
		// initData must run first because initView reads index and listData.
		initData();
		initView();
	}

	private void initView() {
		initHeader();
		hiddenFunctionButton();
		// The title shows the 1-based position; for example, index 2 of 5 items gives "(3/5)".
		setTopTitle(String.format("(%d/%d)", index+1, listData.size()));
		
		headView = (ViewGroup) findViewById(R.id.pic_preview_header);
		bottomView = (RelativeLayout) findViewById(R.id.pre_bottom_view);
		sendButton = (TextView) findViewById(R.id.pic_send);
		originalCB = (CheckBox) findViewById(R.id.preview_select_original);
		selectCB = (CheckBox) findViewById(R.id.preview_select_check);
		pager = (ViewPager) findViewById(R.id.pic_view_pager);
		List<String> imagePaths = new ArrayList<String>();
		for(PictureFolderItem m : listData){
			imagePaths.add(m.getFilePath());
		}
		adapter = new ImagePagerAdapter(this, imagePaths, pager);
		pager.setAdapter(adapter);
		pager.setCurrentItem(index);
		pager.setOnPageChangeListener(pageChangeListener);
		
		originalCB.setOnClickListener(this);
		selectCB.setOnClickListener(this);
		adapter.setPagerClickListener(this);
		sendButton.setOnClickListener(this);
		
		setOriginalText();
	}
	
	private void setOriginalText(){
		PictureFolderItem model = listData.get(index);
		originalCB.setText(MuiltImageUtil.formatImageSize(imageSize));
		selectCB.setChecked(model.isSelected());
		// Hiding uses INVISIBLE rather than GONE, so the button keeps its space. With 3 selected
		// it reads "发送(3/9)".
		if(MuiltImageUtil.getSelectedCount(listData) > 0){
			sendButton.setVisibility(View.VISIBLE);
			sendButton.setText(String.format("发送(%d/%d)", MuiltImageUtil.getSelectedCount(listData), MuiltImageUtil.MAX_SELECT));
		}else{
			sendButton.setVisibility(View.INVISIBLE);
		}
	}
	
	private void initData() {
		Intent intent = getIntent();
		index = intent.getIntExtra("index", 0);
		listData = intent.getParcelableArrayListExtra("listData");
		imageSize = intent.getLongExtra("imageSize", 0);
		// A RESULT_OK result with the changeData extra is set up front, so leaving without sending
		// still returns OK. call() replaces it with one that also carries type SEND_IMGS.
		Intent data = new Intent();
		data.putParcelableArrayListExtra("changeData", (ArrayList<? extends Parcelable>) changeData);
		setResult(RESULT_OK, data);
	}

	/**
	 * 选择完图片之后点击发送
	 */
	@Override
	protected void call() {
		int count = MuiltImageUtil.getSelectedCount(listData);
		if(count == 0){
			// With nothing selected the screen stays open; 0 is Toast.LENGTH_SHORT.
			Toast.makeText(this, "请先选择图片再发送", 0).show();
			return;
		}
		
		Intent data = new Intent();
		data.putExtra("type", SEND_IMGS);
		data.putParcelableArrayListExtra("changeData", (ArrayList<? extends Parcelable>) changeData);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	protected String getTAG() {
		return TAG;
	}
	
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
			index = position;
			setTopTitle(String.format("(%d/%d)", (index + 1), listData.size()));
			setOriginalText();
		}
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	@Override
	public void onClick(View v) {
		// Both checkbox states are read before dispatch, and each CheckBox has already toggled
		// itself when its click arrives.
		boolean isChecked = originalCB.isChecked();
		boolean isSelectCheck = selectCB.isChecked();
		switch (v.getId()) {
		case R.id.preview_select_original:
			// The original checkbox only toggles its own state; nothing else changes.
			break;
		case R.id.preview_select_check:
			PictureFolderItem item = listData.get(index);
			boolean btn = item.isSelected();
			item.setSelected(isSelectCheck);
			if(btn != item.isSelected()){
				changeData.add(item);
			}
			// imageSize tracks the total bytes of selected files. For example, 500 KB plus a newly
			// selected 300 KB file is labelled 800K.
			if(isSelectCheck)
				imageSize += MuiltImageUtil.calculateImageSize(item.getFilePath());
			else
				imageSize -= MuiltImageUtil.calculateImageSize(item.getFilePath());
			setOriginalText();
			break;
		case R.id.pic_send:
			call();
			break;
		default:
			// Any other id, such as clicks passed on from the pager adapter, toggles the header
			// and bottom bar. Offsets are fractions of each view's own height: the header moves
			// between -1 (above) and 0, and the bottom bar between +1 (below) and 0, over 200 ms.
			TranslateAnimation mShowAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
					0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
			mShowAction.setDuration(200);
			TranslateAnimation mHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0.0f, Animation.RELATIVE_TO_SELF,
					0.0f, Animation.RELATIVE_TO_SELF,0.0f, Animation.RELATIVE_TO_SELF,-1.0f);
			mHiddenAction.setDuration(200);
			TranslateAnimation mShowAction2 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
					0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
			mShowAction2.setDuration(200);
			TranslateAnimation mHiddenAction2 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
					0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
			mHiddenAction2.setDuration(200);
			if(isShowTitle){
				isShowTitle = false;
				headView.startAnimation(mHiddenAction);
				bottomView.startAnimation(mHiddenAction2);
				// Visibility is set at once, not when the 200 ms slide ends.
				headView.setVisibility(View.GONE);
				bottomView.setVisibility(View.GONE);
			}else{
				isShowTitle = true;
				headView.startAnimation(mShowAction);
				bottomView.startAnimation(mShowAction2);
				headView.setVisibility(View.VISIBLE);
				bottomView.setVisibility(View.VISIBLE);
			}
			break;
		}
	}
	
}
