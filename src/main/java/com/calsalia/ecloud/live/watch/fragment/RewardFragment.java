/*
 * Shows the reward amounts in a grid and, on a tap, sends "打赏了" plus the amount as a public chat
 * message through the RtSdk given to the constructor. The SDK answers through a callback. If the
 * send succeeded and the self user is known, the text is copied into a PublicChatMessage and added
 * to PublicChatManager's shared list. Then, on the grid's UI thread, each ChatFragment's handler
 * gets an empty message 0 and a toast repeats the text. Any other outcome shows a network error
 * toast.
 */
package com.calsalia.ecloud.live.watch.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.Toast;

import com.gensee.entity.ChatMsg;
import com.gensee.room.RtSdk;
import com.gensee.routine.UserInfo;
import com.gensee.taskret.OnTaskRet;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.im.fragment.BaseFragment;
import com.calsalia.ecloud.live.watch.bean.PublicChatMessage;
import com.calsalia.ecloud.live.watch.manager.PublicChatManager;

import java.util.UUID;

/**
 * 打赏：选一个金额，以公共聊天消息告知直播间
 */
@SuppressLint("ValidFragment")
public class RewardFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    /**
     * The tapped grid position indexes this array both for the label and for the sent text, so the
     * grid's order is this array's order.
     */
    private static final String[] AMOUNTS = {"1元", "2元", "5元", "10元", "20元", "50元"};
    private RtSdk rtSdk;
    private GridView rewardGridView;

    /**
     * Leaves rtSdk null, so every tap is ignored; the framework uses this constructor when it
     * recreates a fragment.
     */
    public RewardFragment() {
    }

    public RewardFragment(RtSdk rtSdk) {
        this.rtSdk = rtSdk;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_reward, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rewardGridView = (GridView) view.findViewById(R.id.reward_gridview);
        // Each amount is shown in the dialog list item layout's text view.
        rewardGridView.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.im_dialog_list_item,
                R.id.dialog_list_item_tv, AMOUNTS));
        rewardGridView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With no SDK there is no room to send to.
        if (rtSdk == null) {
            return;
        }
        final ChatMsg msg = new ChatMsg();
        // The same random id is given to the local copy below, so the sent and the listed message
        // share an id.
        msg.setId(UUID.randomUUID().toString());
        msg.setContent("打赏了" + AMOUNTS[position]);
        // There is no separate markup: the rich text is the plain content.
        msg.setRichText(msg.getContent());
        rtSdk.chatWithPublic(msg, new OnTaskRet() {
            @Override
            public void onTaskRet(final boolean isSend, int i, String s) {
                // View.post further down runs its Runnable on the UI thread, so the toast and
                // handler calls happen there whatever thread this callback uses.
                final UserInfo self = rtSdk.getSelfUserInfo();
                // Only a confirmed send with a known sender goes into the shared list; with self
                // null or isSend false nothing is added, and the error toast below shows.
                if (self != null && isSend) {
                    PublicChatMessage message = new PublicChatMessage();
                    message.setText(msg.getContent());
                    message.setRich(msg.getRichText());
                    message.setSendUserName(self.getName());
                    message.setId(msg.getId());
                    message.setTime(System.currentTimeMillis());
                    PublicChatManager.getIns().addMsg(message);
                }
                rewardGridView.post(new Runnable() {
                    @Override
                    public void run() {
                        // The fragment may have been detached before this Runnable runs, and
                        // getContext and getFragmentManager need it attached.
                        if (!isAdded()) {
                            return;
                        }
                        if (self != null && isSend) {
                            // Every ChatFragment under the same fragment manager gets what 0 on
                            // its handler, once per successful reward.
                            for (Fragment fragment : getFragmentManager().getFragments()) {
                                if (fragment instanceof ChatFragment) {
                                    ((ChatFragment) fragment).mHandler.sendEmptyMessage(0);
                                }
                            }
                            Toast.makeText(getContext(), msg.getContent(), Toast.LENGTH_SHORT).show();
                        } else {
                            // Both a failed send and a missing self user end here.
                            Toast.makeText(getContext(), R.string.live_seng_net_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }
}
