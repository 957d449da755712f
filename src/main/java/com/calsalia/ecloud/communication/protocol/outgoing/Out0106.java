/*
 * Encodes function 0x6A as a fixed 33-byte frame. It carries user and enterprise ids, a login type
 * fixed at 1 and a zero byte. Then come three one-byte type values for the department,
 * department-user and user tables, and three four-byte timestamps in the same table order. The
 * three getters expose the stored type values; the ids and timestamps are only written into the
 * frame.
 */
package com.calsalia.ecloud.communication.protocol.outgoing;

import com.calsalia.ecloud.communication.protocol.OutgoingMessage;

public class Out0106 extends OutgoingMessage {
	private final int mUserid;
	private final int menterpriseid;
	private int typeDept;
	private int typeDeptUser;
	private int typeUser;
	private int timeDept;
	private int timeDeptUser;
	private int timeUser;

	public Out0106(int userid, int enterpriseid, int typeDept,
			int typeDeptUser, int typeUser, int timeDept,
			int timeDeptUser, int timeUser) {
		this.mUserid = userid;
		this.menterpriseid = enterpriseid;
		this.typeDept = typeDept;
		this.typeDeptUser = typeDeptUser;
		this.typeUser = typeUser;
		this.timeDept = timeDept;
		this.timeDeptUser = timeDeptUser;
		this.timeUser = timeUser;
		this.functionNo = 0x6A;
	}

	public int getTypeDept() {
		return typeDept;
	}

	public int getTypeDeptUser() {
		return typeDeptUser;
	}

	public int getTypeUser() {
		return typeUser;
	}

	@Override
	public byte[] encode() {
		this.length = 33;//2+2+4+4+4+1+1+1+1+1+4+4+4=33

		this.content = new byte[length];
		int index = 0;
		byte[] parameter = new byte[4];

		// MSG_LEN
		intToBytes2(this.length, parameter);
		System.arraycopy(parameter, 0, content, index, 2);
		index += 2;
		// FUNCNO
		intToBytes2(this.functionNo, parameter);
		System.arraycopy(parameter, 0, content, index, 2);
		index += 2;
		// FRAMESEQNO
		intToBytes4(this.transactionId, parameter);
		System.arraycopy(parameter, 0, content, index, 4);
		index += 4;
		// 4:userid
		intToBytes4(mUserid, parameter);
		System.arraycopy(parameter, 0, content, index, 4);
		index += 4;
		// 4:enterpriseid
		intToBytes4(menterpriseid, parameter);
		System.arraycopy(parameter, 0, content, index, 4);
		index += 4;

		// 1:登录类型
		byte loginType = 1;
		System.arraycopy(new byte[] { loginType }, 0, content, index, 1);
		index += 1;

		//1:固定为0
		content[index] = 0;
		index += 1;

		//1:部门表
		content[index] = (byte) typeDept;
		index += 1;
		
		//1:部门表人员关联表
		content[index] = (byte) typeDeptUser;
		index += 1;
		
		//1:用户表
		content[index] = (byte) typeUser;
		index += 1;
		
		//4:时间戳
		intToBytes4(timeDept, parameter);
		System.arraycopy(parameter, 0, content, index, 4);
		index += 4;
		
		intToBytes4(timeDeptUser, parameter);
		System.arraycopy(parameter, 0, content, index, 4);
		index += 4;
		
		intToBytes4(timeUser, parameter);
		System.arraycopy(parameter, 0, content, index, 4);
		index += 4;
		
		return content;
	}

}
