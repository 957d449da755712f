/*
 * Builds the fixed 20-byte function-76 packet, which reports a group message as read. It carries
 * the standard 8-byte head followed by three 4-byte ints: sender, receiver and message id.
 */
package com.calsalia.ecloud.communication.protocol.outgoing;

import com.calsalia.ecloud.communication.protocol.OutgoingMessage;

/**
 *群消息已读情况上报
 */
public final class Out0076 extends OutgoingMessage {

	private final int senderid;
	private final int recverid;
	/**
	 * The message id here is a 32-bit int in a 4-byte slot, unlike the 8-byte ids in the other
	 * packets.
	 */
	private final int msgid;
	
    public Out0076(int senderid, int recverid,
            int msgid) {
		this.senderid = senderid;
		this.recverid = recverid;
		this.msgid = msgid;
		functionNo = 76;
	}

	@Override
	public byte[] encode() {
		// 8 bytes of head plus three 4-byte fields gives 20.
		length = 20;

		content = new byte[length];
		byte[] parameter = new byte[4];
		intToBytes2(length, parameter);
		System.arraycopy(parameter, 0, content, 0, 2);
		intToBytes2(functionNo, parameter);
		System.arraycopy(parameter, 0, content, 2, 2);
		intToBytes4(transactionId, parameter);
		System.arraycopy(parameter, 0, content, 4, 4);
		intToBytes4(senderid, parameter);
		System.arraycopy(parameter, 0, content, 8, 4);
		intToBytes4(recverid, parameter);
        System.arraycopy(parameter, 0, content, 12, 4);
        intToBytes4(msgid, parameter);
        System.arraycopy(parameter, 0, content, 16, 4);
        
        return content;
	}
}
