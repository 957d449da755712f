/*
 * Encodes a discussion-group request (function 0x0039) whose type byte selects the action listed
 * on the type field. After the common header it writes the user id at 8 to 11, the group id
 * zero-padded to 20 bytes at 12 to 31, the type byte at 32, the creation time at 33 to 36, a
 * 2-byte member count at 37 and 38, and each member id as 4 bytes from 39, in array order.
 */
package com.calsalia.ecloud.communication.protocol.outgoing;

import com.calsalia.ecloud.communication.protocol.OutgoingMessage;

/***
 * 创建讨论组请求
 *
 */
public final class Out0057 extends OutgoingMessage {

    /**
     * 会话编号 ，由服务器产生（新建讨论组请求取值为null，非必填）
     */
    private final String groupid;
    /**
     * 讨论组创建者
     */
    private final int userid;
    /**
     * 1：新创建会话
     2：添加用户
     3、踢用户
     4、自己退出
     5、解散会话
     6、获取讨论组信息
     */
    private final int type;
    /**
     * 会话的创建时间，如果为null填入0
     */
    private final int createtime;

    /**
     * 原有用户(按照顺序排序)，如果type == 1且usercount== 0取默认值自己
     */
    private final int[] users;


    /**
     * 创建会话
     *
     * @param _groupid    会话编号 ，由服务器产生（新建讨论组请求取值为null，非必填）
     * @param _userid     讨论组创建者
     * @param _type       1：新创建会话
     * @param _createtime 会话的创建时间，如果为null填入0
     * @param _users      原有用户(按照顺序排序)，如果type == 1且usercount== 0取默认值自己
     */
    public Out0057(final int _userid, final String _groupid, final int _type, final int _createtime, final int[] _users) {
        super();
        this.userid = _userid;
        this.groupid = _groupid;
        this.type = _type;
        this.users = _users;
        this.createtime = _createtime;
        this.functionNo = 0x0039;
    }

    @Override
    public byte[] encode() {
        int index;
        // users must be non-null; an empty array gives a 39-byte message with a count of 0.
        final int usercount = users.length;

        // Works out to 39 plus 4 per member, matching the offsets written below; two members give
        // 41 + 8 - 2 = 47 bytes.
        length = 41 + (usercount * 4) - 2;
        content = new byte[length];
        byte[] parameter = new byte[4];
        intToBytes2(length, parameter);// 数据长度
        System.arraycopy(parameter, 0, content, 0, 2);
        intToBytes2(functionNo, parameter);// 功能号
        System.arraycopy(parameter, 0, content, 2, 2);
        intToBytes4(transactionId, parameter);// 事务号
        System.arraycopy(parameter, 0, content, 4, 4);
        index = 8;

        intToBytes4(userid, parameter);
        System.arraycopy(parameter, 0, content, index, 4);
        index += 4;
        //会话ID
        byte[] _groupid = new byte[20];
        byte[] _groupidbytes = groupid.getBytes();
        // The id must encode to at most 20 bytes or arraycopy throws; shorter ids are zero-padded.
        System.arraycopy(_groupidbytes, 0, _groupid, 0, _groupidbytes.length);
        System.arraycopy(_groupid, 0, content, index, _groupid.length);
        index += _groupid.length;
        //操作类型
        byte[] _type = new byte[1];
        _type[0] = (byte) this.type;
        System.arraycopy(_type, 0, content, index, 1);
        index += 1;
        //创建时间
        intToBytes4(createtime, parameter);
        System.arraycopy(parameter, 0, content, index, 4);
        index += 4;
        //成员数
        intToBytes2(usercount, parameter);
        System.arraycopy(parameter, 0, content, index, 2);
        index += 2;
        // 群成员
        for (int i = 0; i < usercount; i++) {
            // This local hides the creator field and holds a member id.
            final int userid = users[i];

            intToBytes4(userid, parameter);
            System.arraycopy(parameter, 0, content, index, 4);
            index += 4;
        }

        return content;
    }
}
