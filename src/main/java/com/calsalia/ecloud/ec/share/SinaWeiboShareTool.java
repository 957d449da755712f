/*
 * Shares a ShareModel to Sina Weibo along one of two routes fixed in initShare. When the Weibo app
 * is installed, the app is registered, and share builds a text, image or webpage object on a
 * worker thread and sends it through the share API. Otherwise a stored OAuth token is read. If
 * that token is valid, share opens SinaWeiboShareActivity with the model; if not, it starts SSO
 * authorization, whose listener saves a newly valid token for the next share. initShare must run
 * before share.
 */
package com.calsalia.ecloud.ec.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.Toast;

import com.calsalia.ecloud.R;
import com.calsalia.ecloud.ec.share.sinaapi.AccessTokenKeeper;
import com.calsalia.ecloud.ec.share.sinaapi.SinaWeiboShareActivity;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;

import java.io.InputStream;
import java.net.URL;

public class SinaWeiboShareTool extends ShareTool {
	public static final String TAG = "SinaWeibo";
	/** 微博分享接口实例 */  
    private IWeiboShareAPI  mWeiboShareAPI;
    /**
     * 授权范围
     */
    public static final String SCOPE = "email,direct_messages_read,direct_messages_write,"
                                        + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                                        + "follow_app_official_microblog,"
                                        + "invitation_write";
    private WeiboAuth mWeiboAuth;
    private Oauth2AccessToken mAccessToken;
    private SsoHandler mSsoHandler;
    
    /**
     * Set once in initShare; every later share call follows the route it picks.
     */
    boolean isInstalledWeibo;
    
	public SinaWeiboShareTool(Context context) {
		super(context);
	}

	@Override
	public void share(int position) {
		// Authorization does not resume the share. Once the listener has saved a token, the user
		// must share again to reach the activity.
		if(!isInstalledWeibo){
			if(mAccessToken != null && mAccessToken.isSessionValid()){
				Intent intent = new Intent(context, SinaWeiboShareActivity.class);
				intent.putExtra("shareModel", shareModel);
				context.startActivity(intent);
			}
			else{
		        // The context must be an Activity for this cast.
		        mSsoHandler = new SsoHandler((Activity) context, mWeiboAuth);
		        mSsoHandler.authorize(new AuthListener());
			}
		}
		else{
	    	final SinaWeiboShareTool shareTool = this;
			new Thread(new Runnable() {
	            
	            @Override
	            public void run() {
	            	WeiboMessage weiboMessage = new WeiboMessage();
	        		// The constants differ, so at most one of these separate checks matches. Music
	        		// or any other type leaves mediaObject null.
	        		if(Text.equals(shareTool.shareModel.getMessageType())){	
	        			weiboMessage.mediaObject = getTextObj();
	        		}
	        		if(Image.equals(shareTool.shareModel.getMessageType())){
	        			weiboMessage.mediaObject = getImageObj();
	        		}
	        		if(News.equals(shareTool.shareModel.getMessageType())){
	        			weiboMessage.mediaObject = getWebpageObj();
	        		}
	        		if(weiboMessage.mediaObject == null){
	        			// Null means either an unmatched type or a download or decode failure
	        			// caught in the builders. The toast is posted to the main looper because
	        			// this code runs on the worker thread.
	        			new Handler(Looper.getMainLooper()).post(new Runnable() {
	        				@Override
	        				public void run() {
	        					Toast.makeText(context, "分享失败", Toast.LENGTH_LONG).show();
	        				}
	        			});
	        			return;
	        		}
	        		
	        		SendMessageToWeiboRequest shareRequst = new SendMessageToWeiboRequest();
	        		// The current time in milliseconds serves as the transaction id.
	        		shareRequst.transaction = String.valueOf(System.currentTimeMillis());
	        		shareRequst.message = weiboMessage;
	        		shareTool.mWeiboShareAPI.sendRequest(shareRequst);
	            }
	        }).start();
	        
		}    
	}
	
