/*
 * Lists recent chats and opens the screen each kind of chat needs. The controller, created in
 * onActivityCreated, does the loading and reports through the ConversationScreen methods.
 * notifyDataSetChanged posts the new list as MSG_DATA; processMessage then copies it into
 * listData, updates the empty text and asks the controller for the state of single-chat partners.
 * markAllRead and status results post MSG_REDRAW. Chat arrivals, title changes, group quits, a
 * copied database and every resume all lead to a full reload through refresh.
 */
package com.calsalia.ecloud.im.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.calsalia.ecloud.R;
import com.calsalia.ecloud.controller.ConversationController;
import com.calsalia.ecloud.ec.activity.PlatformChatActivity;
import com.calsalia.ecloud.ec.activity.PlatformChatListActivity;
import com.calsalia.ecloud.im.activity.BroadcastActivity;
import com.calsalia.ecloud.im.activity.BroadcastListActivity;
import com.calsalia.ecloud.im.activity.ChatActivity;
import com.calsalia.ecloud.im.activity.ContactSelectActivity;
import com.calsalia.ecloud.im.activity.YhwyChatActivity;
import com.calsalia.ecloud.im.activity.adapter.ChatRecordAdapter;
import com.calsalia.ecloud.im.activity.adapter.ConversationHolder;
import com.calsalia.ecloud.model.ChatModel;
import com.calsalia.ecloud.model.ConstantModel;
import com.calsalia.ecloud.ui.ConversationScreen;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Recent chats tab. ConversationController loads the chats on its own thread and the service
 * callbacks arrive on binder threads; both are moved to the UI thread through basicHandler.
 */
