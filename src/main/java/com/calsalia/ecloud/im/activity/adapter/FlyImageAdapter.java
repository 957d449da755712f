/*
 * Shows a grid of image cells for an upload form. Each ImageModel is an add button (itemtype 1), a
 * remove button (2), an empty cell (3) or a photo read from its path. A delete-mode flag, set
 * through setDeleteStatus, hides the remove button and shows each photo's delete marker. Decoded
 * photos are cached by path through soft references until destory recycles them.
 */
package com.calsalia.ecloud.im.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.calsalia.ecloud.R;
import com.calsalia.ecloud.im.activity.adapter.holder.FlyImageItemHolder;
import com.calsalia.ecloud.model.ImageModel;
import com.calsalia.ecloud.utils.FileHelper;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;

public class FlyImageAdapter extends ArrayAdapter<ImageModel> {
	
	private LayoutInflater mInflater;
	private boolean isDeleteStatus = false;
	private HashMap<String, SoftReference<Bitmap>> imageCache;
			
	public FlyImageAdapter(Context context, List<ImageModel> objects) {
		super(context, 0, objects);
		imageCache = new HashMap<String, SoftReference<Bitmap>>();
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * The flag is only read in getView, so the caller must refresh the adapter, for example with
	 * notifyDataSetChanged, before the change shows.
	 */
	public void setDeleteStatus(boolean isDeleteStatus) {
		this.isDeleteStatus = isDeleteStatus;
	}
	
	/**
	 * Recycles the live cached bitmaps and empties the cache, so later binds decode photos again.
	 */
	public void destory() {
		for(SoftReference<Bitmap> softReference : imageCache.values()) {
			Bitmap bitmap = softReference.get();
			if(bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		System.gc();
		imageCache.clear();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FlyImageItemHolder holder;
		if(convertView == null) {
			convertView = mInflater.inflate(R.layout.fly_image_item, null);
			holder = new FlyImageItemHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (FlyImageItemHolder)convertView.getTag();
		}
		
		ImageModel model = getItem(position);
		if(model.getItemtype() == 1) {
			// Each branch sets the delete marker and the image visibility itself, because a row is
			// reused across cell types.
			holder.getDeleteItem().setVisibility(View.GONE);
			holder.getIamgeItem().setImageResource(R.drawable.im_member_add_button_selector);
			holder.getIamgeItem().setVisibility(View.VISIBLE);
		} else if(model.getItemtype() == 2) {
			holder.getDeleteItem().setVisibility(View.GONE);
			if(isDeleteStatus) {
				holder.getIamgeItem().setVisibility(View.GONE);
			} else {
				holder.getIamgeItem().setVisibility(View.VISIBLE);
			}
			holder.getIamgeItem().setImageResource(R.drawable.im_member_del_button_selector);
			
		} else if(model.getItemtype() == 3) {
			holder.getDeleteItem().setVisibility(View.GONE);
			holder.getIamgeItem().setVisibility(View.GONE);
		} else {
			if(isDeleteStatus) {
				holder.getDeleteItem().setVisibility(View.VISIBLE);
				holder.getIamgeItem().setVisibility(View.GONE);
			} else {
				holder.getDeleteItem().setVisibility(View.GONE);
			}
			// Photo cells end up with the image visible in both modes; only the delete marker
			// follows delete mode.
			holder.getIamgeItem().setVisibility(View.VISIBLE);
			showImage(holder.getIamgeItem(), model);
		}
		
		return convertView;
	}
	
	private void showImage(ImageView imageView, ImageModel model) {
		Bitmap bitmap = null;
		// A missing key, or a soft reference whose bitmap was reclaimed, leaves bitmap null and
		// falls through to decoding.
		if(imageCache.containsKey(model.getPath())) {
			SoftReference<Bitmap> softReference = imageCache.get(model.getPath());
			bitmap = softReference.get();
		}
		
		if(bitmap == null) {
			bitmap = FileHelper.readImageFile(model.getPath(), 120, 120);
			if(bitmap != null) {
				imageCache.put(model.getPath(), new SoftReference<Bitmap>(bitmap));
			}
		}
		
		// When decoding fails, the ImageView keeps whatever bitmap the recycled row last showed.
		if(bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
	}
}
