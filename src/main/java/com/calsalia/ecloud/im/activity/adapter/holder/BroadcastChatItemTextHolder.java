/*
 * Adds a text content view to the broadcast row holder; it is found under content_tv in the shared
 * root on first use and cached after that.
 */
package com.calsalia.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.TextView;

import com.calsalia.ecloud.R;

public class BroadcastChatItemTextHolder extends BroadcastChatItemHolder {
	
	public BroadcastChatItemTextHolder(View baseView) {
		super(baseView);
	}
	
	private TextView contentText;
	
	public TextView getContentText(){
		if(contentText==null){
			contentText=(TextView)view.findViewById(R.id.content_tv);
		}
		return contentText;
	}
}
