/*
 * Resolves the views of a text chat row, in addition to the shared views of ChatItemHolder: the
 * message text, the selection checkbox, the receipt and download status icons, a loading bar, the
 * content cell and two wrapper layouts. Each getter runs findViewById under the row view only
 * until it finds a view, and then keeps returning the cached one.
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
 * 文本消息
 * 
 */
public class ChatItemTextHolder extends ChatItemHolder {

	private CheckBox mCheckBox;
	private TextView tvChatContent;
	private ImageView ivReceipt;
	private ImageView ivDownloadStatus;
	private ProgressBar ivloadingBar;
	private FrameLayout chatContentCell;
	private RelativeLayout chatitem_rl;
	private LinearLayout chatitem_ly;

	public ChatItemTextHolder(View baseView) {
		super(baseView);
	}

	/**
	 * Reads checkbox_text, unlike the image, birthday and red-package holders, which use
	 * checkbox_img, so the text row layout must declare this id.
	 */
	public CheckBox getmCheckBox() {
		if (mCheckBox==null){
			mCheckBox = (CheckBox) view.findViewById(R.id.checkbox_text);
		}
		return mCheckBox;
	}

	/**
	 * 文本内容
	 */
	public TextView getTvChatContent() {
		if (tvChatContent==null){
			tvChatContent = (TextView) view.findViewById(R.id.tvChatContent);
		}
		return tvChatContent;
	}

	public ImageView getIvReceipt() {
		if (ivReceipt==null){
			ivReceipt = (ImageView) view.findViewById(R.id.ivReceipt);
		}
		return ivReceipt;
	}

	public ImageView getIvDownloadStatus() {
		if (ivDownloadStatus==null){
			ivDownloadStatus = (ImageView) view.findViewById(R.id.ivDownloadStatus);
		}
		return ivDownloadStatus;
	}

	/**
	 * 消息Item背景框
	 */
	public FrameLayout getChatContentCell() {
		if (chatContentCell==null){
			chatContentCell = (FrameLayout) view.findViewById(R.id.chatContentCell);
		}
		return chatContentCell;
	}
	public ProgressBar getIvloadingBar() {
		if (ivloadingBar==null){
			ivloadingBar = (ProgressBar) view.findViewById(R.id.ivloadingBar);
		}
		return ivloadingBar;
	}
	/**
	 * ChatItem_rl and ChatItem_ly are read by each ChatItemHolder subclass shown here, and each
	 * holder caches its own copy.
	 */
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
