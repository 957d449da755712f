/*
 * Screen for the list of conversations: it receives a ChatModel list, refresh and mark-all-read
 * calls, and events for an arriving chat, a group title update and a group quit by chat id.
 */
package com.calsalia.ecloud.ui;

import com.calsalia.ecloud.model.ChatModel;

import java.util.List;
import java.util.Map;

public interface ConversationScreen extends Screen {

    void notifyDataSetChanged(List<ChatModel> list);

    void markAllRead();

    void notifyUserStatus(Map resultBean);

    void refresh();

    void onChatArrived(String transId, String chatid, int chatType, int msgType, int censusMessageCount);

    void onUpdateGroupTitle(String chatId, String newTitle, String statusTips, int chatType, int isShield);

    void onGroupQuit(String chatid);
}
