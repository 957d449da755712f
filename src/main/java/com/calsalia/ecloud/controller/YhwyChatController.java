/*
 * Drives one chat screen of the yhwy conversation type. The constructor binds
 * CommunicationService, and once the connection arrives the controller registers a callback so
 * sent and received messages reach the screen. initialize must run next, because it sets the DAO,
 * the chat id, the peer id and the local history that later sends and incoming messages rely on.
 * Outgoing text, long text and media messages are built as ChatContentModel records, saved through
 * ChatDAO with code 7, and appended to the shared yhwyList that the screen displays. Text goes
 * straight to the service, while media is sent through sendMediaMessage; onDestory unregisters the
 * callback and unbinds.
 */
package com.calsalia.ecloud.controller;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;

import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.model.ChatContentModel;
import com.calsalia.ecloud.service.CommunicationService;
import com.calsalia.ecloud.service.aidl.ICommunicationService;
import com.calsalia.ecloud.service.aidl.IYhwyChatMessageCallback;
import com.calsalia.ecloud.store.ChatDAO;
import com.calsalia.ecloud.ui.YhwyChatScreen;
import com.calsalia.ecloud.utils.FileHelper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;

public class YhwyChatController {

    private Context context;
    private int userid;
    private YhwyChatScreen screen;
    private ChatServiceConnection mServiceConnection;
    private ICommunicationService iCommunicationService;
    private ArrayList<ChatContentModel> yhwyList;
    /**
     * Peer id looked up by chat id in initialize and passed as the final argument of every
     * sendMessage and sendFileMessage call.
     */
    private int receiveId;
    private ChatDAO chatDAO;
    private ECloudApp app;
    /**
     * Terminal type; getMessageId keeps only its low two bits and places them at bit 30 of the
     * id's high word.
     */
    private int TermType = 1;
    /**
     * Static, so one sequence is shared by all controllers in the process; getMessageId uses only
     * its last decimal digit.
     */
    private static int msgseq = 0;
    /**
     * Chat time in seconds of the newest message, compared with the next outgoing time to pick its
     * date label; 0 means not yet seeded from the list.
     */
    private int lastDate = 0;
    private String chatid;

