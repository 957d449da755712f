/*
 * Parses a single 4-byte total from the body and reports it to the messenger's offline-message
 * handler. decode must run first, because messageReceived reads the field it sets.
 */
package com.calsalia.ecloud.communication.protocol.incoming;

import com.calsalia.ecloud.communication.impl.ECloudMessenger;
import com.calsalia.ecloud.communication.protocol.ECloudSession;
import com.calsalia.ecloud.communication.protocol.IncomingMessage;

public class In0086 extends IncomingMessage {
	private int total;

	@Override
	public void messageReceived(ECloudSession session) {
		ECloudMessenger messenger = (ECloudMessenger) session.getMessenger();
		messenger.onOfflineMessage(total);
	}

	@Override
	public void decode(byte[] content) {
		super.decode(content);
		int index = 0;
		byte[] _result = new byte[4];
		System.arraycopy(body, index, _result, 0, _result.length);
		total = bytes4ToInt(_result);
	}
}
