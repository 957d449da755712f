/*
 * Carries one user's place in a department: ids, code, names in two languages, sex, sort key, logo
 * url, rank, work, area, change type and change time. It is a plain bean, and each value is set
 * from outside and returned as set.
 */
package com.calsalia.ecloud.model;

/**
 * A user's place in a department (In0044, the contacts file). updatetype 1/2 adds or changes,
 * 3 removes.
 */
public class UserDept {

	/**
	 * One user may appear in several rows, one per deptid.
	 */
	private int userid;
	private int deptid;
	private String usercode;
	private String username;
	private String usernameEn;
	private int sex;
	/**
	 * Held only as a setter target here.
	 */
	private int sort;
	private String logourl;
	/**
	 * rankid and workid share names with the keys of UserRank and UserWork.
	 */
	private int rankid;
	private int workid;
	private int areaid;
	private int updatetype;
	/**
	 * Stored as an int, like the other time values of these rows.
	 */
	private int updateTime;

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public int getDeptid() {
		return deptid;
	}

	public void setDeptid(int deptid) {
		this.deptid = deptid;
	}

	public String getUsercode() {
		return usercode;
	}

	public void setUsercode(String usercode) {
		this.usercode = usercode;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUsernameEn() {
		return usernameEn;
	}

	public void setUsernameEn(String usernameEn) {
		this.usernameEn = usernameEn;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public String getLogourl() {
		return logourl;
	}

	public void setLogourl(String logourl) {
		this.logourl = logourl;
	}

	public int getRankid() {
		return rankid;
	}

	public void setRankid(int rankid) {
		this.rankid = rankid;
	}

	public int getWorkid() {
		return workid;
	}

	public void setWorkid(int workid) {
		this.workid = workid;
	}

	public int getAreaid() {
		return areaid;
	}

	public void setAreaid(int areaid) {
		this.areaid = areaid;
	}

	public int getUpdatetype() {
		return updatetype;
	}

	public void setUpdatetype(int updatetype) {
		this.updatetype = updatetype;
	}

	public int getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(int updateTime) {
		this.updateTime = updateTime;
	}
}
