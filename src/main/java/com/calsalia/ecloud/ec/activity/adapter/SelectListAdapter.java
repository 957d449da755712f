/*
 * Renders SelectItemHolder rows from the select_list_item layout, reusing convertView when one is
 * given; the adapter only displays the selected flag and never changes it.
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
import com.calsalia.ecloud.ec.activity.adapter.holder.SelectItemHolder;

import java.util.List;

/**
 * 单选列表：每行显示名称，选中的行显示勾选图标
 */
public class SelectListAdapter extends ArrayAdapter<SelectItemHolder> {

	public SelectListAdapter(Context context, List<SelectItemHolder> listData) {
		super(context, 0, listData);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.select_list_item, null);
		}
		// Views are looked up on each bind, with no cached holder. INVISIBLE rather than GONE
		// keeps the check icon's space, so unselected rows keep the same layout.
		SelectItemHolder item = getItem(position);
		((TextView) convertView.findViewById(R.id.select_item_name)).setText(item.getName());
		((ImageView) convertView.findViewById(R.id.select_item_check))
				.setVisibility(item.isSelected() ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}
}
