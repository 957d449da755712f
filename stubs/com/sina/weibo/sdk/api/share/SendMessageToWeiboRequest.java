// Stand-in for the Sina Weibo SDK SendMessageToWeiboRequest: a request to share a message.
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMessage;

public class SendMessageToWeiboRequest {
	public String transaction;
	public WeiboMessage message;
}
