/*
 * Stores and queries per-message reader records in the local database reached through
 * DatabaseHelper, which every method opens with DB_PASSWORD. saveYhbyMember seeds one chat_reader
 * row per chat member other than selfid with read_flag 0. updateReadFlag later sets a row to 1
 * together with its read time, and the list and count methods read those rows back. Those methods
 * keep only users that appear in the member ids from ChatDAO.loadChatMemberID and for whom
 * ChatDAO.getQuitPerson is false. The remaining methods read and write msg_type on im_chat, and
 * readtime or receipt on im_chat_content, for one chat or message and one user.
 */
package com.calsalia.ecloud.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.model.ChatMemberModel;

import java.util.ArrayList;

/**
 * Singleton reached through getInstance; its only state is the context and helper set once in the
 * constructor.
 */
public class YhbyDAO {
    // 数据库加密口令
    private static final String DB_PASSWORD = "<db-password>";

    private Context context;
    private DatabaseHelper helper;

    /**
     * Holder idiom: INSTANCE is built on the first getInstance call, and JVM class initialization
     * makes that construction happen once.
     */
    private static class YhbyDAOHolder {
        private static final YhbyDAO INSTANCE = new YhbyDAO();
    }

    public static YhbyDAO getInstance() {
        return YhbyDAOHolder.INSTANCE;
    }

    /**
     * Public, so extra instances can be made; each takes its context from ECloudApp.i() and its
     * helper from DatabaseHelper.getInstance.
     */
    public YhbyDAO() {
        context = ECloudApp.i();
        helper = DatabaseHelper.getInstance(context);
    }

    /**
     * 会话群成员保存成员信息
     */
    public void saveYhbyMember(String chatid, int selfid, String msgid) {
        // The chat's own member table is tried first; its rows must carry userid and username
        // columns, because the loop below reads them by name.
        String sql = "select * from im_chat_member where chatid = ?";
        Cursor cursor = helper.getReadableDatabase(DB_PASSWORD).rawQuery(sql, new String[]{chatid});
        ContentValues values = new ContentValues();
        // If im_chat_member has no rows for this chat, the query falls back to im_fgroup_member
        // joined with im_user and im_dept_user, using chatid as the groupid. Grouping makes each
        // userid appear once, ordered by rank_id descending, then pinyin.
        if (cursor.getCount() == 0) {
            cursor.close();
            sql = "select a.userid,b.username,b.sex,b.localalbum,b.album,c.rank_id,b.username_en,b.usercode from im_fgroup_member as a , im_user as b ,im_dept_user as c  where a.userid=b.user_id and a.userid=c.user_id " +
                    "and a.groupid=? group by a.userid order by rank_id desc,pinyin";
            cursor = helper.getReadableDatabase(DB_PASSWORD).rawQuery(sql, new String[]{chatid});
        }
        while (cursor.moveToNext()) {
            // values is reused for every row, so clearing it stops the previous row's fields from
            // carrying over.
            values.clear();
            int userid = getInt(cursor, "userid");
            // selfid gets no reader row; every other member starts unread with read_flag 0.
            if(userid != selfid){
            String username = getString(cursor, "username");
            values.put("msg_id", msgid);
            values.put("userid", userid);
            values.put("username", username);
            values.put("read_flag", 0);
                helper.getWritableDatabase(DB_PASSWORD).insert("chat_reader", null, values);
            }
        }
        cursor.close();
    }

    /**
     * 更新成员读取状态
     */
    public void updateReadFlag(String msgid, int userid, int readtime) {
        ContentValues values = new ContentValues();
        values.put("read_flag", 1);
        values.put("read_time", readtime);
        // Marks one (msg_id, userid) reader row as read; when no row matches, nothing is updated
        // and nothing is inserted.
        helper.getWritableDatabase(DB_PASSWORD).update("chat_reader", values, "msg_id = ? and userid = ?", new String[]{msgid, String.valueOf(userid)});
    }

