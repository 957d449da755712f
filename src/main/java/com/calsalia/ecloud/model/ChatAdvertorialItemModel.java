/*
 * Data holder for an advertisement message shown in chat: type, title, summary, main image, small
 * icon and its name, open link and a reserved value. Each setter stores its argument as given and
 * each getter returns it, with no checks, so every field is null until set.
 */
package com.calsalia.ecloud.model;

/**
 * 聊天内广告消息模型
 */
public class ChatAdvertorialItemModel {

    /**
     * 消息类型
     */
    private String msgType;
    /**
     * 广告标题
     */
    private String advertorialTitle;
    /**
     * 广告简介
     */
    private String advertorialContent;
    /**
     * 广告主图
     */
    private String advertorialImg;
    /**
     * 小图标
     */
    private String advertorialIcon;
    /**
     * 小图标名称
     */
    private String advertorialName;
    /**
     * 连接
     */
    private String advertorialOpenUrl;
    /**
     * 保留字段
     */
    private String advertorialReserve;

    /**
     * The message type is a String here, whereas ChatContentModel stores msgType as an int, so
     * values from the two are not directly comparable.
     */
    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getAdvertorialTitle() {
        return advertorialTitle;
    }

    public void setAdvertorialTitle(String advertorialTitle) {
        this.advertorialTitle = advertorialTitle;
    }

    public String getAdvertorialContent() {
        return advertorialContent;
    }

    public void setAdvertorialContent(String advertorialContent) {
        this.advertorialContent = advertorialContent;
    }

    public String getAdvertorialImg() {
        return advertorialImg;
    }

    public void setAdvertorialImg(String advertorialImg) {
        this.advertorialImg = advertorialImg;
    }

    public String getAdvertorialIcon() {
        return advertorialIcon;
    }

    public void setAdvertorialIcon(String advertorialIcon) {
        this.advertorialIcon = advertorialIcon;
    }

    public String getAdvertorialName() {
        return advertorialName;
    }

    public void setAdvertorialName(String advertorialName) {
        this.advertorialName = advertorialName;
    }

    /**
     * Returns the link exactly as set, which may be null.
     */
    public String getAdvertorialOpenUrl() {
        return advertorialOpenUrl;
    }

    public void setAdvertorialOpenUrl(String advertorialOpenUrl) {
        this.advertorialOpenUrl = advertorialOpenUrl;
    }

    public String getAdvertorialReserve() {
        return advertorialReserve;
    }

    public void setAdvertorialReserve(String advertorialReserve) {
        this.advertorialReserve = advertorialReserve;
    }
}
