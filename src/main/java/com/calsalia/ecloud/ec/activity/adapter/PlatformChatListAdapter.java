package com.calsalia.ecloud.ec.activity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.ec.model.PlatformChatList;
import com.calsalia.ecloud.utils.ImageUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PlatformChatListAdapter extends ArrayAdapter<PlatformChatList>{
	private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm"); 
		
	public PlatformChatListAdapter(Context context, List<PlatformChatList> listData){
		super(context, 0,listData);
	}
	
	@Override  
    public View getView(int position, View convertView, ViewGroup parent) {  
		ViewHolder holder;
	    PlatformChatList item = getItem(position);  
	    if (convertView == null) {  
	    	holder = new ViewHolder();
	        convertView = LayoutInflater.from(getContext()).inflate(R.layout.service_chat_list_item,null);  
	        holder.ivServiceLogo = (ImageView) convertView.findViewById(R.id.ivServiceLogo);  
	        holder.tvServiceName = (TextView) convertView.findViewById(R.id.tvServiceName);  
	        holder.tvLastContent = (TextView) convertView.findViewById(R.id.tvLastContent);  
	        holder.tvChatTime = (TextView) convertView.findViewById(R.id.tvChatTime);  
	        holder.tvMsgUnread = (TextView) convertView.findViewById(R.id.tvMsgUnread);
	        convertView.setTag(holder);  
	    } else {  
	    	holder = (ViewHolder) convertView.getTag();
	    } 
	    holder.tvServiceName.setText(item.getName());
	    holder.tvLastContent.setText(item.getContent());
	    
	    String time = sdf.format(new Date(item.getChattime() * 1000L));
	    time = formatTime(time);
	    holder.tvChatTime.setText(time);
	    int unreadnum = item.getNewscount();
	    if(unreadnum > 0){
	    	holder.tvMsgUnread.setVisibility(View.VISIBLE);	    	
	    	holder.tvMsgUnread.setText(unreadnum + "");
	    }else{
	    	holder.tvMsgUnread.setVisibility(View.GONE);	    	
	    }
	    
	    setServiceLogo(holder.ivServiceLogo, item.getIconPath());	    
	    
	    return convertView;  
    }  
	
	
	private void setServiceLogo(ImageView imageView,String iconPath){		
		if (!TextUtils.isEmpty(iconPath)) {
			File file = new File(iconPath);

			if (file.exists()) {
				imageView.setImageBitmap(ImageUtil.decodeImage(file
						.getAbsolutePath()));
				return;
			}
		}
		imageView.setImageResource(R.drawable.service_default_ico);
	}
	
	public class ViewHolder{
		private ImageView ivServiceLogo;
		private TextView tvServiceName;
		private TextView tvLastContent;
		private TextView tvChatTime;
		private TextView tvMsgUnread;
	}

	/**
	 * 动态格式化时间显示，如今天、昨天等
	 */
	private String formatTime(String date) {
		String resultTime = "";
		if(date.indexOf("-") != -1 && date.indexOf(" ") != -1){
			Calendar instance = Calendar.getInstance();
			int tYear = instance.get(Calendar.YEAR);
			int tMonth = instance.get(Calendar.MONTH) + 1;
			int tDay = instance.get(Calendar.DAY_OF_MONTH);
			instance.add(Calendar.DAY_OF_MONTH, -1);
			
			int year = Integer.valueOf(date.substring(0, date.indexOf("-")));
			int month = Integer.valueOf(date.substring(date.indexOf("-") +1, date.lastIndexOf("-")));
			int day = Integer.valueOf(date.substring(date.lastIndexOf("-") + 1, date.indexOf(" ")));
			String time = date.substring(date.indexOf(" ") + 1);
			if(tYear == year && tMonth == month && tDay == day){
				resultTime = "今天" + "  " + time;
			}else if(instance.get(Calendar.YEAR) == year && instance.get(Calendar.MONTH) + 1 == month
					&& instance.get(Calendar.DAY_OF_MONTH) == day){
				resultTime = ECloudApp.i().getResources().getString(R.string.yesterday) + time;
			}else if(tYear == year){
				resultTime = date.substring(date.indexOf("-") + 1);
			}else{
				resultTime = date;
			}
		}		
		return resultTime;
	}
}
