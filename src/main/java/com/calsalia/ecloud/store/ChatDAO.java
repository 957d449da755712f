/*
 * Stores and reads per-user chat data in SQLite through one lazily created instance. Each query
 * opens the database through helper and maps rows with readChat, readContent, readMember or
 * readBroadcast. Saving a message inserts it into im_chat_content and then updateChatOf creates or
 * updates the chat row and adds to newcount when the message is unread. The read-marking methods
 * set readflag and reset or recount newcount, which keeps the two tables in step. Most rows are
 * keyed by chat id plus the owning user (userid in im_chat, ownerid in im_chat_content), so
 * callers must pass the logged-in user's id.
 */
package com.calsalia.ecloud.store;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.model.Broadcast;
import com.calsalia.ecloud.model.ChatContentModel;
import com.calsalia.ecloud.model.ChatFileModel;
import com.calsalia.ecloud.model.ChatMemberModel;
import com.calsalia.ecloud.model.ChatModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

/**
 * Chats (im_chat, one row per chat and owner), their messages (im_chat_content), members, group
 * timespans, hidden chats (ecloud_preferences), broadcasts (im_broadcast) and received files
 * (im_file). The unread count of a chat is its newcount column.
 */
public final class ChatDAO {

	/**
	 * Passed by rdb and wdb to every getReadableDatabase and getWritableDatabase call, so both
	 * always open the database the same way.
	 */
	private static final String DB_PASSWORD = "DB_PASSWORD";
	// 两条消息之间显示时间的间隔(秒)
	private static final int INTERVAL = 180;
	// 每次向前加载的消息条数
	private static final int PAGESIZE = 20;

	/**
	 * CONTENT_SQL ends in a space so callers can append a where clause that uses the aliases a and
	 * b. The left join keeps messages whose sender has no im_user row; sendername and sendersex
	 * are then null, and readContent handles both.
	 */
	private static final String CONTENT_SQL = "select a.*,b.username as sendername,b.sex as sendersex "
			+ "from im_chat_content a left join im_user b on a.userid=b.user_id ";
	/**
	 * The membername alias holds the name stored on the member row, which readMember falls back to
	 * when im_user has no name.
	 */
	private static final String MEMBER_SQL = "select a.userid,a.username as membername,b.username,b.sex,b.localalbum,b.album "
			+ "from im_chat_member a left join im_user b on a.userid=b.user_id where a.chatid=? order by b.pinyin";

	/**
	 * SimpleDateFormat is not thread-safe, so these formats are only used inside the synchronized
	 * static methods setDateFormat and getLastDate.
	 */
	private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
	private static SimpleDateFormat dayFormat;
	private static SimpleDateFormat yearFormat;
	/**
	 * Wraps through 0 to 999 inside localMsgId.
	 */
	private static long localSeq = 0;

	static {
		// Sets the Chinese formats at class load, so getLastDate works before any caller picks a
		// language.
		setDateFormat(0);
	}

	private DatabaseHelper helper;

	/**
	 * ECloudApp.i() must already be set when getInstance is first called, because that call
	 * creates the instance.
	 */
	private ChatDAO() {
		helper = DatabaseHelper.getInstance(ECloudApp.i());
	}

	/**
	 * The holder class is initialized on the first getInstance call, and JVM class initialization
	 * runs that once, even across threads.
	 */
	private static class ChatDAOHolder {
		private static final ChatDAO INSTANCE = new ChatDAO();
	}

	public static ChatDAO getInstance() {
		return ChatDAOHolder.INSTANCE;
	}

	/**
	 * 设置消息时间的语言格式, 0 中文, 其它英文
	 */
	public static synchronized void setDateFormat(int lang) {
		if (lang == 0) {
			dayFormat = new SimpleDateFormat("M月d日 HH:mm", Locale.CHINESE);
			yearFormat = new SimpleDateFormat("yyyy年M月d日 HH:mm", Locale.CHINESE);
		} else {
			dayFormat = new SimpleDateFormat("MMM d HH:mm", Locale.ENGLISH);
			yearFormat = new SimpleDateFormat("MMM d, yyyy HH:mm", Locale.ENGLISH);
		}
	}

	/**
	 * Returns "" when chattime lies within INTERVAL seconds after lastDate, else the date text to
	 * show above the message: the time for today, day and time this year, the full date otherwise.
	 * A lastDate of 0 always gives the date text.
	 */
	public static synchronized String getLastDate(int lastDate, int chattime) {
		// For example, lastDate 1000 and chattime 1180 differ by 180, which is not over INTERVAL,
		// so the result is ""; chattime 1181 gets date text. A chattime earlier than lastDate also
		// gives "".
		if (lastDate != 0 && chattime - lastDate <= INTERVAL) {
			return "";
		}
		Calendar now = Calendar.getInstance();
		Calendar time = Calendar.getInstance();
		// chattime is in seconds; the 1000L makes the multiplication long, so large second counts
		// do not overflow an int.
		time.setTimeInMillis(chattime * 1000L);
		// The year is compared first, because the same DAY_OF_YEAR in another year would otherwise
		// be shown as today.
		if (now.get(Calendar.YEAR) != time.get(Calendar.YEAR)) {
			return yearFormat.format(time.getTime());
		}
		if (now.get(Calendar.DAY_OF_YEAR) != time.get(Calendar.DAY_OF_YEAR)) {
			return dayFormat.format(time.getTime());
		}
		return timeFormat.format(time.getTime());
	}

	/**
	 * A msg_id for rows the server never numbered (notices, extra images, copied broadcasts), so
	 * that they do not collide in the unique (msg_id, ownerid) index.
	 */
	private static synchronized long localMsgId() {
		// The result is negative. Two calls in the same millisecond differ through localSeq, so
		// results stay distinct unless 1000 or more calls land in one millisecond.
		localSeq = (localSeq + 1) % 1000;
		return -(System.currentTimeMillis() * 1000 + localSeq);
	}

	private SQLiteDatabase rdb() {
		return helper.getReadableDatabase(DB_PASSWORD);
	}

	private SQLiteDatabase wdb() {
		return helper.getWritableDatabase(DB_PASSWORD);
	}

	private static String s(long value) {
		return String.valueOf(value);
	}

	/**
	 * Returns 0 when the query yields no row, and callers use that 0 as their default.
	 */
	private int queryInt(String sql, String[] args) {
		Cursor cursor = rdb().rawQuery(sql, args);
		int result = 0;
		if (cursor.moveToFirst()) {
			result = cursor.getInt(0);
		}
		cursor.close();
		return result;
	}

	/**
	 * Returns none when there is no row or the first column is null.
	 */
	private String queryString(String sql, String[] args, String none) {
		Cursor cursor = rdb().rawQuery(sql, args);
		String result = none;
		if (cursor.moveToFirst() && !cursor.isNull(0)) {
			result = cursor.getString(0);
		}
		cursor.close();
		return result;
	}

	/**
	 * True as soon as the query yields any row.
	 */
	private boolean exists(String sql, String[] args) {
		Cursor cursor = rdb().rawQuery(sql, args);
		boolean result = cursor.moveToFirst();
		cursor.close();
		return result;
	}

	// ------------------------------------------------------------------ 会话

	private ChatModel readChat(Cursor c) {
		// Maps one im_chat row. For chattype 0 the chatid is the peer's user id, so
		// Integer.parseInt throws on a non-numeric chatid. Such rows also fall back to the peer's
		// name when the subject is empty, and they cost one extra sex query per row.
		ChatModel model = new ChatModel();
		model.setChatid(getString(c, "chatid"));
		model.setSelfid(getInt(c, "userid"));
		model.setCreatorid(getInt(c, "creatorid"));
		model.setContent(getString(c, "content"));
		model.setContenttype(getInt(c, "contenttype"));
		model.setChattime(getInt(c, "chattime"));
		model.setSubject(getString(c, "subject"));
		model.setChattype(getInt(c, "chattype"));
		model.setUnReadCount(getInt(c, "newcount"));
		model.setGrouptype(getInt(c, "group_type"));
		model.setDeleted(getInt(c, "deleted"));
		model.setIsTop(getInt(c, "is_top"));
		model.setCreateTime(getInt(c, "create_time"));
		if (model.getChattype() == 0) {
			model.setUserid(Integer.parseInt(model.getChatid()));
			if (TextUtils.isEmpty(model.getSubject())) {
				model.setSubject(getUsername(model.getUserid()));
			}
			model.setSex(queryInt("select sex from im_user where user_id=?", new String[] { model.getChatid() }));
		}
		return model;
	}

