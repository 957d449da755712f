/*
 * Parses the server's reply to a sent chat message, which is a 4-byte result followed by an 8-byte
 * message id, and reports both to the messenger's sent-message handler.
 */
package com.calsalia.ecloud.communication.protocol.incoming;

import android.util.Log;

import com.calsalia.ecloud.communication.impl.ECloudMessenger;
import com.calsalia.ecloud.communication.protocol.ByteBufferUtils;
import com.calsalia.ecloud.communication.protocol.ECloudSession;
import com.calsalia.ecloud.communication.protocol.IncomingMessage;

public final class In0062 extends IncomingMessage {
	private long messageid;
	private int result;

	@Override
	public void messageReceived(ECloudSession session) {
		ECloudMessenger messenger = (ECloudMessenger) session.getMessenger();
		messenger.onChatMessageSent(result, messageid);
	}

	@Override
	public void decode(byte[] content) {
		super.decode(content);
		int index = 0;
		
		byte[] parameter = new byte[4];
		System.arraycopy(body, index, parameter, 0, 4);
		result = bytes4ToInt(parameter);
		index += 4;

		byte[] _msgid = new byte[8];
		System.arraycopy(body, index, _msgid, 0, 8);
		// The id is read as a long over 8 bytes, so values beyond the int range survive.
		messageid = ByteBufferUtils.bytes8ToLong(_msgid);
		// The log line pairs the message id with its result so that one send can be traced.
		Log.i("In0062", String.format("收到发送应答messageid=%s, result=%d", messageid, result));
	}

}
