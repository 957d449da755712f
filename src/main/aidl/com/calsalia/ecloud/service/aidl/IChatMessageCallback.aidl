package com.calsalia.ecloud.service.aidl;

interface IChatMessageCallback {
	void onMessageSent(int result, int localmsgid);
	void onMessageReceive(int id, String chatid);
	void onNewMessageArrive();
	void onSendFail();
	void onGroupUpdate(String groupid, String groupname);
	void onGroupQuit(int type);
	void onMessageReadNotice(int senderid, int recverid, long msgid);
	void onUserStatusChange(in Map users);
}
