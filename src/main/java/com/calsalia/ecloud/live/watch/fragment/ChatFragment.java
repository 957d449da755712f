/*
 * Shows the public chat of the RtSdk session passed to the constructor. After the view exists,
 * initData builds the ChatAdapter and registers this fragment as chat callback. Each public
 * message or censor event updates PublicChatManager and posts to mHandler, which reloads the
 * adapter from that manager and scrolls to the end if the user was last at the bottom. A scroll
 * listener keeps that bottom flag current, and onDestroy empties the shared manager.
 */
package com.calsalia.ecloud.live.watch.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.gensee.callback.IChatCallBack;
import com.gensee.entity.ChatMsg;
import com.gensee.room.RtSdk;
import com.gensee.utils.GenseeLog;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.im.fragment.BaseFragment;
import com.calsalia.ecloud.live.watch.adapter.ChatAdapter;
import com.calsalia.ecloud.live.watch.bean.PublicChatMessage;
import com.calsalia.ecloud.live.watch.manager.PublicChatManager;

/**
 * 聊天
 */
@SuppressLint("ValidFragment")
public class ChatFragment extends BaseFragment implements IChatCallBack {
    private ListView chatListview;
    private ChatAdapter adapter;
    private RtSdk rtSdk;
    /**
     * Never reassigned, so it stays at the value ChatAdapter.init treats as public chat, and every
     * check against it passes.
     */
    private long mUserID = -1000;
    /**
     * True while the list rests at its end; it starts true so the first messages are followed.
     */
    private boolean isLastPosition = true;

    public ChatFragment() {

    }

    public ChatFragment(RtSdk rtSdk) {
        this.rtSdk = rtSdk;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        chatListview = (ListView) view.findViewById(R.id.chat_context_listview);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    private void initData() {
        // Runs from onActivityCreated, after onViewCreated has found chatListview. The chat
        // callback is registered only after the adapter exists, so refreshes it posts find the
        // adapter set.
        adapter = new ChatAdapter(getContext());
        chatListview.setAdapter(adapter);
        chatListview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // Checked only when scrolling stops: if the list cannot move further down, its
                    // end is visible and new messages will auto-scroll.
                    if (!ViewCompat.canScrollVertically(chatListview, 1)) {
                        setIsLastPosition(true);
                    } else {
                        setIsLastPosition(false);
                    }
                    GenseeLog.e("isLastPosition=" + isLastPosition);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // With the no-argument constructor rtSdk is null, so no chat messages arrive.
        if (rtSdk != null) {
            rtSdk.setChatCallback(this);
        }
    }

    @Override
    public void onChatJoinConfirm(boolean b) {

    }

    @Override
    public void onChatMessage(ChatMsg chatMsg) {
        if (chatMsg == null) {
            return;
        }
        int chatMsgType = chatMsg.getChatMsgType();
        long senderId = chatMsg.getSenderId();
        String senderName = chatMsg.getSender();
        int senderRole = chatMsg.getSenderRole();
        String msg = chatMsg.getContent();
        String rich = chatMsg.getRichText();
        String msgId = chatMsg.getId();
        // Only type 0 is handled; every other message type is dropped.
        if (chatMsgType == 0) {
            // 公共消息
            onChatWithPublic(senderId, senderName, senderRole, msg, rich, msgId);
        }
    }

    public void onChatWithPublic(long senderId, String senderName,
                                 int senderRole, String msg, String rich, String msgId) {
        // 创建公共消息
        PublicChatMessage publicChatMessage = new PublicChatMessage();
        publicChatMessage.setText(msg);
        publicChatMessage.setRich(rich);
        publicChatMessage.setSendUserId(senderId);
        publicChatMessage.setSendUserName(senderName);
        publicChatMessage.setId(msgId);
        // Stamped with the local time of receipt, not a time carried by ChatMsg.
        publicChatMessage.setTime(System.currentTimeMillis());
        PublicChatManager.getIns().addMsg(publicChatMessage);
        if (mUserID == -1000) {
            mHandler.sendEmptyMessage(0);
        }
    }

    @Override
    public void onChatEnable(boolean b) {

    }

    @Override
    public void onChatCensor(long userId, String msgId) {
        // Removes the message matching both sender and message ID, then refreshes the same way as
        // a new message.
        PublicChatManager.getIns().remove(userId, msgId);
        if (mUserID == -1000) {
            mHandler.sendEmptyMessage(0);
        }
    }

    /**
     * The default Handler binds to the looper of the thread that constructs the fragment, so every
     * refresh request runs on that thread, whatever thread sends it.
     */
    public Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            adapter.init(mUserID);
            GenseeLog.e("hander==isLastPosition=" + isLastPosition);
            if (isLastPosition) {
                setLastPosition();
            }
        }
    };

    /**
     * Animated scroll to the last row; does nothing on an empty list.
     */
    public void setLastPosition() {
        if (adapter.getCount() > 0) {
            chatListview.smoothScrollToPosition(adapter.getCount() - 1);
        }
    }

    /**
     * Jumps without animation to the last row; an empty list is left alone.
     */
    public void setLastSelection() {
        if (adapter.getCount() > 0) {
            chatListview.setSelection(adapter.getCount() - 1);
        }
    }

    @Override
    public void onDestroy() {
        // Clears the shared message store, so a new ChatFragment starts with an empty history.
        PublicChatManager.getIns().clearAll();
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Posted to the list so the jump runs on a later pass of the UI queue, after the
            // just-shown list has had a chance to lay out.
            chatListview.post(new Runnable() {
                @Override
                public void run() {
                    setLastSelection();
                }
            });
        }
    }

    public void setIsLastPosition(boolean isLastPosition) {
        this.isLastPosition=isLastPosition;
    }
}
