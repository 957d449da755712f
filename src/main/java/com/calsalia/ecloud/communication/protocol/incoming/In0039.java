package com.calsalia.ecloud.communication.protocol.incoming;

import com.calsalia.ecloud.communication.protocol.IncomingMessage;

/**
 * @desc 部门信息下载成功通知协议
 */
public final class In0039 extends IncomingMessage {
}
