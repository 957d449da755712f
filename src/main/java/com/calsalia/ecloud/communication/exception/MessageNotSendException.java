package com.calsalia.ecloud.communication.exception;

import com.calsalia.ecloud.communication.protocol.OutgoingMessage;

/**
 * Raised when an outgoing message could not be sent; carries the message and its function number.
 */
public class MessageNotSendException extends Exception {
	
	private static final long serialVersionUID = 8725418614354830155L;
	
	private String mMessage;

	private final OutgoingMessage eCloudmessage;
	private final int functionNo;
	
	/**
	 * eCloudmessage must not be null. Its function number is read here, so a null throws
	 * NullPointerException before this exception exists.
	 */
	public MessageNotSendException(String message, OutgoingMessage eCloudmessage) {
		super(message);
		this.mMessage = message;
		this.eCloudmessage = eCloudmessage;
		this.functionNo = eCloudmessage.getFunctionNo();
	}
	
	public int getFunctionNo() {
		return functionNo;
	}
	
	@Override
	public String getMessage(){
		return mMessage;
	}
	
	public OutgoingMessage getECloudMessage() {
		return eCloudmessage;
	}
}
