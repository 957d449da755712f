/*
 * Encodes the 88-byte request to change a group's name or avatar (function 0x0033). After the
 * common header it writes the operating user id at 8 to 11, the group id zero-padded to 20 bytes
 * at 12 to 31, a type byte fixed at 0 at 32, the group name zero-padded to 51 bytes at 33 to 83,
 * and the modification time at 84 to 87.
 */
package com.calsalia.ecloud.communication.protocol.outgoing;

import com.calsalia.ecloud.communication.protocol.OutgoingMessage;

/**
 * 修改群名或群头像请求
 */
public final class Out0051 extends OutgoingMessage {

    private final int userid;
    private final String groupid;
    private final int moditime;
    private final String groupname;


    /**
     * 修改群名或群头像请求
     *
     * @param _userid    操作用户id
     * @param _groupid   群ID
     * @param _groupname 群名称
     */
    public Out0051(final int _userid, final String _groupid, final String _groupname, final int _moditime) {
        super();
        this.userid = _userid;
        this.groupid = _groupid;
        this.groupname = _groupname;
        this.moditime = _moditime;
        this.functionNo = 0x0033;
    }

    @Override
    public byte[] encode() {
        // 8 + 4 + 20 + 1 + 51 + 4 = 88, so the time ends on the last byte.
        length = 88;
        content = new byte[length];
        byte[] parameter = new byte[4];
        intToBytes2(length, parameter);// 数据长度
        System.arraycopy(parameter, 0, content, 0, 2);
        intToBytes2(functionNo, parameter);// 功能号
        System.arraycopy(parameter, 0, content, 2, 2);
        intToBytes4(transactionId, parameter);// 事务号
        System.arraycopy(parameter, 0, content, 4, 4);
        int index = 8;

        intToBytes4(userid, parameter);
        System.arraycopy(parameter, 0, content, index, 4);
        index += 4;
        //group id
        byte[] _groupid = new byte[20];
        byte[] _groupidbytes = groupid.getBytes();
        // The group id must encode to at most 20 bytes, or arraycopy throws.
        System.arraycopy(_groupidbytes, 0, _groupid, 0, _groupidbytes.length);
        System.arraycopy(_groupid, 0, content, index, _groupid.length);
        index += 20;

        byte[] _type = new byte[1];
        // The type is always 0 here; no constructor argument selects another.
        _type[0] = (byte) 0x00;
        System.arraycopy(_type, 0, content, index, 1);
        index += 1;
        byte[] _groupname = new byte[51];
        byte[] _groupnamebytes = groupname.getBytes();
        // Likewise, the name must fit in 51 bytes; shorter names leave zero padding.
        System.arraycopy(_groupnamebytes, 0, _groupname, 0, _groupnamebytes.length);
        System.arraycopy(_groupname, 0, content, index, _groupname.length);
        index += 51;

        intToBytes4(moditime, parameter);
        System.arraycopy(parameter, 0, content, index, 4);

        return content;
    }
}
