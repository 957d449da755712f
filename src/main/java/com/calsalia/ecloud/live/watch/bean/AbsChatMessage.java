/*
 * Holds the fields shared by live chat messages: an id, the sender's id and name, the plain text,
 * its rich form and the receipt time, each set and read through plain accessors.
 */
package com.calsalia.ecloud.live.watch.bean;

/**
 * A chat message of a live broadcast; time is the receipt time in milliseconds.
 */
public abstract class AbsChatMessage {

	/**
	 * Pattern for a 24-hour clock time with hours, minutes and seconds.
	 */
	public static final String formatter1 = "HH:mm:ss";

	private String id;
	private long sendUserId;
	private String sendUserName;
	private String text;
	/**
	 * Rich form of text. MyTextViewEx renders such a string as HTML, and RewardFragment sets it to
	 * the plain text itself.
	 */
	private String rich;
	private long time;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public long getSendUserId() {
		return sendUserId;
	}

	public void setSendUserId(long sendUserId) {
		this.sendUserId = sendUserId;
	}

	public String getSendUserName() {
		return sendUserName;
	}

	public void setSendUserName(String sendUserName) {
		this.sendUserName = sendUserName;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getRich() {
		return rich;
	}

	public void setRich(String rich) {
		this.rich = rich;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
