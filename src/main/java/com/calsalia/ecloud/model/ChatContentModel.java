/*
 * Serializable record of one chat message, holding ids, sender, content, timing, read and send
 * flags, attachment details, an image map, read-count values and selection state. Most fields are
 * plain values behind getter and setter pairs that pass data through unchanged. toString lists
 * every field for logging, and toChatFileModel copies the sender, message id, time and attachment
 * fields into a new ChatFileModel. Several fields start with non-default values, such as an empty
 * content string and a sex of 1, so a freshly built instance is not all zeros and nulls.
 */
package com.calsalia.ecloud.model;

import java.io.Serializable;
import java.util.HashMap;

public class ChatContentModel implements Serializable {
    /**
     * id is separate from msgid and is not copied by toChatFileModel.
     */
    private int id;
    /**
     * msgid is what toChatFileModel copies as the message id; srcMsgid is kept only here and in
     * toString.
     */
    private long msgid = 0;
    private long srcMsgid = 0;
    /**
     * 会话id
     */
    private String chatid;
    /**
     * 发送者id
     */
    private int userid;
    /**
     * 内容
     */
    private String content = "";
    /**
     * 内容类型
     */
    private int contenttype;
    /**
     * 消息时间戳
     */
    private int chattime;
    /**
     * 消息的时间
     */
    private String chatdate;
    /**
     * 阅读消息标识
     */
    private int readtime;
    /**
     * 附件路径
     */
    private String attachment;
    /**
     * These three, with attachment and isDownload, are the fields toChatFileModel copies as file
     * name, URL, size, path and download flag.
     */
    private String attachmentName;
    private String attachmentUrl;
    private int attachmentSize;
    /**
     * 读取状态标识
     */
    private int readflag;
    /**
     * 发送状态标识
     */
    private int sendflag;
    /**
     * 发送用户名称
     */
    private String username;
    /**
     * 发送者性别
     */
    private int userSex = 1;
    /**
     * 用户id
     */
    private int selfid;
    /**
     * 标识是否（音频）消息已读标识
     */
    private int listenflag;
    /**
     * 该附件是否已经下载.默认是未下载
     */
    private boolean isDownload;
    /**
     * 附件是否是缩略图类型
     */
    private int isthumbnail = 0;
    private String imageAttachment;
    /**
     * 0:发出，1收到
     */
    private int fromToFlag = 0;
    /**
     * Null until setImages is called; the getter and setter hand over the same map instance, so
     * edits through either are shared.
     */
    private HashMap<String, String> images;
    /**
     * Defaults to 0; it is an int here, unlike the String msgType of the card and advertisement
     * models.
     */
    private int msgType = 0;

    /**
     * 已读人数
     */
    private String yhbyCount;
    /**
     * Starts at 0; the class only stores it alongside the string read count and never derives one
     * from the other.
     */
    private int yhbyReadTag = 0;

    /**
     * Set only through setFileModel; toChatFileModel neither reads nor fills it and always returns
     * a new object.
     */
    private ChatFileModel fileModel;
    /**
     * 消息详情title
     */
    private String chatContent;
    /**
     * 消息所属组时间
     */
    private int grouptime;
    /**
     * 是否选择此条数据
     */
    private boolean select;
    /**
     * 文件id
     */
    private long file_id = 0;

