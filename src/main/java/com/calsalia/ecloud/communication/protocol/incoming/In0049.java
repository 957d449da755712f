/*
 * Decodes a notice that another user created a group and routes it by group type. decode reads a
 * fixed layout with no status field: creator userid, 20-byte group id, 51-byte name, creation
 * time, then a counted member list. messageReceived picks the platform or ordinary group callback
 * from the id prefix.
 */
package com.calsalia.ecloud.communication.protocol.incoming;

import com.calsalia.ecloud.communication.impl.ECloudMessenger;
import com.calsalia.ecloud.communication.protocol.ECloudSession;
import com.calsalia.ecloud.communication.protocol.IncomingMessage;

public final class In0049 extends IncomingMessage {
    private int userid;
    private String groupid;
    private String groupname;
    private int createtime;
    private int[] users;

    @Override
    public void messageReceived(ECloudSession session) {
        ECloudMessenger messenger = session.getMessenger();
        // The id has already been trimmed of padding, so the prefix test sees its first real
        // character. An empty id does not start with "g" and goes to the ordinary callback;
        // groupid is never null once decode has run.
        if (groupid.startsWith("g")) {//平台群
            messenger.onPlatGroupCreateNotice(userid, groupid, groupname, createtime, users);
        } else {//普通群
        	messenger.onGroupCreateNotice(userid, groupid, groupname, createtime, users);
        }
        
    }

    @Override
    public void decode(byte[] bytes) {
        super.decode(bytes);
        int offset=0;
        byte[] userids = new byte[4];
        System.arraycopy(body, offset, userids, 0, userids.length);
        userid=bytes4ToInt(userids);
        offset=offset+userids.length;
        byte[] groupids = new byte[20];
        System.arraycopy(body, offset, groupids, 0, groupids.length);
        groupid=new String(groupids).trim();
        offset=offset+groupids.length;
        byte[] groupnames = new byte[51];
        System.arraycopy(body, offset, groupnames, 0, groupnames.length);
        groupname=new String(groupnames).trim();
        offset=offset+groupnames.length;
        byte[] createtimes = new byte[4];
        System.arraycopy(body, offset, createtimes, 0, createtimes.length);
        createtime=bytes4ToInt(createtimes);
        offset=offset+createtimes.length;
        byte[] users_nums=new byte[2];
        System.arraycopy(body, offset, users_nums, 0, users_nums.length);
        // The member count sits at offset 79, after 4+20+51+4 bytes; ids follow from offset 81,
        // four bytes each.
        int users_num=bytes2ToInt(users_nums);
        offset=offset+users_nums.length;
        users=new int[users_num];
        byte[] usersid=new byte[4];
        for (int i = 0; i < users_num; i++) {
            System.arraycopy(body, offset, usersid, 0, usersid.length);
            int fuserid=bytes4ToInt(usersid);
            users[i]=fuserid;
            offset=offset+usersid.length;
        }
    }
}