	private void loadChats(String sql, String[] args, ArrayList<ChatModel> list) {
		// Appends to the caller's list without clearing it.
		Cursor cursor = rdb().rawQuery(sql, args);
		while (cursor.moveToNext()) {
			list.add(readChat(cursor));
		}
		cursor.close();
	}

	/**
	 * Works as an upsert keyed by chatid and selfid: it updates first and inserts only when no row
	 * matched. Setting deleted to 0 brings a removed chat back. An update leaves newcount and
	 * is_top as they were.
	 */
	public void saveChat(ChatModel model) {
		ContentValues values = new ContentValues();
		values.put("creatorid", model.getCreatorid());
		values.put("content", model.getContent());
		values.put("contenttype", model.getContenttype());
		values.put("chattime", model.getChattime());
		values.put("subject", model.getSubject());
		values.put("chattype", model.getChattype());
		values.put("group_type", model.getGrouptype());
		values.put("create_time", model.getCreateTime());
		values.put("deleted", 0);
		String[] args = { model.getChatid(), s(model.getSelfid()) };
		SQLiteDatabase db = wdb();
		if (db.update("im_chat", values, "chatid=? and userid=?", args) == 0) {
			values.put("chatid", model.getChatid());
			values.put("userid", model.getSelfid());
			db.insert("im_chat", null, values);
		}
	}

	public boolean existChat(String chatid, int userid) {
		return exists("select chatid from im_chat where chatid=? and userid=?", new String[] { chatid, s(userid) });
	}

