/*
 * Decodes a 20-byte body of five 4-byte integers, a company id followed by four last-download
 * timestamps. It hands them unchanged and in wire order to onCompLastTimeNotice.
 */
package com.calsalia.ecloud.communication.protocol.incoming;

import com.calsalia.ecloud.communication.impl.ECloudMessenger;
import com.calsalia.ecloud.communication.protocol.ECloudSession;
import com.calsalia.ecloud.communication.protocol.IncomingMessage;

/**
 * 企业最后下载通知
 *
 */
public final class In0099 extends IncomingMessage {
    private int compid;
    private int dtimestamp;
    private int dutimestamp;
    private int utimestamp;
    private int vgutimestamp;

    /**
     * 接收到企业最后下载时间通知
     */
    @Override
    public void messageReceived(ECloudSession session) {
        ECloudMessenger messenger = session.getMessenger();
        messenger.onCompLastTimeNotice(compid, dtimestamp, dutimestamp, utimestamp, vgutimestamp);
    }

    /**
     * 解码得到参数
     */
    @Override
    public void decode(byte[] messageContent) {
        super.decode(messageContent);

        // One buffer serves all five fields; each copy rewrites all four bytes, so nothing carries
        // over from the previous field.
        byte[] reference = new byte[4];
        int position = 0;

        // 公司id
        System.arraycopy(body, position, reference, 0, 4);
        compid = bytes4ToInt(reference);
        // Offsets advance in steps of 4, so the fields sit at 0, 4, 8, 12 and 16.
        position += 4;

        // 部门最后下载时间
        System.arraycopy(body, position, reference, 0, 4);
        dtimestamp = bytes4ToInt(reference);
        position += 4;

        // 部门用户最后下载时间
        System.arraycopy(body, position, reference, 0, 4);
        dutimestamp = bytes4ToInt(reference);
        position += 4;

        // 用户最后下载时间
        System.arraycopy(body, position, reference, 0, 4);
        utimestamp = bytes4ToInt(reference);
        position += 4;

        // vgutimestamp
        System.arraycopy(body, position, reference, 0, 4);
        // No position update follows because this is the last field.
        vgutimestamp = bytes4ToInt(reference);
    }
}
