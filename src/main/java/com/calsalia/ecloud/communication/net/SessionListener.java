/*
 * Callbacks a Session makes: a decoded message from the dispatcher thread, a sent message, a send
 * failure, and a disconnection, which fires at most once each time the session becomes available.
 */
package com.calsalia.ecloud.communication.net;

import com.calsalia.ecloud.communication.exception.MessageNotSendException;
import com.calsalia.ecloud.communication.protocol.IncomingMessage;
import com.calsalia.ecloud.communication.protocol.OutgoingMessage;

/**
 * SessionListener<p>
 *     Session监听器，重要操作的通知类。
 * </p>
 * 
 * 
 */


public interface SessionListener{

	public void messageReceived(Session session,IncomingMessage inMessage)throws Exception;

	public void messageSent(OutgoingMessage outMessage)throws Exception;

	public void disconnected();
	
	public void exceptionCaught(MessageNotSendException ex)throws Exception;
}
