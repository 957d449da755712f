/*
 * Encodes a 32-byte request with function number 0x003C. After the common header it carries the
 * operating user id at bytes 8 to 11 and the group id zero-padded to 20 bytes at 12 to 31.
 */
package com.calsalia.ecloud.communication.protocol.outgoing;

import com.calsalia.ecloud.communication.protocol.OutgoingMessage;

public final class Out0060 extends OutgoingMessage {

    private final String groupid;
    private final int userid;

    /**
     * @param _userid  操作用户id
     * @param _groupid 群ID
     */
    public Out0060(final int _userid, final String _groupid) {
        super();
        this.userid = _userid;
        this.groupid = _groupid;
        this.functionNo = 0x003C;
    }

    @Override
    public byte[] encode() {
        // Fixed size: 8 + 4 + 20 bytes.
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
        byte[] _groupbytes = groupid.getBytes();
        byte[] _group = new byte[20];
        // A group id longer than 20 encoded bytes makes arraycopy throw; shorter ids leave
        // trailing zeros.
        System.arraycopy(_groupbytes, 0, _group, 0, _groupbytes.length);
        System.arraycopy(_group, 0, content, index, _group.length);

        return content;
    }
}
