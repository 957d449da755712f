/*
 * Caches the avatar, name and leave marker of a forward list row. Each is found by id in the
 * stored view on first request and returned from its field afterwards.
 */
package com.calsalia.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsalia.ecloud.R;

/**
 * Reads the same three ids as the avatar, name and leave getters of ContactItemHolder.
 */
public class ForwardItemHolder {

    //联系人图标
    private ImageView ivItemIcon;
    //联系人名称
    private TextView tvItemName;
    //联系人移动图标
    private ImageView leaveIco;
    //view
    private View view;

    public ForwardItemHolder(View view) {
        this.view = view;
    }

    public ImageView getItemIcon() {
        if (ivItemIcon == null) {
            ivItemIcon = (ImageView) view.findViewById(R.id.iv_user_icon);
        }
        return ivItemIcon;
    }

    public TextView getItemName() {
        if (tvItemName == null) {
            tvItemName = (TextView) view.findViewById(R.id.tv_user_name);
        }
        return tvItemName;
    }
    public ImageView getLeaveIco() {
        if (leaveIco == null) {
            leaveIco = (ImageView) view.findViewById(R.id.iv_leave_ico);
        }
        return leaveIco;
    }

}
