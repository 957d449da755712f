/*
 * Decodes a quit-group notice with a fixed 28-byte layout: a 4-byte user id, a 4-byte creation
 * time and a 20-byte group id, passed in that order to onQuitGroupNotice.
 */
package com.calsalia.ecloud.communication.protocol.incoming;

import com.calsalia.ecloud.communication.impl.ECloudMessenger;
import com.calsalia.ecloud.communication.protocol.ECloudSession;
import com.calsalia.ecloud.communication.protocol.IncomingMessage;

/**
 * 退出群消息通知
 *
 */
public class In0091 extends IncomingMessage {
	private int userid;
	private int createtime;
	private String groupid;


	public void messageReceived(ECloudSession session) {
		ECloudMessenger messenger = session.getMessenger();
		
		messenger.onQuitGroupNotice(userid,createtime,groupid);
	}

	public void decode(byte[] messageBytes) {
		super.decode(messageBytes);
		
		int position = 0;
		
		// 用户id
		byte[] bytes_useid = new byte[4];
		System.arraycopy(body, position, bytes_useid, 0,bytes_useid.length);
		userid = bytes4ToInt(bytes_useid);
		
		// Each field begins where the previous one ends, so the creation time sits at offset 4 and
		// the group id at offset 8.
		position += bytes_useid.length;
		
		// 创建时间
		byte[] bytes_createtime = new byte[4];
		System.arraycopy(body, position, bytes_createtime, 0,bytes_createtime.length);
		createtime = bytes4ToInt(bytes_createtime);
		
		position += bytes_createtime.length;
		
		// groupid
		byte[] bytes_groupid = new byte[20];
		System.arraycopy(body, position, bytes_groupid, 0,bytes_groupid.length);
		// trim removes the filler of the fixed 20-byte field, so shorter ids come out without
		// padding.
		groupid = new String(bytes_groupid).trim();

	}
}
