/*
 * Binds folder models to grid cells that show the name, the count and a thumbnail loaded through
 * an AsyncImageLoader keyed by the model's image id. Each cell's ImageView is tagged with the id
 * and its placeholder with the id plus "default", which is how the loader finds them once the
 * thumbnail arrives. The loader's cache is cleared through onDestroy or clearCache.
 */
package com.calsalia.ecloud.im.multimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsalia.ecloud.R;

import java.util.ArrayList;
import java.util.List;

public class GalleryFolderAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<GalleryFolderModel> listData;
	private AsyncImageLoader imageLoader;
	
	public GalleryFolderAdapter(Context context, List<GalleryFolderModel> listData, View view) {
		this.listData = listData;
		inflater = LayoutInflater.from(context);
		List<Long> imageIds = new ArrayList<Long>();
		for (GalleryFolderModel model : listData) {
			imageIds.add(model.getImageid());
		}
		// Uses the single-request loader constructor, so there is no scroll listener and getView
		// starts each thumbnail load.
		imageLoader = new AsyncImageLoader(context, view, 0);
	}
	
	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		GalleryFolderModel model = listData.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.gallery_folder_item, null);
			holder.folderImage = (ImageView) convertView.findViewById(R.id.folder_img);
			holder.folderName = (TextView) convertView.findViewById(R.id.folder_name);
			holder.folderCount = (TextView) convertView.findViewById(R.id.folder_count);
			holder.default_folder_img = (ImageView) convertView.findViewById(R.id.default_folder_img);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.folderName.setText(model.getFolderName());
		holder.folderCount.setText(model.getImgCount() + "张");
		// Clears the recycled cell's old bitmap and retags it before the cache lookup, so a
		// pending task for the row's previous id no longer finds this view.
		holder.folderImage.setImageDrawable(null);
		holder.folderImage.setTag(model.getImageid());
		holder.default_folder_img.setTag(model.getImageid() + "default");
		
		holder.default_folder_img.setVisibility(View.VISIBLE);
		
		// On a cache hit, the bitmap shows at once and the placeholder is hidden. On a miss, the
		// placeholder shows and a task starts, and that task hides the placeholder when it
		// completes.
		Bitmap bitmap = imageLoader.getBitmapFromMemCache(model.getImageid());
		if(bitmap != null) {
			holder.default_folder_img.setVisibility(View.GONE);
			holder.folderImage.setImageBitmap(bitmap);
		}else{
			holder.default_folder_img.setVisibility(View.VISIBLE);
			holder.folderImage.setImageBitmap(null);
			imageLoader.loadImage(model.getImageid());
		}
		
		
		return convertView;
	}
	
	
	
	public void onDestroy() {
		clearCache();
	}
	
    public void clearCache() {

        imageLoader.clearCache();

    }
	
	private class ViewHolder {
		public ImageView folderImage;
		public ImageView default_folder_img;
		public TextView folderName;
		public TextView folderCount;
	}

}
