// Stand-in for WeChat's SDK WXTextObject: shared text.
package com.tencent.mm.sdk.openapi;

public class WXTextObject implements WXMediaMessage.IMediaObject {
	public String text;
}
