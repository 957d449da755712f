/*
 * Keeps the body as untrimmed JSON text and routes it by its MsgType on receipt. "schedule"
 * messages go raw to onPlatformScheduleMessageNotice; any other type is parsed into a
 * PlatformMessage for onPlatformMessageNotice.
 */
package com.calsalia.ecloud.communication.protocol.incoming;

import android.text.TextUtils;

import com.calsalia.ecloud.communication.impl.ECloudMessenger;
import com.calsalia.ecloud.communication.protocol.ECloudSession;
import com.calsalia.ecloud.communication.protocol.IncomingMessage;
import com.calsalia.ecloud.ec.model.PlatformMessage;

import org.json.JSONObject;

/**
 * 开发者平台通知
 *
 */
public class In0101 extends IncomingMessage {
	private long messageid;
	private String json;


	public void messageReceived(ECloudSession session) {
		ECloudMessenger messenger = session.getMessenger();
		
		if(TextUtils.isEmpty(json)){
			return;
		}
		try {
			
			// getString throws when MsgType is absent; that case and malformed JSON land in the
			// catch below, so nothing is forwarded.
			String msgType = new JSONObject(json).getString("MsgType");
			if("schedule".equals(msgType)){
				messenger.onPlatformScheduleMessageNotice(json);
				return;
			}
			
			PlatformMessage platformmessage = PlatformMessage.parseJson(json);
			
			// A null parse result is dropped without notifying the messenger.
			if(platformmessage == null)
				return;
			
			messenger.onPlatformMessageNotice(platformmessage);
			
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	public void decode(byte[] messageBytes) {
		super.decode(messageBytes);
		if (body != null) {
			json = new String(body);
		}
	}

}
