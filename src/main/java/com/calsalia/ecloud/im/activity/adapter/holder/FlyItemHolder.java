/*
 * Caches the widgets of one 飞达 message row, from its outer frame and title icon to the status,
 * title, image strip and time text. Each getter finds its widget by id in the stored view once and
 * returns the stored field on later calls. getView exposes the row itself.
 */
package com.calsalia.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsalia.ecloud.R;

/**
 * 飞达消息ViewHolder
 */
public class FlyItemHolder {
    //飞达消息主体框
    private LinearLayout flyItem;
    //飞达消息标题图标
    private ImageView titleIconItem;
    //飞达消息状态
    private TextView statusItem;
    //飞达消息标题
    private TextView titleItem;
    //飞达消息图片框
    private LinearLayout imageItem;
    //飞达消息时间
    private TextView timeItem;
    //view
    private View view;

    /**
     * Keeps the row view; lookups wait for the getters, which throw NullPointerException if it is
     * null.
     */
    public FlyItemHolder(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }

    public LinearLayout getFlyItem() {
        if (flyItem == null) {
            flyItem = (LinearLayout) view.findViewById(R.id.fly_item);
        }
        return flyItem;
    }

    public ImageView getTitleIconItem() {
        if (titleIconItem == null) {
            titleIconItem = (ImageView) view.findViewById(R.id.fly_title_icon);
        }
        return titleIconItem;
    }

    public TextView getStatusItem() {
        if (statusItem == null) {
            statusItem = (TextView) view.findViewById(R.id.fly_status_item);
        }
        return statusItem;
    }
    public TextView getTitleItem() {
        if (titleItem == null) {
            titleItem = (TextView) view.findViewById(R.id.title_item);
        }
        return titleItem;
    }

    /**
     * Casts fly_image_item to LinearLayout; that id must name a LinearLayout in the row, or the
     * first call throws ClassCastException.
     */
    public LinearLayout getImageItem() {
        if (imageItem == null) {
            imageItem = (LinearLayout) view.findViewById(R.id.fly_image_item);
        }
        return imageItem;
    }
    public TextView getTimeItem() {
        if (timeItem == null) {
            timeItem = (TextView) view.findViewById(R.id.time_item);
        }
        return timeItem;
    }

}
