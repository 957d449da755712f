package com.calsalia.ecloud.service.aidl;

interface IConversationCallback {
	void onChatArrived(String chatid, String content, int chattime, int contenttype, int groupTimespan);
	void onUserStatusChange(in Map users);
	void onUpdateGroupTitle(String chatid, String groupname, String content, int chattime, int contenttype);
	void onGroupQuit(String groupid);
	void onReload();
}
