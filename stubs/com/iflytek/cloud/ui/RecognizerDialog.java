// Stand-in for iFlytek's RecognizerDialog: one listening session on Android's own speech
// recogniser (Mandarin). Its text comes back in iFlytek's result form: the words, then the closing
// punctuation mark as the last piece, as iFlytek does with punctuation on. Without a recogniser on
// the device, or when it fails, the listener gets a SpeechError.
package com.iflytek.cloud.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class RecognizerDialog {
	private static final String MARKS = "。！？";

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private RecognizerDialogListener listener;

	public RecognizerDialog(Context context, final InitListener initListener) {
		this.context = context;
		if (initListener != null) {
			final int code = SpeechRecognizer.isRecognitionAvailable(context) ? 0 : SpeechError.NO_ENGINE;
			handler.post(new Runnable() {
				@Override
				public void run() {
					initListener.onInit(code);
				}
			});
		}
	}

	public void setListener(RecognizerDialogListener listener) {
		this.listener = listener;
	}

	/**
	 * No window is shown here. Listening starts at once on the main thread, unlike iFlytek's
	 * RecognizerDialog, which shows its own listening dialog.
	 */
	public void show() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listen();
			}
		});
	}

	private void listen() {
		if (!SpeechRecognizer.isRecognitionAvailable(context)) {
			listener.onError(new SpeechError(SpeechError.NO_ENGINE, "没有可用的语音识别服务"));
			return;
		}
		final SpeechRecognizer recognizer = SpeechRecognizer.createSpeechRecognizer(context);
		recognizer.setRecognitionListener(new RecognitionListener() {
			@Override
			public void onResults(Bundle results) {
				recognizer.destroy();
				ArrayList<String> texts = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
				if (texts == null || texts.isEmpty() || texts.get(0).length() == 0) {
					listener.onError(new SpeechError(SpeechRecognizer.ERROR_NO_MATCH, "没有识别结果"));
					return;
				}
				String text = texts.get(0);
				// The closing mark is made up here when the recogniser gives none, so each session
				// yields exactly two results. For example, "你好" gives "你好" and then "。".
				String mark = "。";
				if (MARKS.indexOf(text.charAt(text.length() - 1)) >= 0) {
					mark = text.substring(text.length() - 1);
					text = text.substring(0, text.length() - 1);
				}
				listener.onResult(new RecognizerResult(piece(1, false, text)), false);
				listener.onResult(new RecognizerResult(piece(2, true, mark)), true);
			}

			@Override
			public void onError(int error) {
				recognizer.destroy();
				// The code is Android's SpeechRecognizer error number, not an iFlytek error code.
				listener.onError(new SpeechError(error, "语音识别失败"));
			}

			@Override
			public void onReadyForSpeech(Bundle params) {
			}

			@Override
			public void onBeginningOfSpeech() {
			}

			@Override
			public void onRmsChanged(float rmsdB) {
			}

			@Override
			public void onBufferReceived(byte[] buffer) {
			}

			@Override
			public void onEndOfSpeech() {
			}

			@Override
			public void onPartialResults(Bundle partialResults) {
			}

			@Override
			public void onEvent(int eventType, Bundle params) {
			}
		});
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh-CN");
		recognizer.startListening(intent);
	}

	private static String piece(int sn, boolean last, String text) {
		try {
			JSONObject word = new JSONObject().put("w", text);
			JSONObject ws = new JSONObject().put("cw", new JSONArray().put(word));
			return new JSONObject().put("sn", sn).put("ls", last).put("ws", new JSONArray().put(ws)).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
