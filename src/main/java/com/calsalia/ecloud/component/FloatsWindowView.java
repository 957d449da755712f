package com.calsalia.ecloud.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The floating window's view that NotifyUtil holds.
 */
public class FloatsWindowView extends FrameLayout {

	public FloatsWindowView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
