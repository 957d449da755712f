package com.calsalia.ecloud.service.aidl;

interface IGroupChatCallback {
	void onGroupCreated(int result, String groupid);
	void onGroupMemberEdit(int result, String groupid);
}
