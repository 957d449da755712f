/*
 * Parses an incoming chat message into a ChatMessage and hands it to the messenger. A callreply of
 * 2 goes to the broadcast-reply handler and any other value goes to the chat-receive handler.
 * decode first reads a fixed 65-byte header and then branches on the message type to read either
 * text or file details. Any exception during parsing leaves chatMsg null, and so does the
 * group-time check, which throws on purpose. messageReceived then delivers nothing in that case,
 * and also nothing while the app is in its login-and-wait state or when senderid is not positive.
 */
package com.calsalia.ecloud.communication.protocol.incoming;

import android.text.TextUtils;
import android.util.Log;

import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.communication.impl.ECloudMessenger;
import com.calsalia.ecloud.communication.protocol.ByteBufferUtils;
import com.calsalia.ecloud.communication.protocol.ECloudSession;
import com.calsalia.ecloud.communication.protocol.IncomingMessage;
import com.calsalia.ecloud.model.ChatMessage;
import com.calsalia.ecloud.store.ChatDAO;
import com.calsalia.ecloud.utils.DBLog;

public final class In0063 extends IncomingMessage {
	private int senderid;
	private int receiverid;
	private int netid;
	private long messageid;
	/**
	 * Null signals that parsing failed, and messageReceived skips delivery when it is null.
	 */
	private ChatMessage chatMsg = null;

	@Override
	public void messageReceived(ECloudSession session) {
		// senderid is set early in decode, so it can be positive even when later parsing failed;
		// the null check on chatMsg below covers that case.
		if (!ECloudApp.i().isLoginAndWait && senderid > 0) {
			ECloudMessenger messenger = (ECloudMessenger) session
					.getMessenger();
			if (chatMsg != null) {
				// message types 5, 6 and 8 are not delivered
				if (chatMsg.getMessageType() == 5) {
				}
				else if (chatMsg.getMessageType() == 6) {
				} else if (chatMsg.getMessageType() == 8) {
				} else {
					// T广播业务
					if (chatMsg.getCallreply() == 2) {
						messenger.onBroadcastMessageReply(chatMsg);
					} else {
						messenger.onChatMessageReceive(chatMsg);
					}
				}
			}
		}
	}

