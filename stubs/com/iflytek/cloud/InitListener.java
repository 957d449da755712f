// Stand-in for iFlytek's InitListener: told whether the speech engine is ready (0) or not (an error code).
package com.iflytek.cloud;

public interface InitListener {
	void onInit(int code);
}
