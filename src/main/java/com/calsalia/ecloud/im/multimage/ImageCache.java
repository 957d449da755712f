/*
 * Memory cache of bitmaps keyed either by a long media id or by a file path, chosen once in the
 * constructor. Only the matching LruCache is created, so the other key type's add calls do nothing
 * and its get calls return null. Every added key is also kept in a list, so that clearCache can
 * recycle those bitmaps before evicting them.
 */
package com.calsalia.ecloud.im.multimage;

import android.graphics.Bitmap;
import android.util.LruCache;

import java.util.ArrayList;
import java.util.List;

public class ImageCache {

	private LruCache<Long, Bitmap> idMemoryCache;
	private LruCache<String, Bitmap> pathMemoryCache;
	private List<Long> imageIds = new ArrayList<Long>();
	private List<String> imagePaths = new ArrayList<String>();
	public static final int LOAD_BY_ID = 0;
	public static final int LOAD_BY_PATH = 1;
	
	public ImageCache(int loadBy){
		// The budget is a third of the max heap in KB, matching sizeOf, which counts each bitmap
		// in KB. For example, a 96 MB heap gives 98304 KB and a 32768 KB cache.
		int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		int cacheSize = maxMemory / 3;
		// Any loadBy value other than the two constants creates neither cache.
		if(loadBy == LOAD_BY_ID){
			idMemoryCache = new LruCache<Long, Bitmap>(cacheSize){
				@Override
				protected int sizeOf(Long key, Bitmap bitmap) {
					return bitmap.getByteCount() / 1024;
				}
			};
		}else if(LOAD_BY_PATH == loadBy){
			pathMemoryCache = new LruCache<String, Bitmap>(cacheSize){
				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
					return bitmap.getByteCount() / 1024;
				}
			};
		}
	}
	
	public void addBitmapToMemoryCache(Long key, Bitmap bitmap){
		// An existing entry is never replaced. A key evicted by the LRU and then added again is
		// listed twice; the isRecycled check in clearCache keeps its bitmap from being recycled
		// twice.
		if(getBitmapFromMemCache(key) == null && idMemoryCache != null){
			idMemoryCache.put(key, bitmap);
			imageIds.add(key);
		}
	}
	
	public void addBitmapToMemoryCache(String key, Bitmap bitmap){
		if(getBitmapFromMemCache(key) == null && pathMemoryCache != null){
			pathMemoryCache.put(key, bitmap);
			imagePaths.add(key);
		}
	}
	
	public Bitmap getBitmapFromMemCache(Long key){
		Bitmap bitmap = null;
		if(idMemoryCache != null){
			bitmap = idMemoryCache.get(key);
		}
		return bitmap;
	}
	
	public Bitmap getBitmapFromMemCache(String key){
		Bitmap bitmap = null;
		if(pathMemoryCache != null){
			bitmap = pathMemoryCache.get(key);
		}
		return bitmap;
	}
	
	public void clearCache(){
		if(idMemoryCache != null){
			for(Long k : imageIds){
				// Keys the LRU has already evicted return null here and are skipped.
				Bitmap bitmap = idMemoryCache.get(k);
				if(bitmap != null && !bitmap.isRecycled()){
					bitmap.recycle();
				}
			}
		}
		if(pathMemoryCache != null){
			for(String k : imagePaths){
				Bitmap bitmap = pathMemoryCache.get(k);
				if(bitmap != null && !bitmap.isRecycled()){
					bitmap.recycle();
				}
			}
			if(pathMemoryCache.size() > 0)
				pathMemoryCache.evictAll();
		}
		if(idMemoryCache != null){
			if(idMemoryCache.size() > 0)
				idMemoryCache.evictAll();
			// Only the id cache is dropped; afterwards the id overloads behave as if it was never
			// created.
			idMemoryCache = null;
		}
	}
	
}
