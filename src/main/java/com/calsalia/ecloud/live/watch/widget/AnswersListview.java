/*
 * Renders a list of QaAnswer items as stacked rows inside a vertical LinearLayout, without an
 * adapter. setDatas stores the list and calls notifyDataSetChanged, which removes every child and
 * inflates one new row per answer through getView, or hides the view when the list is null or
 * empty. Each row shows the answer owner, a clock time derived from the answer time, and the
 * content, with a divider on every row after the first.
 */
package com.calsalia.ecloud.live.watch.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gensee.qa.QaAnswer;
import com.calsalia.ecloud.R;

import java.util.List;

public class AnswersListview extends LinearLayout{

    private LayoutInflater layoutInflater;
    /**
     * Last list passed to setDatas; stays null until a non-null list arrives, and a later null
     * call leaves the old list here while clearing the rows.
     */
    private List<QaAnswer> qaAnswerList;
    /**
     * This constructor has no attributes, so initAttrs is given null and sets the vertical
     * orientation.
     */
    public AnswersListview(Context context) {
        super(context);
        initAttrs(null);
    }
    public AnswersListview(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(attrs);
    }
    public AnswersListview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttrs(attrs);
    }

    private void initAttrs(AttributeSet attrs) {
        setOrientation(LinearLayout.VERTICAL);
    }

    //设置eachitem的布局数据
    public void setDatas(List<QaAnswer> qaAnswerList) {
        if (qaAnswerList != null){
            this.qaAnswerList = qaAnswerList;
            notifyDataSetChanged();
        }else {
            removeAllViews();
            setVisibility(GONE);
        }
    }

    /**
     * Rebuilds from scratch on each call, so rows are never reused; all rows share one
     * MATCH_PARENT by WRAP_CONTENT params object.
     */
    private void notifyDataSetChanged() {
        removeAllViews();
        if(qaAnswerList.size() == 0) {
            setVisibility(GONE);
        }else {
            setVisibility(VISIBLE);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            for(int i=0;i<qaAnswerList.size();i++) {
                final int index=i;
                View view = getView(index);
                if(view==null) {
                    throw new NullPointerException("listview item layout is null, please check getView()...");
                }
                addView(view,layoutParams);
            }
        }
    }

    private View getView(int index) {

        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(getContext());
        }
        View convertView = layoutInflater.inflate(R.layout.live_item_answer, null, false);

        TextView name = (TextView)convertView.findViewById(R.id.chatnametext);
        name.setText(qaAnswerList.get(index).getStrAnswerOwnerName());

        TextView time = ((TextView)convertView.findViewById(R.id.chattimetext));
        long mSendTime = qaAnswerList.get(index).getDwAnswerTime();

        // Takes the time modulo one day, adds 8 to the hour and wraps at 24; for example 3661
        // gives hour 1+8=9, minute 61/60=1, second 61%60=1, shown as 09:01:01, and an hour of 20
        // becomes 04.
        String ss = String.format("%02d", ((mSendTime / 3600 % 24) + 8) % 24) + ":" + String.format("%02d", (mSendTime % 3600) / 60) + ":" + String.format("%02d", (mSendTime % 3600 % 60));
        time.setText(ss);

        MyTextViewEx content = (MyTextViewEx)convertView.findViewById(R.id.chatcontexttextview);
        content.setText(qaAnswerList.get(index).getStrAnswerContent());

        View line = convertView.findViewById(R.id.v_line);
        if (index > 0) {
            line.setVisibility(VISIBLE);
        }else {
            line.setVisibility(GONE);
        }
        return convertView;
    }
}
