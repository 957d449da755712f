/*
 * Encodes the login request (function 0x0015): the common 8-byte header, then a 20-byte version
 * field, a length-prefixed email of up to 29 bytes, a terminal byte fixed at 1, a 16-byte password
 * field and seven zero bytes. It fills an oversized 128-byte buffer, rewrites the length, and
 * returns a copy cut to the bytes actually used. Each call also writes a log line through DBLog.
 */
package com.calsalia.ecloud.communication.protocol.outgoing;

import com.calsalia.ecloud.communication.protocol.OutgoingMessage;
import com.calsalia.ecloud.utils.DBLog;

/***
 * 登录请求
 *
 ***/
public final class Out0021 extends OutgoingMessage {
    /**
     * The largest possible message is 8 + 20 + 1 + 29 + 1 + 16 + 6 + 1 = 82 bytes, so 128 always
     * has room.
     */
    private static final int CONTENT_LEN = 128;    //缓冲区长度，编码后按实际长度截取
    private static final int MAC_ADDR_MAXLEN = 6;
    private static final int EMAIL_LEN = 29;
    private static final int PASSWORD_LEN = 16;


    private final String mVersion;
    private final String mEmail;
    private final String mPassword;
    private final int mTerminal;

    /**
     * 登录请求
     *
     * @param _email    登录邮箱
     * @param _password 登录密码
     * @param _version  APP版本号
     */
    public Out0021(final String _email, final String _password, final String _version) {
        super();

        this.mTerminal = 0x01;

        this.functionNo = 0x0015;

        this.mEmail = _email;
        this.mPassword = _password;
        this.mVersion = _version;
    }

    @Override
    public byte[] encode() {
        DBLog.writeLoseMesage("Out0021:发送登录请求");
        length = CONTENT_LEN;
        content = new byte[length];
        byte[] parameter = new byte[4];

        intToBytes2(length, parameter);// 数据长度
        System.arraycopy(parameter, 0, content, 0, 2);
        intToBytes2(functionNo, parameter);// 功能号
        System.arraycopy(parameter, 0, content, 2, 2);
        intToBytes4(transactionId, parameter);// 事务号
        System.arraycopy(parameter, 0, content, 4, 4);
        int index = 8;
        byte[] _version = mVersion.getBytes();
        System.arraycopy(_version, 0, content, index, _version.length <= 20 ? _version.length : 20);
        index += 20;
        byte[] _email = mEmail.getBytes();
        int _email_len = _email.length > EMAIL_LEN ? EMAIL_LEN : _email.length;
        content[index] = (byte) _email_len;
        index += 1;
        System.arraycopy(_email, 0, content, index, _email_len);
        index += _email_len;
        content[index] = (byte) mTerminal;
        index += 1;
        byte[] _password = mPassword.getBytes();
        int i = _password.length <= PASSWORD_LEN ? _password.length : PASSWORD_LEN;
        System.arraycopy(_password, 0, content, index, i);
        // The password field always takes 16 bytes, and shorter passwords leave zero padding, so
        // the email is the only variable-size part.
        index += PASSWORD_LEN;

        //mac
        index += MAC_ADDR_MAXLEN;
        index += 1;

        // Replaces the provisional 128 with the real size, which is 53 plus the email byte count:
        // a 15-byte email gives 68, and the returned copy is 68 bytes long.
        intToBytes2(index, parameter);// 数据长度
        System.arraycopy(parameter, 0, content, 0, 2);
        byte[] content_new = new byte[index];
        System.arraycopy(content, 0, content_new, 0, index);

        return content_new;
    }
}
