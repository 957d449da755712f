/*
 * Decodes the reply to a personal-info edit, a 4-byte big-endian result. messageReceived reports
 * the result with the type and content of the Out0029 request matched by transaction id, or with
 * ECloudApp's editType and editContent when no request was matched.
 */
package com.calsalia.ecloud.communication.protocol.incoming;

import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.communication.impl.ECloudMessenger;
import com.calsalia.ecloud.communication.protocol.ECloudSession;
import com.calsalia.ecloud.communication.protocol.IncomingMessage;
import com.calsalia.ecloud.communication.protocol.outgoing.Out0029;

/**
 * 个人信息编辑应答
 */
public final class In0030 extends IncomingMessage {

	private int result;

	@Override
	public void messageReceived(ECloudSession session) {
		// If the matched request is some other OutgoingMessage type, this cast throws
		// ClassCastException.
		Out0029 out0029 = (Out0029)this.getOutgoingMessage();
		ECloudMessenger messenger = session.getMessenger();
		if(out0029 != null) {
			messenger.onUserInfoEdit(result, out0029.getType(), out0029.getMessage());
		} else {
			messenger.onUserInfoEdit(result, ECloudApp.i().editType, ECloudApp.i().editContent);
		}
	}

	@Override
	public void decode(byte[] content) {
		super.decode(content);
		int index = 0;
		byte[] _result = new byte[4];

		System.arraycopy(body, index, _result, 0, _result.length);
		result = bytes4ToInt(_result);
	}
}
