/*
 * Mutable pair of int codes, login type and online status, each stored and returned unchanged by a
 * setter and getter.
 */
package com.calsalia.ecloud.model;

public class UserStatus {
	/**
	 * 登陆类型
	 */
	private int logintype;
	/**
	 * 在线状态
	 */
	private int onLinetype;

	public void setLogintype(int logintype) {
		this.logintype = logintype;
	}

	public int getLogintype() {
		return logintype;
	}

	public void setOnLinetype(int onLinetype) {
		this.onLinetype = onLinetype;
	}

	public int getOnLinetype() {
		return onLinetype;
	}
}
