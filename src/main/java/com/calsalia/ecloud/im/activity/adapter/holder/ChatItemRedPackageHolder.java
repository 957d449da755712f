/*
 * Adds the views a red-package row needs to the common ChatItemHolder views: title text, package
 * container, content cell, selection checkbox and two wrapper layouts. Each getter looks its view
 * up once under the shared row view and caches it for reuse.
 */
package com.calsalia.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calsalia.ecloud.R;

public class ChatItemRedPackageHolder extends ChatItemHolder {

	private TextView redPackageTitle;//标题
	private LinearLayout lLRedPackageRoot;// 红包
	private FrameLayout chatContentCell;//点击
	private RelativeLayout chatitem_rl;
	private LinearLayout chatitem_ly;
	private CheckBox checkBoxImage;


	public ChatItemRedPackageHolder(View baseView){
		super(baseView);
	}

	public FrameLayout getChatContentCell() {
		if (chatContentCell==null){
			chatContentCell = (FrameLayout) view.findViewById(R.id.chatContentCell);
		}
		return chatContentCell;
	}

	public LinearLayout getlLRedPackageRoot() {
		if (lLRedPackageRoot == null){
			lLRedPackageRoot =(LinearLayout) view.findViewById(R.id.item_ll_red_package);
		}
		return lLRedPackageRoot;
	}

	/**
	 * The title comes from the item_tv_coin_content id rather than a title id, so layout edits
	 * must keep that id on the text view shown as the title.
	 */
	public TextView getRedPackageTitle() {
		if (redPackageTitle == null){
			redPackageTitle =(TextView) view.findViewById(R.id.item_tv_coin_content);
		}
		return redPackageTitle;
	}

	public CheckBox getCheckBoxImage() {
		if (checkBoxImage == null){
			checkBoxImage = (CheckBox) view.findViewById(R.id.checkbox_img);
		}
		return checkBoxImage;
	}

	public RelativeLayout getChatitemrl() {
		if (chatitem_rl == null){
			chatitem_rl = (RelativeLayout) view.findViewById(R.id.ChatItem_rl);
		}
		return chatitem_rl;
	}

	public LinearLayout getChatitemly() {
		if (chatitem_ly == null){
			chatitem_ly = (LinearLayout) view.findViewById(R.id.ChatItem_ly);
		}
		return chatitem_ly;
	}
}
