/*
 * Keeps the session's Q&A questions in a list and mirrors it into a QuestionAdapter. SDK callbacks
 * add, replace or clear entries while holding the list's lock, then post to mHandler, which passes
 * the list to the adapter under the same lock. Item clicks report the chosen question's owner name
 * and ID to an optional listener. Callbacks are registered only in initData, after the view and
 * adapter exist, and only when an RtSdk was passed in.
 */
package com.calsalia.ecloud.live.watch.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.gensee.callback.IQACallback;
import com.gensee.qa.QaQuestion;
import com.gensee.room.RtSdk;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.im.fragment.BaseFragment;
import com.calsalia.ecloud.live.watch.adapter.QuestionAdapter;
import com.calsalia.ecloud.live.watch.model.IAnswerClickLisener;

import java.util.ArrayList;
import java.util.List;

/**
 * 问答
 */
@SuppressLint("ValidFragment")
public class QuestionFragment extends BaseFragment implements IQACallback, AdapterView.OnItemClickListener {
    private RtSdk rtSdk;

    private ListView questionListView;
    /**
     * Shared between SDK callbacks, the handler and click handling; every access in this class
     * synchronizes on this list.
     */
    private List<QaQuestion> questions = new ArrayList<>();
    private QuestionAdapter adapter;
    private IAnswerClickLisener iAnswerClickLisener;

    public QuestionFragment() {
    }

    public QuestionFragment(RtSdk rtSdk) {
        this.rtSdk = rtSdk;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_question, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        questionListView = (ListView) view.findViewById(R.id.question_listview);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    private void initData() {
        adapter = new QuestionAdapter(getContext());
        questionListView.setAdapter(adapter);
        questionListView.setOnItemClickListener(this);
        if (rtSdk != null) {
            rtSdk.setQACallback(this);
        }
    }

    @Override
    public void onQaJoinConfirm(int i) {
        // Only value 1 clears the stored questions. The adapter is then refreshed through
        // mHandler.
        if (i == 1) {
            synchronized (questions) {
                questions.clear();
            }
            mHandler.sendEmptyMessage(0);
        }
    }

    @Override
    public void onQaSettingUpdate(boolean b, boolean b1, boolean b2) {

    }

    @Override
    public void onQaQuestion(QaQuestion qaQuestion, int type) {
        String questId = qaQuestion.getStrQuestionId();
        synchronized (questions) {
            // Type 0 appends. Type 1 overwrites every stored question with the same ID and adds
            // nothing if none matches. Any other type changes nothing but still triggers a
            // refresh.
            if (type == 0) {
                questions.add(qaQuestion);
            } else if (1 == type) {
                for (int i = 0; i < questions.size(); i++) {
                    if (questions.get(i).getStrQuestionId().equals(questId)) {
                        questions.set(i, qaQuestion);
                    }
                }
            }
        }
        mHandler.sendEmptyMessage(0);
    }

    /**
     * The default constructor ties the handler to the looper of the thread that created the
     * fragment, so setData runs on that thread whatever thread posted.
     */
    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            synchronized (questions) {
                adapter.setData(questions);
            }
        }
    };

    public void setIAnswerClickLisener(IAnswerClickLisener iAnswerClickLisener) {
        this.iAnswerClickLisener = iAnswerClickLisener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position indexes this fragment's list, which matches the rows shown once the last posted
        // refresh has run.
        if (iAnswerClickLisener != null) {
            synchronized (questions) {
                iAnswerClickLisener.onAnswerClick(questions.get(position).getStrQuestionOwnerName(), questions.get(position).getStrQuestionId());
            }
        }
    }
}
