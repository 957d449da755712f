/*
 * Shares a ShareModel to WeChat friends (position 0) or Moments (position 1). initShare must run
 * first: it stores the model, creates the IWXAPI with the app id and registers the app. share
 * starts a thread that picks the scene from the position and builds one request based on the
 * message type. That request carries plain text, an image with a downloaded 150 by 150 thumbnail,
 * or a webpage with a thumbnail from the image URL. Image and webpage failures are printed and
 * nothing is sent; other types send nothing.
 */
package com.calsalia.ecloud.ec.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.calsalia.ecloud.R;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.InputStream;
import java.net.URL;

public class WeixinShareTool extends ShareTool{
    // IWXAPI 是第三方app和微信通信的openapi接口
	private IWXAPI api;
	public WeixinShareTool(Context context){
		super(context);
	};
	@Override
	protected void initShare(ShareModel shareModel) {
		super.initShare(shareModel);
		
		 // 通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(context, context.getResources().getString(R.string.weixin_appid), false);
        // 将该app注册到微信
        api.registerApp(context.getResources().getString(R.string.weixin_appid));
	} 
	
	@Override
	public void share(final int position) {
		new Thread(new Runnable() {
            
            @Override
            public void run() {
            	// Any position other than 0 or 1 leaves the scene at this initial 0.
            	int weixinChannel = 0;//0是分享到微信好友  1是分享到微信朋友圈
            	if(position == 0){
            		weixinChannel = SendMessageToWX.Req.WXSceneSession;
            	}
            	else if(position == 1){
            		weixinChannel = SendMessageToWX.Req.WXSceneTimeline;
            	}	
            	if(Text.equals(shareModel.getMessageType())){
            		 WXTextObject textObj = new WXTextObject();
         	        textObj.text = shareModel.getText();
         	        
         	        WXMediaMessage msg = new WXMediaMessage();
         	        msg.mediaObject = textObj;
         	        msg.description = shareModel.getText();
         
         	        SendMessageToWX.Req req = new SendMessageToWX.Req();
         	        // The current time in milliseconds serves as the transaction id; each branch
         	        // builds its request the same way.
         	        req.transaction = String.valueOf(System.currentTimeMillis());
         	        req.message = msg;
         	        req.scene = weixinChannel;
         	        // 调用api接口发送数据到微信
         	        api.sendReq(req);
            	}
            	else if(Image.equals(shareModel.getMessageType())){
            		try{
     
         	        WXImageObject imgObj = new WXImageObject();
         	        // The image object only references the URL; the thumbnail below is a separate
         	        // download of the same image.
         	        imgObj.imageUrl = shareModel.getImageUrl();
         	        
         	        WXMediaMessage msg = new WXMediaMessage();
         	        msg.title = shareModel.getTitle();
         	        
         	        msg.mediaObject = imgObj;
         	      
         	       InputStream in = new URL(shareModel.getImageUrl()).openStream();
         	       Bitmap bmp;
         	       try { bmp = BitmapFactory.decodeStream(in); } finally { in.close(); }
         	        // Scaled to THUMB_SIZE, 150 by 150, before compressing. Both larger bitmaps
         	        // are recycled once the compressed one exists.
         	        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);  
         	        Bitmap bitmap = ShareUtil.compress(thumbBmp, 32);
         	        thumbBmp.recycle();
         	        bmp.recycle();
         	        // Integer division gives whole kilobytes, used only for the log line: 90,000
         	        // bytes print as 87.
         	        int size = bitmap.getByteCount()/1024;
         	        System.out.println("image size : " + size);
        
         	        msg.thumbData = ShareUtil.bmpToByteArray(bitmap, true);
         	        
         	        SendMessageToWX.Req req = new SendMessageToWX.Req();
         	        req.transaction = String.valueOf(System.currentTimeMillis());
         	        req.message = msg;
         	        req.scene = weixinChannel;
         	        api.sendReq(req);
         		}
         		catch(Exception e){
         			e.printStackTrace();
         		}
            	}
            	else if(News.equals(shareModel.getMessageType())){
            		 try{
             	        WXWebpageObject webpage = new WXWebpageObject();
            	        webpage.webpageUrl = shareModel.getUrl();
            	        WXMediaMessage msg = new WXMediaMessage(webpage);
            	        msg.title = shareModel.getTitle();
            	        msg.description = shareModel.getText();
         
            	        InputStream in = new URL(shareModel.getImageUrl()).openStream();
            	        Bitmap thumb;
            	        try { thumb = BitmapFactory.decodeStream(in); } finally { in.close(); }
            	        // Unlike the image branch, this compresses the downloaded bitmap at its
            	        // decoded size without first scaling it to THUMB_SIZE.
            	        Bitmap bitmap = ShareUtil.compress(thumb, 32);
            	        thumb.recycle();
            	        int size = bitmap.getByteCount()/1024;
            	        System.out.println("image size : " + size);
         	        
            	        msg.thumbData = ShareUtil.bmpToByteArray(bitmap, true);
            	        
            	        SendMessageToWX.Req req = new SendMessageToWX.Req();
            	        req.transaction = String.valueOf(System.currentTimeMillis());
            	        req.message = msg;
            	        req.scene = weixinChannel;
            	        api.sendReq(req);
            		 }
             		catch(Exception e){
             			e.printStackTrace();
             		}
            	}
            }
        }).start();
	}
}
