/*
 * Shows sent broadcasts on the same row layout and holder as BroadcastAdapter, reusing rows
 * through the holder kept in the view tag. Each row has a fixed group icon, the subject as the
 * name, the last content, the send time and a reply-count badge.
 */
package com.calsalia.ecloud.im.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.calsalia.ecloud.R;
import com.calsalia.ecloud.im.activity.adapter.holder.BroadcastConversationHolder;
import com.calsalia.ecloud.model.BroadcastChatModel;
import com.calsalia.ecloud.utils.DateUtil;

import java.util.List;

/**
 * Sent broadcasts (一呼万应): subject, last content, send time and the count of replies.
 */
public class BroadcastConversationAdapter extends ArrayAdapter<BroadcastChatModel> {
	private final LayoutInflater mInflater;

	public BroadcastConversationAdapter(Context context, List<BroadcastChatModel> list) {
		super(context, 0, list);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BroadcastConversationHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.im_broadcast_conversation_item, null);
			holder = new BroadcastConversationHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (BroadcastConversationHolder) convertView.getTag();
		}
		BroadcastChatModel model = getItem(position);
		holder.getContactLogo().setImageResource(R.drawable.group_default);
		holder.getContactName().setText(model.getSubject());
		holder.getContent().setText(model.getContent());
		// A send time of 0 leaves the time empty rather than formatting the epoch. Otherwise
		// seconds become milliseconds in long arithmetic.
		holder.getTime().setText(model.getSendTime() == 0 ? ""
				: DateUtil.getTimeStr("yyyy-MM-dd HH:mm", model.getSendTime() * 1000L));
		// The badge is shown only for a positive count; for example, 3 shows "3". The else branch
		// hides it again because a reused row may still show the badge of an earlier item.
		if (model.getReplyCount() > 0) {
			holder.getUnReadCount().setText(String.valueOf(model.getReplyCount()));
			holder.getUnReadCount().setVisibility(View.VISIBLE);
		} else {
			holder.getUnReadCount().setVisibility(View.GONE);
		}
		return convertView;
	}
}
