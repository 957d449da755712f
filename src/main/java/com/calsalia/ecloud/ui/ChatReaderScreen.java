/*
 * Screen given read and unread ChatMemberModel lists, their two counts and the message text, each
 * through its own call.
 */
package com.calsalia.ecloud.ui;

import com.calsalia.ecloud.model.ChatContentModel;
import com.calsalia.ecloud.model.ChatMemberModel;

import java.util.ArrayList;

public interface ChatReaderScreen extends Screen {

    void notifyDataChanged(ArrayList<ChatMemberModel> listRead, ArrayList<ChatMemberModel> listUnRead);

    void setReadCount(int readCount, int unReadCount);
    void setMessageText(ChatContentModel content);
}
