/*
 * Builds request 177, whose size grows with the id list. A fixed 21-byte part carries the header,
 * user and company ids, a flag of 1, one byte each for request and edit type, and a two-byte id
 * count. Four bytes per id follow.
 */
package com.calsalia.ecloud.communication.protocol.outgoing;

import com.calsalia.ecloud.communication.protocol.OutgoingMessage;

public class Out0177 extends OutgoingMessage
{
	private int userid;
	
	private int companyid;
	
	private int requestType;
	
	private int editType;
	
	private int[] idList;
	
	public Out0177(int userid, int companyid, int requestType, int editType, int[] idList)
	{
		this.userid = userid;
		this.companyid = companyid;
		this.requestType = requestType;
		this.editType = editType;
		this.idList = idList;
		
		functionNo = 177;
	}
	
	@Override
	public byte[] encode() 
	{
		// Three ids give 21 + 3*4 = 33 bytes. An empty list gives only the fixed part with a count
		// of 0, and a null list throws here.
		length = 21 + idList.length * 4;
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
		
		content[17] = (byte)requestType;
		
		content[18] = (byte)editType;
		
		//id个数
		intToBytes2(idList.length, parameter);
		System.arraycopy(parameter, 0, content, 19, 2);
		
		// Ids begin right after the count field and are written in list order.
		int position = 21;
		for (int i = 0; i < idList.length; i++)
		{
			intToBytes4(idList[i], parameter);
			System.arraycopy(parameter, 0, content, position, 4);
			position += 4;
		}
		
		return content;
	}

}
