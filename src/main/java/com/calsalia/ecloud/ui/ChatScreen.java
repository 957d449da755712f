/*
 * Screen for one conversation. Callers refresh or update its ChatContentModel list, report sent
 * messages, read notices and cloud saves, and set the subject, back title, Yhby tag views and
 * button states. They also ask for the time of its first chat item.
 */
package com.calsalia.ecloud.ui;

import com.calsalia.ecloud.model.ChatContentModel;

import java.util.ArrayList;
import java.util.Map;

public interface ChatScreen extends Screen {


    int getFirstChatTime();

    void setBackButtonTitle(String buttonTitle);

    void refreshListView(int position, ArrayList<ChatContentModel> list);

    void sendForwardMessage();

    void setTopCallValid(boolean valid);

    void YhbyChangedBg(int yhbytag);

    void setYhbyView(int yhbytag);

    void sendMsgsForward();

    void onReadNoticeForSingle(long time);

    void notifyUserStatus(Map object);

    void setSubject(String subject);

    void messageSent(int chatId, int threadId);

    void updateListView();

    void onReadNotice(long time, String name);

    void notifyCloudSaveSuccess(String transID, long time);

    void setFunctionButtonStatus(boolean sendContentNotEmpty);

    void setSendButtonEnable();

}
