/*
 * Drives the live watch screen for a WatchView. It switches four tab fragments inside
 * R.id.fl_content, checks the network before joining, maps error codes to string resources, and
 * turns numbered handler messages into view calls. initHandler() must run first, because sendMsg
 * and removeMsg do nothing while mHandler is null. The Handler is built with its no-argument
 * constructor, so it binds to the looper of the thread that calls initHandler(), and handleMessage
 * runs on that thread. Tab fragments are created on demand and kept in fields, and chat calls
 * reach the chat tab only after that tab exists.
 */
package com.calsalia.ecloud.live.watch.presenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.gensee.entity.ChatMsg;
import com.gensee.fastsdk.receiver.ConnectionReceiver;
import com.gensee.fastsdk.util.ResManager;
import com.gensee.routine.UserInfo;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.live.watch.fragment.ChatFragment;
import com.calsalia.ecloud.live.watch.fragment.QuestionFragment;
import com.calsalia.ecloud.live.watch.fragment.RewardFragment;
import com.calsalia.ecloud.live.watch.fragment.WordFragment;
import com.calsalia.ecloud.live.watch.model.IAnswerClickLisener;
import com.calsalia.ecloud.live.watch.view.WatchView;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 主观看界面的业务逻辑实现类
 */

public class WatchPresenterImpl implements WatchPresenter {
    /**
     * Fragments for tab indices 0 to 3. Each stays null until its tab is first shown, except the
     * question tab, which hideFragment creates on its first call.
     */
    private WordFragment oneFragment;
    private ChatFragment twoFragment;
    private QuestionFragment threeFragment;
    private RewardFragment fourFragment;
    /**
     * Atomic so setStatus and getStatus can be called from different threads; joinCheckNetwork
     * acts only while it equals 1.
     */
    private AtomicInteger status = new AtomicInteger(1);
    /**
     * Holds the type from getNetType at join time, and 4 after a reconnect message.
     */
    protected int netStatus = 4;// 网络状态
    private WatchView watchView;
    /**
     * Last value of message 14 other than 3; a message 14 carrying 3 reads it back through
     * micControl(micStatus == 1).
     */
    private int micStatus;
    /**
     * Last value of message 8; while it equals 2, a request in message 12 to show the loading view
     * is ignored.
     */
    private int live_status;
    /**
     * Null until initHandler() runs; sendMsg and removeMsg check for that.
     */
    private Handler mHandler;

    public WatchPresenterImpl(WatchView watchView) {
        this.watchView = watchView;
    }

    @Override
    public void setTabSelection(int index, FragmentManager fragmentManager) {
        // Hides every tab in one committed transaction, updates the icons, then shows or adds the
        // chosen tab in a second transaction. An index outside 0 to 3 leaves all tabs hidden.
        hideFragment(fragmentManager);
        switchImg(index);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        showFragment(index, transaction);
    }

    @Override
    public void joinCheckNetwork(Context context) {
        // Nothing happens unless status is 1. Type 4 joins, type 5 shows the no-network dialog,
        // and any other type is only stored in netStatus.
        if (this.getStatus() == 1) {
            int netClassType = ConnectionReceiver.getNetType(context);
            netStatus = netClassType;
            switch (netClassType) {
                case 4:
                    watchView.join();
                    break;
                case 5: // 无网络
                    watchView.showErrDialog(context.getString(ResManager.getStringId("gs_net_no_network")), context.getString(ResManager.getStringId("gs_i_known")));
                    break;
            }
        }
    }


