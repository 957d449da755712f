/*
 * Shows received broadcasts in a list: ArrayAdapter keeps the items, and getView fills a row of
 * im_broadcast_conversation_item through the holder stored in the row's tag. A row is inflated
 * only when none is offered for reuse.
 */
package com.calsalia.ecloud.im.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.calsalia.ecloud.R;
import com.calsalia.ecloud.im.activity.adapter.holder.BroadcastConversationHolder;
import com.calsalia.ecloud.model.Broadcast;
import com.calsalia.ecloud.utils.DateUtil;
import com.calsalia.ecloud.utils.ImageUtil;

import java.util.List;

/**
 * Received broadcasts: the sender's status icon and name, the send time and the title.
 */
public class BroadcastAdapter extends ArrayAdapter<Broadcast> {
	private final LayoutInflater mInflater;

	public BroadcastAdapter(Context context, List<Broadcast> broadcasts) {
		super(context, 0, broadcasts);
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
		Broadcast broadcast = getItem(position);
		// senderid is text. If it is null or not a number, parseInt throws NumberFormatException
		// and the icon is looked up for user 0.
		int senderid = 0;
		try {
			senderid = Integer.parseInt(broadcast.senderid);
		} catch (NumberFormatException e) {
		}
		holder.getContactLogo().setImageResource(ImageUtil.getUserStatusRes(senderid, broadcast.sex));
		holder.getContactName().setText(broadcast.SendUser);
		// SendTime counts seconds. The 1000L factor turns it into milliseconds in long arithmetic,
		// so a count in the billions cannot overflow int.
		holder.getTime().setText(DateUtil.getTimeStr("yyyy-MM-dd HH:mm", broadcast.SendTime * 1000L));
		holder.getContent().setText(broadcast.Title);
		// In this row layout the badge carries BroadcastConversationAdapter's reply count; here it
		// is always hidden.
		holder.getUnReadCount().setVisibility(View.GONE);
		return convertView;
	}
}