    public YhwyChatController(Context context, YhwyChatScreen screen, ArrayList<ChatContentModel> yhwyList) {
        this.context = context;
        this.screen = screen;
        this.yhwyList = yhwyList;
        app = ECloudApp.i();
        Intent i = new Intent(context, CommunicationService.class);
        mServiceConnection = new ChatServiceConnection();
        // Binding is asynchronous: iCommunicationService stays null until
        // ChatServiceConnection.onServiceConnected runs, so the send methods need the connection
        // to have arrived first.
        context.bindService(i, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    private IYhwyChatMessageCallback.Stub mCallback = new IYhwyChatMessageCallback.Stub() {

        @Override
        public void onNewMessageArrive() throws RemoteException {
        }

        @Override
        public void onMessageSent(int result, int localmsgid) throws RemoteException {

            System.out.println("localmsgid = " + localmsgid);
            // Passes the result and local id on so the screen can update the matching row.
            screen.onMessageSent(result, localmsgid);
        }

        @Override
        public void onMessageReceive(int localmsgid, String strMsgBody) throws RemoteException {
            ChatContentModel msg = new ChatContentModel();
            // The body string is not used; the message is reloaded from the local database by its
            // local id, which needs chatDAO to be set by initialize.
            chatDAO.loadChatContent(localmsgid, msg);
            yhwyList.add(msg);
            screen.notifyChangeData();

        }

        @Override
        public void onSendFail() throws RemoteException {
        }
    };

    private final class ChatServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                // Turns the binder into the AIDL proxy and registers mCallback so onMessageSent
                // and onMessageReceive events reach this controller.
                iCommunicationService = ICommunicationService.Stub
                        .asInterface(service);
                iCommunicationService.registerYhwyMessage(mCallback);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            try {
                // Attempts to unregister when the service goes away; any failure is only printed.
                iCommunicationService.unregisterYhwyMessage(mCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void initialize(int userid, String chatid) {
        chatDAO = ChatDAO.getInstance();
        this.userid = userid;
        this.chatid = chatid;
        receiveId = chatDAO.getYhwySenderId(chatid);

        ArrayList<ChatContentModel> list = new ArrayList<ChatContentModel>();
        // The screen's earliest shown chat time is passed to the history query. Results go into a
        // temporary list and are appended to the shared list in one step before a single refresh.
        int qlastid = screen.getFirstChatTime();
        HashSet<String> hs = new HashSet<String>();
        // 查询本地消息
        chatDAO.loadYhwyChatContent(chatid, userid, qlastid, list, hs);
        yhwyList.addAll(list);
        screen.notifyChangeData();

        // Once history is loaded, this chat's messages for this user are marked read in the
        // database.
        chatDAO.updateMessageRead(chatid, userid);

    }

    public void onDestory() {
        try {
            // The null check covers a controller destroyed before the service connected;
            // unbindService still runs in that case.
            if (iCommunicationService != null)
                iCommunicationService.unregisterYhwyMessage(mCallback);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        context.unbindService(mServiceConnection);

    }

    /**
     * delete the chat message from the DataBase and its attachment file
     *
     * @param m
     */
    public void deleteChat(ChatContentModel m) {
        chatDAO.deleteChatContent(chatid, m.getId());
        // Non-zero content types hold a file path in attachment. That file is removed, if it
        // exists, after the database row is deleted.
        if (m.getContenttype() != 0) {
            File tmp = new File(m.getAttachment());
            if (tmp.exists()) {
                tmp.delete();
            }
        }

    }

    public void retrySend(ChatContentModel o) {
        String message;
        int type = o.getContenttype();

        // Current time in ms is server time in seconds scaled to ms, plus what SystemClock's
        // monotonic clock counted since the reference app.getElapsedRealtime(). For example,
        // server time 1000 s with 2500 ms elapsed gives 1002500 ms, so chattime is 1002.
        long ltime = app.getServerCurrentTime() * 1000L + (SystemClock.elapsedRealtime() - app.getElapsedRealtime());
        int chattime = (int) (ltime / 1000);

        // Restamps the retry in both the database and the model and marks it as sending before the
        // refresh.
        chatDAO.updateSendTime(o.getId(), chattime);
        o.setChattime(chattime);
        o.setSendflag(1);
        screen.notifyChangeData();
        // Only text (type 0) is resent here; other types just get the new time and send flag.
        if (type == 0) {
            message = o.getContent();
            try {
                iCommunicationService.sendMessage(o.getId(), o.getChatid(), o.getMsgid(), o.getContenttype(), message, o.getChattime(), 7, 2, receiveId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 发送文本信息
     *
     * @param message
     */
    public void sendTextMessage(String message) {
        // The 780 limit counts encoded bytes in the platform default charset, not characters.
        // Longer text is written to a file and saved as a type 7 record.
        if (message.getBytes().length > 780) {
            sendLongTextMessage(message);
        } else {
            ChatContentModel o = new ChatContentModel();
            String fromname = app.getLoginInfo().getUsername();
            int sex = app.getLoginInfo().getSex();
            long ltime = app.getServerCurrentTime() * 1000L + (SystemClock.elapsedRealtime() - app.getElapsedRealtime());
            o.setChatid(chatid);
            o.setSelfid(userid);
            o.setContenttype(0);
            o.setReadflag(1);
            o.setUsername(fromname);
            o.setChattime((int) (ltime / 1000));
            o.setUserid(userid);
            o.setUserSex(sex);
            o.setSendflag(1);
            o.setFromToFlag(2);
            o.setContent(message);
            o.setMsgType(0);
            // The id is built from the same second as chattime.
            o.setMsgid(getMessageId((int) (ltime / 1000)));

            // The first send after initialize seeds lastDate from the newest listed message, so
            // the date label compares against it.
            if (lastDate == 0 && yhwyList.size() > 0) {
                lastDate = yhwyList.get(yhwyList.size() - 1).getChattime();
            }

            // getLastDate turns the previous and new chat times into this message's date label.
            // lastDate then advances so the next send compares against this one.
            String dT = ChatDAO.getLastDate(lastDate, o.getChattime());
            lastDate = o.getChattime();
            o.setChatdate(dT);

            // After saving, the id is read back from o, and the code continues only if it is
            // positive.
            chatDAO.saveChatContent(7, o, false);
            int id = o.getId();
            if (id > 0) {
                try {
                    // The message joins the list and the screen refreshes only when sendMessage
                    // returns without RemoteException; the saved row stays in the database either
                    // way.
                    iCommunicationService.sendMessage(o.getId(), o.getChatid(), o.getMsgid(), o.getContenttype(), message, o.getChattime(), 7, 2, receiveId);
                    yhwyList.add(o);
                    screen.notifyChangeData();

                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Only saves and shows the media record with sendflag 1 and contenttype taken straight from
     * fileType; it does not call the service.
     */
    public void sendMediaFile(String filePath, int fileSize, String fileName, int fileType) {
        ChatContentModel o = new ChatContentModel();
        String fromname = app.getLoginInfo().getUsername();
        int sex = app.getLoginInfo().getSex();
        long ltime = app.getServerCurrentTime() * 1000L + (SystemClock.elapsedRealtime() - app.getElapsedRealtime());
        o.setChatid(chatid);
        o.setSelfid(userid);
        o.setContenttype(fileType);
        o.setReadflag(1); // READED set flag as readed
        o.setUsername(fromname);
        o.setUserSex(sex);
        o.setChattime((int) (ltime / 1000));
        o.setUserid(userid);
        o.setSendflag(1);
        o.setMsgid(getMessageId((int) (ltime / 1000)));
        o.setContent("");
        o.setAttachment(filePath);
        o.setAttachmentName(fileName);
        o.setAttachmentSize(fileSize);
        o.setFromToFlag(2);
        o.setMsgType(2);
        if (lastDate == 0 && yhwyList.size() > 0) {
            lastDate = yhwyList.get(yhwyList.size() - 1).getChattime();
        }
        String dT = ChatDAO.getLastDate(lastDate, o.getChattime());
        lastDate = o.getChattime();
        o.setChatdate(dT);

        chatDAO.saveChatContent(7, o, false);
        int id = o.getId();
        if (id > 0) {
            yhwyList.add(o);
            screen.notifyChangeData();

        }
    }

    /**
     * 发送多媒体信息
     *
     * @param o
     */
    public void sendMediaMessage(ChatContentModel o) {

        int chattime = o.getChattime();
        // A zero chattime means the record was never stamped. The time is computed as in retrySend
        // and written to both the database and the model.
        if (chattime == 0) {
            long ltime = app.getServerCurrentTime() * 1000L + (SystemClock.elapsedRealtime() - app.getElapsedRealtime());
            chattime = (int) (ltime / 1000);
            chatDAO.updateSendTime(o.getId(), chattime);
            o.setChattime(chattime);
        }
        String meg = "";
        String filename = o.getAttachmentName();
        String fileurl = o.getAttachmentUrl();
        int filesize = o.getAttachmentSize();
        // For type 7 (long text), the first 15 characters of the content go along as the message
        // text; other types send an empty string.
        if (o.getContenttype() == 7) {
            meg = o.getContent().substring(0, 15);
        }

        try {
            // Name, URL and size come from the model's attachment fields, and msgType is passed
            // through unchanged.
            iCommunicationService.sendFileMessage(o.getId(), chatid, o.getMsgid(), o.getContenttype(), meg, chattime, 7, filename, fileurl, filesize, o.getMsgType(), receiveId);
        } catch (RemoteException e) {

            e.printStackTrace();
        }
    }

    /**
     * 发送长文本信息
     *
     * @param message
     */
    private void sendLongTextMessage(String message) {

        // The file is named after the current wall-clock milliseconds and placed under
        // FileHelper.ecloud_root.
        String fileName = System.currentTimeMillis() + ".txt";
        String filePath = FileHelper.ecloud_root + fileName;
        File file = new File(filePath);
        FileWriter writer = null;
        BufferedWriter bWriter = null;
        try {
            writer = new FileWriter(file);
            bWriter = new BufferedWriter(writer);
            bWriter.write(message.toString());
            // The flush comes before file.length() is read below, so the recorded size counts the
            // written bytes.
            bWriter.flush();

            String fromname = app.getLoginInfo().getUsername();

            int sex = app.getLoginInfo().getSex();
            ChatContentModel o = new ChatContentModel();
            long ltime = app.getServerCurrentTime() * 1000L + (SystemClock.elapsedRealtime() - app.getElapsedRealtime());
            o.setChatid(chatid);
            o.setSelfid(userid);
            o.setContenttype(7);
            o.setReadflag(1);// READED set flag as readed
            o.setUsername(fromname);
            o.setChattime((int) (ltime / 1000));
            o.setUserid(userid);
            o.setSendflag(1);
            o.setMsgid(getMessageId((int) (ltime / 1000)));
            o.setContent(message);
            o.setUserSex(sex);
            o.setAttachment(filePath);
            o.setAttachmentName(fileName);
            o.setAttachmentSize((int) file.length());
            o.setFromToFlag(2);
            o.setMsgType(2);
            if (lastDate == 0 && yhwyList.size() > 0) {
                lastDate = yhwyList.get(yhwyList.size() - 1).getChattime();
            }
            String dT = ChatDAO.getLastDate(lastDate, o.getChattime());
            lastDate = o.getChattime();
            o.setChatdate(dT);

            // Same save-then-check-id pattern as sendTextMessage, but this record is not handed to
            // the service here.
            chatDAO.saveChatContent(7, o, false);
            int id = o.getId();
            if (id > 0) {
                o.setContent(message);
                yhwyList.add(o);
                screen.notifyChangeData();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Both writers are closed in finally whether or not the write or the save failed.
            try {
                if (writer != null)
                    writer.close();
                if (bWriter != null)
                    bWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Packs a 64-bit id. The high word holds the two TermType bits at bit 30 plus the low 30 bits
     * of userid. The low word is (second minus a fixed base) times 10 plus the last digit of the
     * incremented msgseq, masked to 32 bits. Example: TermType 1, userid 42, second = base + 5 and
     * msgseq becoming 3 give high word 0x4000002A and low word 53, so the id is
     * 0x4000002A00000035.
     */
    private long getMessageId(int second) {

        TermType = TermType & 0x03;
        long termNo = TermType << 30;
        termNo = termNo | (0x3FFFFFFF & userid);
        // Only this digit separates ids made in the same second, so a user gets at most ten
        // distinct values per second.
        int msgno = (++msgseq) % 10;
        long msgno1 = ((second - 1375100000L) * 10 + msgno) & 0xFFFFFFFFL;
        // Moves the term/user word into the high 32 bits; msgno1 was already masked, so it cannot
        // overlap them.
        termNo = termNo << 32 | msgno1;
        return termNo;
    }

}
