/*
 * Shares a ShareModel to QQ friends (position 2) or QQ Zone (position 3) through the Tencent SDK.
 * initShare must run first, because it stores the model and creates the Tencent instance that
 * share uses. share rebuilds the params Bundle for the chosen target and starts a thread that
 * hands it to the SDK. The SDK's listener shows a toast on error or cancel and does nothing on
 * completion.
 */
package com.calsalia.ecloud.ec.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.calsalia.ecloud.R;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

public class QQshareTool extends ShareTool{

	private Tencent tencent;
	/**
	 * Rebuilt on each share call and read later by the worker thread.
	 */
	private Bundle params;
	public QQshareTool(Context context){
		super(context);
	}
	private void initQQShare(ShareModel shareModel) {
		params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", shareModel.getTitle());
		params.putString("summary", shareModel.getText());
		params.putString("targetUrl", shareModel.getUrl());
		params.putString("imageUrl", shareModel.getImageUrl());
		// Only the friend share carries an app name, and its imageUrl is a single string.
		params.putString("appName", context.getResources().getString(R.string.app_name));
	}
	private void initQzoneShare(ShareModel shareModel){
		params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", shareModel.getTitle());
		params.putString("summary", shareModel.getText());
		params.putString("targetUrl", shareModel.getUrl());
		// The Zone share takes imageUrl as a list, which here holds the model's one image.
		ArrayList<String> imageUrls = new ArrayList<String>();
		imageUrls.add(shareModel.getImageUrl());
        params.putStringArrayList("imageUrl", imageUrls); 
	}

	@Override
	protected void initShare(ShareModel shareModel) {
		super.initShare(shareModel);
		tencent = Tencent.createInstance(context.getResources().getString(R.string.qq_appid), context);
	}
	/*
	 * 2：QQ好友 3：QQ空间
	 */
	@Override
	public void share(int position) {
		// Any other position does nothing.
		if(position == 2){
			this.initQQShare(shareModel);
			this.doShareToQQ();
		}
		else if(position == 3){
			this.initQzoneShare(shareModel);
			this.doShareToQzone();
		} 
	}
	
	private void doShareToQQ(){
		// The context must be an Activity, or this cast throws.
		final Activity activity = (Activity) context;
		new Thread(new Runnable() {
            
            @Override
            public void run() {
            	tencent.shareToQQ(activity, params, new IUiListener() {
					
					@Override
					public void onError(UiError error) {
						Toast.makeText(context, "分享失败!", Toast.LENGTH_SHORT).show();
					}
					
					@Override
					public void onComplete(Object response) {
					}
					
					@Override
					public void onCancel() {
						Toast.makeText(context, "分享失已取消", Toast.LENGTH_SHORT).show();
					}
				});
            }
        }).start();
	}

	private void doShareToQzone(){
		final Activity activity = (Activity) context;
		new Thread(new Runnable() {
            
            @Override
            public void run() {
            	tencent.shareToQzone(activity, params, new IUiListener() {
					
					@Override
					public void onError(UiError error) {
						Toast.makeText(context, "分享失败!", Toast.LENGTH_SHORT).show();
					}
					
					@Override
					public void onComplete(Object response) {
					}
					
					@Override
					public void onCancel() {
						Toast.makeText(context, "分享失已取消", Toast.LENGTH_SHORT).show();
					}
				});
            }
        }).start();
	}
}
