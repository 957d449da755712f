// Stand-in for the Sina Weibo SDK Oauth2AccessToken: an access token and when it expires.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {
	private String token;
	private long expiresTime;

	/** From an authorisation answer: access_token, and expires_in in seconds from now. */
	public static Oauth2AccessToken parseAccessToken(Bundle values) {
		Oauth2AccessToken t = new Oauth2AccessToken();
		t.token = values.getString("access_token");
		String expiresIn = values.getString("expires_in");
		if (!TextUtils.isEmpty(expiresIn)) {
			t.expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
		}
		return t;
	}

	public String getToken() {
		return token;
	}

	public long getExpiresTime() {
		return expiresTime;
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(token) && System.currentTimeMillis() < expiresTime;
	}
}
