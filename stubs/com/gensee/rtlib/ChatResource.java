// Stand-in for the Gensee live SDK's ChatResource: loads the SDK's emoticon pictures for chat.
// The stand-in has none (ChatEditText shows emoticons as text), so there is nothing to load.
package com.gensee.rtlib;

import android.content.Context;

public class ChatResource {
	public static void initChatResource(Context context) {
	}
}
