/*
 * Stores and reads broadcast data in a SQLite database through one shared helper. The data covers
 * threads (im_broadcast_chat), the messages sent in each thread (im_broadcast_content), pending
 * sends (im_broadcast_send_queue) and per-recipient reply counters (im_broadcast_reply). Saving a
 * message writes or refreshes its thread row before inserting the content row. Replies raise
 * counters keyed by broadcast_id and userid, and the read paths sum or join those counters back
 * onto threads and messages. Rows in the chat, content and queue tables carry the local account in
 * self_id, which callers pass as userid, and the delete and unread-reset paths notify observers of
 * BroadcastChat.CONTENT_URI.
 */
package com.calsalia.ecloud.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;

import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.im.data.BroadcastChat;
import com.calsalia.ecloud.model.BroadcastChatModel;
import com.calsalia.ecloud.model.BroadcastContentModel;
import com.calsalia.ecloud.model.BroadcastReply;

import java.util.ArrayList;
import java.util.HashMap;

public class BroadcastDAO {
	/**
	 * Used only for the content resolver notifications below.
	 */
	private Context context = ECloudApp.i();
	/**
	 * helper is built from context, so this field must stay declared after context, because Java
	 * runs field initializers in text order.
	 */
	private DatabaseHelper helper = DatabaseHelper.getInstance(this.context);;

	/**
	 * Holder idiom: INSTANCE is created on the first getInstance call, when the JVM initializes
	 * this nested class, and class initialization runs once even across threads.
	 */
	private static class BroadcastDAOHolder {
		private static final BroadcastDAO INSTANCE = new BroadcastDAO();
	}

	public static BroadcastDAO getInstance() {
		return BroadcastDAOHolder.INSTANCE;
	}

	/**
	 * Removes a thread and everything under it. Queue and reply rows are found only through the
	 * thread's broadcast_ids, so they must be deleted before im_broadcast_content is cleared; once
	 * the content rows are gone those ids can no longer be looked up.
	 */
	public void deleteBroadcastList(String chatid) {
		SQLiteDatabase db = helper.getWritableDatabase("DB_PASSWORD_PLACEHOLDER");
		String sql = "select broadcast_id from im_broadcast_content where chatid = ?";

		Cursor cursor = db.rawQuery(sql, new String[] { chatid });
		// Each broadcast_id in the thread clears its queued sends and its reply counters. An
		// unknown chatid gives an empty cursor, and then only the two later deletes run, matching
		// nothing.
		while (cursor.moveToNext()) {
			db.execSQL("delete from im_broadcast_send_queue where broadcast_id=?",
					new String[] { cursor.getString(0) });
			db.execSQL("delete from im_broadcast_reply where broadcast_id=?",
					new String[] { cursor.getString(0) });
		}
		cursor.close();

		db.execSQL("delete from im_broadcast_content where chatid=?",
				new String[] { chatid });
		db.execSQL("delete from im_broadcast_chat where chatid=?",
				new String[] { chatid });

		// Observers of the thread list URI are told once, after every delete has run.
		context.getContentResolver().notifyChange(BroadcastChat.CONTENT_URI,
				null);
	}

	/**
	 * Zeroes new_count on every reply row of any broadcast in the thread, while recive_count
	 * totals stay as they are. Matching is by chatid alone, with no self_id filter.
	 */
	public void resetUnReadCount(String chatid) {
		SQLiteDatabase db = helper.getWritableDatabase("DB_PASSWORD_PLACEHOLDER");
		String sql = "select broadcast_id from im_broadcast_content where chatid = ?";

		Cursor cursor = db.rawQuery(sql, new String[] { chatid });
		while (cursor.moveToNext()) {
			db.execSQL("update im_broadcast_reply set new_count=0 where broadcast_id=?",
					new String[] { cursor.getString(0) });
		}
		cursor.close();

		context.getContentResolver()
				.notifyChange(BroadcastChat.CONTENT_URI, null);
	}

