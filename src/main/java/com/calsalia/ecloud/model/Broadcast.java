/*
 * Public-field holder for one broadcast: id, title, content, send time and sender details.
 */
package com.calsalia.ecloud.model;

/**
 * 广播模型
 */
public final class Broadcast {
    public int Id;
    public String Title;
    public String Content;
    public int SendTime;
    public String SendUser;
    public int sex;
    public String senderid;
}
