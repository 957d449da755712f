/*
 * Encodes a 21-byte request with function number 0x002B, in the same layout as the group-list
 * request. After the common header come the user id, the enterprise id, a type byte fixed at 1 at
 * offset 16, and the value passed as currenttime at 17 to 20.
 */
package com.calsalia.ecloud.communication.protocol.outgoing;

import com.calsalia.ecloud.communication.protocol.OutgoingMessage;

public final class Out0043 extends OutgoingMessage {

    public Out0043(final int userid, final int enterpriseid, final int currenttime) {
        super();
        this.userid = userid;
        this.enterpriseid = enterpriseid;
        this.timestamp = currenttime;
        this.functionNo = 0x002B;
    }


    /**
     * Declared after the constructor, which Java permits; each final field still gets its single
     * assignment there.
     */
    private final int userid;
    private final int enterpriseid;
    private final int timestamp;

    @Override
    public byte[] encode() {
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
        // The type byte is a literal 1 here; no argument changes it.
        _type[0] = (byte) 1;
        System.arraycopy(_type, 0, content, 16, 1);
        //时间戳
        intToBytes4(timestamp, parameter);
        System.arraycopy(parameter, 0, content, 17, 4);

        return content;
    }

}
