/*
 * Decodes the notice that a user has been disabled, reading only the 4-byte user ID, then reports
 * it to the messenger and writes a line to DBLog.
 */
package com.calsalia.ecloud.communication.protocol.incoming;

import com.calsalia.ecloud.communication.impl.ECloudMessenger;
import com.calsalia.ecloud.communication.protocol.ECloudSession;
import com.calsalia.ecloud.communication.protocol.IncomingMessage;
import com.calsalia.ecloud.utils.DBLog;

/**
 * 0x0185；对方被禁用的通知
 */
public class In0185 extends IncomingMessage {
	private int userid;

	@Override
	public void messageReceived(ECloudSession session) {
		ECloudMessenger messenger = session.getMessenger();
		// The callback runs before the log line, so an exception thrown by it skips the log.
		messenger.onForbidden(userid);
		DBLog.writeLoseMesage("In0185:收到禁用通知");
	}

	@Override
	public void decode(byte[] data) {
		super.decode(data);

		int index = 0;

		// 用户ID
		byte[] bytes = new byte[4];
		System.arraycopy(body, index, bytes, 0, bytes.length);
		userid = bytes4ToInt(bytes);
		index += bytes.length;
	}
}
