/*
 * Builds the 12-byte function-83 packet used as a heartbeat. It has no constructor arguments, and
 * each encode() stamps the current wall-clock time in seconds.
 */
package com.calsalia.ecloud.communication.protocol.outgoing;

import com.calsalia.ecloud.communication.protocol.OutgoingMessage;

/**
 * 通信协议，用作心跳包使用
 */
public class Out0083 extends OutgoingMessage{


    public Out0083() {
        functionNo = 83;
    }
    @Override
    public byte[] encode() {
        length = 12;

        content = new byte[length];
        byte[] parameter = new byte[4];
        intToBytes2(length, parameter);
        System.arraycopy(parameter, 0, content, 0, 2);
        intToBytes2(functionNo, parameter);
        System.arraycopy(parameter, 0, content, 2, 2);
        intToBytes4(transactionId, parameter);
        System.arraycopy(parameter, 0, content, 4, 4);

        // Seconds since the Unix epoch, truncated to an int, are read afresh on every encode().
        // Two encodes of one object can therefore differ.
        int time = (int)(System.currentTimeMillis()/1000);

        intToBytes4(time, parameter);
        System.arraycopy(parameter, 0, content, 8, 4);
        return content;
    }
}
