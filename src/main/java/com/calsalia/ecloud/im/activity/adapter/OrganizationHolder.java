/*
 * Caches the views of one organization row, looked up by id once when the holder is built, so
 * later binds skip findViewById; any id missing from the layout leaves its public final field
 * null.
 */
package com.calsalia.ecloud.im.activity.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calsalia.ecloud.R;

public final class OrganizationHolder {
	public final RelativeLayout deptDiv;
	public final ImageView icon;
	public final ImageView contectButton;
	public final TextView title;
	public final TextView deptInfo;
	public OrganizationHolder(View view){
		deptDiv = (RelativeLayout)view.findViewById(R.id.dept_div);
		icon = (ImageView)view.findViewById(R.id.iv_dept_icon);
		title = (TextView)view.findViewById(R.id.tv_dept_name);
		contectButton = (ImageView)view.findViewById(R.id.iv_contect_button);
		deptInfo = (TextView)view.findViewById(R.id.dept_info);
	}
}
