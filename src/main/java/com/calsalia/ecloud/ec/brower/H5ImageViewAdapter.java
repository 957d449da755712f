/*
 * Pages images for a ViewPager. Each page is a new ImageView, and the returned view doubles as the
 * page key. Glide loads the path into it, and a shared counter keeps the single progress bar
 * visible until every started load has reported success or failure.
 */
package com.calsalia.ecloud.ec.brower;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.List;

/**
 * 网页图片查看的分页：每页一张图片（网址或本地路径），加载期间显示进度条
 */
public class H5ImageViewAdapter extends PagerAdapter {

	private final Context context;
	private final List<String> imgPaths;
	private final ProgressBar progressBar;
	/** 尚未加载完的页数，为0时隐藏进度条 */
	private int loading;

	public H5ImageViewAdapter(Context context, List<String> imgPaths, ProgressBar progressBar) {
		this.context = context;
		this.imgPaths = imgPaths;
		this.progressBar = progressBar;
	}

	@Override
	public int getCount() {
		return imgPaths.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// Counted before the request starts; each Glide callback, success or failure, takes one
		// back through loaded().
		loading++;
		progressBar.setVisibility(View.VISIBLE);
		Glide.with(context).load(imgPaths.get(position)).listener(new RequestListener<String, GlideDrawable>() {
			@Override
			public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
				loaded();
				// Returning false lets Glide go on to update the target itself.
				return false;
			}

			@Override
			public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target,
					boolean isFromMemoryCache, boolean isFirstResource) {
				loaded();
				return false;
			}
		}).into(imageView);
		return imageView;
	}

	private void loaded() {
		// E.g. two pages start, so loading is 2. The first finishes and it drops to 1 with the bar
		// still shown; the second takes it to 0 and the bar hides. The reset to 0 stops extra
		// callbacks from driving it negative.
		if (--loading <= 0) {
			loading = 0;
			progressBar.setVisibility(View.GONE);
		}
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
