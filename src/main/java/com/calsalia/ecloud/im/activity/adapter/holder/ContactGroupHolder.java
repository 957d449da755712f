/*
 * Caches the folder icon and folder name of one organisation-tree folder row, finding each by id
 * on first request and reusing it afterwards.
 */
package com.calsalia.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsalia.ecloud.R;

/**
 * 组织架构文件夹ViewHolder
 */
public class ContactGroupHolder {
    //文件夹图标
    private ImageView ivDeptIcon;
    //文件夹名称
    private TextView tvDeptName;
    //view
    private View view;

    /**
     * Keeps the row view for later lookups; a null view makes each getter throw
     * NullPointerException.
     */
    public ContactGroupHolder(View view) {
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

}
