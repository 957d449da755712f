package com.calsalia.ecloud.service.aidl;

interface IUpdateChatCallback {
	void onGroupUpdate(int result, String groupid, String groupname);
}
