/*
 * Decodes a 25-byte create-schedule reply: a 4-byte result at offset 0, a 1-byte operation type at
 * 4 and a 20-byte schedule id at 5. It forwards result, id and type to onCreateSchedule.
 */
package com.calsalia.ecloud.communication.protocol.incoming;

import com.calsalia.ecloud.communication.impl.ECloudMessenger;
import com.calsalia.ecloud.communication.protocol.ECloudSession;
import com.calsalia.ecloud.communication.protocol.IncomingMessage;

/**
 * 创建日程
 * 
 * 
 */
public final class In0103 extends IncomingMessage {
	/**
	 * 结果
	 */
	private int result;
	/**
	 * 日程id
	 */
	private String schdule_id;
	/**
	 * On the wire this comes before the schedule id, though onCreateSchedule takes it last.
	 */
	private int operType;

	@Override
	public void messageReceived(ECloudSession session) {
		ECloudMessenger messenger = session.getMessenger();
		messenger.onCreateSchedule(result, schdule_id, operType);
	}

	@Override
	public void decode(byte[] messageBytes) {
		super.decode(messageBytes);

		int position = 0;
		byte[] bytes4 = new byte[4];

		// result
		System.arraycopy(body, position, bytes4, 0, 4);
		result = bytes4ToInt(bytes4);
		position += 4;

		// operType
		byte[] bytes_opertype = new byte[1];
		System.arraycopy(body, position, bytes_opertype, 0, bytes_opertype.length);
		// Read as a signed byte, so values above 127 become negative.
		operType = bytes_opertype[0];
		position += bytes_opertype.length;

		// schdule_id
		byte[] bytes_schdule_id = new byte[20];
		System.arraycopy(body, position, bytes_schdule_id, 0, bytes_schdule_id.length);
		schdule_id = new String(bytes_schdule_id).trim();

	}
}
