/*
 * Keeps the seven child views of one member row, found once by id, so the member adapter can
 * attach the holder as the row tag and rebind a recycled row directly.
 */
package com.calsalia.ecloud.schedule.activity.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calsalia.ecloud.R;

public class ScheduleMemberHolder{

	
	public  final RelativeLayout deptDiv;
	
	/**
	 * 头像Icon的View
	 */
	public  final ImageView icon;
	
	/**
	 * 节点标题
	 */
	public  final TextView title;
	
	/**
	 * 选择框控件
	 */
	public  final CheckBox chk;
	
	/**
	 * 离开状态标示图标
	 */

	public  final ImageView leaveico;
	
	/**
	 * 删除节点ico
	 */
	public  final ImageView ivDeleteIco;
	
	/**
	 * 编辑Ico
	 */
	public  final ImageView ivEditIcon;
	
	/**
	 * A missing id leaves the matching field null; a view of another class makes its cast throw
	 * ClassCastException.
	 */
	public ScheduleMemberHolder(View view){
		 deptDiv = (RelativeLayout)view.findViewById(R.id.dept_div);
		 icon = (ImageView)view.findViewById(R.id.iv_dept_icon);
		 title = (TextView)view.findViewById(R.id.tv_dept_name);
		 chk = (CheckBox)view.findViewById(R.id.chk);
		 leaveico = (ImageView)view.findViewById(R.id.iv_leave_ico);
		 ivDeleteIco = (ImageView)view.findViewById(R.id.iv_delete_ico);
		 ivEditIcon = (ImageView)view.findViewById(R.id.iv_edit_icon);
    }
	
}
