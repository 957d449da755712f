// Stand-in for WeChat's SDK WXImageObject: a shared image, by URL.
package com.tencent.mm.sdk.openapi;

public class WXImageObject implements WXMediaMessage.IMediaObject {
	public String imageUrl;
}
