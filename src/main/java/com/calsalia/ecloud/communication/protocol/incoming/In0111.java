/*
 * Decodes a 44-byte delete-schedule notice: a 4-byte creator id at offset 0, a 20-byte schedule id
 * at 4 and a 20-byte group id at 24. It passes them to onDeleteScheduleNotice in that order.
 */
package com.calsalia.ecloud.communication.protocol.incoming;

import com.calsalia.ecloud.communication.impl.ECloudMessenger;
import com.calsalia.ecloud.communication.protocol.ECloudSession;
import com.calsalia.ecloud.communication.protocol.IncomingMessage;

/**
 * 删除日程通知
 * uint32_t used_id;
	char schedule_id[MAX_NUMBER_LEN]
	char chatid[MAX_NUMBER_LEN]
 *
 */
public final class In0111 extends IncomingMessage {

	/**
	 * 日程id
	 */
	private String schedule_id = "";
	private int creatorId;
	private String groupid;

	@Override
	public void messageReceived(ECloudSession session) {
		ECloudMessenger messenger = session.getMessenger();
		messenger.onDeleteScheduleNotice(creatorId, schedule_id,groupid);
	}

	@Override
	public void decode(byte[] messageBytes) {
		super.decode(messageBytes);

		int position = 0;
		byte[] reference = new byte[4];

		// creatorId
		System.arraycopy(body, position, reference, 0, reference.length);
		creatorId = bytes4ToInt(reference);
		// The reference buffer holds only the creator id; the two id fields get their own 20-byte
		// buffers.
		position += reference.length;

		// 日程id
		byte[] bytes_schedule_id = new byte[20];
		System.arraycopy(body, position, bytes_schedule_id, 0, bytes_schedule_id.length);
		schedule_id = new String(bytes_schedule_id).trim();
		position += bytes_schedule_id.length;

		// groupid
		byte[] bytes_groupid = new byte[20];
		System.arraycopy(body, position, bytes_groupid, 0, bytes_groupid.length);
		// Unlike schedule_id, groupid has no default and stays null until decode completes.
		groupid = new String(bytes_groupid).trim();
	}
}
