// Stand-in for the Gensee live SDK's ChatEditText: the chat input, a plain EditText here. The rich
// text is the HTML form of the text; emoticons are inserted as their text.
package com.gensee.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;

public class ChatEditText extends EditText {
	public ChatEditText(Context context) {
		super(context);
	}

	public ChatEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public String getChatText() {
		return getText().toString();
	}

	public String getRichText() {
		return TextUtils.htmlEncode(getChatText());
	}

	/** Inserts the emoticon's text at the cursor. */
	public void insertAvatar(String avatar, int flag) {
		getText().replace(Math.max(getSelectionStart(), 0), Math.max(getSelectionEnd(), 0), avatar);
	}
}
