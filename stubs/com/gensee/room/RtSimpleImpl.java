// Stand-in for the Gensee live SDK's RtSimpleImpl: joins and leaves the room that RtComp's
// parameters name, as an attendee, and reports that through its callbacks. There is no video, so
// displayVideo/unDisplayVideo have nothing to show or hide and onVideoStart never comes.
package com.gensee.room;

import android.content.Context;
import android.net.Uri;

import com.gensee.routine.State;
import com.gensee.routine.UserInfo;
import com.gensee.view.GSVideoView;

import java.util.Random;

public abstract class RtSimpleImpl {
	private static final int ROLE_ATTENDEE = 0;
	/** onRoomLeave reason: the user left. */
	private static final int LEAVE_SELF = 0;
	/** onRoomJoin result: joined. */
	private static final int JOIN_OK = 0;

	private final RtSdk rtSdk = new RtSdk();
	private GSVideoView videoView;

	public abstract Context onGetContext();

	protected void onVideoStart() {
	}

	protected void onVideoEnd() {
	}

	public void onJoin(boolean joined) {
	}

	public void onRoomJoin(int result, UserInfo self, boolean svrFailover) {
	}

	public void onRoomReconnecting() {
	}

	public void onRoomLeave(int reason) {
	}

	public void onRoomPublish(State state) {
	}

	public void onSettingSet(String key, String val) {
	}

	public RtSdk getRtSdk() {
		return rtSdk;
	}

	public void setVideoView(GSVideoView videoView) {
		this.videoView = videoView;
	}

	/** rtParam is what RtComp.Callback.onInited handed over. */
	public void joinWithParam(String sdkParam, String rtParam) {
		String name = Uri.parse("rt://room?" + rtParam).getQueryParameter("nickname");
		UserInfo self = new UserInfo(new Random().nextInt(Integer.MAX_VALUE) + 1L, name, ROLE_ATTENDEE);
		rtSdk.joined(self);
		onRoomJoin(JOIN_OK, self, false);
		onJoin(true);
	}

	public void leave(boolean endRoom) {
		if (rtSdk.getSelfUserInfo() != null) {
			rtSdk.left();
			onRoomLeave(LEAVE_SELF);
		}
	}

	public void displayVideo() {
	}

	public void unDisplayVideo() {
	}
}
