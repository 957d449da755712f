/*
 * Screen for publishing a schedule: callers set its id and ScheduleModel values, refresh the
 * member grid, read its member list and report completion.
 */
package com.calsalia.ecloud.ui;

import com.calsalia.ecloud.model.ChatMemberModel;
import com.calsalia.ecloud.model.ScheduleModel;

import java.util.ArrayList;

public interface PublishScheduleScreen extends Screen {


    void setScheduleId(String uuid);

    void updateGridView();
    ArrayList<ChatMemberModel> getListData();
    void setScheduleParamValue(ScheduleModel chatMember);

    void onPublishComplete();
}
