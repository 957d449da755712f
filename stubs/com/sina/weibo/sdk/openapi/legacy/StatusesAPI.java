// Stand-in for the Sina Weibo SDK StatusesAPI: posting a status. Weibo can't be reached here, so
// every post reports a WeiboException.
package com.sina.weibo.sdk.openapi.legacy;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

public class StatusesAPI {
	public StatusesAPI(Oauth2AccessToken accessToken) {
	}

	public void update(String content, String lat, String lon, RequestListener listener) {
		listener.onWeiboException(new WeiboException("Weibo can't be reached"));
	}
}