	public ChatModel getChat(String chatid, int userid) {
		ArrayList<ChatModel> list = new ArrayList<ChatModel>();
		loadChats("select * from im_chat where chatid=? and userid=?", new String[] { chatid, s(userid) }, list);
		// Returns the first matching row, or null when there is none.
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * Like getChat, but a chat without a row comes back as an empty model of that chatid.
	 */
	public ChatModel loadChat(int userid, String chatid) {
		ChatModel model = getChat(chatid, userid);
		if (model == null) {
			model = new ChatModel();
			model.setChatid(chatid);
			model.setSelfid(userid);
		}
		return model;
	}

	public ChatModel getChatModel(String chatid, int userid) {
		return loadChat(userid, chatid);
	}

	public String getChatSubject(String chatid) {
		return queryString("select subject from im_chat where chatid=?", new String[] { chatid }, "");
	}

	public void updateChatSubject(String subject, int chattime, String chatid, int userid) {
		ContentValues values = new ContentValues();
		values.put("subject", subject);
		// A chattime of 0 or less keeps the stored time and only renames the chat.
		if (chattime > 0) {
			values.put("chattime", chattime);
		}
		wdb().update("im_chat", values, "chatid=? and userid=?", new String[] { chatid, s(userid) });
	}

	public void updateChat(String content, int chattime, String chatid, int newcount, int userid) {
		ContentValues values = new ContentValues();
		values.put("content", content);
		values.put("chattime", chattime);
		// Overwrites newcount with the given value instead of adding to it.
		values.put("newcount", newcount);
		values.put("deleted", 0);
		wdb().update("im_chat", values, "chatid=? and userid=?", new String[] { chatid, s(userid) });
	}

	/**
	 * 服务号会话: one more unread message with the given title and content.
	 */
	public void updateWXChat(String chatid, String title, int chattime, String content, int userid) {
		// execSQL returns no row count, so an existence check after the update decides whether the
		// row must be inserted with newcount 1.
		SQLiteDatabase db = wdb();
		String[] args = { chatid, s(userid) };
		db.execSQL("update im_chat set subject=?,chattime=?,content=?,contenttype=0,newcount=newcount+1,deleted=0 where chatid=? and userid=?",
				new Object[] { title, chattime, content, chatid, userid });
		if (!exists("select chatid from im_chat where chatid=? and userid=?", args)) {
			ContentValues values = new ContentValues();
			values.put("chatid", chatid);
			values.put("userid", userid);
			values.put("subject", title);
			values.put("chattime", chattime);
			values.put("content", content);
			values.put("contenttype", 0);
			values.put("newcount", 1);
			// chattype is 6 for this one chatid and 1 for every other chatid.
			values.put("chattype", "1387201386".equals(chatid) ? 6 : 1);
			values.put("group_type", 0);
			db.insert("im_chat", null, values);
		}
	}

	public void updateChatType(int userid, String chatid, int chattype) {
		ContentValues values = new ContentValues();
		values.put("chattype", chattype);
		wdb().update("im_chat", values, "chatid=? and userid=?", new String[] { chatid, s(userid) });
	}

	/**
	 * 发送到无效群组: the group is marked deleted (chattype 100).
	 */
	public void updateVGroup2Delete(String groupid) {
		ContentValues values = new ContentValues();
		values.put("chattype", 100);
		// No userid condition, so every owner's row for the group changes.
		wdb().update("im_chat", values, "chatid=?", new String[] { groupid });
	}

	public void updateChatGroupTime(int time, String groupid, int userid) {
		ContentValues values = new ContentValues();
		values.put("create_time", time);
		wdb().update("im_chat", values, "chatid=? and userid=?", new String[] { groupid, s(userid) });
	}

	/**
	 * Takes the group's creator, name and member list from the server. A user who is a member
	 * again gets the group back from chattype 100.
	 */
	public void groupEdit(int creatorid, int userid, int time, String groupid, String groupname, int[] members) {
		SQLiteDatabase db = wdb();
		ContentValues values = new ContentValues();
		values.put("creatorid", creatorid);
		values.put("subject", groupname);
		values.put("create_time", time);
		// The subject and creator change only for this owner's row, while the member list below is
		// shared by every owner of the chatid.
		db.update("im_chat", values, "chatid=? and userid=?", new String[] { groupid, s(userid) });
		// The member list is replaced as a whole; an empty members array leaves the group with no
		// members.
		db.delete("im_chat_member", "chatid=?", new String[] { groupid });
		for (int member : members) {
			addChatMember(groupid, member, getUsername(member));
			// Only a group at chattype 100 is switched back to 1; any other chattype stays as it
			// is.
			if (member == userid) {
				db.execSQL("update im_chat set chattype=1 where chatid=? and userid=? and chattype=100",
						new Object[] { groupid, userid });
			}
		}
	}

	public void setTop(String chatid) {
		// No owner condition, so the chat is pinned for every owner row with this chatid;
		// removeTop works the same way.
		wdb().execSQL("update im_chat set is_top=1 where chatid=?", new Object[] { chatid });
	}

	public void removeTop(String chatid) {
		wdb().execSQL("update im_chat set is_top=0 where chatid=?", new Object[] { chatid });
	}

	/**
	 * 从会话列表中移除: the chat is hidden until its next message; its history stays.
	 */
	public void removeChat(String chatid, int userid) {
		SQLiteDatabase db = wdb();
		// Rows stay in place. updateChatOf clears deleted when the next message arrives, and the
		// messages are marked read so that a later recount in updateMessageRead does not bring
		// back old unread ones.
		db.execSQL("update im_chat set deleted=1,newcount=0 where chatid=? and userid=?", new Object[] { chatid, userid });
		db.execSQL("update im_chat_content set readflag=1 where chatid=? and ownerid=?", new Object[] { chatid, userid });
	}

	/**
	 * 清除服务号群组下的订阅群
	 */
	public void removeWXSubGroup(String chatid, int userid) {
		// Drops the first character of chatid and compares the rest with creatorid; an empty
		// chatid makes substring throw.
		wdb().delete("im_chat", "userid=? and group_type=4 and creatorid=?",
				new String[] { s(userid), chatid.substring(1) });
	}

	/**
	 * Deletes the chat row; the delete trigger removes its messages and members.
	 */
	public void deleteChat(String chatid, int userid) {
		wdb().delete("im_chat", "chatid=? and userid=?", new String[] { chatid, s(userid) });
	}

	public void deleteAllChat(int userid) {
		wdb().delete("im_chat", "userid=?", new String[] { s(userid) });
	}

	public ArrayList<ChatModel> getTenChat(int userid) {
		ArrayList<ChatModel> list = new ArrayList<ChatModel>();
		// Ten newest non-deleted chats of any chattype or group_type.
		loadChats("select * from im_chat where userid=? and deleted=0 order by chattime desc limit 10",
				new String[] { s(userid) }, list);
		return list;
	}

	/**
	 * 会话列表: pinned chats first, then by time. A query keeps the chats whose subject holds it.
	 */
	public void loadRecentChat(int userid, String query, ArrayList<ChatModel> list) {
		// ifnull treats a null group_type as 3, so only rows with group_type 4 are left out;
		// chattype -1 rows are excluded as well.
		String sql = "select * from im_chat where userid=? and deleted=0 and chattype!=-1 and ifnull(group_type,3)!=4";
		if (TextUtils.isEmpty(query)) {
			loadChats(sql + " order by is_top desc,chattime desc", new String[] { s(userid) }, list);
		} else {
			// The query sits between % signs, so any % or _ that it contains also works as a LIKE
			// wildcard.
			loadChats(sql + " and subject like ? order by is_top desc,chattime desc",
					new String[] { s(userid), "%" + query + "%" }, list);
		}
	}

	/**
	 * 可转发的最近会话: single and group chats with a numeric chat id.
	 */
	public void loadRecentChat(ArrayList<ChatModel> list, Integer userid) {
		// glob '*[^0-9]*' matches any chatid that holds a non-digit, so "not glob" keeps all-digit
		// ids: "123" is kept and "g123" is dropped.
		loadChats("select * from im_chat where userid=? and deleted=0 and chattype in (0,1) and chatid not glob '*[^0-9]*' order by chattime desc",
				new String[] { s(userid) }, list);
	}

	/**
	 * 聊天记录: the user's chats, newest first, a page at a time.
	 */
	public void loadChat(int pagesize, int page, int userid, String query, ArrayList<ChatModel> list) {
		// page counts from 0: pagesize 20 and page 2 give offset 40. A null query becomes "%%",
		// which matches every non-null subject but not a null one.
		String[] args = { s(userid), "%" + (query == null ? "" : query) + "%", s(pagesize), s(page * pagesize) };
		loadChats("select * from im_chat where userid=? and subject like ? order by chattime desc limit ? offset ?", args, list);
	}

	public int getChatTotalCount(int userid) {
		// Counts every chat row of the user, deleted ones included.
		return queryInt("select count(*) from im_chat where userid=?", new String[] { s(userid) });
	}

	/**
	 * Chats (of any type) with a member whose name holds the query.
	 */
	public void searchConversation(int userid, String query, ArrayList<ChatModel> list) {
		// Matches the username column of im_chat_member, which holds the name stored by
		// addChatMember and not the name in im_user.
		loadChats("select * from im_chat where userid=? and deleted=0 and chatid in (select chatid from im_chat_member where username like ?) order by chattime desc",
				new String[] { s(userid), "%" + query + "%" }, list);
	}

	public void searchConversation(int userid, String query, int chattype, ArrayList<ChatModel> list) {
		loadChats("select * from im_chat where userid=? and chattype=? and chatid in (select chatid from im_chat_member where username like ?) order by chattime desc",
				new String[] { s(userid), s(chattype), "%" + query + "%" }, list);
	}

	public void searchConversationSubject(int userid, String query, int chattype, ArrayList<ChatModel> list) {
		loadChats("select * from im_chat where userid=? and chattype=? and subject like ? order by chattime desc",
				new String[] { s(userid), s(chattype), "%" + query + "%" }, list);
	}

	/**
	 * Chats with a text message that holds the query.
	 */
	public void searchConversationContent(int userid, String query, ArrayList<ChatModel> list) {
		// Only contenttype 0 and 7 rows are searched, and only those owned by the user.
		loadChats("select * from im_chat where userid=? and deleted=0 and chatid in "
				+ "(select chatid from im_chat_content where ownerid=? and contenttype in (0,7) and content like ?) order by chattime desc",
				new String[] { s(userid), s(userid), "%" + query + "%" }, list);
	}

	// 一呼万应会话: its messages carry the chat id as their source message id
	private static final String YHWY_CHATS = "(select chatid from im_chat_content where msg_type=2 and yhwy_src_msg_id=chatid)";

	/**
	 * 一呼万应消息所在的会话改为一呼万应会话(chattype 7).
	 */
	public void migrateYHWY() {
		// chattype!=7 skips rows that were already migrated; this form covers every owner and
		// every chat.
		wdb().execSQL("update im_chat set chattype=7 where chattype!=7 and chatid in " + YHWY_CHATS);
	}

	/**
	 * Returns whether the chat is a 一呼万应 chat, migrating it first.
	 */
	public boolean migrateYHWY(String chatid) {
		wdb().execSQL("update im_chat set chattype=7 where chatid=? and chattype!=7 and chatid in " + YHWY_CHATS, new Object[] { chatid });
		// Also returns true when the chat already had chattype 7 before this call.
		return exists("select chatid from im_chat where chatid=? and chattype=7", new String[] { chatid });
	}

	/**
	 * 一呼万应的发起人
	 */
	public int getYhwySenderId(String chatid) {
		// The first row's creatorid, or 0 when the chat has no row.
		return queryInt("select creatorid from im_chat where chatid=?", new String[] { chatid });
	}

	public String getFGroupName(String chatid) {
		return queryString("select groupname from im_fgroup where groupid=?", new String[] { chatid }, "");
	}

	public boolean isSelfGroup(String chatid, int userid) {
		// True when any owner's row names userid as creator.
		return exists("select chatid from im_chat where chatid=? and creatorid=?", new String[] { chatid, s(userid) });
	}

	/**
	 * 查找成员与所选人员完全相同的群组, "" when there is none.
	 */
	public String findChatGroupID(int[] userids) {
		// Builds one placeholder per id, so {5, 8} gives "?,?" and the arguments "5" and "8".
		StringBuilder marks = new StringBuilder();
		String[] args = new String[userids.length];
		for (int i = 0; i < userids.length; i++) {
			marks.append(i == 0 ? "?" : ",?");
			args[i] = s(userids[i]);
		}
		// Per group, the count column is the number of distinct members and the sum column is how
		// many member rows are among the selected ids. For a selection {5, 8}, a group with
		// members 5, 8 and 9 gives 3 and 2, so it is rejected.
		Cursor cursor = rdb().rawQuery("select chatid,count(distinct userid),sum(userid in (" + marks + ")) from im_chat_member "
				+ "where chatid in (select chatid from im_chat where chattype=1) group by chatid", args);
		String chatid = "";
		while (cursor.moveToNext()) {
			if (cursor.getInt(1) == userids.length && cursor.getInt(2) == userids.length) {
				chatid = cursor.getString(0);
				// Takes the first matching group in cursor order.
				break;
			}
		}
		cursor.close();
		return chatid;
	}

	// ------------------------------------------------------------------ 会话成员

	private ChatMemberModel readMember(Cursor c, String chatid) {
		ChatMemberModel model = new ChatMemberModel();
		model.setChatid(chatid);
		model.setUserid(getInt(c, "userid"));
		String name = getString(c, "username");
		// Prefers the im_user name and falls back to membername only when the query has that
		// column. MEMBER_SQL has it; the fixed-group and platform-group queries do not.
		if (TextUtils.isEmpty(name) && c.getColumnIndex("membername") != -1) {
			name = getString(c, "membername");
		}
		model.setUsername(name);
		model.setSex(getInt(c, "sex"));
		model.setLocalAlbum(getString(c, "localalbum"));
		model.setAlbum(getString(c, "album"));
		return model;
	}

	public void addChatMember(String chatid, int userid, String username) {
		String[] args = { chatid, s(userid) };
		// Checks before inserting so each user is stored once per chat; a null username is stored
		// as "".
		if (!exists("select _id from im_chat_member where chatid=? and userid=?", args)) {
			ContentValues values = new ContentValues();
			values.put("chatid", chatid);
			values.put("userid", userid);
			values.put("username", username == null ? "" : username);
			wdb().insert("im_chat_member", null, values);
		}
	}

	public void removeChatMember(String chatid, int userid) {
		wdb().delete("im_chat_member", "chatid=? and userid=?", new String[] { chatid, s(userid) });
	}

	public ArrayList<ChatMemberModel> loadChatMember(String chatid) {
		ArrayList<ChatMemberModel> list = new ArrayList<ChatMemberModel>();
		// Ordered by im_user pinyin; members without an im_user row have a null pinyin, which
		// SQLite sorts first.
		Cursor cursor = rdb().rawQuery(MEMBER_SQL, new String[] { chatid });
		while (cursor.moveToNext()) {
			list.add(readMember(cursor, chatid));
		}
		cursor.close();
		return list;
	}

	public void loadChatMemberID(String chatid, ArrayList<Integer> userids) {
		Cursor cursor = rdb().rawQuery("select userid from im_chat_member where chatid=?", new String[] { chatid });
		while (cursor.moveToNext()) {
			userids.add(cursor.getInt(0));
		}
		cursor.close();
	}

	/**
	 * The set drops duplicate ids.
	 */
	public void loadChatMemberId(String chatid, HashSet<Integer> userids) {
		ArrayList<Integer> list = new ArrayList<Integer>();
		loadChatMemberID(chatid, list);
		userids.addAll(list);
	}

	/**
	 * Returns the ids as strings, in query order.
	 */
	public String[] loadChatMemberId(String chatid) {
		ArrayList<Integer> list = new ArrayList<Integer>();
		loadChatMemberID(chatid, list);
		String[] ids = new String[list.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = String.valueOf(list.get(i));
		}
		return ids;
	}

	public int getChatMemberCount(String chatid) {
		return queryInt("select count(*) from im_chat_member where chatid=?", new String[] { chatid });
	}

	/**
	 * The member names, each followed by ",".
	 */
	public String getChatMemberName(String chatid) {
		// For members A and B the result is "A,B,", trailing comma included.
		StringBuilder names = new StringBuilder();
		for (ChatMemberModel member : loadChatMember(chatid)) {
			names.append(member.getUsername()).append(",");
		}
		return names.toString();
	}

	/**
	 * 固定群成员
	 */
	public void loadFGroupMember(String chatid, ArrayList<ChatMemberModel> list) {
		// This query has no membername column, so a member missing from im_user gets a null name.
		Cursor cursor = rdb().rawQuery("select a.userid,b.username,b.sex,b.localalbum,b.album from im_fgroup_member a "
				+ "left join im_user b on a.userid=b.user_id where a.groupid=? order by b.pinyin", new String[] { chatid });
		while (cursor.moveToNext()) {
			list.add(readMember(cursor, chatid));
		}
		cursor.close();
	}

	public ArrayList<ChatMemberModel> loadFixGroupMember(String chatid) {
		ArrayList<ChatMemberModel> list = new ArrayList<ChatMemberModel>();
		loadFGroupMember(chatid, list);
		return list;
	}

	/**
	 * 服务号(虚拟)群组成员
	 */
	public void loadVGroupMember(String chatid, ArrayList<ChatMemberModel> list) {
		// Members are linked through platform_group._id, while the caller's chatid is compared
		// with platform_group.groupid.
		Cursor cursor = rdb().rawQuery("select m.memberid as userid,b.username,b.sex,b.localalbum,b.album from platform_group g "
				+ "join platform_group_member m on m.groupid=g._id left join im_user b on m.memberid=b.user_id "
				+ "where g.groupid=? order by b.pinyin", new String[] { chatid });
		while (cursor.moveToNext()) {
			list.add(readMember(cursor, chatid));
		}
		cursor.close();
	}

	/**
	 * Peers and group members of the user's chats whose details still have to be fetched.
	 */
	public void getNeedUpdateUser(int userid, HashSet<Integer> users) {
		// Takes the peers of the user's single chats plus the members of any of the user's chats.
		Cursor cursor = rdb().rawQuery("select user_id from im_user where initialize=2 and (user_id in "
				+ "(select chatid from im_chat where userid=? and chattype=0) or user_id in "
				+ "(select m.userid from im_chat_member m,im_chat c where m.chatid=c.chatid and c.userid=?))",
				new String[] { s(userid), s(userid) });
		while (cursor.moveToNext()) {
			users.add(cursor.getInt(0));
		}
		cursor.close();
	}

	// ------------------------------------------------------------------ 人员

	public String getUsername(int userid) {
		return queryString("select username from im_user where user_id=?", new String[] { s(userid) }, "");
	}

	public String getUserCodeForUserId(String userid) {
		return queryString("select usercode from im_user where user_id=?", new String[] { userid }, "");
	}

	public String getUserIdForUserCode(String usercode) {
		// "0" when no user has that usercode.
		return s(queryInt("select user_id from im_user where usercode=?", new String[] { usercode }));
	}

	/**
	 * 是否离职人员
	 */
	public boolean getQuitPerson(int userid) {
		// Only dimission 1 counts; an unknown user returns false.
		return queryInt("select dimission from im_user where user_id=?", new String[] { s(userid) }) == 1;
	}

	// ------------------------------------------------------------------ 消息

	private ContentValues contentValues(ChatContentModel model) {
		// Shared by message inserts, image rows and notices. _id is left out so SQLite assigns it,
		// and a null content is stored as "".
		ContentValues values = new ContentValues();
		values.put("msg_id", model.getMsgid());
		values.put("yhwy_src_msg_id", model.getSrcMsgid());
		values.put("chatid", model.getChatid());
		values.put("userid", model.getUserid());
		values.put("ownerid", model.getSelfid());
		values.put("content", model.getContent() == null ? "" : model.getContent());
		values.put("contenttype", model.getContenttype());
		values.put("chattime", model.getChattime());
		values.put("attachment", model.getAttachment());
		values.put("attachment_name", model.getAttachmentName());
		values.put("attachment_url", model.getAttachmentUrl());
		values.put("attachment_size", model.getAttachmentSize());
		values.put("readflag", model.getReadflag());
		values.put("readtime", model.getReadtime());
		values.put("sendflag", model.getSendflag());
		values.put("listenflag", model.getListenflag());
		values.put("receipt", model.getReceipt());
		values.put("fromToFlag", model.getFromToFlag());
		values.put("isthumbnail", model.getIsthumbnail());
		values.put("msg_type", model.getMsgType());
		values.put("yhby_read_tag", model.getYhbyReadTag());
		values.put("cloudfileid", model.getFileid());
		return values;
	}

	private ChatContentModel readContent(Cursor c, ChatContentModel model) {
		model.setId(getInt(c, "_id"));
		// msg_id and cloudfileid are read with getLong because getInt would cut off large values.
		model.setMsgid(c.getLong(c.getColumnIndex("msg_id")));
		model.setSrcMsgid(c.getLong(c.getColumnIndex("yhwy_src_msg_id")));
		model.setChatid(getString(c, "chatid"));
		model.setUserid(getInt(c, "userid"));
		model.setSelfid(getInt(c, "ownerid"));
		model.setContent(getString(c, "content"));
		model.setContenttype(getInt(c, "contenttype"));
		model.setChattime(getInt(c, "chattime"));
		model.setAttachment(getString(c, "attachment"));
		model.setAttachmentName(getString(c, "attachment_name"));
		model.setAttachmentUrl(getString(c, "attachment_url"));
		model.setAttachmentSize(getInt(c, "attachment_size"));
		model.setReadflag(getInt(c, "readflag"));
		model.setReadtime(getInt(c, "readtime"));
		model.setSendflag(getInt(c, "sendflag"));
		model.setListenflag(getInt(c, "listenflag"));
		model.setReceipt(getInt(c, "receipt"));
		model.setFromToFlag(getInt(c, "fromToFlag"));
		model.setIsthumbnail(getInt(c, "isthumbnail"));
		model.setMsgType(getInt(c, "msg_type"));
		model.setYhbyReadTag(getInt(c, "yhby_read_tag"));
		model.setFileid(c.getLong(c.getColumnIndex("cloudfileid")));
		// A non-empty attachment path marks the file as already downloaded.
		model.setDownload(!TextUtils.isEmpty(model.getAttachment()));
		String name = getString(c, "sendername");
		model.setUsername(name == null ? "" : name);
		// sendersex is null when the sender has no im_user row; the model then keeps its default
		// sex.
		if (!c.isNull(c.getColumnIndex("sendersex"))) {
			model.setUserSex(getInt(c, "sendersex"));
		}
		return model;
	}

	/**
	 * Reads rows in the cursor's order, skipping ids in loaded (when given) and adding the rest
	 * to it; at most max rows are taken.
	 */
	private ArrayList<ChatContentModel> readContents(Cursor cursor, HashSet<Integer> loaded, int max) {
		ArrayList<ChatContentModel> list = new ArrayList<ChatContentModel>();
		// Skipped rows do not count toward max: with max 20 and 3 rows already loaded, 23 rows are
		// read. loaded.add returns false for a repeat id, so one call both checks and records the
		// id.
		while (list.size() < max && cursor.moveToNext()) {
			int id = getInt(cursor, "_id");
			if (loaded != null && !loaded.add(id)) {
				continue;
			}
			list.add(readContent(cursor, new ChatContentModel()));
		}
		// Closes the cursor it is given, so callers must not use it afterwards.
		cursor.close();
		return list;
	}

	/**
	 * Puts the date text on each message of an ascending list, measured from lastDate and then
	 * from the last message that got one.
	 */
	private static void setChatDates(ArrayList<ChatContentModel> list, int lastDate) {
		for (ChatContentModel model : list) {
			// Times 1000, 1100 and 1300 with lastDate 0 give date text, then "", then date text,
			// because 1300 is measured from 1000 and not from 1100.
			String date = getLastDate(lastDate, model.getChattime());
			model.setChatdate(date);
			if (!TextUtils.isEmpty(date)) {
				lastDate = model.getChattime();
			}
		}
	}

	/**
	 * 保存消息并更新会话. chattype 3 and 4 are the user's own messages of a single and a group chat.
	 * The row id is set on the model (it stays 0 when the message is already stored). For a
	 * received message the extra images of model.getImages() are stored as image messages of
	 * their own, whose ids are returned.
	 */
	public int[] saveChatContent(int chattype, ChatContentModel model, boolean receive) {
		SQLiteDatabase db = wdb();
		// Android's insert returns -1 on a failure such as a clash in a unique index, so a message
		// already stored returns null with the model id left at 0.
		long id = db.insert("im_chat_content", null, contentValues(model));
		if (id <= 0) {
			return null;
		}
		model.setId((int) id);
		// Keeps a copy of the content on the model under chatContent.
		model.setChatContent(model.getContent());
		// The chat row gets the plain single or group chattype and not the sent-message variant.
		if (chattype == 3) {
			chattype = 0;
		} else if (chattype == 4) {
			chattype = 1;
		}
		int[] ids = null;
		if (receive && model.getImages() != null && model.getImages().size() > 0) {
			ids = new int[model.getImages().size()];
			int i = 0;
			for (String image : model.getImages().values()) {
				ContentValues values = contentValues(model);
				// Each image row gets its own local msg_id so that it does not clash with the
				// message's msg_id in the unique index.
				values.put("msg_id", localMsgId());
				values.put("content", "");
				values.put("contenttype", 1);
				values.put("attachment", "");
				values.put("attachment_name", image);
				// attachment_url is the image name without its last extension; a name with no "."
				// gives lastIndexOf -1, and substring throws.
				values.put("attachment_url", image.substring(0, image.lastIndexOf(".")));
				values.put("attachment_size", 0);
				// A failed image insert leaves -1 in ids.
				ids[i++] = (int) db.insert("im_chat_content", null, values);
			}
		}
		// One row for the message plus one for each image: with two images an unread message adds
		// 3 to newcount.
		updateChatOf(db, chattype, model, model.getContenttype(), ids == null ? 1 : ids.length + 1);
		return ids;
	}

	/**
	 * Puts the message on its chat row (creating the row if needed); an unread message adds its
	 * rows to the chat's unread count.
	 */
	private void updateChatOf(SQLiteDatabase db, int chattype, ChatContentModel model, int contenttype, int rows) {
		String[] args = { model.getChatid(), s(model.getSelfid()) };
		ContentValues values = new ContentValues();
		values.put("content", model.getContent());
		values.put("contenttype", contenttype);
		values.put("chattime", model.getChattime());
		values.put("deleted", 0);
		// Updates first and inserts a new chat row only when no row matched.
		if (db.update("im_chat", values, "chatid=? and userid=?", args) == 0) {
			values.put("chatid", model.getChatid());
			values.put("userid", model.getSelfid());
			values.put("chattype", chattype);
			// New rows get group_type 3, which the chat-list query in loadRecentChat keeps.
			values.put("group_type", 3);
			values.put("creatorid", model.getUserid());
			if (chattype == 0) {
				// For single chats the chatid must parse as the peer's user id.
				values.put("subject", getUsername(Integer.parseInt(model.getChatid())));
			} else if (chattype == 2) {
				values.put("subject", getFGroupName(model.getChatid()));
			} else if (chattype == 7) {
				values.put("subject", getUsername(model.getUserid()));
			}
			db.insert("im_chat", null, values);
		}
		// Read messages, such as notices and copied broadcasts, leave newcount unchanged.
		if (model.getReadflag() == 0) {
			db.execSQL("update im_chat set newcount=newcount+? where chatid=? and userid=?",
					new Object[] { rows, model.getChatid(), model.getSelfid() });
		}
	}

	/**
	 * 保存群通知(contenttype 100), returns its id.
	 */
	public int saveChatNotice(String chatid, String notice, int userid, int chattime) {
		ChatContentModel model = new ChatContentModel();
		model.setMsgid(localMsgId());
		model.setChatid(chatid);
		model.setUserid(userid);
		model.setSelfid(userid);
		model.setContent(notice);
		model.setContenttype(100);
		model.setChattime(chattime);
		model.setReadflag(1);
		model.setFromToFlag(1);
		SQLiteDatabase db = wdb();
		long id = db.insert("im_chat_content", null, contentValues(model));
		// The notice goes on the chat row as group chattype 1 with contenttype 0. readflag 1 keeps
		// newcount unchanged, and a failed insert returns -1.
		updateChatOf(db, 1, model, 0, 1);
		return (int) id;
	}

	/**
	 * 一呼万应消息: its chat is the source message id, of chattype 7.
	 */
	public void saveBroadcast(ChatContentModel model) {
		// receive is false, so extra images on the model are not stored.
		saveChatContent(7, model, false);
	}

	/**
	 * Puts the user's broadcast into the single chat with a replier once, marked by the broadcast
	 * id, so that the replies follow it.
	 */
	public void saveBroadcast2Chat(long broadcastid, int replierid, int userid) {
		String[] args = { String.valueOf(replierid), s(userid), s(broadcastid) };
		// userid=ownerid matches only the user's own copy of the broadcast, so each replier's chat
		// gets it at most once.
		if (exists("select _id from im_chat_content where chatid=? and ownerid=? and yhwy_src_msg_id=? and userid=ownerid", args)) {
			return;
		}
		Cursor cursor = rdb().rawQuery("select * from im_broadcast_content where broadcast_id=? and self_id=?",
				new String[] { s(broadcastid), s(userid) });
		// When the broadcast has no content row for this user, nothing is saved.
		if (cursor.moveToFirst()) {
			ChatContentModel model = new ChatContentModel();
			model.setMsgid(localMsgId());
			model.setSrcMsgid(broadcastid);
			model.setChatid(String.valueOf(replierid));
			model.setUserid(userid);
			model.setSelfid(userid);
			model.setContent(getString(cursor, "content"));
			model.setContenttype(getInt(cursor, "contenttype"));
			model.setAttachment(getString(cursor, "attachment"));
			model.setAttachmentName(getString(cursor, "attachment_name"));
			model.setAttachmentSize(getInt(cursor, "attachment_size"));
			model.setAttachmentUrl(getString(cursor, "attachment_url"));
			model.setChattime(getInt(cursor, "sendtime"));
			model.setReadflag(1);
			model.setFromToFlag(2);
			model.setMsgType(2);
			// Stored as the user's message in the replier's single chat; readflag 1 adds nothing
			// to newcount.
			saveChatContent(0, model, false);
		}
		cursor.close();
	}

	/**
	 * 一呼万应的回复, saved in the single chat with the replier.
	 */
	public void saveBroadcastReply(ChatContentModel model) {
		// receive is true, so extra images become their own rows and count as unread.
		saveChatContent(0, model, true);
	}

	public boolean isExistMsgId(long msgid, int userid) {
		return exists("select _id from im_chat_content where msg_id=? and ownerid=?", new String[] { s(msgid), s(userid) });
	}

	/**
	 * A message that is not stored counts as read.
	 */
	public boolean isMessageRead(String msgid, int userid) {
		Cursor cursor = rdb().rawQuery("select readflag from im_chat_content where msg_id=? and ownerid=?",
				new String[] { msgid, s(userid) });
		// A missing row gives true, as does readflag 1.
		boolean read = !cursor.moveToFirst() || cursor.getInt(0) == 1;
		cursor.close();
		return read;
	}

	/**
	 * 撤回未读消息后会话未读数减一
	 */
	public void updateChatReadSum(ChatContentModel model) {
		// The newcount>0 condition stops the count from going below zero.
		wdb().execSQL("update im_chat set newcount=newcount-1 where chatid=? and userid=? and newcount>0",
				new Object[] { model.getChatid(), model.getSelfid() });
	}

	public void updateReadFlag(String msgid, int readflag) {
		ContentValues values = new ContentValues();
		values.put("readflag", readflag);
		// Applies to every owner's copy of msg_id and does not change newcount.
		wdb().update("im_chat_content", values, "msg_id=?", new String[] { msgid });
	}

	/**
	 * Replaces a message (a recall); the chat row shows the new text when it was its last message.
	 */
	public void updateContenttype(String msgid, int contenttype, String content) {
		SQLiteDatabase db = wdb();
		// Every chat row whose chattime equals the message's chattime is taken to show that
		// message and gets the new text.
		Cursor cursor = db.rawQuery("select chatid,ownerid,chattime from im_chat_content where msg_id=?", new String[] { msgid });
		while (cursor.moveToNext()) {
			db.execSQL("update im_chat set content=?,contenttype=? where chatid=? and userid=? and chattime=?",
					new Object[] { content, contenttype, cursor.getString(0), cursor.getInt(1), cursor.getInt(2) });
		}
		cursor.close();
		ContentValues values = new ContentValues();
		values.put("contenttype", contenttype);
		values.put("content", content);
		db.update("im_chat_content", values, "msg_id=?", new String[] { msgid });
	}

	public String getChatIdFromMsgId(String msgid) {
		return queryString("select chatid from im_chat_content where msg_id=?", new String[] { msgid }, "");
	}

	/**
	 * Picks the ContentValues overload from the runtime type; any value that is not a Long or an
	 * Integer is cast to String, and a null value is stored as null.
	 */
	private void updateContent(String column, Object value, String where, String arg) {
		ContentValues values = new ContentValues();
		if (value instanceof Long) {
			values.put(column, (Long) value);
		} else if (value instanceof Integer) {
			values.put(column, (Integer) value);
		} else {
			values.put(column, (String) value);
		}
		wdb().update("im_chat_content", values, where, new String[] { arg });
	}

	public void updateSendStatus(String id, int sendflag) {
		// id is the _id as text, not the msg_id.
		updateContent("sendflag", sendflag, "_id=?", id);
	}

	public void updateSendTime(int id, int chattime) {
		updateContent("chattime", chattime, "_id=?", s(id));
	}

	public void updateReceiptFlag(String id, int receipt) {
		updateContent("receipt", receipt, "_id=?", id);
	}

	public void updateYhbyReadTag(String msgid, int tag) {
		updateContent("yhby_read_tag", tag, "msg_id=?", msgid);
	}

	public void updateListenFlag(int id) {
		updateContent("listenflag", 1, "_id=?", s(id));
	}

	public String getListenFlag(int id) {
		// "0" when no row has that _id.
		return s(queryInt("select listenflag from im_chat_content where _id=?", new String[] { s(id) }));
	}

	public void updateAttachmentUrl(int id, String url) {
		updateContent("attachment_url", url, "_id=?", s(id));
	}

	public void updateAttachmentFileId(int id, long fileid) {
		updateContent("cloudfileid", fileid, "_id=?", s(id));
	}

	/**
	 * Stores the downloaded file; isthumbnail 1 when only the thumbnail of an image was fetched.
	 */
	public void updateAttachment(String id, String attachment, int isthumbnail) {
		ContentValues values = new ContentValues();
		values.put("attachment", attachment);
		values.put("isthumbnail", isthumbnail);
		wdb().update("im_chat_content", values, "_id=?", new String[] { id });
	}

	public void updateAttachmentByUrl(String url, String attachment, int isthumbnail) {
		ContentValues values = new ContentValues();
		values.put("attachment", attachment);
		values.put("isthumbnail", isthumbnail);
		wdb().update("im_chat_content", values, "attachment_url=?", new String[] { url });
	}

	public void updateLongContentAttachment(String id, String attachment, String content) {
		ContentValues values = new ContentValues();
		values.put("attachment", attachment);
		values.put("content", content);
		wdb().update("im_chat_content", values, "_id=?", new String[] { id });
	}

	public void deleteChatContent(String chatid, int id) {
		// Matches _id and chatid only; the chat row's last content stays as it was.
		wdb().delete("im_chat_content", "_id=? and chatid=?", new String[] { s(id), chatid });
	}

	public void deleteAllChatContent(String chatid, int userid) {
		SQLiteDatabase db = wdb();
		db.delete("im_chat_content", "chatid=? and ownerid=?", new String[] { chatid, s(userid) });
		// The chat row is kept with its chattime; only its content and unread count are cleared.
		db.execSQL("update im_chat set content='',newcount=0 where chatid=? and userid=?", new Object[] { chatid, userid });
	}

	public void loadChatContent(int id, ChatContentModel model) {
		Cursor cursor = rdb().rawQuery(CONTENT_SQL + "where a._id=?", new String[] { s(id) });
		if (cursor.moveToFirst()) {
			readContent(cursor, model);
		}
		cursor.close();
	}

	public ChatContentModel getChatContentModel(int id) {
		ChatContentModel model = new ChatContentModel();
		loadChatContent(id, model);
		// loadChatContent leaves the model untouched when no row matches, so an id of 0 means not
		// found.
		return model.getId() == 0 ? null : model;
	}

	/**
	 * The image message after (next) or before id in the chat, null at the end.
	 */
	public ChatContentModel getChatContentModelNextImage(int id, String chatid, int userid, boolean next) {
		String sql = CONTENT_SQL + "where a.chatid=? and a.ownerid=? and a.contenttype=1 and "
				+ (next ? "a._id>? order by a._id" : "a._id<? order by a._id desc") + " limit 1";
		ArrayList<ChatContentModel> list = readContents(rdb().rawQuery(sql, new String[] { chatid, s(userid), s(id) }), null, 1);
		return list.isEmpty() ? null : list.get(0);
	}

	public ChatContentModel loadLastChatContent(String chatid, int userid) {
		ArrayList<ChatContentModel> list = readContents(rdb().rawQuery(CONTENT_SQL
				+ "where a.chatid=? and a.ownerid=? order by a.chattime desc,a._id desc limit 1",
				new String[] { chatid, s(userid) }), null, 1);
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * The last message the user sent in the chat, null when there is none.
	 */
	public ChatContentModel loadLastToOtherChatContent(String chatid, int userid) {
		ArrayList<ChatContentModel> list = readContents(rdb().rawQuery(CONTENT_SQL
				+ "where a.chatid=? and a.ownerid=? and a.userid=a.ownerid and a.contenttype!=100 order by a.chattime desc,a._id desc limit 1",
				new String[] { chatid, s(userid) }), null, 1);
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * The newest count messages, oldest first.
	 */
	public void loadNewChatContent(String chatid, int userid, ArrayList<ChatContentModel> list, int count, HashSet<Integer> loaded) {
		// The SQL has no limit; readContents stops after count new rows, and the reverse puts them
		// in ascending order before dates are set.
		ArrayList<ChatContentModel> result = readContents(rdb().rawQuery(CONTENT_SQL
				+ "where a.chatid=? and a.ownerid=? order by a.chattime desc,a._id desc",
				new String[] { chatid, s(userid) }), loaded, count);
		Collections.reverse(result);
		setChatDates(result, 0);
		list.addAll(result);
	}

	/**
	 * The PAGESIZE messages before firsttime (the newest ones when it is 0), oldest first.
	 */
	public void loadChatContents(String chatid, int userid, int firsttime, ArrayList<ChatContentModel> list, HashSet<Integer> loaded) {
		// A firsttime of 0 means no bound. The <= keeps messages at firsttime itself, which loaded
		// then skips by _id.
		String time = firsttime == 0 ? s(Integer.MAX_VALUE) : s(firsttime);
		ArrayList<ChatContentModel> result = readContents(rdb().rawQuery(CONTENT_SQL
				+ "where a.chatid=? and a.ownerid=? and a.chattime<=? order by a.chattime desc,a._id desc",
				new String[] { chatid, s(userid), time }), loaded, PAGESIZE);
		Collections.reverse(result);
		setChatDates(result, 0);
		list.addAll(result);
	}

	/**
	 * 一呼万应会话的消息, before firsttime (all when it is 0), oldest first; msgids already in loaded
	 * are skipped.
	 */
	public void loadYhwyChatContent(String chatid, int userid, int firsttime, ArrayList<ChatContentModel> list, HashSet<String> loaded) {
		// firsttime - 1 makes the bound exclusive. Rows come in ascending order with no limit, so
		// every earlier message is loaded.
		String time = firsttime == 0 ? s(Integer.MAX_VALUE) : s(firsttime - 1);
		Cursor cursor = rdb().rawQuery(CONTENT_SQL + "where a.chatid=? and a.ownerid=? and a.chattime<=? order by a.chattime,a._id",
				new String[] { chatid, s(userid), time });
		ArrayList<ChatContentModel> result = new ArrayList<ChatContentModel>();
		while (cursor.moveToNext()) {
			// This dedup is keyed by msg_id text, while the other loaders key on _id.
			if (loaded.add(s(cursor.getLong(cursor.getColumnIndex("msg_id"))))) {
				result.add(readContent(cursor, new ChatContentModel()));
			}
		}
		cursor.close();
		setChatDates(result, 0);
		list.addAll(result);
	}

	public int getChatContentTotalCount(String chatid, int userid, String query) {
		// Counts with the same LIKE filter as loadHistoryChatContent, so page counts match; a null
		// query matches every non-null content.
		return queryInt("select count(*) from im_chat_content where chatid=? and ownerid=? and content like ?",
				new String[] { chatid, s(userid), "%" + (query == null ? "" : query) + "%" });
	}

	/**
	 * 聊天记录, oldest first, page by page; dates follow on from lastDate.
	 */
	public void loadHistoryChatContent(String chatid, int pagesize, int page, String query, ArrayList<ChatContentModel> list,
			int userid, int lastDate) {
		// page counts from 0: pagesize 20 and page 1 give messages 21 to 40 in ascending time.
		ArrayList<ChatContentModel> result = readContents(rdb().rawQuery(CONTENT_SQL
				+ "where a.chatid=? and a.ownerid=? and a.content like ? order by a.chattime,a._id limit ? offset ?",
				new String[] { chatid, s(userid), "%" + (query == null ? "" : query) + "%", s(pagesize), s(page * pagesize) }),
				null, pagesize);
		// Passing the last date of the previous page means the first message of this page gets
		// date text only when the gap needs it.
		setChatDates(result, lastDate);
		list.addAll(result);
	}

	// ------------------------------------------------------------------ 未读

	public int getUnreadCount(String chatid, int userid) {
		// 0 when the chat has no row.
		return queryInt("select newcount from im_chat where chatid=? and userid=?", new String[] { chatid, s(userid) });
	}

	/**
	 * 所有会话的未读消息数
	 */
	public int getUnreaderMessageCount(String userid) {
		return queryInt("select sum(newcount) from im_chat where userid=? and deleted=0", new String[] { userid });
	}

	/**
	 * 除该会话外的未读消息数
	 */
	public int getUnreaderMessageCount(String chatid, String userid) {
		// Same as the sum above, except that chatid is left out.
		return queryInt("select sum(newcount) from im_chat where userid=? and deleted=0 and chatid!=?", new String[] { userid, chatid });
	}

	/**
	 * 有未读消息的会话数
	 */
	public int getContactCountWithUnReadMsg(int userid) {
		return queryInt("select count(*) from im_chat where userid=? and deleted=0 and newcount>0", new String[] { s(userid) });
	}

	public void updateMessageRead(String chatid, int userid) {
		SQLiteDatabase db = wdb();
		// Marks the messages read before clearing the count, so newcount matches readflag
		// afterwards.
		db.execSQL("update im_chat_content set readflag=1 where chatid=? and ownerid=? and readflag=0", new Object[] { chatid, userid });
		db.execSQL("update im_chat set newcount=0 where chatid=? and userid=?", new Object[] { chatid, userid });
	}

	/**
	 * Read on another terminal up to timestamp: what came later stays unread.
	 */
	public void updateMessageRead(String chatid, int userid, int timestamp) {
		SQLiteDatabase db = wdb();
		db.execSQL("update im_chat_content set readflag=1 where chatid=? and ownerid=? and readflag=0 and chattime<=?",
				new Object[] { chatid, userid, timestamp });
		// Recounts instead of subtracting: with 5 unread, 3 of them at or before timestamp,
		// newcount becomes 2.
		db.execSQL("update im_chat set newcount=(select count(*) from im_chat_content where chatid=? and ownerid=? and readflag=0) "
				+ "where chatid=? and userid=?", new Object[] { chatid, userid, chatid, userid });
	}

	public void updateAllMessageRead(int userid) {
		SQLiteDatabase db = wdb();
		db.execSQL("update im_chat_content set readflag=1 where ownerid=? and readflag=0", new Object[] { userid });
		// Clears every chat of the user, hidden ones included.
		db.execSQL("update im_chat set newcount=0 where userid=?", new Object[] { userid });
	}

	public void markAllRead(String userid) {
		// Integer.parseInt throws on a non-numeric userid.
		updateAllMessageRead(Integer.parseInt(userid));
	}

	// ------------------------------------------------------------------ 隐藏(不接收)会话 / 群时间戳

	public int getHideStatus(String chatid) {
		// 0 when the chat has no preference row.
		return queryInt("select hide_status from ecloud_preferences where chatid=?", new String[] { chatid });
	}

	public void getHideStatus(HashMap<String, Integer> hideStatus) {
		Cursor cursor = rdb().rawQuery("select chatid,hide_status from ecloud_preferences", null);
		while (cursor.moveToNext()) {
			// Adds every stored chatid with its status to the caller's map.
			hideStatus.put(cursor.getString(0), cursor.getInt(1));
		}
		cursor.close();
	}

	public boolean savePreferences(String chatid) {
		ContentValues values = new ContentValues();
		values.put("chatid", chatid);
		values.put("hide_status", 1);
		SQLiteDatabase db = wdb();
		// Deletes before inserting so a chatid never has two rows; the result reports only whether
		// the insert succeeded.
		db.delete("ecloud_preferences", "chatid=?", new String[] { chatid });
		return db.insert("ecloud_preferences", null, values) > 0;
	}

	public boolean removePreferences(String chatid) {
		// True only when a row was actually removed.
		return wdb().delete("ecloud_preferences", "chatid=?", new String[] { chatid }) > 0;
	}

	public void saveGroupTimespan(String groupid, int timespan) {
		wdb().execSQL("replace into group_timespan(group_id,timespan) values(?,?)", new Object[] { groupid, timespan });
	}

	public int getGroupTimespan(String groupid) {
		// 0 when the group has no stored timespan.
		return queryInt("select timespan from group_timespan where group_id=?", new String[] { groupid });
	}

	/**
	 * "" deletes every group's timespan.
	 */
	public void DeleteGroupTimespan(String groupid) {
		// TextUtils.isEmpty is also true for null, so null clears every row too.
		if (TextUtils.isEmpty(groupid)) {
			wdb().delete("group_timespan", null, null);
		} else {
			wdb().delete("group_timespan", "group_id=?", new String[] { groupid });
		}
	}

	// ------------------------------------------------------------------ 广播

	private Broadcast readBroadcast(Cursor c) {
		Broadcast broadcast = new Broadcast();
		broadcast.Id = getInt(c, "_id");
		broadcast.Title = getString(c, "title");
		broadcast.Content = getString(c, "content");
		broadcast.SendTime = getInt(c, "sendtime");
		broadcast.senderid = getString(c, "sender");
		String name = getString(c, "username");
		// A sender missing from im_user is shown by its id text.
		broadcast.SendUser = name == null ? broadcast.senderid : name;
		broadcast.sex = getInt(c, "sex");
		return broadcast;
	}

	public boolean getBroadCastIsExist(int senderid, int sendtime, int recverid, String title, String content) {
		// A broadcast counts as stored only when all five fields match exactly.
		return exists("select _id from im_broadcast where sender=? and sendtime=? and recverid=? and title=? and content=?",
				new String[] { s(senderid), s(sendtime), s(recverid), title, content });
	}

	public void insertBroadcast(int senderid, int sendtime, int recverid, String title, String content) {
		ContentValues values = new ContentValues();
		// sender is stored as text and joined against im_user.user_id in the queries.
		values.put("sender", String.valueOf(senderid));
		values.put("sendtime", sendtime);
		values.put("recverid", recverid);
		values.put("title", title);
		values.put("content", content);
		values.put("read_flag", 0);
		wdb().insert("im_broadcast", null, values);
	}

	public int getBroadcastCount(int userid) {
		return queryInt("select count(*) from im_broadcast where recverid=?", new String[] { s(userid) });
	}

	public int getNewBroadcastCount(int userid) {
		return queryInt("select count(*) from im_broadcast where recverid=? and read_flag=0", new String[] { s(userid) });
	}

	/**
	 * Newest first, pagesize per page.
	 */
	public void loadBroadcasts(int userid, int pagesize, int page, ArrayList<Broadcast> list) {
		// page counts from 0, so offset is page * pagesize.
		Cursor cursor = rdb().rawQuery("select a.*,b.username,b.sex from im_broadcast a left join im_user b on a.sender=b.user_id "
				+ "where a.recverid=? order by a.sendtime desc,a._id desc limit ? offset ?",
				new String[] { s(userid), s(pagesize), s(page * pagesize) });
		while (cursor.moveToNext()) {
			list.add(readBroadcast(cursor));
		}
		cursor.close();
	}

	public Broadcast getBroadcast(long id) {
		Cursor cursor = rdb().rawQuery("select a.*,b.username,b.sex from im_broadcast a left join im_user b on a.sender=b.user_id where a._id=?",
				new String[] { s(id) });
		// An unknown id gives an empty Broadcast, never null.
		Broadcast broadcast = cursor.moveToFirst() ? readBroadcast(cursor) : new Broadcast();
		cursor.close();
		return broadcast;
	}

	public void updateBroadcastRead(int userid) {
		// Marks every broadcast of the user read, not one at a time.
		wdb().execSQL("update im_broadcast set read_flag=1 where recverid=?", new Object[] { userid });
	}

	public void deleteBroadcast(int id) {
		wdb().delete("im_broadcast", "_id=?", new String[] { s(id) });
	}

	public void deleteBroadcasts(int userid) {
		wdb().delete("im_broadcast", "recverid=?", new String[] { s(userid) });
	}

	// ------------------------------------------------------------------ 文件助手

	private ContentValues fileValues(ChatFileModel model) {
		ContentValues values = new ContentValues();
		values.put("ownerid", model.getOwnerid());
		values.put("chatid", model.getChatid());
		values.put("msg_id", model.getMessageid());
		values.put("senderid", model.getSenderid());
		values.put("sendtime", model.getSenderTime());
		values.put("file_path", model.getFilePath());
		values.put("file_name", model.getFileName());
		values.put("file_url", model.getFileUrl());
		values.put("file_size", model.getFileSize());
		values.put("file_load_size", model.getFileLoadSize());
		// download_flag is stored as 1 or 0, and loadChatFile turns it back into a boolean.
		values.put("download_flag", model.isDownload() ? 1 : 0);
		values.put("expire_flag", model.getExpireFlag());
		return values;
	}

	public void saveChatFile(ChatFileModel model) {
		// A failed insert returns -1, which becomes the model's id.
		model.setId((int) wdb().insert("im_file", null, fileValues(model)));
	}

	/**
	 * Updates the file of the same message and owner.
	 */
	public void updateChateFile(ChatFileModel model) {
		// Every column, chatid included, is overwritten from the model for the row with the same
		// msg_id and owner.
		wdb().update("im_file", fileValues(model), "msg_id=? and ownerid=?",
				new String[] { s(model.getMessageid()), s(model.getOwnerid()) });
	}

	public void deleteChatFile(int id) {
		wdb().delete("im_file", "_id=?", new String[] { s(id) });
	}

	public ArrayList<ChatFileModel> loadChatFile(int userid) {
		// Integer.MAX_VALUE as the limit loads all of the user's files.
		return loadChatFile(userid, 0, Integer.MAX_VALUE);
	}

	/**
	 * The user's files, newest first, from offset start.
	 */
	public ArrayList<ChatFileModel> loadChatFile(int userid, int start, int count) {
		ArrayList<ChatFileModel> list = new ArrayList<ChatFileModel>();
		// Equal sendtimes are ordered by the larger _id, so paging with start and count stays
		// stable.
		Cursor c = rdb().rawQuery("select * from im_file where ownerid=? order by sendtime desc,_id desc limit ? offset ?",
				new String[] { s(userid), s(count), s(start) });
		while (c.moveToNext()) {
			ChatFileModel model = new ChatFileModel();
			model.setId(getInt(c, "_id"));
			model.setOwnerid(getInt(c, "ownerid"));
			model.setChatid(getString(c, "chatid"));
			model.setMessageid(c.getLong(c.getColumnIndex("msg_id")));
			model.setSenderid(getInt(c, "senderid"));
			model.setSenderTime(getInt(c, "sendtime"));
			model.setFilePath(getString(c, "file_path"));
			model.setFileName(getString(c, "file_name"));
			model.setFileUrl(getString(c, "file_url"));
			model.setFileSize(getInt(c, "file_size"));
			model.setFileLoadSize(getInt(c, "file_load_size"));
			model.setDownload(getInt(c, "download_flag") == 1);
			model.setExpireFlag(getInt(c, "expire_flag"));
			list.add(model);
		}
		c.close();
		return list;
	}

	private String getString(Cursor cursor, String param) {
		// getColumnIndex gives -1 for a column the query lacks, and reading index -1 throws.
		return cursor.getString(cursor.getColumnIndex(param));
	}

	private int getInt(Cursor cursor, String param) {
		return cursor.getInt(cursor.getColumnIndex(param));
	}
}
