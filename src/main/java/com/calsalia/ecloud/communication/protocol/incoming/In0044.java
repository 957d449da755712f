/*
 * Decodes user-to-department relation records and hands them, with a first-page flag, to the
 * session's messenger. decode must run before messageReceived, which reads currPage and userDepts.
 * Type 1 is not parsed, so userDepts stays null and currPage stays 0. Any other type carries a
 * result; on success it is followed by a page number, a count, a four-digit ASCII block length and
 * length-prefixed records. Each record holds two ids, an employee code and two names with
 * ASCII-digit lengths, then fixed-width fields. The loop stops at the first record that fails a
 * bounds check and keeps the earlier ones.
 */
package com.calsalia.ecloud.communication.protocol.incoming;

import com.calsalia.ecloud.communication.impl.ECloudMessenger;
import com.calsalia.ecloud.communication.protocol.ECloudSession;
import com.calsalia.ecloud.communication.protocol.IncomingMessage;
import com.calsalia.ecloud.model.UserDept;

import java.util.ArrayList;

/**
 * @see 用户部门变更关系下载更新
 */
public final class In0044 extends IncomingMessage {
	private int result;
	private int currPage;
	private int currNum;
	private int type;
	private ArrayList<UserDept> userDepts;
	private int plength;



	@Override
	public void messageReceived(ECloudSession session) {
		ECloudMessenger provider = session.getMessenger();
		boolean isFirst = currPage == 0 ? true : false;
		provider.onUserDeptDownload(userDepts, isFirst);
	}

