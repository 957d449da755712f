package com.calsalia.ecloud.service.aidl;

interface ISearchUserStatusCallback {
	void onUserStatusChange(in Map users);
}
