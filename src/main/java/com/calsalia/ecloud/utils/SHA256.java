/*
 * Hashes a string's UTF-8 bytes with SHA-256 and returns 64 lowercase hex digits; if hashing
 * fails, the error is logged and an empty string is returned.
 */
package com.calsalia.ecloud.utils;

import android.util.Log;

import com.calsalia.ecloud.ECloudApp;

import java.security.MessageDigest;

public final class SHA256 {

	private SHA256() {
	}

	/**
	 * 字符串(UTF-8)的SHA-256，小写十六进制
	 */
	public static String getSHA256StrJava(String str) {
		try {
			byte[] hash = MessageDigest.getInstance("SHA-256").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < hash.length; i++) {
				// Masking with 0xff stops negative bytes from sign-extending, so byte -1 prints as
				// ff.
				sb.append(String.format("%02x", hash[i] & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			Log.e(ECloudApp.LOG_TAG, "getSHA256StrJava: " + e.getMessage());
			return "";
		}
	}
}
