package com.calsalia.ecloud.service.aidl;

interface ILoginCallback {
	void onLogin(int result);
}
