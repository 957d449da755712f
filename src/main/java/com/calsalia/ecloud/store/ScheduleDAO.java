/*
 * Stores a user's schedules and schedule members in an encrypted SQLite database, and keeps one
 * AlarmManager reminder per saved schedule row. Saving a schedule cancels the old row's alarms,
 * replaces the row, then arms a new alarm whose request code is the new row id. Deleting uses that
 * same row id to find and cancel the alarm. The list loaders build ScheduleModel objects and
 * attach day-header labels through getFristDate, which shares the fristtime and calendar fields
 * with calculateTime. Most writes and some reads call notifyChange on Schedule.CONTENT_URI so
 * observers reload.
 */
package com.calsalia.ecloud.store;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.model.ChatMemberModel;
import com.calsalia.ecloud.model.ScheduleModel;
import com.calsalia.ecloud.schedule.activity.DayStyle;
import com.calsalia.ecloud.schedule.data.Schedule;
import com.calsalia.ecloud.service.AlarmReceiver;

import java.util.ArrayList;
import java.util.Calendar;

public final class ScheduleDAO {

    // 加密数据库的密码
    private static final String DB_PASSWORD = "<db-password>";

    /**
     * Returns the single lazily created instance held by ScheduleDAOHolder.
     */
    public static ScheduleDAO getInstance() {
        return ScheduleDAOHolder.INSTANCE;
    }

    /**
     * Start time in seconds of the last row that showed a day header; getFristDate compares each
     * row against it, and the paged loadSchedule resets it to 0 before each query.
     */
    private long fristtime = 0;

    private Context context = ECloudApp.i();

    /**
     * Every query below opens the database through this helper with DB_PASSWORD.
     */
    private DatabaseHelper helper = DatabaseHelper.getInstance(context);

    /**
     * Shared by calculateTime and getFristDate; each reads its fields straight after setting the
     * time, so calls on different threads must not interleave.
     */
    private Calendar calendar = Calendar.getInstance();

    /**
     * Replaces any row with the same schedule_id and self_id, so each user keeps at most one row
     * per schedule. Returns the new row id, or a value of 0 or below if the insert failed, in
     * which case no alarm is set and no change is announced.
     */
    public int saveSchedule(ScheduleModel model) {

        SQLiteDatabase wDb = helper.getWritableDatabase(DB_PASSWORD);
        // Must run before the delete, because cancelAlarms finds the old alarms through the _id
        // values of the rows about to be removed.
        cancelAlarms(model.getScheduleId(), String.valueOf(model.getSelfId()));
        wDb.delete("schedule", "schedule_id=? and self_id=?", new String[]{model.getScheduleId(), String.valueOf(model.getSelfId())});
        ContentValues values = new ContentValues();
        values.put("creator_id", model.getCreatorId());
        values.put("schedule_id", model.getScheduleId());
        values.put("title", model.getTitle());
        values.put("content", model.getContent());
        values.put("chatid", model.getChatid());
        values.put("starttime", model.getStarttime());
        values.put("endtime", model.getEndtime());
        values.put("type", model.getType());
        values.put("creator_name", model.getCreatorName());
        values.put("readflag", model.getReadFlag());
        values.put("self_id", model.getSelfId());
        long result = wDb.insert("schedule", null, values);
        if (result > 0) {
            // The row id becomes the PendingIntent request code in setAlarm, which is how
            // cancelAlarms can later match it.
            model.setId((int) result);
            setAlarm(model);
            context.getContentResolver().notifyChange(Schedule.CONTENT_URI, null);
        }
        return (int) result;
    }

