/*
 * Parses the server's answer to a sent broadcast message, which is a 4-byte result followed by an
 * 8-byte message id, and passes both to the messenger's broadcast-send handler. decode must run
 * first, because messageReceived only reads these two fields.
 */
package com.calsalia.ecloud.communication.protocol.incoming;

import com.calsalia.ecloud.communication.impl.ECloudMessenger;
import com.calsalia.ecloud.communication.protocol.ByteBufferUtils;
import com.calsalia.ecloud.communication.protocol.ECloudSession;
import com.calsalia.ecloud.communication.protocol.IncomingMessage;

public class In0070 extends IncomingMessage 
{
	private long messageid;
	private int result;

	@Override
	public void messageReceived(ECloudSession session) 
	{
		ECloudMessenger messenger = (ECloudMessenger) session.getMessenger();
		messenger.onBroadcastMessageSend(result, messageid);
	}

	@Override
	public void decode(byte[] content) 
	{
		super.decode(content);
		int index = 0;

		byte[] parameter = new byte[4];
		System.arraycopy(body, index, parameter, 0, 4);
		result = bytes4ToInt(parameter);
		index += 4;

		byte[] _messageid = new byte[8];
		System.arraycopy(body, index, _messageid, 0, _messageid.length);
		messageid = ByteBufferUtils.bytes8ToLong(_messageid);
	}

}
