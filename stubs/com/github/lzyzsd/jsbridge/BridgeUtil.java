// Stand-in for the lzyzsd JsBridge BridgeUtil: loads the page side of the bridge into a web view.
// The SDK ships that script as the asset WebViewJavascriptBridge.js; it is held here instead.
package com.github.lzyzsd.jsbridge;

import android.webkit.WebView;

public class BridgeUtil {
	/*
	 * Page side: the page calls WebViewJavascriptBridge.init/registerHandler/callHandler/send;
	 * queued messages are announced with yy://__QUEUE_MESSAGE__/, the app asks for them with
	 * _fetchQueue() and gets them back as yy://return/_fetchQueue/<JSON>; the app's messages come
	 * in through _handleMessageFromNative(json).
	 */
	static final String BRIDGE_JS = "(function(){if(window.WebViewJavascriptBridge){return;}"
			+ "var f=document.createElement('iframe');f.style.display='none';document.documentElement.appendChild(f);"
			+ "var queue=[],handlers={},callbacks={},received=[],defaultHandler=null,uid=1;"
			+ "function send(m,cb){if(cb){var id='cb_'+(uid++)+'_'+new Date().getTime();callbacks[id]=cb;m.callbackId=id;}"
			+ "queue.push(m);f.src='yy://__QUEUE_MESSAGE__/';}"
			+ "function dispatch(json){var m=JSON.parse(json);"
			+ "if(m.responseId){var c=callbacks[m.responseId];if(c){delete callbacks[m.responseId];c(m.responseData);}return;}"
			+ "var id=m.callbackId,reply=function(d){if(id){send({responseId:id,responseData:d});}};"
			+ "var h=m.handlerName?handlers[m.handlerName]:defaultHandler;if(h){h(m.data,reply);}}"
			+ "var b=window.WebViewJavascriptBridge={"
			+ "init:function(h){defaultHandler=h;var r=received;received=null;for(var i=0;i<r.length;i++){dispatch(r[i]);}},"
			+ "send:function(d,cb){send({data:d},cb);},"
			+ "registerHandler:function(n,h){handlers[n]=h;},"
			+ "callHandler:function(n,d,cb){send({handlerName:n,data:d},cb);},"
			+ "_fetchQueue:function(){var s=JSON.stringify(queue);queue=[];f.src='yy://return/_fetchQueue/'+encodeURIComponent(s);},"
			+ "_handleMessageFromNative:function(json){if(received){received.push(json);}else{dispatch(json);}}};"
			+ "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');e.bridge=b;document.dispatchEvent(e);})();";

	/** Runs the bridge's page side in the page; path names the SDK's asset that holds it. */
	public static void webViewLoadLocalJs(WebView view, String path) {
		view.evaluateJavascript(BRIDGE_JS, null);
	}
}