	/**
	 * Clears the unread replies from one user to one broadcast, then notifies a child URI made by
	 * appending the id, e.g. broadcast 42 gives CONTENT_URI followed by "/42".
	 */
	public void resetUnReadCount(final long broadcast_id, final int userid) {
		SQLiteDatabase db = helper.getWritableDatabase("DB_PASSWORD_PLACEHOLDER");
		db.execSQL(
				"update im_broadcast_reply set new_count=0 where broadcast_id=? and userid=?",
				new String[] { String.valueOf(broadcast_id),
						String.valueOf(userid) });

		context.getContentResolver().notifyChange(
				Uri.withAppendedPath(BroadcastChat.CONTENT_URI,
						String.valueOf(broadcast_id)), null);
		// On API levels below 16 the same child URI is also sent through
		// getMessageContentResolver().notifyMessageChange.
		if (Build.VERSION.SDK_INT < 16)
			ECloudApp.i()
					.getMessageContentResolver()
					.notifyMessageChange(
							Uri.withAppendedPath(BroadcastChat.CONTENT_URI,
									String.valueOf(broadcast_id)));
	}

	/**
	 * The thread row is written first through creatBroadcastChat, which inserts or updates it, so
	 * it carries this message's content and time. The content row is then inserted and its row id
	 * returned; SQLiteDatabase.insert gives -1 on failure.
	 */
	public long saveBroadcastContent(BroadcastContentModel model) {

		BroadcastChatModel chatModel = new BroadcastChatModel();
		chatModel.setChatid(model.getChatid());
		chatModel.setContent(model.getContent());
		chatModel.setContentType(model.getContentType());
		chatModel.setSendUsers(model.getRecivers());
		// Subject is built from the recipient count, e.g. a count of 3 formats to "3位接收者";
		// String.format uses the default locale.
		chatModel.setSubject(String.format("%d位接收者",
				model.getReciverCount()));
		chatModel.setSendTime(model.getChattime());
		chatModel.setUserid(model.getUserid());
		chatModel.setSendUsers(model.getRecivers());
		creatBroadcastChat(chatModel);

		ContentValues values = new ContentValues();
		// broadcast_id is the key that the send queue and reply tables join on, and self_id ties
		// the row to the sending account.
		values.put("broadcast_id", model.getBroadcast_id());
		values.put("content", model.getContent());
		values.put("chatid", model.getChatid());
		values.put("attachment", model.getAttachment());
		values.put("attachment_name", model.getAttachmentName());
		values.put("attachment_size", model.getAttachmentSize());
		values.put("attachment_url", model.getAttachmentUrl());

		values.put("contenttype", model.getContentType());
		values.put("sendtime", model.getChattime());
		values.put("sendflag", model.getSendFlag());
		values.put("reciver_count", model.getReciverCount());
		values.put("self_id", model.getUserid());

		return helper.getWritableDatabase("DB_PASSWORD_PLACEHOLDER").insert("im_broadcast_content", null,
				values);
	}

	/**
	 * Records one pending send with the message id as its _id, which lets deleteBroadcastSendQueue
	 * and getBroadcastIdFromSendQueue find it by that id later.
	 */
	public void saveBroadcastSendQueue(long broadcastid, long messageid,
			final int userid, final String content) {
		ContentValues values = new ContentValues();
		values.put("_id", messageid);
		values.put("broadcast_id", broadcastid);
		values.put("content", content);
		values.put("self_id", userid);
		helper.getWritableDatabase("DB_PASSWORD_PLACEHOLDER").insert(
				"im_broadcast_send_queue", null, values);
	}

	/**
	 * A queued row is removed only when both its message id and its broadcast id match.
	 */
	public void deleteBroadcastSendQueue(long messageid, long broadcastid) {
		helper.getWritableDatabase("DB_PASSWORD_PLACEHOLDER").delete(
				"im_broadcast_send_queue", "_id=? and broadcast_id=?",
				new String[] { String.valueOf(messageid),
						String.valueOf(broadcastid) });
	}

