package com.calsalia.ecloud.im.activity.adapter;

import android.view.View;

import java.util.List;

/**
 * The read and unread pages of ChatReaderActivity.
 */
public class ReaderPageAdapter extends ContactSelectPagerAdapter {

    public ReaderPageAdapter(List<View> views) {
        super(views);
    }
}
