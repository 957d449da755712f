/*
 * Caches the ten child views of one schedule list row, looked up once by id when the row is
 * inflated, so ScheduleListAdapter can store the holder as the row's tag and refill a recycled row
 * without searching the view tree again.
 */
package com.calsalia.ecloud.schedule.activity.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsalia.ecloud.R;

public class ScheduleItemHolder {

    public  final LinearLayout dateView;
    public  final TextView starttimeText;
    public  final TextView endtimeText;
    public  final TextView titleText;
    public  final TextView contentText;
    public  final TextView dateText;
    public  final TextView typeText;
    public  final TextView creatorText;
    public  final ImageView chatView;
    public  final ImageView statusView;
    
    /**
     * Each lookup runs against the given row; an id absent from that layout leaves its field null,
     * and a view of another class makes its cast throw ClassCastException.
     */
    public ScheduleItemHolder(View view) {
        dateView = (LinearLayout) view.findViewById(R.id.date_view);
        starttimeText = (TextView) view.findViewById(R.id.starttime_text);
        endtimeText = (TextView) view.findViewById(R.id.endtime_text);
        titleText = (TextView) view.findViewById(R.id.title_text);
        contentText = (TextView) view.findViewById(R.id.content_text);
        dateText = (TextView) view.findViewById(R.id.date_text);
        typeText = (TextView) view.findViewById(R.id.type_text);
        creatorText = (TextView) view.findViewById(R.id.creator_text);
        chatView = (ImageView) view.findViewById(R.id.in_chat_view);
        statusView = (ImageView) view.findViewById(R.id.read_status_view);
    }



}
