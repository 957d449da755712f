/*
 * Decodes a roaming-data push into a data type byte and a set of 4-byte IDs, then hands both to
 * the messenger's roam-data callback.
 */
package com.calsalia.ecloud.communication.protocol.incoming;

import com.calsalia.ecloud.communication.impl.ECloudMessenger;
import com.calsalia.ecloud.communication.protocol.ECloudSession;
import com.calsalia.ecloud.communication.protocol.IncomingMessage;

import java.util.HashSet;

public class In0176 extends IncomingMessage{

	/**
	 * A set, so duplicate IDs collapse: a count of 3 carrying 5, 5 and 7 yields {5, 7}.
	 */
	private HashSet<Integer> idList= new HashSet<Integer>();
	private int type;
	
	@Override
	public void messageReceived(ECloudSession session) {
		ECloudMessenger messenger = session.getMessenger();
		messenger.onRoamData(type, idList);
	}

	@Override
	public void decode(byte[] data) {
		super.decode(data);
		int index = 0;
		byte[] bytes = new byte[4];
		// skip 长度字段
		index +=4;
		// [3] 多终端登录状态
		index +=1;
		// 数据类型
		type=body[index];
		index +=1;
		// 数据数量
		System.arraycopy(body, index, bytes, 0, 2);
		int sum = bytes2ToInt(bytes);
		index +=2;
		
		// IDs begin at byte 4+1+1+2 = 8, and each takes 4 bytes.
		for (int i = 0 ; i < sum; i++)
		{
			// 数据ID
			System.arraycopy(body, index, bytes, 0, 4);
			int id=bytes4ToInt(bytes);
			
			idList.add(id);
			index +=4;
		}
	}
}
