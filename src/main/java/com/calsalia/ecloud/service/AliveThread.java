/*
 * Calls keepAlive on the communication service about once a minute. stopAlive clears the flag and
 * wakes the wait under the same lock, so the isRunning check after the wait skips keepAlive once
 * the thread is stopped.
 */
package com.calsalia.ecloud.service;

public class AliveThread extends Thread{
		
	private boolean isRunning = true;
	private Object object = new Object();
	private CommunicationService communicationService;
	
	public AliveThread(CommunicationService communicationService) {
		this.communicationService = communicationService;
	}

	public void run() {
		while(isRunning){
			
			synchronized(object){
				try {
					object.wait(60000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if(isRunning){
					communicationService.keepAlive(); 
				}
				
			}
		}
	}

	public void stopAlive() {
		synchronized(object){
			isRunning = false;
			object.notify();
		}
	}
}
