/*
 * Holds the widgets of one broadcast conversation list row: logo, name, time, content and unread
 * count. Each is looked up in the row's root view on first request and cached, so binding a
 * recycled row repeatedly finds each widget only once.
 */
package com.calsalia.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsalia.ecloud.R;

public class BroadcastConversationHolder {
	
	private ImageView contactLogo;
	private TextView contactName;
	private TextView time;
	private TextView content;
	private TextView unReadCount;
	/**
	 * Root that every getter searches; it is private here, unlike the protected root of the chat
	 * item holders, so nothing can extend this lookup.
	 */
	private View baseView;
	
	public BroadcastConversationHolder(View baseView) {
	this.baseView=baseView;
	}
	
	public ImageView getContactLogo(){
		if(contactLogo==null){
			contactLogo=(ImageView)baseView.findViewById(R.id.contact_logo_iv);
		}
		return contactLogo;
	}
	
	public TextView getContactName(){
		if(contactName==null){
			contactName=(TextView)baseView.findViewById(R.id.contact_name_tv);
		}
		return contactName;
	}
	
	public TextView getTime(){
		if(time==null){
			time=(TextView)baseView.findViewById(R.id.contact_time_tv);
		}
		return time;
	}
	
	public TextView getContent(){
		if(content==null){
			content=(TextView)baseView.findViewById(R.id.contact_content_tv);
		}
		return content;
	}
	
	public TextView getUnReadCount(){
		if(unReadCount==null){
			unReadCount=(TextView)baseView.findViewById(R.id.contact_unread_tv);
		}
		return unReadCount;
	}
}
