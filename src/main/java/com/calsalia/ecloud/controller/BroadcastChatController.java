/*
 * Drives a broadcast chat screen: it loads stored broadcasts into the list it shares with the
 * screen, then creates, saves and sends outgoing text, long-text and attachment broadcasts through
 * the bound communication service. Each new item is saved with send flag 1, and the flag is
 * cleared when the service's callback reports that broadcast id. Receivers are split into groups
 * of at most 100, each with its own message id, and each group is queued in the DAO. Reply-count
 * changes come in through a content observer and are applied on the handler. initialize must run
 * before any send because it sets the DAO, and onDestory releases the observer and the binding.
 */
package com.calsalia.ecloud.controller;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;

import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.im.data.BroadcastChat;
import com.calsalia.ecloud.model.BroadcastContentModel;
import com.calsalia.ecloud.service.CommunicationService;
import com.calsalia.ecloud.service.MessageContentObserver;
import com.calsalia.ecloud.service.aidl.IBroadcastMessageCallback;
import com.calsalia.ecloud.service.aidl.ICommunicationService;
import com.calsalia.ecloud.store.BroadcastDAO;
import com.calsalia.ecloud.ui.BroadcastChatScreen;
import com.calsalia.ecloud.utils.FileHelper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>Title: BroadcastChatController.java</p> <p>Description:
 * 广播聊天</p>
 */
public class BroadcastChatController {

    private BroadcastChatScreen screen;
    private Context context;
    /**
     * Shared with the screen that displays it; every change here is followed by
     * screen.notifyChangeData.
     */
    private ArrayList<BroadcastContentModel> broadcastList;
    /**
     * Null until onServiceConnected runs; a service call made before then throws inside the
     * caller's try block and is only logged.
     */
    private ICommunicationService iCommunicationService;
    private ChatServiceConnection mServiceConnection;
    private BroadcastDAO broadcastDAO;
    private ECloudApp app;
    /**
     * Two-bit terminal type that getMessageId places in bits 30-31 of the high half of each
     * message id.
     */
    private int TermType = 1;
    private int userid;
    private String chatid;
    /**
     * JSON text holding a "count" and a "member" object with "deptid" and "userid" arrays, as read
     * by getMemberCount and encodeReciver.
     */
    private String reciver;
    /**
     * Passed as the message kind on every service send.
     */
    private static final int BROADCAST = 1;
    /**
     * Static, so the 0-9 sequence inside message ids is shared by every instance in the process.
     */
    private static int msgseq = 0;
    private BroadcastReplyListener broadcastReplyListener;
    private BroadcastReplyObserver broadcastReplyObserver;