    /**
     * Maps the reminder type to a lead time in seconds and schedules a wake-up broadcast that many
     * seconds before the start time. Type 0 sets no alarm. Types 1 to 5 give 0, 600, 1800, 3600
     * and 86400 seconds. Any other type leaves time at 0, so the alarm fires at the start time.
     */
    public void setAlarm(ScheduleModel model) {
        int mtype = model.getType();
        long time = 0;
        int minute = 60;
        // 提前提醒的秒数，-1 表示不提醒
        switch (mtype) {
            case 0:
                time = -1;
                break;
            case 1:
                time = 0;
                break;
            case 2:
                time = 10 * minute;
                break;
            case 3:
                time = 30 * minute;
                break;
            case 4:
                time = 60 * minute;
                break;
            case 5:
                time = 60 * 24 * minute;
                break;
        }

        if (time > -1) {
            // Start time is in seconds and the alarm wants milliseconds. For example, start 1000
            // with type 2 gives (1000 - 600) * 1000 = 400000 ms.
            long then = model.getStarttime() * 1000 - time * 1000;
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent i = new Intent(context, AlarmReceiver.class);
            i.setAction("schedule_notice");
            i.putExtra("schedule_id", model.getScheduleId());
            i.putExtra("notice_type", model.getType());
            // FLAG_UPDATE_CURRENT with the row id as request code makes a later call for the same
            // row replace the extras of the existing PendingIntent instead of adding a second one.
            PendingIntent sender = PendingIntent.getBroadcast(context,
                    model.getId(), i, PendingIntent.FLAG_UPDATE_CURRENT);
            // This local Calendar shadows the shared field, so the round trip through it returns
            // then unchanged and leaves the field untouched.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(then);
            long timeSet = calendar.getTimeInMillis();
            am.set(AlarmManager.RTC_WAKEUP, timeSet, sender);
        }
    }

    /**
     * Cancels every alarm armed for the stored rows of this schedule and user. PendingIntent
     * matching ignores extras, so an intent with only the action, the receiver and the row id as
     * request code finds the one setAlarm made.
     */
    private void cancelAlarms(String schedule_id, String self_id) {
        Cursor cursor = helper.getReadableDatabase(DB_PASSWORD).rawQuery("select _id from schedule where schedule_id = ? and self_id = ?", new String[]{schedule_id, self_id});
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        while (cursor.moveToNext()) {
            Intent i = new Intent(context, AlarmReceiver.class);
            i.setAction("schedule_notice");
            PendingIntent sender = PendingIntent.getBroadcast(context,
                    getInt(cursor, "_id"), i, PendingIntent.FLAG_NO_CREATE);
            if (sender != null) {
                am.cancel(sender);
                // Cancelling the PendingIntent as well as the alarm stops a later FLAG_NO_CREATE
                // lookup from finding a stale entry.
                sender.cancel();
            }
        }
        cursor.close();
    }

    /**
     * Alarms are cancelled first for the same reason as in saveSchedule: once the rows are gone
     * their _id values cannot be looked up.
     */
    public void deleteSchedule(String schedule_id, int userid) {
        cancelAlarms(schedule_id, String.valueOf(userid));
        SQLiteDatabase wDb = helper.getWritableDatabase(DB_PASSWORD);
        wDb.delete("schedule", "schedule_id = ? and self_id = ?", new String[]{schedule_id, String.valueOf(userid)});
        context.getContentResolver().notifyChange(Schedule.CONTENT_URI, null);
    }

    // 删除日程成员
    public void deleteScheduleMember(String id, int userid) {
        SQLiteDatabase wDb = helper.getWritableDatabase(DB_PASSWORD);
        wDb.delete("schedule_member", "schedule_id=? and userid=?", new String[]{id, String.valueOf(userid)});
    }

    // 保存成员
    public void saveScheduleMember(String scheduleid, int userid, String username) {
        ContentValues values = new ContentValues();
        values.put("schedule_id", scheduleid);
        values.put("userid", userid);
        values.put("username", username);
        // The delete before the insert keeps at most one member row per schedule and user, so
        // saving the same member twice does not create a duplicate.
        helper.getWritableDatabase(DB_PASSWORD).delete("schedule_member", "schedule_id=? and userid=?", new String[]{scheduleid, String.valueOf(userid)});
        helper.getWritableDatabase(DB_PASSWORD).insert("schedule_member", null, values);
    }

