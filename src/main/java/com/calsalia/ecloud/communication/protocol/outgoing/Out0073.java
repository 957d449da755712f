/*
 * Builds the fixed 29-byte function-73 packet, which reports that a message was read. It carries
 * the sender, the receiver, a 64-bit message id, a message type truncated to one byte, and the
 * read time.
 */
package com.calsalia.ecloud.communication.protocol.outgoing;

import com.calsalia.ecloud.communication.protocol.ByteBufferUtils;
import com.calsalia.ecloud.communication.protocol.OutgoingMessage;

/**
 *消息已读情况反馈
 */
public final class Out0073 extends OutgoingMessage {

	private final int readtime;
	private final int msgType;

	private final int senderid;
	private final int recverid;
	private final long msgid;

    public Out0073(int senderid, int recverid,
             long msgid, int readtime, int msgType) {
		this.senderid = senderid;
		this.recverid = recverid;
		this.msgid = msgid;
		this.readtime = readtime;
		this.msgType = msgType;
		functionNo = 73;
	}

	@Override
	public byte[] encode() {
		// The layout is the 8-byte head, then the sender at 8, the receiver at 12, the message id
		// at 16..23, the type at 24 and the read time at 25..28.
		length = 29;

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
        byte[] messageid = ByteBufferUtils.longToBytes8(msgid);
        System.arraycopy(messageid, 0, content, 16, 8);

        // Only the low 8 bits of msgType survive the cast, so values above 255 wrap.
        byte[]msg_type = new byte[]{(byte)msgType};
        System.arraycopy(msg_type, 0, content, 24, 1);

        intToBytes4(readtime, parameter);
        System.arraycopy(parameter, 0, content, 25, 4);

		return content;
	}
}
