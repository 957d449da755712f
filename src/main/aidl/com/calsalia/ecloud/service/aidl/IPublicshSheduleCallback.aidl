package com.calsalia.ecloud.service.aidl;

interface IPublicshSheduleCallback {
	void onPublisSchedule(int result, String scheduleid, int type);
}
