/*
 * Contract between the watch screen and its logic: joining after a network check, switching tabs,
 * posting numbered events to a UI handler, turning error codes into text, and forwarding public
 * chat to the chat tab.
 */
package com.calsalia.ecloud.live.watch.presenter;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.gensee.entity.ChatMsg;
import com.gensee.routine.UserInfo;

/**
 * 操纵model层的业务逻辑
 */

public interface WatchPresenter {

    void joinCheckNetwork(Context context);

    void setTabSelection(int index, FragmentManager fragmentManager);

    void initHandler();

    String getErrStr(int errCode, Context mContext);

    void setStatus(int status);

    int getStatus();

    void sendMsg(int what, Object object);

    void removeMsg(int what);


    void onChatWithPublic(UserInfo self, ChatMsg chatMsg);

    void setChatLastPosition();

    void setLastSelection();

    void setIsLastSelection(boolean isLastSelection);
}