    /**
     * 删除单个成员
     * @param schedule_id
     * @param userid
     */
    public void deleteMember(String schedule_id, int userid) {
        SQLiteDatabase wDb = helper.getWritableDatabase(DB_PASSWORD);
        wDb.delete("schedule_member", "schedule_id=? and userid=?", new String[]{schedule_id, String.valueOf(userid)});
    }

    // 得到该日程所有成员的ID
    public int[] getMemberid(String id) {
        // The array is sized from the cursor count and filled in cursor order. A schedule with no
        // members gives an empty array, never null.
        int[] memberid = null;
        String sql = "select userid from schedule_member where schedule_id=?";
        Cursor cursor = helper.getReadableDatabase(DB_PASSWORD).rawQuery(sql, new String[]{id});
        memberid = new int[cursor.getCount()];
        int i = 0;
        while (cursor.moveToNext()) {
            int userid = getInt(cursor, "userid");
            memberid[i] = userid;
            i++;
        }
        cursor.close();
        return memberid;
    }

    public ArrayList<ChatMemberModel> loadScheduleMember(String scheduleid) {
        ArrayList<ChatMemberModel> data = new ArrayList<ChatMemberModel>();
        // The left join keeps members who have no im_user row. Their username comes back null,
        // which the loop below replaces with the unknown-name string. Rows are ordered by the
        // joined pinyin column.
        Cursor cursor = helper.getReadableDatabase(DB_PASSWORD).rawQuery("select a.userid,b.username,sex,localalbum,album from schedule_member a left join im_user b on userid=user_id where schedule_id=? order by pinyin", new String[]{scheduleid});
        while (cursor.moveToNext()) {
            ChatMemberModel model = new ChatMemberModel();
            model.setChatid(scheduleid);
            model.setUserid(getInt(cursor, "userid"));
            String mname = getString(cursor, "username");
            if (TextUtils.isEmpty(mname)) {
                mname = context.getResources().getString(R.string.unkown);
            }
            model.setUsername(mname);
            int mSex = getInt(cursor, "sex");
            model.setSex(mSex);
            model.setLocalAlbum(getString(cursor, "localalbum"));
            model.setAlbum(getString(cursor, "album"));
            data.add(model);
        }
        cursor.close();
        return data;
    }

