/*
 * Decodes the reply to a group edit request for onGroupEdit. The status and 20-byte group id are
 * always read. The new name and modification time are read only on status 0, so on failure they
 * arrive as null and 0.
 */
package com.calsalia.ecloud.communication.protocol.incoming;

import com.calsalia.ecloud.communication.impl.ECloudMessenger;
import com.calsalia.ecloud.communication.protocol.ECloudSession;
import com.calsalia.ecloud.communication.protocol.IncomingMessage;

public final class In0052 extends IncomingMessage {
    private int result;
     private String groupid;

     private String groupname;
     private int moditime;
    @Override
    public void messageReceived(ECloudSession session) {
        ECloudMessenger messenger = session.getMessenger();
        messenger.onGroupEdit(result, groupid, groupname, moditime);
    }

    @Override
    public void decode(byte[] bytes) {
        super.decode(bytes);
        int offset=0;
        byte[] results = new byte[4];
        System.arraycopy(body, offset, results, 0, results.length);
        result=bytes4ToInt(results);
        offset+=results.length;
        byte[] groupids = new byte[20];
        System.arraycopy(body, offset, groupids, 0, groupids.length);
        groupid=new String(groupids).trim();
        if (result==0){
            // One byte after the group id is skipped unread, which puts the name at offset 25 and
            // the modification time at 76.
            offset=offset+groupids.length+1;
            byte[] groupnames = new byte[51];
            System.arraycopy(body, offset, groupnames, 0, groupnames.length);
            groupname=new String(groupnames).trim();
            offset+=groupnames.length;
            byte[] moditimes = new byte[4];
            System.arraycopy(body, offset, moditimes, 0, moditimes.length);
            moditime=bytes4ToInt(moditimes);
        }
    }
}
