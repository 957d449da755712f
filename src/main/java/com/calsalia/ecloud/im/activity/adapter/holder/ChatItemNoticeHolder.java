/*
 * Holds a notice row's views, namely the notice text, the date and a change-name area, resolving
 * each by id under the row view on the first call and caching it. It does not extend
 * ChatItemHolder, though it reads the same tvChatNotice and tvChatDate ids.
 */
package com.calsalia.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calsalia.ecloud.R;

public class ChatItemNoticeHolder {

	private TextView tvChatNotice;
	private TextView tvChatDate;
	private RelativeLayout rlChangeName;

	private View view;

	public ChatItemNoticeHolder(View baseView) {
		view = baseView;
	}

	public TextView getTvChatNotice() {
		if (tvChatNotice==null){
			tvChatNotice = (TextView) view.findViewById(R.id.tvChatNotice);
		}
		return tvChatNotice;
	}

	public TextView getTvChatDate() {
		if (tvChatDate==null){
			tvChatDate = (TextView) view.findViewById(R.id.tvChatDate);
		}
		return tvChatDate;
	}

	public RelativeLayout getRlChangeName() {
		if (rlChangeName == null){
			rlChangeName = (RelativeLayout) view.findViewById(R.id.change_chat_name_rl);
		}
		return rlChangeName;
	}
}
