/*
 * Decodes an album-update push: a result code and, on success, the page number and a list of user
 * IDs with change types, gathered into changeMap. messageReceived forwards the result and the map,
 * and flags page 0 as the first page.
 */
package com.calsalia.ecloud.communication.protocol.incoming;

import android.util.Log;

import com.calsalia.ecloud.communication.impl.ECloudMessenger;
import com.calsalia.ecloud.communication.protocol.ECloudSession;
import com.calsalia.ecloud.communication.protocol.IncomingMessage;

import java.util.HashMap;

/**
 * 用户相册更新通知
 */
public class In0160 extends IncomingMessage {
	private int result;
	private int currentPage;
	/**
	 * Keyed by user ID, so a repeated ID keeps only its last change type.
	 */
	private HashMap<Integer, Integer> changeMap = new HashMap<Integer, Integer>();
	public static String TAG = "In0160";

	@Override
	public void messageReceived(ECloudSession session) {
		ECloudMessenger messenger = session.getMessenger();
		// When result is non-zero, decode returns before reading the page, so currentPage stays 0
		// and the callback gets isFirst true with an empty map.
		boolean isFirst = currentPage == 0 ? true : false;
		messenger.onAlbumChangeList(result, changeMap, isFirst);
	}

	@Override
	public void decode(byte[] data) {
		super.decode(data);

		int index = 0;
		int userId = 0;

		// 包体长度为2字节
		index += 2;
		byte[] bytes = new byte[4];
		// 更新结果
		System.arraycopy(body, index, bytes, 0, 4);
		result = bytes4ToInt(bytes);
		index += 4;
		Log.i(TAG, "result=" + result);
		// 如果已经返回错误，则不再往下走
		if (0 != result) {
			return;
		}
		// 当前页
		bytes = new byte[2];
		System.arraycopy(body, index, bytes, 0, 2);
		currentPage = bytes2ToInt(bytes);
		index += 2;
		Log.i(TAG, "currentPage=" + currentPage);

		// 本次通知中变更影集个数
		bytes = new byte[2];
		System.arraycopy(body, index, bytes, 0, 2);
		int currNum = bytes2ToInt(bytes);
		index += 2;
		Log.i(TAG, "currNum=" + currNum);
		// 万能关键字
		index += 4;
		// Entries start at byte 2+4+2+2+4 = 14 and take 5 bytes each.
		for (int i = 0; i < currNum; i++) {
			bytes = new byte[4];
			System.arraycopy(body, index, bytes, 0, 4);
			userId = bytes4ToInt(bytes);
			index += 4;
			Log.i(TAG, "userid=" + userId);
			// 变更类型以ASCII数字字符传输
			int changeType = body[index] - 0x30;
			changeMap.put(userId, changeType);
			index += 1;
			Log.i(TAG, "changeType=" + changeType);
		}
	}
}
