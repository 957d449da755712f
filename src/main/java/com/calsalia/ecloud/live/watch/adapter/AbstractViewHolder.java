/*
 * Built for a row view through AbstractAdapter.createViewHolder.
 */
package com.calsalia.ecloud.live.watch.adapter;

/**
 * 直播列表行的holder：init把第position行的数据填到行视图上
 */
public abstract class AbstractViewHolder {

    public abstract void init(int position);
}
