/*
 * Builds request 190 as a fixed 22-byte frame in which only the enterprise and user ids come from
 * the caller. The query flag is fixed at 1 and the pull mode at 0. The timestamp is read from the
 * device clock inside encode, so encoding the same object twice can give different bytes.
 */
package com.calsalia.ecloud.communication.protocol.outgoing;

import com.calsalia.ecloud.communication.protocol.OutgoingMessage;

public class Out0190 extends OutgoingMessage {

	/*
	short	uLength//消息总长度，不包括数据头自身  2
	short	uCommandNo//命令号：190  2
	int		dwTransantionID//事务标识 4
	int		dwEnterpriseID//企业ID 4
	int		dwUserID//用户ID 4
	INT8	ucQueryFlag//查询标识，0：无过滤 1：+PC 2:+Web
	INT8	ucPullType//是否增量拉取
	int		dwTimeStamp//上次拉取的时间，如果是新建群取后台的时间戳
	*/
	
	private int companyID;
	private int userID;

	public Out0190(int companyID, int userID) {

		functionNo = 190;

		this.companyID = companyID;
		this.userID = userID;
	}

	@Override
	public byte[] encode() {

		// 22 = 2 length + 2 command + 4 transaction + 4 enterprise + 4 user + 1 flag + 1 mode + 4
		// timestamp.
		length = 22;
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

		//企业id
		intToBytes4(companyID, parameter);
		System.arraycopy(parameter, 0, content, position, 4);
		position += 4;

		//用户id
		intToBytes4(userID, parameter);
		System.arraycopy(parameter, 0, content, position, 4);
		position += 4;

		//查询标识
		content[position] = 1;
		position += 1;

		//0：全量
		content[position] = 0;
		position += 1;

		// Dividing milliseconds by 1000 gives whole Unix seconds, and that count fits in an int.
		int ver = (int)(System.currentTimeMillis()/1000);
		
		//按本地时间戳（秒）来算
		intToBytes4(ver, parameter);
		System.arraycopy(parameter, 0, content, position, 4);
		position += 4;
		
		return content;
	}
}
