/*
 * Holds one file attachment of a chat message: the owning and sending user ids, the chat and
 * message ids, the send time, the local path, name, URL, full size and loaded size, and download,
 * expiry and selection flags. toChatContentModel maps these fields onto a new ChatContentModel and
 * hands that model this record. String fields start as empty strings, so their getters return
 * non-null until a setter is given null.
 */
package com.calsalia.ecloud.model;

import java.io.Serializable;

public class ChatFileModel implements Serializable
{
	private int	id;			//ID
	private int	ownerid;	//接收消息用户ID
	private String chatid = "";	//聊天标识
	private long messageid;	//消息ID
	private int senderid;		//发送者ID
	/**
	 * Stored as an int and passed unchanged to the content model's chattime.
	 */
	private int	senderTime;		//发送时间
	private String filePath = "";		//文件路径
	private String fileName = "";//文件名
	private String fileUrl = "";
	/**
	 * Both sizes are int, so neither can exceed 2,147,483,647 in whatever unit the caller stores.
	 */
	private int fileSize = 0;	//文件大小
	private int fileLoadSize = 0;//当前下载大小
	private boolean isDownload;			//是否下载
    private int expireFlag = 0;

	private boolean select; // 是否被选中
	

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setOwnerid(int ownerid) {
		this.ownerid = ownerid;
	}
	public int getOwnerid() {
		return ownerid;
	}
	public void setChatid(String chatid) {
		this.chatid = chatid;
	}
	public String getChatid() {
		return chatid;
	}
	public void setMessageid(long messageid) {
		this.messageid = messageid;
	}
	public long getMessageid() {
		return messageid;
	}
	public void setSenderid(int senderid) {
		this.senderid = senderid;
	}
	public int getSenderid() {
		return senderid;
	}
	public void setSenderTime(int senderTime) {
		this.senderTime = senderTime;
	}
	public int getSenderTime() {
		return senderTime;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	public String getFilePath() {
		return filePath;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}
	public String getFileUrl() {
		return fileUrl;
	}
	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}
	public int getFileSize() {
		return fileSize;
	}

	public void setFileLoadSize(int fileLoadSize) {
		this.fileLoadSize = fileLoadSize;
	}

	public int getFileLoadSize() {
		return fileLoadSize;
	}
	public boolean isDownload() {
		return isDownload;
	}
	public void setDownload(boolean isDownload) {
		this.isDownload = isDownload;
	}

    public void setExpireFlag(int expireFlag) {
        this.expireFlag = expireFlag;
    }

    public int getExpireFlag() {
        return expireFlag;
    }

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	/**
	 * 将文件对象转换为聊天消息对象
	 */
	public ChatContentModel toChatContentModel() {
		// Only these fields are carried over; id, fileLoadSize, expireFlag and select are not copied
		// to the content model.
		ChatContentModel contentModel = new ChatContentModel();
		// ownerid maps to selfid and senderid maps to userid, so swapping these two ids would swap
		// self and peer in the resulting message.
		contentModel.setSelfid(ownerid);
		contentModel.setChatid(chatid);
		contentModel.setMsgid(messageid);
		contentModel.setUserid(senderid);
		contentModel.setChattime(senderTime);
		
		contentModel.setAttachment(filePath);
		contentModel.setAttachmentName(fileName);
		contentModel.setAttachmentUrl(fileUrl);
		// The attachment size comes from fileSize (the full file size), not fileLoadSize.
		contentModel.setAttachmentSize(fileSize);
		contentModel.setDownload(isDownload);
		// Passes this instance itself, so the content model is given the live file record rather
		// than a copy made here.
		contentModel.setFileModel(this);
		return contentModel;
	}
}
