package com.calsalia.ecloud.im.activity.adapter;

import android.view.View;

import java.util.List;

/**
 * Pages of the face panel, one grid of FaceImageAdapter per page.
 */
public class FacePagerAdapter extends ContactSelectPagerAdapter {

    public FacePagerAdapter(List<View> views) {
        super(views);
    }
}
