package com.calsalia.ecloud.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The search field of the contact, chat record, reply and file screens.
 */
public class SearchView extends EditText {

	public SearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
