/*
 * Caches the single tip TextView of a label row, found through iv_dept_tip on first use.
 */
package com.calsalia.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.TextView;

import com.calsalia.ecloud.R;

public class LabelHolder {
    private TextView tvTip;
    private View view;

    public LabelHolder(View view) {
        this.view = view;
    }

    /**
     * If the row lacks iv_dept_tip, the null result is not cached, so every call searches again
     * and returns null.
     */
    public TextView getDeptTip() {
        if(this.tvTip == null) {
            this.tvTip = (TextView)this.view.findViewById(R.id.iv_dept_tip);
        }

        return this.tvTip;
    }
}
