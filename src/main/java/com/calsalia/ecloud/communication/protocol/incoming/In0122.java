/*
 * Decodes one page of the region tree and hands the page and the regions to the messenger. decode
 * builds regions, so it must run before messageReceived. The body carries a dropped 2-byte field
 * and a 4-byte result. On result 0 it continues with page, count, a decimal-text block length and
 * length-prefixed region entries. Unlike the rank and job lists, region ids and parent ids are
 * 2-byte binary values rather than single digits.
 */
package com.calsalia.ecloud.communication.protocol.incoming;

import com.calsalia.ecloud.communication.impl.ECloudMessenger;
import com.calsalia.ecloud.communication.protocol.ECloudSession;
import com.calsalia.ecloud.communication.protocol.IncomingMessage;
import com.calsalia.ecloud.model.UserRegion;

import java.util.ArrayList;

/**
 * 区域结构列表
 */
public class In0122 extends IncomingMessage {
	//当前页
	private int currPage;
	//当前页区域数量
	private int ccurrNum;
	//返回结果  0-查询成功 其他-查询失败
	private int result;
	
	/**
	 * Empty when the result is nonzero or the header is too short.
	 */
	private ArrayList<UserRegion> regions;
	

	@Override
	public void messageReceived(ECloudSession session) {
		ECloudMessenger messenger = session.getMessenger();
		messenger.onUpdateUserRegion(currPage, regions);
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
		
		regions = new ArrayList<UserRegion>();
		if (result == 0) {
			// 8 bytes: page 2, count 2, block length 4.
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
			// The block length is decimal text, so "0042" gives 42.
			int regionlen = parseLength(_ranklen);
			index += 4;
			if (regionlen < 0 || regionlen > body.length - index) {
				return;
			}
			
			byte[] regionpkg = new byte[regionlen];
			System.arraycopy(body, index, regionpkg, 0, regionpkg.length);
			
			index = 0;
			// Each entry holds a 2-byte self-counting length, then: 2 id, 2 text name length, the
			// name, 2 parent id, 1 digit update type.
			for (int i=0; i<ccurrNum; i++) {
				//解密包头 - 长度
				if (regionpkg.length - index < 2) {
					break;
				}
				System.arraycopy(regionpkg, index, parameter, 0, 2);
				int len = bytes2ToInt(parameter) - 2;
				index += 2;
				// 7 is the entry size with an empty name: 2 + 2 + 2 + 1.
				if (len < 7 || len > regionpkg.length - index) {
					break;
				}
				
				//解密包头 - 整个包
				byte[] regiondata = new byte[len];
				System.arraycopy(regionpkg, index, regiondata, 0, regiondata.length);
				index += regiondata.length;
				
				int key = 0;
				//解密regionid
				System.arraycopy(regiondata, key, parameter, 0, 2);
				// Binary, unlike the one-digit ids of ranks and jobs.
				int regionid = bytes2ToInt(parameter);
				key += 2;
				
				//解密regionname - 名字长度
				byte[] _namelen = new byte[2];
				System.arraycopy(regiondata, key, _namelen, 0, _namelen.length);
				int nameLen = parseLength(_namelen);
				key += 2;
				// The name plus the 7 fixed bytes must fit in regiondata.
				if (nameLen < 0 || nameLen > regiondata.length - 7) {
					break;
				}
				
				//解密regionname - 名字
				byte[] _rankname = new byte[nameLen];
				System.arraycopy(regiondata, key, _rankname, 0, _rankname.length);
				String regionname = new String(_rankname).trim();
				// Skips 2 id bytes and 2 length bytes. With a 5-byte name, key is 9 and the parent
				// id sits at 9..10.
				key = _rankname.length + 4;
				
				//解密parentid
				System.arraycopy(regiondata, key, parameter, 0, 2);
				int mParentid = bytes2ToInt(parameter);
				key += 2;
				
				//解密updatetype 
				System.arraycopy(regiondata, key, parameter, 0, 1);
				// One ASCII digit: '1' gives 1.
				int mUpdatetype = parameter[0] - '0';
				
				UserRegion region = new UserRegion();
				region.setRegionid(regionid);
				region.setRegionname(regionname);
				region.setParentid(mParentid);
				region.setUpdatetype(mUpdatetype);
				regions.add(region);
			}
		}
	}

	private static int parseLength(byte[] data) {
		// Space-padded decimal text, with -1 for anything unparsable.
		try {
			return Integer.parseInt(new String(data).trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
