/*
 * Encodes the 13-byte request that sets or cancels do-not-disturb (function 0x0017): the 8-byte
 * header of length, function number and transaction id, then the user id at bytes 8 to 11 and the
 * status byte at byte 12.
 */
package com.calsalia.ecloud.communication.protocol.outgoing;

import com.calsalia.ecloud.communication.protocol.OutgoingMessage;

/**
 * 设置/取消免打扰请求
 */
public final class Out0023 extends OutgoingMessage {
    /** 0―取消，1―设置 */
    private final int status;
    private final int userid;

    public Out0023(final int _status, final int _userid) {
        super();
        // Only the low 8 bits of the status reach the wire, as byte 12.
        this.status = _status;
        this.userid = _userid;
        this.functionNo = 0x0017;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public byte[] encode() {
        length = 13;
        content = new byte[length];
        byte[] parameter = new byte[4];

        intToBytes2(length, parameter);// 数据长度
        System.arraycopy(parameter, 0, content, 0, 2);
        intToBytes2(functionNo, parameter);// 功能号
        System.arraycopy(parameter, 0, content, 2, 2);
        intToBytes4(transactionId, parameter);// 事务号
        System.arraycopy(parameter, 0, content, 4, 4);


        //我的userid
        intToBytes4(userid, parameter);
        System.arraycopy(parameter, 0, content, 8, 4);
        //免打扰
        content[12] = (byte) status;

        return content;
    }
}
