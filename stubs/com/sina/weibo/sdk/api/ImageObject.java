// Stand-in for the Sina Weibo SDK ImageObject: a shared image.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject extends BaseMediaObject {
	public byte[] imageData;

	public void setImageObject(Bitmap bitmap) {
		imageData = jpeg(bitmap);
	}
}
