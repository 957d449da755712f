/*
 * Decodes a delete-schedule reply made of a 4-byte result and a 20-byte schedule id. It forwards
 * both to onDeleteSchedule, then logs that the reply arrived.
 */
package com.calsalia.ecloud.communication.protocol.incoming;

import android.util.Log;

import com.calsalia.ecloud.communication.impl.ECloudMessenger;
import com.calsalia.ecloud.communication.protocol.ECloudSession;
import com.calsalia.ecloud.communication.protocol.IncomingMessage;

/**
 * 删除日程
 * 
 */
public final class In0110 extends IncomingMessage {

	/**
	 * 日程id
	 */
	private String schedule_id = "";
	private int result;

	@Override
	public void messageReceived(ECloudSession session) {
		ECloudMessenger messenger = session.getMessenger();
		messenger.onDeleteSchedule(result, schedule_id);
		Log.i("SocketSession", "返回删除应答");
	}

	@Override
	public void decode(byte[] messageBytes) {
		super.decode(messageBytes);

		int position = 0;
		byte[] bytes4 = new byte[4];

		// 结果
		System.arraycopy(body, position, bytes4, 0, bytes4.length);
		result = bytes4ToInt(bytes4);
		position += bytes4.length;

		// scheduleid
		byte[] bytes_schedule_id = new byte[20];
		System.arraycopy(body, position, bytes_schedule_id, 0, bytes_schedule_id.length);
		// The id starts at offset 4. Until decode reaches here, schedule_id holds its empty-string
		// default rather than null.
		schedule_id = new String(bytes_schedule_id).trim();

	}
}
