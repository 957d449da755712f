/*
 * Takes the whole body as trimmed XML text. On receipt, Platform.parse fills a list and returns a
 * sequence number, and both reach onPlatformSync unless the text is empty or the sequence is zero.
 */
package com.calsalia.ecloud.communication.protocol.incoming;

import android.text.TextUtils;

import com.calsalia.ecloud.communication.impl.ECloudMessenger;
import com.calsalia.ecloud.communication.protocol.ECloudSession;
import com.calsalia.ecloud.communication.protocol.IncomingMessage;
import com.calsalia.ecloud.ec.model.Platform;

import java.util.ArrayList;

/**
 * 平台信息同步响应
 */
public class In0098 extends IncomingMessage {
	private String xml;

	public void messageReceived(ECloudSession session) {
		ECloudMessenger messenger = session.getMessenger();

		if(TextUtils.isEmpty(xml)){
			return;
		}
		ArrayList<Platform> platforms = new ArrayList<Platform>();
		int seq = Platform.parse(xml,platforms);
		if(seq==0)
			return;
		// 接收响应
		messenger.onPlatformSync(seq,platforms);
	}

	public void decode(byte[] messageBytes) {
		super.decode(messageBytes);
		// With no body, xml stays null and messageReceived returns at its emptiness check.
		if (body != null) {
			xml = new String(body).trim();
		}
	}
}
