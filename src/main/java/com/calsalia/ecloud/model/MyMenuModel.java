/*
 * One menu entry whose name, code and icon resource are fixed at construction; only the unread
 * count can change afterwards.
 */
package com.calsalia.ecloud.model;

public class MyMenuModel {
	private final String menucode;
	private final String menuName;
	private final int iconRes;
	
	private int unReadCount;
	
	/**
	 * Arguments come as name, code, icon, which differs from the field order.
	 */
	public MyMenuModel(String name,String code,int res) {
		this.iconRes = res;
		this.menuName = name;
		this.menucode = code;
	}

	public String getMenucode() {
		return menucode;
	}

	public String getMenuName() {
		return menuName;
	}

	public int getIconRes() {
		return iconRes;
	}

	public int getUnReadCount() {
		return unReadCount;
	}

	public void setUnReadCount(int unReadCount) {
		this.unReadCount = unReadCount;
	}
	
	
}
