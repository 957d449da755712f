// Stand-in for the Sina Weibo SDK WeiboMessage: the message a share request carries.
package com.sina.weibo.sdk.api;

public class WeiboMessage {
	public BaseMediaObject mediaObject;
}
