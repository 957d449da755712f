/*
 * Shows picture folders in a GridView with name, file count and a MediaStore thumbnail. getView
 * serves thumbnails from a map of soft references keyed by image id. On a miss it starts a
 * LoadThumbnails thread that fetches the mini thumbnail, caches it and posts the bitmap with the
 * row position to UpdateThumbnailsHandler. The handler sets the image on the visible child
 * directly, without rebinding the adapter. The imageCache lock guards the map between the UI and
 * loader threads, and onDestroy recycles every cached bitmap and empties the map.
 */
package com.calsalia.ecloud.im.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsalia.ecloud.R;
import com.calsalia.ecloud.model.PictureFolder;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class PictureFloderAdapter extends ArrayAdapter<PictureFolder>{
	private LayoutInflater mInflater;
	/**
	 * Soft references let the VM reclaim thumbnails under memory pressure; a cleared reference
	 * reads as a cache miss.
	 */
	private HashMap<Long, SoftReference<Bitmap>> imageCache;
	private UpdateThumbnailsHandler handler;
	
	public PictureFloderAdapter(Context context, List<PictureFolder> objects, GridView listView) {
		super(context, 0, objects);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageCache = new HashMap<Long, SoftReference<Bitmap>>();
		// A no-argument Handler binds to the current thread's Looper, so the adapter must be built
		// on the UI thread for the handler to touch views.
		handler = new UpdateThumbnailsHandler(listView);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		PictureFloderHolder holder = null;
		
		if(view == null){
			view = mInflater.inflate(R.layout.picture_folder_item, null);
			holder = new PictureFloderHolder(view);
			view.setTag(holder);
		}else{
			holder = (PictureFloderHolder) view.getTag();
		}
		
		PictureFolder item = getItem(position);
		holder.getFilesCount().setText(String.valueOf(item.getCount()));
		holder.getFolderName().setText(item.getName());
		Bitmap thumb = null;
		// The same lock is taken by loader threads when they store results.
		synchronized(imageCache){
		if(imageCache.containsKey(item.getImageid())){
			SoftReference<Bitmap> softReference = imageCache.get(item.getImageid());
			// The bitmap may already have been collected, in which case thumb stays null and a new
			// load starts.
			thumb = softReference.get();
			if(thumb != null)
				holder.getFolderThumb().setImageBitmap(thumb);
		}
		}
		// Each miss starts its own thread, so scrolling can start several loads for the same image
		// id. Until one finishes, a recycled view shows no thumbnail.
		if(thumb == null){
			holder.getFolderThumb().setImageBitmap(null);
			LoadThumbnails loadThumbnails = new LoadThumbnails(item.getImageid(), position);
			loadThumbnails.start();
		}
		
		return view;
	}
	
	
	/**
	 * Call only once the grid no longer draws these thumbnails, since a recycled bitmap cannot be
	 * drawn again.
	 */
	public void onDestroy(){
		synchronized(imageCache){
		Iterator<Long> iterator = imageCache.keySet().iterator();
		while(iterator.hasNext()){
			long key = iterator.next();
			SoftReference<Bitmap> softReference = imageCache.get(key);
			Bitmap bitmap = softReference.get();
			if(bitmap != null)
				bitmap.recycle();
			
			// Removing through the iterator avoids a ConcurrentModificationException while
			// emptying the map.
			iterator.remove();
		}
		}
	}
	
	/**
	 * Finds each child view on first use and keeps it for later binds of the same recycled row.
	 */
	public class PictureFloderHolder{
		private View view;
		private TextView tvFolderName;
		private TextView tvFilesCount;
		private ImageView ivFolderThumb;

		public PictureFloderHolder(View view){
			this.view = view;
		}
		public TextView getFolderName(){
			if(tvFolderName == null)
				tvFolderName = (TextView) view.findViewById(R.id.folder_name);
			
			return tvFolderName;
		}
		
		public TextView getFilesCount(){
			if(tvFilesCount == null)
				tvFilesCount = (TextView) view.findViewById(R.id.media_files_count);
		
			return tvFilesCount;
		}
		
		public ImageView getFolderThumb(){
			if(ivFolderThumb == null)
				ivFolderThumb = (ImageView) view.findViewById(R.id.folder_thumb);
			
			return ivFolderThumb;
		}
	}
	
	private class LoadThumbnails extends Thread{
		private int position;
		private long imageid;
		public LoadThumbnails(long imageid, int position){
			this.position = position;
			this.imageid  = imageid;
		}
		@Override
		public void run() {
			Message message = handler.obtainMessage();
			// The position is fixed when the thread is made, so the result targets the row that
			// asked for it.
			message.arg1 = position;
			
			BitmapFactory.Options options=new BitmapFactory.Options();
			options.inDither=false;
			// RGB_565 takes 2 bytes per pixel instead of 4 for ARGB_8888, halving thumbnail
			// memory.
			options.inPreferredConfig=Bitmap.Config.RGB_565;
			Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(getContext().getContentResolver(), imageid, MediaStore.Images.Thumbnails.MINI_KIND, options);
			if(bitmap != null){
				synchronized(imageCache){
					imageCache.put(imageid, new SoftReference<Bitmap>(bitmap));
				}
				message.what = 1;
				message.obj = bitmap;
			}else{
				// The handler ignores what 0, so a failed load leaves the row blank.
				message.what = 0;
			}
			handler.sendMessage(message);
		}
	}

	/**
	 * A static class holds no implicit reference to the adapter, only the grid it was given.
	 */
	static class UpdateThumbnailsHandler extends Handler{
		private GridView listView;

		public UpdateThumbnailsHandler(GridView listview){
			this.listView = listview;
		}
		@Override
		public void handleMessage(Message msg) {
			int flag = msg.what;
			int position = msg.arg1;
			if(flag == 1){
				Bitmap bitmap = (Bitmap) msg.obj;
				int firstvisiblePosition = listView.getFirstVisiblePosition();
				// Example: position 12 with first visible position 8 gives child 4; a row scrolled
				// out of view gives null and is skipped.
				View view = listView.getChildAt(position - firstvisiblePosition);
				if(view !=null){
					ImageView ivFolderThumb = (ImageView) view.findViewById(R.id.folder_thumb);
					ivFolderThumb.setImageBitmap(bitmap);
				}
			}
		}
	}
}
