/*
 * Renames a chat group through a bound communication service and reports success, failure or
 * timeout to an update screen. initialize stores the group id and binds the service, and a
 * group-update callback is registered when the connection is made. sendUpdateSubject starts a
 * worker thread that sends the request, then waits up to 15 seconds on a shared queue. The
 * callback puts the service's result code into that queue and wakes the thread. destroy
 * unregisters the callback and unbinds.
 */
package com.calsalia.ecloud.controller;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.calsalia.ecloud.service.CommunicationService;
import com.calsalia.ecloud.service.aidl.ICommunicationService;
import com.calsalia.ecloud.service.aidl.IUpdateChatCallback;
import com.calsalia.ecloud.ui.UpdateChatScreen;

import java.util.Vector;

public class UpdateChatController {

    private Context context;

    private UpdateChatScreen screen;

    private String groupid;
    private int userid;

    private UpdateChatTimeOutThread chatTimeOutThread;

    private ICommunicationService iCommunicationService;

    /**
     * Passes the result code to the most recent worker thread. The group id and name it receives
     * are not compared with the pending request.
     */
    private IUpdateChatCallback.Stub mCallback = new IUpdateChatCallback.Stub() {
        @Override
        public void onGroupUpdate(int result, String groupid, String groupname) throws RemoteException {
            if (chatTimeOutThread != null) {
                chatTimeOutThread.notifyReuslt(result);
            }
        }
    };

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            try {
                iCommunicationService.unregisterUpdateChat(mCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            iCommunicationService = ICommunicationService.Stub.asInterface(service);

            try {
                iCommunicationService.registerUpdateChat(mCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    };

    public UpdateChatController(Context context, UpdateChatScreen screen) {
        this.context = context;
        this.screen = screen;
    }

    public void initialize(String groupid, int userid) {
        this.groupid = groupid;
        this.userid = userid;
        Intent i = new Intent(context, CommunicationService.class);
        context.bindService(i, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    public void destroy() {
        try {
            if (iCommunicationService != null) {
                iCommunicationService.unregisterUpdateChat(mCallback);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        context.unbindService(mServiceConnection);

    }

    public void sendUpdateSubject(String subject) {
        // Each call replaces the thread reference, so a result that arrives later goes to the
        // newest request.
        chatTimeOutThread = new UpdateChatTimeOutThread(groupid, subject);
        chatTimeOutThread.start();
    }

    private class UpdateChatTimeOutThread extends Thread {

        private String groupid;
        private String subject;
        /**
         * Holds result codes from the callback. The Vector is also the lock that run waits on and
         * notifyReuslt signals.
         */
        private Vector<Integer> notifier = new Vector<>();


        public UpdateChatTimeOutThread(String groupid, String subject) {
            this.groupid = groupid;
            this.subject = subject;
        }

        @Override
        public void run() {
            // Without a connected service, the update fails at once.
            if (iCommunicationService == null) {
                screen.onError("更新失败");
                return;
            }
            try {
                iCommunicationService.updateChatGroup(groupid, subject);
            } catch (RemoteException e1) {
                e1.printStackTrace();
            }

            synchronized (notifier) {


                try {
                    // Checking for emptiness before waiting catches a result that arrived between
                    // the request and this block. The wait ends on notify or after 15000 ms.
                    if (notifier.isEmpty()) {
                        notifier.wait(15000);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (notifier.isEmpty()) {
                    screen.onError("更新失败,网络超时");
                } else {
                    int reuslt = notifier.remove(0);
                    // A result code of 0 means success, and any other code is reported as a
                    // failure.
                    if (reuslt == 0) {
                        screen.onUpdateFinish(subject);
                    } else {
                        screen.onError("更新失败");
                    }
                }
            }


        }

        /**
         * Runs on the binder thread. It adds the result while holding the lock and notifies, which
         * wakes the waiting run.
         */
        public void notifyReuslt(int result) {
            synchronized (notifier) {
                notifier.add(result);
                notifier.notify();
            }
        }
    }
}
