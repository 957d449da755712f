/*
 * Shows the pictures of one folder in a GridView, each with a selection checkbox and a MediaStore
 * thumbnail. A single LoadThumbnails thread, started in the constructor, drains a queue that
 * getView fills on cache misses, and waits while the queue is empty. Each loaded bitmap goes into
 * the soft-reference cache, and the item is posted to UpdateThumbnailsHandler. The handler finds
 * the item's current position and cached bitmap and sets it on the visible cell. Checkbox clicks
 * update the item and report to the PictureCallback, which must be set before any click; onDestroy
 * recycles cached bitmaps and stops the thread.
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
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.calsalia.ecloud.R;
import com.calsalia.ecloud.model.PictureFolderItem;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class PictureFloderPreviewAdapter extends ArrayAdapter<PictureFolderItem>{
	private LayoutInflater mInflater;
	private HashMap<Long, SoftReference<Bitmap>> imageCache;
	private UpdateThumbnailsHandler handler;
	private PictureCallback callback;
	private LoadThumbnails loadThumbnails;
	
	public PictureFloderPreviewAdapter(Context context, List<PictureFolderItem> objects, GridView listView) {
		super(context, 0, 0, objects);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageCache = new HashMap<Long, SoftReference<Bitmap>>();
		handler = new UpdateThumbnailsHandler(listView, this);
		loadThumbnails = new LoadThumbnails();
		// The loader runs from construction until onDestroy calls stopLoad.
		loadThumbnails.start();
	}

	
	public void setCallback(PictureCallback callback) {
		this.callback = callback;
	}


	@Override
	public View getView(int position, View view, ViewGroup parent) {
		PictureFloderItemHolder holder = null;
		
		if(view == null){
			view = mInflater.inflate(R.layout.pictrue_folder_preview_item, null);
			holder = new PictureFloderItemHolder(view);
			view.setTag(holder);
		}else{
			holder = (PictureFloderItemHolder) view.getTag();
		}
		
		PictureFolderItem item = getItem(position);
		// The checked state comes from the model each time, because recycled views keep the
		// previous item's state.
		holder.getCkPictrue().setChecked(item.isSelected());
		// A fresh listener binds the checkbox to this position's item.
		holder.getCkPictrue().setOnClickListener(new OnSelectClick(item, holder.getCkPictrue()));
		
		Bitmap thumb = null;
		synchronized (imageCache) {
			if(imageCache.containsKey(item.getImageid())){
				SoftReference<Bitmap> softReference = imageCache.get(item.getImageid());
				thumb = softReference.get();
				if(thumb != null)
					holder.getIvThumb().setImageBitmap(thumb);
			}
		}
		if(thumb == null){
			// Items are queued, not loaded here; the same item can be queued again on later binds
			// before its first load ends.
			loadThumbnails.notifyLoad(item);
		}
		
		return view;
	}
	
	
	public void onDestroy(){
		synchronized (imageCache) {
			Iterator<Long> iterator = imageCache.keySet().iterator();
			while(iterator.hasNext()){
				long key = iterator.next();
				SoftReference<Bitmap> softReference = imageCache.get(key);
				Bitmap bitmap = softReference.get();
				if(bitmap != null)
					bitmap.recycle();
				
				iterator.remove();
			}
		}
		
		// Stops the loader after the cache is emptied; a load already in progress still finishes
		// and posts its message.
		loadThumbnails.stopLoad();
	}
	
	public class PictureFloderItemHolder{
		private View view;
		private ImageView ivThumb;
		private CheckBox ckPictrue;

		public PictureFloderItemHolder(View view){
			this.view = view;
		}
		
		public ImageView getIvThumb(){
			if(ivThumb == null)
				ivThumb = (ImageView) view.findViewById(R.id.pictrue_thumb);
			
			return ivThumb;
		}

		public CheckBox getCkPictrue(){
			if(ckPictrue == null)
				ckPictrue = (CheckBox) view.findViewById(R.id.pictrue_cbx);
			
			return ckPictrue;
		}
	}
	
	private class LoadThumbnails extends Thread{
		// created up front so items can be queued before the thread starts running
		private boolean isRunning = true;
		private Vector<PictureFolderItem> queue = new Vector<PictureFolderItem>();
		
		@Override
		public void run() {
			BitmapFactory.Options options=new BitmapFactory.Options();
			options.inDither=false;
			options.inPreferredConfig=Bitmap.Config.RGB_565;
			
			while(isRunning){
				final PictureFolderItem item;
				
				synchronized (queue) {
					// The wait is released by notifyLoad or stopLoad, both of which notify under
					// this lock.
					if(queue.isEmpty()){
						try {
							queue.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					
					// After waking, a stop request or a still-empty queue ends the loop, which is
					// how stopLoad lets a waiting thread exit.
					if(!isRunning || queue.isEmpty()) break;
					// Items are taken from the head, so thumbnails load in the order getView
					// queued them.
					item = queue.remove(0);
				}
				// The decode runs outside the queue lock, so getView can keep queuing items during
				// slow loads.
				Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(getContext().getContentResolver(), item.getImageid(), MediaStore.Images.Thumbnails.MINI_KIND, options);
				Message message = handler.obtainMessage();
				if(bitmap != null){
					synchronized (imageCache) {
						imageCache.put(item.getImageid(), new SoftReference<Bitmap>(bitmap));
					}
					message.what = 1;
					// The item is sent, not a position, so the handler can find where the item
					// sits in the list now.
					message.obj = item;
				}else{
					message.what = 0;
				}
				handler.sendMessage(message);
			}
		}
		
		public void notifyLoad(PictureFolderItem item){
			synchronized (queue) {
				queue.add(item);
				// Wakes the loader if it is waiting on an empty queue.
				queue.notify();
			}
		}
		
		public void stopLoad(){
			synchronized (queue) {
				// The flag is set under the queue lock, and the notify wakes a waiting loader so
				// it sees the flag and exits.
				isRunning = false;
				queue.notify();
			}
		}
	}

	static class UpdateThumbnailsHandler extends Handler{
		private GridView listView;
		private PictureFloderPreviewAdapter adapter;

		public UpdateThumbnailsHandler(GridView listview, PictureFloderPreviewAdapter adapter){
			this.listView = listview;
			this.adapter = adapter;
		}
		@Override
		public void handleMessage(Message msg) {
			int flag = msg.what;
			if(flag == 1){
				PictureFolderItem item = (PictureFolderItem) msg.obj;
				// getPosition gives -1 for an item no longer in the adapter; the resulting
				// negative index makes getChildAt return null, so nothing is set.
				int position = adapter.getPosition(item);
				
				SoftReference<Bitmap> softReference;
				synchronized (adapter.imageCache) {
					softReference = adapter.imageCache.get(item.getImageid());
				}
				// The entry can be gone if onDestroy emptied the cache after the message was sent.
				if(softReference == null) return;
				// The reference may have been cleared, and a null bitmap then clears the cell
				// image.
				Bitmap bitmap = softReference.get();
				int firstvisiblePosition = listView.getFirstVisiblePosition();
				View view = listView.getChildAt(position - firstvisiblePosition);
				if(view !=null){
					ImageView ivPictrueThumb = (ImageView) view.findViewById(R.id.pictrue_thumb);
					ivPictrueThumb.setImageBitmap(bitmap);
				}
			}
		}
	}
	
	private class OnSelectClick implements View.OnClickListener{
		private PictureFolderItem item;
		private CheckBox selectBox;
		public OnSelectClick(PictureFolderItem item, CheckBox selectBox){
			this.item = item;
			this.selectBox = selectBox;
		}
		
		@Override
		public void onClick(View v) {
			
			// By the time onClick runs the checkbox has already toggled, so isChecked is the new
			// state.
			item.setSelected(selectBox.isChecked());
			callback.selectedPicture(selectBox.isChecked(), item.getFilePath(), selectBox);
		}
	}
	
	/**
	 * Implemented by the screen hosting the grid; only selectedPicture is called from this
	 * adapter.
	 */
	public interface PictureCallback{
		public void selectedPicture(boolean bool, String path, CheckBox ckPictrue);
		
		public int getSelectCount();
	}
}
