/*
 * Binds a list of picture items to rows, each showing a thumbnail, a placeholder image and a
 * selection checkbox. The constructor collects every item's image id and hands them, with the host
 * view, to an AsyncImageLoader. getView only reads bitmaps already in that loader's memory cache,
 * and leaves the placeholder showing when there is none. Checkbox clicks write the new state
 * straight into the item objects and then notify the optional ImageSelectListener. clearCache
 * forwards to the loader.
 */
package com.calsalia.ecloud.im.multimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.calsalia.ecloud.R;
import com.calsalia.ecloud.model.PictureFolderItem;

import java.util.ArrayList;
import java.util.List;

public class GalleryFolderListAdapter extends BaseAdapter{

	/**
	 * Held by reference, not copied, so selection changes made by this adapter are visible to
	 * whoever passed the list in.
	 */
	private List<PictureFolderItem> listData;
	
	private LayoutInflater inflater;
	
	private AsyncImageLoader imageLoader;
	
	private ImageSelectListener imageSelectListener;
	
	public GalleryFolderListAdapter(Context context, List<PictureFolderItem> list, View view) {
		this.listData = list;
		inflater = LayoutInflater.from(context);
		List<Long> imageids = new ArrayList<Long>();
		for(PictureFolderItem m : list){
			imageids.add(m.getImageid());
		}
		imageLoader = new AsyncImageLoader(context, view, imageids,0);
	}
	
	public void setImageSelectListener(ImageSelectListener listener){
		this.imageSelectListener = listener;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final PictureFolderItem model = listData.get(position);
		// Rows are recycled, so every view state below is reset on each call; otherwise a reused
		// row would keep another position's tag, bitmap, tint or check state.
		ViewHolder holder = null;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.gallery_folder_list_item, null);
			holder.imageView = (ImageView) convertView.findViewById(R.id.folder_list_item_img);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.folder_list_item_check);
			holder.default_folder_img = (ImageView) convertView.findViewById(R.id.default_folder_img);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// The image view is tagged with the item's image id and the placeholder with the id plus
		// "default". Both tags are refreshed on each bind because the row may now show a different
		// item.
		holder.imageView.setTag(model.getImageid());
		holder.default_folder_img.setTag(model.getImageid() + "default");
		holder.default_folder_img.setVisibility(View.VISIBLE);
		final Bitmap bitmap = imageLoader.getBitmapFromMemCache(model.getImageid());
		// A cache hit hides the placeholder. On a miss the bitmap is cleared so a recycled row
		// doesn't show the previous item's picture.
		if(bitmap != null){
			holder.default_folder_img.setVisibility(View.GONE);
			holder.imageView.setImageBitmap(bitmap);
		}else{
			holder.default_folder_img.setVisibility(View.VISIBLE);
			holder.imageView.setImageBitmap(null);
		}
		
		holder.checkBox.setChecked(model.isSelected());
		// Selected items are dimmed by multiplying with gray; unselected ones have the filter
		// removed.
		if(model.isSelected()){
			holder.imageView.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
		}else{
			holder.imageView.clearColorFilter();
		}
		
		final ImageView img = holder.imageView;
		final int pos = position;
		final CheckBox checkBox = holder.checkBox;
		holder.checkBox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// By the time onClick runs, the CheckBox has already toggled itself, so its state
				// is the new selection.
				boolean ischeck = checkBox.isChecked();
				model.setSelected(ischeck);
				if(ischeck){
					img.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
				}else{
					img.clearColorFilter();
				}
				checkBox.setChecked(model.isSelected());
				// The listener is optional; with none set, the change is stored on the item only.
				if(imageSelectListener != null)
					imageSelectListener.onImageSelect(model.isSelected(), pos, checkBox);
			}
		});
		return convertView;
	}
	
	private class ViewHolder{
		public ImageView imageView;
		public ImageView default_folder_img;
		public CheckBox checkBox;
	}
	
	public static interface ImageSelectListener{
		public void onImageSelect(boolean isImageCheck, int position, CheckBox checkBox);
	}
	
	public void clearCache(){
		imageLoader.clearCache();
	}
	
}
