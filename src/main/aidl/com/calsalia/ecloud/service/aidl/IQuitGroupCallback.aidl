package com.calsalia.ecloud.service.aidl;

interface IQuitGroupCallback {
	void onQuitGroup(int result, String groupid);
	void onRemoveMember(int result, String groupid);
}
