/*
 * Callbacks for an image carousel: one builds each page's view and the other reports a tap on an
 * image.
 */
package com.calsalia.ecloud.widget.adcircleviewpager;

import android.view.View;
import android.view.ViewGroup;

/**
 * 触屏监听接口
 */
public interface ImageCycleViewListener<T> {

	void onImageClick(int position, View imageView);

    View initContentView(Object info, ViewGroup container, int position);
}
