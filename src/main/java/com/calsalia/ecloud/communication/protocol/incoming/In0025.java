/*
 * Decodes a user status notice. After super.decode, body holds a 2-byte record count, a 4-byte
 * ASCII decimal package length, and then 6-byte records. Each record has a 4-byte user id, then
 * status and login type as ASCII digits. The records fill a map keyed by user id, with a repeated
 * id replacing the earlier record, and messageReceived passes that map to the messenger.
 */
package com.calsalia.ecloud.communication.protocol.incoming;

import com.calsalia.ecloud.communication.impl.ECloudMessenger;
import com.calsalia.ecloud.communication.protocol.ECloudSession;
import com.calsalia.ecloud.communication.protocol.IncomingMessage;
import com.calsalia.ecloud.model.UserStatus;

import java.util.HashMap;

/**
 * 用户状态通知
 */
public final class In0025 extends IncomingMessage {

	private HashMap<Integer, UserStatus> userState = new HashMap<Integer, UserStatus>();

	@Override
	public void messageReceived(ECloudSession session) {
		ECloudMessenger messenger = session.getMessenger();
		messenger.onUserStatusNotice(userState);
	}

	@Override
	public void decode(byte[] content) {
		super.decode(content);
		byte[] parameter = new byte[4];
		int index = 0;

		System.arraycopy(body, index, parameter, 0, 2);
		int currnum = bytes2ToInt(parameter);
		index += 2;
		System.arraycopy(body, index, parameter, 0, 4);
		String strPkgLen = new String(parameter).trim();
		// The four bytes are parsed as decimal text, so "0012" gives 12; anything that is not
		// digits after trim throws NumberFormatException.
		int pkgLen = Integer.valueOf(strPkgLen);
		index += 4;
		int available = Math.max(body.length - index, 0);
		// Example: with a 20-byte body index is 6, so 14 bytes are available, and a declared
		// length of 100 or of -1 becomes 14.
		if (pkgLen < 0 || pkgLen > available) {
			pkgLen = available;
		}
		byte[] pkg = new byte[pkgLen];
		System.arraycopy(body, index, pkg, 0, pkgLen);
		index = 0;
		// Stops at the declared count or when fewer than 6 bytes remain, so 14 bytes yield at most
		// 2 records.
		for(int i = 0; i < currnum && index + 6 <= pkgLen; i ++) {
			int userid, state, logintype;
			System.arraycopy(pkg, index, parameter, 0, 4);
			userid = bytes4ToInt(parameter);
			index += 4;
			System.arraycopy(pkg, index, parameter, 0, 1);
			state = parameter[0];
			// Subtracting 48 turns an ASCII digit into its value: '1' (49) becomes 1.
			state -= 48;
			index ++;
			System.arraycopy(pkg, index, parameter, 0, 1);
			logintype = parameter[0] - 48;
			index ++;
			UserStatus status = new UserStatus();
			status.setOnLinetype(state);
			status.setLogintype(logintype);
			userState.put(userid, status);
		}
	}
}
