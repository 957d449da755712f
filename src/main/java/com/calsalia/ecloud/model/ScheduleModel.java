/*
 * Carries one schedule, either a stored row or a create/modify notice, with ids, creator, title,
 * content, chat id, start and end times, type, read flag, date, operation type and invited users.
 * Each value is set from outside and returned as set, with no checks between fields such as start
 * before end.
 */
package com.calsalia.ecloud.model;

/**
 * One schedule: a row of the schedule table, or a create/modify notice (In0104). Times are in seconds.
 */
public class ScheduleModel {

	/**
	 * The int id and the string scheduleId are kept as two separate keys.
	 */
	private int id;
	private String scheduleId;
	private int selfId;
	private int creatorId;
	private String creatorName;
	private String title;
	private String content;
	private String chatid;
	private long starttime;
	private long endtime;
	private int type;
	private int readFlag;
	/**
	 * Held as a string next to the numeric times; nothing here derives one from the other.
	 */
	private String date;
	private int operType; // 1 创建, 其它 修改
	/**
	 * Set on its own, and nothing keeps it equal to users.length.
	 */
	private int userNum;
	/**
	 * The setter keeps the caller's array itself, so later changes to that array show here, and
	 * null is stored as given.
	 */
	private int[] users;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getScheduleId() {
		return scheduleId;
	}

	public void setScheduleId(String scheduleId) {
		this.scheduleId = scheduleId;
	}

	public int getSelfId() {
		return selfId;
	}

	public void setSelfId(int selfId) {
		this.selfId = selfId;
	}

	public int getCreatorId() {
		return creatorId;
	}

	public void setCreatorId(int creatorId) {
		this.creatorId = creatorId;
	}

	public String getCreatorName() {
		return creatorName;
	}

	public void setCreatorName(String creatorName) {
		this.creatorName = creatorName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getChatid() {
		return chatid;
	}

	public void setChatid(String chatid) {
		this.chatid = chatid;
	}

	public long getStarttime() {
		return starttime;
	}

	public void setStarttime(long starttime) {
		this.starttime = starttime;
	}

	public long getEndtime() {
		return endtime;
	}

	public void setEndtime(long endtime) {
		this.endtime = endtime;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getReadFlag() {
		return readFlag;
	}

	public void setReadFlag(int readFlag) {
		this.readFlag = readFlag;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getOperType() {
		return operType;
	}

	public void setOperType(int operType) {
		this.operType = operType;
	}

	public void setUserNum(int userNum) {
		this.userNum = userNum;
	}

	public int[] getUsers() {
		return users;
	}

	public void setUsers(int[] users) {
		this.users = users;
	}
}