    /**
     * Concatenates every field, including receipt declared further down, with fileModel and images
     * rendered by their own toString, so a large image map makes a long string.
     */
    @Override
    public String toString() {
        return "ChatContentModel [id=" + id + ", msgid=" + msgid + ", srcMsgid=" + srcMsgid + ", chatid=" + chatid
                + ", userid=" + userid + ", content=" + content + ", contenttype=" + contenttype + ", chattime="
                + chattime + ", chatdate=" + chatdate + ", readtime=" + readtime + ", attachment=" + attachment
                + ", attachmentName=" + attachmentName + ", attachmentUrl=" + attachmentUrl + ", attachmentSize="
                + attachmentSize + ", readflag=" + readflag + ", sendflag=" + sendflag + ", username=" + username
                + ", userSex=" + userSex + ", selfid=" + selfid + ", receipt=" + receipt + ", listenflag=" + listenflag
                + ", isDownload=" + isDownload + ", isthumbnail=" + isthumbnail + ", imageAttachment=" + imageAttachment
                + ", fromToFlag=" + fromToFlag + ", msgType=" + msgType + ", yhbyCount=" + yhbyCount + ", yhbyReadTag="
                + yhbyReadTag + ", chatContent=" + chatContent + ", grouptime=" + grouptime + ", select=" + select
                + ", file_id=" + file_id + ", fileModel=" + fileModel + ", images=" + images + "]";
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Accessors for file_id use the name fileid; the field defaults to 0 and is not copied by
     * toChatFileModel.
     */
    public long getFileid() {
        return file_id;
    }

    public void setFileid(long file_id) {
        this.file_id = file_id;
    }

    public long getMsgid() {
        return msgid;
    }

    public void setMsgid(long msgid) {
        this.msgid = msgid;
    }

    public long getSrcMsgid() {
        return srcMsgid;
    }

    public void setSrcMsgid(long srcMsgid) {
        this.srcMsgid = srcMsgid;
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

    public String getAttachment() {
        return attachment;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public int getReadflag() {
        return readflag;
    }

    public void setReadflag(int readflag) {
        this.readflag = readflag;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getSelfid() {
        return selfid;
    }

    public void setSelfid(int selfid) {
        this.selfid = selfid;
    }

    public int getSendflag() {
        return sendflag;
    }

    public void setSendflag(int sendflag) {
        this.sendflag = sendflag;
    }

    public String getChatdate() {
        return chatdate;
    }

    public void setChatdate(String chatdate) {
        this.chatdate = chatdate;
    }

    public int getUserSex() {
        return userSex;
    }

    public void setUserSex(int userSex) {
        this.userSex = userSex;
    }

    public String getAttachmentName() {
        return attachmentName;
    }

    public void setAttachmentName(String attachmentName) {
        this.attachmentName = attachmentName;
    }

    public String getAttachmentUrl() {
        return attachmentUrl;
    }

    public void setAttachmentUrl(String attachmentUrl) {
        this.attachmentUrl = attachmentUrl;
    }

    public int getAttachmentSize() {
        return attachmentSize;
    }

    public void setAttachmentSize(int attachmentSize) {
        this.attachmentSize = attachmentSize;
    }

    /**
     * receipt is declared below these accessors with a default of 0 and is read here like any
     * other field.
     */
    public int getReceipt() {
        return receipt;
    }

    public void setReceipt(int receipt) {
        this.receipt = receipt;
    }

    /**
     * The isDownload field is read by isDownload and written by setDownload, following the boolean
     * bean naming pattern.
     */
    public boolean isDownload() {
        return isDownload;
    }

    public void setDownload(boolean isDownload) {
        this.isDownload = isDownload;
    }

    public int getListenflag() {
        return listenflag;
    }

    public void setListenflag(int listenflag) {
        this.listenflag = listenflag;
    }

    public int getIsthumbnail() {
        return isthumbnail;
    }

    public void setIsthumbnail(int isthumbnail) {
        this.isthumbnail = isthumbnail;
    }

    public String getImageAttachment() {
        return imageAttachment;
    }

    public void setImageAttachment(String imageAttachment) {
        this.imageAttachment = imageAttachment;
    }

    /**
     * 是否是回执消息
     */
    private int receipt = 0;

    public int getFromToFlag() {
        return fromToFlag;
    }

    public void setFromToFlag(int fromToFlag) {
        this.fromToFlag = fromToFlag;
    }

    public HashMap<String, String> getImages() {
        return images;
    }

    public void setImages(HashMap<String, String> images) {
        this.images = images;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getYhbyCount() {
        return yhbyCount;
    }

    public void setYhbyCount(String yhbyCount) {
        this.yhbyCount = yhbyCount;
    }

    public int getYhbyReadTag() {
        return yhbyReadTag;
    }

    public void setYhbyReadTag(int yhbyReadTag) {
        this.yhbyReadTag = yhbyReadTag;
    }

    public int getReadtime() {
        return readtime;
    }

    public void setReadtime(int readtime) {
        this.readtime = readtime;
    }

    public String getChatContent() {
        return chatContent;
    }

    public void setChatContent(String chatContent) {
        this.chatContent = chatContent;
    }

    public int getGrouptime() {
        return grouptime;
    }

    public void setGrouptime(int grouptime) {
        this.grouptime = grouptime;
    }

    /**
     * select defaults to false and is only changed through setSelect.
     */
    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public ChatFileModel getFileModel() {
        return fileModel;
    }

    public void setFileModel(ChatFileModel model) {
        this.fileModel = model;
    }

    /**
     * Builds a new ChatFileModel on each call from the current field values; content, contenttype,
     * file_id and fileModel are not carried over.
     */
    public ChatFileModel toChatFileModel() {
        ChatFileModel model = new ChatFileModel();
        // The owner is the local selfid while the sender is userid; for a message with selfid 5
        // and userid 9 the model gets owner 5 and sender 9.
        model.setOwnerid(selfid);
        model.setChatid(chatid);
        // msgid is copied as the message id, so its default of 0 passes through when no id has
        // been assigned.
        model.setMessageid(msgid);
        model.setSenderid(userid);
        // chattime, an int, is handed over unchanged as the sender time.
        model.setSenderTime(chattime);
        // attachment becomes the file path, attachmentName the file name and attachmentUrl the
        // URL, so a message with no attachment yields null path, name and URL and a size of 0
        // unless set.
        model.setFilePath(attachment);
        model.setFileName(attachmentName);
        model.setFileUrl(attachmentUrl);
        model.setFileSize(attachmentSize);
        model.setDownload(isDownload);
        return model;
    }
}
