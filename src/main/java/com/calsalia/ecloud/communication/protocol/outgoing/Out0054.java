/*
 * Encodes the 32-byte request to dissolve or leave a group (function 0x0036): the common header,
 * the operating user id at bytes 8 to 11, and the group id zero-padded to 20 bytes at 12 to 31.
 */
package com.calsalia.ecloud.communication.protocol.outgoing;

import com.calsalia.ecloud.communication.protocol.OutgoingMessage;

/**
 * 解散群/退出群请求
 */
public final class Out0054 extends OutgoingMessage {

    private final String groupid;
    private final int userid;

    /**
     * 解散群/退出群请求
     *
     * @param _userid  操作用户id
     * @param _groupid 群ID
     */
    public Out0054(final int _userid, final String _groupid) {
        super();
        this.userid = _userid;
        this.groupid = _groupid;
        this.functionNo = 0x0036;
    }

    @Override
    public byte[] encode() {
        // 8 header bytes, a 4-byte user id and a 20-byte group id.
        length = 32;
        content = new byte[length];
        byte[] parameter = new byte[4];
        intToBytes2(length, parameter);// 数据长度
        System.arraycopy(parameter, 0, content, 0, 2);
        intToBytes2(functionNo, parameter);// 功能号
        System.arraycopy(parameter, 0, content, 2, 2);
        intToBytes4(transactionId, parameter);// 事务号
        System.arraycopy(parameter, 0, content, 4, 4);
        int index = 8;

        intToBytes4(userid, parameter);
        System.arraycopy(parameter, 0, content, index, 4);
        index += 4;
        //group id
        byte[] _groupid = new byte[20];
        byte[] _groupidbytes = groupid.getBytes();
        // A group id longer than 20 encoded bytes makes arraycopy throw; shorter ones are padded
        // with zeros. Index is not advanced afterwards because this is the last field.
        System.arraycopy(_groupidbytes, 0, _groupid, 0, _groupidbytes.length);
        System.arraycopy(_groupid, 0, content, index, _groupid.length);


        return content;
    }
}
