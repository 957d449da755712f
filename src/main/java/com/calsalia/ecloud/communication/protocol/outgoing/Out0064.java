/*
 * Builds the fixed 29-byte function-64 packet from the sender, a message id and a net id. It
 * stamps the packet with a current time derived from a stored server time plus the monotonic clock
 * time elapsed since then, and ends with a flag byte of 1.
 */
package com.calsalia.ecloud.communication.protocol.outgoing;

import android.os.SystemClock;

import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.communication.protocol.ByteBufferUtils;
import com.calsalia.ecloud.communication.protocol.OutgoingMessage;

/**
 * 登录聊天服务器
 * 
 */
public final class Out0064 extends OutgoingMessage {

	private final int senderid;
	private final long messageid;
	private final int netid;

	public Out0064(int senderid, long messageid, int netid) {
		this.senderid = senderid;
		this.messageid = messageid;
		this.netid = netid;
		functionNo = 64;
	}

	@Override
	public byte[] encode() {
		// The layout is the 8-byte head, then the sender at 8, the message id at 12..19, the net
		// id at 20, the time at 24 and the flag at 28.
		length = 29;

		content = new byte[length];
		byte[] parameter = new byte[4];
		intToBytes2(length, parameter);
		System.arraycopy(parameter, 0, content, 0, 2);
		intToBytes2(functionNo, parameter);
		System.arraycopy(parameter, 0, content, 2, 2);
		intToBytes4(transactionId, parameter);
		System.arraycopy(parameter, 0, content, 4, 4);
		intToBytes4(senderid, parameter);
		System.arraycopy(parameter, 0, content, 8, 4);
		byte[] messageid = ByteBufferUtils
				.longToBytes8(this.messageid);
		System.arraycopy(messageid, 0, content, 12, 8);

		intToBytes4(netid, parameter);
		System.arraycopy(parameter, 0, content, 20, 4);
		
		/*
		 * 当前时间 = 本地保存的服务器时间 + 单调时钟自保存以来经过的时间（秒）
		 */
		long chattime = (ECloudApp.i().getServerCurrentTime()*1000L + (SystemClock.elapsedRealtime() - ECloudApp.i().getElapsedRealtime()))/1000L;
		// For example, a saved server time of 1000 s with 2500 ms elapsed since then gives
		// (1000000 + 2500) / 1000 = 1002 s. The int cast keeps only the low 32 bits.
		intToBytes4((int)chattime, parameter);
		System.arraycopy(parameter, 0, content, 24, 4);

		// 标志位，固定为1
		byte[] needupdate = new byte[1];
		needupdate[0] = 1;

		System.arraycopy(needupdate, 0, content, 28, 1);

		return content;
	}

}
