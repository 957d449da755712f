/*
 * Encodes function 0x66 as a schedule message. The frame holds the eight-byte header and the
 * creator id, then fixed-width zero-padded slots for schedule id (20 bytes), title (61), content
 * (301) and group id (20). After those come the start and end times, a one-byte type, a one-byte
 * operation, and a two-byte user count followed by four bytes per user. Only the number of users
 * changes the frame size. isSupportTransactionId returns true for this message.
 */
package com.calsalia.ecloud.communication.protocol.outgoing;

import com.calsalia.ecloud.communication.protocol.OutgoingMessage;

public final class Out0102 extends OutgoingMessage {
	
	private final int creator_id;
	
	/**
	 * The empty default is always replaced by the constructor argument.
	 */
	private String schedule_id = "";
	
	private String schedule_title;
	
	private String schedule_content;
	
	private String groupid;
	
	private int starttime;
	
	private int endtime;
	
	private int type;
	
	private int operType;
	
	private int[] users;
	
	private int user_num;
	
	public Out0102(int creator_id, String schedule_id, String schedule_title,
			String schedule_content, String groupid, int starttime,
			int endtime, int type, int operType, int[] users) {
		super();
		this.functionNo = 0x66;
		this.creator_id = creator_id;
		this.schedule_id = schedule_id;
		this.schedule_title = schedule_title;
		this.schedule_content = schedule_content;
		this.groupid = groupid;
		this.starttime = starttime;
		this.endtime = endtime;
		this.type = type;
		this.operType = operType;
		this.users = users;
		// users must be non-null because its length is read here. user_num is fixed at
		// construction, while the array itself is kept by reference, so later edits to its
		// elements are still encoded.
		this.user_num = users.length;
	}
	
	@Override
	public boolean isSupportTransactionId() {
	    return true;
	}

	@Override
	public byte[] encode() {
		// 426 is the fixed part: 8 header, 4 creator, 20 + 61 + 301 + 20 text slots, 4 + 4 times,
		// 1 + 1, and a 2-byte count. For example, three users give 438.
		this.length = 426 + 4 * user_num;
		this.content = new byte[length];
		int index = 0;
		byte[] parameter = new byte[4];
		//MSG_LEN
		intToBytes2(length, parameter);
		System.arraycopy(parameter, 0, content, index, 2);
		index += 2;
		//FUNCNO
		intToBytes2(functionNo, parameter);
		System.arraycopy(parameter, 0, content, index, 2);
		index += 2;
		//FRAMESEQNO
		intToBytes4(transactionId, parameter);
		System.arraycopy(parameter, 0, content, index, 4);
		index += 4;		
		intToBytes4(creator_id, parameter);
		System.arraycopy(parameter, 0, content, index, 4);
		index += 4;	


		byte[] _schedule_id = new byte[20];
		byte[] _scheduleidbytes = schedule_id.getBytes();
		// The schedule id bytes go at the start of a zeroed 20-byte buffer, and the whole buffer
		// is copied, so a shorter id is zero-padded.
		System.arraycopy(_scheduleidbytes, 0, _schedule_id, 0, _scheduleidbytes.length);
		System.arraycopy(_schedule_id, 0, content, index, 20);
		index += 20;
		
		byte[] _schedule_title = new byte[61];
		byte[] _scheduletitlebytes = schedule_title.getBytes();
		// Title and content are cut to their 61- and 301-byte slots with Math.min, measured in
		// encoded bytes, so long text is truncated to fit.
		System.arraycopy(_scheduletitlebytes, 0, _schedule_title, 0, Math.min(_scheduletitlebytes.length, _schedule_title.length));
		System.arraycopy(_schedule_title, 0, content, index, _schedule_title.length);
		index += _schedule_title.length;
		
		byte[] _schedule_content = new byte[301];
		byte[] _schedulecontentbytes = schedule_content.getBytes();
		System.arraycopy(_schedulecontentbytes, 0, _schedule_content, 0, Math.min(_schedulecontentbytes.length, _schedule_content.length));
		System.arraycopy(_schedule_content, 0, content, index, _schedule_content.length);
		index += _schedule_content.length;
		
		byte[] _group_id = new byte[20];
		byte[] _groupidbytes = groupid.getBytes();
		System.arraycopy(_groupidbytes, 0, _group_id, 0, _groupidbytes.length);
		System.arraycopy(_group_id, 0, content, index, 20);
		index += 20;
		
		intToBytes4(starttime, parameter);
		System.arraycopy(parameter, 0, content, index, 4);
		index += 4;	
		
		intToBytes4(endtime, parameter);
		System.arraycopy(parameter, 0, content, index, 4);
		index += 4;
		
		System.arraycopy(new byte[]{(byte) type}, 0, content, index, 1);
		index += 1;
		
		System.arraycopy(new byte[]{(byte) operType}, 0, content, index, 1);
		index += 1;		
		
		// The user count is written in two bytes, then each user id fills four bytes in array
		// order, ending exactly at the length computed above.
		intToBytes2(user_num, parameter);
		System.arraycopy(parameter, 0, content, index, 2);
		index += 2;	
		
		for (int i = 0; i < user_num; i++) {
			int userid = users[i];
			intToBytes4(userid, parameter);
			System.arraycopy(parameter, 0, content, index, 4);
			index += 4;	
		}
		
		return content;
	}
	

}
