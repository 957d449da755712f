/*
 * Encodes function 0x69 as a fixed 28-byte frame: the eight-byte header of length, function number
 * and transaction id, followed by the schedule id in a zero-padded 20-byte slot.
 */
package com.calsalia.ecloud.communication.protocol.outgoing;

import com.calsalia.ecloud.communication.protocol.OutgoingMessage;

public final class Out0105 extends OutgoingMessage {
	
	private final String scheduleId;
	
	public Out0105(String scheduleId) {
		super();
		this.scheduleId = scheduleId;
		this.functionNo = 0x0069;
	}

	@Override
	public byte[] encode() {
		this.length = 8 + 20;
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

		byte[] _schedule_id = new byte[20];
		byte[] _scheduleidbytes = scheduleId.getBytes();
		// The id bytes go at the start of the slot and the full 20-byte slot is copied, so a
		// shorter id leaves trailing zeros.
		System.arraycopy(_scheduleidbytes, 0, _schedule_id, 0, _scheduleidbytes.length);
		System.arraycopy(_schedule_id, 0, content, index, _schedule_id.length);
		index += _schedule_id.length;
	
		return content;
	}
	

}
