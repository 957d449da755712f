/*
 * Decodes one page of a fixed group's creation data (creator ID, group ID, name, notice, creation
 * time, paging counts and a member list) and passes it to the messenger's super-group callback.
 * messageReceived checks each page against two per-group counters in ECloudApp: superGroupSize
 * stores the announced total and superGroupReceivedSize the running sum of members received. For
 * groups over 300 members, pages are dropped unless isSuperRequsted is set, and also dropped once
 * the received sum equals the total.
 */
package com.calsalia.ecloud.communication.protocol.incoming;

import android.util.Log;

import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.communication.impl.ECloudMessenger;
import com.calsalia.ecloud.communication.protocol.ECloudSession;
import com.calsalia.ecloud.communication.protocol.IncomingMessage;
import com.calsalia.ecloud.utils.DBLog;

import java.util.ArrayList;
import java.util.HashMap;

public class In0188 extends IncomingMessage {
	private int creatId;
	private String groupId;
	private String groupName;
	private String groupNotice;
	private int creatTime;
	private int totalPage;
	private int currentPage;
	private int totalNum;
	private int currentNum;
	private ArrayList<HashMap<String, Integer>> userList;

	@Override
	public void messageReceived(ECloudSession session) {
		
		DBLog.writeLoseMesage("In0188 0");
		// For example, a totalNum of 450 with isSuperRequsted false returns here and leaves both
		// counters untouched.
		if(!ECloudApp.i().isSuperRequsted && totalNum > 300)
		{
			DBLog.writeLoseMesage("In0188 1");
			return;
		}
		DBLog.writeLoseMesage("In0188 2");
		
		// 大群成员已全部收到时不再处理
		if(totalNum > 300)
		{
			if(ECloudApp.i().superGroupSize.containsKey(groupId)
					&& ECloudApp.i().superGroupReceivedSize.containsKey(groupId))
			{
				DBLog.writeLoseMesage("In0188 3");
				// intValue compares the numbers; == on the two boxed Integers would compare
				// references.
				if(ECloudApp.i().superGroupSize.get(groupId).intValue()
						== ECloudApp.i().superGroupReceivedSize.get(groupId).intValue())
				{
					DBLog.writeLoseMesage("In0188 4");
					return;
				}
			}
		}
		
		DBLog.writeLoseMesage("In0188 5");
		// This runs for every page that passes the checks, so groups of 300 or fewer also build up
		// a received count. For example, a total of 500 sent as pages of 200, 200 and 100 gives
		// sums of 200, 400 and 500, after which any further page for that group returns at the
		// check above.
		ECloudApp.i().superGroupSize.put(groupId, totalNum);
		DBLog.writeLoseMesage("In0188 6");
		int receivedNum = 0;
		if(ECloudApp.i().superGroupReceivedSize.containsKey(groupId))
		{
			// Groups not yet in the map start from 0.
			receivedNum = ECloudApp.i().superGroupReceivedSize.get(groupId);
		}
		DBLog.writeLoseMesage("In0188 7");
		ECloudApp.i().superGroupReceivedSize.put(groupId, receivedNum + currentNum);
		DBLog.writeLoseMesage("In0188 8");
		ECloudMessenger messenger = session.getMessenger();
		DBLog.writeLoseMesage("In0188 received:groupName "+groupName
				+",totalPage "+totalPage+",currentPage "+currentPage
				+",totalNum "+totalNum+",currentNum "+currentNum);
		messenger.onSuperFixedGroupCreated(creatId, groupId, groupName, groupNotice, creatTime, totalNum, userList,
				totalPage, currentPage);
	}

	@Override
	public void decode(byte[] data) {
		super.decode(data);
		int index = 0;

		byte[] bytes = new byte[4];
		// 讨论组创建ID
		System.arraycopy(body, index, bytes, 0, bytes.length);
		creatId = bytes4ToInt(bytes);
		index += bytes.length;
		Log.i("In0135", "creatId=" + creatId);

		// 讨论组ID
		bytes = new byte[20];
		System.arraycopy(body, index, bytes, 0, bytes.length);
		groupId = new String(bytes).trim();
		index += bytes.length;
		Log.i("In0135", "groupId=" + groupId);

		// 讨论组名称
		bytes = new byte[50];
		System.arraycopy(body, index, bytes, 0, bytes.length);
		groupName = new String(bytes).trim();
		index += bytes.length;
		Log.i("In0135", "groupName=" + groupName);

		// 讨论组公告
		bytes = new byte[50];
		System.arraycopy(body, index, bytes, 0, bytes.length);
		groupNotice = new String(bytes).trim();
		index += bytes.length;
		Log.i("In0135", "groupNotice=" + groupNotice);

		// 创建时间
		bytes = new byte[4];
		System.arraycopy(body, index, bytes, 0, bytes.length);
		creatTime = bytes4ToInt(bytes);
		index += bytes.length;
		Log.i("In0135", "creatTime=" + creatTime);

		// 总页数
		bytes = new byte[2];
		System.arraycopy(body, index, bytes, 0, bytes.length);
		// The 2-byte buffer made just above is reused for the next three fields, since each
		// arraycopy overwrites both bytes; the fixed header is 4+20+50+50+4+2+2+2+2 = 136 bytes.
		totalPage = bytes2ToInt(bytes);
		index += bytes.length;

		// 当前页
		System.arraycopy(body, index, bytes, 0, bytes.length);
		currentPage = bytes2ToInt(bytes);
		index += bytes.length;

		// 群组总成员数
		System.arraycopy(body, index, bytes, 0, bytes.length);
		totalNum = bytes2ToInt(bytes);
		index += bytes.length;

		// 当前包群组成员个数
		System.arraycopy(body, index, bytes, 0, bytes.length);
		currentNum = bytes2ToInt(bytes);
		index += bytes.length;

		userList = new ArrayList<HashMap<String, Integer>>();
		// The loop runs currentNum times, not totalNum times; each member is 5 bytes, so a page of
		// 100 members ends at 136 + 500 = 636 bytes.
		for (int i = 0; i < currentNum; i++) {
			Log.i("In0188", "用户数量="+Integer.toString(i));
			HashMap<String, Integer> map = new HashMap<String, Integer>();

			// 用户id
			bytes = new byte[4];
			System.arraycopy(body, index, bytes, 0, bytes.length);
			int userid = bytes4ToInt(bytes);
			index += bytes.length;
			Log.i("In0135", "userid=" + userid);
			int usertype = body[index];
			index += 1;
			Log.i("In0135", "usertype=" + usertype);
			map.put("userid", userid);
			map.put("usertype", usertype);
			userList.add(map);
		}
	}
}
