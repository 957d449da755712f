/*
 * Binds MyMenuModel entries to menu rows that show a title, an optional icon and an unread badge.
 * Each getView call inflates a fresh row instead of reusing convertView, so nothing from an
 * earlier row carries over.
 */
package com.calsalia.ecloud.im.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsalia.ecloud.R;
import com.calsalia.ecloud.model.MyMenuModel;

import java.util.ArrayList;

public class MyMenuAdapter extends BaseAdapter {

	private ArrayList<MyMenuModel> my_menus;
	private LayoutInflater inflater;

	public MyMenuAdapter(Context context, ArrayList<MyMenuModel> menus) {
		inflater = LayoutInflater.from(context);
		my_menus = menus;
	}

	@Override
	public int getCount() {
		// The menu list must be non-null; there is no empty fallback.
		return my_menus.size();
	}

	@Override
	public Object getItem(int position) {
		return my_menus.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyMenuModel item = my_menus.get(position);
		View view = inflater.inflate(R.layout.im_my_menu_item, null);
		ImageView menuPicIv = (ImageView) view.findViewById(R.id.menu_pic_iv);
		TextView titleTv = (TextView) view.findViewById(R.id.title_tv);
		TextView unread_tv = (TextView) view.findViewById(R.id.unread_tv);
		ImageView ivEditIcon = (ImageView) view.findViewById(R.id.iv_edit_icon);
		
		titleTv.setText(item.getMenuName());
		// An icon resource id of 0 means no icon: the layout's default image stays and the edit
		// icon is hidden.
		if (item.getIconRes() != 0) {
			menuPicIv.setImageResource(item.getIconRes());
		} else {
			ivEditIcon.setVisibility(View.GONE);
		}

		// Counts of zero or below hide the badge; a count of 3 shows "3".
		if (item.getUnReadCount() > 0) {
			unread_tv.setVisibility(View.VISIBLE);
			unread_tv.setText(String.valueOf(item.getUnReadCount()));
		} else {
			unread_tv.setVisibility(View.GONE);
		}
		return view;
	}

}
