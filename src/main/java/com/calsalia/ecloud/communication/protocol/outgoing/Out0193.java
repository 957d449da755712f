/*
 * Builds request 193 as a fixed 17-byte frame. After the length, command number and transaction id
 * come the user id, the caller's timestamp in the version field, and a final byte fixed at 1.
 */
package com.calsalia.ecloud.communication.protocol.outgoing;

import com.calsalia.ecloud.communication.protocol.OutgoingMessage;

public class Out0193 extends OutgoingMessage {

	/*
	short	uLength//消息总长度，不包括数据头自身  2
	short	uCommandNo//命令号：193  2
	int		dwTransantionID//事务标识 4
	int		dwUserID//用户ID 4
	INT32	uVersion//版本
	INT8	uUcode潮流版本(固定1) 1
	*/

	private int userID;
	private int timeStamp;

	public Out0193(int userID, int timeStamp) {

		functionNo = 193;

		this.userID = userID;
		this.timeStamp = timeStamp;
	}

	@Override
	public byte[] encode() {

		// 17 = 2 length + 2 command + 4 transaction + 4 user + 4 version + 1 trailing byte.
		length = 17;
		content = new byte[length];
		byte[] parameter = new byte[4];

		int position = 0;

		intToBytes2(length, parameter);
		System.arraycopy(parameter, 0, content, position, 2);
		position += 2;

		//编号
		intToBytes2(functionNo, parameter);
		System.arraycopy(parameter, 0, content, position, 2);
		position += 2;

		//事务id
		intToBytes4(transactionId, parameter);
		System.arraycopy(parameter, 0, content, position, 4);
		position += 4;

		//用户id
		intToBytes4(userID, parameter);
		System.arraycopy(parameter, 0, content, position, 4);
		position += 4;

		//版本
		intToBytes4(timeStamp, parameter);
		// The stored timeStamp is sent in the version slot, at offsets 12 to 15.
		System.arraycopy(parameter, 0, content, position, 4);
		position += 4;

		//潮流版本
		content[position] = 1;
		position += 1;
		
		return content;
	}
}
