/*
 * Declares what a live watch screen must offer: callbacks for joining and leaving the room,
 * errors, loading and reconnect views, title, question-and-answer text, progress, video start and
 * finish, microphone and invite states and receiver volume, plus join() and access to the RtSdk
 * instance.
 */
package com.calsalia.ecloud.live.watch.view;

import com.gensee.room.RtSdk;
import com.gensee.view.GSVideoView;

public interface WatchView {
    void showErrDialog(String title, String message);// 错误提示框

    void showLoadingView(boolean visibility);

    void updateTitle(String title);//更新标题

    void onRoomLeave(int nErrorCode);

    void upAnswerView(String question, String answer); //问答

    void setIMG(int percent); //进度

    void onVideoStart();

    void onVideoFinish();

    void micControl(boolean state);

    void setPlay(GSVideoView mVideoView);

    void acceptInvite(int state);

    void inviteAckPlayer(boolean state);

    void receiveState(int state);

    void closeMic(boolean flag);

    void adjustReceiverUI(final float volume);

    void join();

    void showReconnectView(boolean bShow);

    void showReconnectText(int num);

    RtSdk getRtSdk();

    void onError(int exceptionNo);

    void onRoomJoin(int ret);
}