	/**
	 * Maps a message id back to its broadcast. Returns 0 when no queued row has that _id, so
	 * callers must read 0 as not found; with several matches the first row returned wins.
	 */
	public long getBroadcastIdFromSendQueue(long messageid) {
		SQLiteDatabase db = helper.getReadableDatabase("DB_PASSWORD_PLACEHOLDER");
		Cursor cursor = db.rawQuery(
				"select broadcast_id from im_broadcast_send_queue where _id=?",
				new String[] { String.valueOf(messageid) });
		long broadcast_id = 0L;
		if (cursor.moveToNext()) {
			broadcast_id = cursor.getLong(0);
		}
		cursor.close();
		return broadcast_id;
	}
	
	/**
	 * The full rows are selected only to count how many sends are still queued for this broadcast
	 * and account.
	 */
	public int getBroadcastSendQueue(final long broadcastid, final int userid){
		SQLiteDatabase db = helper.getReadableDatabase("DB_PASSWORD_PLACEHOLDER");
		Cursor cursor = db.rawQuery(
				"select * from im_broadcast_send_queue where broadcast_id=? and self_id=?",
				new String[] { String.valueOf(broadcastid), String.valueOf(userid)});
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	/**
	 * Collects the content of each queued send for the broadcast and account, in the order SQLite
	 * returns them; the list is empty when none are queued.
	 */
	public ArrayList<String> getBroadcastSendQueueList(final long broadcastid,
			final int userid) {
		ArrayList<String> list = new ArrayList<String>();
		SQLiteDatabase db = helper.getReadableDatabase("DB_PASSWORD_PLACEHOLDER");
		Cursor cursor = db.rawQuery(
				"select content from im_broadcast_send_queue where broadcast_id=? and self_id=?",
				new String[] { String.valueOf(broadcastid),
						String.valueOf(userid) });
		while (cursor.moveToNext()) {
			list.add(getString(cursor, "content"));
		}
		cursor.close();
		return list;
	}

	/**
	 * Sets sendflag on the content rows of this account whose broadcast_id equals the messageid
	 * argument.
	 */
	public void updateBroadcastStatus(int status, long messageid, int userid) {
		ContentValues values = new ContentValues();
		values.put("sendflag", status);
		helper.getWritableDatabase("DB_PASSWORD_PLACEHOLDER").update("im_broadcast_content", values,
				"broadcast_id=? and self_id=?",
				new String[] { String.valueOf(messageid),
						String.valueOf(userid) });
	}

	/**
	 * Upsert keyed on chatid plus self_id: an existence check, then an update of the matching row
	 * or an insert of a new one.
	 */
	public void creatBroadcastChat(BroadcastChatModel model) {
		boolean exist = existBroadcastChat(model.getChatid(),
				model.getUserid());
		ContentValues values = new ContentValues();
		values.put("chatid", model.getChatid());
		values.put("content", model.getContent());
		values.put("contenttype", model.getContentType());
		values.put("sendtime", model.getSendTime());
		values.put("subject", model.getSubject());
		values.put("self_id", model.getUserid());
		values.put("reciver", model.getSendUsers());

		if (exist) {
			helper.getWritableDatabase("DB_PASSWORD_PLACEHOLDER").update("im_broadcast_chat", values,
					" chatid = ? and self_id = ?",
					new String[] { model.getChatid(),
							String.valueOf(model.getUserid()) });
		} else {
			helper.getWritableDatabase("DB_PASSWORD_PLACEHOLDER").insert("im_broadcast_chat", null, values);
		}
	}

	/**
	 * Counts one reply from userid to a broadcast. An existing row has both counters raised by one
	 * and its time replaced, e.g. 4 total and 2 new become 5 and 3; otherwise a row starts at 1
	 * and 1. The unread resets clear only new_count, so recive_count keeps the running total.
	 */
	public void saveBroadcastReplyRecord(long broadcastid, int userid,
			int sendtime) {
		SQLiteDatabase db = helper.getWritableDatabase("DB_PASSWORD_PLACEHOLDER");

		String selectSql = "select recive_count,new_count from im_broadcast_reply where broadcast_id=? and userid=?";
		Cursor cursor = db.rawQuery(selectSql, new String[] {
				String.valueOf(broadcastid), String.valueOf(userid) });
		if (cursor.moveToNext()) {
			int totalCount = cursor.getInt(0);
			int newCount = cursor.getInt(1);
			totalCount++;
			newCount++;
			ContentValues values = new ContentValues();
			values.put("recive_count", totalCount);
			values.put("new_count", newCount);
			values.put("recive_time", sendtime);
			db.update(
					"im_broadcast_reply",
					values,
					"broadcast_id=? and userid=?",
					new String[] { String.valueOf(broadcastid),
							String.valueOf(userid) });
		} else {
			ContentValues values = new ContentValues();
			values.put("recive_count", 1);
			values.put("new_count", 1);
			values.put("broadcast_id", broadcastid);
			values.put("userid", userid);
			values.put("recive_time", sendtime);
			db.insert("im_broadcast_reply", null, values);
		}
		cursor.close();
	}

	/**
	 * Total unread replies across every broadcast the account sent; the join to
	 * im_broadcast_content is what reaches self_id. SUM over no rows still returns one row holding
	 * NULL, so moveToNext succeeds, and Android's SQLite cursor reads that NULL as 0.
	 */
	public int getBroadcastReplyCount(int userid) {
		SQLiteDatabase db = helper.getReadableDatabase("DB_PASSWORD_PLACEHOLDER");

		String selectSql = "select sum(new_count) as new_count from im_broadcast_reply a,im_broadcast_content b where a.broadcast_id=b.broadcast_id and self_id=?";
		Cursor cursor = db
				.rawQuery(selectSql, new String[] { String.valueOf(userid) });

		int count = 0;
		if (cursor.moveToNext()) {
			count = cursor.getInt(0);
		}
		cursor.close();
		return count;
	}

	/**
	 * Same sum, limited to one thread by chatid instead of by account; loadBroadcastChat calls
	 * this once per thread row.
	 */
	public int getBroadcastReplyCount(String chatid) {
		int count = 0;
		SQLiteDatabase db = helper.getReadableDatabase("DB_PASSWORD_PLACEHOLDER");

		String selectSql = "select sum(new_count) as new_count from im_broadcast_reply a,im_broadcast_content b where chatid = ? and a.broadcast_id=b.broadcast_id";
		Cursor cursor = db.rawQuery(selectSql, new String[] { chatid });
		if (cursor.moveToNext()) {
			count = cursor.getInt(0);
		}
		cursor.close();
		return count;
	}

	/**
	 * Counts reply rows, which is the number of users who replied at least once when
	 * saveBroadcastReplyRecord keeps one row per user and broadcast.
	 */
	public int getBroadcastReplyUser(long broadcast_id) {
		SQLiteDatabase db = helper.getReadableDatabase("DB_PASSWORD_PLACEHOLDER");

		String selectSql = "select * from im_broadcast_reply where broadcast_id=?";
		Cursor cursor = db.rawQuery(selectSql,
				new String[] { String.valueOf(broadcast_id) });

		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	/**
	 * Unread replies to one broadcast, summed over all users; 0 when there are none.
	 */
	public int getNewBroadcastReply(long broadcast_id) {
		int count = 0;
		SQLiteDatabase db = helper.getReadableDatabase("DB_PASSWORD_PLACEHOLDER");

		String selectSql = "select sum(new_count) as new_count from im_broadcast_reply where broadcast_id=?";
		Cursor cursor = db.rawQuery(selectSql,
				new String[] { String.valueOf(broadcast_id) });

		if (cursor.moveToNext()) {
			count = cursor.getInt(0);
		}
		cursor.close();
		return count;
	}

	/**
	 * Returns one entry per replying user, keyed by userid, with both the counters and the profile
	 * fields filled in.
	 */
	public HashMap<Integer, BroadcastReply> getBroadcastReplyList(
			long broadcast_id) {
		HashMap<Integer, BroadcastReply> data = new HashMap<Integer, BroadcastReply>();

		SQLiteDatabase db = helper.getReadableDatabase("DB_PASSWORD_PLACEHOLDER");

		// The comma join is an inner join, so a reply whose userid has no im_user row is left out
		// of the result.
		String selectSql = "select userid,recive_time,recive_count,new_count,username,sex,localalbum,album from im_broadcast_reply ,im_user where broadcast_id=? and user_id = userid";
		Cursor cursor = db.rawQuery(selectSql,
				new String[] { String.valueOf(broadcast_id) });
		BroadcastReply broadcastReply;
		while (cursor.moveToNext()) {
			broadcastReply = new BroadcastReply();
			int userid = getInt(cursor, "userid");
			// recive_time is read as int, matching the int sendtime that saveBroadcastReplyRecord
			// stores.
			int recivetime = getInt(cursor, "recive_time");
			int replyTotalCount = getInt(cursor, "recive_count");
			int replyNewCount = getInt(cursor, "new_count");
			String username = getString(cursor, "username");
			int sex = getInt(cursor, "sex");
			String localalbum = getString(cursor, "localalbum");
			String album = getString(cursor, "album");

			broadcastReply.setUserid(userid);
			broadcastReply.setReplytime(recivetime);
			broadcastReply.setReplyTotalCount(replyTotalCount);
			broadcastReply.setReplyNewCount(replyNewCount);
			broadcastReply.setSex(sex);
			broadcastReply.setLocalalbum(localalbum);
			broadcastReply.setAlbum(album);
			broadcastReply.setUsername(username);

			data.put(userid, broadcastReply);
		}
		cursor.close();
		return data;
	}

	/**
	 * Lists the members of one department as BroadcastReply entries keyed by user_id. Only profile
	 * fields are set, and the reply fields keep whatever BroadcastReply starts with.
	 */
	public HashMap<Integer, BroadcastReply> getUserBroadcastReply(int deptid) {
		HashMap<Integer, BroadcastReply> list = new HashMap<Integer, BroadcastReply>();
		Cursor cursor = helper
				.getReadableDatabase("DB_PASSWORD_PLACEHOLDER")
				.rawQuery(
						"select a.user_id,username,sex,localalbum,album from im_user a,im_dept_user b where a.user_id = b.user_id and deptid=?",
						new String[] { String.valueOf(deptid) });

		BroadcastReply broadcastReply;
		while (cursor.moveToNext()) {
			broadcastReply = new BroadcastReply();
			int userid = getInt(cursor, "user_id");
			String username = getString(cursor, "username");
			int sex = getInt(cursor, "sex");
			String localalbum = getString(cursor, "localalbum");
			String album = getString(cursor, "album");

			broadcastReply.setUserid(userid);
			broadcastReply.setSex(sex);
			broadcastReply.setLocalalbum(localalbum);
			broadcastReply.setAlbum(album);
			broadcastReply.setUsername(username);
			list.put(userid, broadcastReply);
		}
		cursor.close();
		return list;
	}

	/**
	 * Fills the caller's map instead of returning one. Each replying user's new_count replaces any
	 * existing entry for that userid, and other entries are left alone.
	 */
	public void getBroadcastUserReplyCount(long broadcast_id,
			HashMap<Integer, Integer> userReply) {
		SQLiteDatabase db = helper.getReadableDatabase("DB_PASSWORD_PLACEHOLDER");

		String selectSql = "select userid,new_count from im_broadcast_reply where broadcast_id=?";
		Cursor cursor = db.rawQuery(selectSql,
				new String[] { String.valueOf(broadcast_id) });

		while (cursor.moveToNext()) {
			int userid = getInt(cursor, "userid");
			int new_count = getInt(cursor, "new_count");
			userReply.put(userid, new_count);
		}
		cursor.close();
	}

	/**
	 * creatBroadcastChat uses this to choose between update and insert.
	 */
	public boolean existBroadcastChat(String chatid, int userid) {
		String sql = "select * from im_broadcast_chat where chatid = ? and self_id = ?";
		Cursor cursor = helper.getReadableDatabase("DB_PASSWORD_PLACEHOLDER").rawQuery(
				sql, new String[] { chatid, String.valueOf(userid) });
		int count = cursor.getCount();
		cursor.close();
		return count > 0;
	}
	
	/**
	 * Checks by broadcast_id alone, across all accounts.
	 */
	public boolean existBroadcast(long broadcastid) {
		String sql = "select * from im_broadcast_content where broadcast_id = ?";
		Cursor cursor = helper.getReadableDatabase("DB_PASSWORD_PLACEHOLDER").rawQuery(
				sql, new String[] { String.valueOf(broadcastid)});
		int count = cursor.getCount();
		cursor.close();
		return count > 0;
	}

	/**
	 * Loads a thread's messages for the account, oldest first. Each row also runs
	 * getBroadcastReplyUser, so a thread with n messages costs n + 1 queries.
	 */
	public ArrayList<BroadcastContentModel> getBroadcastContentList(
			String chatid, int userid) {
		ArrayList<BroadcastContentModel> list = new ArrayList<BroadcastContentModel>();
		BroadcastContentModel contentModel;
		String sql = "select * from im_broadcast_content where chatid = ? and self_id = ? order by sendtime asc";
		Cursor cursor = helper.getReadableDatabase("DB_PASSWORD_PLACEHOLDER").rawQuery(
				sql, new String[] { chatid, String.valueOf(userid) });
		while (cursor.moveToNext()) {
			contentModel = new BroadcastContentModel();
			contentModel.set_id(getInt(cursor, "_id"));
			contentModel.setContent(getString(cursor, "content"));
			int sendtime = getInt(cursor, "sendtime");
			contentModel.setChattime(sendtime);
			contentModel.setAttachment(getString(cursor, "attachment"));
			contentModel.setAttachmentName(getString(cursor, "attachment_name"));
			contentModel.setAttachmentSize(getInt(cursor, "attachment_size"));
			contentModel.setAttachmentUrl(getString(cursor, "attachment_url"));
			// broadcast_id is read here as a string for the model and read again as a long for the
			// reply count below.
			contentModel.setBroadcast_id(getString(cursor, "broadcast_id"));
			contentModel.setContentType(getInt(cursor, "contenttype"));
			contentModel.setReciverCount(getInt(cursor, "reciver_count"));

			int sendFlag = getInt(cursor, "sendflag");
			// The promotion to 2 affects only the returned model; the stored row keeps sendflag 1.
			if (sendFlag == 1) {
				// 如果消息发送超出60秒，认为是发送失败
				long _chattime = ECloudApp.i().getServerCurrentTime()
						* 1000L
						+ (SystemClock.elapsedRealtime() - ECloudApp.i()
								.getElapsedRealtime());
				// sendtime is in seconds and is multiplied by 1000L in long to avoid int overflow;
				// in the example above 65,000 exceeds 60,000, so the flag becomes 2.
				if (_chattime - sendtime * 1000L > 60000L) {
					sendFlag = 2;
				}
			}
			contentModel.setSendFlag(sendFlag);

			contentModel.setChatid(getString(cursor, "chatid"));

			int replyCount = getBroadcastReplyUser(getLong(cursor,
					"broadcast_id"));
			contentModel.setReplyCount(replyCount);

			list.add(contentModel);
		}
		cursor.close();
		return list;
	}

	/**
	 * Looks up one message by row id and returns null when it is absent. Unlike
	 * getBroadcastContentList, it applies no 60-second check and leaves the reply count unset.
	 */
	public BroadcastContentModel getBroadcastContent(int _id) {
		BroadcastContentModel contentModel = null;
		String sql = "select * from im_broadcast_content where _id=?";
		Cursor cursor = helper.getReadableDatabase("DB_PASSWORD_PLACEHOLDER").rawQuery(
				sql, new String[] { String.valueOf(_id) });

		if (cursor.moveToNext()) {
			contentModel = new BroadcastContentModel();
			contentModel.set_id(getInt(cursor, "_id"));
			contentModel.setContent(getString(cursor, "content"));
			contentModel.setChattime(getInt(cursor, "sendtime"));
			contentModel.setAttachment(getString(cursor, "attachment"));
			contentModel.setAttachmentName(getString(cursor, "attachment_name"));
			contentModel.setAttachmentSize(getInt(cursor, "attachment_size"));
			contentModel.setAttachmentUrl(getString(cursor, "attachment_url"));
			contentModel.setBroadcast_id(getString(cursor, "broadcast_id"));
			contentModel.setContentType(getInt(cursor, "contenttype"));
			contentModel.setReciverCount(getInt(cursor, "reciver_count"));
			contentModel.setSendFlag(getInt(cursor, "sendflag"));
			contentModel.setChatid(getString(cursor, "chatid"));
		}
		cursor.close();
		return contentModel;
	}

	/**
	 * Appends the account's threads, newest first, to the caller's list without clearing it. Each
	 * thread also runs getBroadcastReplyCount for its unread total.
	 */
	public void loadBroadcastChat(int userid,
			ArrayList<BroadcastChatModel> listData) {
		String sql = "select * from im_broadcast_chat where self_id = ? order by sendtime desc";
		Cursor cursor = helper.getReadableDatabase("DB_PASSWORD_PLACEHOLDER").rawQuery(
				sql, new String[] { String.valueOf(userid) });

		BroadcastChatModel model;

		while (cursor.moveToNext()) {
			model = new BroadcastChatModel();
			model.set_id(getInt(cursor, "_id"));
			model.setChatid(getString(cursor, "chatid"));
			model.setContent(getString(cursor, "content"));
			model.setContentType(getInt(cursor, "contenttype"));
			model.setSendTime(getInt(cursor, "sendtime"));
			model.setSubject(getString(cursor, "subject"));
			model.setSendUsers(getString(cursor, "reciver"));

			int replyCount = getBroadcastReplyCount(getString(cursor, "chatid"));
			model.setReplyCount(replyCount);

			listData.add(model);
		}
		cursor.close();
	}

	/**
	 * Returns a thread's stored recipient string, or an empty string when no row exists. There is
	 * no self_id filter, so when one chatid exists under several accounts the first row returned
	 * is used.
	 */
	public String getBroadcastReciver(String chatid) {
		String reciver = "";
		String sql = "select reciver from im_broadcast_chat where chatid = ?";
		Cursor cursor = helper.getReadableDatabase("DB_PASSWORD_PLACEHOLDER").rawQuery(sql,
				new String[] { chatid });
		if (cursor.moveToNext()) {
			reciver = getString(cursor, "reciver");
		}
		cursor.close();
		return reciver;
	}

	/**
	 * This method and the two after it match content rows by _id, whereas updateBroadcastStatus
	 * matches by broadcast_id and account.
	 */
	public void updateAttachmentUrl(int _id, String attachmenturl) {
		ContentValues values = new ContentValues();
		values.put("attachment_url", attachmenturl);
		helper.getWritableDatabase("DB_PASSWORD_PLACEHOLDER").update("im_broadcast_content", values,
				"_id = ?", new String[] { String.valueOf(_id) });
	}

	/**
	 * sendtime is stored as int seconds, the unit the 60-second check in getBroadcastContentList
	 * expects.
	 */
	public void updateSendTime(int _id, int sendtime) {
		ContentValues values = new ContentValues();
		values.put("sendtime", sendtime);
		helper.getWritableDatabase("DB_PASSWORD_PLACEHOLDER").update("im_broadcast_content", values,
				"_id = ?", new String[] { String.valueOf(_id) });
	}

	/**
	 * The row id arrives as a string and is passed straight in as the where argument.
	 */
	public void updateSendStatus(String id, int status) {
		ContentValues values = new ContentValues();
		values.put("sendflag", status);
		helper.getWritableDatabase("DB_PASSWORD_PLACEHOLDER").update("im_broadcast_content", values,
				"_id = ?", new String[] { id });
	}

	/**
	 * getColumnIndex returns -1 for a column the query did not select, so every caller's SELECT
	 * must include the column it names; the same holds for getInt and getLong.
	 */
	public String getString(Cursor cursor, String columnName) {
		return cursor.getString(cursor.getColumnIndex(columnName));
	}

	public int getInt(Cursor cursor, String columnName) {
		return cursor.getInt(cursor.getColumnIndex(columnName));
	}

	public long getLong(Cursor cursor, String columnName) {
		return cursor.getLong(cursor.getColumnIndex(columnName));
	}
}
