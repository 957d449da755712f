/*
 * Parses one page of employee online states into a map from user id to UserStatus and passes the
 * map and the page number to the messenger. When the leading result is non-zero, nothing more is
 * read, so the map stays empty and currentPage stays 0.
 */
package com.calsalia.ecloud.communication.protocol.incoming;

import com.calsalia.ecloud.communication.impl.ECloudMessenger;
import com.calsalia.ecloud.communication.protocol.ECloudSession;
import com.calsalia.ecloud.communication.protocol.IncomingMessage;
import com.calsalia.ecloud.model.UserStatus;

import java.util.HashMap;

public final class In0066 extends IncomingMessage {

	private int currentPage;
	/**
	 * Filled by decode. A user id that appears twice in one page overwrites its earlier entry.
	 */
	private HashMap<Integer, UserStatus> userState = new HashMap<Integer, UserStatus>();

	@Override
	public void messageReceived(ECloudSession session) {
		ECloudMessenger messenger = (ECloudMessenger) session.getMessenger();
		messenger.onEmployeeStateGet(userState, currentPage);
	}

	@Override
	public void decode(byte[] content) {
		super.decode(content);
		int index = 0;
		
		byte[] parameter = new byte[4];
		System.arraycopy(body, index, parameter, 0, 4);
		int result = bytes4ToInt(parameter);
		if (result == 0) {
			index = index + 4;
			System.arraycopy(body, index, parameter, 0, 2);
			
			currentPage = bytes2ToInt(parameter);
			index += 2;
			System.arraycopy(body, index, parameter, 0, 2);
			int currNum = bytes2ToInt(parameter);
			index += 2;
			// Each entry is 6 bytes: a 4-byte id, a state byte and a login-type byte. The count is
			// capped at the number of whole entries left, so a count of 5 with 20 bytes left reads
			// 3 entries.
			currNum = Math.max(0, Math.min(currNum, (body.length - index) / 6));
			for(int i = 0; i < currNum; i++)
			{
				System.arraycopy(body, index, parameter, 0, 4);
				int userid = bytes4ToInt(parameter);
				index += 4;
				System.arraycopy(body, index, parameter, 0, 1);
				// The state and login type are signed bytes, so values of 0x80 or above come out
				// negative.
				int state = parameter[0];
				UserStatus status = new UserStatus();
				status.setOnLinetype(state);
				index += 1;
				System.arraycopy(body, index, parameter, 0, 1);
				int logintype = parameter[0];
				status.setLogintype(logintype);
				userState.put(userid, status);
				index += 1;
			}
		}
	}

}
