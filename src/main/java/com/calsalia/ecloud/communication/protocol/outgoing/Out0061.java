/*
 * Builds the function-61 packet as a byte array: a fixed 64-byte head, then a body whose layout
 * depends on the content type. The constructors fix the message fields, setters supply the
 * receiver, group id and file data, and encode() reads all of them. Any setter a content type
 * needs must therefore be called before encode(). A receiver or group id that is never set is
 * encoded as zero bytes.
 */
package com.calsalia.ecloud.communication.protocol.outgoing;

import android.util.Log;

import com.calsalia.ecloud.communication.protocol.ByteBufferUtils;
import com.calsalia.ecloud.communication.protocol.OutgoingMessage;

/**
 * 在线消息发送
 *
 */
public final class Out0061 extends OutgoingMessage {

	private final int sender_id;
	private int receiver_id = 0;
	private String group_id = "";
	private final long message_id;
	private final int sendtime;
	private final String message;
	private int group_flag;
	private final int content_type;
	/**
	 * Stays 0 unless the ten-argument constructor sets it.
	 */
	private int receipt = 0;
	private final int localmsgid;
	private final int msg_type;
	private final long srcMessageId;

	public Out0061(int senderid, long messageid, int contenttype,
			String message, int sendTime, int groupflag, int localmsgid,
			int msgtype, int receipt, long srcMessageId) {
		functionNo = 61;
		this.sender_id = senderid;
		this.message_id = messageid;
		this.content_type = contenttype;
		this.message = message;
		this.sendtime = sendTime;
		this.group_flag = groupflag;
		this.localmsgid = localmsgid;
		this.msg_type = msgtype;
		this.receipt = receipt;
		this.srcMessageId = srcMessageId;
	}

	/**
	 * Same as the other constructor, but receipt keeps its default of 0.
	 */
	public Out0061(int senderid, long messageid, int contenttype,
			String message, int sendTime, int groupflag, int localmsgid,
			int msgtype, long srcMessageId) {
		functionNo = 61;
		this.sender_id = senderid;
		this.message_id = messageid;
		this.content_type = contenttype;
		this.message = message;
		this.sendtime = sendTime;
		this.group_flag = groupflag;
		this.localmsgid = localmsgid;
		this.msg_type = msgtype;
		this.srcMessageId = srcMessageId;
	}

	/**
	 * encode() reads these for every content type except 0 and 50. For those other types, filename
	 * and url must be non-null by then, or getBytes() throws.
	 */
	private int filesize;
	private String filename;
	private String url;

