/*
 * Null-tolerant string helpers: repNull turns null into an empty string, and isNull treats null
 * and whitespace-only text alike.
 */
package com.calsalia.ecloud.utils;

public final class StringUtils {

	private StringUtils() {
	}

	/**
	 * null换成空串
	 */
	public static String repNull(String str) {
		return str == null ? "" : str;
	}

	/**
	 * null或空白
	 */
	public static boolean isNull(String str) {
		return str == null || str.trim().length() == 0;
	}
}