	@Override
    @SuppressWarnings("unused")
	public void decode(byte[] content) {
		// A fresh ChatMessage is created before the try block so the branch setters have a target;
		// the catch replaces it with null on any failure.
		chatMsg = new ChatMessage();
		try {
			// super.decode is inside the try, so a failure there also ends with a null chatMsg.
			super.decode(content);
			int index = 0;
			byte[] parameter = new byte[4];
			System.arraycopy(body, index, parameter, 0, 4);
			senderid = bytes4ToInt(parameter);
			index += 4;
			System.arraycopy(body, index, parameter, 0, 4);
			receiverid = bytes4ToInt(parameter);
			index += 4;
			// The group id fills a fixed 20-byte slot. An empty result after trimming skips the
			// group-time check at the end.
			byte[] _groupid = new byte[20];
			System.arraycopy(body, index, _groupid, 0, _groupid.length);
			String groupid = new String(_groupid).trim();
			index += _groupid.length;
			byte[] _messageid = new byte[8];
			System.arraycopy(body, index, _messageid, 0, _messageid.length);
			messageid = ByteBufferUtils.bytes8ToLong(_messageid);
			Log.i("IncomingMessage",
					String.format("收到messageid=%s", messageid));
			index += _messageid.length;
			byte[] _groupflag = new byte[1];
			System.arraycopy(body, index, _groupflag, 0, _groupflag.length);
			int groupflag = _groupflag[0];
			index += _groupflag.length;
			System.arraycopy(body, index, parameter, 0, parameter.length);
			int grouptime = bytes4ToInt(parameter);

			index += 4;
			byte[] _msgtype = new byte[1];
			System.arraycopy(body, index, _msgtype, 0, _msgtype.length);
			int messagetype = _msgtype[0];
			index += _msgtype.length;
			byte[] _offline = new byte[1];
			System.arraycopy(body, index, _offline, 0, _offline.length);
			int offline = _offline[0];
			index += _offline.length;
			byte[] _receipt = new byte[1];
			System.arraycopy(body, index, _receipt, 0, _receipt.length);
			int receipt = _receipt[0];
			index += _receipt.length;
			// T广播业务
			byte[] _callreply = new byte[1];
			System.arraycopy(body, index, _callreply, 0, _callreply.length);
			int callreply = _callreply[0];
			index += _callreply.length;

			byte[] _scrMeesageId = new byte[8];
			System.arraycopy(body, index, _scrMeesageId, 0,
					_scrMeesageId.length);
			long scrMessageId = ByteBufferUtils.bytes8ToLong(_scrMeesageId);
			index += _scrMeesageId.length;

			byte[] _msgtotal = new byte[1];
			System.arraycopy(body, index, _msgtotal, 0, _msgtotal.length);
			int msgtotal = _msgtotal[0];
			System.out.println("msgtotal===>>>" + msgtotal);
			index += _msgtotal.length;
			byte[] _msgseq = new byte[1];
			System.arraycopy(body, index, _msgseq, 0, _msgseq.length);
			int msgseq = _msgseq[0];
			index += _msgseq.length;
			byte[] _offlinemsgtotal = new byte[2];
			System.arraycopy(body, index, _offlinemsgtotal, 0,
					_offlinemsgtotal.length);
			int offlinemsgtotal = bytes2ToInt(_offlinemsgtotal);
			index += _offlinemsgtotal.length;
			byte[] _offlinemsgseq = new byte[2];
			System.arraycopy(body, index, _offlinemsgseq, 0,
					_offlinemsgseq.length);
			int offlinemsgseq = bytes2ToInt(_offlinemsgseq);
			index += _offlinemsgseq.length;
			// Only 2 bytes are read for the length. The text branches treat it as covering 10
			// skipped bytes plus the text itself.
			System.arraycopy(body, index, parameter, 0, 2);
			int messagelen = bytes2ToInt(parameter);
			index += 2;
			System.arraycopy(body, index, parameter, 0, 4);
			int sendtime = bytes4ToInt(parameter);

			index += 4;
			System.arraycopy(body, index, parameter, 0, 4);
			// netid sits at offset 65 (4+4+20+8+1+4+1+1+1+1+8+1+1+2+2+2+4). index is not moved
			// past it here, and each branch adds those 4 bytes itself.
			netid = bytes4ToInt(parameter);
			if (messagetype == 0) {
				index += 4;
				// Text starts after netid and a 10-byte gap, at offset 79, and is messagelen - 10
				// bytes long. For example, a messagelen of 30 reads 20 bytes from offset 79. A
				// messagelen below 10 gives a negative array size, which the catch turns into a
				// null chatMsg.
				byte[] _msg = new byte[messagelen - 10];
				index += 10;
				System.arraycopy(body, index, _msg, 0, _msg.length);
				String message = new String(_msg);
				chatMsg.setMessage(message);
			} else if (messagetype == 50) {
				index += 4;
				Log.i("IncomingMessage", String.format("收到scrMessageId=%s", scrMessageId));
				byte[] _msg = new byte[messagelen - 10];
				index += 10;
				System.arraycopy(body, index, _msg, 0, _msg.length);
				String message = new String(_msg);
				chatMsg.setMessage(message);

			}
			else if (messagetype == 7) {
				// For type 7, the layout after the 10-byte gap is: file size at offset 79, a
				// 301-byte name at 83, a 41-byte url at 384, and then the message text from 425 to
				// the end.
				index += 4;
				index += 10;
				System.arraycopy(body, index, parameter, 0, 4);
				int filesize = bytes4ToInt(parameter);
				index += 4;

				byte[] _name = new byte[301];
				System.arraycopy(body, index, _name, 0, _name.length);
				String filename = new String(_name).trim();
				index += _name.length;
				byte[] _url = new byte[41];
				System.arraycopy(body, index, _url, 0, _url.length);
				String url = new String(_url).trim();
				chatMsg.setFilesize(filesize);
				chatMsg.setFilename(filename);
				chatMsg.setUrl(url);
				index += _url.length;
				// Everything after the url slot becomes the message, which is empty when the body
				// ends at offset 425.
				byte[] _msg = new byte[body.length - index];
				System.arraycopy(body, index, _msg, 0, _msg.length);
				String message = new String(_msg).trim();
				chatMsg.setMessage(message);
			} else if (messagetype == 1 || messagetype == 2
					|| messagetype == 3 || messagetype == 4) {
				// Types 1 to 4 have no 10-byte gap. The file size sits at offset 69, and the
				// variable-length name starts at 73.
				index = index + 4;
				System.arraycopy(body, index, parameter, 0, 4);
				int filesize = bytes4ToInt(parameter);
				index += 4;
				// file name and url are zero-terminated, with or without zero padding between them
				int len = 0;
				// The name runs up to the first zero byte. If there is no zero before the end, the
				// out-of-bounds exception leads to a null chatMsg.
				while (body[index + len] != 0) {
					len++;
				}
				// The copy includes the terminating zero, which trim then removes. For example,
				// "a.jpg" at offset 73 uses bytes 73 to 78 and leaves index at 79.
				byte[] _name = new byte[len + 1];
				System.arraycopy(body, index, _name, 0, _name.length);
				String filename = new String(_name).trim();
				index += _name.length;
				len = 0;
				// Any run of zero padding between the name and the url is skipped, so the url
				// starts at the next non-zero byte.
				if (body[index] == 0) {
					while (body[index + len] == 0) {
						len++;
					}

				}
				index = index + len;
				len = 0;
				while (body[index + len] != 0) {
					len++;
				}
				byte[] _url = new byte[len + 1];
				System.arraycopy(body, index, _url, 0, _url.length);
				String url = new String(_url).trim();

				chatMsg.setFilesize(filesize);
				chatMsg.setFilename(filename);
				chatMsg.setUrl(url);
			}
			// The header fields are set for every type, including types with no branch above,
			// whose message text stays unset.
			chatMsg.setSenderId(senderid);
			chatMsg.setReceiverId(receiverid);
			chatMsg.setGroupId(groupid);
			chatMsg.setNetId(netid);
			chatMsg.setMessageId(messageid);
			chatMsg.setGroupFlag(groupflag);
			chatMsg.setGrouptime(grouptime);
			chatMsg.setMessageType(messagetype);
			chatMsg.setSendtime(sendtime);
			chatMsg.setOffline(offline);
			chatMsg.setReceipt(receipt);
			chatMsg.setCallreply(callreply);

			chatMsg.setMsgtotal(msgtotal);
			chatMsg.setMsgseq(msgseq);
			chatMsg.setOfflinemsgtotal(offlinemsgtotal);
			chatMsg.setOfflinemsgseq(offlinemsgseq);

			chatMsg.setScrMessageId(scrMessageId);

			// The log entry is written before the group-time check, so messages dropped by that
			// check are still recorded.
			DBLog.writeLoseMesage("setGroupId--" + groupid + "    message---"
					+ chatMsg.getMessage() + "    chatTime---" + sendtime);
			// For group messages, the stored group timespan is compared with sendtime, and a
			// message sent before it is discarded by throwing. For example, with a timespan of
			// 1000, a sendtime of 900 is dropped and a sendtime of 1000 is kept.
			if (!TextUtils.isEmpty(groupid)) {
				int groupTimespan = ChatDAO.getInstance().getGroupTimespan(groupid);
				if (groupTimespan > sendtime) {
					throw new RuntimeException();
				}
			}
		} catch (Exception e) {
			chatMsg = null;
		}

	}
}
