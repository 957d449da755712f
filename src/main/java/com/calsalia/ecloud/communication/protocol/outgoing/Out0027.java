/*
 * Encodes the 12-byte logout or exit request (function 0x001B): the common header of 2-byte
 * length, 2-byte function number and 4-byte transaction id, followed only by the user id at bytes
 * 8 to 11.
 */
package com.calsalia.ecloud.communication.protocol.outgoing;

import com.calsalia.ecloud.communication.protocol.OutgoingMessage;

/**
 * 注销或退出请求
 */
public final class Out0027 extends OutgoingMessage {
    private final int mUserID;

    public Out0027(final int userid) {
        super();
        this.mUserID = userid;
        this.functionNo = 0x001B;
    }

    @Override
    public byte[] encode() {
        // Fixed size: 8 header bytes plus the 4-byte user id.
        length = 12;
        content = new byte[length];
        byte[] parameter = new byte[4];
        intToBytes2(length, parameter);// 数据长度
        System.arraycopy(parameter, 0, content, 0, 2);
        intToBytes2(functionNo, parameter);// 功能号
        System.arraycopy(parameter, 0, content, 2, 2);
        intToBytes4(transactionId, parameter);// 事务号
        System.arraycopy(parameter, 0, content, 4, 4);

        intToBytes4(mUserID, parameter);
        System.arraycopy(parameter, 0, content, 8, 4);

        return content;
    }
}
