/*
 * Decodes one page of user ranks from a message body, then hands the page number and the decoded
 * list to the session's messenger. decode must run before messageReceived, because ranks is only
 * created inside decode. The body holds a 2-byte field that is read and dropped, then a 4-byte
 * result. When the result is 0, it continues with the page, the entry count, a text block length
 * and a block of length-prefixed entries.
 */
package com.calsalia.ecloud.communication.protocol.incoming;

import com.calsalia.ecloud.communication.impl.ECloudMessenger;
import com.calsalia.ecloud.communication.protocol.ECloudSession;
import com.calsalia.ecloud.communication.protocol.IncomingMessage;
import com.calsalia.ecloud.model.UserRank;

import java.util.ArrayList;

/**
 * 用户级别列表
 */
public class In0118 extends IncomingMessage {
	//当前页
	private int currPage;
	//当前页用户级别数量
	private int ccurrNum;
	//返回结果  0-查询成功 其他-查询失败
	private int result;
	
	/**
	 * Empty, with currPage left at 0, when the result is nonzero or the body is too short for the
	 * header.
	 */
	private ArrayList<UserRank> ranks;

	@Override
	public void messageReceived(ECloudSession session) {
		ECloudMessenger messenger = session.getMessenger();
		messenger.onUpdateUserRank(currPage, ranks);
	}

	@Override
	public void decode(byte[] content) {
		super.decode(content);
		int index = 0;
		byte[] parameter = new byte[4];
		
		System.arraycopy(body, index, parameter, 0, 2);
		bytes2ToInt(parameter);
		index += 2;
		
		System.arraycopy(body, index, parameter, 0, 4);
		result = bytes4ToInt(parameter);
		index += 4;
		
		ranks = new ArrayList<UserRank>();
		if (result == 0) {
			// Needs 8 bytes: 2 for the page, 2 for the count and 4 for the block length.
			if (body.length - index < 8) {
				return;
			}
			System.arraycopy(body, index, parameter, 0, 2);
			currPage = bytes2ToInt(parameter);
			index += 2;
			
			System.arraycopy(body, index, parameter, 0, 2);
			ccurrNum = bytes2ToInt(parameter);
			index += 2;
			
			byte[] _ranklen = new byte[4];
			System.arraycopy(body, index, _ranklen, 0, _ranklen.length);
			// The block length is decimal text, not binary: bytes "0036" give 36.
			int ranklen = parseLength(_ranklen);
			index += 4;
			// Stops before the copy below could run past the end of body.
			if (ranklen < 0 || ranklen > body.length - index) {
				return;
			}
			
			byte[] rankpkg = new byte[ranklen];
			System.arraycopy(body, index, rankpkg, 0, rankpkg.length);
			
			index = 0;
			// Each entry starts with a 2-byte length that counts itself. A bad length ends the
			// loop, and entries already parsed are kept.
			for (int i=0; i<ccurrNum; i++) {
				//解密包头 - 长度
				if (rankpkg.length - index < 2) {
					break;
				}
				System.arraycopy(rankpkg, index, parameter, 0, 2);
				// A prefix of 9 leaves 7 data bytes: 1 id, 2 name length, 3 name, 1 update type. 4
				// is the smallest entry, one with an empty name.
				int len = bytes2ToInt(parameter) - 2;
				index += 2;
				if (len < 4 || len > rankpkg.length - index) {
					break;
				}
				
				//解密包头 - 整个包
				byte[] rankdata = new byte[len];
				System.arraycopy(rankpkg, index, rankdata, 0, rankdata.length);
				index += rankdata.length;
				int key = 0;
				
				//解密rankid
				System.arraycopy(rankdata, key, parameter, 0, 1);
				// The id is one ASCII digit, so '3' gives 3.
				int rankid = parameter[0] - '0';
				key += 1;
				
				//解密rankname - 名字长度
				byte[] _namelen = new byte[2];
				System.arraycopy(rankdata, key, _namelen, 0, _namelen.length);
				int nameLen = parseLength(_namelen);
				key += 2;
				// The name plus the 4 fixed bytes must fit in the entry.
				if (nameLen < 0 || nameLen > rankdata.length - 4) {
					break;
				}
				
				//解密rankname - 名字
				byte[] _rankname = new byte[nameLen];
				System.arraycopy(rankdata, key, _rankname, 0, _rankname.length);
				String rankname = new String(_rankname).trim();
				// Skips the 1-byte id and the 2-byte length, so key lands on the update type right
				// after the name.
				key = _rankname.length + 3;
				
				//解密updatetype 
				System.arraycopy(rankdata, key, parameter, 0, 1);
				int mUpdatetype = parameter[0] - '0';
				
				UserRank rank = new UserRank();
				rank.setRankid(rankid);
				rank.setRankname(rankname);
				rank.setUpdatetype(mUpdatetype);
				ranks.add(rank);
			}
		}
	}

	private static int parseLength(byte[] data) {
		// Parses space-padded decimal text. Returns -1 when the text is not a number, and callers
		// reject that as a length.
		try {
			return Integer.parseInt(new String(data).trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
