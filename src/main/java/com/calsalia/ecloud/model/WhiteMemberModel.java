/*
 * Describes one change to a special-permission or whitelist entry: two user ids, a timestamp, an
 * operation code and an id-type code, whose meanings the field comments give. toString prints all
 * five fields.
 */
package com.calsalia.ecloud.model;

public class WhiteMemberModel {

	private int specialId;// 特殊权限户用户id

	private int whiteId;// 白名单用户id

	private int WhiteTimeStamp;// 用户权限时间戳

	private int operType;// 修改类型（1新增,2修改，3删除）

	private int idType;// 标识（1权限用户，2白名单用户）

	public int getSpecialId() {
		return specialId;
	}

	public void setSpecialId(int specialId) {
		this.specialId = specialId;
	}

	public int getWhiteId() {
		return whiteId;
	}

	public void setWhiteId(int whiteId) {
		this.whiteId = whiteId;
	}

	public int getWhiteTimeStamp() {
		return WhiteTimeStamp;
	}

	/**
	 * The field name starts with a capital letter, so the setter assigns it without this; the
	 * lowercase parameter does not shadow it.
	 */
	public void setWhiteTimeStamp(int whiteTimeStamp) {
		WhiteTimeStamp = whiteTimeStamp;
	}

	public int getOperType() {
		return operType;
	}

	public void setOperType(int operType) {
		this.operType = operType;
	}

	public int getIdType() {
		return idType;
	}

	public void setIdType(int idType) {
		this.idType = idType;
	}

	@Override
	public String toString() {
		return "WhiteMemberModel [specialId=" + specialId + ", whiteId="
				+ whiteId + ", WhiteTimeStamp=" + WhiteTimeStamp
				+ ", operType=" + operType + ", idType=" + idType + "]";
	}

}
