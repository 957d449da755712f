/*
 * Holds the widgets of an advertorial chat row and adds them to ChatItemHolder, searching the view
 * field inherited from it. The widgets are the card root, bottom bar, gap line, title, image,
 * detail text, source icon and name, a selection checkbox, and the row's relative and linear
 * containers. Each getter finds its widget on first call and returns the cached reference
 * afterwards.
 */
package com.calsalia.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calsalia.ecloud.R;

public class ChatItemAdvertorialHolder extends ChatItemHolder {
	
	private LinearLayout advertorialRoot;
	private LinearLayout advertorialBottom;
	private View advertorialGapLine;
	
	private TextView advertorialTitle;
	private ImageView advertorialImage;
	private TextView advertorialDetail;
	
	private ImageView advertorialFromIcon;
	private TextView advertorialFromName;
 	/**
 	 * These three support selection and layout of the row rather than the advertorial card
 	 * content.
 	 */
 	private CheckBox checkBoxImage;
	private RelativeLayout chatitem_rl;
	private LinearLayout chatitem_ly;
	
	/**
	 * Only hands the root to the superclass; every widget lookup is deferred to its getter.
	 */
	public ChatItemAdvertorialHolder(View baseView) {
		super(baseView);
	}	
	
	/**
	 * Returned as a plain View without a cast, so any widget type under this id works.
	 */
	public View getAdvertorialGapLine(){
		if(advertorialGapLine==null){
			advertorialGapLine=view.findViewById(R.id.item_v_gap_line);
		}
		return advertorialGapLine;
	}

	public LinearLayout getAdvertorialBottom() {
		if(advertorialBottom==null){
			advertorialBottom=(LinearLayout)view.findViewById(R.id.item_ll_bottom);
		}
		return advertorialBottom;
	}
	
	public TextView getAdvertorialTitle(){
		if(advertorialTitle==null){
			advertorialTitle=(TextView)view.findViewById(R.id.item_tv_title);
		}
		return advertorialTitle;
	}
	
	public ImageView getAdvertorialImage(){
		if(advertorialImage==null){
			advertorialImage=(ImageView)view.findViewById(R.id.item_iv_left_img);
		}
		return advertorialImage;
	}
	
	public TextView getAdvertorialDetail(){
		if(advertorialDetail==null){
			advertorialDetail=(TextView)view.findViewById(R.id.item_tv_detail);
		}
		return advertorialDetail;
	}
	
	public ImageView getAdvertorialFromIcon(){
		if(advertorialFromIcon==null){
			advertorialFromIcon=(ImageView)view.findViewById(R.id.item_iv_from_icon);
		}
		return advertorialFromIcon;
	}
	
	public TextView getAdvertorialFromName(){
		if(advertorialFromName==null){
			advertorialFromName=(TextView)view.findViewById(R.id.item_tv_from_name);
		}	
		return advertorialFromName;
	}
	
	public LinearLayout getAdvertorialRoot(){
		if(advertorialRoot==null){
			advertorialRoot=(LinearLayout)view.findViewById(R.id.item_ll_advertorial);
		}
		return advertorialRoot;
	}

	public CheckBox getCheckBoxImage() {
		if(checkBoxImage==null){
			checkBoxImage=(CheckBox)view.findViewById(R.id.checkbox_img);
		}
		
		return checkBoxImage;
	}

	/**
	 * The getter names drop the underscore; the ids searched are ChatItem_rl and ChatItem_ly.
	 */
	public RelativeLayout getChatitemrl() {
		if (chatitem_rl == null) {
			chatitem_rl = (RelativeLayout) view.findViewById(R.id.ChatItem_rl);
		}
		return chatitem_rl;
	}

	public LinearLayout getChatitemly() {
		if (chatitem_ly == null) {
			chatitem_ly = (LinearLayout) view.findViewById(R.id.ChatItem_ly);
		}
		return chatitem_ly;
	}
}
