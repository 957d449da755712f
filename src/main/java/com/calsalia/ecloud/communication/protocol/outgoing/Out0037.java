/*
 * Encodes a 21-byte request with function number 0x0025. After the common header come the user id
 * at 8 to 11, the enterprise id at 12 to 15, a type byte fixed at 1 at offset 16, and the
 * timestamp at 17 to 20.
 */
package com.calsalia.ecloud.communication.protocol.outgoing;

import com.calsalia.ecloud.communication.protocol.OutgoingMessage;

public final class Out0037 extends OutgoingMessage {
    private final int mDtimestamp;
    private final int menterpriseid;
    private final int mUserid;

    public Out0037(final int _userid, final int _enterpriseid, final int _dtimestamp) {
        super();

        this.mUserid = _userid;
        this.menterpriseid = _enterpriseid;
        this.mDtimestamp = _dtimestamp;
        this.functionNo = 0x0025;
    }

    @Override
    public byte[] encode() {
        // 8 header bytes + 4 + 4 + 1 + 4 = 21, so the last copy ends exactly at the buffer end.
        length = 21;
        content = new byte[length];
        byte[] parameter = new byte[4];
        intToBytes2(length, parameter);// 数据长度
        System.arraycopy(parameter, 0, content, 0, 2);
        intToBytes2(functionNo, parameter);// 功能号
        System.arraycopy(parameter, 0, content, 2, 2);
        intToBytes4(transactionId, parameter);// 事务号
        System.arraycopy(parameter, 0, content, 4, 4);

        intToBytes4(mUserid, parameter); // userid
        System.arraycopy(parameter, 0, content, 8, 4);

        intToBytes4(menterpriseid, parameter);  // enterpriseid
        System.arraycopy(parameter, 0, content, 12, 4);

        byte[] _type = new byte[1];
        // The type byte is a constant; no constructor argument changes it.
        _type[0] = (byte) 0x01;
        System.arraycopy(_type, 0, content, 16, 1);

        intToBytes4(mDtimestamp, parameter); // timestamp
        System.arraycopy(parameter, 0, content, 17, 4);

        return content;
    }
}
