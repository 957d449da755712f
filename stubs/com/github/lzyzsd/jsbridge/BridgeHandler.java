// Stand-in for the lzyzsd JsBridge BridgeHandler: native code the page calls by handler name.
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {
	void handler(String data, CallBackFunction function);
}
