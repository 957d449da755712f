/*
 * Encodes a message to one user (function 0x001D) with a size that depends on the text. The layout
 * is the 8-byte header, the target user id at bytes 8 to 11, the message type byte at 12, a
 * one-byte payload length at 13, and the payload bytes from 14. It reports true from
 * isSupportTransactionId.
 */
package com.calsalia.ecloud.communication.protocol.outgoing;

import com.calsalia.ecloud.communication.protocol.OutgoingMessage;

/**
 * 向用户发送消息
 */
public final class Out0029 extends OutgoingMessage {

    //消息类型
    private final int type;
    //消息
    private final String message;
    //目标用户id
    private final int userid;


    public Out0029(final int _userid, int _msgType, final String _message) {
        super();
        this.userid = _userid;
        this.type = _msgType;
        this.message = _message;
        this.functionNo = 0x001D;
    }

    /**
     * 键盘数据类型
     * 0 ­ 漫画表情
     * 1 ­­ 文字信息
     * ＞1 ­ 可扩展类型
     * 255 - 系统消息
     */
    public int getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public boolean isSupportTransactionId() {
        return true;
    }

    @Override
    public byte[] encode() {
        // String.valueOf turns a null message into the text "null", so a null message is sent as
        // those four characters rather than throwing.
        byte[] _message = String.valueOf(message).getBytes();

        // Example: a 5-byte payload gives 14 + 5 = 19 bytes, and that total goes into the length
        // field.
        length = 14 + _message.length;
        content = new byte[length];
        byte[] parameter = new byte[4];
        intToBytes2(length, parameter);// 数据长度
        System.arraycopy(parameter, 0, content, 0, 2);
        intToBytes2(functionNo, parameter);// 功能号
        System.arraycopy(parameter, 0, content, 2, 2);
        intToBytes4(transactionId, parameter);// 事务号
        System.arraycopy(parameter, 0, content, 4, 4);

        intToBytes4(userid, parameter);
        System.arraycopy(parameter, 0, content, 8, 4);

        byte[] _type = new byte[1];
        _type[0] = (byte) type;
        System.arraycopy(_type, 0, content, 12, 1);

        byte[] _len = new byte[1];
        // The count byte keeps only the low 8 bits of the payload size, while the header length
        // counts every byte.
        _len[0] = (byte) _message.length;
        System.arraycopy(_len, 0, content, 13, 1);
        //消息内容
        System.arraycopy(_message, 0, content, 14, _message.length);
        return content;
    }
}
