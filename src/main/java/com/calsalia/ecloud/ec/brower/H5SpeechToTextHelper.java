/*
 * Wraps iFlytek dictation. An initRecognizer overload creates the recognizer and dialog,
 * startSpeech applies the parameters and shows the dialog, and each partial result goes to
 * sendResult. sendResult joins the pieces by their sn value. When a piece is a sentence-ending
 * mark, the joined text goes to the page's setRecogniseResult bridge handler and to any
 * RecognizerFinishListener.
 */
package com.calsalia.ecloud.ec.brower;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.iflytek.sunflower.FlowerCollector;
import com.calsalia.ecloud.json.JsonParser;
import com.calsalia.ecloud.utils.JsonUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class H5SpeechToTextHelper {
    private Context context;
    private SpeechRecognizer mIat;
    private RecognizerDialog mIatDialog;
    private EditText chatInPut;
    private BridgeWebView webView;
    private CallBackFunction functionCallBack;
    private String mEngineType;
    /**
     * LinkedHashMap keeps the pieces in arrival order, and a repeated sn replaces its old text in
     * place. The map is not cleared in this class, so each later sentence is appended to the
     * earlier text.
     */
    private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();
    private RecognizerFinishListener recognizerFinishListener;
    private InitListener mInitListener = new InitListener() {
        public void onInit(int code) {
            if (code != 0) {
                // Duration 0 is Toast.LENGTH_SHORT, and a toast appears only for a non-zero init
                // code.
                Toast.makeText(H5SpeechToTextHelper.this.context, "初始化失败，错误码：" + code, 0).show();
            }
        }
    };
    private RecognizerDialogListener mRecognizerDialogListener = new RecognizerDialogListener() {
        public void onResult(RecognizerResult results, boolean isLast) {
            // isLast is ignored; sendResult sends only when it sees punctuation.
            H5SpeechToTextHelper.this.sendResult(results);
        }

        public void onError(SpeechError error) {
        }
    };
    private RecognizerListener mRecorListener = new RecognizerListener() {
        public void onVolumeChanged(int volume, byte[] bytes) {
        }

        public void onBeginOfSpeech() {
            Log.d("H5SpeechHelper", "onBeginOfSpeech() called");
        }

        public void onEndOfSpeech() {
            Log.d("H5SpeechHelper", "onEndOfSpeech() called");
        }

        public void onResult(RecognizerResult recognizerResult, boolean b) {
            H5SpeechToTextHelper.this.sendResult(recognizerResult);
        }

        public void onError(SpeechError speechError) {
            speechError.getPlainDescription(true);
        }

        public void onEvent(int i, int i1, int i2, Bundle bundle) {
        }
    };

    /**
     * For a web page: results reach webView through callHandler with the given callback, and
     * chatInPut stays null.
     */
    public void initRecognizer(Context context, CallBackFunction callBackFunction, BridgeWebView webView) {
        this.context = context;
        this.webView = webView;
        this.functionCallBack = callBackFunction;
        this.mIat = SpeechRecognizer.createRecognizer(context, (InitListener)null);
        this.mIat.setParameter("domain", "iat");
        this.mIat.setParameter("language", "zh_cn");
        this.mIat.setParameter("accent", "mandarin ");
        this.mIatDialog = new RecognizerDialog(context, this.mInitListener);
    }

    /**
     * For a native screen: webView stays null, so sendResult skips the bridge and only the
     * RecognizerFinishListener gets the text.
     */
    public void initRecognizer(Context context, EditText editText) {
        this.context = context;
        this.chatInPut = editText;
        this.mIat = SpeechRecognizer.createRecognizer(context, (InitListener)null);
        this.mIat.setParameter("domain", "iat");
        this.mIat.setParameter("language", "zh_cn");
        this.mIat.setParameter("accent", "mandarin ");
        this.mIatDialog = new RecognizerDialog(context, this.mInitListener);
    }

    private void sendResult(RecognizerResult results) {
        String result = JsonParser.parseIatResult(results.getResultString());
        String sn = null;

        try {
            // If the JSON is malformed, sn stays null and the text is stored under the null key,
            // which a HashMap allows.
            sn = (new JSONObject(results.getResultString())).optString("sn");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.mIatResults.put(sn, result);
        StringBuffer resultBuffer = new StringBuffer();
        for (String key : this.mIatResults.keySet()) {
            resultBuffer.append(this.mIatResults.get(key));
        }

        // 识别到句末标点时才输出结果
        if("。".equals(result) || "！".equals(result) || "？".equals(result)) {
            String result1 = resultBuffer.toString();
            // Drops one trailing 。 from the recognised text when present, then wraps it.
            if(result1 != null && !result1.equals("") && result1.endsWith("。")) {
                result1 = result1.substring(0, result1.length() - 1);
            }
            result1 = JsonUtil.getH5Result("result", result1);

            if(this.webView != null) {
                this.webView.callHandler("setRecogniseResult", result1, this.functionCallBack);
            }

            if(this.recognizerFinishListener != null) {
                // The listener gets the untrimmed buffer with its final 。, while the page gets the
                // trimmed, wrapped form.
                this.recognizerFinishListener.onRecognizerFinish(resultBuffer.toString());
            }
        }

    }

    /**
     * Needs an earlier initRecognizer call; otherwise mIat and mIatDialog are null.
     */
    public void startSpeech() {
        FlowerCollector.onEvent(this.context, "iat_recognize");
        this.setParam();
        this.mIatDialog.setListener(this.mRecognizerDialogListener);
        this.mIatDialog.show();
    }

    private void setParam() {
        this.mIat.setParameter("params", (String)null);
        this.mIat.setParameter("engine_type", "cloud");
        this.mIat.setParameter("result_type", "json");
        // lag is empty, so the else branch always runs with zh_cn and an empty accent.
        String lag = "";
        if(lag.equals("en_us")) {
            this.mIat.setParameter("language", "en_us");
        } else {
            this.mIat.setParameter("language", "zh_cn");
            this.mIat.setParameter("accent", lag);
        }

        this.mIat.setParameter("vad_bos", "4000");
        this.mIat.setParameter("vad_eos", "1000");
        // asr_ptt 1 asks for punctuation in the results, and sendResult needs it to find sentence
        // ends.
        this.mIat.setParameter("asr_ptt", "1");
        this.mIat.setParameter("audio_format", "wav");
        // Every recognition overwrites this same wav file on external storage.
        this.mIat.setParameter("asr_audio_path", Environment.getExternalStorageDirectory() + "/msc/iat.wav");
    }

    public void setRecognizerFinishListener(H5SpeechToTextHelper.RecognizerFinishListener listener) {
        this.recognizerFinishListener = listener;
    }

    public interface RecognizerFinishListener {
        void onRecognizerFinish(String result);
    }
}
