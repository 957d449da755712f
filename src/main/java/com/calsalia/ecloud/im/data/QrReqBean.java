/*
 * A plain holder of public string fields that callers set and read directly, with no methods or
 * checks.
 */
package com.calsalia.ecloud.im.data;

public class QrReqBean {
    public String d;//服务器环境
    public String lxToken;
    public String userCode;
    public String meetingRoomId;//会议室Id
    public String s;//签名需要的一个参数
    public String m;
    public String t;//签名参数，毫秒为单位的时间的str
}
