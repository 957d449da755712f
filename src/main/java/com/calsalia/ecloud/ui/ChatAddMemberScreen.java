/*
 * Screen for picking DeptElement members: callers add or remove single selections, deliver query
 * results, read the schedule id and the selected user name, and start a chat or a schedule.
 */
package com.calsalia.ecloud.ui;

import com.calsalia.ecloud.im.activity.DeptElement;

import java.util.ArrayList;

/**
 * 会话添加群成员
 */
public interface ChatAddMemberScreen extends Screen {

    void startChat(int type, String chatid, String chatname);

    void startSchedule();

    void removeSelect(DeptElement element);

    void addSelect(DeptElement deptContact);

    void onQueryResult(ArrayList<DeptElement> list);

    String getScheduleId();

    String getSelectUserName();
}
