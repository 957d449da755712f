package com.calsalia.ecloud.service.aidl;

interface IYhwyChatMessageCallback {
	void onNewMessageArrive();
	void onMessageSent(int result, int localmsgid);
	void onMessageReceive(int localmsgid, String strMsgBody);
	void onSendFail();
}
