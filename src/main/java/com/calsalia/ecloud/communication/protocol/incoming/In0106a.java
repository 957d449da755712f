/*
 * Decodes a contacts reply into a ContactAck built by the constructor, and passes it with the
 * result to onContactsAck after the base class's messageReceived has run. A nonzero result stops
 * decoding right after it is read, so only a zero result fills the ack. On success the body is 387
 * bytes: two skipped bytes, a 4-byte result, six 1-byte flags, three pairs of a 100-byte path and
 * a 21-byte psd field, and three 4-byte times.
 */
package com.calsalia.ecloud.communication.protocol.incoming;

import com.calsalia.ecloud.communication.impl.ECloudMessenger;
import com.calsalia.ecloud.communication.protocol.ECloudSession;
import com.calsalia.ecloud.communication.protocol.IncomingMessage;
import com.calsalia.ecloud.model.ContactAck;

/**
 * 企业通讯录响应
 */
public class In0106a extends IncomingMessage {

	/**
	 * One instance per message, filled field by field in decode and forwarded as is.
	 */
	private ContactAck contactAck;
	private int result;

	public In0106a(){
		contactAck = new ContactAck();
	}

	@Override
	public void messageReceived(ECloudSession session) {
		super.messageReceived(session);

		ECloudMessenger messenger = session.getMessenger();
		
		messenger.onContactsAck(result, contactAck); 
	}
	
	@Override
	public void decode(byte[] messageBytes) {
		super.decode(messageBytes);

		int position = 0;
		byte[] bytes2 = new byte[4];
		byte[] bytes4 = new byte[4];

		// 前2字节读出后不使用
		System.arraycopy(body, position, bytes2, 0, 2);
		bytes2ToInt(bytes2);
		position+=2;

		// result
		System.arraycopy(body, position, bytes4, 0, 4);
		// The result sits at offset 2, after the two skipped bytes.
		result = bytes4ToInt(bytes4);
		position+=4;
		// On failure the rest of the body is not read, and contactAck keeps whatever it held after
		// construction but is still forwarded.
		if(result!=0){
			return;
		}

		// typeDept
		contactAck.typeDept = body[position];
		position+=1;
		// typeDeptUser
		contactAck.typeDeptUser = body[position];
		position+=1;
		// typeUser
		contactAck.typeUser = body[position];
		position+=1;

		// downLoadDept
		contactAck.downLoadDept = body[position];
		position+=1;
		// downLoadDeptUser
		contactAck.downLoadDeptUser = body[position];
		position+=1;
		// downLoadUser
		contactAck.downLoadUser = body[position];
		position+=1;

		// Both buffers are reused for all three pairs, and each copy fills them completely, so no
		// bytes carry over. The pairs start at offsets 12, 133 and 254.
		byte[] bytePath = new byte[100];
		byte[] bytePsw = new byte[21];
		// pathDept
		System.arraycopy(body, position, bytePath, 0,bytePath.length);
		contactAck.pathDept = new String(bytePath).trim();
		position+= bytePath.length;
		// psdDept
		System.arraycopy(body, position, bytePsw, 0, bytePsw.length);
		contactAck.psdDept = new String(bytePsw).trim();
		position+= bytePsw.length;

		// pathDeptUser
		System.arraycopy(body, position, bytePath, 0,bytePath.length);
		contactAck.pathDeptUser = new String(bytePath).trim();
		position+= bytePath.length;
		// psdDeptUser
		System.arraycopy(body, position, bytePsw, 0, bytePsw.length);
		contactAck.psdDeptUser = new String(bytePsw).trim();
		position+= bytePsw.length;

		// pathUser
		System.arraycopy(body, position, bytePath, 0,bytePath.length);
		contactAck.pathUser = new String(bytePath).trim();
		position+= bytePath.length;
		// psdUser
		System.arraycopy(body, position, bytePsw, 0, bytePsw.length);
		contactAck.psdUser = new String(bytePsw).trim();
		position+= bytePsw.length;

		// timeDept
		System.arraycopy(body, position, bytes4, 0,bytes4.length);
		contactAck.timeDept = bytes4ToInt(bytes4);
		position+= bytes4.length;

		// timeDeptUser
		System.arraycopy(body, position, bytes4, 0,bytes4.length);
		contactAck.timeDeptUser = bytes4ToInt(bytes4);
		position+= bytes4.length;

		// timeUser
		System.arraycopy(body, position, bytes4, 0,bytes4.length);
		contactAck.timeUser = bytes4ToInt(bytes4);
		position+= bytes4.length;

	}

}
