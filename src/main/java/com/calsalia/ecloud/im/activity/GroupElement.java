/*
 * Node of the contact list: id, title and type are fixed at construction, while the rest are set
 * afterwards with no validation. fold starts false. chileElement, the node's children, is null
 * until setChileElement is called, and its getter hands back that same list, not a copy.
 */
package com.calsalia.ecloud.im.activity;

import java.util.ArrayList;

/**
 * A row of the contact list: type 1 a group node, 2 a fixed group, 3 a favourite contact, 5 a
 * frequent group. id is the row or user id as text.
 */
public class GroupElement {

	private final String id;
	private final String title;
	private final int type;
	private boolean fold;
	private ArrayList<GroupElement> chileElement;
	private String groupid;
	/**
	 * Has a setter but no getter in this class.
	 */
	private int grouptag;
	private int sex;
	private String sign;
	private int status;

	public GroupElement(String id, String title, int type) {
		this.id = id;
		this.title = title;
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public int getType() {
		return type;
	}

	public boolean isFold() {
		return fold;
	}

	public void setFold(boolean fold) {
		this.fold = fold;
	}

	public ArrayList<GroupElement> getChileElement() {
		return chileElement;
	}

	public void setChileElement(ArrayList<GroupElement> chileElement) {
		this.chileElement = chileElement;
	}

	public String getGroupid() {
		return groupid;
	}

	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}

	public void setGrouptag(int grouptag) {
		this.grouptag = grouptag;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
