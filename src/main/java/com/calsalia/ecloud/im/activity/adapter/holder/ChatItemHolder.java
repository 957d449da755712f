/*
 * Base holder for chat rows: it keeps the inflated row view and lazily resolves the views that the
 * message kinds share, such as date, avatar, name, send status and progress, and the notice and
 * revoke text. Subclasses read the protected view field to find their own children by id, so the
 * constructor must receive the row root whose layout holds those ids. Each lookup runs
 * findViewById only while its cached field is null, so after a successful first call the same view
 * object is returned.
 */
package com.calsalia.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calsalia.ecloud.R;
import com.calsalia.ecloud.component.CircleImageView;

/**
 * 聊天Item父类，保持聊天Item的共有属性
 * 
 */
public class ChatItemHolder {
	/**
	 * Protected so that subclass getters search under the same row root; it is never reassigned
	 * after construction.
	 */
	protected View view;
	private TextView tvChatDate;// 日期
	private CircleImageView ivUserAlbum;// 用户头像
	private ImageView ivLeaveIco;// 用户身份
	private TextView tvUserName;// 用户姓名
	private ImageView ivSendStatus;// 是否发送成功
	private ProgressBar sendProgress;
	private TextView yhbyView;
	// 通知
	private TextView tvChatNotice;
	private TextView tvChatRevoke;

	public ChatItemHolder(View baseView) {
		view = baseView;
	}

	public View getView() {
		return view;
	}

	public TextView getTvChatDate() {
		if (tvChatDate == null) {
			tvChatDate = (TextView) view.findViewById(R.id.tvChatDate);
		}
		return tvChatDate;
	}

	/**
	 * The cast expects a CircleImageView at ivUserAlbum; any other view type there throws
	 * ClassCastException on the first call.
	 */
	public CircleImageView getIvUserAlbum() {
		if (ivUserAlbum == null) {
			ivUserAlbum = (CircleImageView) view.findViewById(R.id.ivUserAlbum);
		}
		return ivUserAlbum;
	}

	public ImageView getIvLeaveIco() {
		if (ivLeaveIco == null) {
			ivLeaveIco = (ImageView) view.findViewById(R.id.ivLeaveIco);
		}
		return ivLeaveIco;
	}

	public TextView getTvUserName() {
		if (tvUserName == null) {
			tvUserName = (TextView) view.findViewById(R.id.tvUserName);
		}
		return tvUserName;
	}

	public ImageView getIvSendStatus() {
		if (ivSendStatus == null) {
			ivSendStatus = (ImageView) view.findViewById(R.id.ivSendStatus);
		}
		return ivSendStatus;
	}

	public ProgressBar getSendProgress() {
		if (sendProgress == null) {
			sendProgress = (ProgressBar) view.findViewById(R.id.sendProgress);
		}
		return sendProgress;
	}

	public TextView getYhbyView() {
		if (yhbyView == null) {
			yhbyView = (TextView) view.findViewById(R.id.yhby_view);
		}
		return yhbyView;
	}

	public TextView getTvChatNotice() {
		if (tvChatNotice == null) {
			tvChatNotice = (TextView) view.findViewById(R.id.tvChatNotice);
		}
		return tvChatNotice;
	}

	public TextView getTvChatRevoke() {
		if (tvChatRevoke == null) {
			tvChatRevoke = (TextView) view.findViewById(R.id.tvChatRevoke);
		}
		return tvChatRevoke;
	}

}
