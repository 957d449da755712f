// Stand-in for the Gensee live SDK's IChatCallBack: chat events of a room.
package com.gensee.callback;

import com.gensee.entity.ChatMsg;

public interface IChatCallBack {
	void onChatJoinConfirm(boolean ok);

	void onChatMessage(ChatMsg msg);

	void onChatEnable(boolean enabled);

	void onChatCensor(long userId, String msgId);
}
