/*
 * Decodes the reply to a group membership change for onGroupMemberEdit. The status and 20-byte
 * group id are always read. The change type, modification time and affected member ids are read
 * only on status 0; otherwise they stay 0 or null.
 */
package com.calsalia.ecloud.communication.protocol.incoming;

import com.calsalia.ecloud.communication.impl.ECloudMessenger;
import com.calsalia.ecloud.communication.protocol.ECloudSession;
import com.calsalia.ecloud.communication.protocol.IncomingMessage;

public final class In0058 extends IncomingMessage {
	private int result;
	private String groupid;
	private int type;
	private int moditime;
	private int[] users;

	@Override
	public void messageReceived(ECloudSession session) {
		ECloudMessenger messenger = session.getMessenger();
		messenger.onGroupMemberEdit(result, groupid, type, moditime, users);
	}

	@Override
	public void decode(byte[] bytes) {
		super.decode(bytes);
		int offset = 0;
		byte[] result_num = new byte[4];
		System.arraycopy(body, offset, result_num, 0, result_num.length);
		result = bytes4ToInt(result_num);
		offset += result_num.length;
		byte[] groupids = new byte[20];
		System.arraycopy(body, offset, groupids, 0, groupids.length);
		groupid = new String(groupids).trim();
		if (0 == result) {
			offset += groupids.length;
			byte[] types = new byte[1];
			System.arraycopy(body, offset, types, 0, types.length);
			// The type is the raw signed byte at offset 24, so values above 0x7F come out
			// negative.
			type = types[0];
			offset += types.length;
			byte[] moditimes = new byte[4];
			System.arraycopy(body, offset, moditimes, 0, moditimes.length);
			moditime = bytes4ToInt(moditimes);
			offset += moditimes.length;
			byte[] user_num = new byte[2];
			System.arraycopy(body, offset, user_num, 0, user_num.length);
			// The count is at offset 29 and ids start at 31, four bytes each; a count of 0 gives
			// an empty array.
			int users_num = bytes2ToInt(user_num);
			offset += user_num.length;
			users = new int[users_num];
			byte[] userids = new byte[4];
			for (int i = 0; i < users_num; i++) {
				System.arraycopy(body, offset, userids, 0, userids.length);
				int userid = bytes4ToInt(userids);
				users[i] = userid;
				offset = offset + 4;
			}
		}
	}
}
