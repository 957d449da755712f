/*
 * Adds an image content view to the broadcast row holder; it is found under content_iv in the
 * shared root on first use and cached after that.
 */
package com.calsalia.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.ImageView;

import com.calsalia.ecloud.R;

public class BroadcastChatItemImageHolder extends BroadcastChatItemHolder {

	public BroadcastChatItemImageHolder(View baseView) {
		super(baseView);
	}
	
	private ImageView contentView;
	
	public ImageView getContentView(){
		if(contentView==null){
			contentView=(ImageView)view.findViewById(R.id.content_iv);
		}
		return contentView;
	}

}
