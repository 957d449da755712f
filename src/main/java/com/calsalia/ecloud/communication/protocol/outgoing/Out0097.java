/*
 * Encodes function 97 as an eight-byte header followed by a UTF-8 JSON body. The body carries the
 * recipient pid, the sender usercode, the message type and a nested content object holding
 * sequence and text. The frame length comes from the serialized body, so it changes from message
 * to message.
 */
package com.calsalia.ecloud.communication.protocol.outgoing;

import com.calsalia.ecloud.communication.protocol.OutgoingMessage;

import org.json.JSONObject;

/**
 * 功能号：97
 */
public class Out0097 extends OutgoingMessage {
    
    private final int sequence;
    
    private final String usercode;
    
    private final int pid;
    
    private final String contentText;
    
    private final String msgType;

    public Out0097(int sequence, String usercode, int pid, String contentText, String msgType) {
        super();
        this.sequence = sequence;
        this.functionNo = 97;
        this.usercode = usercode;
        this.pid = pid;
        this.contentText = contentText;
        this.msgType = msgType;
    }


    @Override
    public byte[] encode() {
        JSONObject jsonobj = new JSONObject();
        JSONObject jsoncontent = new JSONObject();
        try {
            // toUser is written as a JSON number taken from pid, while fromUser is a string. The
            // nested content object is attached only after its own keys are set.
            jsonobj.put("toUser", pid);
            jsonobj.put("fromUser", usercode);
            jsonobj.put("msgType", msgType);
            jsoncontent.put("sequence", sequence);
            jsoncontent.put("text", contentText);
            jsonobj.put("content", jsoncontent);
            byte[] _xml = jsonobj.toString().getBytes("utf-8");
            // The total length is the eight header bytes plus the UTF-8 byte count of the JSON.
            // For example, a 120-byte body gives 128, and that value goes into the two-byte
            // MSG_LEN field.
            this.length = 2 + 2 + 4 + _xml.length;
            content = new byte[length];
            int index = 0;
            byte[] parameter = new byte[4];
            
            //MSG_LEN
            intToBytes2(length, parameter);
            System.arraycopy(parameter, 0, content, index, 2);
            index += 2;
            
            //FUNCNO
            intToBytes2(functionNo, parameter);
            System.arraycopy(parameter, 0, content, index, 2);
            index += 2;
            
            //FRAMESEQNO
            intToBytes4(transactionId, parameter);
            System.arraycopy(parameter, 0, content, index, 4);
            index += 4;
            
            System.arraycopy(_xml, 0, content, index, _xml.length);
            return content;
            
        } catch (Exception e) {
            // Any failure while building or encoding the JSON is printed and reported as a null
            // return, so callers must check for null instead of catching an exception.
            e.printStackTrace();
            return null;
        }
    }

}
