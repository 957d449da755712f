/*
 * Base class for a network session: subclasses supply start, close and write, and pass received
 * bytes to recognizeMessageAndDispatch. That method cuts the bytes into length-prefixed packets,
 * has the MessageRecognizer pick and decode each one, and queues the results on a MsgDispatcher
 * thread, which hands them one at a time to the SessionListener. The recognizer, dispatcher and
 * listener must all be set before data arrives, because these paths use them without null checks.
 * Listener exceptions are caught, so a failing callback does not stop dispatch.
 */
package com.calsalia.ecloud.communication.net;

import android.util.Log;

import com.calsalia.ecloud.communication.exception.MessageNotSendException;
import com.calsalia.ecloud.communication.protocol.ByteBufferUtils;
import com.calsalia.ecloud.communication.protocol.IncomingMessage;
import com.calsalia.ecloud.communication.protocol.OutgoingMessage;

import java.util.Vector;

/**
 * 这个类用于实现网络通话线程并维持。
 * 
 */
public abstract class Session {

	public abstract boolean start(String host, int port);

	public abstract void close();
	
	public abstract void write(OutgoingMessage msg);

	public void setSessionId(int id){
		sessionid = id;
	}
	
	public void setSessionListener(SessionListener sl) {
		sessionListener = sl;
	}

	public void setMessagerecognizer(MessageRecognizer messagerecognizer) {
		this.messagerecognizer = messagerecognizer;
	}

	public boolean isAvailable(){
		return isAvailable;
	}
	
	/**
	 * Each packet's 2-byte prefix counts the whole packet, prefix included. With 10 bytes whose
	 * first prefix is 6, bytes 0 to 5 form one packet and the loop resumes at offset 6 with 4
	 * bytes left. A prefix below 2 or above the remaining count ends the loop, which keeps a zero
	 * length from looping forever, and any leftover bytes are dropped.
	 */
	protected void recognizeMessageAndDispatch(byte[] bytebuffer) {
		if (bytebuffer==null || bytebuffer.length==0)
			return;
		int totalLen = bytebuffer.length;
		int offSet = 0;
		byte[] _dataLen = new byte[2];
		while (totalLen >= _dataLen.length) {
			System.arraycopy(bytebuffer, offSet, _dataLen, 0, _dataLen.length);
			int dataLen = ByteBufferUtils.bytes2ToInt(_dataLen);
			Log.i("Session", "packetContent.length="+dataLen);
			if (dataLen < _dataLen.length || dataLen > totalLen)
				break;
			byte[] packetContent = new byte[dataLen];
			System.arraycopy(bytebuffer, offSet, packetContent, 0, packetContent.length);
			IncomingMessage imsg = recognizeMessage(packetContent);
			if (imsg != null)
				msgDispatcher.dispacthMsg(imsg);
			totalLen -= dataLen;
			offSet += dataLen;
		}
	}

	protected IncomingMessage recognizeMessage(byte[] datas) {
		IncomingMessage inMessage = messagerecognizer.recognize(datas);
		if (inMessage == null) {
			return null;
		}
		inMessage.decode(datas);
		return inMessage;
	}

	protected void fireMessageReceived(IncomingMessage imsg) {
		try {
			sessionListener.messageReceived(this, imsg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void fireMessageSent(OutgoingMessage omsg) {
		try {
			sessionListener.messageSent(omsg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void fireExceptionCaught(MessageNotSendException exception) {
		try {
			sessionListener.exceptionCaught(exception);
		} catch (Exception e) {

		}
	}

	/**
	 * The flag is cleared before the callback, so the listener hears only the first disconnect
	 * after the session became available.
	 */
	protected void fireDisconnected() {
		if(isAvailable) {
			isAvailable = false;
			try {
				sessionListener.disconnected();
			} catch (Exception e) {
			}
		}
	}

	protected class MsgDispatcher extends Thread {
		Vector<IncomingMessage> queue = new Vector<IncomingMessage>();
		boolean isRunning = true;

		/**
		 * Runs on the caller's thread. It stops the loop, interrupts a waiting run, then delivers
		 * every message still queued itself before waking any waiter.
		 */
		public void stopDispatcher() {
			Log.i("MsgDispatcher", "消息分发线程停止");
			isRunning = false;
			interrupt();
			while(!queue.isEmpty()){
				IncomingMessage imsg = queue.remove(0);
				fireMessageReceived(imsg);
			}
			synchronized (queue) {
				queue.notifyAll();
			}
			System.out.println("消息分发停止");
		}

		public void run() {
			Log.i("MsgDispatcher", "消息分发线程启动");
			while (isRunning) {
				IncomingMessage imsg = null;
				synchronized (queue) {
					if (queue.isEmpty())
						try {
							queue.wait();
						} catch (InterruptedException ex) {
							return;
						}
					// Checked again because a wakeup can arrive with nothing queued, for example
					// from the notifyAll in stopDispatcher.
					if (queue.isEmpty())
						continue;
					imsg = queue.remove(0);
				}
				Log.i("MsgDispatcher", "消息触发开始 msg.NO = " + String.format("%d", imsg.getFunctionNo()));
				fireMessageReceived(imsg);
				Log.i("MsgDispatcher", "消息触发结束 msg.NO = " + String.format("%d", imsg.getFunctionNo()));
			}
		}

		void dispacthMsg(IncomingMessage imsg) {
			synchronized (queue) {
				queue.add(imsg);
				queue.notifyAll();
			}
		}
	}

	protected SessionListener sessionListener;

	protected MessageRecognizer messagerecognizer = null;

	protected MsgDispatcher msgDispatcher = null;

	//连接状态
	protected boolean isAvailable = false;
	
	protected int sessionid = 0;

}
