/*
 * Holds the views of one chat member row, looked up once by id when the row is inflated, so an
 * adapter can keep it in the view's tag and skip searching the layout on every bind.
 */
package com.calsalia.ecloud.im.activity.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calsalia.ecloud.R;
import com.calsalia.ecloud.component.CircleImageView;

/**
 * Adapter 中使用到的缓存类
 *
 */
public  class ChatMemberHolder {
    public final RelativeLayout deptDiv;
    public final TextView title;
    public final CircleImageView icon;
    public final CheckBox chk;
    public final ImageView  leaveico;//离开状态
    public final ImageView  ivDeleteIco ;
    public final ImageView  ivEditIcon ;
    /**
     * Each field is filled from the given row view; an id the layout lacks leaves that field null.
     */
    public ChatMemberHolder(View parent){
        this.deptDiv=(RelativeLayout)parent.findViewById(R.id.dept_div);
        this.icon = (CircleImageView) parent.findViewById(R.id.iv_dept_icon);
        this.title = (TextView) parent.findViewById(R.id.tv_dept_name);
        this.chk=(CheckBox) parent.findViewById(R.id.chk);
        this.leaveico=(ImageView) parent.findViewById(R.id.iv_leave_ico);
        this.ivDeleteIco=(ImageView) parent.findViewById(R.id.iv_delete_ico);
        this.ivEditIcon=(ImageView) parent.findViewById(R.id.iv_edit_icon);
    }


}
