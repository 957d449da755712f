/*
 * Parses the server's reply to a read receipt: the result, sender id and receiver id at offsets 0,
 * 4 and 8, then an 8-byte message id at 12. Only the result and the message id reach the
 * messenger; messageReceived does not pass on the sender and receiver ids.
 */
package com.calsalia.ecloud.communication.protocol.incoming;

import com.calsalia.ecloud.communication.impl.ECloudMessenger;
import com.calsalia.ecloud.communication.protocol.ByteBufferUtils;
import com.calsalia.ecloud.communication.protocol.ECloudSession;
import com.calsalia.ecloud.communication.protocol.IncomingMessage;

public final class In0074 extends IncomingMessage {
	private int result;
	private int senderid;
	private int recverid;
	private long msgid;

	@Override
	public void messageReceived(ECloudSession session) {
		ECloudMessenger messenger = (ECloudMessenger) session.getMessenger();
		messenger.onMessageReadSend(result, msgid);
	}

	@Override
	public void decode(byte[] content) {
		super.decode(content);
		int index = 0;

		byte[] parameter = new byte[4];
		System.arraycopy(body, index, parameter, 0, 4);
		result = bytes4ToInt(parameter);
		index += 4;

		System.arraycopy(body, index, parameter, 0, 4);
		senderid = bytes4ToInt(parameter);
		index += 4;

		System.arraycopy(body, index, parameter, 0, 4);
		recverid = bytes4ToInt(parameter);
		index += 4;

		byte[] _msgid = new byte[8];
		System.arraycopy(body, index, _msgid, 0, 8);
		msgid = ByteBufferUtils.bytes8ToLong(_msgid);
	}

}