	@Override
	public void decode(byte[] msg) {
		super.decode(msg);
		int index = 0;
		byte[] b = new byte[4];
		System.arraycopy(body, index, b, 0, 2);
		plength = bytes2ToInt(b);
		index += 2;
		type = body[index];
		index += 1;

		if (type == 1) {
			//文件类型
			// 略过

		} else {
			System.arraycopy(body, index, b, 0, 4);
			result = bytes4ToInt(b);
			userDepts = new ArrayList<UserDept>();
			if(result==0)
			{
				index += 4;//跳过result
				System.arraycopy(body, index, b, 0, 2);
				currPage = bytes2ToInt(b);
				index += 2;
				System.arraycopy(body, index, b, 0, 2);
				currNum = bytes2ToInt(b);
				index += 2;
				byte[] udLenb = new byte[4];
				System.arraycopy(body, index, udLenb, 0, 4);
				String strLen = new String(udLenb).trim();
				int udLen = Integer.parseInt(strLen);
				index += 4;
				if (!fits(body, index, udLen)) {
					return;
				}


				byte[] userDeptBody = new byte[udLen];
				System.arraycopy(body, index, userDeptBody, 0, udLen);
				index = 0;



				for(int i=0;i<currNum;i++){
					if (!fits(userDeptBody, index, 2)) {
						break;
					}
					System.arraycopy(userDeptBody, index, b, 0, 2);
					// The 2-byte prefix counts itself, so a value of 50 leaves 48 bytes of record
					// data.
					int udPlen =bytes2ToInt(b) - 2;
					index+=2;
					// At least 10 bytes are needed for the department id, the user id and the
					// 2-digit code length, which are read without further checks.
					if (!fits(userDeptBody, index, udPlen) || udPlen < 10) {
						break;
					}
					byte[] userdept = new byte[udPlen];
					System.arraycopy(userDeptBody, index, userdept, 0, userdept.length);
					// The outer index moves by the whole record, so the next record is found even
					// when some fields inside it are not read.
					index+=userdept.length;
					int key = 0;
					System.arraycopy(userdept, key, b, 0, 4);
					int deptid = bytes4ToInt(b);//部门ID
					key += 4;
					System.arraycopy(userdept, key, b, 0, 4);
					int userid = bytes4ToInt(b);//用户ID
					key += 4;

					byte[] bLen = new byte[2];
					System.arraycopy(userdept, key, bLen, 0, 2);

					int usercodeLen = Integer.parseInt(new String(bLen).trim());
					key+=2;
					// Adding 3 covers the code and the 3-digit name-length field that follows it.
					if (usercodeLen < 0 || !fits(userdept, key, usercodeLen + 3)) {
						break;
					}
					byte[] bValue = new byte[usercodeLen];
					System.arraycopy(userdept, key, bValue, 0, bValue.length);
					String usercode = new String(bValue).trim();// 员工号

					// key was 10 before the code, so this equals key + usercodeLen; a 6-byte code,
					// for example, puts the name length at offset 16.
					key = bValue.length + 10;

					byte[] namebLen = new byte[3];
					System.arraycopy(userdept, key, namebLen, 0, 3);
					int usernameLen = Integer.parseInt(new String(namebLen).trim());

					key+=3;
					if (usernameLen < 0 || !fits(userdept, key, usernameLen + 3)) {
						break;
					}
					byte[]  nameValue = new byte[usernameLen];
					System.arraycopy(userdept, key, nameValue, 0, nameValue.length);
					String username = new String(nameValue).trim();// 用户姓名
					key+=nameValue.length;

					System.arraycopy(userdept, key, namebLen, 0, 3);
					usernameLen = Integer.parseInt(new String(namebLen).trim());

					key+=3;
					// The 19 bytes cover the fixed tail: 7 logo, 1 sex, 2 sort, 1 flag, 1 workid,
					// 2 area, 4 time and 1 type.
					if (usernameLen < 0 || !fits(userdept, key, usernameLen + 19)) {
						break;
					}
					nameValue = new byte[usernameLen];
					System.arraycopy(userdept, key, nameValue, 0, nameValue.length);
					String usernameEn = new String(nameValue).trim();// 用户姓名 英文
					key+=nameValue.length;


					byte[] logoValue = new byte[7];
					System.arraycopy(userdept, key, logoValue, 0, logoValue.length);
					String logo = new String(logoValue).trim();// logo 路径
					key+=logoValue.length;

					System.arraycopy(userdept, key, b, 0, 1);
					// Single-byte fields such as sex are ASCII digits, so subtracting '0' gives
					// their numeric value.
					int sex = b[0] - '0';
					key+=1;
					System.arraycopy(userdept, key, b, 0, 2);
					int sort = bytes2ToInt(b);
					key+=2;
					System.arraycopy(userdept, key, b, 0, 1);
					int flag = b[0] - '0';
					key+=1;
					System.arraycopy(userdept, key, b, 0, 1);
					int workid = b[0] - '0';
					key+=1;
					System.arraycopy(userdept, key, b, 0, 2);
					int areaid = bytes2ToInt(b);
					key+=2;

					System.arraycopy(userdept, key, b, 0, 4);
					int updateTime = bytes4ToInt(b);
					key+=4;

					System.arraycopy(userdept, key, b, 0, 1);
					// This local shadows the field type, so it holds the record's update type and
					// leaves the message type unchanged.
					int type = b[0] - '0';
					key+=1;

					UserDept userDept = new UserDept();
					userDept.setUserid(userid);
					userDept.setDeptid(deptid);
					userDept.setUsercode(usercode);
					userDept.setUpdatetype(type);
					userDept.setUpdateTime(updateTime);
					userDept.setLogourl(logo);
					userDept.setSex(sex);
					userDept.setSort(sort);
					userDept.setUsername(username);
					userDept.setUsernameEn(usernameEn);
					userDept.setRankid(sort);
					userDept.setWorkid(workid);
					userDept.setAreaid(areaid);

					userDepts.add(userDept);

				}
			}
		}


	}

	/**
	 * This is the same overflow-free range check used by the other decoders: length bytes at
	 * offset must fit within buf.
	 */
	private static boolean fits(byte[] buf, int offset, int length) {
		return length >= 0 && offset >= 0 && offset <= buf.length && length <= buf.length - offset;
	}
}
