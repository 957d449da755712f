package com.calsalia.ecloud.service;

import com.calsalia.ecloud.utils.DBLog;

/**
 * Timed reconnect plan of the communication service. Once told to connect, it asks the service to
 * reconnect and log in again, and repeats after a growing pause until the login succeeds
 * (notifyConnected) or the plan is cancelled.
 */
public class ScheduleReconnect extends Thread {

	/** Pauses between two attempts, in ms; the last one repeats. */
	private static final long[] INTERVALS = {5 * 1000, 10 * 1000, 20 * 1000, 30 * 1000, 60 * 1000};

	private final CommunicationService service;
	private boolean running = true;
	private boolean connecting = false;
	private int attempts = 0;

	public ScheduleReconnect(CommunicationService service) {
		super("ScheduleReconnect");
		this.service = service;
	}

	/** true while a reconnect plan is in progress */
	public synchronized boolean isConnecting() {
		return connecting;
	}

	/** Starts a reconnect plan unless one is already in progress. */
	public synchronized void notifyConnect() {
		if (!connecting) {
			connecting = true;
			attempts = 0;
			notifyAll();
		}
	}

	/** The login succeeded: the plan ends. */
	public synchronized void notifyConnected() {
		connecting = false;
		attempts = 0;
		notifyAll();
	}

	/** Cancels the plan in progress; a later notifyConnect starts a new one. */
	public synchronized void notifyCancelConnect() {
		connecting = false;
		notifyAll();
	}

	/** Ends the thread. */
	public synchronized void stopSchedule() {
		running = false;
		connecting = false;
		notifyAll();
	}

	@Override
	public void run() {
		while (true) {
			synchronized (this) {
				while (running && !connecting) {
					try {
						wait();
					} catch (InterruptedException e) {
						return;
					}
				}
				if (!running) {
					return;
				}
				attempts++;
			}
			DBLog.writeLoseMesage("ScheduleReconnect: 第" + attempts + "次重连");
			service.reconnectIfNecessary();
			synchronized (this) {
				if (running && connecting) {
					long pause = INTERVALS[Math.min(attempts, INTERVALS.length) - 1];
					try {
						// notifyConnected, notifyCancelConnect or stopSchedule end the wait early.
						wait(pause);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}
	}
}
