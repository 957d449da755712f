package com.calsalia.ecloud.live.watch.bean;

/**
 * 公共聊天消息
 */

public class PublicChatMessage extends AbsChatMessage {
}
