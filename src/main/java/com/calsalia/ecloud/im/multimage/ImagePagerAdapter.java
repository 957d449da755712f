/*
 * Backs a ViewPager with one ImageView per local image path. Each page is built, tagged with its
 * path and added at once, and then a new thread decodes the file and posts the bitmap back through
 * the pager. Clicks on any page are forwarded to the listener from setPagerClickListener, which
 * can be set or changed after pages already exist.
 */
package com.calsalia.ecloud.im.multimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calsalia.ecloud.utils.ImageUtil;

import java.util.List;

/**
 * 图片预览的分页：每页一张本地图片，在后台线程解码后显示；点击页面交给setPagerClickListener设置的监听
 */
public class ImagePagerAdapter extends PagerAdapter {

	private final Context context;
	private final List<String> imagePaths;
	private final ViewPager pager;
	private View.OnClickListener pagerClickListener;

	public ImagePagerAdapter(Context context, List<String> imagePaths, ViewPager pager) {
		this.context = context;
		this.imagePaths = imagePaths;
		this.pager = pager;
	}

	public void setPagerClickListener(View.OnClickListener pagerClickListener) {
		this.pagerClickListener = pagerClickListener;
	}

	@Override
	public int getCount() {
		return imagePaths.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		final String path = imagePaths.get(position);
		// The path is the tag, so the posted runnable can find this page again; two equal paths
		// share one tag, and findViewWithTag returns only the first match.
		imageView.setTag(path);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The field is read at click time, so a listener set later also applies to pages
				// created earlier; with no listener set the click does nothing.
				if (pagerClickListener != null) {
					pagerClickListener.onClick(v);
				}
			}
		});
		container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = ImageUtil.decodeImage(path);
				pager.post(new Runnable() {
					@Override
					public void run() {
						// The page is looked up again here instead of being captured, so a page
						// that was destroyed while decoding is not found and its bitmap is
						// dropped.
						ImageView page = (ImageView) pager.findViewWithTag(path);
						if (page != null && bitmap != null) {
							page.setImageBitmap(bitmap);
						}
					}
				});
			}
		}).start();
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// object is the ImageView that instantiateItem returned for this position.
		container.removeView((View) object);
	}
}
