/*
 * Shows upload records (FlyModel) as list rows, each with an icon, background and status line
 * chosen by upload status, a slash-joined title, and a strip of thumbnails that open full screen
 * when tapped. getView resolves a FlyItemHolder from the row and calls showStatusView,
 * showTitleText and showImageView in turn. Thumbnails are decoded from file paths and kept in one
 * path-keyed cache of soft references shared by all rows. destory recycles the cached bitmaps and
 * empties that cache, so it belongs at the end of the adapter's use.
 */
package com.calsalia.ecloud.im.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsalia.ecloud.ImageViewActivity;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.im.activity.adapter.holder.FlyItemHolder;
import com.calsalia.ecloud.model.FlyModel;
import com.calsalia.ecloud.utils.FileHelper;

import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class FlyAdapter extends ArrayAdapter<FlyModel> {

	private LayoutInflater mInflater;
	private SimpleDateFormat sdf;
	/**
	 * Soft references let the garbage collector reclaim thumbnails under memory pressure; an entry
	 * whose bitmap was reclaimed is decoded again on the next bind.
	 */
	private HashMap<String, SoftReference<Bitmap>> imageCache;
	private Context context;
	// Status text colours of a freshly inflated row, restored for rows that are still uploading.
	private ColorStateList defaultStatusColors;

	public FlyAdapter(Context context, List<FlyModel> objects) {
		super(context, 0, objects);
		// Minute precision: seconds are not shown in the upload time.
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		imageCache = new HashMap<String, SoftReference<Bitmap>>();
		this.context = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Recycles every cached bitmap that is still alive, then clears the map; views still showing
	 * those bitmaps must not be drawn afterwards.
	 */
	public void destory() {
		for (SoftReference<Bitmap> softReference : imageCache.values()) {
			Bitmap bitmap = softReference.get();
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		System.gc();
		imageCache.clear();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FlyItemHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.fly_item, null);
			holder = new FlyItemHolder(convertView);
			convertView.setTag(holder);
			// Captured once, from the first row inflated and before any status has recoloured it,
			// so it holds the layout's own colours.
			if (defaultStatusColors == null) {
				defaultStatusColors = holder.getStatusItem().getTextColors();
			}
		} else {
			holder = (FlyItemHolder) convertView.getTag();
		}

		FlyModel model = getItem(position);
		showStatusView(holder, model);
		showTitleText(holder.getTitleItem(), model);
		showImageView(holder, model);

		return convertView;
	}

	private void showErrorMsg(TextView errText, FlyModel model) {
		errText.setSingleLine(true);
		// Known codes map to fixed Chinese messages. A non-empty code not listed leaves the text
		// empty, and a null or empty code shows the generic failure text.
		String errCode = model.getErrcode();
		String errMessage = "";
		if (!TextUtils.isEmpty(errCode)) {
			if (errCode.equals("10001")) {
				errMessage = "错误码：10001,MD5不匹配";
			} else if (errCode.equals("10002")) {
				errMessage = "错误码：10002,文件接收长度大于文件长度";
			} else if (errCode.equals("10003")) {
				errMessage = "错误码：10003,文件接收长度小于文件长度";
			} else if (errCode.equals("001")) {
				errMessage = "错误码：001,单个服务点只能上传1次";
			} else if (errCode.equals("002")) {
				errMessage = "错误码：002,每次上传图片总数超出5张";
			} else if (errCode.equals("003")) {
				errMessage = "错误码：003,校验失败，图片路径无效";
			} else if (errCode.equals("004")) {
				errMessage = "错误码：004,检验失败，图片数量不符";
			} else if (errCode.equals("005")) {
				errMessage = "错误码：005,图片大小不能超过500kb";
			} else if (errCode.equals("006")) {
				errMessage = "错误码：006,图片格式必须为jpg";
			} else if (errCode.equals("007")) {
				errMessage = "错误码：007,校验失败，系统异常";
			} else if (errCode.equals("500")) {
				errMessage = "500错误,服务器系统异常";
			}

		} else {
			errMessage = "上传失败";
		}
		errText.setText(errMessage);
	}

	private void showStatusView(FlyItemHolder holder, FlyModel model) {
		// 0: 上传中, 3: 上传失败, 其他: 已上传
		if (model.getStatus() == 0) {
			holder.getTitleIconItem().setImageResource(
					R.drawable.fly_uploading_icon);
			holder.getFlyItem().setBackgroundResource(R.drawable.fly_blue);
			holder.getStatusItem().setVisibility(View.VISIBLE);
			holder.getTimeItem().setVisibility(View.GONE);
			holder.getStatusItem().setText(
					context.getResources().getString(R.string.uploading));
			// A recycled row may come from a failed record coloured red, so the uploading state
			// restores the layout colours.
			holder.getStatusItem().setTextColor(defaultStatusColors);
		} else if (model.getStatus() == 3) {
			holder.getTitleIconItem().setImageResource(
					R.drawable.fly_upload_fail_icon);
			holder.getFlyItem().setBackgroundResource(R.drawable.fly_red);
			holder.getStatusItem().setVisibility(View.VISIBLE);
			holder.getTimeItem().setVisibility(View.GONE);
			showErrorMsg(holder.getStatusItem(), model);
			holder.getStatusItem().setTextColor(
					context.getResources().getColor(R.color.red));
		} else {
			holder.getTitleIconItem().setImageResource(R.drawable.fly_plane_icon);
			holder.getFlyItem().setBackgroundResource(R.drawable.fly_gray);
			holder.getStatusItem().setVisibility(View.GONE);
			holder.getTimeItem().setVisibility(View.VISIBLE);
			// getUploadtime is passed to Date(long), so it is read as milliseconds since the
			// epoch.
			String uploadTime = sdf.format(new Date(model.getUploadtime()));
			holder.getTimeItem().setText(uploadTime);
		}
	}

	/**
	 * Joins four fields with "/": for example date D, flyNum F, airport A and loginNum L give
	 * "D/F/A/L", and a null String field prints as "null".
	 */
	private void showTitleText(TextView titleItem, FlyModel model) {
		StringBuffer title = new StringBuffer();
		
		title.append(model.getDate())
			.append("/").append(model.getFlyNum())
			.append("/").append(model.getAirport())
			 .append("/").append(model.getLoginNum());
		titleItem.setText(title.toString());
	}

	private void showImageView(FlyItemHolder holder, FlyModel model) {
		// Old thumbnails are removed first because the container is reused across rows and would
		// otherwise pile up images.
		holder.getImageItem().removeAllViews();
		for (int i = 0; i < model.getImages().size(); i++) {
			// Declared final so the click listener below opens this exact path.
			final String path = model.getImages().get(i).getDestPath();
			Bitmap bitmap = null;
			if (imageCache.containsKey(path)) {
				SoftReference<Bitmap> softReference = imageCache.get(path);
				bitmap = softReference.get();
			}

			if (bitmap == null) {
				// A cache miss or a reclaimed reference decodes the file with 120 by 120 size
				// arguments. A null result is not cached, so the file is retried on the next bind,
				// and no thumbnail is added for it this time.
				bitmap = FileHelper.readImageFile(path, 120, 120);
				if (bitmap != null) {
					imageCache.put(path, new SoftReference<Bitmap>(bitmap));
				}
			}

			if (bitmap != null) {
				View view = mInflater.inflate(R.layout.fly_image_view_item,null);
				ImageView iv = (ImageView)view.findViewById(R.id.iv_item);
				iv.setImageBitmap(bitmap);
				holder.getImageItem().addView(view);

				iv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Opens the full image from the path captured for this thumbnail, using
						// the adapter's context.
						Intent intent = new Intent(getContext(),ImageViewActivity.class);
						intent.putExtra(ImageViewActivity.IMAGE_SOURCE_TYPE, 
								ImageViewActivity.IMAGE_SOURCE_FILE);
						intent.putExtra(ImageViewActivity.IMAGE_SOURCE_SOURCE, 
								path);
						getContext().startActivity(intent);
					}
				});
			}
		}
	}

}
