/*
 * Serializable, cloneable record of one platform app entry: id, secondary category, name, URLs,
 * display order, update time, tip, unread count, total and user id. Fields are public and also
 * reachable through getters and setters. Equality and hashing look only at appid, so two entries
 * with the same id match in sets and maps whatever their other fields hold.
 */
package com.calsalia.ecloud.model;

import android.net.Uri;

import java.io.Serializable;

public class AppModel implements Serializable,Cloneable {
    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public int getAppAuthtype() {
        return appAuthtype;
    }

    public void setAppAuthtype(int appAuthtype) {
        this.appAuthtype = appAuthtype;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public String getAppLogoUrl() {
        return appLogoUrl;
    }

    public void setAppLogoUrl(String appLogoUrl) {
        this.appLogoUrl = appLogoUrl;
    }

    public int getAppOrder() {
        return appOrder;
    }

    public void setAppOrder(int appOrder) {
        this.appOrder = appOrder;
    }

    public String getAppUpdateTime() {
        return appUpdateTime;
    }

    public void setAppUpdateTime(String appUpdateTime) {
        this.appUpdateTime = appUpdateTime;
    }

    public String getAppTip() {
        return appTip;
    }

    public void setAppTip(String appTip) {
        this.appTip = appTip;
    }

    public int getUnReadCount() {
        return UnReadCount;
    }

    public void setUnReadCount(int unReadCount) {
        // Assigns the capitalised field UnReadCount, which the lower-case parameter name does not
        // shadow.
        UnReadCount = unReadCount;
    }
    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    private static final long serialVersionUID = 7981560250804078637L;
    // 原生的平台服务模型
    public static final String AUTHORITY = "com.calsalia.ecloud.ec";
    /**
     * Built by prefixing AUTHORITY with the content scheme and appending the platformchat path.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/platformchat");

    public String appid;
    public int appAuthtype; //对平台的二次分类
    public String appName;
    public String appUrl;
    public String appLogoUrl;

    public int appOrder;
    public String appUpdateTime;
    public String appTip;
    public int UnReadCount;
    public int total;
    public String userId;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AppModel appModel = (AppModel) o;

        // Null-safe appid comparison: equal when both appids are null or when appid.equals agrees;
        // a null appid never equals a non-null one.
        return !(appid != null ? !appid.equals(appModel.appid) : appModel.appid != null);

    }

    @Override
    public int hashCode() {
        // Matches equals by hashing only appid, with 0 for a null appid.
        return appid != null ? appid.hashCode() : 0;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        AppModel appModel = null;
        try {
            appModel = (AppModel) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return appModel;
    }
}
