/*
 * Decodes one page of robot users, adding each to ECloudApp's robotList and marking it online in
 * the app's status table. messageReceived then sends an Out0045 request for every robot in
 * robotList, only while the persisted RobotInfoDone flag is false.
 */
package com.calsalia.ecloud.communication.protocol.incoming;

import android.content.SharedPreferences;

import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.communication.impl.ECloudMessenger;
import com.calsalia.ecloud.communication.protocol.ECloudSession;
import com.calsalia.ecloud.communication.protocol.IncomingMessage;
import com.calsalia.ecloud.communication.protocol.outgoing.Out0045;
import com.calsalia.ecloud.model.RobotUser;
import com.calsalia.ecloud.model.UserStatus;

public class In0191 extends IncomingMessage {
	private int totalPage;
	private int currentPage;
	private int currentNum;
	/**
	 * Width in bytes of each robot's greeting field, which also sets the step between entries.
	 */
	public static int MAX_ROBOTGREETINGS_NUM = 300;

	@Override
	public void messageReceived(ECloudSession session) {
		SharedPreferences mPrefs = ECloudApp.i().getSharedPreferences(ECloudApp.i().getResources().getString(R.string.packagename),
				0);

		// 机器人信息只请求一次
		if (!mPrefs.getBoolean("RobotInfoDone", false)) {
			for (RobotUser robot : ECloudApp.i().robotList) {
				ECloudMessenger messenger = session.getMessenger();
				Out0045 request = new Out0045(robot.getUserId(), 1);
				messenger.send(request);
			}
			// The flag is set after the loop, so the requests cover the robots in robotList at
			// that moment, and later calls find the flag true and send nothing; commit writes
			// synchronously.
			mPrefs.edit().putBoolean("RobotInfoDone", true).commit();
		}
	}

	@Override
	public void decode(byte[] data) {
		super.decode(data);
		int index = 0;
		byte[] bytes = new byte[4];
		// 消息ID
		index += 4;
		// 消息长度
		index += 4;
		// 多终端
		index += 1;
		// 项目类型
		index += 1;
		// 操作时间
		index += 4;
		// 总页数
		System.arraycopy(body, index, bytes, 0, 2);
		// The paging fields start after 4+4+1+1+4 = 14 skipped bytes, and robot entries start at
		// byte 20.
		totalPage = bytes2ToInt(bytes);
		index += 2;
		// 当前页
		System.arraycopy(body, index, bytes, 0, 2);
		currentPage = bytes2ToInt(bytes);
		index += 2;
		// 当前包数量
		System.arraycopy(body, index, bytes, 0, 2);
		currentNum = bytes2ToInt(bytes);
		index += 2;
		for (int i = 0; i < currentNum; i++) {
			RobotUser robot = new RobotUser();
			System.arraycopy(body, index, bytes, 0, 4);
			robot.setUserId(bytes4ToInt(bytes));
			index += 4;
			System.arraycopy(body, index, bytes, 0, 4);
			robot.setAttribute(bytes4ToInt(bytes));
			index += 4;
			robot.setUserType(body[index]);
			index += 1;
			// Each robot takes 4+4+1+300 = 309 bytes, so a page of 2 robots ends at 20 + 618 = 638
			// bytes.
			byte[] greetingsBytes = new byte[MAX_ROBOTGREETINGS_NUM];
			System.arraycopy(body, index, greetingsBytes, 0, greetingsBytes.length);
			robot.setGreetingStr(new String(greetingsBytes).trim());
			index += MAX_ROBOTGREETINGS_NUM;
			ECloudApp.i().robotList.add(robot);
			
			UserStatus userStatus = new UserStatus();
			userStatus.setLogintype(1);
			userStatus.setOnLinetype(1);//此处默认设为在线
			ECloudApp.i().setUserStatus(robot.getUserId(), userStatus);
		}
	}
}
