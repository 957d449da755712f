/*
 * Digest and encryption helpers that return strings: MD5 of a string or file as uppercase hex, a
 * random UUID, and DES/ECB/PKCS5Padding encryption of a string under a key, as Base64 on one line.
 * md5, getFileMD5 and encode log any error and return an empty string instead of throwing, so
 * callers must check for an empty result.
 */
package com.calsalia.ecloud.utils;

import android.util.Base64;
import android.util.Log;

import com.calsalia.ecloud.ECloudApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 摘要与加密：md5、文件md5、guid，以及用key对口令加密（DES，结果Base64）
 */
public final class Encript {

	private Encript() {
	}

	public static String md5(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// Hashing the UTF-8 bytes keeps the digest independent of the platform's default
			// charset.
			return toHex(md.digest(str.getBytes("UTF-8")));
		} catch (Exception e) {
			Log.e(ECloudApp.LOG_TAG, "md5: " + e.getMessage());
			return "";
		}
	}

	public static String getFileMD5(File file) {
		InputStream in = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			// Reads in 8 KB blocks so that large files are hashed without being loaded whole.
			while ((len = in.read(buffer)) != -1) {
				md.update(buffer, 0, len);
			}
			return toHex(md.digest());
		} catch (Exception e) {
			Log.e(ECloudApp.LOG_TAG, "getFileMD5: " + e.getMessage());
			return "";
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}

	public static String getGUID() {
		return UUID.randomUUID().toString();
	}

	public static String encode(String key, String data) {
		try {
			// DESKeySpec takes only the first 8 bytes of the key and throws for shorter keys,
			// which ends in the empty-string return.
			DESKeySpec keySpec = new DESKeySpec(key.getBytes("UTF-8"));
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(keySpec));
			// NO_WRAP keeps the Base64 text on a single line.
			return Base64.encodeToString(cipher.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			Log.e(ECloudApp.LOG_TAG, "encode: " + e.getMessage());
			return "";
		}
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			// & 0xff turns a signed byte into 0 to 255, so -1 becomes FF; %02X pads to two digits,
			// giving 32 characters for an MD5 digest.
			sb.append(String.format("%02X", bytes[i] & 0xff));
		}
		return sb.toString();
	}
}