	public void setFilesize(int filesize) {
		this.filesize = filesize;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * encode() copies the id's default-charset bytes into a 20-byte slot, so an id longer than 20
	 * bytes makes encode() throw.
	 */
	public void setGroupID(String groupid) {
		this.group_id = groupid;
	}

	public long getMessage_id() {
		return message_id;
	}

	/**
	 * 设置接收者id
	 * 
	 * @param receiverid
	 *            接收者id
	 */
	public void setReceiver(int receiverid) {
		this.receiver_id = receiverid;
	}

	/**
	 * 获取群标志
	 * 
	 * @return 群标志
	 */
	public int getGroupFlag() {
		return this.group_flag;
	}

	/**
	 * 获取群或讨论组id
	 * 
	 * @return 群或讨论组id
	 */
	public String getGroupId() {
		return this.group_id;
	}

	/**
	 * 获取本地消息id
	 */
	public int getLocalmsgid() {
		return this.localmsgid;
	}

	public int getMsg_type() {
		return this.msg_type;
	}

	public int getReceipt() {
		return this.receipt;
	}

	@Override
	public byte[] encode() {
		byte[] _message = message.getBytes();
		int message_len = _message.length;
		// Picks the body length and packet length from the content type. Text adds 10 font bytes
		// to the text, so "hi" gives message_len 12 and length 76. Type 7 is fixed at 470 bytes.
		// Every other type, including 50, is fixed at 410.
		if (content_type == 0) {
			// 文本消息：10字节字体加文本内容
			message_len += 10;
			length = message_len + 64;
		} else if (content_type == 7) {
			message_len = 406;
			length = 466 + 4;
		} else {
			message_len = 346;
			length = 410;
		}
		content = new byte[length];
		byte[] parameter = new byte[4];
		// The head starts with a 2-byte total length, a 2-byte function number and a 4-byte
		// transaction id, followed by the sender at offset 8 and the receiver at 12.
		intToBytes2(length, parameter);
		System.arraycopy(parameter, 0, content, 0, 2);
		intToBytes2(functionNo, parameter);
		System.arraycopy(parameter, 0, content, 2, 2);
		intToBytes4(transactionId, parameter);
		System.arraycopy(parameter, 0, content, 4, 4);
		intToBytes4(sender_id, parameter);
		System.arraycopy(parameter, 0, content, 8, 4);
		intToBytes4(receiver_id, parameter);
		System.arraycopy(parameter, 0, content, 12, 4);
		byte[] _groupid = group_id.getBytes();
		byte[] _groupbytes = new byte[20];
		System.arraycopy(_groupid, 0, _groupbytes, 0, _groupid.length);
		System.arraycopy(_groupbytes, 0, content, 16, 20);

		byte[] messageid = ByteBufferUtils.longToBytes8(message_id);
		System.arraycopy(messageid, 0, content, 36, 8);

		// The group flag, content type, receipt and message type each keep only their low 8 bits
		// through the byte cast.
		byte[] GroupFlag = new byte[] { (byte) (group_flag) };// 群聊标志
		System.arraycopy(GroupFlag, 0, content, 44, 1);

		byte[] content_t = new byte[] { (byte) content_type };
		System.arraycopy(content_t, 0, content, 45, 1);
		// 消息回执
		byte[] ReceiptType = new byte[] { (byte) receipt };
		System.arraycopy(ReceiptType, 0, content, 46, 1);

		byte[] MessageType = new byte[] { (byte) msg_type };
		System.arraycopy(MessageType, 0, content, 47, 1);

		byte[] srcMessageid = ByteBufferUtils.longToBytes8(srcMessageId);
		System.arraycopy(srcMessageid, 0, content, 48, 8);

		intToBytes4(sendtime, parameter);
		System.arraycopy(parameter, 0, content, 56, 4);

		// Bytes 60 and 61 are fixed at 1, and bytes 62..63 carry the body length chosen above.
		byte[] switch_tag = new byte[1];
		switch_tag[0] = 1;
		System.arraycopy(switch_tag, 0, content, 60, 1);

		byte[] font = new byte[1];
		font[0] = 1;
		System.arraycopy(font, 0, content, 61, 1);

		intToBytes2(message_len, parameter);
		System.arraycopy(parameter, 0, content, 62, 2);

		byte[] fonts = null;
		byte[] _filename = null;

		// Every body starts at offset 64, and any bytes a branch does not write stay zero.
		if (content_type == 0) {
			fonts = new byte[10];

			System.arraycopy(fonts, 0, content, 64, fonts.length);
			System.arraycopy(_message, 0, content, 64 + 10, _message.length);

		} else if (content_type == 7) {
			// 字体
			fonts = new byte[10];
			System.arraycopy(fonts, 0, content, 64, fonts.length);

			// 文件大小
			intToBytes4(filesize, parameter);
			// The type-7 layout is: font 64..73, file size 74..77, a zero-padded 301-byte name at
			// 78..378, the url from 379, and a 50-byte commentary at 420..469 built from the
			// message. The message must therefore fit in 50 bytes.
			System.arraycopy(parameter, 0, content, 64 + 10, 4);

			// 文件名
			_filename = new byte[301];
			byte[] _name = filename.getBytes();
			System.arraycopy(_name, 0, _filename, 0, _name.length);
			System.arraycopy(_filename, 0, content, 64 + 14, _filename.length);

			// url
			byte[] _url = url.getBytes();
			System.arraycopy(_url, 0, content, 379, url.length());

			// 富文本
			byte[] _commentary = new byte[50];
			System.arraycopy(_message, 0, _commentary, 0, _message.length);
			System.arraycopy(_commentary, 0, content, 420, 50);
		} else if (content_type == 50) {
			// 字体
			fonts = new byte[10];
			System.arraycopy(fonts, 0, content, 64, fonts.length);
			// 文本
			System.arraycopy(_message, 0, content, 64 + 10, _message.length);

		} else {
			// 文件大小
			intToBytes4(filesize, parameter);
			// Other file types put the size at 64..67 and the 301-byte name at 68..368. The url
			// starts at 369 and has up to 41 bytes before the packet ends at 410.
			System.arraycopy(parameter, 0, content, 64, 4);

			// 文件名
			_filename = new byte[301];
			byte[] _name = filename.getBytes();
			System.arraycopy(_name, 0, _filename, 0, _name.length);
			System.arraycopy(_filename, 0, content, 68, _filename.length);

			// url
			byte[] _url = url.getBytes();
			System.arraycopy(_url, 0, content, 369, url.length());
		}

		// Logs the message id on every encode, whatever the content type.
		Log.i("Out0061", String.format("发送messageid=%s", message_id));

		return content;
	}
}
