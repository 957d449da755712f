// Stand-in for the lzyzsd JsBridge DefaultHandler: takes page messages that name no registered
// handler, and answers them with no data so that the page's callback still runs.
package com.github.lzyzsd.jsbridge;

import android.util.Log;

public class DefaultHandler implements BridgeHandler {
	@Override
	public void handler(String data, CallBackFunction function) {
		Log.w("JsBridge", "no handler for page message: " + data);
		function.onCallBack(null);
	}
}
