package com.calsalia.ecloud.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list of recent chats on the forward and share screens.
 */
public class ChatListView extends ListView {

	public ChatListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
