/*
 * Base for decoded server frames. decode reads an 8-byte big-endian header (2-byte length, 2-byte
 * function number, 4-byte transaction id) and copies the rest into body. Subclasses call
 * super.decode and then parse body. ECloudSession attaches the matching request before calling
 * messageReceived, which does nothing by default.
 */
package com.calsalia.ecloud.communication.protocol;

import android.util.Log;

/**
 * 入站消息
 */
public abstract class IncomingMessage {

	protected int length; //消息长度（包头+包体长度）
	protected int functionNo; //功能号
	protected int transactionId; //流水号
	protected byte[] body; //消息体
	private OutgoingMessage outgoingMessage; //出站消息

	/**
	 * 消息到达回报
	 * @param session 会话类
	 */
	public void messageReceived(ECloudSession session) {
	}

	/**
	 * 解码
	 * @param content 消息
	 */
	public void decode(byte[] content) {
		// Four-byte scratch buffer; the 2-byte reads fill only its first two bytes. Content
		// shorter than 8 bytes makes the header copies throw IndexOutOfBoundsException.
		byte[] parameter = new byte[4];
		int index = 0;

		System.arraycopy(content, index, parameter, 0, 2);
		length = bytes2ToInt(parameter);
		index += 2;
		System.arraycopy(content, index, parameter, 0, 2);
		functionNo = bytes2ToInt(parameter);
		index += 2;
		System.arraycopy(content, index, parameter, 0, 4);
		transactionId = bytes4ToInt(parameter);
		index += 4;
		// Body is clipped to both the declared length and the bytes present: length 20 with 30
		// bytes gives 12, and length 6 gives a negative size that becomes an empty body.
		int bodyLength = Math.min(length, content.length) - 8;
		body = new byte[Math.max(bodyLength, 0)];
		System.arraycopy(content, index, body, 0, body.length);

		Log.i("IncomingMessage", String.format("收到消息功能号：%d", functionNo));
	}

	public OutgoingMessage getOutgoingMessage() {
		return outgoingMessage;
	}

	public void setOutgoingMessage(OutgoingMessage outgoingMessage) {
		this.outgoingMessage = outgoingMessage;
	}

	public int getTransactionId() {
		return transactionId;
	}

	public int getFunctionNo() {
		return functionNo;
	}

	/**
	 * Big-endian: bytes 00 00 01 02 give 258.
	 */
	protected static final int bytes4ToInt(byte[] mybytes) {
		return ((mybytes[0] & 0xff) << 24) | ((mybytes[1] & 0xff) << 16)
				| ((mybytes[2] & 0xff) << 8) | ((mybytes[3] & 0xff));
	}

	/**
	 * Big-endian and unsigned, range 0 to 65535: bytes 01 02 give 258.
	 */
	protected static final int bytes2ToInt(byte[] mybytes) {
		return ((mybytes[1] & 0xff) | (mybytes[0] & 0xff) << 8);
	}
}
