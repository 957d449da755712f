package com.calsalia.ecloud.service.aidl;

interface IContactViewCallback {
	void onGetContactInfo(int result);
}
