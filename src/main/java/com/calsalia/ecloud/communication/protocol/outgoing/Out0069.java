/*
 * Builds the function-69 packet for a message sent to many receivers at once. The receivers come
 * as a JSON array of objects with "id" and "type". The body is text for content type 0, and file
 * data for the other types once setFileValue() has run. Everything before the body has a fixed
 * layout, and the body begins at offset 638.
 */
package com.calsalia.ecloud.communication.protocol.outgoing;

import com.calsalia.ecloud.communication.protocol.ByteBufferUtils;
import com.calsalia.ecloud.communication.protocol.OutgoingMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 寻呼
 *  */
public final class Out0069 extends OutgoingMessage {

	private final int userid;
	
	// 多个接收者ID
	private JSONArray reciversJson;
	
	// 接收者数量
	private int reciverNum;
	
	// 消息ID
	private long message_id;
	
	// 消息发送时间
	private int sendTime;
	
	// 内容类型
	private int contentType;
	
	// 消息类型
	private int msgType;
	
	// 引用消息ID
	private long scrMessageId;
	
	// 消息内容
	private String message;
	
	// 文件信息
	private int filesize;
	/**
	 * These are read only when the content type is not 0, so setFileValue() must be called before
	 * encode() for file messages.
	 */
	private String filename;
	private String url;

	public Out0069(int userid, JSONArray reciversJson,
			int reciverNum, long message_id, int sendTime, int contentType, int msgType, long scrMessageId, String message) {
		functionNo = 69;
		this.userid = userid;
		this.reciversJson = reciversJson;
		this.reciverNum = reciverNum;
		this.message_id = message_id;
		this.sendTime = sendTime;
		this.contentType = contentType;
		this.msgType = msgType;
		this.scrMessageId = scrMessageId;
		this.message = message;
	}

	public long getScrMessageId() {
		return scrMessageId;
	}

	/**
	 * Non-null filename and url are needed for non-text encodes. The url must be at least 6 bytes
	 * long, because encode() copies exactly 6.
	 */
	public void setFileValue(int filesize, String filename, String url){
		this.filesize = filesize;
		this.filename = filename;
		this.url = url;
	}

	@Override
	public byte[] encode() {
		byte[] _message = message.getBytes();
		int message_len = _message.length;
		// For text, the body starts at 638 and the packet is 4 bytes longer than that, so "hi"
		// gives length 644. Type 7 is fixed at 804 bytes and the other types at 754.
		if(contentType == 0) {
			length = message_len + 642;
		}else if(contentType == 7) {
			message_len = 50+112;
			length = 804;
		}else {
			message_len = 50+62;
			length = 754;
		}
		content = new byte[length];
		byte[] parameter = new byte[4];
		intToBytes2(length, parameter);
		System.arraycopy(parameter, 0, content, 0, 2);
		intToBytes2(functionNo, parameter);
		System.arraycopy(parameter, 0, content, 2, 2);
		intToBytes4(transactionId, parameter);
		System.arraycopy(parameter, 0, content, 4, 4);

		intToBytes4(userid, parameter);
		System.arraycopy(parameter, 0, content, 8, 4);
		
		// Offsets 0..11 hold the head and the user id, and the receiver table starts at 12.
		int index = 12;
		// Each receiver takes 5 bytes (a 4-byte id and a 1-byte type), so the 500-byte table holds
		// at most 100 receivers. A 101st receiver would make the copy throw.
		byte[] reciver = new byte[500];
		// 写入位置只在接收者解析成功后前移
		int seq = 0;
		// 多个接收者的ID
		for(int i = 0; i < reciversJson.length(); i++){
			try {
				JSONObject data = (JSONObject) reciversJson.get(i);
                
				int dwRecverID = data.getInt("id");
				int cIsDept = data.getInt("type");
				
                intToBytes4(dwRecverID, parameter);
				System.arraycopy(parameter, 0, reciver, seq, 4);
				seq += 4;
				byte[] type = new byte[]{(byte)cIsDept};
				System.arraycopy(type, 0, reciver, seq, 1);
				seq++;
                
            } catch (JSONException e) {
                // An entry missing "id" or "type" is skipped with nothing written, so later
                // entries move up to fill its slot.
                e.printStackTrace();
            }
		}
		
		System.arraycopy(reciver, 0, content, index, 500);
		index += 500;
		// 接收者数量
		intToBytes2(reciverNum, parameter);
		System.arraycopy(parameter, 0, content, index, 2);
		index += 2;
		
		byte []messageid = ByteBufferUtils.longToBytes8(message_id);
		System.arraycopy(messageid, 0, content, index, 8);
		index += 8;
		
		intToBytes4(sendTime, parameter);
		System.arraycopy(parameter, 0, content, index, 4);
		index += 4;
		
		byte[] content_t = new byte[]{(byte) contentType};
		System.arraycopy(content_t, 0, content, index, 1);
		index += 1;
		
		byte[] MessageType = new byte[]{(byte)msgType};
		System.arraycopy(MessageType, 0, content, index, 1);
		index += 1;
		
		byte []srcMessageid = ByteBufferUtils.longToBytes8(scrMessageId);
		System.arraycopy(srcMessageid, 0, content, index, 8);
		index += 8;
		
		// The 100-byte digest is always zero-filled, at offsets 536..635.
		byte[]msgDigest = new byte[100];
		System.arraycopy(msgDigest, 0, content, index, msgDigest.length);
		index += msgDigest.length;
		
		// Bytes 636..637 carry the body length, which is the text byte count for type 0, 162 for
		// type 7 and 112 otherwise.
		intToBytes2(message_len, parameter);
		System.arraycopy(parameter, 0, content, index, 2);
		index += 2;
		
		byte[] _filename = null;
		
		if (contentType == 0) {
			System.arraycopy(_message, 0, content, index, _message.length);
		} else if (contentType == 7){
			
			// For type 7, the file size goes at 638..641 and the 101-byte name at 642..742.
			intToBytes4(filesize, parameter);
			System.arraycopy(parameter, 0, content, index, 4);
			index += 4;
			
			// 文件名
			_filename = new byte[101];
			byte[] _name = filename.getBytes();
			System.arraycopy(_name, 0, _filename, 0, _name.length);
			System.arraycopy(_filename, 0, content, index, _filename.length);
			
			// 101 + 622 + 20 = 743, which is the first byte after the name.
			index =  _filename.length + 622 + 20;
			// url
			byte[] _url = url.getBytes();
			System.arraycopy(_url, 0, content, index, 6);
			
			// The commentary starts at 750, leaving one zero byte after the 6 url bytes. The
			// 50-byte commentary copy throws if the message exceeds 50 bytes.
			index =  index + 7;
			
			// 富文本
			byte[] _commentary = new byte[50];
			System.arraycopy(_message, 0, _commentary, 0, _message.length);
			System.arraycopy(_commentary, 0, content, index, 50);
		}else {
			// Same file layout as type 7, but with no commentary. The url occupies 743..748, and
			// bytes 749..753 stay zero.
			intToBytes4(filesize, parameter);
			System.arraycopy(parameter, 0, content, index, 4);
			index += 4;
			
			// 文件名
			_filename = new byte[101];
			byte[] _name = filename.getBytes();
			System.arraycopy(_name, 0, _filename, 0, _name.length);
			System.arraycopy(_filename, 0, content, index, _filename.length);
			
			index =  _filename.length + 622 + 20;
			// url
			byte[] _url = url.getBytes();
			System.arraycopy(_url, 0, content, index, 6);
		}
				
		return content;
	}
}
