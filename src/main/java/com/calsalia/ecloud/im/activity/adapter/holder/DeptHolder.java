package com.calsalia.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.CheckBox;

import com.calsalia.ecloud.R;

/**
 * Row of im_dept_labelnode_select: the department label of LabelHolder plus its check box.
 */
public class DeptHolder extends LabelHolder {
    private CheckBox checkBox;
    private View view;

    public DeptHolder(View view) {
        super(view);
        this.view = view;
    }

    public CheckBox getCheckBox() {
        if (this.checkBox == null) {
            this.checkBox = (CheckBox) this.view.findViewById(R.id.chk);
        }
        return this.checkBox;
    }
}
