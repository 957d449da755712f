/*
 * Encodes the create-group request (function 0x002F), whose size grows with the member list. After
 * the common header come the creator's user id, a 20-byte zero-padded group id, a 51-byte
 * zero-padded group name, the creation time, a 2-byte member count, and then each member id as 4
 * bytes in array order.
 */
package com.calsalia.ecloud.communication.protocol.outgoing;

import com.calsalia.ecloud.communication.protocol.OutgoingMessage;

/**
 * 创建群组请求
 */
public final class Out0047 extends OutgoingMessage {
    private final int createtime;
    private final String groupid;
    private final String groupname;
    private final int[] users;
    //发起创建群操作的用户ID
    private final int userid;


    /**
     * @param _userid     创建者用户id
     * @param _createtime 创建时间
     * @param _groupname  群名
     */
    public Out0047(final int _userid, final String _groupid, final String _groupname, int _createtime, final int[] _users) {
        super();
        this.userid = _userid;
        this.groupid = _groupid;
        this.groupname = _groupname;
        this.createtime = _createtime;
        this.users = _users;
        this.functionNo = 0x002F;
    }


    @Override
    public byte[] encode() {

        int usercount = users.length;

        // The fixed part is 8 + 4 + 20 + 51 + 4 + 2 = 89 bytes, written as 69 + 20; three members
        // give 89 + 12 = 101.
        length = 69 + 20 + (usercount * 4);
        content = new byte[length];
        byte[] parameter = new byte[4];
        intToBytes2(length, parameter);// 数据长度
        System.arraycopy(parameter, 0, content, 0, 2);
        intToBytes2(functionNo, parameter);// 功能号
        System.arraycopy(parameter, 0, content, 2, 2);
        intToBytes4(transactionId, parameter);// 事务号
        System.arraycopy(parameter, 0, content, 4, 4);

        intToBytes4(userid, parameter);
        System.arraycopy(parameter, 0, content, 8, 4);
        //群id
        int index = 12;
        byte[] _groupid = new byte[20];
        byte[] _groupidbytes = groupid.getBytes();
        // The id must encode to at most 20 bytes or System.arraycopy throws; shorter ids leave
        // zero padding.
        System.arraycopy(_groupidbytes, 0, _groupid, 0, _groupidbytes.length);
        System.arraycopy(_groupid, 0, content, index, _groupid.length);
        index += 20;
        //群名
        byte[] _groupname = new byte[51];
        byte[] _groupnamebytes = groupname.getBytes();
        // Same rule for the group name, with a 51-byte limit.
        System.arraycopy(_groupnamebytes, 0, _groupname, 0, _groupnamebytes.length);
        System.arraycopy(_groupname, 0, content, index, _groupname.length);
        index += _groupname.length;

        //创建时间
        intToBytes4(createtime, parameter);
        System.arraycopy(parameter, 0, content, index, 4);
        index += 4;
        //群成员count
        intToBytes2(usercount, parameter);
        System.arraycopy(parameter, 0, content, index, 2);
        index += 2;
        // 群成员
        for (int i = 0; i < usercount; i++) {
            // This local hides the creator field and holds a member id.
            final int userid = users[i];

            intToBytes4(userid, parameter);
            System.arraycopy(parameter, 0, content, index, 4);
            index += 4;
        }

        return content;
    }

}
