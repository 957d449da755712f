// Stand-in for the Sina Weibo SDK IWeiboShareAPI: the app's link to the Weibo app.
package com.sina.weibo.sdk.api.share;

public interface IWeiboShareAPI {
	boolean isWeiboAppInstalled();

	boolean registerApp();

	boolean sendRequest(SendMessageToWeiboRequest request);
}
