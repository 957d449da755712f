/*
 * Decodes an employee-change message into pairs of user id and update type, and passes them to the
 * session's messenger together with the result code and a first-page flag. decode fills result,
 * currPage and changeEmployees, and messageReceived then reads them, so decode must come first. A
 * resend flag of 1 replaces the result with 8 and leaves the list null. Otherwise a successful
 * result is followed by a page number, a count, a four-digit ASCII block length and fixed 5-byte
 * records.
 */
package com.calsalia.ecloud.communication.protocol.incoming;

import com.calsalia.ecloud.communication.impl.ECloudMessenger;
import com.calsalia.ecloud.communication.protocol.ECloudSession;
import com.calsalia.ecloud.communication.protocol.IncomingMessage;
import com.calsalia.ecloud.model.ChangeEmployee;

import java.util.ArrayList;

/**
 * @see 员工信息变更
 */
public final class In0042 extends IncomingMessage {
	private int result;
	private int currPage;
	private int currNum;
	private ArrayList<ChangeEmployee> changeEmployees;
	private int plength;



	@Override
	public void messageReceived(ECloudSession session) {
		ECloudMessenger provider = session.getMessenger();
		boolean isFirst = currPage == 0 ? true : false;
		provider.onChangeEmployeeInfoDownload(result, changeEmployees, isFirst);
	}

	@Override
	public void decode(byte[] msg) {
		super.decode(msg);
		int index = 0;
		byte[] b = new byte[4];
		System.arraycopy(body, index, b, 0, 2);
		plength = bytes2ToInt(b);
		index += 2;

		// The byte after the 2-byte length is the resend flag, and index moves past it only in the
		// else branch.
		byte b1 = body[index];
		if (b1 == 1) {
			//重发标识
			result = 8;
		}
		else
		{
			index += 1;//重发标识 没用
			System.arraycopy(body, index, b, 0, 4);
			result = bytes4ToInt(b);
			changeEmployees = new ArrayList<ChangeEmployee>();

			if(result==0)
			{
				index += 4;//跳过result
				System.arraycopy(body, index, b, 0, 2);
				currPage = bytes2ToInt(b);
				index += 2;
				System.arraycopy(body, index, b, 0, 2);
				currNum = bytes2ToInt(b);
				index += 2;
				byte[] userinfoLen = new byte[4];
				System.arraycopy(body, index, userinfoLen, 0, 4);
				String strLen = new String(userinfoLen).trim();
				int udLen = Integer.parseInt(strLen);
				index += 4;
				// If the declared block length runs past body, decode returns with an empty list
				// and with the page and count already read.
				if (!fits(body, index, udLen)) {
					return;
				}

				byte[] userBody = new byte[udLen];
				System.arraycopy(body, index, userBody, 0, udLen);
				index = 0;

				for(int i=0;i<currNum;i++){

					//------员工信息列表----------
					if (!fits(userBody, index, 5)) {
						break;
					}
					System.arraycopy(userBody, index, b, 0, 4);
					int userid = bytes4ToInt(b);//用户ID
					index += 4;
					System.arraycopy(userBody, index, b, 0, 1);
					int type = b[0] - '0';
					index += 1;

					ChangeEmployee changeEmployee = new ChangeEmployee();
					changeEmployee.setUserid(userid);
					changeEmployee.setUpdateType(type);
					changeEmployees.add(changeEmployee);
				}
			}
		}




	}

	private static boolean fits(byte[] buf, int offset, int length) {
		return length >= 0 && offset >= 0 && offset <= buf.length && length <= buf.length - offset;
	}
}
