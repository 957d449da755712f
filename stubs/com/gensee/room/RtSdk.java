// Stand-in for the Gensee live SDK's RtSdk: the room a RtSimpleImpl has joined. The stand-in room
// lives in this app alone: it carries no audio, video or documents; public chat goes out to no
// one else, and questions asked come back to the room's question list.
package com.gensee.room;

import com.gensee.callback.IChatCallBack;
import com.gensee.callback.IDocCallBack;
import com.gensee.callback.IQACallback;
import com.gensee.doc.IDocModule;
import com.gensee.entity.ChatMsg;
import com.gensee.pdu.PduDoc;
import com.gensee.pdu.PduPage;
import com.gensee.qa.QaQuestion;
import com.gensee.routine.UserInfo;
import com.gensee.taskret.OnTaskRet;
import com.gensee.view.GSDocViewGx;

import java.util.UUID;

public class RtSdk {
	private static final int NOT_JOINED = -1;

	private UserInfo self;
	private IChatCallBack chatCallback;
	private IQACallback qaCallback;
	private IDocCallBack docCallback;
	private GSDocViewGx docView;
	private final IDocModule docModule = new IDocModule() {
		@Override
		public PduDoc getCurrentDoc() {
			return null;
		}

		@Override
		public boolean gotoPage(PduPage page, boolean sync, OnTaskRet ret) {
			return false;
		}
	};

	void joined(UserInfo self) {
		this.self = self;
	}

	void left() {
		self = null;
	}

	/** The SDK's native libraries; the stand-in has none to load. */
	public void loadLibrarys() {
	}

	public UserInfo getSelfUserInfo() {
		return self;
	}

	public void audioOpenSpeaker(OnTaskRet ret) {
		done(ret, self != null);
	}

	public void audioCloseSpeaker(OnTaskRet ret) {
		done(ret, self != null);
	}

	public void chatWithPublic(ChatMsg msg, OnTaskRet ret) {
		done(ret, self != null);
	}

	public void qaAddQuestion(String content, OnTaskRet ret) {
		if (self != null && qaCallback != null) {
			qaCallback.onQaQuestion(new QaQuestion(UUID.randomUUID().toString(), content, self.getName(),
					System.currentTimeMillis() / 1000), 0);
		}
		done(ret, self != null);
	}

	private static void done(OnTaskRet ret, boolean ok) {
		if (ret != null) {
			ret.onTaskRet(ok, ok ? 0 : NOT_JOINED, ok ? null : "not in a room");
		}
	}

	public void setChatCallback(IChatCallBack callback) {
		chatCallback = callback;
	}

	public void setQACallback(IQACallback callback) {
		qaCallback = callback;
	}

	public void setDocCallback(IDocCallBack callback) {
		docCallback = callback;
	}

	public void setGSDocViewGx(GSDocViewGx view) {
		docView = view;
	}

	public IDocModule getDocModule() {
		return docModule;
	}
}
