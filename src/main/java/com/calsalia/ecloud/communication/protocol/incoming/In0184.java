/*
 * Decodes a repeat-login notice that carries a 4-byte user ID and a 1-byte login type, and passes
 * both to the messenger's relogin callback.
 */
package com.calsalia.ecloud.communication.protocol.incoming;

import android.util.Log;

import com.calsalia.ecloud.communication.impl.ECloudMessenger;
import com.calsalia.ecloud.communication.protocol.ECloudSession;
import com.calsalia.ecloud.communication.protocol.IncomingMessage;

public class In0184 extends IncomingMessage {

	private int userid;
	/**
	 * Read from the signed byte at offset 4, so the body needs at least 5 bytes; values of 0x80
	 * and above become negative.
	 */
	private int logintype;

	@Override
	public void messageReceived(ECloudSession session) {
		ECloudMessenger messenger = session.getMessenger();
		messenger.onUserRelogin(userid, logintype);
	}

	@Override
	public void decode(byte[] data) {
		super.decode(data);
		
		int index = 0;

		// 用户ID
		byte[] bytes = new byte[4];
		System.arraycopy(body, index, bytes, 0, bytes.length);
		userid = bytes4ToInt(bytes);
		index += bytes.length;
		Log.i("In0184", "userid="+userid);

		// 重复登录类型
		logintype = body[index];
		index += 1;
		Log.i("In0184", "logintype="+logintype);

	}
}
