// Stand-in for the Gensee live SDK's ChatMsg: a chat message (type 0 is public chat).
package com.gensee.entity;

public class ChatMsg {
	private String id;
	private String content;
	private String richText;
	private int chatMsgType;
	private long senderId;
	private String sender;
	private int senderRole;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getRichText() {
		return richText;
	}

	public void setRichText(String richText) {
		this.richText = richText;
	}

	public int getChatMsgType() {
		return chatMsgType;
	}

	public long getSenderId() {
		return senderId;
	}

	public String getSender() {
		return sender;
	}

	public int getSenderRole() {
		return senderRole;
	}
}
