/*
 * Decodes the acknowledgement of a roaming-data edit as one result byte and reports it to the
 * messenger.
 */
package com.calsalia.ecloud.communication.protocol.incoming;

import com.calsalia.ecloud.communication.impl.ECloudMessenger;
import com.calsalia.ecloud.communication.protocol.ECloudSession;
import com.calsalia.ecloud.communication.protocol.IncomingMessage;

public class In0178 extends IncomingMessage {
	private int mResult;

	@Override
	public void messageReceived(ECloudSession session) {
		ECloudMessenger messenger = session.getMessenger();
		messenger.onRoamDataEditAck(mResult);
	}

	@Override
	public void decode(byte[] data) {
		super.decode(data);
		int index = 0;
		
		// Read as a signed byte, so 0xFF arrives as -1.
		mResult = body[index];
		index += 1;
	}
}
