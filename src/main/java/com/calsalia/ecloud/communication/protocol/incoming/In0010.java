/*
 * Decodes the version-check reply. It replaces decode without calling super.decode, so the header
 * fields and body stay unset, and it reads the whole frame from byte 6 onward. A nonzero result
 * byte leads to a length-prefixed description and a retry time. A zero result leads to retry time,
 * server address and port, upgrade settings, a 20-byte version and an optional URL and
 * description. The decoded values are left in public fields because messageReceived is not
 * overridden.
 */
package com.calsalia.ecloud.communication.protocol.incoming;

import com.calsalia.ecloud.communication.protocol.IncomingMessage;

import java.util.Arrays;

/**
 * 版本返回
 */
public class In0010 extends IncomingMessage {

	public int result; //结果
	public String resultDesc; //结果描述
	public int retryTime; //重试
	public String serverIP; //登录服务器ip
	public int serverPort; //登录服务器端口
	public int upgradeType; //更新类型
	public int upgradeWaitTime; //更新提醒间隔
	public int isDeltaUpgrade;
	public String latestVersion; //最新版本
	public String versionURL; //版本URL
	public String versionDesc; //版本描述

	@Override
	public void decode(byte[] content) {
		byte[] _resultDesc;
		// One 256-byte scratch buffer is reused for every field; strings built from it rely on
		// trim to drop the zero padding.
		byte[] parameter = new byte[256];
		int index = 0;

		index += 6;
		result = content[index];
		index ++;
		if(result != 0) {
			//失败结果
			_resultDesc = new byte[256];
			// The length comes from content[7], a signed byte, so a length above 127 is negative
			// and arraycopy throws.
			System.arraycopy(content, 8, _resultDesc, 0, content[index]);
			resultDesc = new String(_resultDesc).trim();
			// Example: a description length of 5 moves index from 7 to 13, where the retry time
			// starts.
			index += content[index] + 1;
			System.arraycopy(content, index, parameter, 0, 2);
			retryTime = bytes2ToInt(parameter);
			index += 2;
		} else { //成功结果
			// On success byte 7 is skipped, the retry time is in bytes 8 and 9, the IP length is
			// in byte 10, and the IP text starts at 11.
			index ++;
			//重试时间
			System.arraycopy(content, index, parameter, 0, 2);
			retryTime = bytes2ToInt(parameter);
			index += 2;
			//IP
			System.arraycopy(content, 11, parameter, 0, content[index]);
			serverIP = new String(parameter).trim();
			index += content[index] + 1;
			//端口
			System.arraycopy(content, index, parameter, 0, 2);
			serverPort = bytes2ToInt(parameter);
			index += 2;
			//更新类型
			upgradeType = content[index];
			index ++;
			//更新等待时间
			System.arraycopy(content, index, parameter, 0, 2);
			upgradeWaitTime = bytes2ToInt(parameter);
			index += 2;
			//是否支持差量升级
			isDeltaUpgrade = content[index];
			index ++;
			//最新版本
			System.arraycopy(content, index, parameter, 0, 20);
			// The version is a fixed 20-byte field, so index moves by 20 whatever its text length.
			parameter[20] = 0;
			latestVersion = new String(parameter).trim();
			index += 20;
			//版本地址长度
			if(content[index] > 0) {
				// Clearing stops bytes left from earlier fields from appearing in the string.
				Arrays.fill(parameter, (byte) 0);
				System.arraycopy(content, index + 1, parameter, 0,
						(int)content[index]);
				parameter[(int)content[index]] = 0;
				versionURL = new String(parameter).trim();
				index += 1 + content[index];
			}
			//版本描述长度
			if(content[index] > 0) {
				Arrays.fill(parameter, (byte) 0);
				System.arraycopy(content, index + 1, parameter, 0,
						(int)content[index]);
				parameter[(int)content[index]] = 0;
				versionDesc = new String(parameter).trim();
				index += 1 + content[index];
			}
		}
	}

	@Override
	public String toString() {
		return "In0010{" +
				"result=" + result +
				", resultDesc='" + resultDesc + '\'' +
				", retryTime=" + retryTime +
				", serverIP='" + serverIP + '\'' +
				", serverPort=" + serverPort +
				", upgradeType=" + upgradeType +
				", upgradeWaitTime=" + upgradeWaitTime +
				", isDeltaUpgrade=" + isDeltaUpgrade +
				", latestVersion='" + latestVersion + '\'' +
				", versionURL='" + versionURL + '\'' +
				", versionDesc='" + versionDesc + '\'' +
				'}';
	}
}
