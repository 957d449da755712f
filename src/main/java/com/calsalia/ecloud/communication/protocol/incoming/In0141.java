/*
 * Decodes a group-rename notice from a fixed 78-byte body: modifier id 4, modification time 4,
 * group id 20 and group name 50. The decoded values are then passed to the messenger's name-change
 * callback. messageReceived relies on decode having filled the fields first.
 */
package com.calsalia.ecloud.communication.protocol.incoming;

import android.util.Log;

import com.calsalia.ecloud.communication.impl.ECloudMessenger;
import com.calsalia.ecloud.communication.protocol.ECloudSession;
import com.calsalia.ecloud.communication.protocol.IncomingMessage;

/**
 * 群组名称修改通知
 */
public class In0141 extends IncomingMessage {
	private int modiftId;// 修改者ID
	private String groupId;// 群组Id
	private String groupName;// 群组名称

	private int modiftTime;// 修改时间

	@Override
	public void messageReceived(ECloudSession session) {
		ECloudMessenger messenger = session.getMessenger();
		messenger.onFxedGroupNameChange(modiftId, modiftTime, groupId, groupName);
	}

	@Override
	public void decode(byte[] content) {
		super.decode(content);
		int index = 0;
		// 修改者ID
		byte[] _content = new byte[4];
		System.arraycopy(body, index, _content, 0, _content.length);
		modiftId =  bytes4ToInt(_content);
		index += _content.length;
		Log.i("In0141", "modiftId=" + modiftId);

		// 修改时间
		_content = new byte[4];
		System.arraycopy(body, index, _content, 0, _content.length);
		modiftTime = bytes4ToInt(_content);
		index += _content.length;
		Log.i("In0141", "modiftTime=" + modiftTime);
		
		// 群组ID
		_content = new byte[20];
		System.arraycopy(body, index, _content, 0, _content.length);
		// Text fields use the platform default charset, and trim removes the padding.
		groupId = new String(_content).trim();
		index += _content.length;
		Log.i("In0141", "groupId=" + groupId);
		
		// 群组名称
		_content = new byte[50];
		System.arraycopy(body, index, _content, 0, _content.length);
		// The name is fixed at 50 bytes, so a longer name cannot be carried. Shorter names are
		// padded and trimmed here.
		groupName = new String(_content).trim();
		index += _content.length;
		Log.i("In0141", "groupName=" + groupName);
	}
}
