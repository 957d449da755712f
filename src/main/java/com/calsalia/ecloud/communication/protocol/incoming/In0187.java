/*
 * Decodes a batch of read-receipt notices into ReadedNotice objects collected in noticeList; each
 * notice is a timestamp, a chat type and a chat ID. messageReceived forwards the list only when a
 * messenger exists and at least one notice was decoded.
 */
package com.calsalia.ecloud.communication.protocol.incoming;

import com.calsalia.ecloud.communication.impl.ECloudMessenger;
import com.calsalia.ecloud.communication.protocol.ECloudSession;
import com.calsalia.ecloud.communication.protocol.IncomingMessage;
import com.calsalia.ecloud.model.ReadedNotice;

import java.util.ArrayList;

/**
 * 0x0187;已读回执通知
 */
public class In0187 extends IncomingMessage {
	static final int GROUPID_MAXLEN = 20;
	private int timestamp;
	private int chatType;
	private String chatID;
	/**
	 * timestamp, chatType, chatID and readedNotice hold the entry being built; the finished
	 * entries live only in noticeList.
	 */
	private ReadedNotice readedNotice = null;
	private ArrayList<ReadedNotice> noticeList = new ArrayList<ReadedNotice>();

	@Override
	public void messageReceived(ECloudSession session) {
		ECloudMessenger messenger = session.getMessenger();
		if (messenger != null && noticeList.size() > 0) {
			messenger.onReadedNotice(noticeList);
		}
	}

	@Override
	public void decode(byte[] data) {
		try
		{
			super.decode(data);

			int index = 0;
			byte[] bytes = new byte[4];
			index += 1; // 多终端
			index += 4; // 关键字
			// 通知数量
			System.arraycopy(body, index, bytes, 0, 2);
			int noticeSum = bytes2ToInt(bytes);
			index += 2;
			
			// Notices begin at byte 1+4+2 = 7.
			for (int j = 0; j < noticeSum; j++){
				
				readedNotice = new ReadedNotice();				
				// 时间间戳
				System.arraycopy(body, index, bytes, 0, bytes.length);
				timestamp = bytes4ToInt(bytes);
				index += bytes.length;
				// 会话类型
				chatType = body[index];
				index += 1;
				// A type-1 entry is 4+1+4 = 9 bytes, with the user ID stored as its decimal
				// string, so 1024 becomes "1024"; a type-2 entry is 4+1+20 = 25 bytes.
				if (chatType == 1) {
					System.arraycopy(body, index, bytes, 0, bytes.length);
					int userid = bytes4ToInt(bytes);
					chatID = "" + userid;
					index += bytes.length;
				} else if (chatType == 2) {
					// 字符串
					byte[] groupIdBytes = new byte[GROUPID_MAXLEN];
					System.arraycopy(body, index, groupIdBytes, 0, groupIdBytes.length);
					chatID = new String(groupIdBytes).trim();
					index += GROUPID_MAXLEN;
				}
	
				readedNotice.setTimestamp(timestamp);
				readedNotice.setChatType(chatType);
				readedNotice.setChatID(chatID);
				noticeList.add(readedNotice);
	
			}
		}
		catch(Exception e)
		{
			// Entries added before an exception stay in noticeList, so a truncated body still
			// delivers the notices decoded up to that point.
			readedNotice = null;
		}
	}
}
