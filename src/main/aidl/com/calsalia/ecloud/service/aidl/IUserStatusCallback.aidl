package com.calsalia.ecloud.service.aidl;

interface IUserStatusCallback {
	void onUserStatusChange(in Map users);
}
