package com.calsalia.ecloud.service.aidl;

interface IPlatformMessageCallback {
	void onPlatformMessageNotice(String title, long messageID);
	void onPlatformMessageRsp(int transactionID);
}
