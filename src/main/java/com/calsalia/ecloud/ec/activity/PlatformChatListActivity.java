/*
 * Shows the user's platform-account conversations. Rows come from PlatFormDao.getPlatformChatList,
 * loaded on a background task. The list is reloaded on every resume and whenever
 * CommunicationService reports onReload through the registered callback. onCreate binds to the
 * service, onServiceConnected registers the callback, and onDestroy unregisters it and unbinds.
 * Tapping a row opens PlatformChatActivity with the row's pid, name, icon path and a description
 * looked up at click time.
 */
package com.calsalia.ecloud.ec.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calsalia.ecloud.BaseActivity;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.ec.activity.adapter.PlatformChatListAdapter;
import com.calsalia.ecloud.ec.model.PlatformChatList;
import com.calsalia.ecloud.service.CommunicationService;
import com.calsalia.ecloud.service.aidl.ICommunicationService;
import com.calsalia.ecloud.service.aidl.IConversationCallback;
import com.calsalia.ecloud.store.PlatFormDao;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 服务号消息列表
 */
public class PlatformChatListActivity extends BaseActivity {
    public static final String TAG = "PlatformChatListActivity";

    /**
     * Shared with the adapter, so loads change its contents in place instead of assigning a new
     * list.
     */
    private List<PlatformChatList> listData = new ArrayList<PlatformChatList>();
    private PlatformChatListAdapter adapter;
    private ListView listView;
    private PlatFormDao platformDAO;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.service_chat_list);
        platformDAO = PlatFormDao.getInstance();
        initView();

        Intent i = new Intent(this, CommunicationService.class);
        // BIND_AUTO_CREATE creates the service if needed. The binder arrives later in
        // onServiceConnected, not during this call.
        this.bindService(i, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    private void initView() {
        initHeader();
        setTopTitle(R.string.org_header_name);
        hiddenFunctionButton();
        listView = (ListView) findViewById(R.id.service_chatlist_listview);
        adapter = new PlatformChatListAdapter(this, listData);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PlatformChatList item = listData.get(position);
                Intent intent = new Intent(PlatformChatListActivity.this, PlatformChatActivity.class);
                intent.putExtra("pid", item.getPid());
                intent.putExtra("subject", item.getName());
                // This description lookup runs on the UI thread when a row is tapped.
                String desc = platformDAO.getServiceCodeDesc(userid, item.getPid());
                intent.putExtra("desc", desc);
                intent.putExtra("imagePath", item.getIconPath());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here covers the first display and any changes made while another screen was on
        // top.
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The service may never have connected, in which case there is nothing to unregister.
        if (iCommunicationService != null) {
            try {
                iCommunicationService.unregisterConversation(callback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        this.unbindService(mServiceConnection);
        // Clearing the field after unbinding drops the activity's reference to the connection
        // object.
        mServiceConnection = null;
    }

    private void initData() {
        // The DAO query runs off the UI thread. onPostExecute then replaces the rows and refreshes
        // the adapter on the UI thread.
        final AsyncTask<Void, Void, ArrayList<PlatformChatList>> task = new AsyncTask<Void, Void, ArrayList<PlatformChatList>>() {

            @Override
            protected ArrayList<PlatformChatList> doInBackground(Void... params) {
                return platformDAO.getPlatformChatList(userid);
            }

            @Override
            protected void onPostExecute(ArrayList<PlatformChatList> result) {
                listData.clear();
                listData.addAll(result);
                adapter.notifyDataSetChanged();
            }

        };
        task.execute();
    }

    /** 监听信息变化，刷新服务号消息列表显示 */
    private IConversationCallback.Stub callback = new IConversationCallback.Stub() {
        // Only onReload acts. Arriving chats, status changes, title updates and group exits are
        // ignored by this screen.
        @Override
        public void onChatArrived(String chatid, String content, int chattime, int contenttype, int groupTimespan) throws RemoteException {
        }

        @Override
        public void onUserStatusChange(final Map users) throws RemoteException {
        }

        @Override
        public void onUpdateGroupTitle(String chatid, String groupname, String content, int chattime,
                                       int contenttype) throws RemoteException {
        }

        @Override
        public void onGroupQuit(String groupid) throws RemoteException {
        }

        @Override
        public void onReload() throws RemoteException {
            // Each reload starts a new task, so repeated reports each query the DAO again.
            initData();
        }
    };
    /**
     * Null until onServiceConnected runs. onDestroy checks this before unregistering.
     */
    private ICommunicationService iCommunicationService;

    private ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            try {
                iCommunicationService.unregisterConversation(callback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Turns the raw binder into the ICommunicationService interface.
            iCommunicationService = ICommunicationService.Stub.asInterface(service);
            try {
                // Registration is what lets the service deliver onReload to this screen.
                iCommunicationService.registerConversation(callback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected String getTAG() {
        return TAG;
    }

}
