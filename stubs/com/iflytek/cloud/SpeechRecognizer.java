// Stand-in for iFlytek's SpeechRecognizer: holds the session parameters the app sets. The
// recognition itself runs through ui.RecognizerDialog on Android's speech recogniser.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {
	private final Map<String, String> params = new HashMap<String, String>();

	public static SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
		if (listener != null) {
			final int code = android.speech.SpeechRecognizer.isRecognitionAvailable(context) ? 0 : SpeechError.NO_ENGINE;
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onInit(code);
				}
			});
		}
		return new SpeechRecognizer();
	}

	/** A null value clears the parameter (a null "params" clears them all). */
	public boolean setParameter(String key, String value) {
		if ("params".equals(key) && value == null) {
			params.clear();
		} else if (value == null) {
			params.remove(key);
		} else {
			params.put(key, value);
		}
		return true;
	}
}
