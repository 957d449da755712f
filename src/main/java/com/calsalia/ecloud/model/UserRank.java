package com.calsalia.ecloud.model;

/**
 * A rank of the company (In0118, table user_rank). updatetype 3 removes it.
 */
public class UserRank {

	private int rankid;
	private String rankname;
	private int updatetype;

	public int getRankid() {
		return rankid;
	}

	public void setRankid(int rankid) {
		this.rankid = rankid;
	}

	public String getRankname() {
		return rankname;
	}

	public void setRankname(String rankname) {
		this.rankname = rankname;
	}

	public int getUpdatetype() {
		return updatetype;
	}

	public void setUpdatetype(int updatetype) {
		this.updatetype = updatetype;
	}
}
