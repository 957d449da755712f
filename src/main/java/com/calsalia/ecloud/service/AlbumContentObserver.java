/*
 * Forwards each content change to the given handler as an empty message with what=0, ignoring
 * selfChange.
 */
package com.calsalia.ecloud.service;

import android.database.ContentObserver;
import android.os.Handler;

public class AlbumContentObserver extends ContentObserver {

	private Handler handler;
	public AlbumContentObserver(Handler handler) {
		super(handler);
		this.handler = handler;
	}
	@Override
	public void onChange(boolean selfChange) {
		System.out.println("头像更新啦");
		handler.sendEmptyMessage(0);
	}

}
