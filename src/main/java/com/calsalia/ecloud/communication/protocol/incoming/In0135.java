/*
 * Decodes a group-creation notice into this object's fields. The body is a fixed 130-byte header:
 * creator id 4, group id 20, group name 50, notice 50, creation time 4 and user count 2. That is
 * followed by one 5-byte entry per user, and each step is logged. Text fields are fixed-width,
 * decoded with the platform charset and trimmed of padding.
 */
package com.calsalia.ecloud.communication.protocol.incoming;

import android.util.Log;

import com.calsalia.ecloud.communication.protocol.ECloudSession;
import com.calsalia.ecloud.communication.protocol.IncomingMessage;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 群组创建通知
 */
public class In0135 extends IncomingMessage {
	private int creatId;// 创建者id
	private String groupId;// 群组Id
	private String groupName;// 群组名称
	private String groupNotice;// 群公告
	private int creatTime;// 创建时间
	private int userNum;// 创建时群用户数量
	/**
	 * One map per user, with keys "userid" and "usertype".
	 */
	private ArrayList<HashMap<String, Integer>> userList;

	@Override
	public void messageReceived(ECloudSession session) {

	}

	@Override
	public void decode(byte[] content) {
		super.decode(content);
		int index = 0;
		// 创建者ID
		byte[] _content = new byte[4];
		System.arraycopy(body, index, _content, 0, _content.length);
		creatId = bytes4ToInt(_content);
		index += _content.length;
		Log.i("In0135", "creatId=" + creatId);

		// 群组ID
		_content = new byte[20];
		System.arraycopy(body, index, _content, 0, _content.length);
		// trim strips spaces and NUL padding, since both are at or below ' '.
		groupId = new String(_content).trim();
		index += _content.length;
		Log.i("In0135", "groupId=" + groupId);
		
		// 群组名称
		_content = new byte[50];
		System.arraycopy(body, index, _content, 0, _content.length);
		groupName = new String(_content).trim();
		index += _content.length;
		Log.i("In0135", "groupName=" + groupName);
		
		// 群组公告
		_content = new byte[50];
		System.arraycopy(body, index, _content, 0, _content.length);
		groupNotice = new String(_content).trim();
		index += _content.length;
		Log.i("In0135", "groupNotice=" + groupNotice);

		// 创建时间
		_content = new byte[4];
		System.arraycopy(body, index, _content, 0, _content.length);
		creatTime = bytes4ToInt(_content);
		index += _content.length;
		Log.i("In0135", "creatTime=" + creatTime);
		
		// 创建时群内用户数量
		_content = new byte[2];
		System.arraycopy(body, index, _content, 0, _content.length);
		userNum = bytes2ToInt(_content);
		index += _content.length;
		Log.i("In0135", "userNum=" + userNum);

		userList = new ArrayList<HashMap<String, Integer>>();
		// 3 users need 15 bytes after the header. A negative or too-large count leaves userList
		// empty.
		if (userNum < 0 || (long) userNum * 5 > body.length - index) {
			return;
		}
		for (int i = 0; i < userNum; i++) {
			Log.i("In0135", "用户数量=" + i);
			HashMap<String, Integer> map = new HashMap<String, Integer>();

			// 用户ID
			_content = new byte[4];
			System.arraycopy(body, index, _content, 0, _content.length);
			int userid = bytes4ToInt(_content);
			index += _content.length;
			Log.i("In0135", "userid=" + userid);
			
			// 用户类型  
			int usertype = body[index++]; // 包体中usertype数据类型为1字节
			Log.i("In0135", "usertype=" + usertype);
			
			map.put("userid", userid);
			map.put("usertype", usertype);
			userList.add(map);
		}

	}
}
