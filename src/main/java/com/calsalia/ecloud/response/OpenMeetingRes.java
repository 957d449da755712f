package com.calsalia.ecloud.response;

/**
 * Answer of the meeting and door calls, filled by Gson: {"code":"0","message":..,"data":..}. code "0"
 * is success.
 */
public class OpenMeetingRes {

	private String code;
	private String message;
	private String data;

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public String getData() {
		return data;
	}
}
