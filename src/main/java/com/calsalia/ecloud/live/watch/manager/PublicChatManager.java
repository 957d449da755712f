/*
 * Supplies one shared ChatManager for public chat, created on the first getIns() call.
 */
package com.calsalia.ecloud.live.watch.manager;

/**
 * 公聊消息管理器
 */

public class PublicChatManager extends ChatManager {


    private static PublicChatManager publicChatManager = null;

    public static PublicChatManager getIns() {
        // Locking on the class makes concurrent first calls create a single instance.
        synchronized (PublicChatManager.class) {
            if (publicChatManager == null) {
                publicChatManager = new PublicChatManager();
            }
            return publicChatManager;
        }
    }

}
