/*
 * Holds the views of a card-style row: content image, CardView frame, root container, body text, a
 * when label, detail area, title and date. It does not extend ChatItemHolder, so it has no avatar
 * or send-status getters and stores its own row view. Each getter calls findViewById on that view
 * only while its cache field is null, and after that it returns the cached instance.
 */
package com.calsalia.ecloud.im.activity.adapter.holder;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calsalia.ecloud.R;

public class ChatItemLongLoveHolder {

	private ImageView item_iv_card_content_image;
	private CardView item_cd_card_info;
	private LinearLayout item_ll_root;
	private TextView item_tv_content;
	private TextView item_tv_when;
	private RelativeLayout item_rl_show_detail;
	private TextView item_tv_title;
	private TextView tvChatDate;
	/**
	 * Set only by the constructor. Every getter searches under it, so passing a view from another
	 * row would bind that row's children.
	 */
	private View view;

	public ChatItemLongLoveHolder(View view){
		this.view = view;
	}

	/**
	 * Reads the same id that ChatItemCardHolder uses for its content image, so a layout holding
	 * either row kind must keep an ImageView there.
	 */
	public ImageView getItemIvCardContentImage() {
		if (item_iv_card_content_image==null){
			item_iv_card_content_image = (ImageView) view.findViewById(R.id.item_iv_card_content_image);
		}
		return item_iv_card_content_image;
	}

	public CardView getItemCdCardInfo() {
		if (item_cd_card_info==null){
			item_cd_card_info = (CardView) view.findViewById(R.id.item_cd_card_info);
		}
		return item_cd_card_info;
	}

	public LinearLayout getItemLlRoot() {
		if (item_ll_root==null){
			item_ll_root = (LinearLayout) view.findViewById(R.id.item_ll_root);
		}
		return item_ll_root;
	}

	public TextView getItemTvContent() {
		if (item_tv_content==null){
			item_tv_content = (TextView) view.findViewById(R.id.item_tv_content);
		}
		return item_tv_content;
	}

	public TextView getItemTvWhen() {
		if (item_tv_when==null){
			item_tv_when = (TextView) view.findViewById(R.id.item_tv_when);
		}
		return item_tv_when;
	}

	public RelativeLayout getItemRlShowDetail() {
		if (item_rl_show_detail==null){
			item_rl_show_detail = (RelativeLayout) view.findViewById(R.id.item_rl_show_detail);
		}
		return item_rl_show_detail;
	}

	public TextView getItemTvTitle() {
		if (item_tv_title==null){
			item_tv_title = (TextView) view.findViewById(R.id.item_tv_title);
		}
		return item_tv_title;
	}

	public TextView getTvChatDate() {
		if (tvChatDate==null){
			tvChatDate = (TextView) view.findViewById(R.id.tvChatDate);
		}
		return tvChatDate;
	}


}