	@Override
	protected void initShare(ShareModel shareModel) {
		super.initShare(shareModel);
		
        //创建微博授权客户端实例
        mWeiboAuth = new WeiboAuth(context, context.getResources().getString(R.string.sina_weibo_appkey),
        		context.getResources().getString(R.string.sina_weibo_redirect_url), SCOPE);
        
		 // 创建微博分享接口实例
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(context, context.getResources().getString(R.string.sina_weibo_appkey));
       
        isInstalledWeibo = mWeiboShareAPI.isWeiboAppInstalled();
        if(!isInstalledWeibo){
        	mAccessToken = AccessTokenKeeper.readAccessToken(context);
        }
        else{
        	 // 注册第三方应用到微博客户端中
            mWeiboShareAPI.registerApp();
        }
	}
	
	class AuthListener implements WeiboAuthListener {
        
        @Override
        public void onComplete(Bundle values) {
            // 从 Bundle 中解析 Token
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            // An invalid token is kept in memory but not saved. share's isSessionValid check then
            // sends the next attempt back to authorization.
            if (mAccessToken.isSessionValid()) {
                // 保存 Token
                AccessTokenKeeper.writeAccessToken(context, mAccessToken);
            }
        }

        @Override
        public void onCancel() {
            Toast.makeText(context, "授权取消", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onWeiboException(WeiboException e) {
            Toast.makeText(context, "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }


	private TextObject getTextObj(){
		TextObject textObject = new TextObject();  
        textObject.text = shareModel.getText();  
        return textObject;  
	}
	/**
	 * Downloads the image from imageUrl on the calling thread, decodes it and takes the bitmap
	 * back from an ImageView's drawable. Any exception, including a bad URL or a failed read,
	 * yields null.
	 */
	private ImageObject getImageObj(){
		ImageObject imageObject = null;
		try{
			ImageView imageView = new ImageView(context);  
      
	        URL picUrl = new URL(shareModel.getImageUrl());
	    
	        InputStream picIn = picUrl.openStream();
	        Bitmap pngBM;
	        try{
	        	pngBM = BitmapFactory.decodeStream(picIn);
	        }
	        finally{
	        	picIn.close();
	        }
	        imageView.setImageBitmap(pngBM);
	        
			imageObject = new ImageObject();  
	      
	        BitmapDrawable bmpDra = (BitmapDrawable) imageView.getDrawable();  
	        imageObject.setImageObject(bmpDra.getBitmap());  
	        // The image URL is also used as the action URL.
	        imageObject.actionUrl = shareModel.getImageUrl(); 
		}
		catch(Exception e){
			e.printStackTrace();
			imageObject = null;
		}
        return imageObject;
        
	}
	private WebpageObject getWebpageObj(){
    	WebpageObject mediaObject = null;
	   	try{
			mediaObject = new WebpageObject();  
	        // A fresh GUID on each call gives each webpage object its own identity.
	        mediaObject.identify = Utility.generateGUID();  
	        mediaObject.title = shareModel.getTitle();  
	        mediaObject.description = shareModel.getText();  
	        //获得图片的bitmap对象  
	        InputStream imgIn = new URL(shareModel.getImageUrl()).openStream();
	        Bitmap bmp;
	        try{
	        	bmp = BitmapFactory.decodeStream(imgIn);
	        }
	        finally{
	        	imgIn.close();
	        }
	        // The thumbnail is scaled to 150 by 150 pixels and compressed. Both earlier bitmaps
	        // are recycled once the compressed one exists, and any exception returns null.
	        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);  
	        Bitmap bitmap = ShareUtil.compress(thumbBmp, 32);
	        thumbBmp.recycle();
	        bmp.recycle();
	        mediaObject.setThumbImage(bitmap);   
	        mediaObject.actionUrl = shareModel.getUrl();  
	        mediaObject.defaultText = "Webpage 默认文案";  
	    }
	   	catch(Exception e){
			e.printStackTrace();
			mediaObject = null;
		}
		return mediaObject;
	}	

}
