/*
 * Shows Q&A questions as list rows, each with asker name, time of day, question text and a nested
 * list of its answers. setData replaces the adapter's content with the given questions and
 * redraws. getView inflates a fresh row per call and binds it through ViewHolder, which stores the
 * row's views in the adapter's shared fields, so binding must follow construction directly.
 */
package com.calsalia.ecloud.live.watch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gensee.qa.QaQuestion;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.live.watch.widget.AnswersListview;
import com.calsalia.ecloud.live.watch.widget.MyTextViewEx;

import java.util.List;

public class QuestionAdapter extends AbstractAdapter<QaQuestion> {
    private TextView name;
    private TextView time;
    private MyTextViewEx content;
    private AnswersListview answersListview;

    public QuestionAdapter(Context context) {
        super(context);
    }


    @Override
    protected View createView() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.live_item_question, null);
        return v;
    }

    @Override
    protected AbstractViewHolder createViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = createView();
        AbstractViewHolder mAbstractViewHolder = createViewHolder(view);
        view.setTag(mAbstractViewHolder);
        mAbstractViewHolder.init(position);
        return view;
    }

    protected class ViewHolder extends AbstractViewHolder {
        public ViewHolder(View currView) {
            name = (TextView) currView.findViewById(R.id.chatnametext);
            time = (TextView) currView.findViewById(R.id.chattimetext);
            content = (MyTextViewEx) currView.findViewById(R.id.chatcontexttextview);
            answersListview = (AnswersListview) currView.findViewById(R.id.lv_answer);
        }

        public void init(int position) {
            long mSendTime = objectList.get(position).getDwQuestionTime();
            name.setText(objectList.get(position).getStrQuestionOwnerName());
            // The value is split as seconds, and eight hours are added to the hour with a wrap
            // past midnight: hour is (t/3600 mod 24 + 8) mod 24. For example, t = 3661 gives hour
            // 9, minute 1 and second 1, printed as "09:01:01".
            time.setText(String.format("%02d", (mSendTime / 3600 % 24 + 8) % 24) + ":"
                    + String.format("%02d", (mSendTime % 3600 / 60)) + ":" +
                    String.format("%02d", (mSendTime % 3600 % 60)));
            content.setText(objectList.get(position).getStrQuestionContent());
            answersListview.setDatas(objectList.get(position).getQaAnswerList());
        }
    }

    /**
     * Replaces the whole content rather than appending, so an empty list leaves an empty view.
     */
    public void setData(List<QaQuestion> questions) {
        objectList.clear();
        objectList.addAll(questions);
        notifyDataSetChanged();
    }
}
