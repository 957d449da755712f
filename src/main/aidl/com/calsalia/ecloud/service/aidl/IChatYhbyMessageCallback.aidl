package com.calsalia.ecloud.service.aidl;

interface IChatYhbyMessageCallback {
	void onMessageReceive(int postmsgid, String chatid);
	void onMessageReadNotice(int senderid, int recverid, long msgid);
}
