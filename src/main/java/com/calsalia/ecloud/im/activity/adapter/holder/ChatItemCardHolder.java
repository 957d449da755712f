/*
 * Wraps a card message row and hands out its views: content image, CardView frame, error text,
 * title, source icon and name, body text, detail area with its text and right icon, and the date
 * label. It does not extend ChatItemHolder, so it keeps its own row view and date field and offers
 * none of the avatar, name or send-status getters. Each getter resolves its view by id on first
 * use and caches it, so a row reused for another message keeps pointing at the same child views.
 */
package com.calsalia.ecloud.im.activity.adapter.holder;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calsalia.ecloud.R;

public class ChatItemCardHolder  {

	private ImageView item_iv_card_content_image;
	private CardView item_cd_card_info;
	private TextView item_tv_error_show;//消息不可用
	private TextView item_tv_title;//卡标标题
	private ImageView item_from_icon;//卡片来源icon
	private TextView item_tv_card_from;//卡片来源名称
	private LinearLayout item_ll_root;
	private TextView item_tv_content;
	private RelativeLayout item_rl_show_detail;
	private TextView item_tv_detail;
	private ImageView item_iv_right_icon;
	private TextView tvChatDate;
	/**
	 * Row root under which every lookup searches; it is set once by the constructor and never
	 * replaced, so all cached children belong to this row.
	 */
	private View view;

	public ChatItemCardHolder(View view){
		this.view = view;
	}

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

	public TextView getItemTvErrorShow() {
		if (item_tv_error_show==null){
			item_tv_error_show = (TextView) view.findViewById(R.id.item_tv_error_show);
		}
		return item_tv_error_show;
	}

	public ImageView getItemFromIcon() {
		if (item_from_icon==null){
			item_from_icon = (ImageView) view.findViewById(R.id.item_from_icon);
		}
		return item_from_icon;
	}

	public TextView getItemTvCardFrom() {
		if (item_tv_card_from==null){
			item_tv_card_from = (TextView) view.findViewById(R.id.item_tv_card_from);
		}
		return item_tv_card_from;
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

	public RelativeLayout getItemRlShowDetail() {
		if (item_rl_show_detail==null){
			item_rl_show_detail = (RelativeLayout) view.findViewById(R.id.item_rl_show_detail);
		}
		return item_rl_show_detail;
	}

	public TextView getItemTvDetail() {
		if (item_tv_detail==null){
			item_tv_detail = (TextView) view.findViewById(R.id.item_tv_detail);
		}
		return item_tv_detail;
	}

	public ImageView getItemIvRightIcon() {
		if (item_iv_right_icon==null){
			item_iv_right_icon = (ImageView) view.findViewById(R.id.item_iv_right_icon);
		}
		return item_iv_right_icon;
	}

	public TextView getItemTvTitle() {
		if (item_tv_title==null){
			item_tv_title = (TextView) view.findViewById(R.id.item_tv_title);
		}
		return item_tv_title;
	}

	/**
	 * Looks up the same tvChatDate id that ChatItemHolder uses, so a card layout needs a TextView
	 * under that id for this getter to return non-null.
	 */
	public TextView getTvChatDate() {
		if (tvChatDate==null){
			tvChatDate = (TextView) view.findViewById(R.id.tvChatDate);
		}
		return tvChatDate;
	}


}
