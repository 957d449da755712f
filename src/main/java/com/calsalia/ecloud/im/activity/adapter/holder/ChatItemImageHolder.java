/*
 * Resolves the child views of an image chat row and adds them to the shared row views of
 * ChatItemHolder: ivImageIco and ivImageIcoNomal, a transfer image, a loading bar with progress
 * text, a download status icon, the selection checkbox, the content cell and two wrapper layouts.
 * Each getter searches the row view by id once and caches the hit, so repeated binding of a reused
 * row does not walk the view tree again.
 */
package com.calsalia.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calsalia.ecloud.R;

/**
 * 图片消息
 * 
 */
public class ChatItemImageHolder extends ChatItemHolder {

	private CheckBox checkBoxImage;
	private ImageView ivImageIco;
	private ImageView ivImageIcoNomal;
	private ImageView ivImageTrans;
	private ProgressBar ivloadingBar;
	private TextView tvImageProgress;
	private ImageView ivDownloadStatus;
	private FrameLayout chatContentCell;
	private RelativeLayout chatitem_rl;
	private LinearLayout chatitem_ly;

	public ChatItemImageHolder(View baseView) {
		super(baseView);
	}

	public CheckBox getCheckBoxImage() {
		if (checkBoxImage == null) {
			checkBoxImage = (CheckBox) view.findViewById(R.id.checkbox_img);
		}
		return checkBoxImage;
	}

	public ImageView getIvImageIco() {
		if (ivImageIco==null){
			ivImageIco = (ImageView) view.findViewById(R.id.ivImageIco);
		}
		return ivImageIco;
	}

	public ImageView getIvImageIcoNomal() {
		if (ivImageIcoNomal==null){
			// This is a separate lookup on the ivImageIco_nomal id, so it returns a different view
			// from getIvImageIco and is cached in its own field.
			ivImageIcoNomal = (ImageView) view.findViewById(R.id.ivImageIco_nomal);
		}
		return ivImageIcoNomal;
	}

	public ProgressBar getIvloadingBar() {
		if (ivloadingBar==null){
			ivloadingBar = (ProgressBar) view.findViewById(R.id.ivloadingBar);
		}
		return ivloadingBar;
	}

	public ImageView getIvImageTrans() {
		if (ivImageTrans==null){
			ivImageTrans = (ImageView) view.findViewById(R.id.ivImageTrans);
		}
		return ivImageTrans;
	}

	public ImageView getIvDownloadStatus() {
		if (ivDownloadStatus==null){
			ivDownloadStatus = (ImageView) view.findViewById(R.id.ivDownloadStatus);
		}
		return ivDownloadStatus;
	}

	public TextView getTvImageProgress() {
		if (tvImageProgress==null){
			tvImageProgress = (TextView) view.findViewById(R.id.tvImageProgress);
		}
		return tvImageProgress;
	}

	/**
	 * Cast to FrameLayout, as in the text and red-package holders, whereas the attachment holder
	 * reads the same id as RelativeLayout; the image row layout must match this cast.
	 */
	public FrameLayout getChatContentCell() {
		if (chatContentCell==null){
			chatContentCell = (FrameLayout) view.findViewById(R.id.chatContentCell);
		}
		return chatContentCell;
	}
	public RelativeLayout getChatitemrl() {
		if (chatitem_rl==null){
			chatitem_rl = (RelativeLayout) view.findViewById(R.id.ChatItem_rl);
		}
		return chatitem_rl;
	}

	public LinearLayout getChatitemly() {
		if (chatitem_ly==null){
			chatitem_ly = (LinearLayout) view.findViewById(R.id.ChatItem_ly);
		}
		return chatitem_ly;
	}



}
