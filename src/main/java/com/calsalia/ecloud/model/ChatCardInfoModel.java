/*
 * Data holder for a card-style chat message: type, top title, middle text and image, source app
 * name, address and icon, open link and a list of key-value strings. Getters and setters pass
 * values through unchanged and every field starts as null.
 */
package com.calsalia.ecloud.model;

import java.util.List;

/**
 * 名片消息模型
 */
public class ChatCardInfoModel {

    /**
     * 消息类型
     */
    private String msgType;
    /**
     * 顶部标题
     */
    private String topTitle;
    /**
     * 中间内容
     */
    private String centerWords;
    /**
     * 中部图片
     */
    private String centerImg;
    /**
     * APP名称
     */
    private String fromName;
    /**
     * APP地址
     */
    private String fromAppUrl;
    /**
     * APP图标
     */
    private String fromIcon;
    /**
     * 跳转地址
     */
    private String openUrl;
    /**
     * 键值对内容
     */
    private List<String> centerKeyvals;

    /**
     * Like ChatAdvertorialItemModel, the type is kept as a String.
     */
    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getTopTitle() {
        return topTitle;
    }

    public void setTopTitle(String topTitle) {
        this.topTitle = topTitle;
    }

    public String getCenterWords() {
        return centerWords;
    }

    public void setCenterWords(String centerWords) {
        this.centerWords = centerWords;
    }

    public String getCenterImg() {
        return centerImg;
    }

    public void setCenterImg(String centerImg) {
        this.centerImg = centerImg;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public String getFromAppUrl() {
        return fromAppUrl;
    }

    public void setFromAppUrl(String fromAppUrl) {
        this.fromAppUrl = fromAppUrl;
    }

    public String getFromIcon() {
        return fromIcon;
    }

    public void setFromIcon(String fromIcon) {
        this.fromIcon = fromIcon;
    }

    public String getOpenUrl() {
        return openUrl;
    }

    public void setOpenUrl(String openUrl) {
        this.openUrl = openUrl;
    }

    /**
     * Returns the stored list itself rather than a copy, so changes a caller makes to it also
     * change this model.
     */
    public List<String> getCenterKeyvals() {
        return centerKeyvals;
    }

    /**
     * Keeps the caller's list reference; later edits to that list show up here, and null is
     * accepted.
     */
    public void setCenterKeyvals(List<String> centerKeyvals) {
        this.centerKeyvals = centerKeyvals;
    }
}
