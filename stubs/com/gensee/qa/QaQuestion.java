// Stand-in for the Gensee live SDK's QaQuestion: a question asked in a room, its author, time
// (seconds) and answers.
package com.gensee.qa;

import java.util.ArrayList;
import java.util.List;

public class QaQuestion {
	private final String strQuestionId;
	private final String strQuestionContent;
	private final String strQuestionOwnerName;
	private final long dwQuestionTime;
	private final List<QaAnswer> qaAnswerList = new ArrayList<QaAnswer>();

	public QaQuestion(String id, String content, String ownerName, long time) {
		this.strQuestionId = id;
		this.strQuestionContent = content;
		this.strQuestionOwnerName = ownerName;
		this.dwQuestionTime = time;
	}

	public String getStrQuestionId() {
		return strQuestionId;
	}

	public String getStrQuestionContent() {
		return strQuestionContent;
	}

	public String getStrQuestionOwnerName() {
		return strQuestionOwnerName;
	}

	public long getDwQuestionTime() {
		return dwQuestionTime;
	}

	public List<QaAnswer> getQaAnswerList() {
		return qaAnswerList;
	}
}
