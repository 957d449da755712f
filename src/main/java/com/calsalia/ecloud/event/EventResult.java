/*
 * Mutable holder of three public String fields, each starting as an empty string rather than null.
 */
package com.calsalia.ecloud.event;

/**
 * 扫一扫结果及渠道数据
 */
public class EventResult {
    public String qrResult = "";
    public String channel = "";
    public String channelData = "";
}
