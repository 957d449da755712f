/*
 * Decodes the reply to a group information request, logs the group id and name through DBLog, and
 * passes the record to onGroupInfoGet. Only a status of 0 reads the rest of the body. Any other
 * status leaves userid and moditime at 0 and groupid, groupname and users null, and string
 * concatenation prints those as "null" in the log line.
 */
package com.calsalia.ecloud.communication.protocol.incoming;

import com.calsalia.ecloud.communication.impl.ECloudMessenger;
import com.calsalia.ecloud.communication.protocol.ECloudSession;
import com.calsalia.ecloud.communication.protocol.IncomingMessage;
import com.calsalia.ecloud.utils.DBLog;

public final class In0056 extends IncomingMessage {
    private  int result;
    private int userid;
    private  String groupid;
    private String groupname;
    private int moditime;
    private int[]users;

    @Override
    public void messageReceived(ECloudSession session) {
        ECloudMessenger messenger = session.getMessenger();
        DBLog.writeLoseMesage("群组信息获取成功: groupid="+groupid+"   groupname"+groupname);
        messenger.onGroupInfoGet(result, userid, groupid, groupname, moditime, users);
    }

    @Override
    public void decode(byte[] bytes) {
        super.decode(bytes);
        int offset=0;
        byte[] results =new byte[4];
        System.arraycopy(body, offset, results, 0, results.length);
        result=bytes4ToInt(results);
        if (result==0){
            offset+=results.length;
            byte[] userids = new byte[4];
            System.arraycopy(body, offset, userids, 0, userids.length);
            userid=bytes4ToInt(userids);
            offset+=userids.length;
            byte[] groupids = new byte[20];
            System.arraycopy(body, offset, groupids, 0, groupids.length);
            groupid=new String(groupids).trim();
            offset=offset+groupids.length;
            byte[] groupnames = new byte[51];
            System.arraycopy(body, offset, groupnames, 0, groupnames.length);
            groupname=new String(groupnames).trim();
            offset=offset+groupnames.length;
            // A second 51-byte block after the name is skipped unread, so the modification time is
            // at offset 130 rather than 79.
            offset=offset+51;
            // Sized from results.length, that is four bytes.
            byte[] moditimes=new byte[results.length];
            System.arraycopy(body, offset, moditimes, 0, moditimes.length);
            moditime=bytes4ToInt(moditimes);
            offset=offset+moditimes.length;
            byte[] username_num = new byte[2];
            System.arraycopy(body, offset, username_num, 0, username_num.length);
            // The member count is at 134 and ids start at 136, four bytes each; a count of 0 gives
            // an empty array.
            int usernum=bytes2ToInt(username_num);
            offset+=username_num.length;
            users =new int[usernum];
            byte[] usersids = new byte[4];
            for (int i=0;i<usernum;i++){
                System.arraycopy(body, offset, usersids, 0, usersids.length);
                int fuserid= bytes4ToInt(usersids);
                users[i]=fuserid;
                offset=offset+4;
            }
        }
    }
}
