/*
 * Caches the child views of a broadcast chat row, finding each one with findViewById on the first
 * call to its getter and returning the stored reference afterwards, so repeated binds skip the
 * search. The image, text and voice subclasses share the protected root view and add lazy getters
 * of their own.
 */
package com.calsalia.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calsalia.ecloud.R;

public class BroadcastChatItemHolder {

	/**
	 * Protected so that subclasses search the same root view for their content widgets.
	 */
	protected View view;
	private ImageView ivMsgSendFail;
	private RelativeLayout reciverLayout;
	private TextView reciverText;
	private TextView newReplyCount;
	private TextView chatdateText;
	private ProgressBar pbSending;
	/**
	 * Only stores the root; no lookup happens until a getter is called. If an id is absent from
	 * the layout, the getter returns null and searches again on every call.
	 */
	public BroadcastChatItemHolder(View baseView) {
		this.view = baseView;
	}

	public TextView getReciverText() {
		if (reciverText == null) {
			reciverText = (TextView) view.findViewById(R.id.reciver_tv);
		}
		return reciverText;
	}
	
	public TextView getChatdateText(){
		if (chatdateText == null) {
			chatdateText = (TextView)view.findViewById(R.id.tvchatdate);
		}
		return chatdateText;
	}

	public RelativeLayout getReciverLayout() {
		if (reciverLayout == null) {
			reciverLayout = (RelativeLayout) view.findViewById(R.id.reciver_div);
		}
		return reciverLayout;
	}
	
	public ProgressBar getPbSending() {
		if (pbSending == null) {
			pbSending = (ProgressBar)view.findViewById(R.id.pb_sending);
		}
		return pbSending;
	}

	public ImageView getIvMsgSendFail() {
		if (ivMsgSendFail == null) {
			ivMsgSendFail = (ImageView) view.findViewById(R.id.ivMsgSendFail);
		}
		return ivMsgSendFail;
	}

	public TextView getNewReplyCount() {
		if (newReplyCount == null) {
			newReplyCount =  (TextView) view.findViewById(R.id.tvreplycount);
		}
		return newReplyCount;
	}
}
