/*
 * Decodes a user info change notice made of a 4-byte contact id, a 1-byte type, a 1-byte length
 * and that many bytes of text, then forwards the three values to onUserInfoEditNotice. The
 * declared length is honoured only up to the end of the body.
 */
package com.calsalia.ecloud.communication.protocol.incoming;

import com.calsalia.ecloud.communication.impl.ECloudMessenger;
import com.calsalia.ecloud.communication.protocol.ECloudSession;
import com.calsalia.ecloud.communication.protocol.IncomingMessage;

/**
 * 通知用户信息修改
 */
public class In0095 extends IncomingMessage {

	/**
	 * 联系人id
	 */
	private int contactid;
	/**
	 * 修改项/通知类型
	 */
	private int type;
	/**
	 * 通知内容
	 */
	private String value;

	@Override
	public void messageReceived(ECloudSession session) {

		ECloudMessenger messenger = session.getMessenger();

		messenger.onUserInfoEditNotice(contactid,type,value);
	}

	@Override
	public void decode(byte[] messageBytes) {
		super.decode(messageBytes);

		int position = 0;

		// 联系人id
		byte[] bytes_contactid = new byte[4];
		System.arraycopy(body, position, bytes_contactid, 0,bytes_contactid.length);
		contactid = bytes4ToInt(bytes_contactid);

		position += bytes_contactid.length;

		// type
		byte[] bytes_type = new byte[1];
		System.arraycopy(body, position, bytes_type, 0, bytes_type.length);
		// Stored as a signed byte, so wire values above 127 arrive negative; 0xFF becomes -1.
		type = bytes_type[0];

		position += bytes_type.length;

		// len
		byte[] bytes_len = new byte[1];
		System.arraycopy(body, position, bytes_len, 0, bytes_len.length);
		// Masking with 0xFF reads the length as unsigned, giving 0 to 255.
		int len = bytes_len[0] & 0xFF;

		position += bytes_len.length;
		// Clamps the declared length to the bytes left in the body so the copy never runs past its
		// end; with a 10-byte body the value starts at offset 6, so a declared 200 shrinks to 4.
		len = Math.min(len, Math.max(0, body.length - position));

		// value
		byte[] bytes_value = new byte[len];
		System.arraycopy(body, position, bytes_value, 0,bytes_value.length);
		value = new String(bytes_value).trim();
	}
}
