// Stand-in for WeChat's SDK WXAPIFactory: the WeChat app is not installed here, so the link it
// makes registers nothing and sends nothing (both answer false, as the SDK does without WeChat).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

public class WXAPIFactory {
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return false;
			}

			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				Log.w("WXAPI", "WeChat not installed: message not sent");
				return false;
			}
		};
	}
}
