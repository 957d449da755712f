package com.calsalia.ecloud.model;

/**
 * A region of the company (In0122, table user_region), below parentid (0 for a country). updatetype 3 removes it.
 */
public class UserRegion {

	private int regionid;
	private String regionname;
	private int parentid;
	private int updatetype;

	public int getRegionid() {
		return regionid;
	}

	public void setRegionid(int regionid) {
		this.regionid = regionid;
	}

	public String getRegionname() {
		return regionname;
	}

	public void setRegionname(String regionname) {
		this.regionname = regionname;
	}

	public int getParentid() {
		return parentid;
	}

	public void setParentid(int parentid) {
		this.parentid = parentid;
	}

	public int getUpdatetype() {
		return updatetype;
	}

	public void setUpdatetype(int updatetype) {
		this.updatetype = updatetype;
	}

	@Override
	public String toString() {
		return regionname;
	}
}
