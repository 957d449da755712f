// Stand-in for the Sina Weibo SDK SsoHandler: sign-in goes through the Weibo app or Weibo's web
// sign-in, neither of which is within reach here, so authorising reports a WeiboException.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler {
	public SsoHandler(Activity activity, WeiboAuth auth) {
	}

	public void authorize(final WeiboAuthListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onWeiboException(new WeiboException("Weibo not installed"));
			}
		});
	}
}
