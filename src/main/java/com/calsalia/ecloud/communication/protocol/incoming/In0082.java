/*
 * Parses a 4-byte result and a 2-byte count of newly added fixed groups and writes both to the
 * log. messageReceived fetches the messenger but calls nothing on it, so the parsed values only
 * reach the log.
 */
package com.calsalia.ecloud.communication.protocol.incoming;

import android.util.Log;

import com.calsalia.ecloud.communication.protocol.ECloudSession;
import com.calsalia.ecloud.communication.protocol.IncomingMessage;

public class In0082 extends IncomingMessage {
	private int result;
	private int groupNumber;
	@Override
	public void messageReceived(ECloudSession session) 
	{
		session.getMessenger();
	}
	@Override
	public void decode(byte[] content) {
		super.decode(content);
		int index = 0;
		
		byte[] _result = new byte[4];
		System.arraycopy(body, index, _result, 0, _result.length);
		result = bytes4ToInt(_result);
		index += _result.length;
		Log.i("In0082", "result="+result);
		byte[] _number = new byte[2];
		System.arraycopy(body, index, _number, 0, _number.length);
		groupNumber = bytes2ToInt(_number);
		Log.i("In0082", "新增的固定群组数="+groupNumber);
	}

}
