/*
 * Decodes a group-deletion notice from a fixed 28-byte body: deleter id 4, deletion time 4 and
 * group id 20. It then forwards the three values to the messenger. decode must run first, since
 * messageReceived only reads the fields it sets.
 */
package com.calsalia.ecloud.communication.protocol.incoming;

import android.util.Log;

import com.calsalia.ecloud.communication.impl.ECloudMessenger;
import com.calsalia.ecloud.communication.protocol.ECloudSession;
import com.calsalia.ecloud.communication.protocol.IncomingMessage;

/**
 *删除群通知
 */
public class In0137 extends IncomingMessage {
	private int deleteId;//删除者ID
	private String groupId;//群组ID
	private int deleteTime;//删除时间

	@Override
	public void messageReceived(ECloudSession session) {
		ECloudMessenger messenger = session.getMessenger();
		messenger.onFixedGroupDelete(deleteId, deleteTime,groupId);
	}

	@Override
	public void decode(byte[] content) {
		super.decode(content);
		int index = 0;
		// 删除者ID
		byte[] _content = new byte[4];
		System.arraycopy(body, index, _content, 0, _content.length);
		deleteId =  bytes4ToInt(_content);
		index += _content.length;
		Log.i("In0137", "creatId=" + deleteId);
		
		// 删除时间
		_content = new byte[4];
		System.arraycopy(body, index, _content, 0, _content.length);
		deleteTime = bytes4ToInt(_content);
		index += _content.length;
		Log.i("In0137", "deleteTime=" + deleteTime);
		
		// 群组ID
		_content = new byte[20];
		System.arraycopy(body, index, _content, 0, _content.length);
		// The 20-byte id is fixed-width, and trim removes padding spaces and NULs.
		groupId = new String(_content).trim();
		index += _content.length;
		Log.i("In0137", "groupId=" + groupId);
	}
}
