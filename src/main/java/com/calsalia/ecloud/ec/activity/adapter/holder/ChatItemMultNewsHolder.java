/*
 * Gives lazy access to the views of a multi-item news row: top and bottom slots, the container for
 * middle items, the title over the image, the photo and its loading bar. Each getter looks its
 * view up in the inherited view on first call and caches it, so later calls skip findViewById.
 */
package com.calsalia.ecloud.ec.activity.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calsalia.ecloud.R;
import com.calsalia.ecloud.im.activity.adapter.holder.ChatItemHolder;

/**
 * 多个图文消息：顶部大图一条，中间若干条，底部一条
 */
public class ChatItemMultNewsHolder extends ChatItemHolder {
	private View topSlotLayout;
	private View bottomSlotLayout;
	private LinearLayout newsItemContainer;
	private TextView tvNewsTitleInImage;
	private ImageView ivNewsPhoto;
	private ProgressBar imgLoadingBar;

	public ChatItemMultNewsHolder(View baseView) {
		super(baseView);
	}

	public View getTopSlotLayout() {
		// A lookup that returns null is not cached, because null marks "not looked up yet"; it is
		// searched for again on the next call.
		if (topSlotLayout == null) {
			topSlotLayout = view.findViewById(R.id.topSlot);
		}
		return topSlotLayout;
	}

	public View getBottomSlotLayout() {
		if (bottomSlotLayout == null) {
			bottomSlotLayout = view.findViewById(R.id.bottomSlot);
		}
		return bottomSlotLayout;
	}

	public LinearLayout getNewsItemContainer() {
		if (newsItemContainer == null) {
			newsItemContainer = (LinearLayout) view.findViewById(R.id.newsItemContainer);
		}
		return newsItemContainer;
	}

	public TextView getTvNewsTitleInImage() {
		if (tvNewsTitleInImage == null) {
			tvNewsTitleInImage = (TextView) view.findViewById(R.id.tvNewsTitleInImage);
		}
		return tvNewsTitleInImage;
	}

	/**
	 * Uses the same photo and progress-bar ids as ChatItemSingleNewsHolder.
	 */
	public ImageView getIvNewsPhoto() {
		if (ivNewsPhoto == null) {
			ivNewsPhoto = (ImageView) view.findViewById(R.id.reader_app_item_photo_iv);
		}
		return ivNewsPhoto;
	}

	public ProgressBar getImgLoadingBar() {
		if (imgLoadingBar == null) {
			imgLoadingBar = (ProgressBar) view.findViewById(R.id.item_loading_pb);
		}
		return imgLoadingBar;
	}
}
