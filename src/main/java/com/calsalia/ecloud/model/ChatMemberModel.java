/*
 * Carries one member as a list shows it: chat id, user id, name, sex, the localAlbum and album
 * strings, item type, state and a time. compareTo orders by state ascending, and each field is
 * otherwise set and read as is.
 */
package com.calsalia.ecloud.model;

/**
 * A member as a chat, schedule or read-receipt list shows it. itemtype 3 marks a blank grid cell.
 */
public class ChatMemberModel implements Comparable<ChatMemberModel> {

	private String chatid;
	private int userid;
	private String username;
	private int sex;
	private String localAlbum;
	private String album;
	/**
	 * Lets a grid adapter tell filler cells from members by a value, not by a null entry.
	 */
	private int itemtype;
	private int state;
	private int time;

	public String getChatid() {
		return chatid;
	}

	public void setChatid(String chatid) {
		this.chatid = chatid;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public void setLocalAlbum(String localAlbum) {
		this.localAlbum = localAlbum;
	}

	public String getAlbum() {
		return album;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	public int getItemtype() {
		return itemtype;
	}

	public void setItemtype(int itemtype) {
		this.itemtype = itemtype;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	/**
	 * By state (logintype), so that reversed the online members come first.
	 */
	@Override
	public int compareTo(ChatMemberModel another) {
		// Ascending by state: state 0 against 1 gives -1, so 0 comes first and a reversed sort
		// puts the higher states first. Equal states give 0.
		return state - another.state;
	}
}