public class ConversationFragment extends BaseFragment implements ConversationScreen,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * These are the what codes that processMessage handles on basicHandler. REQUEST_NEW_CHAT is
     * the separate request code for ContactSelectActivity, so sharing the value 1 with MSG_DATA
     * does not clash.
     */
    private static final int MSG_DATA = 1;
    private static final int MSG_REDRAW = 2;
    private static final int REQUEST_NEW_CHAT = 1;

    private ConversationController controller;
    /**
     * This is the adapter's own list. MSG_DATA replaces its contents in place, so the adapter
     * keeps the same object.
     */
    private final ArrayList<ChatModel> listData = new ArrayList<ChatModel>();
    private ConversationAdapter adapter;
    private ListView listView;
    private TextView emptyView;
    private View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Once the organisation database is in place the chats can be read.
        mDatabaseCopyed = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ShowCopyTip(intent.getIntExtra("databasecopyed", 0));
                refresh();
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.im_conversation, container, false);
        initHeader(view);
        setTopTitle(R.string.main_tab_chat);
        emptyView = (TextView) view.findViewById(R.id.conversation_empty_tv);
        listView = (ListView) view.findViewById(R.id.conversation_lv);
        adapter = new ConversationAdapter(getActivity(), listData);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        // Hands the press point to the controller on each ACTION_DOWN, before any long click.
        // Returning false leaves the touch to the ListView, so clicks and long clicks still fire.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    controller.setTouchLocation((int) event.getX(), (int) event.getY());
                }
                return false;
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The controller needs the activity, so it is made here. initialize gets the BaseFragment
        // login fields before the first load.
        controller = new ConversationController(getActivity(), this);
        controller.initialize(userid, usercode);
        controller.loadData("");
    }

    @Override
    public void onResume() {
        super.onResume();
        // The service sets the flag at each login; the time check runs once after it.
        if (app.bFirstChechTime) {
            app.bFirstChechTime = false;
            controller.checkTime();
        }
        // The list is read afresh each time the tab resumes.
        refresh();
    }

    @Override
    public void onDestroy() {
        // controller is still null if the fragment is destroyed before onActivityCreated ran.
        if (controller != null) {
            controller.destroy();
        }
        super.onDestroy();
    }

    /**
     * Offers a new chat, whose contacts picked in ContactSelectActivity come back as the chat to
     * open, and 一呼万应, whose list starts new ones.
     */
    @Override
    protected void call() {
        // The index of these items is the which tested below: 1 opens the broadcast list, anything
        // else the contact picker.
        String[] items = { getString(R.string.send_message_lable), getString(R.string.yhwy_title) };
        new AlertDialog.Builder(getActivity()).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 1) {
                    startActivity(new Intent(getActivity(), BroadcastListActivity.class));
                    return;
                }
                Intent intent = new Intent(getActivity(), ContactSelectActivity.class);
                intent.putExtra("origin", ContactSelectActivity.ORIGIN_CHAT);
                intent.putExtra("chattype", -1);
                startActivityForResult(intent, REQUEST_NEW_CHAT);
            }
        }).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed pick with data opens a chat. It opens with an unread count of 0, and a
        // missing chattype extra gives 0.
        if (requestCode == REQUEST_NEW_CHAT && resultCode == Activity.RESULT_OK && data != null) {
            openChat(data.getStringExtra("chatid"), data.getStringExtra("subject"),
                    data.getIntExtra("chattype", 0), 0);
        }
    }

    @Override
    protected void processMessage(Message msg) {
        // The list arrives as msg.obj from the controller's thread and is copied here on the UI
        // thread, before the adapter is told and the empty text is toggled.
        if (msg.what == MSG_DATA) {
            listData.clear();
            listData.addAll((List<ChatModel>) msg.obj);
            adapter.notifyDataSetChanged();
            emptyView.setVisibility(listData.isEmpty() ? View.VISIBLE : View.GONE);
            // The state of the single-chat partners is pulled for the icons.
            ArrayList<Integer> ids = new ArrayList<Integer>();
            // Only chattype 0 rows count, and only if chatid parses as an int. For example, chats
            // "12", "abc" and "34" give idList {12, 34}; with none, no status is pulled.
            for (ChatModel model : listData) {
                if (model.getChattype() == 0) {
                    try {
                        ids.add(Integer.parseInt(model.getChatid()));
                    } catch (NumberFormatException e) {
                    }
                }
            }
            if (ids.size() > 0) {
                int[] idList = new int[ids.size()];
                for (int i = 0; i < idList.length; i++) {
                    idList[i] = ids.get(i);
                }
                controller.pullStatus(3, idList);
            }
        } else if (msg.what == MSG_REDRAW) {
            // Counts or states have changed in the existing models. The list itself stays, so only
            // a redraw is needed.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The checks run in order. Type 8 opens BroadcastActivity, and the two platform chat ids
        // open their platform screens before type 7 is tested. Type 7 opens the 一呼万应 chat, and
        // every other chat opens ChatActivity with its unread count.
        ChatModel chat = listData.get(position);
        if (chat.getChattype() == 8) {
            startActivity(new Intent(getActivity(), BroadcastActivity.class));
        } else if (ConstantModel.EC_CHATID.equals(chat.getChatid())) {
            startActivity(new Intent(getActivity(), PlatformChatListActivity.class));
        } else if (ConstantModel.EC_NHHOT.equals(chat.getChatid())) {
            Intent intent = new Intent(getActivity(), PlatformChatActivity.class);
            intent.putExtra("pid", Integer.parseInt(ConstantModel.EC_NHHOT));
            intent.putExtra("subject", chat.getSubject());
            startActivity(intent);
        } else if (chat.getChattype() == 7) {
            Intent intent = new Intent(getActivity(), YhwyChatActivity.class);
            intent.putExtra("subject", chat.getSubject());
            intent.putExtra("chatid", chat.getChatid());
            intent.putExtra("chattype", 7);
            startActivity(intent);
        } else {
            openChat(chat.getChatid(), chat.getSubject(), chat.getChattype(), chat.getUnReadCount());
        }
    }

    /**
     * Shared by row clicks and the contact-picker result; these four extras are all ChatActivity
     * is started with.
     */
    private void openChat(String chatid, String subject, int chattype, int unread) {
        Intent intent = new Intent(getActivity(), ChatActivity.class);
        intent.putExtra("subject", subject);
        intent.putExtra("chatid", chatid);
        intent.putExtra("chattype", chattype);
        intent.putExtra("chatunread", unread);
        startActivity(intent);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The row view, the last visible position and the row's position go to the controller's
        // popup. Returning true consumes the long press, so no click follows.
        controller.showContextPopupWindow(listData.get(position), view,
                listView.getLastVisiblePosition(), position);
        return true;
    }

    @Override
    public Object getUiScreen() {
        return getActivity();
    }

    @Override
    public void notifyDataSetChanged(List<ChatModel> list) {
        // This may run off the UI thread. The list is only handed over here and is read in
        // processMessage.
        basicHandler.obtainMessage(MSG_DATA, list).sendToTarget();
    }

    @Override
    public void markAllRead() {
        // Zeroes the counts on the shown models in place, then posts a redraw rather than
        // reloading.
        for (ChatModel model : listData) {
            model.setUnReadCount(0);
        }
        basicHandler.sendEmptyMessage(MSG_REDRAW);
    }

    @Override
    public void notifyUserStatus(Map resultBean) {
        // resultBean is not read here; the rows are only redrawn.
        basicHandler.sendEmptyMessage(MSG_REDRAW);
    }

    @Override
    public void refresh() {
        // Before onActivityCreated the controller is null, and a refresh does nothing.
        if (controller != null) {
            controller.loadData("");
        }
    }

    @Override
    public void onChatArrived(String transId, String chatid, int chatType, int msgType, int censusMessageCount) {
        // Any arrival reloads the whole list; the arguments are not used.
        refresh();
    }

    @Override
    public void onUpdateGroupTitle(String chatId, String newTitle, String statusTips, int chatType, int isShield) {
        // A title or shield change also reloads every chat, ignoring the arguments.
        refresh();
    }

    @Override
    public void onGroupQuit(String chatid) {
        refresh();
    }

    /**
     * The chat rows of ChatRecordAdapter, with the unread count shown.
     */
    private static class ConversationAdapter extends ChatRecordAdapter {
        /**
         * Static, so rows hold no reference to the fragment. It relies on ChatRecordAdapter
         * storing a ConversationHolder in each row's tag.
         */
        ConversationAdapter(Context context, List<ChatModel> objects) {
            super(context, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = super.getView(position, convertView, parent);
            ConversationHolder holder = (ConversationHolder) row.getTag();
            int unread = getItem(position).getUnReadCount();
            // Counts above 99 show as 99, so 150 unread shows 99. Rows with no unread are left as
            // ChatRecordAdapter drew them.
            if (unread > 0) {
                holder.getUnReadCount().setUnreadCount(unread > 99 ? 99 : unread);
                holder.getUnReadCount().setVisibility(View.VISIBLE);
            }
            return row;
        }
    }
}
