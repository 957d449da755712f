/*
 * Carries one receiver of a broadcast for a reply list: id, name, sex, the localalbum and album
 * strings, the time of their replies and two reply counts. It is a plain bean: each value is set
 * from outside and returned as set.
 */
package com.calsalia.ecloud.model;

/**
 * A receiver of a broadcast with the replies it got from that receiver (im_broadcast_reply joined with im_user).
 */
public class BroadcastReply {

	private int userid;
	private String username;
	private int sex;
	private String localalbum;
	private String album;
	/**
	 * Stored as an int, like the other time fields of these rows.
	 */
	private int replytime;
	private int replyTotalCount;
	/**
	 * Kept apart from replyTotalCount; nothing here checks that the new count does not exceed the
	 * total.
	 */
	private int replyNewCount;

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

	public String getLocalalbum() {
		return localalbum;
	}

	public void setLocalalbum(String localalbum) {
		this.localalbum = localalbum;
	}

	public String getAlbum() {
		return album;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	public int getReplytime() {
		return replytime;
	}

	public void setReplytime(int replytime) {
		this.replytime = replytime;
	}

	public int getReplyTotalCount() {
		return replyTotalCount;
	}

	public void setReplyTotalCount(int replyTotalCount) {
		this.replyTotalCount = replyTotalCount;
	}

	public int getReplyNewCount() {
		return replyNewCount;
	}

	public void setReplyNewCount(int replyNewCount) {
		this.replyNewCount = replyNewCount;
	}
}
