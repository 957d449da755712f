/*
 * Callback for an answer click, given its message id and text.
 */
package com.calsalia.ecloud.live.watch.model;

/**
 * 监听回答事件
 */

public interface IAnswerClickLisener {
    void onAnswerClick(String messageId,String content);
}
