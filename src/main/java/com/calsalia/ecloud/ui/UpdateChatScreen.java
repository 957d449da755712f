/*
 * Screen told that a chat update finished for a chat id, or failed with a message.
 */
package com.calsalia.ecloud.ui;

public interface UpdateChatScreen extends Screen {

    void onUpdateFinish(String chatId);

    void onError(String message);

}
