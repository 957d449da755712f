/*
 * Builds the fixed 33-byte function-87 packet for a user and a group id, with a type byte of 2 at
 * the end. It is the only class here that overrides isSupportTransactionId(), making it return
 * true.
 */
package com.calsalia.ecloud.communication.protocol.outgoing;

import com.calsalia.ecloud.communication.protocol.OutgoingMessage;

/**
 * 群组消息列表拉取
 */
public class Out0087 extends OutgoingMessage {

    private final int userid;
	private final String groupid;

	public Out0087(int userid, String groupid) {
        this.userid = userid;
        this.groupid = groupid;
		functionNo = 87;
	}

	public String getGroupId() {
		return groupid;
	}

	@Override
    public boolean isSupportTransactionId() {
        return true;
    }

	@Override
    public byte[] encode() {
        // The layout is the 8-byte head, then the user id at 8, the group id at 12..31 and the
        // type at 32.
        length = 33;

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
        // The group id's bytes are not padded. A shorter id leaves the rest of the 20-byte slot
        // zero, and one longer than 20 bytes overwrites the type byte or throws.
        System.arraycopy(_groupid, 0, content, 12, _groupid.length);

        //type = 2
        byte[] type = new byte[1];
        type[0] = 2;
        System.arraycopy(type, 0, content, 32, 1);

        return content;
    }

}
