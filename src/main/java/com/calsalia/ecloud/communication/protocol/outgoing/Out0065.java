/*
 * Builds the fixed 16-byte function-65 packet: the standard 8-byte head, then the user id at
 * offset 8 and the company id at offset 12.
 */
package com.calsalia.ecloud.communication.protocol.outgoing;

import com.calsalia.ecloud.communication.protocol.OutgoingMessage;

/**
 * 登出聊天服务器
 */
public final class Out0065 extends OutgoingMessage {

	private final int userid;
	private final int compid;

	public Out0065(int userid, int compid) {
		this.userid = userid;
		this.compid = compid;
		functionNo = 65;
	}

	@Override
	public byte[] encode() {
		// The length is fixed because both payload fields are 4-byte ints.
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
		intToBytes4(compid, parameter);
		System.arraycopy(parameter, 0, content, 12, 4);

		return content;
	}
}
