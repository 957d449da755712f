/*
 * Mutable record of one read notice: an int timestamp, an int chat type and a string chat id, each
 * stored and returned unchanged.
 */
package com.calsalia.ecloud.model;

public class ReadedNotice {

	private int timestamp;
	private int chatType;
	private String chatID;

	public void setTimestamp(int timestamp) {
		this.timestamp = timestamp;
	}

	public int getTimestamp() {
		return timestamp;
	}

	public void setChatType(int chatType) {
		this.chatType = chatType;
	}

	public int getChatType() {
		return chatType;
	}

	public void setChatID(String chatID) {
		this.chatID = chatID;
	}

	public String getChatID() {
		return chatID;
	}
}