    /**
     * Built with no Looper, so it runs on the looper of the thread that constructs the controller;
     * msg.obj carries the broadcast id string from either observer.
     */
    private final Handler broadcastReplyHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            String broadcastid = msg.obj.toString();
            // Scans from the newest end and stops at the first match, then re-reads the reply user
            // count from the DAO instead of incrementing it.
            for (int i = broadcastList.size() - 1; i >= 0; i--) {
                BroadcastContentModel model = broadcastList.get(i);
                if (model.getBroadcast_id().equals(broadcastid)) {
                    int replyUsers = broadcastDAO.getBroadcastReplyUser(Long
                            .valueOf(broadcastid));
                    model.setReplyCount(replyUsers);
                    screen.notifyChangeData();
                    break;
                }
            }
        }

    };

    /**
     * The service binds asynchronously, so iCommunicationService stays null until
     * onServiceConnected.
     */
    public BroadcastChatController(Context context, BroadcastChatScreen screen,
            ArrayList<BroadcastContentModel> broadcastList) {
        this.context = context;
        this.screen = screen;
        this.broadcastList = broadcastList;
        app = ECloudApp.i();
        Intent i = new Intent(context, CommunicationService.class);
        mServiceConnection = new ChatServiceConnection();
        context.bindService(i, mServiceConnection, Context.BIND_AUTO_CREATE);
        // ContentObserver.onChange(boolean, Uri) exists only from API 16, so older systems use the
        // app's own resolver to learn which URI changed.
        if (Build.VERSION.SDK_INT >= 16) {
            broadcastReplyListener = new BroadcastReplyListener(
                    broadcastReplyHandler);
            context.getContentResolver().registerContentObserver(
                    BroadcastChat.CONTENT_URI, true, broadcastReplyListener);
        } else {
            broadcastReplyObserver = new BroadcastReplyObserver(
                    broadcastReplyHandler);
            app.getMessageContentResolver().registerContentObserver(
                    BroadcastChat.CONTENT_URI, broadcastReplyObserver);
        }
    }

    /**
     * Unregisters whichever observer the constructor chose, drops the service callback, and
     * unbinds; unbinding a connection that is no longer bound throws, so this should run once.
     */
    public void onDestory() {
        if (Build.VERSION.SDK_INT >= 16) {
            context.getContentResolver().unregisterContentObserver(
                    broadcastReplyListener);
        } else {
            app.getMessageContentResolver().unregisterContentObserver(
                    BroadcastChat.CONTENT_URI);
        }
        try {
            if (iCommunicationService != null) {
                iCommunicationService.unregisterBroadcastMeeage(mCallback);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        context.unbindService(mServiceConnection);
    }

    /**
     * Must run before any load or send, because broadcastDAO is only set here.
     */
    public void initialize(int userid, String chatid, String reciver) {
        this.userid = userid;
        this.chatid = chatid;
        this.reciver = reciver;
        broadcastDAO = BroadcastDAO.getInstance();
        loadBroadcastChat();
    }

    private void loadBroadcastChat() {
        // Queries the DAO off the main thread and appends in onPostExecute on the main thread, so
        // the shared list is not touched from the background.
        new AsyncTask<Void, Void, ArrayList<BroadcastContentModel>>() {

            @Override
            protected ArrayList<BroadcastContentModel> doInBackground(
                    Void... params) {
                ArrayList<BroadcastContentModel> data = broadcastDAO
                        .getBroadcastContentList(chatid, userid);
                return data;
            }

            @Override
            protected void onPostExecute(ArrayList<BroadcastContentModel> result) {
                broadcastList.addAll(result);
                screen.notifyChangeData();
            }

        }.execute();
    }

    /**
     * Returns 0 when reciver is not valid JSON or has no "count" key.
     */
    public int getMemberCount() {
        int i = 0;
        try {
            JSONObject data = new JSONObject(reciver);
            i = data.getInt("count");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return i;
    }

    public void sendTextMessage(String content) {
        // Size is measured in bytes of the default charset; text over 780 bytes goes to a file and
        // is stored as content type 7.
        if (content.getBytes().length > 780) {
            sendLongTextMessage(content);
        } else {
            // Current server time in milliseconds: server seconds times 1000, plus the time
            // elapsed since the app's stored elapsed-realtime mark. For example, 1400000000 s with
            // 2500 ms elapsed gives 1400000002500.
            long _chattime = app.getServerCurrentTime() * 1000
                    + (SystemClock.elapsedRealtime() - app
                    .getElapsedRealtime());

            // The model's broadcast id; encodeReciver later gives each receiver group its own
            // separate id.
            String scrMessageId = String.valueOf(getMessageId((int) (_chattime / 1000)));

            final BroadcastContentModel model = new BroadcastContentModel();
            model.setChatid(chatid);
            model.setBroadcast_id(scrMessageId);
            model.setChattime((int) (_chattime / 1000));
            model.setContent(content);
            // 1 marks the item as pending; mCallback sets it to 0 when the service reports this
            // id.
            model.setSendFlag(1);
            model.setContentType(0);
            model.setUserid(userid);
            model.setReciverCount(getMemberCount());
            model.setRecivers(reciver);
            // Saved and shown before the network send, so a failed send leaves a pending row that
            // retrySend can resend.
            int id = (int) broadcastDAO.saveBroadcastContent(model);
            model.set_id(id);
            broadcastList.add(model);
            screen.notifyChangeData();

            try {
                String reciverObj=encodeReciver();
                JSONArray arr = new JSONArray(reciverObj);
                int len = arr.length();
                // Both branches queue every group under the same broadcast id; a single group
                // takes the else branch.
                if (len > 1) {
                    for (int i = 0; i < len; i++) {
                        JSONObject obj = (JSONObject) arr.get(i);
                        long message_id = obj.getLong("msgid");
                        broadcastDAO.saveBroadcastSendQueue(Long
                                .valueOf(scrMessageId), message_id, userid, obj
                                .toString());
                    }
                } else {
                    // If encodeReciver returned an empty array, this throws, and the catch skips
                    // the service call, so the item stays pending.
                    JSONObject obj = (JSONObject) arr.get(0);
                    long message_id = obj.getLong("msgid");
                    broadcastDAO.saveBroadcastSendQueue(Long
                            .valueOf(scrMessageId), message_id, userid, obj
                            .toString());
                }
                // Only the broadcast id and the content go to the service; the per-group records
                // were queued in the DAO just above.
                iCommunicationService.sendBroadcastMessage(userid,
                        model.getChattime(), model.getContentType(), BROADCAST,
                        Long.valueOf(scrMessageId), content);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void sendLongTextMessage(String message) {
        // The file name comes from the current millisecond time under FileHelper.ecloud_root.
        String msgName = System.currentTimeMillis() + ".txt";
        final String path = FileHelper.ecloud_root + msgName;
        File file = new File(path);
        FileWriter fileWriter = null;
        BufferedWriter bWriter = null;
        try {
            fileWriter = new FileWriter(file);
            bWriter = new BufferedWriter(fileWriter);
            bWriter.write(message.toString());
            // Flushing before file.length() below makes the stored attachment size include the
            // written text.
            bWriter.flush();

            long _chattime = app.getServerCurrentTime() * 1000
                    + (SystemClock.elapsedRealtime() - app
                    .getElapsedRealtime());

            final BroadcastContentModel model = new BroadcastContentModel();
            long scrMessageId = getMessageId((int) (_chattime / 1000));
            model.setChatid(chatid);
            model.setBroadcast_id(String.valueOf(scrMessageId));
            model.setChattime((int) (_chattime / 1000));
            model.setContent(message);
            model.setSendFlag(1);
            // Type 7 marks long text sent as a .txt attachment; the full text also stays in
            // content.
            model.setContentType(7);
            model.setUserid(userid);
            model.setRecivers(reciver);
            model.setReciverCount(getMemberCount());
            model.setAttachment(path);
            model.setAttachmentName(msgName);
            model.setAttachmentSize((int) file.length());
            // There is no service call in this method; attachment items are sent through
            // sendMediaMessage.
            int id = (int) broadcastDAO.saveBroadcastContent(model);
            model.set_id(id);

            String reciverObj=encodeReciver();
            JSONArray arr = new JSONArray(reciverObj);
            int len = arr.length();
            if (len > 1) {
                for (int i = 0; i < len; i++) {
                    JSONObject obj = (JSONObject) arr.get(i);
                    long message_id = obj.getLong("msgid");
                    broadcastDAO.saveBroadcastSendQueue(scrMessageId,
                            message_id, userid, obj.toString());
                }
            } else {
                JSONObject obj = (JSONObject) arr.get(0);
                long message_id = obj.getLong("msgid");
                broadcastDAO.saveBroadcastSendQueue(scrMessageId,
                        message_id, userid, obj.toString());
            }

            // Added to the list only after saving and queuing succeed; an exception after the save
            // leaves the row stored but not shown.
            broadcastList.add(model);
            screen.notifyChangeData();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The buffer was already flushed, so closing the FileWriter before the BufferedWriter
            // loses no text.
            try {
                if (fileWriter != null) {
                    fileWriter.close();
                }
                if (bWriter != null) {
                    bWriter.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Records an attachment broadcast with empty content and the caller's path, name and size,
     * then queues its receiver groups; it makes no service call.
     */
    public void sendMediaFile(String filePath, int fileSize, String fileName,
            int contentType) {
        long _chattime = app.getServerCurrentTime() * 1000
                + (SystemClock.elapsedRealtime() - app.getElapsedRealtime());
        final BroadcastContentModel model = new BroadcastContentModel();
        model.setChatid(chatid);
        long scrMessageId = getMessageId((int) (_chattime / 1000));
        model.setBroadcast_id(String.valueOf(scrMessageId));
        model.setChattime((int) (_chattime / 1000));
        model.setContent("");
        model.setSendFlag(1);
        model.setContentType(contentType);
        model.setUserid(userid);
        model.setRecivers(reciver);
        model.setReciverCount(getMemberCount());
        model.setAttachment(filePath);
        model.setAttachmentName(fileName);
        model.setAttachmentSize(fileSize);
        int id = (int) broadcastDAO.saveBroadcastContent(model);
        model.set_id(id);

        try {
            String reciverObj=encodeReciver();
            JSONArray arr = new JSONArray(reciverObj);
            int len = arr.length();
            if (len > 1) {
                for (int i = 0; i < len; i++) {
                    JSONObject obj = (JSONObject) arr.get(i);
                    long message_id = obj.getLong("msgid");
                    broadcastDAO.saveBroadcastSendQueue(scrMessageId,
                            message_id, userid, obj.toString());
                }
            } else {
                JSONObject obj = (JSONObject) arr.get(0);
                long message_id = obj.getLong("msgid");
                broadcastDAO.saveBroadcastSendQueue(scrMessageId,
                        message_id, userid, obj.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Unlike the text paths, the item is added and shown even when queuing the receiver groups
        // fails.
        broadcastList.add(model);
        screen.notifyChangeData();
    }

    /**
     * Sends a stored attachment item, passing the model's attachment name, URL and size along with
     * its broadcast id.
     */
    public void sendMediaMessage(BroadcastContentModel model) {
        try {
            String content = model.getContent();
            if (model.getContentType() == 7) {
                // For long text only the first 16 characters go as the content; shorter content
                // makes substring throw, and the send is only logged.
                content = content.substring(0, 16);
            }
            iCommunicationService.sendBroadcastFileMessage(userid,
                    model.getChattime(), model.getContentType(), BROADCAST,
                    Long.valueOf(model.getBroadcast_id()), content,
                    model.getAttachmentName(), model.getAttachmentUrl(),
                    model.getAttachmentSize());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Restamps the item with the current server time in seconds and marks it pending, then
     * re-sorts the shared list in the reverse of BroadcastContentModel's natural order.
     */
    public void retrySend(BroadcastContentModel model) {
        final int contenttype = model.getContentType();
        int chattime = (int) ((app.getServerCurrentTime() * 1000 + (SystemClock
                .elapsedRealtime() - app.getElapsedRealtime())) / 1000);
        model.setSendFlag(1);
        model.setChattime(chattime);
        broadcastDAO.updateSendTime(model.get_id(), chattime);
        Collections.sort(broadcastList, Collections.reverseOrder());
        screen.notifyChangeData();

        // Only plain text (type 0) is resent here; other types get only the new time and the
        // pending flag.
        if (contenttype == 0) {
            try {
                iCommunicationService.sendBroadcastMessage(userid,
                        model.getChattime(), model.getContentType(), BROADCAST,
                        Long.valueOf(model.getBroadcast_id()), model
                        .getContent());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a 64-bit id: the high 32 bits hold the 30-bit userid with the 2-bit TermType above
     * it; the low 32 bits hold chattime minus a fixed base, times 10, plus a 0-9 sequence.
     * Example: userid 5, TermType 1, chattime 1375100100 and msgseq becoming 1 give a high half of
     * 0x40000005 and a low half of 100*10+1 = 1001.
     */
    private long getMessageId(int chattime) {
        TermType = TermType & 3;
        int termType = TermType << 30;
        int tuserid = userid & 0x3fffffff;
        // The pre-increment modulo 10 cycles through 1..9 and then 0, so up to ten ids made in the
        // same second differ.
        int seq = ++msgseq % 10;
        long messageid = tuserid | termType;
        int uTime = (chattime - 1375100000) * 10 + seq;
        // Masking to an unsigned 32-bit value keeps a negative int from sign-extending into the
        // high half.
        long dcTime = uTime & 0xFFFFFFFFL;
        // Shift binds tighter than |, so the high half moves up 32 bits before the low half is
        // merged in.
        messageid = messageid << 32 | dcTime;
        return messageid;
    }

    /**
     * Called on a binder thread when the service reports a send; result is not read, so any report
     * clears the pending flag of the newest item with that id.
     */
    private IBroadcastMessageCallback.Stub mCallback = new IBroadcastMessageCallback.Stub() {

        @Override
        public void onMessageSent(int result, long broadcastid)
                throws RemoteException {
            for (int i = broadcastList.size() - 1; i >= 0; i--) {
                BroadcastContentModel item = broadcastList.get(i);
                if (item.getBroadcast_id().equals(String.valueOf(broadcastid))) {
                    item.setSendFlag(0);
                    screen.notifyChangeData();
                    break;
                }
            }
        }
    };

    /**
     * Stores the binder interface and registers mCallback as soon as the service connects.
     */
    private final class ChatServiceConnection implements ServiceConnection {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // iCommunicationService still refers to the lost binder; a failed unregister is only
            // logged.
            try {
                iCommunicationService.unregisterBroadcastMeeage(mCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                iCommunicationService = ICommunicationService.Stub
                        .asInterface(service);
                iCommunicationService.registerBroadcastMeesage(mCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Passing the handler to super makes onChange run on the handler's looper; the last path
     * segment of the changed URI is taken as the broadcast id.
     */
    private final class BroadcastReplyListener extends ContentObserver {

        private Handler handler;

        public BroadcastReplyListener(Handler handler) {
            super(handler);
            this.handler = handler;
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            String broadcastid = uri.getLastPathSegment();
            if (!TextUtils.isEmpty(broadcastid)) {
                Message msg = handler.obtainMessage();
                msg.obj = broadcastid;
                msg.what = 0;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Does the same forwarding for the app's own resolver, which is used below API 16.
     */
    private static class BroadcastReplyObserver implements
            MessageContentObserver {

        private Handler handler;

        public BroadcastReplyObserver(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void onMessageChange(Uri uri) {
            String broadcastid = uri.getLastPathSegment();
            if (!TextUtils.isEmpty(broadcastid)) {
                Message msg = handler.obtainMessage();
                msg.obj = broadcastid;
                msg.what = 0;
                handler.sendMessage(msg);
            }
        }

    }

    /**
     * Expands the receiver departments and users into {id, type} entries (type 1 for a department,
     * type 0 for a user, departments first). It then cuts them into groups of 100, each wrapped as
     * {"msgid", "arr"} with a fresh message id. For example, 250 entries give groups of 100, 100
     * and 50 with three ids.
     */
    public String encodeReciver() {
        JSONArray arrs = new JSONArray();
        try {
            long _chattime = app.getServerCurrentTime() * 1000
                    + (SystemClock.elapsedRealtime() - app.getElapsedRealtime());
            JSONObject data = new JSONObject(reciver);
            JSONObject member = data.getJSONObject("member");
            JSONArray dept = member.getJSONArray("deptid");
            JSONArray user = member.getJSONArray("userid");

            JSONArray a;
            JSONObject obj;

            JSONObject dObject;
            JSONArray arr = new JSONArray();
            ArrayList<JSONObject> objList = new ArrayList<JSONObject>();
            for (int i = 0; i < dept.length(); i++) {
                int deptid = (Integer) dept.get(i);
                dObject = new JSONObject();
                dObject.put("id", deptid);
                dObject.put("type", 1);
                arr.put(dObject);
                objList.add(dObject);
            }
            for (int i = 0; i < user.length(); i++) {
                int uid = (Integer) user.get(i);
                dObject = new JSONObject();
                dObject.put("id", uid);
                dObject.put("type", 0);
                arr.put(dObject);
                objList.add(dObject);
            }

            // The total entry count decides between one group and chunks of 100 entries.
            int totalNum = arr.length();
            if (totalNum > 100) {
                // Example: 250 entries give 2 full chunks here and a remainder of 50 below.
                int size = totalNum / 100;
                int qsize = totalNum % 100;
                for (int i = 0; i < size; i++) {
                    List<JSONObject> subList = objList.subList(i * 100,
                            (i + 1) * 100);
                    a = new JSONArray(subList);
                    long msgid = getMessageId((int) (_chattime / 1000));
                    obj = new JSONObject();
                    obj.put("msgid", msgid);
                    obj.put("arr", a);
                    arrs.put(obj);
                }

                if (qsize > 0) {
                    List<JSONObject> subList = objList.subList(size * 100, size
                            * 100 + qsize);
                    a = new JSONArray(subList);
                    long msgid = getMessageId((int) (_chattime / 1000));
                    obj = new JSONObject();
                    obj.put("msgid", msgid);
                    obj.put("arr", a);
                    arrs.put(obj);
                }
            } else {
                // Up to 100 entries, including none, go into a single group.
                long msgid = getMessageId((int) (_chattime / 1000));
                obj = new JSONObject();
                obj.put("msgid", msgid);
                obj.put("arr", arr);

                arrs.put(obj);
            }
        } catch (JSONException e) {
            // On a JSONException the groups built so far are returned, or "[]" if there are none.
            e.printStackTrace();
        }
        return arrs.toString();
    }

}
