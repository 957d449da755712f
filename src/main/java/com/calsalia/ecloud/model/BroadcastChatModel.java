/*
 * Mutable record of one broadcast conversation, with private fields reached only through getters
 * and setters that store and return values unchanged. It keeps the row id, chat id, subject,
 * content, send time, numeric user id, content type, reply count and a sender-users string.
 */
package com.calsalia.ecloud.model;

/**
 * 广播会话模型
 */
public final class BroadcastChatModel {
    /**
     * Defaults to 0 until set_id is called, as do the other int fields.
     */
    private int _id;
    private String chatid;
    private String subject;
    private String content;
    private int sendTime;
    private int userid;
    private int contentType;
    private int replyCount;
    /**
     * A single string, while userid is an int; the class does no parsing or conversion between
     * them.
     */
    private String sendUsers;

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getChatid() {
        return chatid;
    }

    public void setChatid(String chatid) {
        this.chatid = chatid;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getSendTime() {
        return sendTime;
    }

    public void setSendTime(int sendTime) {
        this.sendTime = sendTime;
    }

    public String getSendUsers() {
        return sendUsers;
    }

    public void setSendUsers(String sendUsers) {
        this.sendUsers = sendUsers;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }
}
