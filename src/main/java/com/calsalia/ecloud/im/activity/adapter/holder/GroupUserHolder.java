/*
 * Exposes the widgets of one user row, from the avatar and its background to the name, signature,
 * department, mobile marker and divider area. Each getter runs findViewById on the stored view
 * while its field is null and returns the cached field after that.
 */
package com.calsalia.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calsalia.ecloud.R;

//-----------视图缓存-------------------------------------------------------------------------
public class GroupUserHolder {
    /**
     * 用户头像
     */
    private ImageView ivUserIcon;
    /**
     * 用户头像背景框
     */
    private ImageView ivUserIconBg;
    /**
     * 用户姓名
     */
    private TextView tvUserName;
    /**
     * 用户签名
     */
    private TextView tvUserSign;
    /**
     * 用户部门
     */
    private TextView tvUserDept;
    /**
     * 用户移动标识
     */
    private ImageView ivMobileIcon;
    /**
     * divide线
     */
    private RelativeLayout paddingLayout;

    /**
     * The row view that every getter searches; a null view here makes each getter throw
     * NullPointerException.
     */
    private View view;

    public GroupUserHolder(View view) {
        this.view = view;
    }

    public ImageView getUserIcon() {
        if (ivUserIcon == null) {
            ivUserIcon = (ImageView) view.findViewById(R.id.iv_user_icon);
        }
        return ivUserIcon;
    }
    public ImageView getUserIconBg() {
        if (ivUserIconBg == null) {
            ivUserIconBg = (ImageView) view.findViewById(R.id.iv_user_icon_bg);
        }
        return ivUserIconBg;
    }

    public TextView getUserName() {
        if (tvUserName == null) {
            tvUserName = (TextView) view.findViewById(R.id.tv_user_name);
        }
        return tvUserName;
    }

    public TextView getUserSign() {
        if (tvUserSign == null) {
            tvUserSign = (TextView) view.findViewById(R.id.tv_user_sign);
        }
        return tvUserSign;
    }

    /**
     * Reads tv_dept_name, the id other holders use for a folder name or title, so the department
     * appears in the TextView with that id in the user row layout.
     */
    public TextView getUserDept() {
        if (tvUserDept == null) {
            tvUserDept = (TextView) view.findViewById(R.id.tv_dept_name);
        }
        return tvUserDept;
    }

    public ImageView getMobileIcon() {
        if (ivMobileIcon == null) {
            ivMobileIcon = (ImageView) view.findViewById(R.id.iv_leave_ico);
        }
        return ivMobileIcon;
    }

    /**
     * Casts padding_div to RelativeLayout. A null result, when the layout lacks the id, is not
     * cached, so each call searches again.
     */
    public RelativeLayout getPaddingLayout() {
        if(paddingLayout == null){
            paddingLayout = (RelativeLayout)view.findViewById(R.id.padding_div);
        }
        return paddingLayout;
    }
}
