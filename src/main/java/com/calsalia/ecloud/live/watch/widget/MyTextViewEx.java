package com.calsalia.ecloud.live.watch.widget;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that shows a live chat message's rich text (HTML, as the live SDK's input gives it).
 */
public class MyTextViewEx extends TextView {

	public MyTextViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRichText(String rich) {
		setText(rich == null ? "" : Html.fromHtml(rich));
	}
}
