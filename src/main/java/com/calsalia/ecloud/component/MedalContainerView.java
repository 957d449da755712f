/*
 * A LinearLayout that shows one 24dp medal icon per medal code and, when tapped, opens a browser
 * page describing the user's medals. Codes map to drawables by position: iconNames and iconIds are
 * parallel arrays, so one index picks both a name and its image. The tap does something only after
 * setUsercode has supplied a non-empty code.
 */
package com.calsalia.ecloud.component;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calsalia.ecloud.R;
import com.calsalia.ecloud.api.OtherBaseRequest;
import com.calsalia.ecloud.ec.brower.BrowserActivity;
import com.calsalia.ecloud.utils.DensityUtil;

import java.util.Arrays;

public class MedalContainerView extends LinearLayout implements View.OnClickListener {
    /**
     * Must stay sorted for the binary search in addMedalView and stay in the same order as
     * iconIds.
     */
    private String[] iconNames = {"M1", "M2", "M3", "T1", "T2", "T3", "TL1", "TL2", "TL3"};
    private Integer[] iconIds = {
            R.drawable.medal_m1, R.drawable.medal_m2, R.drawable.medal_m3,
            R.drawable.medal_t1, R.drawable.medal_t2, R.drawable.medal_t3,
            R.drawable.medal_tl1, R.drawable.medal_tl2, R.drawable.medal_tl3};

    private String usercode;

    private Context mContext;

    public MedalContainerView(Context context) {
        this(context, null);
    }

    public MedalContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MedalContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
    }

    /**
     * Each call appends icons to any already shown. A code missing from iconNames gives a negative
     * search result, and indexing iconIds with it throws.
     */
    public void addMedalView(String[] medals) {
        for (String medal : medals) {
            ImageView imageView = new ImageView(mContext);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(DensityUtil.dip2px(mContext, 24), DensityUtil.dip2px(mContext, 24)));
            // Padding is in raw pixels, unlike the size, which is converted from dp.
            imageView.setPadding(0, 5,5,5);
            int index = Arrays.binarySearch(iconNames, medal);
            Integer id = iconIds[index];
            imageView.setImageResource(id);
            this.addView(imageView);
        }
        this.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (!TextUtils.isEmpty(usercode)) {
            showDetail(String.format(OtherBaseRequest.MEDAL_DESC_URL, usercode));
        }
    }

    private void showDetail(String descUrl) {
        // A URL containing VIEWSHOW_NOHEAD passes "0" as IS_SHOWHEAD; any other URL passes "1".
        String isShowHead = descUrl.contains("VIEWSHOW_NOHEAD") ? "0" : "1";
        Intent intent = new Intent(getContext(), BrowserActivity.class);
        intent.putExtra(BrowserActivity.IS_SHOWHEAD, isShowHead);
        intent.putExtra("url", descUrl);
        getContext().startActivity(intent);
    }

    public String getUsercode() {
        return usercode;
    }

    public void setUsercode(String usercode) {
        this.usercode = usercode;
    }
}
