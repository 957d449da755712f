/*
 * Base class for the share tools, holding the Context, the ShareModel stored by initShare and a
 * message type. Subclasses override share and compare getMessageType with the Text, Image and News
 * constants.
 */
package com.calsalia.ecloud.ec.share;

import android.content.Context;

public class ShareTool {
	
	public static final String Text = "text";
	public static final String Image = "image";
	public static final String News = "news";
	public static final String Music = "music";
	public static final int THUMB_SIZE = 150;
	protected ShareModel shareModel;
	protected int shareMsgType;
	protected Context context;

	public ShareTool(Context context){
		this.context = context;
	}
	protected void initShare(ShareModel shareModel){
		this.shareModel = shareModel;
	} 
	/*
	 * 0:微信好友 1：微信朋友圈 2：QQ好友 3：QQ空间
	 */
	public void share(int position){
		
	}
	
	public void setShareMsgType(int shareMsgType){
		this.shareMsgType = shareMsgType;
	}
}
