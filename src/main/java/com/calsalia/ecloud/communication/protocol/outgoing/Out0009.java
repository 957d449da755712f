/*
 * Builds the reply the client sends when the server asks for it after connecting. It uses its own
 * fixed 63-byte layout instead of the common header: the text "req", a length byte at offset 4,
 * function number 9 at offset 6, an OS byte, a 20-byte version field, a username-type byte, and a
 * username of up to 29 bytes preceded by its length byte.
 */
package com.calsalia.ecloud.communication.protocol.outgoing;

import com.calsalia.ecloud.communication.protocol.OutgoingMessage;

/***
 * 客户端连接完服务器后，会收到服务器的连接请求，
 * 客户端收到请求后会送出此请求回应服务器
 *
 ***/
public class Out0009 extends OutgoingMessage {
    private static String httpHeader = "req";

    private String version = "";
    private String username = "";

    public Out0009(String _version, String _username) {
        version = _version;
        username = _username;
    }

    @Override
    public byte[] encode() {
        int index = 0;
        // 34 bytes of fixed fields plus the 29-byte username maximum.
        byte[] content = new byte[63];
        int versionlength;
        int userlength;
        System.arraycopy(httpHeader.getBytes(), 0, content, 0, httpHeader.length());
        index += httpHeader.length();
        content[index + 1] = 60;// 数据长度，末尾会重新写入
        index += 1;
        index += 1;
        content[index + 1] = 9;// 功能号
        index += 2;
        // Bytes 7 to 10 are skipped and stay zero.
        index += 4;// 事务号
        content[index] = 0x00;// 操作系统类型 0 Android 1 IOS 暂时写死
        index += 1;
        versionlength = version.length();
        if (versionlength > 20)
            versionlength = 20;
        System.arraycopy(version.getBytes(), 0, content, index, versionlength);
        index += 20;
        content[index] = 0x01;// 用户名类型 0 qq 1 邮箱 暂时写死
        index += 1;
        byte[] _message = username.getBytes();
        userlength = _message.length;
        if (userlength > 29)
            userlength = 29;
        content[index] = (byte) userlength;// 用户长度
        index += 1;
        System.arraycopy(username.getBytes(), 0, content, index, userlength);
        // Replaces the placeholder 60 with the offset where the username ends: a 10-byte username
        // gives 34 + 10 = 44. The returned array stays 63 bytes, zero-filled past that point.
        content[4] = (byte) (index + userlength);
        return content;

    }

    @Override
    public String toString() {
        return "Out0009{" +
                "version='" + version + '\'' +
                ", username='" + username + '\'' +
                '}';
    }
}
