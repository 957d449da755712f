/*
 * Screen for a chat's settings: callers set its title, its add and delete permissions and its top
 * and status toggles, refresh the member grid, and read its ChatMemberModel list.
 */
package com.calsalia.ecloud.ui;

import com.calsalia.ecloud.model.ChatMemberModel;

import java.util.List;

public interface ChatInfoScreen extends Screen {

    void setTitle(String name);

    void dismissProgress();

    void quitGroup();

    void setAddContact(boolean allowAdd, boolean allowDel);

    void setHideStatusView(int type, boolean selected);

    void setTop(boolean selected);
    void updateGridView();

    void removeMember();

    List<ChatMemberModel> getListData();
}
