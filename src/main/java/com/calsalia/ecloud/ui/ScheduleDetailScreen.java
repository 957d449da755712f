/*
 * Screen that binds one ScheduleModel and loads a ChatMemberModel member list.
 */
package com.calsalia.ecloud.ui;

import com.calsalia.ecloud.model.ChatMemberModel;
import com.calsalia.ecloud.model.ScheduleModel;

import java.util.ArrayList;

public interface ScheduleDetailScreen extends Screen {

    void bindData(ScheduleModel chatMember);

    void loadMember(ArrayList<ChatMemberModel> member);
}
