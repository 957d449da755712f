/*
 * Builds the fixed 32-byte function-89 packet: the standard 8-byte head, the user id at offset 8,
 * and the group id's default-charset bytes in a 20-byte slot at 12..31.
 */
package com.calsalia.ecloud.communication.protocol.outgoing;

import com.calsalia.ecloud.communication.protocol.OutgoingMessage;

/**
 * 讨论组信息获取
 */
public class Out0089  extends OutgoingMessage {
    private final int userid;
    private final String groupid;

    public Out0089(int userid, String groupid) {
        this.userid = userid;
        this.groupid = groupid;
        functionNo = 89;
    }

@Override
    public byte[] encode() {
        // 8 bytes of head, 4 bytes of user id and a 20-byte group slot give 32.
        length = 32;

        content = new byte[length];
        byte[] parameter = new byte[4];
        intToBytes2(length, parameter);
        System.arraycopy(parameter, 0, content, 0, 2);
        intToBytes2(functionNo, parameter);
        System.arraycopy(parameter, 0, content, 2, 2);
        intToBytes4(transactionId, parameter);
        System.arraycopy(parameter, 0, content, 4, 4);
        intToBytes4(userid, parameter);
        System.arraycopy(parameter, 0, content, 8, 4);
        byte[] _groupid = groupid.getBytes();
        // A shorter id leaves the slot's tail zero, and an id longer than 20 bytes makes the copy
        // throw.
        System.arraycopy(_groupid, 0, content, 12, _groupid.length);

        return content;
    }

}
