/*
 * Plain holder for one chat attachment: an int id, the int msgid of its message, and name,
 * description, URL, local path and link strings, with one getter and one setter per field and no
 * checks on any value.
 */
package com.calsalia.ecloud.ec.model;

public class ChatAttachment {
	private int id;

	/**
	 * Mirrors the msgid column of PlatformChat.ChatAttachColumns and stays 0 until set.
	 */
	private int msgid;

	private String attachname;

	private String attachdesc;

	private String attachurl;

	private String attachpath;

	private String attachlink;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getMsgid() {
		return msgid;
	}

	public void setMsgid(int msgid) {
		this.msgid = msgid;
	}

	public String getAttachname() {
		return attachname;
	}

	public void setAttachname(String attachname) {
		this.attachname = attachname;
	}

	public String getAttachdesc() {
		return attachdesc;
	}

	public void setAttachdesc(String attachdesc) {
		this.attachdesc = attachdesc;
	}

	public String getAttachurl() {
		return attachurl;
	}

	public void setAttachurl(String attachurl) {
		this.attachurl = attachurl;
	}

	public String getAttachpath() {
		return attachpath;
	}

	public void setAttachpath(String attachpath) {
		this.attachpath = attachpath;
	}

	public String getAttachlink() {
		return attachlink;
	}

	public void setAttachlink(String attachlink) {
		this.attachlink = attachlink;
	}
}
