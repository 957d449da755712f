/*
 * Decodes the heartbeat reply: the first four body bytes, read big-endian, become the result that
 * messageReceived passes to the messenger's onAlive.
 */
package com.calsalia.ecloud.communication.protocol.incoming;

import com.calsalia.ecloud.communication.impl.ECloudMessenger;
import com.calsalia.ecloud.communication.protocol.ECloudSession;
import com.calsalia.ecloud.communication.protocol.IncomingMessage;

/**
 * 心跳应答
 */
public final class In0028 extends IncomingMessage {

	private int result; //结果

	@Override
	public void messageReceived(ECloudSession session) {
		ECloudMessenger messenger = session.getMessenger();
		messenger.onAlive(result);
	}

	@Override
	public void decode(byte[] content) {
		super.decode(content);
		int index = 0;
		byte[] _result = new byte[4];

		// A body shorter than four bytes makes this copy throw IndexOutOfBoundsException.
		System.arraycopy(body, index, _result, 0, _result.length);
		result = bytes4ToInt(_result);

	}
}
