// Stand-in for iFlytek's FlowerCollector usage statistics: they go to iFlytek's servers, which are
// out of reach here, so events are taken and dropped.
package com.iflytek.sunflower;

import android.content.Context;

public class FlowerCollector {
	public static void onEvent(Context context, String eventId) {
	}
}
