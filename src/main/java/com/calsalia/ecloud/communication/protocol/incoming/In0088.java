/*
 * Handles the reply to an Out0087 request. decode keeps only a 2-byte result from the body, and
 * messageReceived pairs it with the group id of the request it answers before calling
 * onScreenGroup.
 */
package com.calsalia.ecloud.communication.protocol.incoming;

import com.calsalia.ecloud.communication.impl.ECloudMessenger;
import com.calsalia.ecloud.communication.protocol.ECloudSession;
import com.calsalia.ecloud.communication.protocol.IncomingMessage;
import com.calsalia.ecloud.communication.protocol.outgoing.Out0087;

public class In0088 extends IncomingMessage {
	private int result;
	private String groupid;


	public void messageReceived(ECloudSession session) {
		ECloudMessenger messenger = session.getMessenger();
		
		Out0087 out = (Out0087)this.getOutgoingMessage();
		// The reply carries no group id, so it comes from the matching request, and is null when
		// no request is attached.
		groupid = out != null ? out.getGroupId() : null;
		messenger.onScreenGroup(result,groupid);	
	}

	public void decode(byte[] messageBytes) {
		super.decode(messageBytes);
		
		int position = 0;
		// 结果
		byte[] bytes_result = new byte[2];
		// Only the first 2 bytes of the body are read; anything after them is ignored.
		System.arraycopy(body, position, bytes_result, 0,bytes_result.length);
		result = bytes2ToInt(bytes_result);

	}
}
