/*
 * Plain bean keyed by pid with a getter and setter for every field and no validation, so strings
 * stay null and ints 0 until set.
 */
package com.calsalia.ecloud.ec.model;

/**
 * A platform (service account) conversation: its last message and the count of unread ones.
 */
public class PlatformChatList {

	private int pid;
	private String name;
	private String iconPath;
	private int chattime;
	private String content;
	/**
	 * The unread count the class comment refers to; nothing here keeps it in step with any message
	 * list.
	 */
	private int newscount;

	public int getPid() {
		return pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIconPath() {
		return iconPath;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}

	public int getChattime() {
		return chattime;
	}

	public void setChattime(int chattime) {
		this.chattime = chattime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getNewscount() {
		return newscount;
	}

	public void setNewscount(int newscount) {
		this.newscount = newscount;
	}
}
