// Stand-in for iFlytek's SpeechUtility: the SDK set-up with the app's iFlytek parameters.
// Recognition here runs on Android's own speech recogniser (see ui.RecognizerDialog), which needs
// none of them.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
	public static SpeechUtility createUtility(Context context, String params) {
		return new SpeechUtility();
	}
}
