/*
 * Encodes function 0x82 as a fixed 63-byte frame. It holds the eight-byte header, the user id and
 * a one-byte department count, then a 40-byte block for up to ten four-byte department ids. Two
 * timestamps follow, then a one-byte login type and a one-byte page sequence. The length is set
 * once in the constructor and does not change with the number of departments passed.
 */
package com.calsalia.ecloud.communication.protocol.outgoing;

import com.calsalia.ecloud.communication.protocol.OutgoingMessage;

public final class Out0130 extends OutgoingMessage {
	
	private static final int MAXNUM_USERIN_DEPT = 10;
	
	private int userid;
	
	private int loginType;
	
	/**用户所属部门数量**/
	private int deptNum;
	
	/**用户所属部门id**/
	private int[] deptIds;
	
	/**特殊人员时间戳**/
	private int specialTmeStamp;
	
	/**白名单时间戳**/
	private int whiteTimeStamp;
	
	private int pageSeq;
	
	public Out0130(int userid, int loginType, int[] deptIds,
			int specialTmeStamp, int whiteTimeStamp, int pageSeq) {
		super();
		this.userid = userid;
		this.loginType = loginType;
		// deptIds must be non-null; its length becomes the count written into the frame.
		this.deptNum = deptIds.length;
		this.deptIds = deptIds;
		this.specialTmeStamp = specialTmeStamp;
		this.whiteTimeStamp = whiteTimeStamp;
		this.pageSeq = pageSeq;
		this.length = 2+2+4+4+1+40+4+4+1+1;
		this.functionNo = 0x82;
	}

	@Override
	public byte[] encode() {
		
		this.content = new byte[length];
		int index = 0;
		byte[] temp = new byte[4];
		
		intToBytes2(length, temp);
		System.arraycopy(temp, 0, content, index, 2);
		index += 2;
		
		intToBytes2(functionNo, temp);
		System.arraycopy(temp, 0, content, index, 2);
		index += 2;
		
		intToBytes4(transactionId, temp);
		System.arraycopy(temp, 0, content, index, 4);
		index += 4;
		
		intToBytes4(userid, temp);
		System.arraycopy(temp, 0, content, index, 4);
		index += 4;
		
		byte[] _deptNum = new byte[2];
		intToBytes2(deptNum, _deptNum);
		// intToBytes2 fills a two-byte array and only its second byte is copied, giving a one-byte
		// count. The login type and page sequence below are narrowed the same way.
		System.arraycopy(_deptNum, 1, content, index, 1);
		index++;
		
		//deptids
		byte[] _deptids = new byte[4 * MAXNUM_USERIN_DEPT];
		// Department ids are packed from offset 0 of a zeroed 40-byte block in array order, and
		// the whole block is sent. For example, two departments fill 8 bytes and leave 32 zero.
		int _index = 0;
		for (int i = 0; i < deptNum; i++) {
			byte[] _deptid = new byte[4];
			intToBytes4(deptIds[i], _deptid);
			System.arraycopy(_deptid, 0, _deptids, _index, 4);
			_index += 4;
		}
		System.arraycopy(_deptids, 0, content, index, 4 * MAXNUM_USERIN_DEPT);
		index += 4 * MAXNUM_USERIN_DEPT;
		
		intToBytes4(specialTmeStamp, temp);
		System.arraycopy(temp, 0, content, index, 4);
		index += 4;
		
		intToBytes4(whiteTimeStamp, temp);
		System.arraycopy(temp, 0, content, index, 4);
		index += 4;
		
		byte[] _loginType = new byte[2];
		intToBytes2(loginType, _loginType);
		System.arraycopy(_loginType, 1, content, index, 1);
		index += 1;
		
		byte[] _pageSeq = new byte[2];
		intToBytes2(pageSeq, _pageSeq);
		// The page sequence fills the last byte, at offset 62, so the index does not need to
		// advance after it.
		System.arraycopy(_pageSeq, 1, content, index, 1);
		
		return content;
	}

}
