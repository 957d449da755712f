// Stand-in for WeChat's SDK WXWebpageObject: a shared web page.
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
	public String webpageUrl;
}
