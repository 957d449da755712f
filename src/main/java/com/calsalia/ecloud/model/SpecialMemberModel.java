/*
 * Carries one special-permission entry: the id of a user or a department, which of the two it is,
 * a hide type and the kind of change. It is a plain bean, and each value is set from outside and
 * returned as set.
 */
package com.calsalia.ecloud.model;

public class SpecialMemberModel {

	private int specialId; // 特殊权限用户或部门id
	private int hideType;
	private int idType; // 0 部门
	private int operType; // 修改类型（1新增,2修改，3删除）

	public int getSpecialId() {
		return specialId;
	}

	public void setSpecialId(int specialId) {
		this.specialId = specialId;
	}

	public int getHideType() {
		return hideType;
	}

	public void setHideType(int hideType) {
		this.hideType = hideType;
	}

	public int getIdType() {
		return idType;
	}

	public void setIdType(int idType) {
		this.idType = idType;
	}

	public int getOperType() {
		return operType;
	}

	public void setOperType(int operType) {
		this.operType = operType;
	}
}
