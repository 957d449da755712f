/*
 * Encodes function 100 as an eight-byte header followed by an XML text body. The body lists the
 * recipient, sender, creation time, message type, a payload chosen by type, and a message id. The
 * constructor takes the transaction id directly, and encode uses it both as the frame sequence
 * number and as the MsgId element.
 */
package com.calsalia.ecloud.communication.protocol.outgoing;

import com.calsalia.ecloud.communication.protocol.OutgoingMessage;

public class Out0100 extends OutgoingMessage {
    
    private final String toUser;
    
    private final String fromUser;
    
    private final String msgtype;
    
    private final String msg;
    
    private final int chattime;
    
    

    public Out0100(String toUser, String fromUser, String msgtype, String msg, int chattime, int transactionid) {
        super();
        this.toUser = toUser;
        this.fromUser = fromUser;
        this.msgtype = msgtype;
        this.msg = msg;
        this.chattime = chattime;
        this.transactionId = transactionid;
        this.functionNo = 100;
    }



    @Override
    public byte[] encode() {
        StringBuilder sb = new StringBuilder();
        sb.append("<xml>");
        sb.append("<ToUserName>").append(escapeText(toUser)).append("</ToUserName>");
        sb.append("<FromUserName>").append(escapeText(fromUser)).append("</FromUserName>");
        sb.append("<CreateTime>").append(chattime).append("</CreateTime>");
        sb.append("<MsgType>").append(escapeText(msgtype)).append("</MsgType>");
        // Only "text" and "image" add a payload element: Content for text and PicUrl for image,
        // both wrapped in CDATA. Any other msgtype sends the envelope with no payload. msgtype
        // must be non-null here, or equals throws.
        if (msgtype.equals("text")) {
            sb.append("<Content><![CDATA[").append(cdataText(msg)).append("]]></Content>");
        } else if (msgtype.equals("image")) {
            sb.append("<PicUrl><![CDATA[").append(cdataText(msg)).append("]]></PicUrl>");
        }
        sb.append("<MsgId>").append(transactionId).append("</MsgId>");
        // getBytes() uses the platform default charset and the length counts the resulting bytes,
        // so non-ASCII text grows the frame by its encoded size.
        byte[] _xml = sb.toString().getBytes();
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
    }

    private static String escapeText(String s) {
        // String.valueOf turns null into the text "null" instead of failing. The & is replaced
        // first so that the entities produced by the later replacements are not escaped a second
        // time.
        return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String cdataText(String s) {
        // Splits each "]]>" across two CDATA sections so the text cannot close its block early.
        // For example, "a]]>b" becomes "a]]]]><![CDATA[>b".
        return String.valueOf(s).replace("]]>", "]]]]><![CDATA[>");
    }

}