    /**
     * 统计某天未读日程数
     * @param startDayTime 这一天开始时间戳
     * @param endDayTime 这一天结束时间戳
     * @param userid 用户ID
     */
    public int getDayUnRead(long startDayTime, long endDayTime, int userid) {
        // Both bounds are strict, so a schedule starting exactly at startDayTime or endDayTime is
        // not counted. Only rows with readflag 0 are counted.
        String sql = "select _id from schedule where starttime > ? and starttime < ? and self_id = ? and readflag = 0";
        Cursor cursor = helper.getReadableDatabase(DB_PASSWORD).rawQuery(sql, new String[]{String.valueOf(startDayTime), String.valueOf(endDayTime), String.valueOf(userid)});
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * 统计某天日程条数
     * @param startDayTime 这一天开始时间戳
     * @param endDayTime 这一天结束时间戳
     * @param userid 用户ID
     */
    public int getScheduleCount(long startDayTime, long endDayTime, int userid) {
        // Same strict bounds as getDayUnRead, but read and unread rows are both counted.
        String sql = "select _id from schedule where starttime > ? and starttime < ? and self_id = ? ";
        Cursor cursor = helper.getReadableDatabase(DB_PASSWORD).rawQuery(sql, new String[]{String.valueOf(startDayTime), String.valueOf(endDayTime), String.valueOf(userid)});
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Loads one user's schedules whose start lies strictly between the two timestamps. The inner
     * query sorts by start time and the outer query sorts by readflag ascending, so unread rows
     * with flag 0 come before read ones. Readers are notified even though nothing was written.
     */
    public ArrayList<ScheduleModel> loadSchedule(long startDayTime, long endDayTime, int self_id) {
        ScheduleModel scheduleModel;
        ArrayList<ScheduleModel> list = new ArrayList<ScheduleModel>();
        String sql = "select * from (select * from schedule where starttime > ? and starttime < ? and self_id = ? order by starttime) order by readflag asc";
        Cursor cursor = helper.getReadableDatabase(DB_PASSWORD).rawQuery(sql, new String[]{String.valueOf(startDayTime), String.valueOf(endDayTime), String.valueOf(self_id)});
        while (cursor.moveToNext()) {
            int _id = getInt(cursor, "_id");
            int creator_id = getInt(cursor, "creator_id");
            String schedule_id = getString(cursor, "schedule_id");
            String title = getString(cursor, "title");
            String content = getString(cursor, "content");
            String chatid = getString(cursor, "chatid");
            long starttime = getLong(cursor, "starttime");
            long endtime = getLong(cursor, "endtime");
            int type = getInt(cursor, "type");
            int readflag = getInt(cursor, "readflag");
            String creatorname = getString(cursor, "creator_name");
            scheduleModel = new ScheduleModel();
            scheduleModel.setId(_id);
            scheduleModel.setCreatorId(creator_id);
            scheduleModel.setScheduleId(schedule_id);
            scheduleModel.setTitle(title);
            scheduleModel.setContent(content);
            scheduleModel.setChatid(chatid);
            scheduleModel.setStarttime(starttime);
            scheduleModel.setEndtime(endtime);
            scheduleModel.setType(type);
            scheduleModel.setCreatorName(creatorname);
            scheduleModel.setReadFlag(readflag);
            list.add(scheduleModel);
        }
        context.getContentResolver().notifyChange(Schedule.CONTENT_URI, null);
        cursor.close();
        return list;
    }

    /**
     * 每日日程
     * @param startDayTime 开始时间戳
     * @param readFalg 为0时只取未读
     * @param flushtime 下拉加载的时间，大于0时加载此前的日程
     * @param self_id 用户id
     * @param list 集合
     */
    public ArrayList<ScheduleModel> loadSchedule(long startDayTime, int readFalg,long flushtime,int self_id,ArrayList<ScheduleModel> list) {
        ScheduleModel scheduleModel;
        String sql;
        String[] arg;
        ArrayList<ScheduleModel> temps = new ArrayList<ScheduleModel>();
        // Resetting here makes the first row of this batch seed getFristDate's comparison date,
        // not a row from an earlier call.
        fristtime = 0;
        if(flushtime > 0){
            // Takes at most 10 rows that start nearest before flushtime, then sorts those rows by
            // starttime.
            sql = "select * from (select * from schedule where starttime < ? and self_id = ? order by starttime desc limit 10 offset 0) order by starttime";
            arg = new String[]{String.valueOf(flushtime),String.valueOf(self_id)};
        }else if(readFalg == 0){
            list.clear();
            sql = "select * from schedule where readflag = ? and self_id = ?  order by starttime";
            arg = new String[]{String.valueOf(readFalg),String.valueOf(self_id)};
        }else {
            // Returned before list.clear(), so the caller's current list stays as it is.
            if(startDayTime <= 0){
                return list;
            }
            list.clear();
            sql = "select * from schedule where starttime >= ? and self_id = ? order by starttime";
            arg = new String[]{String.valueOf(startDayTime),String.valueOf(self_id)};
        }
        Cursor cursor = helper.getReadableDatabase(DB_PASSWORD).rawQuery(sql,arg);
        int tab = 0;
        // The count is needed so the loop can tell when it has reached the last row of the batch.
        int count = cursor.getCount();
        while (cursor.moveToNext()) {
            int _id = getInt(cursor, "_id");
            int creator_id = getInt(cursor, "creator_id");
            String schedule_id = getString(cursor, "schedule_id");
            String title = getString(cursor, "title");
            String content = getString(cursor, "content");
            String chatid = getString(cursor, "chatid");
            long starttime = getLong(cursor, "starttime");
            long endtime = getLong(cursor, "endtime");
            int type = getInt(cursor, "type");
            int readflag = getInt(cursor, "readflag");
            String creatorname = getString(cursor, "creator_name");
            scheduleModel = new ScheduleModel();
            scheduleModel.setId(_id);
            scheduleModel.setCreatorId(creator_id);
            scheduleModel.setScheduleId(schedule_id);
            scheduleModel.setTitle(title);
            scheduleModel.setContent(content);
            scheduleModel.setChatid(chatid);
            scheduleModel.setStarttime(starttime);
            scheduleModel.setEndtime(endtime);
            scheduleModel.setType(type);
            scheduleModel.setCreatorName(creatorname);
            scheduleModel.setReadFlag(readflag);
            // tab is the row's position in this batch; position 0 always gets a date label.
            String date = getFristDate(starttime,tab);
            scheduleModel.setDate(date);
            // 最后一条与原列表首条同一天时，原首条不再显示日期
            if(tab == count - 1 && list.size() > 0){
                boolean flag = calculateTime(list.get(0).getStarttime(),starttime);
                if(flag){
                    list.get(0).setDate("");
                }
            }
            temps.add(scheduleModel);
            tab++;
        }
        context.getContentResolver().notifyChange(Schedule.CONTENT_URI, null);
        cursor.close();
        // Putting the batch at index 0 keeps the older page above the rows already shown.
        list.addAll(0,temps);

        return list;
    }

    /**
     * True when both second timestamps fall on the same calendar day in the default time zone. It
     * overwrites the shared calendar field.
     */
    private boolean calculateTime(long time1,long time2){
        calendar.setTimeInMillis(time1*1000);
        int fYear = calendar.get(Calendar.YEAR);
        int fMonth = calendar.get(Calendar.MONTH);
        int fDay = calendar.get(Calendar.DATE);
        calendar.setTimeInMillis(time2*1000);
        int sYear = calendar.get(Calendar.YEAR);
        int sMonth = calendar.get(Calendar.MONTH);
        int sDay = calendar.get(Calendar.DATE);
        return sYear == fYear && sMonth == fMonth && sDay == fDay;
    }


    /**
     * 日程日期
     * @param starttime 时间戳
     * @param tab layout 位置
     */
    public String getFristDate(long starttime, int tab){
        String date = null;
        if(fristtime == 0){
            fristtime = starttime;
        }
        calendar.setTimeInMillis(fristtime * 1000);
        int fYear = calendar.get(Calendar.YEAR);
        int fMonth = calendar.get(Calendar.MONTH);
        int fDay = calendar.get(Calendar.DATE);
        calendar.setTimeInMillis(starttime * 1000);
        int sYear = calendar.get(Calendar.YEAR);
        int sMonth = calendar.get(Calendar.MONTH);
        int sDay = calendar.get(Calendar.DATE);
        int week = calendar.get(Calendar.DAY_OF_WEEK);
        // Calendar.MONTH counts from 0, hence the +1.
        date = (sMonth + 1) + context.getResources().getString(R.string.month) + sDay + context.getResources().getString(R.string.day) + DayStyle.getWeekDayName(week);
        if(tab == 0){
            // 第一条总是显示日期
        }else if(sYear == fYear){
            if(sMonth == fMonth){
                if(sDay > fDay){
                    fristtime = starttime;
                }else{
                    date = "";
                }
            }else if(sMonth > fMonth){
                fristtime = starttime;
            }else{
                date = "";
            }
        }else if(sYear > fYear){
            fristtime = starttime;
        }else{
            date = "";
        }

        return date;
    }

    /**
     * Returns null when no row matches. If more than one row matches, the loop keeps the last one.
     * readflag is not copied into the model, unlike the list loaders, but self_id is.
     */
    public ScheduleModel queryScheduleByID(String schedule_id, int userid) {
        ScheduleModel scheduleModel = null;
        Cursor cursor = helper.getReadableDatabase(DB_PASSWORD).query("schedule", null, "schedule_id = ? and self_id = ?", new String[]{schedule_id, String.valueOf(userid)}, null, null, null);
        while (cursor.moveToNext()) {
            int _id = getInt(cursor, "_id");
            int creator_id = getInt(cursor, "creator_id");
            String schedule_id_result = getString(cursor, "schedule_id");
            String title = getString(cursor, "title");
            String content = getString(cursor, "content");
            String chatid = getString(cursor, "chatid");
            long starttime = getLong(cursor, "starttime");
            long endtime = getLong(cursor, "endtime");
            int type = getInt(cursor, "type");
            int self_id = getInt(cursor, "self_id");
            String creatorname = getString(cursor, "creator_name");
            scheduleModel = new ScheduleModel();
            scheduleModel.setId(_id);
            scheduleModel.setCreatorId(creator_id);
            scheduleModel.setScheduleId(schedule_id_result);
            scheduleModel.setTitle(title);
            scheduleModel.setChatid(chatid);
            scheduleModel.setContent(content);
            scheduleModel.setStarttime(starttime);
            scheduleModel.setEndtime(endtime);
            scheduleModel.setType(type);
            scheduleModel.setCreatorName(creatorname);
            scheduleModel.setSelfId(self_id);
        }

        cursor.close();
        return scheduleModel;
    }

    /**
     * Changes only the stored type column. A pending alarm set earlier by setAlarm keeps its old
     * time, and no change notification is sent.
     */
    public void updateScheduleType(String schedule_id, int type, int userid) {
        SQLiteDatabase wDb = helper.getWritableDatabase(DB_PASSWORD);
        ContentValues values = new ContentValues();
        values.put("type", type);
        wDb.update("schedule", values, "schedule_id = ? and self_id = ?", new String[]{schedule_id, String.valueOf(userid)});
    }

    /**
     * 改日程已阅
     *
     * @param schedule_id
     * @param readflag
     * @param userid
     */
    public void updateUnreadSchedule(String schedule_id, int readflag, int userid) {
        SQLiteDatabase wDb = helper.getWritableDatabase(DB_PASSWORD);
        ContentValues values = new ContentValues();
        values.put("readflag", readflag);
        wDb.update("schedule", values, "schedule_id = ? and self_id = ?", new String[]{schedule_id, String.valueOf(userid)});
        context.getContentResolver().notifyChange(Schedule.CONTENT_URI, null);
    }

    /**
     * 将所有日程设为已读
     * @param userid
     */
    public void updateAllScheduleUnread(int userid) {
        SQLiteDatabase wDb = helper.getWritableDatabase(DB_PASSWORD);
        ContentValues values = new ContentValues();
        values.put("readflag", 1);
        wDb.update("schedule", values, "self_id = ?", new String[]{String.valueOf(userid)});
        context.getContentResolver().notifyChange(Schedule.CONTENT_URI, null);
    }

    /**
     * getColumnIndex returns -1 for a column the query did not select, and reading index -1
     * throws, so each query must select every column its loop reads. The same holds for getInt and
     * getLong.
     */
    public String getString(Cursor cursor, String param) {
        return cursor.getString(cursor.getColumnIndex(param));
    }

    public int getInt(Cursor cursor, String param) {
        return cursor.getInt(cursor.getColumnIndex(param));
    }

    public long getLong(Cursor cursor, String param) {
        return cursor.getLong(cursor.getColumnIndex(param));
    }

    /**
     * 未读日程数
     * @param userid
     */
    public int getScheduleUnreadCount(int userid){
        // Counts unread rows for the user with no time range, unlike getDayUnRead.
        String sql  = "select _id from schedule where readflag = 0 and self_id = ?";
        Cursor cursor = helper.getReadableDatabase(DB_PASSWORD).rawQuery(sql, new String[]{String.valueOf(userid)});
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * The JVM creates INSTANCE the first time getInstance touches this class, which gives lazy,
     * thread-safe setup without locking; context and helper are resolved at that moment.
     */
    private static class ScheduleDAOHolder {
        private static final ScheduleDAO INSTANCE = new ScheduleDAO();
    }
}
