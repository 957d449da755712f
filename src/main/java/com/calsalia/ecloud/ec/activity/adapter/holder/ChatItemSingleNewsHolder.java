/*
 * Gives lazy access to the views of a single news row: layout, title, date, content, photo and
 * loading bar. Each getter finds its view in the inherited view on first call and keeps it in a
 * field for later calls.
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
 * 单个图文消息
 */
public class ChatItemSingleNewsHolder extends ChatItemHolder {
	private LinearLayout newsLayout;
	private TextView tvNewsTitle;
	private TextView tvNewsDate;
	private TextView tvNewsContent;
	private ImageView ivNewsPhoto;
	private ProgressBar loadingBar;

	public ChatItemSingleNewsHolder(View baseView) {
		super(baseView);
	}

	public LinearLayout getNewsLayout() {
		// A null result is not cached, so a missing view is searched for again on every call.
		if (newsLayout == null) {
			newsLayout = (LinearLayout) view.findViewById(R.id.newsLayout);
		}
		return newsLayout;
	}

	public TextView getTvNewsTitle() {
		if (tvNewsTitle == null) {
			tvNewsTitle = (TextView) view.findViewById(R.id.tvNewsTitle);
		}
		return tvNewsTitle;
	}

	public TextView getTvNewsDate() {
		if (tvNewsDate == null) {
			tvNewsDate = (TextView) view.findViewById(R.id.tvNewsDate);
		}
		return tvNewsDate;
	}

	public TextView getTvNewsContent() {
		if (tvNewsContent == null) {
			tvNewsContent = (TextView) view.findViewById(R.id.tvNewsContent);
		}
		return tvNewsContent;
	}

	/**
	 * Shares its photo and progress-bar ids with ChatItemMultNewsHolder.
	 */
	public ImageView getIvNewsPhoto() {
		if (ivNewsPhoto == null) {
			ivNewsPhoto = (ImageView) view.findViewById(R.id.reader_app_item_photo_iv);
		}
		return ivNewsPhoto;
	}

	public ProgressBar getLoadingBar() {
		if (loadingBar == null) {
			loadingBar = (ProgressBar) view.findViewById(R.id.item_loading_pb);
		}
		return loadingBar;
	}
}
