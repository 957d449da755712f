/*
 * Holds one sent broadcast's row fields: ids, content and its type, time, an attachment's name,
 * size, path and url, send flag, receivers and counts. compareTo orders rows by chattime only,
 * newest first, and nothing else here has logic.
 */
package com.calsalia.ecloud.model;

/**
 * A broadcast this user sent: a row of im_broadcast_content. chattime is in seconds.
 */
public class BroadcastContentModel implements Comparable<BroadcastContentModel> {

	/**
	 * _id and broadcast_id are kept as two separate keys; nothing here ties one to the other.
	 */
	private int _id;
	private String broadcast_id;
	private String chatid;
	private int userid;
	private String content;
	private int contentType;
	private int chattime;
	private String attachment;
	private String attachmentName;
	private int attachmentSize;
	private String attachmentUrl;
	private int sendFlag;
	private String recivers;
	/**
	 * reciverCount and replyCount are stored as given; nothing here derives them from recivers or
	 * keeps them in step.
	 */
	private int reciverCount;
	private int replyCount;

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getBroadcast_id() {
		return broadcast_id;
	}

	public void setBroadcast_id(String broadcast_id) {
		this.broadcast_id = broadcast_id;
	}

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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getContentType() {
		return contentType;
	}

	public void setContentType(int contentType) {
		this.contentType = contentType;
	}

	public int getChattime() {
		return chattime;
	}

	public void setChattime(int chattime) {
		this.chattime = chattime;
	}

	/**
	 * Newest first, as ChatModel; reversed it gives the list's order, oldest first.
	 */
	@Override
	public int compareTo(BroadcastContentModel another) {
		// Difference of the two times. For this 100 and another 150 it gives 50 > 0, so this older
		// row sorts after the newer one; equal times give 0, and Collections.sort, being stable,
		// keeps such rows in their input order.
		return another.chattime - chattime;
	}

	public String getAttachment() {
		return attachment;
	}

	public void setAttachment(String attachment) {
		this.attachment = attachment;
	}

	public String getAttachmentName() {
		return attachmentName;
	}

	public void setAttachmentName(String attachmentName) {
		this.attachmentName = attachmentName;
	}

	public int getAttachmentSize() {
		return attachmentSize;
	}

	public void setAttachmentSize(int attachmentSize) {
		this.attachmentSize = attachmentSize;
	}

	public String getAttachmentUrl() {
		return attachmentUrl;
	}

	public void setAttachmentUrl(String attachmentUrl) {
		this.attachmentUrl = attachmentUrl;
	}

	public int getSendFlag() {
		return sendFlag;
	}

	public void setSendFlag(int sendFlag) {
		this.sendFlag = sendFlag;
	}

	public String getRecivers() {
		return recivers;
	}

	public void setRecivers(String recivers) {
		this.recivers = recivers;
	}

	public int getReciverCount() {
		return reciverCount;
	}

	public void setReciverCount(int reciverCount) {
		this.reciverCount = reciverCount;
	}

	public int getReplyCount() {
		return replyCount;
	}

	public void setReplyCount(int replyCount) {
		this.replyCount = replyCount;
	}
}
