/*
 * Binds ScheduleModel items to list rows: getView reuses or inflates a row with its
 * ScheduleItemHolder, then fills the date header, start and end clock times, title, content, type
 * and creator lines, and the read-state dot. Times arrive as Unix seconds and go through one
 * shared Calendar in the device's default time zone, so setStartTime and setEndTime each reset it
 * before reading fields. The screen passed in receives chat requests from each row's chat icon,
 * and setUnreadTag turns on hiding the dot for rows whose start has passed.
 */
package com.calsalia.ecloud.schedule.activity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calsalia.ecloud.R;
import com.calsalia.ecloud.model.ConstantModel;
import com.calsalia.ecloud.model.ScheduleModel;
import com.calsalia.ecloud.ui.ScheduleScreen;

import java.util.ArrayList;
import java.util.Calendar;

public class ScheduleListAdapter extends ArrayAdapter<ScheduleModel> {

    private LayoutInflater mInflater;
    private Context context;
    /**
     * Scratch calendar reused for every row; whatever instant it holds after one call is
     * overwritten at the start of the next.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * Only the value 1 enables the overdue check in getView; any other value leaves the status
     * dot's visibility untouched.
     */
    private int unreadTag = 0;
    private ScheduleScreen screen;

    public ScheduleListAdapter(Context context, ArrayList<ScheduleModel> objects,ScheduleScreen screen) {
        super(context, 0, objects);
        this.screen = screen;
        this.context = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ScheduleModel model = getItem(position);
        ScheduleItemHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.schedule_list_item, null);
            holder = new ScheduleItemHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ScheduleItemHolder) convertView.getTag();
        }
        //判断是否要显示日期提醒view
        if (TextUtils.isEmpty(model.getDate())) {
            holder.dateView.setVisibility(View.GONE);
        } else {
            holder.dateView.setVisibility(View.VISIBLE);
            holder.dateText.setText(model.getDate());
        }
        //开始时间
        setStartTime(model.getStarttime(), holder.starttimeText);
        //结束时间
        setEndTime(model.getStarttime(), model.getEndtime(), holder.endtimeText);


        //内容信息组拼
        String type =  context.getResources().getString(R.string.hint) + ConstantModel.getScheduleType(model.getType());
        String creator = context.getResources().getString(R.string.orger) + model.getCreatorName();
        holder.titleText.setText(model.getTitle());
        holder.contentText.setText(model.getContent());
        holder.typeText.setText(type);
        holder.creatorText.setText(creator);

        //已读状态
        if (model.getReadFlag() == 0) {
            holder.statusView.setImageResource(R.drawable.unread_red_bg);
        } else {
            holder.statusView.setImageResource(R.drawable.read_blue_bg);
        }

        //未读状态下，过期的日程将不显示红点
        if (unreadTag == 1) {
            if (isOverdue(model.getStarttime())) {
                holder.statusView.setVisibility(View.GONE);
            } else {
                holder.statusView.setVisibility(View.VISIBLE);
            }
        }

        //群组回话
        holder.chatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener captures this position's model, and a fresh listener replaces the
                // old one each time the row is rebound, so a recycled row opens the chat of the
                // item it now shows.
                screen.startChat(model);
            }
        });

        return convertView;
    }

    /**
     * @Title: setStartTime
     * @Description: 设置开始时间
     * @param @param starttime
     * @param @param text
     * @return void
     */
    private void setStartTime(long starttime, TextView text) {
        // Seconds are scaled to milliseconds, with a long multiplier so large values do not
        // overflow int arithmetic; e.g. 3600 becomes 3600000, which reads 01:00 in a UTC zone.
        calendar.setTimeInMillis(starttime * 1000L);
        int sHour = calendar.get(Calendar.HOUR_OF_DAY);
        int sMins = calendar.get(Calendar.MINUTE);
        String times = format(sHour) + ":" + format(sMins);
        text.setText(times);
    }


    /**
     * @Title: setEndTime
     * @Description: 设置结束时间
     * @param @param starttime 用于和结束时间做对比
     * @param @param endtime
     * @param @param text
     * @return void
     */
    private void setEndTime(long starttime, long endtime, TextView text) {
        calendar.setTimeInMillis(endtime * 1000L);
        int eHour = calendar.get(Calendar.HOUR_OF_DAY);
        int eMins = calendar.get(Calendar.MINUTE);
        int eday = calendar.get(Calendar.DATE);
        int emonth = calendar.get(Calendar.MONTH);
        int eyear = calendar.get(Calendar.YEAR);
        int eDoy = calendar.get(Calendar.DAY_OF_YEAR);
        //开始日期
        calendar.setTimeInMillis(starttime * 1000L);
        int sday = calendar.get(Calendar.DATE);
        int smonth = calendar.get(Calendar.MONTH);
        int syear = calendar.get(Calendar.YEAR);
        int sDoy = calendar.get(Calendar.DAY_OF_YEAR);

        String times = format(eHour) + ":" + format(eMins);
        int cday = 0;
        //同月，按日期逻辑处理
        if (emonth == smonth && eyear == syear) {
            // Same month and year: a start on the 5th and an end on the 8th give 3, shown as "+3".
            cday = eday - sday;
        } else {
            // In a different month or year, the difference of the days of the year is taken and
            // the length of each year from the start year up to the end year is added.
            cday = eDoy - sDoy;
            // E.g. start 31 Dec 2023 (day 365) and end 1 Jan 2024 (day 1): 1 - 365 = -364, plus
            // the 365 days of 2023 gives 1. The loop changes only the year of the calendar, which
            // still holds the start instant, so getActualMaximum returns each year's own length,
            // 366 for leap years.
            for (int y = syear; y < eyear; y++) {
                calendar.set(Calendar.YEAR, y);
                cday += calendar.getActualMaximum(Calendar.DAY_OF_YEAR);
            }
        }
        // Only a later calendar day is marked; an end on the same day, or a zero or negative
        // difference, shows the bare time.
        if (cday > 0) {
            times += " +" + cday;
        }
        text.setText(times);
    }

    //int转2字符且长度不足2个的前面补0
    private String format(int x) {
        // E.g. 7 becomes "07", while 12 stays "12".
        String s = "" + x;
        if (s.length() == 1)
            s = "0" + s;
        return s;
    }

    private boolean isOverdue(long starttime) {
        // Both sides are cut to whole minutes (start in seconds, clock in milliseconds), so a
        // schedule is overdue only once the current minute is past its start minute; e.g. a start
        // of 600 s is minute 10, and during minute 10 it is not yet overdue.
        long s = starttime / 60;
        long c = System.currentTimeMillis() / (1000 * 60);
        return c > s;
    }

    public void setUnreadTag(int unreadTag) {
        this.unreadTag = unreadTag;
    }
}
