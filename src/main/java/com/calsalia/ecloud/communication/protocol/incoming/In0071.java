/*
 * Parses a broadcast message notice and forwards every parsed field to the messenger's
 * broadcast-notice handler. decode reads a fixed 332-byte header that ends with a 300-byte title
 * and a 2-byte body length. It then branches: type 0 carries text, and any other type carries file
 * details. Fields that the chosen branch does not fill are passed on as null or zero.
 */
package com.calsalia.ecloud.communication.protocol.incoming;

import com.calsalia.ecloud.communication.impl.ECloudMessenger;
import com.calsalia.ecloud.communication.protocol.ByteBufferUtils;
import com.calsalia.ecloud.communication.protocol.ECloudSession;
import com.calsalia.ecloud.communication.protocol.IncomingMessage;

public class In0071 extends IncomingMessage 
{
	private int senderid;
	private int recverid;
	private long messageId;
	private int sendtime;
	private int type;
	private int callreply;
	private String title;
	private String message;
	private String filename;
	private int filesize;
	private String url;
	private long srcMessageId;
	
	@Override
	public void messageReceived(ECloudSession session) 
	{
		ECloudMessenger messenger = (ECloudMessenger) session.getMessenger();
		messenger.onBroadcastMessageNotice(senderid, recverid, sendtime, title, message, messageId, type, callreply, srcMessageId, filesize, filename, url);
	}

	@Override
	public void decode(byte[] content) 
	{
		super.decode(content);
		int index = 0;
		byte[] parameter = new byte[4];

		// 发送端id
		System.arraycopy(body, index, parameter, 0, 4);
		senderid = bytes4ToInt(parameter);
		index += 4;
		
		// 接收端
		System.arraycopy(body, index, parameter, 0, 4);
		recverid = bytes4ToInt(parameter);
		index += 4;

		// messageid
		byte[] _meesageId = new byte[8];
		System.arraycopy(body, index, _meesageId, 0, _meesageId.length);
		messageId = ByteBufferUtils.bytes8ToLong(_meesageId);
		index += 8;

		// sendtime
		System.arraycopy(body, index, parameter, 0, 4);
		sendtime = bytes4ToInt(parameter);
		index += 4;

		// 消息类型
		System.arraycopy(body, index, parameter, 0, 1);
		// The type byte is sign-extended, so wire values of 0x80 or above become negative and fall
		// into the file branch.
		type = parameter[0];
		index += 1;

		// callreply
		byte[] _callreply = new byte[1];
		System.arraycopy(body, index, _callreply, 0, _callreply.length);
		callreply = _callreply[0];
		index += _callreply.length;

		// source message id
		byte[] _scrMeesageId = new byte[8];
		System.arraycopy(body, index, _scrMeesageId, 0, _scrMeesageId.length);
		srcMessageId = ByteBufferUtils.bytes8ToLong(_scrMeesageId);
		index += 8;

		// 标题
		byte[] _title = new byte[300];
		System.arraycopy(body, index, _title, 0, _title.length);
		title = new String(_title).trim();
		index += _title.length;
		
		// 消息体长度
		byte[] _len = new byte[2];
		System.arraycopy(body, index, _len, 0, _len.length);
		int len = bytes2ToInt(_len);
		index += _len.length;
		
		// 消息体
		if (type == 0) 
		{
			// With callreply 3, the body holds a 4-byte total, a 200-byte url and a 200-byte
			// title, and the url text becomes message. The local url and title arrays shadow the
			// fields, so on this path the url field stays null and title keeps the header title.
			if (callreply == 3) 
			{
				byte[] total = new byte[4];
				byte[] url = new byte[200];
				byte[] title = new byte[200];

				System.arraycopy(body, index, total, 0, 4);
				index += 4;
				System.arraycopy(body, index, url, 0, 200);
				index += 200;
				System.arraycopy(body, index, title, 0, 200);
				new String(title).trim();
				message = new String(url).trim();
			} 
			else 
			{
				// The text length is the declared len capped at what remains after offset 332. For
				// example, a len of 500 with 120 bytes left reads 120 bytes, and a negative
				// remainder gives an empty message.
				byte[] _message = new byte[Math.max(0, Math.min(len, body.length - index))];
				System.arraycopy(body, index, _message, 0, _message.length);
				message = new String(_message).trim();
			}
		} 
		else 
		{
			// 文件大小
			System.arraycopy(body, index, parameter, 0, 4);
			filesize = bytes4ToInt(parameter);
			index += 4;
			

			// 文件名
			byte[] _name = new byte[101];
			System.arraycopy(body, index, _name, 0, _name.length);
			filename = new String(_name).trim();
			index += _name.length;
			

			// url 固定7字节
			byte[] _url = new byte[7];
			System.arraycopy(body, index, _url, 0, _url.length);
			url = new String(_url).trim();
			
			// type 7 carries a 50-byte message after the url
			if (type == 7) 
			{
				// For type 7, the 50-byte message starts at offset 444, directly after the url
				// slot.
				index += 7;
				byte[] _message = new byte[50];
				System.arraycopy(body, index, _message, 0, _message.length);
				message = new String(_message).trim();
			}
		}
	}
}
