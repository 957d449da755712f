/*
 * Builds the fixed 16-byte function-81 packet: the standard 8-byte head followed by the user id
 * and a caller-supplied 32-bit timestamp.
 */
package com.calsalia.ecloud.communication.protocol.outgoing;

import com.calsalia.ecloud.communication.protocol.OutgoingMessage;

/**
 *用户获得当前最新信息
 * 	
 */
public class Out0081 extends OutgoingMessage{
    private final int userid;
    private final int timestamp;
    public Out0081(int userid, int timestamp) {
        this.userid = userid;
        this.timestamp = timestamp;
        functionNo = 81;
    }
    

    @Override
    public byte[] encode() {
        // 8 bytes of head plus two 4-byte ints gives 16.
        length = 16; 
        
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
        // The timestamp is written exactly as given; no clock is read here.
        intToBytes4(timestamp, parameter); 
        System.arraycopy(parameter, 0, content, 12, 4);
        return content;
    }
    
}
