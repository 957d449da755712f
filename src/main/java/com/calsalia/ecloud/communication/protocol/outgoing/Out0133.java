/*
 * Encodes function 0x85 as a fixed 22-byte frame. It holds the eight-byte header, an eight-byte
 * message id built by ByteBufferUtils.longToBytes8, a four-byte user id and a two-byte return
 * code. The length is fixed in the constructor, and encode fills content at a running index.
 */
package com.calsalia.ecloud.communication.protocol.outgoing;

import com.calsalia.ecloud.communication.protocol.ByteBufferUtils;
import com.calsalia.ecloud.communication.protocol.OutgoingMessage;

public final class Out0133 extends OutgoingMessage {
    
	/**消息id**/
    private long messageid;
	
	/**用户id**/
    private int userid;
    
    /**返回码**/
    private int retcode;
    
    public Out0133(long messageid, int userid, int retcode) {
        super();
        this.messageid = messageid;
        this.userid = userid;
        this.retcode = retcode;
        
        this.length = 2 + 2 + 4 + 8 + 4 + 2;
        this.functionNo = 0x85;
    }
    
    @Override
    public byte[] encode() {
        this.content = new byte[length];
        int index = 0;
        byte[] temp = new byte[4];
        
        intToBytes2(length, temp);
        System.arraycopy(temp, 0, content, index, 2);
        index += 2;
        
        intToBytes2(functionNo, temp);
        System.arraycopy(temp, 0, content, index, 2);
        index += 2;
        
        intToBytes4(transactionId, temp);
        System.arraycopy(temp, 0, content, index, 4);
        index += 4;
        
        // The message id is the only 64-bit field, so it goes through a separate helper; the
        // inherited helpers used here write at most four bytes.
        byte[] _messageid = ByteBufferUtils.longToBytes8(messageid);
        System.arraycopy(_messageid, 0, content, index, 8);
        index += 8;
        
        intToBytes4(userid, temp);
        System.arraycopy(temp, 0, content, index, 4);
        index += 4;
        
        byte[] _retcode = new byte[2];
        intToBytes2(retcode, _retcode);
        // Unlike the one-byte fields in other frames, the return code keeps both bytes from
        // intToBytes2. It ends at offset 22, the frame length.
        System.arraycopy(_retcode, 0, content, index, 2);
   
        return content;
    }

}
