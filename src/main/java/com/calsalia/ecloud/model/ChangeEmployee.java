package com.calsalia.ecloud.model;

/**
 * A changed user (In0042, the contacts file). updateType 2 changed, 3 left the company.
 */
public class ChangeEmployee {

	private int userid;
	private int updateType;

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public int getUpdateType() {
		return updateType;
	}

	public void setUpdateType(int updateType) {
		this.updateType = updateType;
	}
}
