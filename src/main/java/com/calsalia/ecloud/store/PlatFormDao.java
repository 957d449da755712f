package com.calsalia.ecloud.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;

import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.ec.model.ChatAttachment;
import com.calsalia.ecloud.ec.model.MusicMessage;
import com.calsalia.ecloud.ec.model.NewsMessage;
import com.calsalia.ecloud.ec.model.Platform;
import com.calsalia.ecloud.ec.model.PlatformChat;
import com.calsalia.ecloud.ec.model.PlatformChatList;
import com.calsalia.ecloud.ec.model.PlatformMessage;
import com.calsalia.ecloud.ec.model.TextMessage;
import com.calsalia.ecloud.im.data.Chat;
import com.calsalia.ecloud.model.ChatModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 服务号数据操作类
 */
public final class PlatFormDao {
	private static final String DB_PASSWORD = "DB_PASSWORD_PLACEHOLDER";

	private DatabaseHelper helper;
	private Context context;
	
	private PlatFormDao() {	
		context = ECloudApp.i();
		helper = DatabaseHelper.getInstance(context);		
	}	
	
	private static class PlatFormDaoHolder {
		private static final PlatFormDao INSTANCE = new PlatFormDao();		
	}
	
	public static PlatFormDao getInstance() {
		return PlatFormDaoHolder.INSTANCE;
	}
	
	/**
	 * 通过服务号码获取服务名 
	 */
	public String getTitleByID(int pid) {
		SQLiteDatabase db = helper.getReadableDatabase(DB_PASSWORD);
		Cursor c = db.rawQuery("select name from ecloud_platform where pid=? ",
				new String[] { String.valueOf(pid) });
		String name = "";
		if (c.moveToNext()) {
			name = c.getString(0);
		}
		c.close();
		return name;
	}

