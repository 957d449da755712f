/*
 * Decodes a whole-update notice into a timestamp, an update type byte and a returned count, and
 * passes the three to the messenger's entire-update callback.
 */
package com.calsalia.ecloud.communication.protocol.incoming;

import com.calsalia.ecloud.communication.impl.ECloudMessenger;
import com.calsalia.ecloud.communication.protocol.ECloudSession;
import com.calsalia.ecloud.communication.protocol.IncomingMessage;

public class In0192 extends IncomingMessage {
	private int timeStamp;
	private int updateType;
	private int countBack;

	@Override
	public void messageReceived(ECloudSession session) {
		ECloudMessenger messenger = session.getMessenger();
		messenger.onEntireUpdate(timeStamp, updateType, countBack);
	}

	@Override
	public void decode(byte[] data) {
		super.decode(data);
		
		int index = 0;

		byte[] bytes = new byte[4];
		
		// skip 关键字
		index += 4;
		// 时间戳
		System.arraycopy(body, index, bytes, 0, 4);
		// The body is 4 skipped bytes, a 4-byte timestamp, 1 skipped byte, a 1-byte type and a
		// 2-byte count, 12 bytes in all.
		timeStamp = bytes4ToInt(bytes);
		index += bytes.length;
		
		// skip 多终端登录
		index += 1;
		// 更新类型
		updateType = body[index];
		index += 1;

		// 返回数量
		System.arraycopy(body, index, bytes, 0, 2);
		countBack = bytes2ToInt(bytes);
		index += 2;
		
	}
}
