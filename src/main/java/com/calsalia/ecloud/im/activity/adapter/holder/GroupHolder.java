/*
 * Caches the icon, name and count texts of a group row, looking each up by id in the stored view
 * on the first getter call. It reads iv_dept_icon and tv_dept_name like the folder holder and adds
 * tv_dept_count.
 */
package com.calsalia.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsalia.ecloud.R;

//-----------视图缓存-------------------------------------------------------------------------

public class GroupHolder {

    private ImageView ivDeptIcon;
    private TextView tvDeptName, tvDeptCount;

    private View view;

    /**
     * Stores only the view; the getters find their widgets lazily.
     */
    public GroupHolder(View view) {
        this.view = view;
    }




    public ImageView getIvDeptIcon() {
        if (ivDeptIcon == null) {
            ivDeptIcon = (ImageView) view.findViewById(R.id.iv_dept_icon);
        }
        return ivDeptIcon;
    }

    public TextView getTvDeptName() {
        if (tvDeptName == null) {
            tvDeptName = (TextView) view.findViewById(R.id.tv_dept_name);
        }
        return tvDeptName;
    }

    public TextView getTvDeptCount() {
        if (tvDeptCount == null) {
            tvDeptCount = (TextView) view.findViewById(R.id.tv_dept_count);
        }
        return tvDeptCount;
    }

}
