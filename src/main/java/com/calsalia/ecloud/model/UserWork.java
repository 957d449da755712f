package com.calsalia.ecloud.model;

/**
 * A line of work of the company (In0120, table user_work). updatetype 3 removes it.
 */
public class UserWork {

	private int workid;
	private String workname;
	private int updatetype;

	public int getWorkid() {
		return workid;
	}

	public void setWorkid(int workid) {
		this.workid = workid;
	}

	public String getWorkname() {
		return workname;
	}

	public void setWorkname(String workname) {
		this.workname = workname;
	}

	public int getUpdatetype() {
		return updatetype;
	}

	public void setUpdatetype(int updatetype) {
		this.updatetype = updatetype;
	}
}
