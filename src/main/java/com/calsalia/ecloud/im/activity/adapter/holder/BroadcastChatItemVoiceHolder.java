/*
 * Adds the voice message widgets (icon, size text and their layout) to the broadcast row holder.
 * Each is found in the shared root the first time it is requested.
 */
package com.calsalia.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calsalia.ecloud.R;

public class BroadcastChatItemVoiceHolder extends BroadcastChatItemHolder {
	
	public BroadcastChatItemVoiceHolder(View baseView) {
		super(baseView);
	}
	
	/**
	 * Each of these fields stays null until its getter runs, then keeps the found view for later
	 * binds.
	 */
	private ImageView voiceIconView;
	private TextView voiceSizeText;
	private RelativeLayout voiceLayout;
	
	public ImageView getVoiceIconView(){
		if(voiceIconView==null){
			voiceIconView=(ImageView)view.findViewById(R.id.ivVoiceIco);
		}
		return voiceIconView;
	}
	
	public TextView getVoiceSizeText(){
		if(voiceSizeText==null){
			voiceSizeText=(TextView)view.findViewById(R.id.tvVoiceSize);
		}
		return voiceSizeText;
	}
	
	public RelativeLayout getVoiceLayout(){
		if(voiceLayout==null){
			voiceLayout=(RelativeLayout)view.findViewById(R.id.voice_layout);
		}
		return voiceLayout;
	}
	
}
