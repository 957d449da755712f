/*
 * Immutable holder for one int position, set by the constructor and read back through getPosition.
 */
package com.calsalia.ecloud.event;

public class EventRefreshChatImageStatus {
	private int position;

	public EventRefreshChatImageStatus(int position) {
		this.position = position;
	}

	public int getPosition() {
		return position;
	}

}
