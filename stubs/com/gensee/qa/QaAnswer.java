// Stand-in for the Gensee live SDK's QaAnswer: an answer to a question, its author and time (seconds).
package com.gensee.qa;

public class QaAnswer {
	private final String strAnswerContent;
	private final String strAnswerOwnerName;
	private final long dwAnswerTime;

	public QaAnswer(String content, String ownerName, long time) {
		this.strAnswerContent = content;
		this.strAnswerOwnerName = ownerName;
		this.dwAnswerTime = time;
	}

	public String getStrAnswerContent() {
		return strAnswerContent;
	}

	public String getStrAnswerOwnerName() {
		return strAnswerOwnerName;
	}

	public long getDwAnswerTime() {
		return dwAnswerTime;
	}
}
