/*
 * Encodes function 0x6D as a fixed 52-byte frame: the eight-byte header, the creator id, then the
 * schedule id and the group id, each in a zero-padded 20-byte slot. Both id strings must be
 * non-null because encode calls getBytes on them.
 */
package com.calsalia.ecloud.communication.protocol.outgoing;

import com.calsalia.ecloud.communication.protocol.OutgoingMessage;

public final class Out0109 extends OutgoingMessage {
	
	private final int creatorId;
	
	private final String scheduleId;
	
	private final String groupId;
	
	public Out0109(int creatorId, String scheduleId, String groupId) {
		super();
		this.creatorId = creatorId;
		this.scheduleId = scheduleId;
		this.groupId = groupId;
		
		this.functionNo = 0x6D;
		
	}


	@Override
	public byte[] encode() {
		this.length = 2 + 2 + 4 + 4 + 20 + 20;
		this.content = new byte[length];
		int index = 0;
		byte[] temp = new byte[4];
		
		intToBytes2(this.length, temp);
		System.arraycopy(temp, 0, content, index, 2);
		index += 2;
		//FUNCNO -- 0x6D
		intToBytes2(this.functionNo, temp);
		System.arraycopy(temp, 0, content, index, 2);
		index += 2;
		
		intToBytes4(this.transactionId, temp);
		System.arraycopy(temp, 0, content, index, 4);
		index += 4;
		
		intToBytes4(creatorId, temp);
		System.arraycopy(temp, 0, content, index, 4);
		index += 4;
		
		//SCHEDULEID
		byte[] _schedule_id = new byte[20];
		byte[] _scheduleidbytes = scheduleId.getBytes();
		// Only the id's own bytes are copied into the zeroed 20-byte buffer, and the full buffer
		// goes into the frame. This keeps the group id starting at offset 32.
		System.arraycopy(_scheduleidbytes, 0, _schedule_id, 0, _scheduleidbytes.length);
		System.arraycopy(_schedule_id, 0, content, index, 20);
		index += 20;
		
		byte[] _group_id = new byte[20];
		byte[] _groupidbytes = groupId.getBytes();
		System.arraycopy(_groupidbytes, 0, _group_id, 0, _groupidbytes.length);
		System.arraycopy(_group_id, 0, content, index, 20);
		index += 20;
		
		return content;
	}
	

}
