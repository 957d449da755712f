// Stand-in for the lzyzsd JsBridge BridgeWebView: a WebView that calls the app's handlers by name
// from the page's messages and calls the page's handlers, over the yy:// URL scheme (the page side
// is BridgeUtil's script). The web view client routes yy://return/ URLs to handlerReturnData and
// other yy:// URLs to flushMessageQueue, and dispatches the startup messages once the page is
// loaded.
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BridgeWebView extends WebView {
	private static final String RETURN = "yy://return/";
	private static final String FETCH_QUEUE = "_fetchQueue";

	private final Map<String, CallBackFunction> responseCallbacks = new HashMap<String, CallBackFunction>();
	private final Map<String, BridgeHandler> messageHandlers = new HashMap<String, BridgeHandler>();
	private BridgeHandler defaultHandler = new DefaultHandler();
	private List<Message> startupMessage = new ArrayList<Message>();
	private long uniqueId = 0;

	public BridgeWebView(Context context) {
		super(context);
	}

	public BridgeWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public List<Message> getStartupMessage() {
		return startupMessage;
	}

	public void setStartupMessage(List<Message> startupMessage) {
		this.startupMessage = startupMessage;
	}

	public void setDefaultHandler(BridgeHandler handler) {
		this.defaultHandler = handler;
	}

	public void registerHandler(String handlerName, BridgeHandler handler) {
		if (handler != null) {
			messageHandlers.put(handlerName, handler);
		}
	}

	/** Calls the page's handler handlerName with data; its answer goes to responseCallback. */
	public void callHandler(String handlerName, String data, CallBackFunction responseCallback) {
		Message m = new Message();
		m.handlerName = handlerName;
		m.data = data;
		if (responseCallback != null) {
			m.callbackId = "JAVA_CB_" + (++uniqueId) + "_" + System.currentTimeMillis();
			responseCallbacks.put(m.callbackId, responseCallback);
		}
		queueMessage(m);
	}

	private void queueMessage(Message m) {
		if (startupMessage != null) {
			startupMessage.add(m);
		} else {
			dispatchMessage(m);
		}
	}

	/** Hands a message to the page. */
	public void dispatchMessage(Message m) {
		final String js = "WebViewJavascriptBridge._handleMessageFromNative(" + JSONObject.quote(m.toJson()) + ");";
		if (Looper.myLooper() == Looper.getMainLooper()) {
			evaluateJavascript(js, null);
		} else {
			post(new Runnable() {
				@Override
				public void run() {
					evaluateJavascript(js, null);
				}
			});
		}
	}

	/** yy://return/<function>/<data>: the page's answer to a script the app ran. */
	public void handlerReturnData(String url) {
		String rest = url.substring(RETURN.length());
		int slash = rest.indexOf('/');
		String function = slash < 0 ? rest : rest.substring(0, slash);
		String data = slash < 0 ? null : rest.substring(slash + 1);
		CallBackFunction f = responseCallbacks.remove(function);
		if (f != null) {
			f.onCallBack(data);
		}
	}

	/** The page has queued messages: fetch them and hand each to its handler or callback. */
	public void flushMessageQueue() {
		responseCallbacks.put(FETCH_QUEUE, new CallBackFunction() {
			@Override
			public void onCallBack(String data) {
				List<Message> list;
				try {
					list = Message.toList(data);
				} catch (JSONException e) {
					Log.e("JsBridge", "bad message queue from the page: " + data, e);
					return;
				}
				for (Message m : list) {
					receive(m);
				}
			}
		});
		evaluateJavascript("WebViewJavascriptBridge." + FETCH_QUEUE + "();", null);
	}

	private void receive(Message m) {
		if (!TextUtils.isEmpty(m.responseId)) {
			CallBackFunction f = responseCallbacks.remove(m.responseId);
			if (f != null) {
				f.onCallBack(m.responseData);
			}
			return;
		}
		final String callbackId = m.callbackId;
		CallBackFunction reply = new CallBackFunction() {
			@Override
			public void onCallBack(String data) {
				if (!TextUtils.isEmpty(callbackId)) {
					Message answer = new Message();
					answer.responseId = callbackId;
					answer.responseData = data;
					queueMessage(answer);
				}
			}
		};
		BridgeHandler handler = TextUtils.isEmpty(m.handlerName) ? null : messageHandlers.get(m.handlerName);
		(handler != null ? handler : defaultHandler).handler(m.data, reply);
	}
}