	/**
	 * 通过服务id获取服务名、图标路径和描述
	 */
	public Platform getServivce(int pid) {
		SQLiteDatabase db = helper.getReadableDatabase(DB_PASSWORD);
		String sql = "select * from ecloud_platform where pid=?";
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(pid) });
		Platform platform = null;
		while (c.moveToNext()) {
			platform = new Platform();
			
			platform.setId(c.getInt(c.getColumnIndex("_id")));
			platform.setPid(c.getInt(c.getColumnIndex("pid")));
			platform.setUserid(c.getInt(c.getColumnIndex("userid")));
			platform.setCode(c.getString(c.getColumnIndex("code")));
			platform.setTitle(c.getString(c.getColumnIndex("name")));
			platform.setDesc(c.getString(c.getColumnIndex("description")));
			platform.setImgurl(c.getString(c.getColumnIndex("iconurl")));
			platform.setImgpath(c.getString(c.getColumnIndex("iconpath")));
			platform.setAttention(c.getInt(c.getColumnIndex("attention")));
			platform.setPresent(c.getInt(c.getColumnIndex("screen")));
		}
		c.close();		
		return platform;
	}
	
	/**
	 * 通过服务Code获取服务编号
	 */
	public int getPidByCode(String code){
		SQLiteDatabase db = helper.getReadableDatabase(DB_PASSWORD);
		Cursor c  =  db.rawQuery("select pid from ecloud_platform where code=? ",
				new String[] { code });
		int pid=0;
		if(c.moveToNext()){
			pid = c.getInt(0);
		}
		c.close();
		return pid;
	}
	
	
	/**
	 * 通过服务ID获取服务Code
	 */
	public String getCodeByID(int pid){
		SQLiteDatabase db = helper.getReadableDatabase(DB_PASSWORD);
		Cursor c  =  db.rawQuery("select code from ecloud_platform where pid=? ",
				new String[] { String.valueOf(pid) });
		String code="";
		if(c.moveToNext()){
			code = c.getString(0);
		}
		c.close();
		return code;
	}
	
	/**
	 * 通过用户id获取已启用的服务列表
	 */
	public List<Platform> getServivceCode(int userid) {
		String sql = "select * from ecloud_platform where userid=? and appstatus=1";
		SQLiteDatabase db = helper.getReadableDatabase(DB_PASSWORD);
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(userid) });
		List<Platform> data = new ArrayList<Platform>();
		Platform platform;
		while (c.moveToNext()) {
			platform = new Platform();
			
			platform.setId(c.getInt(c.getColumnIndex("_id")));
			platform.setPid(c.getInt(c.getColumnIndex("pid")));
			platform.setUserid(c.getInt(c.getColumnIndex("userid")));
			platform.setCode(c.getString(c.getColumnIndex("code")));
			platform.setTitle(c.getString(c.getColumnIndex("name")));
			platform.setDesc(c.getString(c.getColumnIndex("description")));
			platform.setImgurl(c.getString(c.getColumnIndex("iconurl")));
			platform.setImgpath(c.getString(c.getColumnIndex("iconpath")));
			platform.setAttention(c.getInt(c.getColumnIndex("attention")));
			platform.setPresent(c.getInt(c.getColumnIndex("screen")));
			//排除特殊服务号
			if(platform.getPid()!=Integer.valueOf("1387201386")){
				data.add(platform);	
			}
		}
		c.close();		
		return data;
	}
	/**
	 * 获取服务号群组会话的未读数之和
	 */
	public int getPlatGroupUnReadCount(int userid) {
		SQLiteDatabase db = helper.getReadableDatabase(DB_PASSWORD);
		String sql = "select sum(newcount) from im_chat where userid=? and chattype != -1 and group_type == 4 order by chattime desc";
		Cursor c = db
				.rawQuery(sql, new String[] { String.valueOf(userid) });
		int count = 0;
		if (c.moveToNext()) {
			count = c.getInt(0);
		}
		c.close();
		return count;
	}
	/**
	 * 获取服务聊天记录中的未读条数
	 */
	public int getPlatGroupUnReadTotalCount(int userid){
		SQLiteDatabase db = helper.getReadableDatabase(DB_PASSWORD);
		String sql = "select count(newflag) from platform_chat where userid=? and newflag=0";
		Cursor c = db
				.rawQuery(sql, new String[] { String.valueOf(userid) });
		int count = 0;
		if (c.moveToNext()) {
			count = c.getInt(0);
		}
		
		c.close();
		return count;
	}
	
	/**
	 * 更新服务列表logo路径
	 * @param logoPath
	 * @param id
	 */
	public void updateServiceLogo(String logoPath,int id){
		SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
		
		ContentValues values = new ContentValues();
		values.put("iconpath", logoPath);
		
		db.update("ecloud_platform",values, "_id=?", new String[]{String.valueOf(id)});
	}
	
	/**
	 * 更新服务聊天记录附件的本地路径
	 * @param attachPath
	 * @param id
	 */
	public void updatePlatformChatAttach(String attachPath,int id){
		SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
		
		ContentValues values = new ContentValues();
		values.put("attachpath", attachPath);
		
		db.update("platform_chat_attach",values, "_id=?", new String[]{String.valueOf(id)});
	}
	
	/**
	 * 查询所有聊天记录，并将newflag变为已读
	 */
	public List<PlatformChat> getPlatformChat(int pid,int userid) {
		
		SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
		String sql = "select * from platform_chat where pid=? and userid=? order by chattime asc";
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(pid),String.valueOf(userid) });
		List<PlatformChat> listData = new ArrayList<PlatformChat>();
		while (c.moveToNext()) {
			PlatformChat pc = new PlatformChat();
			pc.setId(getInt(c, "_id"));
			pc.setUserid(getInt(c, "userid"));
			pc.setPid(getInt(c, "pid"));
			pc.setMsgType(getString(c, "msgtype"));
			pc.setChattime(getInt(c, "chattime"));
			pc.setFromToflag(getInt(c, "fromtoflag"));
			pc.setContent(getString(c, "content"));
			pc.setAttachSize(getInt(c, "attachsize"));
			listData.add(pc);
		}
		c.close();
		//关联im_chat，数据更改
		//当查询聊天会话时，需要把该服务的所有信息都置为已读
		db.execSQL("update platform_chat set newflag=1 where pid=? and userid=?",
				new String[] { String.valueOf(pid),String.valueOf(userid) });
		String chatid="";
		//特殊服务号单独清零，其他服务号的未读数汇总到同一会话
		if(pid==Integer.valueOf("1387201386")){
			chatid="1387201386";
			db.execSQL("update im_chat set newcount=0 where chatid=?",new String[] { chatid });
		}
		else{
			chatid="0000000000000000000";
			int newcount = getNewPlatformNews(userid);
			db.execSQL("update im_chat set newcount=? where chatid=?",new String[] { String.valueOf(newcount),chatid});
		}
		if (Build.VERSION.SDK_INT < 16) {
			ECloudApp.i().getMessageContentResolver()
					.notifyMessageChange(Uri.withAppendedPath(Chat.CONTENT_URI, "read/"+chatid));
		}
		context.getContentResolver().notifyChange(
				Uri.withAppendedPath(Chat.CONTENT_URI, "read/"+chatid),
				null);
		context.getContentResolver().notifyChange(
				com.calsalia.ecloud.ec.data.PlatformChat.CONTENT_URI,
				null);
		
		
		return listData;
	}
	
	/**
	 * 更新聊天记录中的未读状态
	 */
	public void updateUnReadCount(int pid,int userid){
		String sql = "update platform_chat set newflag=1 where pid=? and userid=?";
		SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
		db.execSQL(sql,
				new String[] { String.valueOf(pid),String.valueOf(userid) });
		if(pid==Integer.valueOf("1387201386")){
			if (Build.VERSION.SDK_INT < 16) {
				ECloudApp.i().getMessageContentResolver()
						.notifyMessageChange(Uri.withAppendedPath(Chat.CONTENT_URI, "read/1387201386"));
			}
			context.getContentResolver().notifyChange(
					Uri.withAppendedPath(Chat.CONTENT_URI, "read/1387201386"),
					null);
			context.getContentResolver().notifyChange(
					com.calsalia.ecloud.ec.data.PlatformChat.CONTENT_URI,
					null);
		}
		
	}
	/**
	 * 将特殊服务号以外的所有服务消息置为已读
	 */
	public void updateUnReadCount(int userid){
		String sql = "update platform_chat set newflag=1 where userid=? and pid !=1387201386";
		SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
		db.execSQL(sql, new String[]{String.valueOf(userid)});
		if (Build.VERSION.SDK_INT < 16) {
			ECloudApp.i().getMessageContentResolver()
					.notifyMessageChange(Uri.withAppendedPath(Chat.CONTENT_URI, "read/0000000000000000000"));
		}
		context.getContentResolver().notifyChange(
				Uri.withAppendedPath(Chat.CONTENT_URI, "read/0000000000000000000"),
				null);
		context.getContentResolver().notifyChange(
				com.calsalia.ecloud.ec.data.PlatformChat.CONTENT_URI,
				null);
	}
	/**
	 * 通过符合条件的聊天记录ID获取附件列表
	 * @param msgid
	 * @param chatAttachs
	 */
	public void loadPlatformChatAttach(int msgid, ArrayList<ChatAttachment> chatAttachs) {
		SQLiteDatabase db = helper.getReadableDatabase(DB_PASSWORD);
		String sql = "select * from platform_chat_attach where msgid=? order by _id";
		Cursor c = db.rawQuery(sql,
				new String[] { String.valueOf(msgid) });
		while (c.moveToNext()) {
			ChatAttachment chatAttach = new ChatAttachment();
			chatAttach.setId(getInt(c, "_id"));
			chatAttach.setMsgid(getInt(c, "msgid"));
			chatAttach.setAttachname(getString(c,
					"attachname"));
			chatAttach
					.setAttachdesc(getString(c, "attachdesc"));
			chatAttach.setAttachurl(getString(c,
					"attachurl"));
			chatAttach.setAttachlink(getString(c,
					"attachlink"));
			chatAttach.setAttachpath(getString(c,
					"attachpath"));
			// 将数据存入chatAttachs
			chatAttachs.add(chatAttach);
		}
		c.close();
	}
	
	/**
	 * 查询服务号群组会话列表
	 */
	public List<ChatModel> getPlatformGroup(int userid,String pid) {
		String sql = "select * from im_chat where userid=? and creatorid =? and chattype != -1 and group_type = 4 order by chattime desc";
		Cursor c = helper.getReadableDatabase(DB_PASSWORD).rawQuery(sql,
				new String[] { String.valueOf(userid),pid });
		List<ChatModel> listData = new ArrayList<ChatModel>();
		while (c.moveToNext()) {
			ChatModel chatModel = new ChatModel();
			System.out.println(getString(c, "creatorid"));
			chatModel.setChatid(getString(c, "chatid"));
			chatModel.setContent(getString(c, "content"));
			chatModel.setContenttype(getInt(c, "contenttype"));
			chatModel.setChattime(getInt(c, "chattime"));
			chatModel.setSubject(getString(c, "subject"));
			chatModel.setChattype(getInt(c, "chattype"));
			chatModel.setUnReadCount(getInt(c, "newcount"));
			listData.add(chatModel);
		}
		c.close();
		return listData;
	}
	/**
	 * 通过服务与用户id获取服务描述
	 */
	public String getServiceCodeDesc(int userid, int pid){
		String sql = "select description from ecloud_platform where userid=? and pid=?";
		Cursor c = helper.getReadableDatabase(DB_PASSWORD).rawQuery(sql,
				new String[] { String.valueOf(userid), String.valueOf(pid) });
		String desc=null;
		if (c.moveToNext()) {
			 desc = c.getString(0);
		}
		
		c.close();
		return desc;
	}
	/**
	 * 根据聊天记录id和用户id 查询最后一条聊天记录的内容
	 */
	public PlatformChat getLatestPlatformChatContent(long id,int userid) {
		String sql = "select * from platform_chat where _id=? and userid=?";
		SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(id), String.valueOf(userid) });
		PlatformChat pc = new PlatformChat();
		if (c.moveToNext()) {
			
			pc.setId(getInt(c, "_id"));
			pc.setUserid(getInt(c, "userid"));
			pc.setPid(getInt(c, "pid"));
			pc.setMsgType(getString(c, "msgtype"));
			pc.setChattime(getInt(c, "chattime"));
			pc.setFromToflag(getInt(c, "fromtoflag"));
			pc.setContent(getString(c, "content"));
			pc.setAttachSize(getInt(c, "attachsize"));
		}
		c.close();
		return pc;
	}
	
	/**
	 * 查询服务会话列表
	 */
	public ArrayList<PlatformChatList> getPlatformChatList(int userid) {
		String sql = 
			"select *, max(chattime) from (select a.pid, name,iconpath,chattime,content from"
			+ " platform_chat a,ecloud_platform b "
			+ "where a.pid=b.pid and a.userid=? and a.pid !=? " 
			+ " order by chattime asc) aa group by pid order by chattime desc";
		SQLiteDatabase db = helper.getReadableDatabase(DB_PASSWORD);
		Cursor c=db.rawQuery(sql, new String[]{String.valueOf(userid),"1387201386"});
		ArrayList<PlatformChatList> platformChatLists = new ArrayList<PlatformChatList>();
		while (c.moveToNext()) {
			PlatformChatList platformChatList = new PlatformChatList();	
			
			platformChatList.setPid(getInt(c, "pid"));	
			platformChatList.setName(getString(c, "name"));
			platformChatList.setIconPath(getString(c, "iconpath"));
			platformChatList.setChattime(getInt(c, "chattime"));
			platformChatList.setContent(getString(c, "content"));
			int newsCount = getNewPlatformNews(platformChatList.getPid(), userid);
			platformChatList.setNewscount(newsCount);
			if(platformChatList.getPid()!=Integer.valueOf("1387201386")){
				platformChatLists.add(platformChatList);	
			}
			
			}
		c.close();
		return platformChatLists;
	}
	
	/**
	 * 获取指定服务的未读信息
	 */
	public int getNewPlatformNews(int pid,int userid) {
		
		String sql = "select count(*) total from platform_chat a where userid=? and newflag=0 and pid =?";
	
		SQLiteDatabase db = helper.getReadableDatabase(DB_PASSWORD);
		Cursor c = db.rawQuery(sql,new String[]{String.valueOf(userid),String.valueOf(pid)});
		int count = 0;
		
		if (c.moveToNext()) {
			count = c.getInt(0);
		}
		c.close();
		
		return count;
	}
	/**
	 * 获取所有未读信息
	 */
	public int getNewPlatformNews(int userid) {
		
		String sql = "select count(*) total from platform_chat a where userid=? and newflag=0 and pid != ?";
	
		SQLiteDatabase db = helper.getReadableDatabase(DB_PASSWORD);
		Cursor c = db.rawQuery(sql,new String[]{String.valueOf(userid),"1387201386"});
		int count = 0;
		
		if (c.moveToNext()) {
			count = c.getInt(0);
		}
		c.close();
		
		return count;
	}
	/**
	 * 保存服务列表
	 */
	public void savePlatform(int userid,ArrayList<Platform> platforms){
		SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
		Iterator<Platform> iterator = platforms.iterator();
		while (iterator.hasNext()) {
			Platform platform = iterator.next();
			//replace into：记录已存在时更新，不存在时添加
			db.execSQL("replace into ecloud_platform(" 
					+ "userid,"
					+ "pid,"
					+ "code," 
					+ "name,"
					+ "description," 
					+ "iconurl,"
					+ "attention," 
					+ "screen,"
					+ "appstatus)"
					+ " values(?,?,?,?,?,?,?,?,?)",
					new Object[] {userid,
							platform.getPid(),
							platform.getCode(),
							platform.getTitle(), 
							platform.getDesc(),
							platform.getImgurl(),
							platform.getAttention(),
							platform.getPresent(), 
							platform.getAppstatus()});
		}
	}
	
	/**
	 * 删除聊天记录
	 */
	public void deleteMessage(int id) {
		SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
		db.execSQL("delete from platform_chat where _id=?",
				new String[] { String.valueOf(id) });
		db.execSQL("delete from platform_chat_attach where msgid=?", 
				new String[] {String.valueOf(id)});
	}
	
	/**
	 * 创建服务号群组，保存群组及成员
	 */
	public long createPlatformGroup(int userid,
			int createUserid, String groupid, String groupname,
			int createtime, int[] users) {
		
		SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
		ContentValues values = new ContentValues();
		String gid = groupid.substring(1, 9);
		String code = this.getCodeByID(Integer.valueOf(gid));
		values.put("userid", userid);
		values.put("createid", createUserid);
		values.put("code", code);
		values.put("groupid", groupid);
		values.put("name", groupname);
		long id = db.insert("platform_group", null, values);
		if (id > 0) {
			for (int memberid : users) {
				ContentValues values1 = new ContentValues();
				values1.put("memberid", memberid);
				values1.put("groupid", id);
				db.insert("platform_group_member", null,
						values1);
			}
		}
		return id;
	}	
	
	/**
	 *保存服务聊天 
	 */
	public long savePlatformChat(PlatformMessage message, int userid) {
		long result=0;
		if(message.getContenttype().equals("text")){
			TextMessage textMessage = (TextMessage)message;
			result = saveTextMessage(textMessage, userid);
			
		}
		else if(message.getContenttype().equals("music")){
			MusicMessage musicMessage = (MusicMessage)message;
			result = saveMusicMessage(musicMessage, userid);
			
		}
		else if(message.getContenttype().equals("news")){
			NewsMessage newsMessage = (NewsMessage)message;
			result = saveNewsMessage(newsMessage, userid);
			
		}
		
		return result;
	}
	/**
	 *保存文本消息
	 */
	private long saveTextMessage(TextMessage message, int userid) {
		SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
		ContentValues values = new ContentValues();
		values.put("userid", userid);
		values.put("pid", message.getFromuser());
		values.put("chattime", message.getCreatetime());
		values.put("msgtype", message.getContenttype());
		
		values.put("content", message.getContent());
		values.put("newflag", 0);
		values.put("fromtoflag", message.getFromOrTo());
		long id = db.insert("platform_chat", null, values);
		
		return id;
	}
	/**
	 * 保存音乐消息, 只有一条附件记录
	 * @param message
	 * @param userid
	 * @return
	 */
	private long saveMusicMessage(MusicMessage message, int userid) {
		SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
		ContentValues values = new ContentValues();
		values.put("userid", userid);
		values.put("pid", message.getFromuser());
		values.put("chattime", message.getCreatetime());
		values.put("msgtype", message.getContenttype());
		values.put("newflag", 0);
		values.put("fromtoflag", 1);
		values.put("content", message.getTitle());
		long id = db.insert("platform_chat", null, values);
		
		ContentValues values1 = new ContentValues();
		values1.put("msgid", id);
		values1.put("attachname", "");
		values1.put("attachdesc", message.getDescription());
		values1.put("attachurl", message.getMusicurl());
		values1.put("attachlink", message.getHqmusicurl());
		db.insert("platform_chat_attach", null, values1);
		
		return id;
	}
	/**
	 * 保存图文消息，每条图文项存为一条附件记录
	 */
	private long saveNewsMessage(NewsMessage message, int userid) {
		ArrayList<NewsMessage.NewsItem> newsItems = message.getImageItems();	
		SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
		ContentValues values = new ContentValues();
		values.put("userid", userid);
		values.put("pid", message.getFromuser());
		values.put("chattime", message.getCreatetime());
		values.put("msgtype", message.getContenttype());
		values.put("newflag", 0);
		values.put("fromtoflag", 1);
		values.put("attachsize", newsItems.size());
		values.put("content", message.getTitle());
		long id = db.insert("platform_chat", null, values);
		
		for(NewsMessage.NewsItem newsItem:newsItems){
			ContentValues values1 = new ContentValues();
			values1.put("msgid", id);
			values1.put("attachname", newsItem.getTitle());
			values1.put("attachdesc", newsItem.getDescription());
			values1.put("attachurl", newsItem.getImageurl());
			values1.put("attachlink", newsItem.getImagelink());
			db.insert("platform_chat_attach", null, values1);
		}
		
		return id;
	}
	
	/**
	 *保存文本消息
	 */
	public long insertTextPlatformChat(String ToUser, String fromUser, int chattime, String content){
		SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
		ContentValues values = new ContentValues();
		values.put("userid", fromUser);
		values.put("pid", ToUser);
		values.put("chattime", chattime);
		values.put("msgtype", "text");
		values.put("newflag", 1);
		values.put("fromtoflag", 2);
		values.put("attachsize", 0);
		values.put("content", content);
		long id = db.insert("platform_chat", null, values);
		return id;
	}
	
	
	/**
	 * 插入一条图片聊天记录
	 * @param ToUser
	 * @param fromUser
	 * @param chattime
	 * @param imagePath
	 * @param imageUrl
	 * @return
	 */
	public long insertImagePlatformChat(String ToUser, String fromUser, int chattime, String imagePath, String imageUrl){
		SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
		ContentValues values = new ContentValues();
		values.put("userid", fromUser);
		values.put("pid", ToUser);
		values.put("chattime", chattime);
		values.put("msgtype", "image");
		values.put("newflag", 1);
		values.put("fromtoflag", 2);
		values.put("attachsize", 1);
		long id = db.insert("platform_chat", null, values);
		
		ContentValues values1 = new ContentValues();
		values1.put("msgid", id);
		values1.put("attachname", "");
		values1.put("attachdesc", "");
		values1.put("attachpath", imagePath);
		values1.put("attachurl", imageUrl);
		
		db.insert("platform_chat_attach", null, values1);
		
		return id;
	}
	
	/**
	 * 删除与服务的会话
	 */
	public long deleteChatRecord(int userid,int pid){
		String where = "userid=? and pid=?";
		SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
		//platform_chat
		long id = db.delete("platform_chat", where, new String[] { String.valueOf(userid) ,String.valueOf(pid)});
		//im_chat
		db.execSQL("delete from im_chat where userid=? and chatid=?",
				new String[] { String.valueOf(userid),String.valueOf(pid) });
		
		return id;
	}

	private String getString(Cursor cursor, String param) {
		return cursor.getString(cursor.getColumnIndex(param));
	}

	private int getInt(Cursor cursor, String param) {
		return cursor.getInt(cursor.getColumnIndex(param));
	}

	private long getLong(Cursor cursor, String param) {
		return cursor.getLong(cursor.getColumnIndex(param));
	}
}
