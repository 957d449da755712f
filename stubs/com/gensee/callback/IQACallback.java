// Stand-in for the Gensee live SDK's IQACallback: question-and-answer events of a room
// (onQaQuestion type 0: a new question, 1: an updated one).
package com.gensee.callback;

import com.gensee.qa.QaQuestion;

public interface IQACallback {
	void onQaJoinConfirm(int result);

	void onQaSettingUpdate(boolean enabled, boolean autoPublish, boolean questionsVisible);

	void onQaQuestion(QaQuestion question, int type);
}
