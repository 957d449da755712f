/*
 * Shows each bitmap in data as a center-cropped grid cell, and the cell's height is the grid's
 * column width. Cells are square once the grid knows its column width.
 */
package com.calsalia.ecloud.im.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.List;

/**
 * 工作圈分享的图片格子：按列宽显示正方形缩略图，最后一格是添加按钮
 */
public class ShareMomentGvAdapter extends BaseAdapter {
    private final Context context;
    private final List<Bitmap> data;
    private final GridView gridView;

    public ShareMomentGvAdapter(Context context, List<Bitmap> data, GridView gridView) {
        this.context = context;
        this.data = data;
        this.gridView = gridView;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        // Size and scale type are set only on new views. A recycled cell keeps the height it was
        // given when it was created, even if the column width has changed since.
        if (imageView == null) {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Before the grid has been laid out the column width can be 0, and the cell then falls
            // back to wrapping its bitmap.
            int size = gridView.getColumnWidth();
            imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    size > 0 ? size : AbsListView.LayoutParams.WRAP_CONTENT));
        }
        // Set on every call, because a recycled cell still shows the bitmap of its previous
        // position.
        imageView.setImageBitmap(data.get(position));
        return imageView;
    }
}
