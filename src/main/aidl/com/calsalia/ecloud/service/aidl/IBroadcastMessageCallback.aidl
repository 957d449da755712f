package com.calsalia.ecloud.service.aidl;

interface IBroadcastMessageCallback {
	void onMessageSent(int result, long broadcastid);
}