    /**
     * 更新自己的阅读时间
     */
    public void updateReadTime(String msgid, int userid, int readtime) {
        // Only the first read time is kept. A stored 0, which getYhbyReadTime also returns when
        // there is no row, lets 1500 be written, while a stored 1200 stays unchanged.
        int lastreadtime = getYhbyReadTime(msgid, userid);
        if (lastreadtime == 0) {//之前是否有读取过
            ContentValues values = new ContentValues();
            values.put("readtime", readtime);
            helper.getWritableDatabase(DB_PASSWORD).update("im_chat_content", values, "msg_id = ? and userid = ?", new String[]{msgid, String.valueOf(userid)});
        }
    }

    /**
     * 更新会话消息类型
     */
    public void updateYhbyStatus(String chatid, int userid, int status) {
        ContentValues values = new ContentValues();
        values.put("msg_type", status);
        // Writes status into msg_type of the im_chat row for this chat and user; getChatMsgType
        // reads it back.
        helper.getWritableDatabase(DB_PASSWORD).update("im_chat", values, "chatid=? and userid=?", new String[]{chatid, String.valueOf(userid)});
    }

    /**
     * 获取当前会话类型
     */
    public int getChatMsgType(String chatid, int selfid) {
        String sql = "select msg_type from im_chat where chatid=? and userid=?";
        Cursor cursor = helper.getReadableDatabase(DB_PASSWORD).rawQuery(sql, new String[]{chatid, String.valueOf(selfid)});
        // Stays 0 when no row matches.
        int result = 0;
        // Runs at most once: moveToFirst fails on an empty cursor, and otherwise break exits after
        // the first row.
        while (cursor.moveToFirst()) {
            result = cursor.getInt(0);
            break;
        }
        cursor.close();
        return result;
    }


    /**
     * 获取会话最新一条消息的receipt值
     */
    public int getChatReceipt(String chatid, int selfid) {
        // Sorting by chattime descending makes the first row this user's newest message in the
        // chat.
        String sql = "select * from im_chat_content where chatid=? and userid=? order by chattime desc";
        Cursor cursor = helper.getReadableDatabase(DB_PASSWORD).rawQuery(sql, new String[]{chatid, String.valueOf(selfid)});
        // 0 when the chat has no content rows for this user.
        int result = 0;
        while (cursor.moveToNext()) {
            result = getInt(cursor, "receipt");
            break;
        }
        cursor.close();
        return result;
    }

    /**
     * 获取会话已阅读或未阅读人员
     */
    public ArrayList<ChatMemberModel> getReadMember(String msgid, int readflag, String chatid) {
        ArrayList<ChatMemberModel> list = new ArrayList<>();
        // Passed to ChatDAO.loadChatMemberID and then used as the membership filter for each
        // reader row.
        ArrayList<Integer> listuserIDs = new ArrayList<>();
        ChatDAO.getInstance().loadChatMemberID(chatid,listuserIDs);
        // The left join keeps reader rows whose userid has no im_user row, leaving their name and
        // album columns null. readflag 0 selects unread rows and 1 selects read rows, the values
        // that saveYhbyMember and updateReadFlag write.
        String sql = "select a.userid,read_time,b.username,sex,localalbum,album from chat_reader a left join im_user b on userid=user_id where msg_id=? and read_flag = ? order by pinyin";
        Cursor cursor = helper.getReadableDatabase(DB_PASSWORD).rawQuery(sql, new String[]{msgid, String.valueOf(readflag)});
        while (cursor.moveToNext()) {
            // Users for whom getQuitPerson returns true are dropped before the membership check.
            if (ChatDAO.getInstance().getQuitPerson(getInt(cursor, "userid"))) {//判断用户是否在职，离职用户不显示
                continue;
            }
            // The int is boxed, so contains compares by value with equals; it is a linear scan for
            // each row.
            if(!listuserIDs.contains(getInt(cursor, "userid"))) {
                continue;
            }
            ChatMemberModel info = new ChatMemberModel();
            info.setUserid(getInt(cursor, "userid"));
            String name = getString(cursor, "username");
            // A null or empty name, for example from an unmatched left join, shows the unkown
            // string resource instead.
            if (TextUtils.isEmpty(name)) {
                name = context.getResources().getString(R.string.unkown);
            }
            info.setUsername(name);
            int mSex = getInt(cursor, "sex");
            info.setSex(mSex);
            info.setLocalAlbum(getString(cursor, "localalbum"));
            info.setAlbum(getString(cursor, "album"));
            info.setTime(getInt(cursor, "read_time"));
            list.add(info);
        }
        cursor.close();
        return list;
    }

