/*
 * Gives each chat manager its own read/write lock for its subclass's readers and writers.
 */
package com.calsalia.ecloud.live.watch.manager;

import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 消息管理器基类：子类对消息列表的读写都持有mLock
 */
public abstract class AbstractChatManager {

    protected final ReentrantReadWriteLock mLock = new ReentrantReadWriteLock();
}
