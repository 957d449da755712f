/*
 * Serves one row of a contact-or-folder picker, covering the folder container and icon, the
 * contact avatar, markers and texts, the next arrow and the selection checkbox. Every getter finds
 * its widget by id in the stored row view on the first call. After that it returns the cached
 * field.
 */
package com.calsalia.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calsalia.ecloud.R;

/**
 * 选择联系人/文件夹ViewHolder
 */
public class ContactSelectHolder {
    //联系人、文件夹图标
    private ImageView deptIcon, userIcon, ivMobileIcon;
    //联系人、文件夹名称
    private TextView title, lable, userRemark, userFullDept;

    //CheckBox
    private CheckBox chk;
    //文件夹背景
    private RelativeLayout deptDiv;
    //联系人图标背景
    private RelativeLayout userIconDiv;
    //文件夹图标背景
    private RelativeLayout deptIconDiv;
    /**
     * Found through item_iv_next and text_part by the two getters just below; no other code in the
     * class sets these fields.
     */
    private ImageView itemNext;
    private LinearLayout textPart;
    //view
    private View view;

    /**
     * Stores the row view. Every getter dereferences it, so a null view shows up as
     * NullPointerException on the first getter call, not here.
     */
    public ContactSelectHolder(View view) {
        this.view = view;
    }


    public LinearLayout getTextPart() {
        if (textPart == null) {
            textPart = (LinearLayout) view.findViewById(R.id.text_part);
        }
        return textPart;
    }

    public ImageView getItemNext() {
        if (itemNext == null) {
            itemNext = (ImageView) view.findViewById(R.id.item_iv_next);
        }
        return itemNext;
    }

    public RelativeLayout getDeptDiv() {
        if (deptDiv == null) {
            deptDiv = (RelativeLayout) view.findViewById(R.id.dept_div);
        }
        return deptDiv;
    }


    public RelativeLayout getUserIconDiv() {
        if (userIconDiv == null) {
            userIconDiv = (RelativeLayout) view.findViewById(R.id.user_icon_div);
        }
        return userIconDiv;
    }

    public RelativeLayout getDeptIconDiv() {
        if (deptIconDiv == null) {
            deptIconDiv = (RelativeLayout) view.findViewById(R.id.dept_icon_div);
        }
        return deptIconDiv;
    }

    /**
     * Looks up iv_flod_icon rather than the iv_dept_icon the folder holders read, so the picker
     * layout needs that id for this to return non-null.
     */
    public ImageView getDeptIcon() {
        if (deptIcon == null) {
            deptIcon = (ImageView) view.findViewById(R.id.iv_flod_icon);
        }
        return deptIcon;
    }

    /**
     * Uses the same iv_leave_ico id as the contact, forward and group-user holders.
     */
    public ImageView getMobileIcon() {
        if (ivMobileIcon == null) {
            ivMobileIcon = (ImageView) view.findViewById(R.id.iv_leave_ico);
        }
        return ivMobileIcon;
    }

    public ImageView getUserIcon() {
        if (userIcon == null) {
            userIcon = (ImageView) view.findViewById(R.id.iv_user_icon);
        }
        return userIcon;
    }

    /**
     * Uses tv_dept_name, the id the folder holders read for a folder name; the group-user holder
     * reads the same id as a department.
     */
    public TextView getTitle() {
        if (title == null) {
            title = (TextView) view.findViewById(R.id.tv_dept_name);
        }
        return title;
    }

    public TextView getUserFullDept() {
        if (userFullDept == null) {
            userFullDept = (TextView) view.findViewById(R.id.tv_full_dept_name);
        }
        return userFullDept;
    }

    public TextView getLable() {
        if (lable == null) {
            lable = (TextView) view.findViewById(R.id.contact_select_lable);
        }
        return lable;
    }

    public TextView getUserRemark() {
        if (userRemark == null) {
            userRemark = (TextView) view.findViewById(R.id.tv_user_remark);
        }
        return userRemark;
    }

    public CheckBox getChk() {
        if (chk == null) {
            chk = (CheckBox) view.findViewById(R.id.chk);
        }
        return chk;
    }


}
