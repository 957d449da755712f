// Stand-in for Tencent's QQ SDK IUiListener: the outcome of a QQ call.
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
