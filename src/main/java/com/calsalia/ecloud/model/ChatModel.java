/*
 * Describes one conversation in a conversation list: its id and type, the latest message's
 * content, type and time, the unread count, the peer, owner and creator ids, and the deletion,
 * group type, pin and checkbox state. Equality and hashing use chatid alone, so two entries for
 * the same chat match in a HashSet or HashMap even when their counts or times differ. Natural
 * ordering sorts by chattime, newest first, and ignores chatid, so different chats with equal
 * times compare as 0.
 */
package com.calsalia.ecloud.model;

import java.io.Serializable;

/**
 * 会话对象
 *
 */
public class ChatModel implements Serializable, Comparable<ChatModel> {

	/**
	 * A fixed serialVersionUID, so Java serialization does not derive one from the class shape.
	 */
	private static final long serialVersionUID = -8292036682120420904L;
	private String chatid;//会话ID
	private int unReadCount;//消息未读数目
	private int chattype;//聊天类型,群聊或单聊
	private String subject;//聊天室名称
	private int sex;//聊天对象的头像
	private String content;//消息内容
	private int chattime;//消息发送时间
	private int userid;//聊天对象的id
	private int creatorid;//创建者id
	private int contenttype;//消息类型	
	private int selfid;//聊天发起者，既当前操作用户id
	private int deleted;//是否被删除
	/**
	 * New entries default to group type 3 unless setGrouptype is called.
	 */
	private int grouptype=3;//群组类型
	private int isTop;//是否置顶  0:不置顶  1：置顶
	private int createTime;//创建时间
	//是否为checkbox使用判断
	private boolean isChecked;
	
	public int getIsTop() {
		return isTop;
	}

	public void setIsTop(int isTop) {
		this.isTop = isTop;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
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

	public int getContenttype() {
		return contenttype;
	}

	public void setContenttype(int contenttype) {
		this.contenttype = contenttype;
	}

	public int getChattime() {
		return chattime;
	}

	public void setChattime(int chattime) {
		this.chattime = chattime;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public int getChattype() {
		return chattype;
	}

	public void setChattype(int chattype) {
		this.chattype = chattype;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	/**
	 * 获取未读消息数目
	 * @return
	 */
	public int getUnReadCount() {
		return unReadCount;
	}

	/**
	 * 设置未读消息数目
	 */
	public void setUnReadCount(int unReadCount) {
		this.unReadCount = unReadCount;
	}

	public int getSelfid() {
		return selfid;
	}

	public void setSelfid(int selfid) {
		this.selfid = selfid;
	}
	
	public int getCreatorid() {
		return creatorid;
	}

	public void setCreatorid(int creatorid) {
		this.creatorid = creatorid;
	}

	/**
	 * 是否删除 0 未删除  1 删除
	 * @return
	 */
	public int getDeleted() {
		return deleted;
	}

	public void setDeleted(int deleted) {
		this.deleted = deleted;
	}

	/**
	 * 群组类型   0 企业实时群    1 企业非实时群    2 部门实时群    3 个人群
	 * @return
	 */
	public int getGrouptype() {
		return grouptype;
	}

	public void setGrouptype(int grouptype) {
		this.grouptype = grouptype;
	}
	
	@Override
	public int compareTo(ChatModel another) {
		 // Example: this.chattime 100 and another.chattime 250 give 150, a positive result, so
		 // this entry sorts after another and larger times come first.
		 return another.getChattime() - this.chattime; // 按chattime由大到小排序
	}

	public int getCreateTime() {
		return createTime;
	}

	public void setCreateTime(int createTime) {
		this.createTime = createTime;
	}

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ChatModel chatModel = (ChatModel) o;

        // A null chatid equals only another null chatid, and no other field is compared.
        if (chatid != null ? !chatid.equals(chatModel.chatid) : chatModel.chatid != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // A null chatid hashes to 0, matching equals, which treats two null ids as equal.
        return chatid != null ? chatid.hashCode() : 0;
    }
}
