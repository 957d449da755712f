package com.calsalia.ecloud.service.aidl;

interface IScheduleDeleteCallback {
	void onDelete(int result, String scheduleid);
}
