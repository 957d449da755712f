/*
 * Screen told when a message is sent or data changes, and asked for its first chat time.
 */
package com.calsalia.ecloud.ui;

public interface YhwyChatScreen extends Screen{


    void onMessageSent(int chatId, int threadId);

    void notifyChangeData();

    int getFirstChatTime();
}
