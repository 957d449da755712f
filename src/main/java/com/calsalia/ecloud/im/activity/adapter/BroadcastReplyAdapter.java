/*
 * Fills a grid cell for each user who replied: the icon, then the name and a badge of unread
 * replies. The icon comes first from the user's stored album image, otherwise from the online
 * state. Views are found once per inflated cell and kept in a ReplyHolder in its tag.
 */
package com.calsalia.ecloud.im.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.model.BroadcastReply;
import com.calsalia.ecloud.utils.FileHelper;
import com.calsalia.ecloud.utils.ImageUtil;

import java.util.List;

/**
 * Grid of the users who replied to a broadcast: avatar, name and the count of unread replies.
 */
public class BroadcastReplyAdapter extends ArrayAdapter<BroadcastReply> {
	private final LayoutInflater mInflater;

	public BroadcastReplyAdapter(Context context, List<BroadcastReply> replies) {
		super(context, 0, replies);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ReplyHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.broadcast_reply_item, null);
			holder = new ReplyHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_user_icon);
			holder.name = (TextView) convertView.findViewById(R.id.tv_user_name);
			holder.newCount = (TextView) convertView.findViewById(R.id.tv_reply_new);
			convertView.setTag(holder);
		} else {
			holder = (ReplyHolder) convertView.getTag();
		}
		BroadcastReply reply = getItem(position);
		int userid = reply.getUserid();
		// An album image, when readUserAlbum returns one, wins over any status icon and is drawn
		// with round corners of radius 10.
		Bitmap album = FileHelper.readUserAlbum(userid, 90, 120, 1);
		if (album != null) {
			holder.icon.setImageBitmap(ImageUtil.toRoundCorner(album, 10));
		} else if (ECloudApp.i().getUserOnLineType(userid) == 2) {
			holder.icon.setImageResource(reply.getSex() == 0 ? R.drawable.lady_leave : R.drawable.man_leave);
		} else {
			holder.icon.setImageResource(ImageUtil.getUserStatusRes(userid, reply.getSex()));
		}
		holder.name.setText(reply.getUsername());
		// Only a positive count shows the badge. It is hidden otherwise, so a reused cell drops
		// the count of its earlier user.
		if (reply.getReplyNewCount() > 0) {
			holder.newCount.setText(String.valueOf(reply.getReplyNewCount()));
			holder.newCount.setVisibility(View.VISIBLE);
		} else {
			holder.newCount.setVisibility(View.GONE);
		}
		return convertView;
	}

	private static class ReplyHolder {
		ImageView icon;
		TextView name;
		TextView newCount;
	}
}
