/*
 * Keeps an in-memory list of chat messages and guards every access to it with the inherited mLock.
 * Adding, clearing and removing take the write lock. Reading takes the read lock and returns a
 * copy, so callers can iterate over it without holding the lock.
 */
package com.calsalia.ecloud.live.watch.manager;

import com.calsalia.ecloud.live.watch.bean.AbsChatMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:           聊天消息管理器
 */
public class ChatManager extends AbstractChatManager {
    private List<AbsChatMessage> chatMsgList = new ArrayList<>();

    /**
     * 往管理器添加聊天消息消息
     * @param msg 消息体
     */
    public void addMsg(AbsChatMessage msg) {
        mLock.writeLock().lock();
        try {
            chatMsgList.add(msg);
        } finally {
            mLock.writeLock().unlock();
        }
    }


    /**
     * 获得当前消息列表的副本
     * @return 消息列表
     */
    public List<AbsChatMessage> getMsgList() {
        mLock.readLock().lock();
        try {
            // The copy is built under the read lock, so later adds or removals do not change the
            // list a caller already holds.
            return new ArrayList<>(chatMsgList);
        } finally {
            mLock.readLock().unlock();
        }
    }


    public void clearAll() {
        mLock.writeLock().lock();
        try {
            chatMsgList.clear();
        } finally {
            mLock.writeLock().unlock();
        }
    }

    /**
     * 移除某用户的全部消息（userId 不为 0 时），否则移除指定 id 的消息
     * @param userId 用户id
     * @param msgId 消息id
     */
    public void remove(long userId, String msgId) {
        mLock.writeLock().lock();
        try {
            // A nonzero userId takes precedence and msgId is ignored. For example, userId 42 keeps
            // only messages whose getSendUserId() is not 42, and null entries are left out of the
            // rebuilt list as well.
            if (userId != 0) {
                List<AbsChatMessage> newMsgs = new ArrayList<>();
                for (AbsChatMessage msg : chatMsgList) {
                    if (null != msg && userId != msg.getSendUserId()) {
                        newMsgs.add(msg);
                    }
                }
                chatMsgList.clear();
                chatMsgList = newMsgs;
            } else {
                // With userId 0, a null or empty msgId removes nothing.
                if (msgId != null && !"".equals(msgId)) {
                    AbsChatMessage needRemoveMsg = null;
                    for (AbsChatMessage msg : chatMsgList) {
                        if (null != msg && msgId.equals(msg.getId())) {
                            needRemoveMsg = msg;
                            break;
                        }
                    }
                    // Only the first message whose id matches is removed, even if others share
                    // that id.
                    chatMsgList.remove(needRemoveMsg);
                }
            }
        } finally {
            mLock.writeLock().unlock();
        }
    }

}
