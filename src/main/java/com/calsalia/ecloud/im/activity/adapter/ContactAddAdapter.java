/*
 * Shows a department tree of DeptElements as a checklist for adding members. Department nodes
 * (element type 0) get a fold icon and no checkbox. People get a status icon and a checkbox,
 * unless their id is already in memberids. One shared checkbox listener finds its element through
 * the checkbox tag, stores the new state and reports it to the ElementClickListener passed to the
 * constructor.
 */
package com.calsalia.ecloud.im.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.im.activity.DeptElement;
import com.calsalia.ecloud.utils.ImageUtil;

import java.util.ArrayList;
import java.util.HashSet;

public class ContactAddAdapter extends ArrayAdapter<DeptElement>{

	private LayoutInflater mInflater;
	/**
	 * Ids of users who are already members; their rows hide the checkbox so they cannot be picked
	 * again.
	 */
	private HashSet<Integer> memberids;
	private ElementClickListener listener;
	/**
	 * 重写构造函数
	 * @param context
	 * @param objects
	 * @param listener
	 * @param memberids
	 */
	public ContactAddAdapter(Context context,ArrayList<DeptElement> objects ,ElementClickListener listener,HashSet<Integer> memberids) {
		super(context, 0,objects);
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.listener = listener;
		this.memberids = memberids;
	}

	
	private final View.OnClickListener checkBoxOnClick = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			CheckBox chk = (CheckBox)v;
			DeptElement element = (DeptElement)chk.getTag();
			
			boolean checked = chk.isChecked();
			// The listener is called only when the box state differs from the element's, so a
			// click that leaves them equal sends no callback.
			if(checked != element.isChecked())
			{
				element.setChecked(chk.isChecked());
				listener.onClick(element, chk.isChecked());
			}
		
		}
	};
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DeptElement element = getItem(position);
		ChatMemberHolder holder;
		if(convertView == null) {
			convertView = mInflater.inflate(R.layout.im_chat_addmember_item, null);
			holder = new ChatMemberHolder(convertView);
			convertView.setTag(holder);
		}else {
			holder = (ChatMemberHolder)convertView.getTag();
		}
		
		// setChecked does not fire an OnClickListener, so rebinding a recycled row here reports no
		// change.
		holder.chk.setChecked(element.isChecked());
		holder.chk.setTag(element);
		holder.chk.setOnClickListener(checkBoxOnClick); 
		holder.title.setText(element.getTitle());
		// Reset to visible because a recycled view may still be GONE from a department row or an
		// existing-member row.
		holder.chk.setVisibility(View.VISIBLE);
		if (element.getElementType() == 0) {
			if(element.isFold()) holder.icon.setImageResource(R.drawable.expand); 
			else holder.icon.setImageResource(R.drawable.normal);
			holder.chk.setVisibility(View.GONE);
			
			// Indent grows 30 pixels per tree level, so level 2 gives a left padding of 60; level
			// 0 departments also get the top-level background.
			holder.deptDiv.setPadding(element.getElementLevel()*30, holder.deptDiv.getPaddingTop(), holder.deptDiv.getPaddingRight(), holder.deptDiv.getPaddingBottom());
			holder.title.setPadding(0, holder.title.getPaddingTop(), holder.title.getPaddingRight(), holder.title.getPaddingBottom());
			if (element.getElementLevel()==0){
				convertView.setBackgroundResource(R.drawable.im_list_item_selector_level_1);
			}else {
				convertView.setBackgroundResource(R.drawable.im_list_item_selector_level_2);
			}
		}
		else 
		{
			if (memberids.contains(element.getId()))
			{
				holder.chk.setVisibility(View.GONE);
			}
			
			int resid = ImageUtil.getUserStatusRes(element.getId(), element.getSex());
			// Online type 2 replaces the status icon with the leave variant for the element's sex.
			if(ECloudApp.i().getUserOnLineType(element.getId()) == 2)
			{
				if(element.getSex() == 0) resid = R.drawable.lady_leave; //女
				else resid = R.drawable.man_leave; //男
			}
			
			holder.icon.setImageResource(resid);
			
			holder.deptDiv.setPadding(element.getElementLevel()*30, holder.deptDiv.getPaddingTop(), holder.deptDiv.getPaddingRight(), holder.deptDiv.getPaddingBottom());
			holder.title.setPadding(10, holder.title.getPaddingTop(), holder.title.getPaddingRight(), holder.title.getPaddingBottom());
			convertView.setBackgroundResource(R.drawable.im_list_item_selector_level_3);
		}
	
		
		return convertView;
	}
	/**
	 * 选择状态改变通知回调
	 */
	public interface ElementClickListener{
		public void onClick(DeptElement element, boolean checked);
	}
}
