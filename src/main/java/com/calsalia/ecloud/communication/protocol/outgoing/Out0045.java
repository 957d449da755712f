/*
 * Encodes a 16-byte request with function number 0x002D that carries two 4-byte integers after the
 * common header: the user id at 8 to 11 and the updatealbum value at 12 to 15. It reports true
 * from isSupportTransactionId, and getUpdatealbum exposes the second value.
 */
package com.calsalia.ecloud.communication.protocol.outgoing;

import com.calsalia.ecloud.communication.protocol.OutgoingMessage;

public final class Out0045 extends OutgoingMessage {


    //用户id
    private final int userid;
    private final int updatealbum;

    public Out0045(final int _userid, final int _updatealbum) {
        super();
        this.userid = _userid;
        this.updatealbum = _updatealbum;
        this.functionNo = 0x002D;
    }

    @Override
    public boolean isSupportTransactionId() {
        return true;
    }

    public int getUpdatealbum() {
        return updatealbum;
    }

    @Override
    public byte[] encode() {
        // 8 header bytes plus two 4-byte values; with no variable-size data, the length never
        // changes.
        length = 16;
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
        intToBytes4(updatealbum, parameter);
        System.arraycopy(parameter, 0, content, 12, 4);

        return content;
    }
}
