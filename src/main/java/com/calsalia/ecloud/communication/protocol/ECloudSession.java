/*
 * Wraps a socket session and pairs outgoing requests with their replies by transaction id. The
 * constructor builds a SocketSession, and init installs the message recognizer and a listener on
 * it. sendAsynchronousMessage numbers messages that support an id, the listener stores each such
 * message in outgoingChain once it has been sent, and on receipt it looks up the reply's id to
 * attach the request before calling the reply's messageReceived. Exceptions and disconnects are
 * passed to the messenger.
 */
package com.calsalia.ecloud.communication.protocol;

import android.util.Log;

import com.calsalia.ecloud.communication.exception.MessageNotSendException;
import com.calsalia.ecloud.communication.impl.ECloudMessenger;
import com.calsalia.ecloud.communication.net.MessageRecognizer;
import com.calsalia.ecloud.communication.net.Session;
import com.calsalia.ecloud.communication.net.SessionListener;
import com.calsalia.ecloud.communication.net.SocketSession;
import com.calsalia.ecloud.utils.DBLog;

import java.util.HashMap;

/**
 * 会话类
 *
 */
public class ECloudSession {

    private ECloudMessenger messenger; //通信器
    private Session session; //会话类
    /**
     * Per-session counter, so ids restart at 1 for each new ECloudSession.
     */
    private final TransactionId trId = new TransactionId(); //消息流水号
    /**
     * Keyed by transaction id. Entries are added in messageSent and removed only when close clears
     * them all; a reused id replaces the older entry.
     */
    private final HashMap<Integer, OutgoingMessage> outgoingChain = new HashMap<Integer, OutgoingMessage>(20); //出站链

    /**
     * 构造函数
     * @param messenger 通信器
     */
    public ECloudSession(ECloudMessenger messenger) {
        this.messenger = messenger;
        session = new SocketSession();
        // Must run after session is assigned, since init calls setters on it.
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        session.setMessagerecognizer(MessageRecognizer.getInstance()); //消息标识
        //消息监听
        session.setSessionListener(new SessionListener() {

            @Override
            public void exceptionCaught(MessageNotSendException throwable) throws Exception {//异常处理
                messenger.fireExceptionCaught(throwable);
            }

            @Override
            public void messageReceived(Session session, IncomingMessage incoming) throws Exception {//消息回报
                //出站消息存在 存入相应入站消息的出站消息
                int trId = incoming.getTransactionId(); //从请求帧中取得流水号
                OutgoingMessage outgoing;
                // A reply whose id has no entry gets no outgoing message, so handlers must accept
                // a null getOutgoingMessage(), as In0030 does.
                if ((outgoing = outgoingChain.get(trId)) != null)
                    incoming.setOutgoingMessage(outgoing);
                incoming.messageReceived(ECloudSession.this); //回调
            }

            @Override
            public void messageSent(OutgoingMessage outgoing) throws Exception {//消息已发送
                // Stored only after sending, keyed by the id that sendAsynchronousMessage
                // assigned.
                if (outgoing.isSupportTransactionId())
                    outgoingChain.put(outgoing.getTransactionId(), outgoing); //增加到链表中

            }

            @Override
            public void disconnected() {
                messenger.onDisconnected();
            }

        });
    }

    /**
     * 得到通信器
     */
    public ECloudMessenger getMessenger() {
        return messenger;
    }

    /**
     * 会话启动
     * @param serviceip 服务器ip
     * @param serviceport 服务器端口
     * @return 是否启动成功
     */
    public boolean start(String serviceip, int serviceport) {
		boolean startFlag = false;
        // After destroy() session is null, so start logs and returns false instead of starting.
        if(null == session) {
            DBLog.writeLoseMesage("ECloudSession null == session 企云失败");
        } else {
            startFlag = session.start(serviceip, serviceport);
            Log.i("ECloudSession", "企云启动:" + startFlag);
            DBLog.writeLoseMesage("ECloudSession 企云启动:" + startFlag);
        }

        return startFlag;
    }

    /**
     * 会话停止
     */
    public void close() {
        session.close();
        // Requests still awaiting replies are dropped, so later replies to them find no entry.
        outgoingChain.clear();
        DBLog.writeLoseMesage("ECloudSession 企云停止");
        Log.i("ECloudSession", "企云停止");
    }

    /**
     * 会话销毁
     */
    public void destroy() {
        DBLog.writeLoseMesage("ECloudSession destroy() 企云销毁");
        session = null;
        messenger = null;
    }

    /**
     * 设置sessionId
     * @param sessionid sessionId
     */
    public void setSessionId(int sessionid) {
        session.setSessionId(sessionid);
    }

    /**
     * 发送异步消息
     * @param message 出站消息
     */
    public void sendAsynchronousMessage(OutgoingMessage message) {
        // The id is set before write so the message carries the same id that messageSent will use
        // as the chain key.
        if (message.isSupportTransactionId()) {
            message.setTransactionId(trId.nextTransactionId());
        }
 	   	session.write(message);
    }
}