    /**
     * 查询消息回执成员中在职且仍在会话群中的人数
     */
    public int getAllYhbyMember(String msgId) {
        int leaveCount = 0;
        // The chat id is looked up from the message, so the membership filter matches the chat the
        // reader rows belong to.
        String chatID = ChatDAO.getInstance().getChatIdFromMsgId(msgId);
        ArrayList<Integer> userIDs = new ArrayList<>();
        ChatDAO.getInstance().loadChatMemberID(chatID, userIDs);
        String sql = "select * from chat_reader where msg_id = ?";
        Cursor cursor = helper.getReadableDatabase(DB_PASSWORD).rawQuery(sql, new String[]{msgId});
        while (cursor.moveToNext()) {
            int userid = getInt(cursor, "userid");
            //判断用户是否在职，离职用户不显示，不在会话群成员的用户不显示
            if (ChatDAO.getInstance().getQuitPerson(userid) || !userIDs.contains(userid)) {
                // A user who has both quit and left the group is counted once, because || stops at
                // the first true test.
                leaveCount++;
            }
        }
        // Example: 10 reader rows with 2 quit users and 1 non-member gives 10 - 3 = 7.
        int countall = cursor.getCount() - leaveCount;
        cursor.close();
        return countall;
    }

    /**
     * 按阅读状态查询在职且仍在会话群中的人数
     */
    public int getYhbyMemberByReadCount(String msgId, int readFlag) {
        String chatID = ChatDAO.getInstance().getChatIdFromMsgId(msgId);
        ArrayList<Integer> userIDs = new ArrayList<>();
        ChatDAO.getInstance().loadChatMemberID(chatID, userIDs);
        int leaveCount = 0;
        String sql = "select * from chat_reader where msg_id = ? and read_flag = ?";
        Cursor cursor = helper.getReadableDatabase(DB_PASSWORD).rawQuery(sql, new String[]{msgId, String.valueOf(readFlag)});
        // The total is taken before the loop, and the same subtraction as in getAllYhbyMember
        // follows; for example, 6 rows with 1 filtered user gives 5.
        int countall = cursor.getCount();
        while (cursor.moveToNext()) {
            int userid = getInt(cursor, "userid");
            //判断用户是否在职，离职用户不显示，不在会话群成员的用户不显示
            if (ChatDAO.getInstance().getQuitPerson(userid) || !userIDs.contains(userid)) {
                leaveCount++;
            }
        }
        int countRead = countall - leaveCount;
        cursor.close();
        return countRead;
    }


    /**
     * 获取自己阅读时间
     */
    public int getYhbyReadTime(String msgid, int userid) {
        // Returns 0 when no content row matches, the same as an unread value; updateReadTime
        // relies on that.
        String sql = "select readtime from im_chat_content where msg_id=? and userid=?";
        Cursor cursor = helper.getReadableDatabase(DB_PASSWORD).rawQuery(sql, new String[]{msgid, String.valueOf(userid)});
        int result = 0;
        while (cursor.moveToFirst()) {
            result = cursor.getInt(0);
            break;
        }
        cursor.close();
        return result;
    }


    /**
     * Looks up the column by name, so the name must be in the query's result set; getColumnIndex
     * returns -1 when it is not. getInt and getLong follow the same rule.
     */
    public String getString(Cursor cursor, String param) {
        int columnIndex = cursor.getColumnIndex(param);
        return cursor.getString(columnIndex);
    }

    public int getInt(Cursor cursor, String param) {
        int columnIndex = cursor.getColumnIndex(param);
        return cursor.getInt(columnIndex);
    }

    public long getLong(Cursor cursor, String param) {
        int columnIndex = cursor.getColumnIndex(param);
        return cursor.getLong(columnIndex);
    }
}
