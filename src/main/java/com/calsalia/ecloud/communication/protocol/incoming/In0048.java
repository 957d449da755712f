/*
 * Decodes the reply to a group creation request and reports it through onGroupCreated. decode
 * always reads a status and a 20-byte group id. The name, creation time and member list are read
 * only when the status is 0 or 0xa; otherwise they are passed on as null or 0.
 */
package com.calsalia.ecloud.communication.protocol.incoming;

import com.calsalia.ecloud.communication.impl.ECloudMessenger;
import com.calsalia.ecloud.communication.protocol.ECloudSession;
import com.calsalia.ecloud.communication.protocol.IncomingMessage;

public final class In0048 extends IncomingMessage {
	private int result; // 处理结果
	private String groupid; // 群ID
	private String groupname; // 群名称
	private int createtime; // 创建时间
	private int[] users; // 群成员列表

	@Override
	public void messageReceived(ECloudSession session) {
		ECloudMessenger messenger = session.getMessenger();
		messenger.onGroupCreated(result, groupid, groupname, createtime, users);
	}

	@Override
	public void decode(byte[] bytes) {
		super.decode(bytes);
		int offset = 0;
		byte[] num4 = new byte[4];
		System.arraycopy(body, offset, num4, 0, num4.length);
		result = bytes4ToInt(num4);
		offset = offset + num4.length;
		byte[] groupids = new byte[20];
		System.arraycopy(body, offset, groupids, 0, groupids.length);
		this.groupid = new String(groupids).trim();
		// Status 0xa is parsed like success, so both carry the full group record: name at 24, time
		// at 75, member count at 79, ids from 81.
		if ((0 == result) || (0xa == result)) {
			offset = offset + groupids.length;
			byte[] groupnames = new byte[51];
			System.arraycopy(body, offset, groupnames, 0, groupnames.length);
			this.groupname = new String(groupnames).trim();
			offset = offset + groupnames.length;
			byte[] createtimes = new byte[4];
			System.arraycopy(body, offset, createtimes, 0, createtimes.length);
			this.createtime = bytes4ToInt(createtimes);
			offset = offset + createtimes.length;
			byte[] users_nums = new byte[2];
			System.arraycopy(body, offset, users_nums, 0, users_nums.length);
			int users_num = bytes2ToInt(users_nums);
			offset = offset + users_nums.length;
			// A count of 0 gives an empty array, not null; each member takes four bytes, so n
			// members end at offset 81 + 4n.
			users = new int[users_num];
			byte[] userids = new byte[4];
			int userid = 0;
			for (int i = 0; i < users_num; i++) {
				System.arraycopy(body, offset, userids, 0, userids.length);
				userid = bytes4ToInt(userids);
				users[i] = userid;
				offset = offset + 4;
			}
		}
	}

}
