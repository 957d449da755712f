// Stand-in for the Gensee fast SDK's RTLive: publishing a live broadcast needs the SDK's capture
// screens and Gensee's servers, neither of which is here, so startLive logs that it cannot start.
package com.gensee.fastsdk.core;

import android.content.Context;

import com.gensee.entity.InitParam;
import com.gensee.utils.GenseeLog;

public class RTLive {
	private static final RTLive INSTANCE = new RTLive();

	public static RTLive getIns() {
		return INSTANCE;
	}

	public void startLive(Context context, GSFastConfig config, InitParam param) {
		GenseeLog.e("RTLive", "live publishing is not available: room " + param.getNumber() + " not started");
	}
}
