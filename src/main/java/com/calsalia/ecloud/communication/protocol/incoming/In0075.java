/*
 * Parses a notice that a message was read and passes all five values to the messenger's
 * read-notice handler. The layout is sender at offset 0, receiver at 4, the 8-byte id at 8, a
 * 1-byte type at 16 and a 4-byte read time at 17, so the body must hold at least 21 bytes or
 * arraycopy throws.
 */
package com.calsalia.ecloud.communication.protocol.incoming;

import com.calsalia.ecloud.communication.impl.ECloudMessenger;
import com.calsalia.ecloud.communication.protocol.ByteBufferUtils;
import com.calsalia.ecloud.communication.protocol.ECloudSession;
import com.calsalia.ecloud.communication.protocol.IncomingMessage;

public final class In0075 extends IncomingMessage {
	private int senderid;
	private int recverid;
	private long msgid;
	private int msgType;
	private int readtime;

	@Override
	public void messageReceived(ECloudSession session) {
		ECloudMessenger messenger = (ECloudMessenger) session.getMessenger();
		messenger.onMessageReadNotice(senderid, recverid, msgid, msgType, readtime);
	}

	@Override
	public void decode(byte[] content) {
		super.decode(content);
		int index = 0;
		
		byte[] parameter = new byte[4];
		System.arraycopy(body, index, parameter, 0, 4);
		senderid = bytes4ToInt(parameter);
		index += 4;
		
		System.arraycopy(body, index, parameter, 0, 4);
		recverid = bytes4ToInt(parameter);
		index += 4;

		byte[] _msgid = new byte[8];
		System.arraycopy(body, index, _msgid, 0, 8);
		msgid = ByteBufferUtils.bytes8ToLong(_msgid);
		index += 8;
		
		byte[] _msgtype = new byte[1];
		System.arraycopy(body, index, _msgtype, 0, _msgtype.length);
		// The type byte is sign-extended, so wire values of 0x80 or above become negative.
		msgType = _msgtype[0];
		index += 1;
		
		System.arraycopy(body, index, parameter, 0, 4);
		readtime = bytes4ToInt(parameter);
	}

}
