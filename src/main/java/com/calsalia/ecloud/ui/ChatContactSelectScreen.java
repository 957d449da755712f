/*
 * Screen for selecting DeptElement contacts. Callers mark one or many selected, mark search hits
 * on their own, deliver query and search result lists, toggle the check-all button, submit with an
 * action string, or start a chat.
 */
package com.calsalia.ecloud.ui;

import com.calsalia.ecloud.im.activity.DeptElement;

import java.util.ArrayList;

public interface ChatContactSelectScreen extends Screen {

    void startChat(int type, String chatid, String chatname);

    void submitResult(String action);

    void setContactSelected(DeptElement element, boolean selected);

    void setContactSelected(ArrayList<DeptElement> elements, boolean selected);
    void setSearchContactSelected(DeptElement elemente, boolean selected);
    void onQueryResult(ArrayList<DeptElement> list);
    void onSearchResult(ArrayList<DeptElement> list);
    void setCheckAllButton(boolean show, boolean checked);
}
