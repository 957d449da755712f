/*
 * Stores a Weibo access token in private SharedPreferences as the token string and its absolute
 * expiry time, and rebuilds an Oauth2AccessToken from them.
 */
package com.calsalia.ecloud.ec.share.sinaapi;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 保存新浪微博授权得到的Token及其到期时间
 */
public class AccessTokenKeeper {
	private static final String PREFERENCES_NAME = "sina_weibo_token";
	private static final String KEY_ACCESS_TOKEN = "access_token";
	private static final String KEY_EXPIRES_TIME = "expires_time";

	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		// A null context or token leaves the stored values unchanged.
		if (context == null || token == null) {
			return;
		}
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
		editor.putString(KEY_ACCESS_TOKEN, token.getToken());
		editor.putLong(KEY_EXPIRES_TIME, token.getExpiresTime());
		// commit writes synchronously before returning.
		editor.commit();
	}

	/**
	 * 读出保存的Token；未保存过时得到一个无效的Token
	 */
	public static Oauth2AccessToken readAccessToken(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		Bundle values = new Bundle();
		values.putString("access_token", pref.getString(KEY_ACCESS_TOKEN, ""));
		// The stored absolute time becomes seconds remaining: an expiry 3,600,000 ms after now
		// gives 3600. With nothing stored, 0 minus the current time gives a large negative value.
		long expiresIn = (pref.getLong(KEY_EXPIRES_TIME, 0) - System.currentTimeMillis()) / 1000L;
		values.putString("expires_in", String.valueOf(expiresIn));
		return Oauth2AccessToken.parseAccessToken(values);
	}
}
