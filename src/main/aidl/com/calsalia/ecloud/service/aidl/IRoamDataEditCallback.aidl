package com.calsalia.ecloud.service.aidl;

interface IRoamDataEditCallback {
	void onEdited(int result);
}
