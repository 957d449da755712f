package com.calsalia.ecloud.service.aidl;

interface IScheduleNoticeCallback {
	void onScheduleNotice(String scheduleid);
	void onScheduleDeleteNotice(String scheduleid);
}
