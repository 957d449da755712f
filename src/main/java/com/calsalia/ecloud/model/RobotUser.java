/*
 * Mutable bean for a robot user: int id, attribute and type codes plus a greeting string, each
 * stored and returned unchanged by its setter and getter, with no defaults beyond 0 and null.
 */
package com.calsalia.ecloud.model;

public class RobotUser {

	/**
	 * 用户id
	 */
	private int userId;
	/**
	 * 用户属性
	 */
	private int attribute;
	/**
	 * 用户类型
	 */
	private int userType;
	/**
	 * 订阅推送招呼语
	 */
	private String greetingStr;

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getUserId() {
		return userId;
	}

	public void setAttribute(int attribute) {
		this.attribute = attribute;
	}

	public int getAttribute() {
		return attribute;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public int getUserType() {
		return userType;
	}

	public void setGreetingStr(String greetingStr) {
		this.greetingStr = greetingStr;
	}

	public String getGreetingStr() {
		return greetingStr;
	}
}
