package com.calsalia.ecloud.service.aidl;

interface IEditUserCallback {
	void onSuccess(int result, int type, String value);
}
