/*
 * Screen holding a ScheduleModel list: callers load and read it back, refresh it, get and set an
 * int read tag, and start a chat for one schedule.
 */
package com.calsalia.ecloud.ui;

import com.calsalia.ecloud.model.ScheduleModel;

import java.util.ArrayList;

public interface ScheduleScreen extends Screen {


    void loadSchedule(ArrayList<ScheduleModel> scheduleModels);

    void notifyChanged();

    void setReadTag(int rtag);

    int getReadTag();

    ArrayList<ScheduleModel> getScheduleModels();

    void startChat(ScheduleModel schedule);
}
