/*
 * Stores incoming chat messages and read notices in the local chat database, then tells bound
 * clients, the open chat screen and the status bar about them. Live messages go straight through
 * save2DB. It builds a ChatContentModel, picks the chat id and read flag, inserts or recalls the
 * row, broadcasts it, and sends an Out0064 receipt whatever the save outcome. For an offline sync,
 * startSaveOffline starts a worker thread, and saveOffline queues messages to it until the
 * expected total arrives or a wait times out. The worker then saves the batch and tells clients to
 * reload. The content, chatid, ids, model and images fields are scratch state that each save2DB
 * call overwrites.
 */
package com.calsalia.ecloud.service;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.communication.protocol.outgoing.Out0064;
import com.calsalia.ecloud.im.data.Chat;
import com.calsalia.ecloud.im.fragment.MainFragmentActivity;
import com.calsalia.ecloud.model.ChatContentModel;
import com.calsalia.ecloud.model.ChatMessage;
import com.calsalia.ecloud.model.ReadedNotice;
import com.calsalia.ecloud.store.ChatDAO;
import com.calsalia.ecloud.store.DatabaseHelper;
import com.calsalia.ecloud.store.OrganizationDAO;
import com.calsalia.ecloud.store.YhbyDAO;
import com.calsalia.ecloud.utils.CheckUser;
import com.calsalia.ecloud.utils.DBLog;
import com.calsalia.ecloud.utils.ScreenshotRegexp;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceiveChatMessage {
    private CommunicationService communicationService;
    private ChatDAO chatDAO;
    private String content = "";
    private String chatid = "";
    /**
     * Row ids returned by saveChatContent; each one is pushed to the open chat as a separate
     * type-3 callback.
     */
    private int[] ids = null;
    private ChatContentModel model;
    /**
     * Worker for the current offline sync; null until startSaveOffline is first called.
     */
    private SaveOfflineMessage saveOfflineThread;
    private OrganizationDAO orgDao;
    private NotificationManager mNotiManager;
    private HashMap<String, String> images;

    public ReceiveChatMessage(CommunicationService communicationService) {
        this.communicationService = communicationService;
        this.chatDAO = ChatDAO.getInstance();
        this.orgDao = OrganizationDAO.getInstance();
        mNotiManager = (NotificationManager) communicationService.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * 更新已读
     */
    public void updateReaded2DB(ArrayList<ReadedNotice> msg) {
        // Set when a notice belongs to a chat other than the open one, so a single type-1 refresh
        // goes out after the loop instead of one per notice.
        boolean bnotify = false;
        for (ReadedNotice rnotice : msg) {
            // 将结果保存到数据库
            chatDAO.updateMessageRead(rnotice.getChatID(),
                    ECloudApp.i().getLoginInfo().getUserid(), rnotice.getTimestamp());
            // Nothing is signalled when no chat is open or every notice is for the open chat.
            if (!TextUtils.isEmpty(communicationService.currentChatId) && !communicationService.currentChatId.equals(rnotice.getChatID())) {
                bnotify = true;
            }
        }
        if (bnotify) {
            communicationService.callChatMessageCallback(
                    1, "", 0, 0, 0, 0, "", 0, 0);
        }
    }

    /**
     * 保存在线消息到数据库
     */
    public ChatContentModel save2DB(ChatMessage msg) {
        int messageType = msg.getMessageType();
        int chattype = msg.getGroupFlag();
        // A fresh model and image map per call; the model returned is the same object kept in the
        // field.
        model = new ChatContentModel();
        images = new HashMap<String, String>();

        // 自己发送的消息：0=c2c 改为 3，1=c2g 改为 4
        if (msg.getSenderId() == communicationService.userid) {
            if (chattype == 0) {
                chattype = 3;
            } else if (chattype == 1) {
                chattype = 4;
            }
        }

        // 消息类型&获取消息内容
        if (messageType == 0) {
            content = msg.getMessage();
            // findImages strips image markers from the text into the map, so a message of images
            // alone leaves an empty string.
            content = ScreenshotRegexp.findImages(content, images);
            // Example: a message holding just one image leaves content empty with one map entry,
            // so it is saved as type 1 and that entry moves into url and filename.
            if ("".equals(content) && images.size() != 0) {
                // 只有图片时按图片消息保存
                messageType = 1;
                // 只取第一个图片
                for (String key : images.keySet()) {
                    String value = images.remove(key);
                    content = "";
                    // The url is the file name up to its last dot, e.g. "abc.jpg" gives url "abc";
                    // a value without a dot makes substring throw.
                    msg.setUrl(value.substring(0, value.lastIndexOf(".")));
                    msg.setFilename(value);
                    break;
                }
            }
            // Leftover images go onto the model: all of them when text is present, the rest after
            // the first when only images were sent.
            if (images.size() != 0) {
                // 图片和文字一起发送时按文本消息保存，图片存到chatContent的一个字段
                model.setImages(images);
            }
        } else if (messageType == 7) {
            // Types 7 and 50 keep the raw message text; every other non-text type stores empty
            // content.
            content = msg.getMessage();
        } else if (messageType == 50) {
            content = msg.getMessage();
        } else {
            content = "";
        }

        // The attachment name becomes the base name plus the extension in lower case, e.g.
        // "/a/B.JPG" gives "B.jpg"; any exception leaves it null.
        String mFileName = null;
        try {
            String sourceFileName = msg.getFilename();
            if (sourceFileName != null) {
                String suffix = sourceFileName.substring(sourceFileName.lastIndexOf(".") + 1).toLowerCase();
                File file = new File(sourceFileName.substring(0, sourceFileName.lastIndexOf(".") + 1));
                mFileName = file.getName() + suffix;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        model.setSelfid(communicationService.userid);
        model.setUserid(msg.getSenderId());
        model.setContent(content);
        model.setContenttype(messageType);
        model.setChattime(msg.getSendtime());
        model.setAttachment("");
        model.setAttachmentName(mFileName);
        model.setAttachmentUrl(msg.getUrl());
        model.setAttachmentSize(msg.getFilesize());
        model.setMsgid(msg.getMessageId());
        model.setReceipt(msg.getReceipt());
        model.setMsgType(msg.getCallreply());
        model.setGrouptime(msg.getGrouptime());
        // Types 3 and 4 are outgoing (flag 2); all others are incoming (flag 1).
        if (chattype == 3 || chattype == 4) {
            model.setFromToFlag(2);
        } else {
            model.setFromToFlag(1);
        }

        // Chat id is the sender for incoming one-to-one, the receiver for own one-to-one, and the
        // group id otherwise. For type 3 the sender is replaced by the receiver, so the later
        // checks see the peer.
        if (chattype == 0) {
            chatid = String.valueOf(msg.getSenderId());
        } else if (chattype == 3) {
            chatid = String.valueOf(msg.getReceiverId());
            msg.setSenderId(msg.getReceiverId());
            model.setUserid(msg.getSenderId());
        } else {
            chatid = msg.getGroupId();
        }
        model.setChatid(chatid);

        if (msg.getSenderId() == communicationService.userid) {
            model.setFromToFlag(2);
        }

        // 已读标记
        if (msg.getSenderId() == communicationService.userid) {
            model.setReadflag(1);
        } else {
            if (msg.getMsgtotal() == 2) {
                model.setReadflag(1);
            } else {
                model.setReadflag(0);
            }
        }

        // 判断是否存在该id的消息，存在就不再入库
        boolean ifExistFlag = chatDAO.isExistMsgId(msg.getMessageId(), msg.getSenderId());
        if (ifExistFlag && model.getSelfid() == msg.getSenderId()) {
            Log.i("ReceiveChatMessage", "消息入库失败 ,msgid=" + msg.getMessageId());
            DBLog.writeLoseMesage("消息入库失败 ,msgid=" + msg.getMessageId());
        } else {

            try {

                // A recall (type 50) inserts no row. It finds the original by scrMessageId, fixes
                // the unread sum and marks it read if it was unread, then rewrites it as type 50
                // with "<name> recalled a message" text.
                if (messageType == 50) {
                    // 撤回消息
                    long msgid = msg.getScrMessageId();
                    String username = chatDAO.getUsername(model.getUserid());
                    boolean isRead = chatDAO.isMessageRead(msgid + "", model.getSelfid());
                    if (!isRead) {
                        chatDAO.updateChatReadSum(model);
                        chatDAO.updateReadFlag(msgid + "", 1);//更新自己该条消息的已读
                    }
                    chatDAO.updateContenttype(msgid + "", 50, username + "撤回一条信息");
                } else {
                    // 消息入库，返回插入的ID
                    ids = chatDAO.saveChatContent(chattype, model, true);
                }
                // File messages (type 4) also get a chat-file record.
                if (model.getContenttype() == 4) {
                    chatDAO.saveChatFile(model.toChatFileModel());
                }

                // 会议 会议已读
                if ((chattype == 3 || chattype == 4)
                        && (msg.getCallreply() == 1 || msg.getReceipt() == 1)) {
                    YhbyDAO.getInstance().saveYhbyMember(chatid, msg.getSenderId(), msg.getMessageId() + "");
                }

                // Only live messages broadcast and notify here; the offline worker saves with the
                // flag unchanged and sends one reload after the batch.
                if (msg.getOffline() == 0) {
                    // 调用聊天回调方法
                    int n = communicationService.conversationCallback.beginBroadcast();
                    for (int i = 0; i < n; i++) {
                        try {
                            communicationService.conversationCallback.getBroadcastItem(i).onChatArrived(chatid, model.getChatContent(), model.getChattime(),
                                    model.getContenttype(), model.getGrouptime());
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    communicationService.conversationCallback.finishBroadcast();

                    // 聊天消息状态栏通知
                    if (model.getId() > 0) {
                        // 如果是自己，或者是已读，都不通知
                        if (msg.getSenderId() != communicationService.userid && msg.getMsgtotal() == 0) {
                            // 隐藏的（取消接受消息）不发
                            int hideStatus = chatDAO.getHideStatus(chatid);
                            if (hideStatus == 0 && model.getReadflag() == 0) {
                                sendNotification(model.getContenttype(), content, msg.getSenderId(), chattype, chatid);
                            }
                        }

                        // If this chat is open, the screen gets a type-3 callback for the new row
                        // and for each extra id. Otherwise any other open chat gets a type-1
                        // refresh and observers of the chat content URI are notified.
                        if (!TextUtils.isEmpty(communicationService.currentChatId) && communicationService.currentChatId.equals(chatid)) {
                            communicationService.callChatMessageCallback(
                                    3, chatid, 0, 0, 0, 0, "", 0, model.getId());
                            // 多人回复
                            if (ids != null) {
                                for (int i = 0; i < ids.length; i++) {
                                    communicationService.callChatMessageCallback(
                                            3, chatid, 0, 0, 0, 0, "", 0, ids[i]);
                                }
                            }
                        } else {
                            if (!TextUtils.isEmpty(communicationService.currentChatId)) {
                                communicationService.callChatMessageCallback(
                                        1, "", 0, 0, 0, 0, "", 0, 0);
                            }
                            // 直接通知数据库的改变
                            communicationService.getApplicationContext().getContentResolver()
                                    .notifyChange(Chat.CONTENT_URI, null);
                        }
                    }
                }
            } catch (Exception e) {
                // Storage errors are only logged, and execution falls through to the receipt
                // below.
                e.printStackTrace();
                DBLog.writeLoseMesage("在线消息入库失败:" + e.getMessage());
            }
        }

        // 发送接受回执
        Out0064 out64 = new Out0064(msg.getReceiverId(), msg.getMessageId(), msg.getNetId());
        communicationService.messenger.send(out64);

        return model;
    }

    /**
     * 离线消息入库（开辟线程）
     */
    public void saveOffline(ChatMessage msg) {
        // While a worker runs the message is queued to it; otherwise it is treated as live
        // (offline 0) and saved at once, with broadcasts and notifications.
        if (saveOfflineThread != null && saveOfflineThread.isRunning()) {
            saveOfflineThread.saveOfflineMessage(msg);
        } else {
            msg.setOffline(0);
            save2DB(msg);
        }
    }


    /**
     * 开始离线收取
     */
    public void startSaveOffline(int offlinemsgtotal) {
        // Each call replaces the previous worker; the given total is overwritten by the figure
        // carried on each queued message.
        saveOfflineThread = new SaveOfflineMessage(offlinemsgtotal);
        saveOfflineThread.start();
    }

    /**
     * 停止离线收取
     */
    public void stopSaveOffline() {
        // Only wakes the worker, which stops collecting if the queue is then empty; a null worker
        // here throws.
        saveOfflineThread.stopSaveOfflineMessage();
    }

    /**
     * 离线消息入库（线程类）
     */
    private class SaveOfflineMessage extends Thread {

        /**
         * Messages taken so far; collection stops when this equals offlinemsgtotal.
         */
        private int offlinemsgcount;
        private int offlinemsgtotal;
        private boolean isRunning;
        /**
         * Wait for the next message: 40 s before the first, then 10 s between later ones; 0 would
         * mean wait without limit.
         */
        private int waittime = 0;
        /**
         * Shared with producers; its monitor guards both the queue and the isRunning switch.
         */
        private Vector<ChatMessage> queue = new Vector<ChatMessage>();

        public SaveOfflineMessage(int offlinemsgtotal) {
            this.offlinemsgtotal = offlinemsgtotal;
            waittime = 40000;
        }

        @Override
        public void run() {
            ChatMessage msg = null;
            ArrayList<ChatMessage> messageList = new ArrayList<ChatMessage>();
            ChatContentModel offlineModel = null;
            isRunning = true;
            // The collect phase moves messages to a local list, and a wait that ends with an empty
            // queue (timeout or stop) breaks out.
            while (isRunning) {
                synchronized (queue) {
                    if (queue.isEmpty()) {
                        try {
                            if (waittime == 0) {
                                queue.wait();
                            } else {
                                queue.wait(waittime);
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    if (queue.isEmpty()) {
                        break;
                    }

                    msg = queue.remove(0);
                    // The latest message's total replaces the constructor argument.
                    offlinemsgtotal = msg.getOfflinemsgtotal();
                    waittime = 10000;
                }
                messageList.add(msg);
                offlinemsgcount++;
                // Example: with a total of 3, the loop ends after the third message; anything
                // still queued is drained below.
                if (offlinemsgcount == offlinemsgtotal) {
                    Log.w("ChatMessageSaveThread", "离线消息已经收取完");
                    DBLog.writeLoseMesage("离线消息已经收取完");
                    break;
                }
            }

            synchronized (queue) {
                // Cleared under the lock before draining, so later saveOfflineMessage calls save
                // directly instead of queueing to a finished worker.
                isRunning = false;
                messageList.addAll(queue);
                queue.clear();
            }

            DatabaseHelper mDBHelper = DatabaseHelper.getInstance(ECloudApp.i());
            //开启事务.
            SQLiteDatabase db = mDBHelper.getWritableDatabase("DATABASE_PASSWORD_PLACEHOLDER");
            // One transaction is opened around the whole batch of save2DB calls.
            db.beginTransaction();
            int messageTotal = messageList.size();
            boolean bnotify = false;
            for (int i = 0; i < messageTotal; i++) {
                // The offline flag is left as received, so save2DB skips its per-message
                // broadcast; bnotify records whether any row is unread.
                offlineModel = save2DB(messageList.get(i));
                if (offlineModel.getReadflag() == 0) {
                    bnotify = true;
                }
            }

            db.setTransactionSuccessful();
            db.endTransaction();

            isRunning = false;
            // 所有离线消息已经入库完成
            communicationService.onReceiveOfflineFinish();

            // 调用聊天回调方法
            int n = communicationService.conversationCallback
                    .beginBroadcast();
            // Clients reload once after the batch instead of getting each message.
            for (int i = 0; i < n; i++) {
                try {
                    communicationService.conversationCallback.getBroadcastItem(i).onReload();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            communicationService.conversationCallback.finishBroadcast();

            // One notification covers the whole batch and is built from the last saved model. It
            // is skipped when nothing was collected or every row is read.
            if (offlineModel != null) {
                if (bnotify) {
                    sendNotification(offlineModel.getContenttype(), offlineModel.getContent(), msg.getSenderId(), msg.getGroupFlag(), offlineModel.getChatid());
                }
            }

            if (!TextUtils.isEmpty(communicationService.currentChatId)) {
                communicationService.callChatMessageCallback(
                        1, "", 0, 0, 0, 0, "", 0, 0);
            }

            // 直接通知数据库的改变
            communicationService.getApplicationContext().getContentResolver()
                    .notifyChange(Chat.CONTENT_URI, null);
        }

        /**
         * Producer side: queue and wake the worker while it runs; once it has stopped, save the
         * message directly as live.
         */
        public void saveOfflineMessage(ChatMessage message) {
            synchronized (queue) {
                if (isRunning) {
                    queue.add(message);
                    queue.notify();
                    return;
                }
            }
            message.setOffline(0);
            save2DB(message);
        }

        public boolean isRunning() {
            return isRunning;
        }

        public int getOfflinemsgcount() {
            return offlinemsgcount;
        }

        public void stopSaveOfflineMessage() {
            synchronized (queue) {
                queue.notify();
            }
        }
    }

    /**
     * 发送消息提醒
     */
    private void sendNotification(int contenttype, String content, int senderid, int chattype, String chatid) {

        // The "conversationremind" preference (default true) gates the status-bar notification
        // paths below.
        boolean conversationremind = communicationService.mPrefs.getBoolean("conversationremind", true);

        boolean playbyshake;
        String username = orgDao.getEmployeeName(senderid);
        String myName = orgDao.getEmployeeName(communicationService.userid);
        ECloudApp app = ECloudApp.i();
        String text;
        // Text containing one of the marker strings is replaced by a summary from its JSON fields;
        // a parse failure falls back to a fixed label.
        if (contenttype == 0) {
            text = content;
            // 文本消息：判断是否为红包消息
            if (text.contains("de4bfdf2-5623-11e7-907b-a6006ad3dba0")) {
                try {
                    // Users of another department see a fixed tip instead of the JSON content.
                    if (CheckUser.isOtherDeptUser(app.getLoginInfo().getUserid())) {
                        text = app.getResources().getString(R.string.red_package_other_error_tip);
                    } else {
                        JSONObject jsonObject = new JSONObject(content);
                        text = "[龙币红包]" + jsonObject.getString("content");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    text = "[龙币红包]";
                }
            } else if (text.contains("8485655c-6770-11e7-907b-a6006ad3dba0")) {
                text = "您有一条新消息";
            } else if (text.contains("ghbv655c-6770-11e7-907b-a6876ad3dba0")) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    text = "[链接] " + jsonObject.getString("advertorialTitle");
                } catch (JSONException e) {
                    e.printStackTrace();
                    text = "[链接]";
                }
            } else if (text.contains("8485655c-6770-11e7-907b-a6006ad3esdq")) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    text = jsonObject.getString("centerWords") + "";
                } catch (JSONException e) {
                    e.printStackTrace();
                    text = "生日";
                }
            } else if (text.contains("8485655c-6770-11e7-ksd3-ashdfad3esdq")) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    text = jsonObject.getString("topTitle") + "";
                } catch (JSONException e) {
                    e.printStackTrace();
                    text = "您有一条新消息";
                }
            }
        } else if (contenttype == 7) {
            text = content;
        } else if (contenttype == 1) {
            text = "[图片信息]";
        } else if (contenttype == 2) {
            text = "[语音信息]";
        } else if (contenttype == 3) {
            text = "[一个视频]";
        } else {
            text = "[附件信息]";
        }

        // Ticker reads "name:text", with text cut to 20 characters plus "...", e.g. a 25-character
        // text keeps its first 20.
        StringBuilder builder = new StringBuilder();
        builder.append(username);
        if (text.length() > 20) {
            builder.append(":").append(text.subSequence(0, 20)).append("...");
        } else {
            builder.append(":").append(text);
        }

        // 显示聊天记录
        String contentTitle = "";
        String contentText = "";
        // 有未读消息的会话数
        int contactCount = chatDAO
                .getContactCountWithUnReadMsg(communicationService.userid);
        // With unread messages in more than one conversation, the title is the app name and the
        // text gives the conversation and message counts. A group message containing "@" plus the
        // user's own name shows a mention line instead.
        if (contactCount > 1) {
            contentTitle = communicationService.getApplication().getString(R.string.app_name);
            if (chattype == 1) {
                // 群聊@我的消息优先显示
                if (content.contains("@" + myName)) {
                    contentText = username + app.getResources().getString(R.string.group_chat_at_you);
                } else {
                    int totalCount = chatDAO
                            .getUnreaderMessageCount(String.valueOf(communicationService.userid));
                    if (totalCount > 0) {
                        contentText = app.getResources().getString(R.string.have) + contactCount + app.getResources().getString(R.string.contact_send_you) + totalCount + app.getResources().getString(R.string.new_message);
                    }
                }
            } else {
                int totalCount = chatDAO
                        .getUnreaderMessageCount(String.valueOf(communicationService.userid));
                if (totalCount > 0) {
                    contentText = app.getResources().getString(R.string.have) + contactCount + app.getResources().getString(R.string.contact_send_you) + totalCount + app.getResources().getString(R.string.new_message);
                }
            }
        } else {
            // With one unread conversation, this chat's unread count picks the text, e.g. 1 shows
            // "name:text" in a group and 3 shows "3" plus the new-message string; the title is the
            // group subject or the sender.
            int msgCount = chatDAO.getUnreadCount(chatid,
                    communicationService.userid);
            if (chattype == 1) {
                // 群组聊天消息
                if (content.contains("@" + myName)) {
                    contentText = username
                            + app.getResources().getString(R.string.group_chat_at_you);
                } else {
                    if (msgCount == 1) {
                        contentText = username + ":"
                                + text;
                    } else if (msgCount > 1) {
                        contentText = msgCount + app.getResources().getString(R.string.new_message);
                    }
                }
                contentTitle = chatDAO.getChatSubject(chatid);
            } else {
                if (chattype == 0) {
                    // 1对1聊天
                    if (msgCount > 1) {
                        contentText = msgCount
                                + app.getResources().getString(R.string.new_message);
                    } else {
                        contentText = text;
                    }
                    contentTitle = username;
                } else {
                    contentText = text;
                    contentTitle = username;
                }
            }
        }

        // Empty text, e.g. zero unread counts in the group branch, means no notification at all.
        if (!TextUtils.isEmpty(contentText)) {

            Intent intent = new Intent();

            Class<? extends Activity> cls = null;

            // With a live activity and one unread conversation, chat id and type are added so a
            // tap opens that chat; both branches target MainFragmentActivity.
            if (ECloudApp.activityList.size() > 0 && contactCount == 1) {
                boolean ischat = communicationService.mPrefs.getBoolean("ischat", false);
                String currentchatId = communicationService.mPrefs.getString("chatid", "");
                cls = MainFragmentActivity.class;
                intent.putExtra("chatid", chatid);
                intent.putExtra("chattype", chattype);
            } else {
                cls = MainFragmentActivity.class;
            }
            Intent jumpintent = new Intent("android.intent.action.VIEW", Uri.parse("longforapp://chatView"));
            jumpintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            jumpintent.putExtra("maintab", R.id.im_chat_tab);
            jumpintent.setClass(app, cls);
            jumpintent.putExtras(intent);
            // A unique action per call makes each PendingIntent distinct, so FLAG_UPDATE_CURRENT
            // does not overwrite the extras of earlier notifications.
            jumpintent.setAction(Long.toString(System.currentTimeMillis()));
            PendingIntent contextIntent = PendingIntent.getActivity(
                    app, 0, jumpintent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            // In the background a notification shows if reminders are on. In the foreground, the
            // open chat only consults "playbyshake" for a vibration pattern, while other chats get
            // a notification with the extra true flag.
            if (communicationService.isBackground()) {// 后台/待机/锁屏
                if (conversationremind) {// 是否有开启消息提醒
                    communicationService.showNotification(contextIntent,
                            builder.toString(), contentTitle, contentText);
                }
            } else {// 正常界面
                if (!TextUtils.isEmpty(communicationService.currentChatId) && communicationService.currentChatId.equals(chatid)) {// 在聊天页面
                    playbyshake = communicationService.mPrefs.getBoolean("playbyshake",
                            true);
                    if (playbyshake) {
                        Notification notification = new Notification();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            notification.icon = R.drawable.icon;
                        }
                        notification.vibrate = new long[]{0, 100, 200, 100};
                    }
                } else {// 不在聊天页面
                    if (conversationremind) {// 是否有开启消息提醒
                        communicationService.showNotification(contextIntent,
                                builder.toString(), contentTitle, contentText, true);
                    }
                }
            }
        }
    }
}
