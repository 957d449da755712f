/*
 * Builds request 159 as a fixed 21-byte frame: total length, command number, transaction id, user
 * id, enterprise id, a one-byte flag of 1 and a timestamp. The inherited int helpers fill a
 * scratch buffer, and each field is copied from it to a fixed offset.
 */
package com.calsalia.ecloud.communication.protocol.outgoing;

import com.calsalia.ecloud.communication.protocol.OutgoingMessage;

public class Out0159 extends OutgoingMessage {
	
	private final int mUserid;
	private final int menterpriseid;
	private final int mDtimestamp;

	public Out0159(int userid, int enterpriseid, int dtimestamp){
		mUserid = userid; 
		menterpriseid = enterpriseid;
		mDtimestamp = dtimestamp;
		functionNo = 159;
	}
	@Override
	public byte[] encode() 
	{
		// 21 = 2 length + 2 command + 4 transaction + 4 user + 4 enterprise + 1 flag + 4
		// timestamp, so the timestamp ends exactly at the last byte.
		length = 21;
		content = new byte[length];
		byte[] parameter = new byte[4];

		//消息的总长度
		intToBytes2(length, parameter);
		System.arraycopy(parameter, 0, content, 0, 2);

		//编号
		intToBytes2(functionNo, parameter);
		System.arraycopy(parameter, 0, content, 2, 2);

		//事务id
		intToBytes4(transactionId, parameter);
		System.arraycopy(parameter, 0, content, 4, 4);

		//用户id
		intToBytes4(mUserid, parameter);
		System.arraycopy(parameter, 0, content, 8, 4);

		//企业id
		intToBytes4(menterpriseid, parameter);
		System.arraycopy(parameter, 0, content, 12, 4);
		
		System.arraycopy(new byte[]{1}, 0, content, 16, 1);
		
		intToBytes4(mDtimestamp, parameter);
		System.arraycopy(parameter, 0, content, 17, 4);
		return content;
	}
}
