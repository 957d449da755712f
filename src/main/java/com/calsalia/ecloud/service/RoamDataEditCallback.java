/*
 * Moves a remote edit result onto the handler's thread. The AIDL stub posts the result as a
 * LISTEN_ACTION message to mHandler, and its handleMessage calls onEdited, which subclasses
 * override.
 */
package com.calsalia.ecloud.service;

import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import com.calsalia.ecloud.service.aidl.IRoamDataEditCallback;

public class RoamDataEditCallback {

	public static final int LISTEN_ACTION = 1;

	public IRoamDataEditCallback callback = new IRoamDataEditCallback.Stub() {
		@Override
		public void onEdited(int result) throws RemoteException {
			Message.obtain(mHandler, RoamDataEditCallback.LISTEN_ACTION, result, 0)
			.sendToTarget();
		}
	};

	/**编辑完成后的回调，在主线程执行*/
	public void onEdited(int result){}

	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LISTEN_ACTION:
				onEdited(msg.arg1);
				break;

			default:
				break;
			}
		}

	};

}
