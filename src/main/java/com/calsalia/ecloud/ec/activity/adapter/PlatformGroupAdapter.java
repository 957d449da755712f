/*
 * Binds each ChatModel to a recycled list row through a ViewHolder kept in the row's tag, showing
 * subject, last content, a formatted time and an unread badge. Every bind sets each field afresh,
 * because a recycled row still shows the previous item's values.
 */
package com.calsalia.ecloud.ec.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsalia.ecloud.R;
import com.calsalia.ecloud.model.ChatModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 服务号下的群组列表：群名、最后一条内容、时间、未读数
 */
public class PlatformGroupAdapter extends ArrayAdapter<ChatModel> {
	/**
	 * One formatter per adapter, and getView is its only user.
	 */
	private final SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");

	public PlatformGroupAdapter(Context context, List<ChatModel> listData) {
		super(context, 0, listData);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.service_chat_list_item, null);
			holder = new ViewHolder();
			holder.ivGroupLogo = (ImageView) convertView.findViewById(R.id.ivServiceLogo);
			holder.tvGroupName = (TextView) convertView.findViewById(R.id.tvServiceName);
			holder.tvLastContent = (TextView) convertView.findViewById(R.id.tvLastContent);
			holder.tvChatTime = (TextView) convertView.findViewById(R.id.tvChatTime);
			holder.tvMsgUnread = (TextView) convertView.findViewById(R.id.tvMsgUnread);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ChatModel chat = getItem(position);
		// The logo is always the default group image; no per-group logo is loaded.
		holder.ivGroupLogo.setImageResource(R.drawable.group_default);
		holder.tvGroupName.setText(chat.getSubject());
		holder.tvLastContent.setText(chat.getContent());
		// chattime is in seconds and 0 means no time. Multiplying by 1000L in long avoids int
		// overflow, e.g. 1700000000 s becomes 1700000000000 ms.
		holder.tvChatTime.setText(chat.getChattime() == 0 ? "" : sdf.format(new Date(chat.getChattime() * 1000L)));
		// A count of 0 or less hides the badge; otherwise the badge shows the number as text.
		if (chat.getUnReadCount() > 0) {
			holder.tvMsgUnread.setVisibility(View.VISIBLE);
			holder.tvMsgUnread.setText(String.valueOf(chat.getUnReadCount()));
		} else {
			holder.tvMsgUnread.setVisibility(View.GONE);
		}
		return convertView;
	}

	private static class ViewHolder {
		ImageView ivGroupLogo;
		TextView tvGroupName;
		TextView tvLastContent;
		TextView tvChatTime;
		TextView tvMsgUnread;
	}
}
