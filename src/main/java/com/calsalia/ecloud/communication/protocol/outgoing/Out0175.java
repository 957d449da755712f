/*
 * Builds request 175 as a fixed 22-byte frame. It carries the usual length, command and
 * transaction header, then user and company ids, a constant flag of 1, a one-byte type and a
 * four-byte timestamp.
 */
package com.calsalia.ecloud.communication.protocol.outgoing;

import com.calsalia.ecloud.communication.protocol.OutgoingMessage;

public class Out0175 extends OutgoingMessage
{
	private int userid;
	
	private int companyid;
	
	private int type;
	
	private int timestamp;
	
	public Out0175(int userid, int companyid, int type, int timestamp)
	{
		this.userid = userid;
		this.companyid = companyid;
		this.type = type;
		this.timestamp = timestamp;
		
		functionNo = 175;
	}
	
	@Override
	public byte[] encode() 
	{
		// 22 = 16 bytes of header and ids, then the flag at offset 16, the type at 17 and the
		// 4-byte timestamp at 18. The byte cast keeps only the low 8 bits of type, so 257 goes out
		// as 1.
		length = 22;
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
		intToBytes4(userid, parameter);
		System.arraycopy(parameter, 0, content, 8, 4);
		
		//企业id
		intToBytes4(companyid, parameter);
		System.arraycopy(parameter, 0, content, 12, 4);
		
		//完整获取
		content[16] = 1;
		
		//类型
		content[17] = (byte)type;
		
		//时间戳
		intToBytes4(timestamp, parameter);
		System.arraycopy(parameter, 0, content, 18, 4);
		
		return content;
	}

}
