/*
 * Formats millisecond times with a pattern, using the device's default locale and time zone.
 */
package com.calsalia.ecloud.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateUtil {

	private DateUtil() {
	}

	/**
	 * 按格式pattern显示毫秒时间time
	 */
	public static String getTimeStr(String pattern, long time) {
		return new SimpleDateFormat(pattern).format(new Date(time));
	}
}
