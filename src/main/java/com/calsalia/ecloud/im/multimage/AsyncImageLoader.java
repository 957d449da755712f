/*
 * Loads bitmaps off the main thread, either MediaStore mini thumbnails by image id (load type 0)
 * or decoded files by path (load type 1), and stores each result in an ImageCache. Each request is
 * an ImageLoadTask that registers itself in taskVector before running and removes itself when it
 * finishes or is cancelled, so cancel() can stop pending work. When a task finishes, it finds its
 * target ImageView inside the host view by tag and then notifies an optional listener. With the
 * list constructor and a GridView host, a scroll listener loads the visible rows on first layout
 * and again whenever scrolling goes idle.
 */
package com.calsalia.ecloud.im.multimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;

import com.calsalia.ecloud.utils.ImageUtil;

import java.util.List;
import java.util.Vector;

public class AsyncImageLoader {
	
	public static final boolean USE_TOUCHIMAGEVIEW = true;
	/**
	 * Tasks that have started but not finished: filled in onPreExecute and emptied in
	 * onPostExecute or onCancelled, all of which run on the main thread.
	 */
	private Vector<ImageLoadTask> taskVector = new Vector<AsyncImageLoader.ImageLoadTask>(); 

	private List<Long> imageIds;
	private List<String> imagePaths;
	private Context context;
	private ImageCache cache;
	private View view;
	private ImageLoadListener imageLoadListener;
	
	public static interface ImageLoadListener {
		public void onSuccess(Bitmap bitmap);
		public void onFail();
	}

	
	/**
	 * Loader for single requests with no data list and no scroll listener, so images load only
	 * through explicit loadImage calls; loadType stays 0 here and is read only by loadImages.
	 */
	public AsyncImageLoader(Context context, View view ,int LoadType) {
		this.context = context;
		this.view = view;
		cache = new ImageCache(LoadType);
	}

	/**
	 * datas must hold Long ids when LoadType is 0 or String paths when it is 1; the cast is
	 * unchecked, so a wrong element type surfaces only as a ClassCastException when loadImages
	 * reads it. Any other LoadType leaves both lists null.
	 */
	public AsyncImageLoader(Context context, View view, List<?> datas, int LoadType) {
		this.context = context;
		this.view = view;
		cache = new ImageCache(LoadType);
		this.loadType = LoadType;
		if (LoadType == 0) {
			imageIds = (List<Long>) datas;
		} else if(LoadType == 1){
			imagePaths = (List<String>) datas;
		}
		// Only a GridView host gets scroll-driven loading.
		if (view instanceof GridView) {
			((GridView)view).setOnScrollListener(new ViewScrollerListener());
		}
	}
	
	public void setImageLoadListener(ImageLoadListener imageLoadListener) {
		this.imageLoadListener = imageLoadListener;
	}
	
	
	/**
	 * Each call creates and runs a new task with no check for a cached bitmap or a running request
	 * for the same id, so checking getBitmapFromMemCache first avoids a second decode.
	 */
	public void loadImage(long imageid) {
		ImageLoadTask imageLoadTask = new ImageLoadTask(imageid, null, 0);
		imageLoadTask.execute();
	}
	
	public void loadImage(long imageid, ImageLoadListener listener) {
		ImageLoadTask imageLoadTask = new ImageLoadTask(imageid, listener, 0);
		imageLoadTask.execute();
	}

	public void loadImage(String imagePath) {
		ImageLoadTask imageLoadTask = new ImageLoadTask(imagePath, null, 1);
		imageLoadTask.execute();
	}
	
	public void loadImage(String imagePath, ImageLoadListener listener) {
		ImageLoadTask imageLoadTask = new ImageLoadTask(imagePath, listener, 1);
		imageLoadTask.execute();
	}
	
	private int mFirstVisibleItem;
	private int mVisibleItemCount;
	private int loadType;
	/**
	 * Lets onScroll trigger one initial load, because a freshly shown grid reports its visible
	 * range through onScroll without any change of scroll state.
	 */
	private boolean isFirstEnterThisActivity = true;
	
