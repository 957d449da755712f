/*
 * Hands the latest msgtype from notifyChanged to screen.YhbyChangedBg, posted on the main looper.
 * notifyChanged, stopYhby and run share lock. Several notifyChanged calls made before the thread
 * wakes collapse into one delivery of the last value. Once stopYhby has set running to false, run
 * returns without delivering a pending change.
 */
package com.calsalia.ecloud.service;

import android.os.Handler;
import android.os.Looper;

import com.calsalia.ecloud.ui.ChatScreen;

/**
 * 一呼百应/回执模式切换：后台线程等候notifyChanged，把新的模式在主线程交给界面YhbyChangedBg
 */
public class YhbyChangeBg extends Thread {

	private final ChatScreen screen;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Object lock = new Object();
	private boolean running = true;
	private boolean changed = false;
	private int msgtype;

	public YhbyChangeBg(ChatScreen screen) {
		this.screen = screen;
	}

	public void notifyChanged(int msgtype) {
		synchronized (lock) {
			this.msgtype = msgtype;
			changed = true;
			lock.notifyAll();
		}
	}

	public void stopYhby() {
		synchronized (lock) {
			running = false;
			lock.notifyAll();
		}
	}

	@Override
	public void run() {
		while (true) {
			final int type;
			synchronized (lock) {
				while (running && !changed) {
					try {
						lock.wait();
					} catch (InterruptedException e) {
						return;
					}
				}
				if (!running) {
					return;
				}
				changed = false;
				type = msgtype;
			}
			handler.post(new Runnable() {
				@Override
				public void run() {
					screen.YhbyChangedBg(type);
				}
			});
		}
	}
}
