/*
 * Binds a list of file-browser rows to an icon-and-name list item; each row is a HashMap with
 * "name", "type" and "path" keys. getView reuses rows through a ViewHolder and passes icon work to
 * setImage. setImage picks a folder icon, a suffix-based file icon, a Glide-loaded preview or an
 * asynchronously loaded APK icon. The image view's tag under the image id ties each row to the
 * path whose APK icon it is waiting for, so late callbacks for recycled rows are dropped.
 */
package com.calsalia.ecloud.im.activity.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsalia.ecloud.R;
import com.calsalia.ecloud.im.util.AsyncImageLoaderFile;
import com.calsalia.ecloud.im.util.IMUtil;
import com.calsalia.ecloud.utils.FileUtil;
import com.calsalia.ecloud.utils.GlideImageUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 文件列表适配器
 */
public class FileSelectAllAdapter extends BaseAdapter {
	/**
	 * The "type" value of each row map is compared by reference against these constants, so
	 * callers must store the enum values, not strings.
	 */
	public static enum FILE_TYPE{DIR,FILE};
    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<HashMap<String,Object>> mDatas;
    /**
     * 构造函数
     * @param context
     * @param datas
     */
    public FileSelectAllAdapter(Context context,ArrayList<HashMap<String,Object>> datas) {
         mContext = context;
         mInflater = LayoutInflater.from(context);
         mDatas = datas;
    }
    @Override
    public int getCount() {
        // A null list counts as empty, so the list requests no rows from getView.
        return mDatas == null ? 0 : mDatas.size();
    }
    @Override
    public Object getItem(int position) {
        return mDatas == null ? null : mDatas.get(position);
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
         ViewHolder holder = null;
         if (convertView == null) {
             holder = new ViewHolder();
             convertView = mInflater.inflate(R.layout.app_im_file_select_all_listitem, null);
             holder.name = (TextView) convertView.findViewById(R.id.app_im_file_select_listitem_name);
             holder.image = (ImageView)convertView.findViewById(R.id.app_im_file_select_listitem_img);
             convertView.setTag(holder);
          } else {
             holder = (ViewHolder) convertView.getTag();
          }
         
         HashMap<String, Object> data = mDatas.get(position);
         
         holder.name.setText((String)data.get("name"));
         setImage(holder,data);
        return convertView;
    }
    
    static class ViewHolder {
        public ImageView image;
        public TextView name;
   }
    
    private void setImage(final ViewHolder holder , HashMap<String, Object> data)
    {
    	// Clearing the tag first means an APK load still pending for the row's previous file no
    	// longer matches and is ignored, even when the new file is not an APK.
    	holder.image.setTag(R.id.app_im_file_select_listitem_img, null);
    	// A row whose type is neither constant leaves the image untouched, so a recycled row keeps
    	// the icon it showed before.
    	if(FILE_TYPE.DIR==data.get("type"))
    	{
    		holder.image.setImageResource(IMUtil.getImageId("."));
    	}else if(FILE_TYPE.FILE==data.get("type"))
    	{
			int resId ;
			// Lower-casing makes suffix matching case-insensitive, so an upper-case APK suffix
			// still reaches the "apk" branch below.
			String sf = FileUtil.getSuffix((String)data.get("name")).toLowerCase();
		
			resId = IMUtil.getImageId(sf);
			// The suffix icon is set at once as a placeholder, and the branches below may replace
			// it.
			holder.image.setImageResource(resId);
			
			final AsyncImageLoaderFile asyncImageLoader = AsyncImageLoaderFile.getInstance();
			
			// When the suffix maps to the generic file_img resource, the file itself is loaded by
			// path through GlideImageUtil, with file_unknown passed as the alternative image.
			if(R.drawable.file_img==resId)
			{
				GlideImageUtil.getInstance().loadImage(mContext, (String)data.get("path"), holder.image, R.drawable.file_unknown);
			}else if("apk".equals(sf))
    		{
    			// APK icons load asynchronously; the callback writes to the holder captured here
    			// only while the row still shows the same file.
    			final String path = (String)data.get("path");
    			holder.image.setTag(R.id.app_im_file_select_listitem_img, path);
    			asyncImageLoader.loadDrawable(path, new AsyncImageLoaderFile.ImageCallback(){
     	    		 @Override
     	             public void imageLoaded(Drawable imageDrawable, String imageUrl) {
     	            	if (path != null && path.equals(holder.image.getTag(R.id.app_im_file_select_listitem_img))) {
     	            		holder.image.setImageDrawable(imageDrawable);
     	            	}
     	             }
     	         }, 3024);
    		}
    		
    	}
    }
    
    
}
