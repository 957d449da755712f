/*
 * Plain mutable bean filled through setters; userid, newflag and status can be set, but this class
 * offers no getters for them. chatAttachs is created empty with the object and has no setter, so
 * it is never null. getChatAttachs hands out that same list for callers to fill.
 */
package com.calsalia.ecloud.ec.model;

import java.util.ArrayList;

/**
 * A message of a platform (service account) chat: a row of platform_chat (see
 * ec.data.PlatformChat.PlatformChatColumns). chatAttachs holds the news items, loaded on demand.
 */
public class PlatformChat {

	private int id;
	private int userid;
	private int pid;
	private String msgType;
	private String content;
	private int fromToflag;
	private int newflag;
	private int chattime;
	private int status;
	/**
	 * A stored count kept apart from chatAttachs.size(); the list may still be empty while this is
	 * positive, as attachments load on demand.
	 */
	private int attachSize;
	private ArrayList<ChatAttachment> chatAttachs = new ArrayList<ChatAttachment>();

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public int getPid() {
		return pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getFromToflag() {
		return fromToflag;
	}

	public void setFromToflag(int fromToflag) {
		this.fromToflag = fromToflag;
	}

	public void setNewflag(int newflag) {
		this.newflag = newflag;
	}

	public int getChattime() {
		return chattime;
	}

	public void setChattime(int chattime) {
		this.chattime = chattime;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getAttachSize() {
		return attachSize;
	}

	public void setAttachSize(int attachSize) {
		this.attachSize = attachSize;
	}

	public ArrayList<ChatAttachment> getChatAttachs() {
		return chatAttachs;
	}
}
