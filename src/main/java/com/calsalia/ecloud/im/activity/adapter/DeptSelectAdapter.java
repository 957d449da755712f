/*
 * Binds department rows for the department picker. Each row has a checkbox whose tick is read from
 * the hosting DeptSelectActivity's selected-department map on every bind. Clicks change nothing
 * here; they pass the department and its current selection to a CheckBoxClickListenerNew, which
 * decides what to change.
 */
package com.calsalia.ecloud.im.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import com.calsalia.ecloud.R;
import com.calsalia.ecloud.im.activity.DeptElement;
import com.calsalia.ecloud.im.activity.DeptSelectActivity;
import com.calsalia.ecloud.im.activity.adapter.holder.DeptHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 部门选择列表适配器
 */
public class DeptSelectAdapter extends ArrayAdapter<DeptElement> {

    private Activity activity;
    private LayoutInflater mInflater;
    private CheckBoxClickListenerNew listener;

    /**
     * The activity must be a DeptSelectActivity, because getView casts it to read the selection.
     */
    public DeptSelectAdapter(Activity activity, List<DeptElement> objects, CheckBoxClickListenerNew listener) {
        super(activity, 0, objects);
        this.activity = activity;
        mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listener = listener;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DeptElement element = getItem(position);
		DeptHolder deptHolder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.im_dept_labelnode_select, null);
			deptHolder = new DeptHolder(convertView);
			convertView.setTag(deptHolder);
		} else {
			deptHolder = (DeptHolder) convertView.getTag();
		}

		deptHolder.getDeptTip().setText(element.getTitle());
		CheckBox checkBox = deptHolder.getCheckBox();
		checkBox.setVisibility(View.VISIBLE);
		// Level 0 rows show no checkbox.
		if (element.getElementLevel() == 0) {
			checkBox.setVisibility(View.GONE);
		}
		checkBox.setTag(element);
		// The box is cleared before the map check, so a recycled row does not keep another
		// department's tick.
		checkBox.setChecked(false);
		// The map is held by reference, so the click handler sees its contents at click time
		// rather than at bind time.
		final HashMap<Integer, DeptElement> selectDept = ((DeptSelectActivity) activity).getSelectDept();
		if (selectDept.containsKey(element.getId()))
			checkBox.setChecked(true);

		checkBox.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The second argument is whether the id was in the map before this click,
						// not the box's new state. For example, clicking an unselected department
						// passes false.
						DeptElement ele = (DeptElement) v.getTag();
						//设置状态
						if (listener != null) {
							//是否选中当前Item
							listener.onCheckBoxClick(ele, selectDept.containsKey(ele.getId()));
						}
					}
				}
		);
		convertView.setBackgroundResource(R.drawable.im_list_item_selector_level_1);
		return convertView;
	}
    public interface CheckBoxClickListener {
        void onCheckBoxClick(DeptElement ele, boolean isCheck);

        void onCheckBoxClick(ArrayList<DeptElement> ele, boolean isCheck);
    }

    public interface CheckBoxClickListenerNew {
        void onCheckBoxClick(DeptElement ele, boolean isCheck);
    }

}
