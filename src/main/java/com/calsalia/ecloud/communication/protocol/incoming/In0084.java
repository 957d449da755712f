/*
 * Parses two 4-byte integers, a serial number and then a server time, and passes both to the
 * messenger's server-time handler.
 */
package com.calsalia.ecloud.communication.protocol.incoming;

import com.calsalia.ecloud.communication.impl.ECloudMessenger;
import com.calsalia.ecloud.communication.protocol.ECloudSession;
import com.calsalia.ecloud.communication.protocol.IncomingMessage;

public class In0084 extends IncomingMessage {

	private int serial;
	private int servtime;

	@Override
	public void messageReceived(ECloudSession session) {
		ECloudMessenger messenger = (ECloudMessenger) session.getMessenger();
		messenger.onServTime(serial, servtime);
	}

	@Override
	public void decode(byte[] content) {
		super.decode(content);
		int index = 0;
		byte[] parameter = new byte[4];
		// The same buffer is reused for both reads, and each value is converted before the next
		// copy overwrites it.
		System.arraycopy(body, index, parameter, 0, parameter.length);
		serial = bytes4ToInt(parameter);
		index += parameter.length;
		System.arraycopy(body, index, parameter, 0, parameter.length);
		servtime = bytes4ToInt(parameter);
	}

}
