// Stand-in for the Sina Weibo SDK WeiboShareSDK: the Weibo app is not installed here, so the link
// it makes says so and registers and sends nothing.
package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.util.Log;

public class WeiboShareSDK {
	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new IWeiboShareAPI() {
			@Override
			public boolean isWeiboAppInstalled() {
				return false;
			}

			@Override
			public boolean registerApp() {
				return false;
			}

			@Override
			public boolean sendRequest(SendMessageToWeiboRequest request) {
				Log.w("WeiboShareSDK", "Weibo not installed: message not sent");
				return false;
			}
		};
	}
}
