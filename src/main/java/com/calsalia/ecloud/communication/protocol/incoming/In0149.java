/*
 * Decodes a fixed-group membership-change push: a modification ID and time, an operation type
 * byte, the group ID, and a count-prefixed list of members, each a user ID with a type byte.
 * messageReceived writes the group and count to DBLog, then passes every field to the messenger's
 * member-change callback.
 */
package com.calsalia.ecloud.communication.protocol.incoming;

import android.util.Log;

import com.calsalia.ecloud.communication.impl.ECloudMessenger;
import com.calsalia.ecloud.communication.protocol.ECloudSession;
import com.calsalia.ecloud.communication.protocol.IncomingMessage;
import com.calsalia.ecloud.utils.DBLog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 固定组成员变化通知
 */
public class In0149 extends IncomingMessage {
	private int modiftId;
	private int modiftTime;
	/**
	 * Read from one signed byte, so wire values of 0x80 and above arrive negative; for example
	 * 0xFF becomes -1.
	 */
	private int operType;
	private String groupId;
	private int userNum;
	/**
	 * Each entry is a map with the keys "userid" and "usertype", kept in wire order.
	 */
	private ArrayList<HashMap<String, Integer>> userList;

	@Override
	public void messageReceived(ECloudSession session) {
		ECloudMessenger messenger = session.getMessenger();
		DBLog.writeLoseMesage("In0149 固定组成员变化通知 groupId:"+groupId +", userNum"+ userNum);
		messenger.onFixedGroupMemberChange(modiftId, modiftTime, operType, groupId, userNum, userList);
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
		Log.i("In0149", "modiftId=" + modiftId);

		// 讨论组修改时间
		bytes = new byte[4];
		System.arraycopy(body, index, bytes, 0, bytes.length);
		modiftTime = bytes4ToInt(bytes);
		index += bytes.length;
		Log.i("In0149", "modiftTime=" + modiftTime);

		// 操作类型
		operType = body[index];
		index += 1;
		Log.i("In0149", "operType=" + operType);

		// 讨论组ID
		bytes = new byte[20];
		System.arraycopy(body, index, bytes, 0, bytes.length);
		groupId = new String(bytes).trim();
		index += bytes.length;
		Log.i("In0149", "groupId=" + groupId);

		// 用户数量
		bytes = new byte[2];
		// The fields before this count take 4+4+1+20 = 29 bytes, and the 2-byte count brings the
		// header to 31.
		System.arraycopy(body, index, bytes, 0, bytes.length);
		userNum = bytes2ToInt(bytes);
		index += bytes.length;
		Log.i("In0149", "userNum=" + userNum);

		userList = new ArrayList<HashMap<String, Integer>>();
		// Each member takes 5 bytes, so a userNum of 3 ends the body at 31 + 15 = 46 bytes; the
		// count drives the loop, so a body shorter than that throws from arraycopy.
		for (int i = 0; i < userNum; i++) {
			Log.i("In0149", "用户数量="+Integer.toString(i));
			HashMap<String, Integer> map = new HashMap<String, Integer>();
			// 用户id
			bytes = new byte[4];
			System.arraycopy(body, index, bytes, 0, bytes.length);
			int userid = bytes4ToInt(bytes);
			index += bytes.length;
			Log.i("In0149", "userid=" + userid);
			int usertype = body[index];
			index += 1;
			Log.i("In0149", "usertype=" + usertype);

			map.put("userid", userid);
			map.put("usertype", usertype);
			userList.add(map);
		}
	}
}
