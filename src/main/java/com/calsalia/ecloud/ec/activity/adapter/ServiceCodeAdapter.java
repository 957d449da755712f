/*
 * Lists Platform entries with title, description and logo. A row shows a logo file already on
 * disk, or else the default icon. In that case a LogoLoadTask thread, started at most once per
 * platform id, downloads the image, records its path in the database and on the Platform, and
 * posts the Platform to logoHandler. The handler then redraws whichever row is still tagged with
 * that Platform.
 */
package com.calsalia.ecloud.ec.activity.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calsalia.ecloud.R;
import com.calsalia.ecloud.ec.model.Platform;
import com.calsalia.ecloud.store.PlatFormDao;
import com.calsalia.ecloud.utils.FileHelper;
import com.calsalia.ecloud.utils.ImageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 服务号列表：图标、名称、简介。没有本地图标的服务号从iconurl下载到wxservice目录并记入数据库
 */
public class ServiceCodeAdapter extends ArrayAdapter<Platform> {
	private final ListView listView;
	/** 已开始下载图标的服务号，每个只下载一次 */
	private final Set<Integer> requested = new HashSet<Integer>();
	/**
	 * The no-argument Handler runs messages on the looper of the thread that creates the adapter,
	 * so view updates happen off the download thread.
	 */
	private final Handler logoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			View row = listView.findViewWithTag(msg.obj);
			if (row != null) {
				setLogo((ImageView) row.findViewById(R.id.ivServiceLogo), (Platform) msg.obj);
			}
		}
	};

	public ServiceCodeAdapter(Context context, List<Platform> listData, ListView listView) {
		super(context, 0, listData);
		this.listView = listView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.service_chat_list_item, null);
		}
		Platform platform = getItem(position);
		convertView.setTag(platform);
		((TextView) convertView.findViewById(R.id.tvServiceName)).setText(platform.getTitle());
		((TextView) convertView.findViewById(R.id.tvLastContent)).setText(platform.getDesc());
		ImageView logo = (ImageView) convertView.findViewById(R.id.ivServiceLogo);
		// requested.add returns false for an id already seen, so each id starts at most one
		// download for the adapter's lifetime, even if that download failed.
		if (!setLogo(logo, platform) && !TextUtils.isEmpty(platform.getImgurl())
				&& requested.add(platform.getId())) {
			new LogoLoadTask(platform).start();
		}
		return convertView;
	}

	/**
	 * Returns true only when imgpath names an existing file; otherwise it sets the default icon
	 * and returns false.
	 */
	private boolean setLogo(ImageView logo, Platform platform) {
		if (!TextUtils.isEmpty(platform.getImgpath()) && new File(platform.getImgpath()).exists()) {
			logo.setImageBitmap(ImageUtil.decodeImage(platform.getImgpath()));
			return true;
		}
		logo.setImageResource(R.drawable.service_default_ico);
		return false;
	}

	private class LogoLoadTask extends Thread {
		private final Platform platform;

		LogoLoadTask(Platform platform) {
			this.platform = platform;
		}

		@Override
		public void run() {
			HttpURLConnection http = null;
			try {
				String url = platform.getImgurl();
				http = (HttpURLConnection) new URL(url).openConnection();
				http.setConnectTimeout(30 * 1000);
				http.setReadTimeout(30 * 1000);
				if (http.getResponseCode() == HttpURLConnection.HTTP_OK) {
					new File(FileHelper.wxservice_logo).mkdirs();
					// The file is named after the URL's last path segment, e.g. a URL ending in
					// /img/a.png is saved as FileHelper.wxservice_logo + "a.png".
					String path = FileHelper.wxservice_logo + url.substring(url.lastIndexOf("/") + 1);
					InputStream in = http.getInputStream();
					try {
						FileOutputStream fos = new FileOutputStream(path);
						// saved stays false if reading or writing throws. The finally block then
						// closes the stream and deletes the partial file.
						boolean saved = false;
						try {
							byte[] buffer = new byte[1024];
							int n;
							while ((n = in.read(buffer)) != -1) {
								fos.write(buffer, 0, n);
							}
							fos.close();
							saved = true;
						} finally {
							if (!saved) {
								try {
									fos.close();
								} catch (Exception ignored) {
								}
								new File(path).delete();
							}
						}
					} finally {
						in.close();
					}
					// Reached only after a complete write, so the database and the platform never
					// point at a partial file.
					PlatFormDao.getInstance().updateServiceLogo(path, platform.getId());
					platform.setImgpath(path);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (http != null) {
					http.disconnect();
				}
			}
			// Posted whether or not the download worked; on failure setLogo finds no file and
			// keeps the default icon.
			logoHandler.obtainMessage(0, platform).sendToTarget();
		}
	}
}
