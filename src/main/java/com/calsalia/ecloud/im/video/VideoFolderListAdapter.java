/*
 * Feeds a grid of video thumbnails, each cell with a selection checkbox, backed by a VideoInfoItem
 * list it shares with its caller. getView takes each thumbnail from a soft-reference cache keyed
 * by file path, extracting a frame with MediaMetadataRetriever on a miss, and tints selected cells
 * gray. A checkbox click writes the new state into the item before telling the
 * ImageSelectListener, which may undo it. destory empties the cache, so any later getView extracts
 * frames again.
 */
package com.calsalia.ecloud.im.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.MediaMetadataRetriever;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.calsalia.ecloud.R;

import java.lang.ref.SoftReference;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class VideoFolderListAdapter extends BaseAdapter {

    public interface ImageSelectListener {
        public abstract void onImageSelect(boolean isSelected, int position, CheckBox checkBox);
    }

    private class ViewHolder {
        public ImageView imageView;
        public CheckBox checkBox;
    }

    private List<VideoInfoItem> listData;
    private LayoutInflater inflater;

    private ImageSelectListener imageSelectListener;

    /**
     * Soft references let the runtime reclaim thumbnails under memory pressure. A cleared
     * reference is treated in getView the same as a missing key.
     */
    private HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();


    /**
     * Keeps the caller's list object itself, so items removed or changed there show up after
     * notifyDataSetChanged.
     */
    public VideoFolderListAdapter(Context context, List<VideoInfoItem> listData, View view) {
        this.listData = listData;
        this.inflater = LayoutInflater.from(context);
    }

    public void setImageSelectListener(ImageSelectListener imageSelectListener) {
        this.imageSelectListener = imageSelectListener;
    }

    public int getCount() {
        return listData.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    /**
     * Recycles each cached bitmap that is still alive, then clears the map. Recycled bitmaps can
     * no longer be drawn, so this belongs after the grid stops showing them.
     */
    public void destory() {
        Collection<SoftReference<Bitmap>> bitmapCollection = imageCache.values();

        for (SoftReference<Bitmap> softReference : bitmapCollection) {
            Bitmap bitmap = softReference.get();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        System.gc();
        imageCache.clear();
    }

    /**
     * A recycled cell reuses its ViewHolder from the tag, so the image, tint and check state below
     * are all reassigned on every call. Otherwise a reused cell would keep the previous item's
     * thumbnail and tint.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        final VideoInfoItem model = listData.get(position);
        ViewHolder viewHolder;
        final ImageView img;
        final CheckBox checkBox;
        final VideoInfoItem item;
        final int pos = position;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.video_info_list_item, null);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.folder_list_item_img);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.folder_list_item_check);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Bitmap bitmap = null;
        if (imageCache.containsKey(model.getFilePath())) {
            SoftReference<Bitmap> softReference = imageCache.get(model.getFilePath());
            bitmap = softReference.get();
        }

        // Extraction runs on the calling thread for each miss. A null frame shows an empty image
        // and is tried again on the next bind, because nothing is cached for it.
        if (null == bitmap) {
            bitmap = getFirstFrame(model.getFilePath());
            if (bitmap != null) {
                SoftReference<Bitmap> softReference = new SoftReference<Bitmap>(bitmap);
                imageCache.put(model.getFilePath(), softReference);
            }
        }
        if (bitmap != null)
            viewHolder.imageView.setImageBitmap(bitmap);
        else
            viewHolder.imageView.setImageBitmap(null);
        if (model.isSelected()) {
            viewHolder.imageView.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
        } else {
            viewHolder.imageView.clearColorFilter();
        }

        viewHolder.checkBox.setChecked(model.isSelected());

        img = viewHolder.imageView;
        checkBox = viewHolder.checkBox;
        item = model;

        // A new listener is set on every bind, so it captures this cell's current item and
        // position through the final copies above.
        viewHolder.checkBox.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                boolean isCheck = checkBox.isChecked();
                item.setSelected(isCheck);

                if (isCheck) {
                    img.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                } else {
                    img.clearColorFilter();
                }
                checkBox.setChecked(item.isSelected());
                if (imageSelectListener != null) {
                    // The listener receives the checkbox so it can untick it if the selection is
                    // refused.
                    imageSelectListener.onImageSelect(item.isSelected(), pos, checkBox);
                }
            }

        });
        return convertView;
    }

    /**
     * Returns the frame MediaMetadataRetriever picks for getFrameAtTime with no time given, or
     * null. An exception from setDataSource is not caught here and reaches getView's caller, while
     * errors from release are ignored.
     */
    private Bitmap getFirstFrame(String path) {
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        try {
            media.setDataSource(path);
            Bitmap bitmap = media.getFrameAtTime();//获得视频第一帧的Bitmap对象
            return bitmap;
        } finally {
            try {
                media.release();
            } catch (Exception e) {
            }
        }
    }
}
