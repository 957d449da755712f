package com.calsalia.ecloud.model;

/**
 * 接收到的离线消息
 *
 */
public class ChatMessage {
	/**
	 * Offline message as received. Setters store any int as given, so codes outside the listed
	 * ranges are not rejected here.
	 */
	private int senderId;      //发送用户id  
	private int receiverId;    //接收用户id
	/**
	 * groupId defaults to "" while message, filename and url default to null.
	 */
	private String groupId = "";     //群组id   
	private int netId;         //接入点id;0-接收信息服务器也收到，1-不通知接收信息服务器
	private long messageId;     //消息id
	private int groupFlag;     //群标志;0-个人消息，1－群消息
	/**
	 * Type decides how msgtotal and msgseq are read, so check it before using them.
	 */
	private int messageType;   //消息类型;1-表情消息，2-文本消息,3-通知消息,4-系统消息，5-图片消息,6-语音消息
	private String message;    //消息内容
	/**
	 * Held as an int, so any time stored here must fit in 32 bits.
	 */
	private int sendtime;      //上传时间
	
	/**
	 * int size, so files above Integer.MAX_VALUE bytes (about 2 GB) cannot be represented.
	 */
	private int filesize;      //文件大小
	private String filename;   //文件名
	private String url;        //文件URL
	
	private int offline;       //离线存储标记;0-不接受离线，1-接受离线
	private int receipt;       //应答;0-不回执应答，1-回执应答
	/**
	 * Meaning depends on messageType: for image or voice it is the total sent; in mixed mode it is
	 * the text count.
	 */
	private int msgtotal;       //类型为图片或语音时，所发送消息总数;图文混合模式下，文本消息总数。
	/**
	 * Paired with msgtotal; in mixed mode this holds the image and voice count, not a position.
	 */
	private int msgseq;         //类型为图片或语音时，所发送消息序号;图文混合模式下，图片和语音消息总数
	/**
	 * offlinemsgtotal and offlinemsgseq place this message within one offline batch.
	 */
	private int offlinemsgtotal;  //离线消息总数
	private int offlinemsgseq;    //当前消息序号
	private int grouptime;        //群定义消息包发送者时间
	private int callreply;        //语音通话时的标识
	/**
	 * Only meaningful for receipt messages; stays 0 by default otherwise.
	 */
	private long scrMessageId;    //当为回执消息时，原消息id号
	/**
	 * @return the senderId
	 */
	public int getSenderId() {
		return senderId;
	}
	/**
	 * @param senderId the senderId to set
	 */
	public void setSenderId(int senderId) {
		this.senderId = senderId;
	}
	/**
	 * @return the receiverId
	 */
	public int getReceiverId() {
		return receiverId;
	}

	/**
	 * @param receiverId the receiverId to set
	 */
	public void setReceiverId(int receiverId) {
		this.receiverId = receiverId;
	}	
	
	/**
	 * @return the groupId
	 */
	public String getGroupId() {
		return groupId;
	}

	/**
	 * @param groupId the groupId to set
	 */
	public void setGroupId( String groupId) {
		this.groupId = groupId;
	}
	
	/**
	 * @return the netId
	 */
	public int getNetId() {
		return netId;
	}

	/**
	 * @param  netId the netId to set
	 */
	public void setNetId(int netId) {
		this.netId = netId;
	}			

	/**
	 * @return the messageId
	 */
	public long getMessageId() {
		return messageId;
	}

	/**
	 * @param messageId the messageId to set
	 */
	public void setMessageId(long messageId) {
		this.messageId = messageId;
	}
			
	/**
	 * @return the groupFlag
	 */
	public int getGroupFlag() {
		return groupFlag;
	}

	/**
	 * @param groupFlag the groupFlag to set
	 */
	public void setGroupFlag(int groupFlag) {
		this.groupFlag = groupFlag;
	}
	
	/**
	 * @return the messageType
	 */
	public int getMessageType() {
		return messageType;
	}

	/**
	 * @param messageType the messageType to set
	 */
	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}		

	/**
	 * @return the message
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * @param message the message to set
	 */
	public void setMessage(String message) {
		this.message = message;
	}
		
	/**
	 * @return the sendtime
	 */	
	public int getSendtime() {
		return sendtime;
	}

	/**
	 * @param sendtime the sendtime to set
	 */
	public void setSendtime(int sendtime) {
		this.sendtime = sendtime;
	}

	
	/**
	 * @return the filesize
	 */	
	public int getFilesize() {
		return filesize;
	}

	/**
	 * @param filesize the filesize to set
	 */
	public void setFilesize(int filesize) {
		this.filesize = filesize;
	}
	
	/**
	 * @return the filename
	 */	
	public String getFilename() {
		return filename;
	}

	/**
	 * @param filename the filename to set
	 */
	public void setFilename( String filename) {
		this.filename = filename;
	}
	
	/**
	 * @return the url
	 */	
	public String getUrl() {
		return url;
	}

	/**
	 * @param url the url to set
	 */
	public void setUrl( String url) {
		this.url = url;
	}
	
	/**
	 * @return the offline
	 */
	public int getOffline() {
		return offline;
	}

	/**
	 * @param offline the offline to set
	 */
	public void setOffline(int offline) {
		this.offline = offline;
	}
	/**
	 * @return the receipt
	 */
	public int getReceipt() {
		return receipt;
	}

	/**
	 * @param receipt the receipt to set
	 */
	public void setReceipt(int receipt) {
		this.receipt = receipt;
	}
	/**
	 * @return the msgtotal
	 */
	public int getMsgtotal() {
		return msgtotal;
	}

	/**
	 * @param msgtotal the msgtotal to set
	 */
	public void setMsgtotal(int msgtotal) {
		this.msgtotal = msgtotal;
	}
	/**
	 * @return the msgseq
	 */
	public int getMsgseq() {
		return msgseq;
	}

	/**
	 * @param msgseq the msgseq to set
	 */
	public void setMsgseq(int msgseq) {
		this.msgseq = msgseq;
	}
	/**
	 * @return the offlinemsgtotal
	 */
	public int getOfflinemsgtotal() {
		return offlinemsgtotal;
	}

	/**
	 * @param offlinemsgtotal the offlinemsgtotal to set
	 */
	public void setOfflinemsgtotal(int offlinemsgtotal) {
		this.offlinemsgtotal = offlinemsgtotal;
	}
	/**
	 * @return the offlinemsgseq
	 */
	public int getOfflinemsgseq() {
		return offlinemsgseq;
	}

	/**
	 * @param offlinemsgseq the offlinemsgseq to set
	 */
	public void setOfflinemsgseq(int offlinemsgseq) {
		this.offlinemsgseq = offlinemsgseq;
	}
          /**
	 * @return the grouptime
	 */
	public int getGrouptime() {
		return grouptime;
	}

	/**
	 * @param grouptime the grouptime to set
	 */
	public void setGrouptime(int grouptime) {
		this.grouptime = grouptime;
	}
	
	/**
	 * @return the callreply
	 */
	public int getCallreply() {
		return callreply;
	}

	/**
	 * @param callreply the callreply to set
	 */
	public void setCallreply(int callreply) {
		this.callreply = callreply;
	}

	public long getScrMessageId() {
		return scrMessageId;
	}

	public void setScrMessageId(long scrMessageId) {
		this.scrMessageId = scrMessageId;
	}
	
	
}
