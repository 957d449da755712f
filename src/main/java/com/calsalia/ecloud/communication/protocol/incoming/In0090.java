/*
 * Decodes a quit-group reply made of a 2-byte result followed by a 20-byte group id, then forwards
 * both to onQuitGroup.
 */
package com.calsalia.ecloud.communication.protocol.incoming;

import com.calsalia.ecloud.communication.impl.ECloudMessenger;
import com.calsalia.ecloud.communication.protocol.ECloudSession;
import com.calsalia.ecloud.communication.protocol.IncomingMessage;

/**
 * 退出群响应
 */
public class In0090 extends IncomingMessage {
	private int result;
	private String groupid;

	public void messageReceived(ECloudSession session) {
		ECloudMessenger messenger = session.getMessenger();

		messenger.onQuitGroup(result,groupid);
	}

	public void decode(byte[] messageBytes) {
		super.decode(messageBytes);

		int position = 0;
		// 结果
		byte[] bytes_result = new byte[2];
		System.arraycopy(body, position, bytes_result, 0,bytes_result.length);
		result = bytes2ToInt(bytes_result);

		// The group id starts right after the result, at offset 2, so the body spans 22 bytes.
		position+=bytes_result.length;

		byte[] bytes_groupid = new byte[20];
		System.arraycopy(body, position, bytes_groupid, 0,bytes_groupid.length);
		// The default charset decodes the field, and trim strips padding at or below a space, such
		// as zero bytes, from both ends.
		groupid = new String(bytes_groupid).trim();
	}
}
