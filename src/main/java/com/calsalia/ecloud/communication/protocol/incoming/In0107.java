/*
 * Decodes a user status notice into a map from user id to UserStatus, which messageReceived passes
 * to onUserStatusNotice. Four 2-byte counts (offline, online, leave, mobile online) come first,
 * then four lists of 4-byte ids in that order. Both are read straight from messageBytes, with no
 * call to super.decode. Each list sets a fixed OnLinetype and Logintype pair: offline 0 and 0,
 * online 1 and 3, leave 2 and 3, mobile online 1 and 1.
 */
package com.calsalia.ecloud.communication.protocol.incoming;

import android.util.Log;

import com.calsalia.ecloud.communication.impl.ECloudMessenger;
import com.calsalia.ecloud.communication.protocol.ECloudSession;
import com.calsalia.ecloud.communication.protocol.IncomingMessage;
import com.calsalia.ecloud.model.UserStatus;

import java.util.HashMap;

/**
 * 用户状态信息通知
 *
 */
public class In0107 extends IncomingMessage {
	private int offlineNum;
	private int[] offlineList;
	private int onlineNum;
	private int onlineList[];
	private int leaveNum;
	private int leaveList[];
	private int mobileOnlineNum;
	private int mobileOnlineList[];

	/**
	 * Later lists overwrite earlier entries for the same id, since put replaces them. An id in
	 * both the online and mobile online lists ends with 1 and 1.
	 */
	private HashMap<Integer,UserStatus> userState;

	public In0107(){
		userState = new HashMap<Integer, UserStatus>();
	}

	@Override
	public void messageReceived(ECloudSession session) {
		ECloudMessenger messenger = session.getMessenger();
		
		messenger.onUserStatusNotice(userState);
	}
	
	@Override
	public void decode(byte[] messageBytes) {
		Log.i("IncomingMessage",String.format("收到消息功能-type-号：%d", Integer.valueOf(107)));

		// Counts occupy offsets 0 to 7 and ids start at 8. Counts of 2, 1, 0 and 0 put offline ids
		// at 8 and 12 and the online id at 16, 20 bytes in all.
		int position = 0;
		// Despite its name, this buffer is reused for every count and every id.
		byte[] bytes_offlineNum = new byte[4];
		
		// 离线数量
		System.arraycopy(messageBytes, position, bytes_offlineNum, 0, 2);
		offlineNum = bytes2ToInt(bytes_offlineNum);
		// A zero count leaves the list null, and the null check below then skips that list
		// entirely.
		if(offlineNum>0)
			offlineList = new int[offlineNum];
		position+=2;

		// 在线数量
		System.arraycopy(messageBytes, position, bytes_offlineNum, 0, 2);
		onlineNum = bytes2ToInt(bytes_offlineNum);
		if(onlineNum>0)
			onlineList = new int[onlineNum];
		position+=2;

		// 离开数量
		System.arraycopy(messageBytes, position, bytes_offlineNum, 0, 2);
		leaveNum = bytes2ToInt(bytes_offlineNum);
		if(leaveNum>0)
			leaveList = new int[leaveNum];
		position+=2;

		// 手机在线数量
		System.arraycopy(messageBytes, position, bytes_offlineNum, 0, 2);
		mobileOnlineNum = bytes2ToInt(bytes_offlineNum);
		if(mobileOnlineNum>0)
			mobileOnlineList = new int[mobileOnlineNum];
		position+=2;
		
		// 离线列表
		if(offlineList!=null){
			for(int i=0; i<offlineList.length; i++){
				System.arraycopy(messageBytes, position, bytes_offlineNum, 0, 4);
				offlineList[i] = bytes4ToInt(bytes_offlineNum);
				position+=4;
				
				UserStatus us = new UserStatus();
				us.setOnLinetype(0);
				us.setLogintype(0);
				userState.put(offlineList[i], us);
			}
		}

		// 在线列表
		if(onlineList!=null) {
			for (int i = 0; i < onlineList.length; i++) {
				System.arraycopy(messageBytes, position, bytes_offlineNum, 0, 4);
				onlineList[i] = bytes4ToInt(bytes_offlineNum);
				position += 4;

				UserStatus us = new UserStatus();
				us.setOnLinetype(1);
				us.setLogintype(3);
				userState.put(onlineList[i], us);
			}
		}

		// 离开列表
		if(leaveList!=null) {
			for (int i = 0; i < leaveList.length; i++) {
				System.arraycopy(messageBytes, position, bytes_offlineNum, 0, 4);
				leaveList[i] = bytes4ToInt(bytes_offlineNum);
				position += 4;

				UserStatus us = new UserStatus();
				us.setOnLinetype(2);
				us.setLogintype(3);
				userState.put(leaveList[i], us);
			}
		}

		// 手机在线列表
		if(mobileOnlineList!=null) {
			for (int i = 0; i < mobileOnlineList.length; i++) {
				System.arraycopy(messageBytes, position, bytes_offlineNum, 0, 4);
				mobileOnlineList[i] = bytes4ToInt(bytes_offlineNum);
				position += 4;

				UserStatus us = new UserStatus();
				us.setOnLinetype(1);
				us.setLogintype(1);
				userState.put(mobileOnlineList[i], us);
			}
		}
	}
}
