/*
 * Holds lazily found references to the widgets of one contact row in the organisation tree, from
 * the avatar and its frame to the name, signature and leave marker. Each getter calls findViewById
 * on the stored view only while its field is still null, so the tree search runs once per widget
 * per row view.
 */
package com.calsalia.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsalia.ecloud.R;

/**
 * 组织架构联系人ViewHolder
 */
public class ContactItemHolder  {
    //联系人图标
    private ImageView ivItemIcon;
    //不带背景边的联系人头像
    private ImageView ivItemIconBg;
    //联系人名称
    private TextView tvItemName;
    //联系人签名
    private TextView tvItemSign;
    //联系人移动标识
    private ImageView ivItemLeaveIcon;
    //联系人图标框
    private FrameLayout itemIconLayout;
    //view
    private View view;

    /**
     * Stores only the row view; no lookup happens until a getter runs, and a null view makes every
     * getter throw NullPointerException.
     */
    public ContactItemHolder(View view) {
        this.view = view;
    }

    public ImageView getItemIcon() {
        if (ivItemIcon == null) {
            ivItemIcon = (ImageView) view.findViewById(R.id.iv_user_icon);
        }
        return ivItemIcon;
    }
    /**
     * Reads iv_user_icon_bg, a separate widget from iv_user_icon, so the two avatar images are
     * returned as distinct views.
     */
    public ImageView getItemIconBg() {
        if (ivItemIconBg == null) {
            ivItemIconBg = (ImageView) view.findViewById(R.id.iv_user_icon_bg);
        }
        return ivItemIconBg;
    }

    public TextView getItemName() {
        if (tvItemName == null) {
            tvItemName = (TextView) view.findViewById(R.id.tv_user_name);
        }
        return tvItemName;
    }

    public TextView getItemSign() {
        if (tvItemSign == null) {
            tvItemSign = (TextView) view.findViewById(R.id.tv_user_sign);
        }
        return tvItemSign;
    }

    public ImageView getItemLeaveIcon() {
        if (ivItemLeaveIcon == null) {
            ivItemLeaveIcon = (ImageView) view.findViewById(R.id.iv_leave_ico);
        }
        return ivItemLeaveIcon;
    }

    public FrameLayout getItemIconLayout() {
        if (itemIconLayout == null) {
            itemIconLayout = (FrameLayout) view.findViewById(R.id.iv_user_icon_l);
        }
        return itemIconLayout;
    }

}
