/*
 * Exposes the views of a birthday chat row on top of the common row views from ChatItemHolder: the
 * greeting text, gift image, its container, a selection checkbox and two wrapper layouts. Each
 * getter finds its view by id once under the row view and keeps it in a field. If the id is absent
 * from the inflated layout, findViewById yields null, nothing is cached, and every later call
 * searches again and returns null.
 */
package com.calsalia.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calsalia.ecloud.R;

public class ChatItemBirthdayHolder extends ChatItemHolder {
	
	private TextView birthdayWord;
	private ImageView birthdayGiftImage;
	private LinearLayout birthdayRoot;
	private CheckBox checkBoxImage;
	private RelativeLayout chatitem_rl;
	private LinearLayout chatitem_ly;

	
	public ChatItemBirthdayHolder(View baseView){
		super(baseView);
	}

	public ImageView getBirthdayGiftImage() {
		if (birthdayGiftImage == null){
			birthdayGiftImage =(ImageView) view.findViewById(R.id.item_iv_birthday_img);
		}
		return birthdayGiftImage;
	}

	public TextView getBirthdayWord() {
		if (birthdayWord == null){
			birthdayWord =(TextView) view.findViewById(R.id.item_tv_birthday_word);
		}
		return birthdayWord;
	}

	public LinearLayout getBirthdayRoot() {
		if (birthdayRoot == null){
			birthdayRoot =(LinearLayout) view.findViewById(R.id.item_ll_birthday);
		}
		return birthdayRoot;
	}

	/**
	 * Uses the checkbox_img id, the same one the image and red-package holders read.
	 */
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
