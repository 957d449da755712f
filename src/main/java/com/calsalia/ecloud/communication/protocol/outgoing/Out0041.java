/*
 * Encodes the request for the user's group list (function 0x0029) as 21 bytes: the common header,
 * the user id at 8 to 11, the enterprise id at 12 to 15, the login type byte at 16, and the
 * timestamp at 17 to 20.
 */
package com.calsalia.ecloud.communication.protocol.outgoing;

import com.calsalia.ecloud.communication.protocol.OutgoingMessage;

/**
 * 获取我的群组列表
 */
public class Out0041 extends OutgoingMessage {
    private final int userid;
    private final int enterpriseid;
    private final int utimestamp;

    /**
     * Always 1; as a final field set inline, no caller can choose another login type.
     */
    private final int logintype = 1;

    public Out0041(final int userid, final int enterpriseid, final int utimestamp) {
        super();
        this.userid = userid;
        this.enterpriseid = enterpriseid;
        this.utimestamp = utimestamp;
        this.functionNo = 0x0029;
    }

    @Override
    public byte[] encode() {
        // Sum of parts: 8 header bytes, two 4-byte ids, one type byte and a 4-byte timestamp.
        length = 21;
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
        //企业ID
        intToBytes4(enterpriseid, parameter);
        System.arraycopy(parameter, 0, content, 12, 4);
        //登录类型
        byte[] _type = new byte[1];
        _type[0] = (byte) logintype;
        System.arraycopy(_type, 0, content, 16, 1);
        //时间戳
        intToBytes4(utimestamp, parameter);
        System.arraycopy(parameter, 0, content, 17, 4);

        return content;
    }
}
