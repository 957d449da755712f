/*
 * Decodes a pushed update of special users and whitelist entries, then forwards both lists, two
 * timestamps and the message id to the messenger. Unlike the full-list response, it has no result
 * code: the body starts with an 8-byte message id, then a 4-byte timestamp, two 2-byte counts and
 * the same 7-byte special and 14-byte whitelist entries. whiteTimeStamp is kept as a running
 * maximum while whitelist entries are read. It starts at 0, so an empty list or all-nonpositive
 * timestamps leave it at 0.
 */
package com.calsalia.ecloud.communication.protocol.incoming;

import com.calsalia.ecloud.communication.impl.ECloudMessenger;
import com.calsalia.ecloud.communication.protocol.ByteBufferUtils;
import com.calsalia.ecloud.communication.protocol.ECloudSession;
import com.calsalia.ecloud.communication.protocol.IncomingMessage;
import com.calsalia.ecloud.model.SpecialMemberModel;
import com.calsalia.ecloud.model.WhiteMemberModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 特殊用户及白名单更新主动通知
 */
public final class In0132 extends IncomingMessage {
	public static final String SEPCIAL_TIME_STAMP = "special_time_stamp";
	public static final String WHITE_TIME_STAMP = "white_time_stamp";
	/**
	 * The timestamp sent in the body header.
	 */
	private int timeStamp;
	/**
	 * Largest whitelist entry timestamp, or 0 if none is larger.
	 */
	private int whiteTimeStamp;
	private List<SpecialMemberModel> specialList = new ArrayList<SpecialMemberModel>();
	private List<WhiteMemberModel> whiteList = new ArrayList<WhiteMemberModel>();
	/**
	 * Passed to the messenger along with the lists.
	 */
	private long messageid;
	@Override
	public void messageReceived(ECloudSession session) {
		ECloudMessenger messenger = session.getMessenger();
		if (messenger != null) {
			messenger.onSpecialListUpdateNotice(timeStamp,whiteTimeStamp,specialList,whiteList, messageid);
		}
	}

	@Override
	public void decode(byte[] content) {
		super.decode(content);
		int index = 0;
		byte[] _messageid = new byte[8];// 8
		System.arraycopy(body, index, _messageid, 0, _messageid.length);
		// Read with ByteBufferUtils, since the base class helpers used here handle only 2 and 4
		// bytes.
		messageid = ByteBufferUtils.bytes8ToLong(_messageid);

		index += 8;
		byte[] _timeStamp = new byte[4];// 4
		System.arraycopy(body, index, _timeStamp, 0, _timeStamp.length);
		timeStamp = bytes4ToInt(_timeStamp);

		index += 4;
		byte[] _specialNumber = new byte[2];// 2
		System.arraycopy(body, index, _specialNumber,0, _specialNumber.length);
		int specialNumber = bytes2ToInt(_specialNumber);
		index += 2;
		byte[] _whiteNumber = new byte[2];// 2
		System.arraycopy(body, index, _whiteNumber, 0, _whiteNumber.length);
		int whiteNumber = bytes2ToInt(_whiteNumber);
		
		index += 2;
		if (specialNumber < 0 || whiteNumber < 0
				|| (long) specialNumber * 7 + (long) whiteNumber * 14 > body.length - index) {
			return;
		}
		// 7 bytes per special entry: 4-byte id, then oper, id and hide type bytes.
		byte[] special_body = new byte[specialNumber * 7];
		System.arraycopy(body, index, special_body, 0, specialNumber * 7);
		
		int _index = 0;
		for (int i = 0; i < specialNumber; i++) {							
			byte[] _specialId = new byte[4];
			System.arraycopy(special_body, _index, _specialId, 0, _specialId.length);
			int specialId = bytes4ToInt(_specialId);
			
			_index += 4;
			byte[] _operType = new byte[1];
			System.arraycopy(special_body, _index, _operType, 0, _operType.length);
			int operType = _operType[0];
			
			_index += 1;
			byte[] _idType = new byte[1];
			System.arraycopy(special_body, _index, _idType, 0, _idType.length);
			int idType = _idType[0];
			
			_index += 1;
			byte[] _hideType = new byte[1];
			System.arraycopy(special_body, _index, _hideType, 0, _hideType.length);
			int hideType = _hideType[0];
			
			_index += 1;
			
			SpecialMemberModel special = new SpecialMemberModel();
			special.setHideType(hideType);
			special.setIdType(idType);
			special.setSpecialId(specialId);
			special.setOperType(operType);
			specialList.add(special);
		}
		
		//白名单紧接在特殊用户数据之后
		index = _index + 16;
		
		// 14 bytes per entry: special id 4, white id 4, timestamp 4, oper type 1, id type 1.
		byte[] white_body = new byte[whiteNumber * 14];
		System.arraycopy(body, index, white_body, 0, whiteNumber * 14);
		index += whiteNumber * 14;
		
		_index = 0;
		
		for (int i = 0; i < whiteNumber; i++) {							
			byte[] _specialId = new byte[4];
			System.arraycopy(white_body, _index, _specialId, 0, _specialId.length);
			int specialId = bytes4ToInt(_specialId);
			
			_index += 4;
			byte[] _whiteId = new byte[4];
			System.arraycopy(white_body, _index, _whiteId, 0, _whiteId.length);
			int whiteId = bytes4ToInt(_whiteId);
			
			_index += 4;
			byte[] _timestamp = new byte[4];
			System.arraycopy(white_body, _index, _timestamp, 0, _timestamp.length);
			int timestamp = bytes4ToInt(_timestamp);
			
			_index += 4;
			byte[] _operType = new byte[1];
			System.arraycopy(white_body, _index, _operType, 0, _operType.length);
			int operType = _operType[0];
			
			_index += 1;
			byte[] _idType = new byte[1];
			System.arraycopy(white_body, _index, _idType, 0, _idType.length);
			int idType = _idType[0];
			
			_index += 1;
			
			WhiteMemberModel white = new WhiteMemberModel();
			white.setIdType(idType);
			white.setSpecialId(specialId);
			white.setWhiteId(whiteId);
			white.setOperType(operType);
			white.setWhiteTimeStamp(timestamp);
			whiteList.add(white);
			// Timestamps 5, 9, 7 leave whiteTimeStamp at 9.
			if (timestamp > whiteTimeStamp) {
				whiteTimeStamp = timestamp;
			}
		}
		
	}

}
