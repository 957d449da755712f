/*
 * Decodes a create-schedule notice into a ScheduleModel. On receipt it first acknowledges the
 * notice with an Out0105 carrying the schedule id, then passes the model to
 * onCreateScheduleNotice. The body has a fixed 418-byte head followed by one 4-byte id per listed
 * user. decode must run before messageReceived, which reads the model decode builds.
 */
package com.calsalia.ecloud.communication.protocol.incoming;

import com.calsalia.ecloud.communication.impl.ECloudMessenger;
import com.calsalia.ecloud.communication.protocol.ECloudSession;
import com.calsalia.ecloud.communication.protocol.IncomingMessage;
import com.calsalia.ecloud.communication.protocol.outgoing.Out0105;
import com.calsalia.ecloud.model.ScheduleModel;

/**
 * 创建日程通知
 */
public final class In0104 extends IncomingMessage {
    /**
     * Sole result of decode, read by messageReceived for both the acknowledgement and the notice.
     */
    private ScheduleModel mScheduleModel;

    /**
     * 收到创建日程通知
     *
     * @param session 会话session
     */
    @Override
    public void messageReceived(ECloudSession session) {
        ECloudMessenger messenger = session.getMessenger();

        // 先应答
        Out0105 answer = new Out0105(mScheduleModel.getScheduleId());
        messenger.send(answer);

        // 后通知应用
        messenger.onCreateScheduleNotice(mScheduleModel);
    }

    /**
     * 解码得到参数
     *
     * @param messageBytes 消息字节数据（包含了参数通知）
     */
    @Override
    public void decode(byte[] messageBytes) {
        super.decode(messageBytes);

        int position = 0;
        byte[] bytes4 = new byte[4];

        // creator_id
        System.arraycopy(body, position, bytes4, 0, 4);
        int creator_id = bytes4ToInt(bytes4);
        position += 4;

        // schedule_id
        byte[] bytes_schedule_id = new byte[20];
        System.arraycopy(body, position, bytes_schedule_id, 0, bytes_schedule_id.length);
        String scheduleId = new String(bytes_schedule_id).trim();
        position += bytes_schedule_id.length;

        // schedule_title
        byte[] bytes_schedule_title = new byte[61];
        System.arraycopy(body, position, bytes_schedule_title, 0, bytes_schedule_title.length);
        String scheduleTitle = new String(bytes_schedule_title).trim();
        position += bytes_schedule_title.length;

        // schedule_content
        byte[] bytes_schedule_content = new byte[301];
        System.arraycopy(body, position, bytes_schedule_content, 0, bytes_schedule_content.length);
        String schedule_content = new String(bytes_schedule_content).trim();
        position += bytes_schedule_content.length;

        // groupid
        byte[] bytes_groupid = new byte[20];
        System.arraycopy(body, position, bytes_groupid, 0, bytes_groupid.length);
        String groupid = new String(bytes_groupid).trim();
        position += bytes_groupid.length;

        // starttime
        System.arraycopy(body, position, bytes4, 0, 4);
        int starttime = bytes4ToInt(bytes4);
        position += 4;

        // endtime
        System.arraycopy(body, position, bytes4, 0, 4);
        int endtime = bytes4ToInt(bytes4);
        position += 4;

        // schedule type
        byte[] bytes_type = new byte[1];
        System.arraycopy(body, position, bytes_type, 0, 1);
        // Signed byte, so values above 127 become negative; the same holds for operType below.
        int type = bytes_type[0];
        position += 1;

        // operType
        byte[] bytes_poertype = new byte[1];
        System.arraycopy(body, position, bytes_poertype, 0, 1);
        int operType = bytes_poertype[0];
        position += 1;

        // userNum
        System.arraycopy(body, position, bytes4, 0, 2);
        int userNum = bytes2ToInt(bytes4);
        position += 2;

        // users
        int[] users = new int[userNum];
        byte[] bytes_user = new byte[4];
        for (int i = 0; i < userNum; i++) {
            System.arraycopy(body, position, bytes_user, 0, 4);
            users[i] = bytes4ToInt(bytes_user);
            position += 4;
        }

        // schedule
        mScheduleModel = new ScheduleModel();
        mScheduleModel.setCreatorId(creator_id);
        mScheduleModel.setScheduleId(scheduleId.trim());
        mScheduleModel.setTitle(scheduleTitle);
        mScheduleModel.setContent(schedule_content);
        mScheduleModel.setChatid(groupid.trim());
        mScheduleModel.setStarttime(starttime);
        mScheduleModel.setEndtime(endtime);
        mScheduleModel.setType(type);
        mScheduleModel.setUserNum(userNum);
        mScheduleModel.setUsers(users);
        mScheduleModel.setOperType(operType);
    }
}