    @Override
    public void initHandler() {
        // The what code selects one view call, and msg.obj is cast to the type that case expects
        // (Integer, String, Float, boolean or Bundle), so senders must pass that type. Only cases
        // 5, 6 and 3 ignore obj and can be sent with a null object.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1: // 错误
                        watchView.onError((Integer) msg.obj);
                        break;
                    case 2: // 加入房间
                        watchView.onRoomJoin((Integer) msg.obj);
                        break;
                    case 10: // 离开房间
                        watchView.onRoomLeave((Integer) msg.obj);
                        break;
                    case 5: // 视频开始
                        watchView.onVideoStart();
                        break;
                    case 6: // 视频结束
                        watchView.onVideoFinish();
                        break;
                    case 3: // 网络重连
                        // Overwrites the type that joinCheckNetwork stored, then reports it.
                        netStatus = 4;
                        watchView.showReconnectText(netStatus);
                        break;
                    case 7: // 标题
                        watchView.updateTitle((String) msg.obj);
                        break;
                    case 8: // 直播状态
                        live_status = (Integer) msg.obj;
                        watchView.receiveState((Integer) msg.obj);
                        break;
                    case 11: // 旋转
                        watchView.adjustReceiverUI((Float) msg.obj);
                        break;
                    case 12: // 加载中
                        boolean show = (boolean) msg.obj;
                        if (show) {
                            // Example: with live_status 2, obj true leaves the loading view as it
                            // is, while obj false always hides it.
                            if (live_status != 2) {
                                watchView.showLoadingView(true);
                            }

                        } else {
                            watchView.showLoadingView(false);
                        }
                        break;
                    case 14://上麦状态
                        // Value 3 only reports the stored state and leaves micStatus unchanged.
                        // Any other value is stored; 1 gives inviteAckPlayer(true) and anything
                        // else gives false.
                        int status = (int) msg.obj;
                        if (status == 3) {
                            watchView.micControl(micStatus == 1);
                        } else {
                            micStatus = status;
                            if (status == 1) {
                                watchView.inviteAckPlayer(true);
                            } else {
                                watchView.inviteAckPlayer(false);
                            }
                        }
                        break;
                    case 4: // 邀请
                        // A missing key reads as false or 0, which falls through to no call. When
                        // isOpen is false, only type 1 turns the mic off; other types are ignored.
                        Bundle data = (Bundle) msg.obj;
                        boolean accept = data.getBoolean("isOpen");
                        int type = data.getInt("type");
                        if (accept) {
                            //接收上麦
                            watchView.acceptInvite(type);
                        } else if (type == 1) {
                            watchView.micControl(false);
                        }
                        break;

                }
            }
        };
    }

    @Override
    public String getErrStr(int errCode, Context mContext) {
        // The map is built on first use and then reused. An unknown code, an id that is not
        // positive, or a null string each give "". Example: -104 returns the gs_net_disconnect
        // text, while 1 is not in the map and returns "".
        initErrMap();
        if (errMap.get(Integer.valueOf(errCode)) != null) {
            int errStrRes = errMap.get(errCode);
            if (errStrRes > 0) {
                String errStr = mContext.getString(errStrRes);
                if (errStr != null) {
                    return errStr;
                }
            }
        }
        return "";
    }

    private HashMap<Integer, Integer> errMap;

    @SuppressLint("UseSparseArrays")
    private void initErrMap() {
        // Several codes share one message: -100 to -103, -109 and -1 all map to gs_domain_error.
        // ResManager resolves each id once, when the map is built.
        if (errMap == null) {
            errMap = new HashMap<Integer, Integer>();

            errMap.put(-100, ResManager.getStringId("gs_domain_error"));
            errMap.put(-101, ResManager.getStringId("gs_domain_error"));
            errMap.put(-102, ResManager.getStringId("gs_domain_error"));
            errMap.put(-103, ResManager.getStringId("gs_domain_error"));
            errMap.put(-109, ResManager.getStringId("gs_domain_error"));
            errMap.put(-1, ResManager.getStringId("gs_domain_error"));
            errMap.put(-104, ResManager.getStringId("gs_net_disconnect"));
            errMap.put(-105, ResManager.getStringId("gs_error_data_timeout"));
            errMap.put(-106, ResManager.getStringId("gs_error_service"));
            errMap.put(-107, ResManager.getStringId("gs_error_param"));
            errMap.put(0, ResManager.getStringId("gs_error_number_unexist"));
            errMap.put(4, ResManager.getStringId("gs_error_token"));
            errMap.put(5, ResManager.getStringId("gs_error_login"));
            errMap.put(2, ResManager.getStringId("gs_error_role"));
            errMap.put(3, ResManager.getStringId("gs_error_fail_webcast"));
            errMap.put(6, ResManager.getStringId("gs_error_webcast_unstart"));
            errMap.put(7, ResManager.getStringId("gs_error_isonly_web"));
            errMap.put(8, ResManager.getStringId("gs_error_room_unenable"));
            errMap.put(9, ResManager.getStringId("gs_error_owner_error"));
            errMap.put(10, ResManager.getStringId("gs_error_invalid_address"));
            errMap.put(11, ResManager.getStringId("gs_error_room_overdue"));
            errMap.put(12, ResManager.getStringId("gs_error_authourization_not_enough"));
            errMap.put(13, ResManager.getStringId("gs_error_untimely"));
            errMap.put(18, ResManager.getStringId("gs_error_unsupport_mobile"));
        }
    }

    @Override
    public void setStatus(int status) {
        this.status.set(status);
    }

    @Override
    public int getStatus() {
        return status.get();
    }

    @Override
    public void sendMsg(int what, Object object) {
        // Calls made before initHandler() are dropped. A null object sends an empty message whose
        // obj is null.
        if (mHandler != null) {
            if (object == null) {
                mHandler.sendEmptyMessage(what);
            } else {
                mHandler.sendMessage(mHandler.obtainMessage(what, object));
            }
        }
    }

    @Override
    public void removeMsg(int what) {
        if (mHandler != null) {
            // removeCallbacksAndMessages(null) clears every pending message and callback on the
            // handler, whatever the value of what.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Description:                       添加来自公聊的聊天消息
     */
    @Override
    public void onChatWithPublic(UserInfo self, ChatMsg chatMsg) {
        // Dropped until tab 1 has been shown once. The sender id, name and role come from self;
        // the content, rich text and id come from chatMsg.
        if (twoFragment != null) {
            twoFragment.onChatWithPublic(self.getId(), self.getName(), self.getRole(), chatMsg.getContent(), chatMsg.getRichText(), chatMsg.getId());
        }
    }

    @Override
    public void setChatLastPosition() {
        // This call and the two below are ignored until the chat tab exists.
        if (twoFragment != null) {
            twoFragment.setLastPosition();
        }
    }

    @Override
    public void setLastSelection() {
        if (twoFragment != null) {
            twoFragment.setLastSelection();
        }
    }

    @Override
    public void setIsLastSelection(boolean isLastSelection) {
        if (twoFragment != null) {
            twoFragment.setIsLastPosition(isLastSelection);
        }
    }

    /**
     * 隐藏Fragment
     *
     * @param fragmentManager
     */
    private void hideFragment(FragmentManager fragmentManager) {
        // Null fragments are skipped. commitAllowingStateLoss lets the hide go through even after
        // the activity state has been saved, though the change may then be lost on restore.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (oneFragment != null) {
            transaction.hide(oneFragment);
        }
        if (twoFragment != null) {
            transaction.hide(twoFragment);
        }
        // On the first call the question tab is added hidden, with a listener that
        // forwards answer clicks to the view. Later calls only hide it.
        if (threeFragment != null) {
            transaction.hide(threeFragment);
        } else {
            threeFragment = new QuestionFragment(watchView.getRtSdk());
            threeFragment.setIAnswerClickLisener(new IAnswerClickLisener() {
                @Override
                public void onAnswerClick(String messageId, String content) {
                    watchView.upAnswerView(messageId, content);
                }
            });
            transaction.add(R.id.fl_content, threeFragment);
            transaction.hide(threeFragment);
        }
        if (fourFragment != null) {
            transaction.hide(fourFragment);
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * 根据Fragment切换图标未选中
     *
     * @param index
     */
    private void switchImg(int index) {
        // Indices 0 to 3 go to setIMG unchanged; any other index leaves the icons as they are.
        switch (index) {
            case 0:
                watchView.setIMG(index);
                break;
            case 1:
                watchView.setIMG(index);
                break;
            case 2:
                watchView.setIMG(index);
                break;
            case 3:
                watchView.setIMG(index);
                break;
        }
    }

    /**
     * 显示应该显示的fragment的页面
     * @param index
     * @param transaction
     */
    private void showFragment(int index, FragmentTransaction transaction) {
        // A first selection adds the fragment and uses commit(), which throws
        // IllegalStateException if the activity state is already saved. Later selections show the
        // existing fragment with commitAllowingStateLoss(). For index 2 the fragment already
        // exists from hideFragment, so it is shown with the answer listener set there.
        switch (index) {
            case 0:
                if (oneFragment == null) {
                    oneFragment = new WordFragment(watchView.getRtSdk());
                    transaction.add(R.id.fl_content, oneFragment);
                    transaction.commit();
                } else {
                    transaction.show(oneFragment);
                    transaction.commitAllowingStateLoss();
                }
                break;
            case 1:
                if (twoFragment == null) {
                    twoFragment = new ChatFragment(watchView.getRtSdk());
                    transaction.add(R.id.fl_content, twoFragment);
                    transaction.commit();
                } else {
                    transaction.show(twoFragment);
                    transaction.commitAllowingStateLoss();
                }

                break;
            case 2:
                if (threeFragment == null) {
                    threeFragment = new QuestionFragment(watchView.getRtSdk());
                    transaction.add(R.id.fl_content, threeFragment);
                    transaction.commit();
                } else {
                    transaction.show(threeFragment);
                    transaction.commitAllowingStateLoss();
                }
                break;
            case 3: //打赏的界面
                if (fourFragment == null) {
                    fourFragment = new RewardFragment(watchView.getRtSdk());
                    transaction.add(R.id.fl_content, fourFragment);
                    transaction.commit();
                } else {
                    transaction.show(fourFragment);
                    transaction.commitAllowingStateLoss();
                }
                break;
        }
    }

}
