/*
 * Base for live-watch list adapters that keep their rows in objectList. Count, items and ids,
 * where the id is the row index, come from that list. Each subclass supplies createView and
 * createViewHolder, and getView is also left to the subclass.
 */
package com.calsalia.ecloud.live.watch.adapter;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播列表适配器基类：行数据放在objectList中，子类负责行视图和holder
 */
public abstract class AbstractAdapter<T> extends BaseAdapter {

    protected List<T> objectList = new ArrayList<T>();
    private Context context;

    public AbstractAdapter(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public int getCount() {
        return objectList.size();
    }

    @Override
    public T getItem(int position) {
        return objectList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    protected abstract View createView();

    protected abstract AbstractViewHolder createViewHolder(View view);
}
