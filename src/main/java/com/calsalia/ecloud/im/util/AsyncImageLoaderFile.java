/*
 * Process-wide singleton that loads the icon of an APK file on a ThreadPoolManager thread and
 * delivers it on the main thread. Icons are cached by path through soft references, so entries can
 * be dropped under memory pressure and are then loaded again. A cached icon goes to the callback
 * at once and is also returned. Otherwise null is returned, and the callback comes later, or not
 * at all if the file has no readable package info.
 */
package com.calsalia.ecloud.im.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.calsalia.ecloud.ECloudApp;
import com.calsalia.threadpool.ThreadPoolManager;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * 在后台取安装包文件的图标，取到后在主线程回调；按路径缓存
 */
public class AsyncImageLoaderFile {

	public interface ImageCallback {
		void imageLoaded(Drawable imageDrawable, String imageUrl);
	}

	private static AsyncImageLoaderFile instance;
	/**
	 * Pool threads write this map while callers read it, so every access locks the map itself.
	 */
	private final HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
	/**
	 * Bound to the main looper, so callbacks run on the UI thread whichever thread called
	 * loadDrawable.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	private AsyncImageLoaderFile() {
	}

	/**
	 * Synchronized so that two threads making the first call cannot create two instances.
	 */
	public static synchronized AsyncImageLoaderFile getInstance() {
		if (instance == null) {
			instance = new AsyncImageLoaderFile();
		}
		return instance;
	}

	/**
	 * 已缓存时立即回调并返回图标，否则返回null、取到后在主线程回调
	 * @param type 调用方的类别标记
	 */
	public Drawable loadDrawable(final String path, final ImageCallback callback, int type) {
		Drawable cached = null;
		synchronized (imageCache) {
			SoftReference<Drawable> ref = imageCache.get(path);
			if (ref != null) {
				cached = ref.get();
			}
		}
		if (cached != null) {
			// The cached icon is delivered synchronously, before loadDrawable returns, so the
			// caller must be ready to handle the callback during its own call.
			callback.imageLoaded(cached, path);
			return cached;
		}
		// Two calls for the same uncached path both start a load, and the second put replaces the
		// first cache entry.
		ThreadPoolManager.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				final Drawable drawable = loadApkIcon(path);
				if (drawable == null) {
					return;
				}
				synchronized (imageCache) {
					imageCache.put(path, new SoftReference<Drawable>(drawable));
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.imageLoaded(drawable, path);
					}
				});
			}
		});
		return null;
	}

	private static Drawable loadApkIcon(String path) {
		PackageManager pm = ECloudApp.i().getPackageManager();
		PackageInfo info = pm.getPackageArchiveInfo(path, 0);
		if (info == null || info.applicationInfo == null) {
			return null;
		}
		ApplicationInfo appInfo = info.applicationInfo;
		// Points both source paths at the archive file so that loadIcon reads the icon from this
		// APK.
		appInfo.sourceDir = path;
		appInfo.publicSourceDir = path;
		return appInfo.loadIcon(pm);
	}
}
