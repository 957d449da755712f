/*
 * Encodes function 0x77 as a fixed 21-byte frame: the eight-byte header, user id, company id, a
 * login type fixed at 1, and a timestamp. Every field goes to a hard-coded offset, so the length
 * set in the constructor must match the last offset plus four.
 */
package com.calsalia.ecloud.communication.protocol.outgoing;

import com.calsalia.ecloud.communication.protocol.OutgoingMessage;

public class Out0119 extends OutgoingMessage{
	private int userid;
	
	public Out0119(int userid, int companyid,int timestamp) {
		functionNo = 0x77;
		length = 21;
		logintype =1;
		this.userid = userid;
		this.companyid =companyid;
		this.timestamp = timestamp;
	}
	
	private int companyid;
	
	private int logintype;
	
	private int timestamp;
	
	@Override
	public byte[] encode() {
		this.content = new byte[length];
		byte[] tmp = new byte[4];
//		此字段内容分别为“消息总长度”、“功能号”、“消息序列号”，各占2bytes、2bytes、4bytes
		//MSG_LEN
		intToBytes2(length,tmp);
		// tmp.length/2 evaluates to 2, so only the first two tmp bytes are copied. The four-byte
		// timestamp written at offset 17 fills the frame up to byte 21.
		System.arraycopy(tmp, 0, content, 0,tmp.length/2);
		//FUNCNO
		intToBytes2(functionNo,tmp);
		System.arraycopy(tmp, 0, content, 2,tmp.length/2);
		//FRAMESEQNO
		intToBytes4(transactionId,tmp);
		System.arraycopy(tmp, 0, content, 4,tmp.length);
//		消息体部分如下：
//		4：用户ID
		intToBytes4(userid,tmp);
		System.arraycopy(tmp, 0, content, 8,tmp.length);
//		4：公司ID
		intToBytes4(companyid,tmp);
		System.arraycopy(tmp, 0, content, 12,tmp.length);
//		1：Logintype
		System.arraycopy(new byte[]{(byte) logintype}, 0, content, 16, 1);
//		4：TimeStamp
		intToBytes4(timestamp,tmp);
		System.arraycopy(tmp, 0, content, 17,tmp.length);
		return this.content;
	}
}
