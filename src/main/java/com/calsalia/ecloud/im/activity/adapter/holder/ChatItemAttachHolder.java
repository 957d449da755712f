/*
 * Gives an attachment chat row typed access to its child views: the checkbox, icon, size,
 * description, progress bar and progress text, plus the content cell and two wrapper layouts. Each
 * getter looks its view up by id under the row view held by ChatItemHolder on the first call and
 * caches it in a field, so later calls return the same object without searching again. The shared
 * avatar, date and send-status views come from the base class.
 */
package com.calsalia.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calsalia.ecloud.R;

public class ChatItemAttachHolder extends ChatItemHolder {

	private CheckBox checkBoxAttach;
	private ImageView ivAttachmentIco;
	private TextView tvAttachmentSize;
	private ProgressBar progressBar;
	private TextView tvAttachmentDesc;
	private TextView tvAttachmentProgress;
	/**
	 * Cast to RelativeLayout here, while the image, text and red-package holders cast the same
	 * chatContentCell id to FrameLayout, so the attachment row layout must put a RelativeLayout at
	 * that id or the getter throws ClassCastException.
	 */
	private RelativeLayout chatContentCell;
	private RelativeLayout chatitem_rl;
	private LinearLayout chatitem_ly;

	public ChatItemAttachHolder(View baseView) {
		super(baseView);
	}

	public CheckBox getCheckBoxAttach() {
		if (checkBoxAttach==null){
			checkBoxAttach = (CheckBox) view.findViewById(R.id.checkbox_attach);
		}
		return checkBoxAttach;
	}

	public ImageView getIvAttachmentIco() {
		if (ivAttachmentIco==null){
			ivAttachmentIco  = (ImageView) view.findViewById(R.id.ivAttachmentIco);
		}
		return ivAttachmentIco;
	}

	public TextView getTvAttachmentSize() {
		if (tvAttachmentSize==null){
			tvAttachmentSize  = (TextView) view.findViewById(R.id.tvAttachmentSize);
		}
		return tvAttachmentSize;
	}

	public ProgressBar getProgress() {
		if (progressBar==null){
			progressBar = (ProgressBar) view.findViewById(R.id.progressbar_chat_item_file);
		}
		return progressBar;
	}

	public TextView getTvAttachmentDesc() {
		if (tvAttachmentDesc==null){
			tvAttachmentDesc = (TextView) view.findViewById(R.id.tvAttachmentDesc);
		}
		return tvAttachmentDesc;
	}

	public TextView getTvAttachmentProgress() {
		if (tvAttachmentProgress==null){
			tvAttachmentProgress = (TextView) view.findViewById(R.id.tvAttachmentProgress);
		}
		return tvAttachmentProgress;
	}

	public RelativeLayout getChatContentCell() {
		if (chatContentCell==null){
			chatContentCell = (RelativeLayout) view.findViewById(R.id.chatContentCell);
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
