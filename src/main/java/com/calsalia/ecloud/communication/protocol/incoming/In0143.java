/*
 * Decodes a fixed-group notice-change push into a modification ID, a modification time, a group ID
 * and the notice text. messageReceived then passes all four to the messenger's notice-change
 * callback.
 */
package com.calsalia.ecloud.communication.protocol.incoming;

import android.util.Log;

import com.calsalia.ecloud.communication.impl.ECloudMessenger;
import com.calsalia.ecloud.communication.protocol.ECloudSession;
import com.calsalia.ecloud.communication.protocol.IncomingMessage;

/**
 * 固定组公告变更通知
 */
public class In0143 extends IncomingMessage {

	/**
	 * decode fills these fields and messageReceived reads them, so decode must run first or the
	 * callback gets zeros and nulls.
	 */
	private int modiftId;
	private int modiftTime;
	private String groupId;
	private String groupNotice;

	@Override
	public void messageReceived(ECloudSession session) {
		ECloudMessenger messenger = session.getMessenger();
		messenger.onFxedGroupNoticeChange(modiftId, modiftTime, groupId, groupNotice);
	}

	@Override
	public void decode(byte[] data) {
		super.decode(data);
		int index = 0;

		byte[] bytes = new byte[4];
		// 讨论组修改ID
		System.arraycopy(body, index, bytes, 0, bytes.length);
		modiftId = bytes4ToInt(bytes);
		index += bytes.length;
		Log.i("In0141", "modiftId=" + modiftId);

		// 讨论组修改时间
		bytes = new byte[4];
		System.arraycopy(body, index, bytes, 0, bytes.length);
		modiftTime = bytes4ToInt(bytes);
		index += bytes.length;
		Log.i("In0141", "modiftTime=" + modiftTime);

		// 讨论组ID
		bytes = new byte[20];
		System.arraycopy(body, index, bytes, 0, bytes.length);
		// trim strips the NUL padding of the fixed 20-byte field, because it removes every leading
		// or trailing character at or below a space.
		groupId = new String(bytes).trim();
		index += bytes.length;
		Log.i("In0141", "groupId=" + groupId);

		// 讨论组公告
		bytes = new byte[50];
		// The notice field is 50 bytes, so the body is 4+4+20+50 = 78 bytes; a shorter body makes
		// arraycopy throw.
		System.arraycopy(body, index, bytes, 0, bytes.length);
		groupNotice = new String(bytes).trim();
		index += bytes.length;
		Log.i("In0141", "groupName=" + groupNotice);

	}
}
