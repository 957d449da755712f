/*
 * Abstract base type that makes each message report its source as an int.
 */
package com.calsalia.ecloud;

public abstract class IMessage {

	public abstract int getMessageSource();
}
