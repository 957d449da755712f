/*
 * Caches the child views of one inflated reply-list row, so each findViewById lookup normally runs
 * once per row. Every getter looks its view up on the first call and returns the stored reference
 * afterwards. The adapter keeps one holder as the row's tag and reuses it whenever that row is
 * recycled.
 */
package com.calsalia.ecloud.im.activity.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calsalia.ecloud.R;

public class BroadcastReplyListHolder {
	/**
	 * Root of the inflated row; every lookup searches beneath it.
	 */
	private View view;
	
	/**
	 * Each view field stays null until its getter is first called; if an id is missing from the
	 * layout, the field stays null and the lookup repeats on every call.
	 */
	private RelativeLayout deptDiv;
	private RelativeLayout deptIconDiv;
	private ImageView foldIcon;
	private RelativeLayout userIconDiv;
	private ImageView userIcon;
	private TextView title;
	private TextView replycount;
	private TextView userReply;
	
	public BroadcastReplyListHolder(View view) {
		this.view = view;
	}
	
	public RelativeLayout getDeptDiv() {
		if (deptDiv == null)
			deptDiv = (RelativeLayout) this.view.findViewById(R.id.dept_div);
		return deptDiv;
	}
	
	public RelativeLayout getUserIconDiv() {
		if (userIconDiv == null)
			userIconDiv = (RelativeLayout) this.view.findViewById(R.id.user_icon_div);
		return userIconDiv;
	}
	
	public RelativeLayout getDeptIconDiv() {
		if (deptIconDiv == null)
			deptIconDiv = (RelativeLayout) this.view.findViewById(R.id.dept_icon_div);
		return deptIconDiv;
	}
	
	public ImageView getFoldIcon() {
		if (foldIcon == null)
			foldIcon = (ImageView) this.view.findViewById(R.id.iv_flod_icon);
		return foldIcon;
	}
	
	public ImageView getUserIcon() {
		if (userIcon == null)
			userIcon = (ImageView) this.view.findViewById(R.id.iv_user_icon);
		return userIcon;
	}
	
	public TextView getTitle() {
		if (title == null)
			title = (TextView) this.view.findViewById(R.id.tv_dept_name);
		return title;
	}
	
	public TextView getReplyCount() {
		if (replycount == null)
			replycount = (TextView) this.view.findViewById(R.id.tvreplycount);
		return replycount;
	}
	
	public TextView getUserReply() {
		if (userReply == null)
			userReply = (TextView) this.view.findViewById(R.id.tv_user_reply);
		return userReply;
	}
	
	
}
