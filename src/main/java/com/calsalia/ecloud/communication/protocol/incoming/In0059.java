/*
 * Parses a fixed-layout body describing a change to a group's membership and passes the parsed
 * values to the messenger's group-member-edit handler. decode must run before messageReceived,
 * because messageReceived only reads the fields that decode fills.
 */
package com.calsalia.ecloud.communication.protocol.incoming;

import com.calsalia.ecloud.communication.impl.ECloudMessenger;
import com.calsalia.ecloud.communication.protocol.ECloudSession;
import com.calsalia.ecloud.communication.protocol.IncomingMessage;

public final class In0059 extends IncomingMessage {
	private int userid;
	private String groupid;
	private int type;
	private int createtime;
	private int[] users;

	@Override
	public void messageReceived(ECloudSession session) {
		ECloudMessenger messenger = (ECloudMessenger) session.getMessenger();
		messenger.onGroupMemberEditNotice(userid, groupid, type,
				createtime, users);
	}

	@Override
	public void decode(byte[] content) {
		super.decode(content);
		int index = 0;
		
		byte[] parameter = new byte[4];
		System.arraycopy(body, index, parameter, 0, 4);
		userid = bytes4ToInt(parameter);
		index = index + 4;
		
		// The group id sits in a fixed 20-byte slot, and trim strips the zero padding along with
		// spaces.
		byte[] _groupid = new byte[20];
		System.arraycopy(body, index, _groupid, 0, _groupid.length);
		groupid = new String(_groupid).trim();
		index = index + _groupid.length;
		
		byte[] _type = new byte[1];
		System.arraycopy(body, index, _type, 0, _type.length);
		// The type byte is sign-extended, so a wire value of 0x80 or above becomes negative.
		type = _type[0];
		index += _type.length;
		
		System.arraycopy(body, index, parameter, 0, 4);
		createtime = bytes4ToInt(parameter);
		index = index + 4;
		
		System.arraycopy(body, index, parameter, 0, 2);
		int usercount = bytes2ToInt(parameter);
		index = index + 2;
		// The declared count is capped at the number of whole 4-byte ids left in the body, so a
		// count that is too large cannot read past the end. For example, a count of 10 with 14
		// bytes left yields 3 users.
		usercount = Math.max(0, Math.min(usercount, (body.length - index) / 4));
		
		users = new int[usercount];
		for(int i = 0; i < usercount; i++)
		{
			System.arraycopy(body, index, parameter, 0, 4);
			users[i] = bytes4ToInt(parameter);
			index = index + 4;
		}
	}

}