	/**
	 * Requests every row in the range [firstItem, firstItem + visibleItemCount); for example,
	 * firstItem 6 and count 9 load indices 6 to 14. Every index must exist in the data list, or
	 * get throws IndexOutOfBoundsException.
	 */
	private void loadImages(int firstItem, int visibleItemCount) {
        for (int i = firstItem; i < firstItem + visibleItemCount; ++i) {
            if (loadType == 0) {
            	loadImage(imageIds.get(i), imageLoadListener);
			} else if (loadType == 1) {
				loadImage(imagePaths.get(i), imageLoadListener);
			}
        }
	}
	
    private class ViewScrollerListener implements AbsListView.OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
            case SCROLL_STATE_IDLE:
            	// Loads only after scrolling stops, using the range last recorded by onScroll, so
            	// a fling does not start a task for every row it passes.
            	loadImages(mFirstVisibleItem, mVisibleItemCount);
                break;
            default:
                break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
            mFirstVisibleItem = firstVisibleItem;
            mVisibleItemCount = visibleItemCount;
            if (isFirstEnterThisActivity && visibleItemCount > 0) {
            	loadImages(firstVisibleItem, visibleItemCount);
                isFirstEnterThisActivity = false;
            }
        }
    }
	
	/**
	 * Cancels started tasks, allowing interruption. onCancelled then removes each one from
	 * taskVector, and onPostExecute does not run, so their views and listeners are left unchanged.
	 */
	public void cancel() {
		for(ImageLoadTask task : taskVector) {
			if(!task.isCancelled()) {
				task.cancel(true);
			}
		}
	}
	
	public Bitmap getBitmapFromMemCache(long imageid) {
		return cache.getBitmapFromMemCache(imageid);
	}
	
	public Bitmap getBitmapFromMemCache(String imagePath) {
		return cache.getBitmapFromMemCache(imagePath);
	}
		
	
	public void clearCache() {
		cache.clearCache();
	}
	
	/**
	 * One load request. loadType chooses whether imageid or imagePath is used, and the other field
	 * stays at its default.
	 */
	private class ImageLoadTask extends AsyncTask<Long, Void, Bitmap> {
		private long imageid;
	    private String imagePath;
		private int loadType;
		private ImageLoadListener listener;
		
		public ImageLoadTask(long imageid, ImageLoadListener listener, int loadType) {
			this.imageid = imageid;
			this.loadType = loadType;
			this.listener = listener;
		}

		public ImageLoadTask(String imagepath, ImageLoadListener listener, int loadType) {
			this.imagePath = imagepath;
			this.loadType = loadType;
			this.listener = listener;
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			taskVector.remove(this);
		}

		@Override
		protected void onPreExecute() {
			taskVector.add(this);
		}
		@Override
		protected Bitmap doInBackground(Long... paramses) {
			Bitmap bitmap = null;
			try {
				if (loadType == 0) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inDither = false;
					// RGB_565 uses 2 bytes per pixel instead of 4, which halves the memory each
					// thumbnail needs.
					options.inPreferredConfig = Bitmap.Config.RGB_565; 
					System.out.println("1 image======>>");
					bitmap = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(),
							imageid, MediaStore.Images.Thumbnails.MINI_KIND, options);
					System.out.println("2 image======>>");					
					if (bitmap != null) {
						cache.addBitmapToMemoryCache(imageid, bitmap);
					}
				} else if (1 == loadType) {
					bitmap = ImageUtil.decodeImage(imagePath);
					if (bitmap != null) {
						cache.addBitmapToMemoryCache(imagePath, bitmap);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bitmap;
		}
		@Override
		protected void onPostExecute(Bitmap result) {
			taskVector.remove(this);
			ImageView imageView = null;
			ImageView defaultImageView = null;
			if (loadType == 0) {
				imageView = (ImageView)view.findViewWithTag(imageid);
				// findViewWithTag matches with equals, so the tag must be the boxed Long id. The
				// placeholder's tag is the String id plus "default"; for example, id 42 gives
				// "42default".
				defaultImageView = (ImageView) view.findViewWithTag(imageid + "default");
			} else if (1 == loadType) {
				imageView = (ImageView) view.findViewWithTag(imagePath);
			}
			
			if (imageView != null) {
				// A null result clears the image.
				imageView.setImageBitmap(result);
			}
			if(defaultImageView != null) {
				defaultImageView.setVisibility(View.GONE);
			}
			
			if(listener != null) {
				if(result != null) {
					listener.onSuccess(result);
				}else{
					listener.onFail();
				}
			}
		}
	}
	
}
