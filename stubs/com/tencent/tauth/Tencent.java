// Stand-in for Tencent's QQ SDK: sharing goes through the QQ app, which is not installed here, so
// every share reports an error ("QQ not installed") to its listener on the main thread.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Tencent {
	private static final int NOT_INSTALLED = -6;

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		notInstalled(listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		notInstalled(listener);
	}

	private static void notInstalled(final IUiListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onError(new UiError(NOT_INSTALLED, "QQ not installed", null));
			}
		});
	}
}
