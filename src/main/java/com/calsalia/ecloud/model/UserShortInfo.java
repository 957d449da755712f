/*
 * Immutable summary of a user: id, name, sex and update type are final, set once by the
 * constructor and exposed only through getters.
 */
package com.calsalia.ecloud.model;

public class UserShortInfo {
	private final int userid;
	private final String username;
	private final int sex;
	private final int updatetype;
	public UserShortInfo(int userid, String username, int sex, int updatetype) {
		super();
		this.userid = userid;
		this.username = username;
		this.sex = sex;
		this.updatetype = updatetype;
	}
	public int getUserid() {
		return userid;
	}
	public String getUsername() {
		return username;
	}
	public int getSex() {
		return sex;
	}
	public int getUpdatetype() {
		return updatetype;
	}
}
