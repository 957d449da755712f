/*
 * Builds the fixed 13-byte function-85 packet: the standard 8-byte head, the user id at offset 8,
 * and a final byte fixed at 1.
 */
package com.calsalia.ecloud.communication.protocol.outgoing;

import com.calsalia.ecloud.communication.protocol.OutgoingMessage;

/**
 *上线状态改变
 */
public class Out0085 extends OutgoingMessage{
    //0x0055 状态在线化
    private int mUserId;
    public Out0085(int userid) {
        this.mUserId = userid;
        functionNo = 85;
    }

    @Override
    public byte[] encode() {
        length = 13;
        content = new byte[length];

        byte[] parameter = new byte[4];
        intToBytes2(length, parameter);
         System.arraycopy(parameter, 0, content, 0, 2);
        intToBytes2(functionNo, parameter);
         System.arraycopy(parameter, 0, content, 2, 2);
        intToBytes4(transactionId, parameter);
         System.arraycopy(parameter, 0, content, 4, 4);
        intToBytes4(mUserId, parameter);
         System.arraycopy(parameter, 0, content, 8, 4);
        // The last byte is always 1; this class has no way to send another value.
        content[12] = 1;
        return content;
    }

}
